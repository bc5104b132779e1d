/*
 * Walks the card screens against the stub backend as a signed-in user: the card list and the
 * detail screen with unlink, linking an unlinked card, replacing a payment card, and the Mobile ID
 * screen shown from a card it is given. Each test starts the backend, signs in and builds the
 * activity. After each action it calls AppHost.settle so pending network and main-thread work
 * finishes before the screen text or the recorded requests are checked. Robolectric records
 * activity starts without launching them, so each next screen is built by hand from the intent the
 * previous one started.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.CardBarcode
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Status
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class CardManagementActivityTest {

    /** The cards list; a tap opens the card; unlink asks, then deletes it. */
    @Test
    fun listsCardsThenUnlinksOne() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val list = Robolectric.buildActivity(CardManagementActivity::class.java, CardManagementActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(list)
        // The screen text is passed as the message so a failure shows what was on screen.
        assertTrue(screen, screen.contains("All Points Rewards card") && screen.contains("Mobile Pay card"))

        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until rows.childCount).map { rows.getChildAt(it) }.last().performClick()
        // The tap only records a start; the detail activity is built from that intent.
        val detailIntent = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(RewardCardDetailActivity::class.java, detailIntent).setup().get()
        AppHost.settle(backend)
        assertTrue(AppHost.screen(detail).contains("7001 0000 1111 2222"))

        // clickMenuItem runs the options-item handler, which opens a confirmation AlertDialog; its
        // positive button confirms the unlink.
        shadowOf(detail).clickMenuItem(R.id.unlink_card)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(backend)
        // The last request under cards/ must be a DELETE, and the detail screen finishes after it.
        assertEquals("DELETE", backend.received.last { it.path.startsWith("cards/") }.method)
        assertTrue(detail.isFinishing)
        backend.close()
    }

    /** An unlinked card is linked with a typed number; a payment card is replaced by a new number. */
    @Test
    fun linksACardAndReplacesAPaymentCard() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        // A card with status Not linked and no number is what the screen gets before
        // inputCardNumber and the link_card item are used below.
        val unlinked = CardData().apply { cardType = "GasCard"; description = "Gas card"; status = Status("Not linked", null, "None") }
        val add = Robolectric.buildActivity(RewardCardDetailActivity::class.java, RewardCardDetailActivity.createIntent(unlinked)).setup().get()
        AppHost.settle(backend)
        add.findViewById<EditText>(R.id.inputCardNumber).setText("6001000000004444")
        shadowOf(add).clickMenuItem(R.id.link_card)
        AppHost.settle(backend)
        // obj is the parsed JSON body of the last POST to cards; it must carry the card type the
        // screen was given.
        val linked = backend.received.last { it.method == "POST" && it.path == "cards" }.obj
        assertEquals("GasCard", linked.get("cardType").asString)
        // After linking, the screen starts another detail screen.
        assertEquals(RewardCardDetailActivity::class.java.name, shadowOf(add).nextStartedActivity.component?.className)

        // A linked payment card with a guid; the replace request is addressed by that guid.
        val payment = CardData().apply {
            guid = "d0000000-0000-4000-8000-000000000702"; cardType = "zipline_payment_card"; number = "7001 0000 1111 2222"
            status = Status("Linked", null, "Active")
        }
        val detail = Robolectric.buildActivity(RewardCardDetailActivity::class.java, RewardCardDetailActivity.createIntent(payment)).setup().get()
        AppHost.settle(backend)
        // Tapping replace brings up the new-number input and submit button used next; settle lets
        // that change take place first.
        detail.findViewById<LinearLayout>(R.id.replace).performClick()
        AppHost.settle(backend)
        detail.findViewById<EditText>(R.id.input_new_card).setText("7001000099998888")
        detail.findViewById<Button>(R.id.submit_button).performClick()
        AppHost.settle(backend)
        // The replacement goes out as a PUT to cards/ followed by the card's guid, and the screen
        // then finishes.
        val put = backend.received.last { it.method == "PUT" }
        assertEquals("cards/d0000000-0000-4000-8000-000000000702", put.path)
        assertTrue(detail.isFinishing)
        backend.close()
    }

    /** The Mobile ID screen shows the card it is given, with its barcode, without fetching another. */
    @Test
    fun mobileIdShowsTheGivenCard() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        // The card carries its own barcode, so the screen has what it needs without a fetch.
        val card = CardData().apply {
            guid = "m-1"; cardType = "MOBILE_ID"; description = "My Mobile ID"
            barcode = CardBarcode(null, "QR", "1001-7788", "1001 7788")
        }
        val mobileId = Robolectric.buildActivity(MobileIdActivity::class.java, MobileIdActivity.createIntent(card)).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(mobileId)
        assertTrue(screen, screen.contains("My Mobile ID") && screen.contains("1001 7788"))
        // A non-null drawable shows a barcode image was drawn from the card's barcode data.
        assertNotNull(mobileId.findViewById<ImageView>(R.id.barcode).drawable)
        // No GET of cards means the screen used the card it was given instead of loading the list.
        assertTrue(backend.received.none { it.path == "cards" && it.method == "GET" })
        backend.close()
    }
}
