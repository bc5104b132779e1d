// The start: runs the app under Robolectric, its host. Not a test (the normal test run skips it);
// README: mvn -q test -Dtest=AppStart
package stubs.start

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp") // a tall phone screen, so a whole list is laid out and read
class AppStart {
    @Test
    fun start() {
        val backend = AppHost.start()
        println("Backend stand-in: ${backend.url}")
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // the launcher named in the manifest, then each screen it opens in turn (a splash, a redirect)
        repeat(4) {
            val next = intent ?: return@repeat
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, next).setup().get()
            AppHost.settle(backend)
            println("\n== ${screen.simpleName}\n" + AppHost.screen(activity))
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
        }
        println("Backend calls: " + backend.received.joinToString { "${it.method} ${it.host}/${it.path} ${it.status}" })
        backend.close()
    }
}
