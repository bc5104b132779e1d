package app.feedback

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class FeedbackPrompterTest {

    private fun latestDialog(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** J29: after twelve loyalty launches the "enjoying" prompt shows; yes leads to the rate prompt, never stops them. */
    @Test
    fun loyaltyLaunchesBringTheRatePromptAndNeverStopsIt() {
        val backend = AppHost.start()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        repeat(11) { FeedbackPrompter.recordLaunch(1) }
        FeedbackPrompter.maybeShowPrompts(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, ShadowDialog.getLatestDialog())

        FeedbackPrompter.recordLaunch(1)
        FeedbackPrompter.maybeShowPrompts(activity)
        val enjoying = latestDialog()
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Enjoying Eagle Rewards?"))
        enjoying.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val rate = latestDialog()
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.positive_dialog_message)))
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        repeat(12) { FeedbackPrompter.recordLaunch(1) }
        FeedbackPrompter.maybeShowPrompts(activity)
        assertSame(rate, latestDialog())
        backend.close()
    }
}
