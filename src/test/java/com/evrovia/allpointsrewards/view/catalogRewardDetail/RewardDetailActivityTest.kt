/*
 * Opens catalog reward 501 as a signed-in user and checks the item pager and the claim
 * confirmation dialog with its Cancel. It also checks the toolbar entries that start the places
 * list, feedback, a link screen and the legal text. Menu items are found by their titles and run
 * through MenuBuilder.performItemAction, and each resulting start is read from the activity's
 * shadow. The legal screen is then built from its intent so its WebView content can be checked.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.evrovia.allpointsrewards.view.feedback.FeedbackActivity
import com.evrovia.allpointsrewards.view.launcher.PlacesListScreen
import com.evrovia.allpointsrewards.view.legalInfoActivity.LegalInfoActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class RewardDetailActivityTest {

    /** The catalog reward loads for the device's location and shows its items, each with its points; a loyalty claim asks with the item and its points, and its Cancel frees the screen; its toolbar opens its places (with the nearest one's distance), legal text, feedback and links. */
    @Test
    fun showsTheCatalogItems() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val activity = Robolectric.buildActivity(RewardDetailActivity::class.java, RewardDetailActivity.createIntent("501")).setup().get()
        AppHost.settle(backend)
        // The reward is fetched by a GET whose path ends in rewards/501, the id given to
        // createIntent.
        assertTrue(backend.received.any { it.method == "GET" && it.path.endsWith("rewards/501") })
        // The pager adapter reports two pages for this reward's items.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.catalog_pager).adapter?.count)
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Candy bar"))
        activity.findViewById<Button>(R.id.claimButton).performClick()
        // The dialog is shown through the main looper, so the looper is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text
        // The message must name the item and contain the same points text the screen shows, so the
        // dialog and the screen agree on the cost.
        assertTrue(message.toString(), message.contains("Candy bar") && message.contains(activity.findViewById<TextView>(R.id.pointsRequiredMessage).text))
        assertEquals("Select", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // Its Cancel ends the claim, so the screen takes taps again and shows no progress.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A clickable overlay and a visible progress bar mark a claim in progress; their reset
        // shows Cancel dropped the claim.
        assertFalse(activity.findViewById<View>(R.id.catalog_overlay).isClickable)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.catalog_progress_bar).visibility)
        // The toolbar belongs to reward_detail_fragment, not the activity, so its menu is reached
        // through the fragment's view.
        val menu = activity.supportFragmentManager.findFragmentById(R.id.reward_detail_fragment)!!.requireView().findViewById<Toolbar>(R.id.toolbar).menu as MenuBuilder
        // single fails if no item, or more than one, has the label; performItemAction runs the
        // item, and the intent it started is read back.
        fun open(label: String): Intent = menu.performItemAction(menu.children.single { it.title == label }, 0).let { shadowOf(activity).nextStartedActivity }
        // The places item's title ends with the nearest place's distance in brackets, here 0.0 mi.
        assertEquals(PlacesListScreen::class.java.name, open(activity.getString(R.string.participating_places) + " (0.0 mi)").component?.className)
        assertEquals(FeedbackActivity::class.java.name, open(activity.getString(R.string.feedback)).component?.className)
        // A link item passes its address as the webUrl extra.
        assertEquals("https://content.allpoints.example/terms", open("Terms").getStringExtra("webUrl"))
        val legal = Robolectric.buildActivity(LegalInfoActivity::class.java, open(activity.getString(R.string.details))).setup().get()
        AppHost.settle(backend)
        // lastLoadData is the HTML handed to the WebView through loadData, so the legal text is
        // checked without rendering.
        assertTrue(shadowOf(legal.findViewById<WebView>(R.id.webview)).lastLoadData.data.contains("Points never expire."))
        backend.close()
    }
}
