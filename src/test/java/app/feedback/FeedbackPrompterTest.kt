package app.feedback

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.core.config.Feature
import com.evrovia.allpointsrewards.core.config.ToggleState
import com.evrovia.allpointsrewards.core.config.setFeatureToggle
import com.evrovia.allpointsrewards.core.mixpanel.SyncFlag
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.eaglerewards.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.start.AppHost
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackPrompterTest {

    private fun latestDialog(): AlertDialog {
        // Idling the main looper lets a posted dialog show before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** After twelve loyalty launches the "enjoying" prompt shows; yes leads to the rate prompt, never stops them. */
    @Test
    fun loyaltyLaunchesBringTheRatePromptAndNeverStopsIt() {
        val backend = AppHost.start()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // Eleven launches are one short of the threshold, so no dialog may appear yet.
        repeat(11) { FeedbackPrompter.recordLaunch(1) }
        FeedbackPrompter.maybeShowPrompts(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, ShadowDialog.getLatestDialog())

        // The twelfth launch is the one that brings the prompt.
        FeedbackPrompter.recordLaunch(1)
        FeedbackPrompter.maybeShowPrompts(activity)
        val enjoying = latestDialog()
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Enjoying Eagle Rewards?"))
        enjoying.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val rate = latestDialog()
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.positive_dialog_message)))
        // Declining the rate prompt is what stops it from ever showing again.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Twelve more launches would reach the threshold again; the latest dialog must still be
        // the old rate dialog.
        repeat(12) { FeedbackPrompter.recordLaunch(1) }
        FeedbackPrompter.maybeShowPrompts(activity)
        assertSame(rate, latestDialog())
        backend.close()
    }

    /** Each start of the app counts a launch; the third start's dashboard asks "Enjoying ...?" while the config's feedback flag is on. */
    @Test
    fun thirdLaunchAsksWhileTheFlagIsOn() {
        val dashboards = threeLaunches(feedbackFlag = true)
        // At two launches the dashboard must not ask yet.
        assertFalse(dashboards[1], dashboards[1].contains("Enjoying Eagle Rewards?"))
        assertTrue(dashboards[2], dashboards[2].contains("Enjoying Eagle Rewards?"))
    }

    /** Once the config turns the feedback flag off, no launch asks, though the count had reached three. */
    @Test
    fun noLaunchAsksWhileTheFlagIsOff() {
        repeat(3) { FeedbackPrompter.recordLaunch(0) }
        setFeatureToggle(Feature.FeedbackRequestDialog, ToggleState.Off) // as the last start's config fetch left it
        assertTrue(threeLaunches(feedbackFlag = false).none { it.contains("Enjoying Eagle Rewards?") })
    }

    /** Starts the app three times, each a new process to it (its once-per-launch flag unset), with the config's feedback flag as given; what each dashboard shows. */
    private fun threeLaunches(feedbackFlag: Boolean): List<String> {
        val seed = JsonParser.parseString(File("stubs/backend.json").readText()).asJsonObject
        // Config "1" of the seed is edited so the downloaded config carries the requested flag.
        seed.getAsJsonObject("configs").getAsJsonObject("1").getAsJsonObject("feedbackRequestDialog").addProperty("enabled", feedbackFlag)
        // The property points AppHost at the edited copy; it is cleared right after start, so only
        // this backend reads it.
        System.setProperty("allpoints.backend.data", File.createTempFile("backend", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path)
        val backend = AppHost.start()
        System.clearProperty("allpoints.backend.data")
        return List(3) {
            // Clearing it makes each iteration behave as a fresh start of the app.
            SyncFlag.enabled = false
            val launch = Robolectric.buildActivity(DashboardActivity::class.java).setup()
            AppHost.settle(backend)
            // The screen text is taken before teardown, so only one dashboard is alive at a time.
            AppHost.screen(launch.get()).also { launch.pause().stop().destroy() }
        }.also { backend.close() }
    }
}
