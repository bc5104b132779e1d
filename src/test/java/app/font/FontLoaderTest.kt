/*
 * Checks that the font helpers end up drawing text with the exact font file served by the stubbed
 * Play services font provider. Loading is asynchronous, so each test polls the main looper for up
 * to ten seconds until the views' typefaces change. It then compares widths: a string measured
 * with the view's paint must equal the same string measured with a typeface built directly from
 * the served file. This works even though the two Typeface objects are distinct.
 */
package app.font

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.view.mixins.showAlertDialog
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.addTypeface
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.playservices.PlayServicesFonts
import stubs.start.AppHost

/**
 * NATIVE graphics mode makes Paint measure real glyphs, so the widths depend on which font is set.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FontLoaderTest {

    /**
     * A copy of the view's paint keeps its text size and other settings and changes only the
     * typeface, leaving the view's own paint untouched.
     */
    private fun TextView.width(typeface: Typeface?) = Paint(paint).also { it.typeface = typeface }.measureText("Montserrat Bold")

    /** Montserrat Bold is requested from the Play services font provider and set on the text. */
    @Test
    fun montserratBoldIsLoadedOntoText() {
        PlayServicesFonts.install()
        val text = TextView(RuntimeEnvironment.getApplication())
        val before = text.typeface
        text.applyFont(FontQuery.MONTSERRAT_BOLD)
        val end = System.currentTimeMillis() + 10_000
        // A change is detected by identity, not equality; if the deadline passes, the asserts
        // below fail on the old font.
        while (text.typeface === before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The text now draws with the font file the provider served, not the one it had.
        val served = Typeface.createFromFile(javaClass.getResource("/stubs/fonts/Montserrat-Bold.ttf")!!.path)
        assertEquals(text.width(served), text.paint.measureText("Montserrat Bold"), 0f)
        // A gap of more than half a pixel shows that the served font really differs from the
        // default, so the first assert cannot pass by coincidence.
        assertNotEquals(text.width(before), text.paint.measureText("Montserrat Bold"), 0.5f)
    }

    /** Mobile Pay v2's dialogs draw the message in Montserrat Regular and the buttons in Montserrat Bold; a Roboto dialog draws in Roboto. */
    @Test
    fun dialogsGetTheirFamilyAndWeight() {
        val backend = AppHost.start()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        activity.showAlertDialog("The payment was declined", {}, FontFamily.MONTSERRAT) // as Mobile Pay v2 shows a declined payment
        val pay = ShadowDialog.getLatestDialog() as AlertDialog
        val roboto = AlertDialog.Builder(activity).setMessage("No connection").setPositiveButton("Retry", null).show()
        // This dialog is built directly, so its typeface is added after show, unlike the Mobile
        // Pay v2 dialog.
        roboto.addTypeface(FontFamily.ROBOTO)
        val views = mapOf(pay.findViewById<TextView>(android.R.id.message)!! to "Montserrat-Regular.ttf",
            pay.getButton(AlertDialog.BUTTON_POSITIVE) to "Montserrat-Bold.ttf", roboto.findViewById<TextView>(android.R.id.message)!! to "Roboto-Regular.ttf",
            roboto.getButton(AlertDialog.BUTTON_POSITIVE) to "Roboto-Regular.ttf") // Roboto's weight 500 from the one Roboto file held
        val before = views.keys.associateWith { it.typeface }
        val end = System.currentTimeMillis() + 10_000
        // Waits until each of the four views holds a new typeface object.
        while (views.keys.any { it.typeface === before[it] } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        views.forEach { (view, file) ->
            val text = view.text.toString()
            val served = Paint(view.paint).also { it.typeface = Typeface.createFromFile(javaClass.getResource("/stubs/fonts/$file")!!.path) }
            // The file name serves as the failure message, naming the view that drew in the wrong
            // font.
            assertEquals(file, served.measureText(text), view.paint.measureText(text), 0f)
        }
        backend.close()
    }
}
