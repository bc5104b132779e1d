/*
 * Robolectric tests drive the first mobile-pay screens (the choice hub, PayActivity, the
 * pump-complete screen and receipts) against the in-process backend that AppHost starts. Each test
 * starts the backend, sets the pay flags or merchant id, builds the activities and taps through
 * them. After each step it calls AppHost.settle so requests and UI work can finish, then checks
 * the screen text, the started intents, or the calls and payments the backend recorded. Within a
 * test the order matters: receipts are read before any processor session exists, the phone is
 * moved before each authorization, and payments are approved only after a decline. Every test
 * closes its backend at the end.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.evrovia.allpointsrewards.core.config.setPayAtPumpEnabled
import com.evrovia.allpointsrewards.core.config.setPayInStoreEnabled
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evrovia.allpointsrewards.core.config.setZiplineMerchantId
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen.PumpTransactionCompleteActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts.ReceiptsActivity
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import com.evrovia.allpointsrewards.model.getZiplineInstances
import io.reactivex.schedulers.Schedulers
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class MobilePaySelectionActivityTest {

    /** The hub shows only the allowed choices; paying needs sign-in, so a signed-out user is sent to registration carrying the pay screen. */
    @Test
    fun payChoicesFollowFlagsAndNeedSignIn() {
        val backend = AppHost.start()
        setPayAtPumpEnabled(true)
        setPayInStoreEnabled(false)
        val hub = Robolectric.buildActivity(MobilePaySelectionActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, hub.findViewById<Button>(R.id.payAtPump).visibility)
        assertEquals(View.GONE, hub.findViewById<Button>(R.id.payInStore).visibility)

        hub.findViewById<Button>(R.id.payAtPump).performClick()
        // Signed out, the pay-at-pump button opens registration rather than paying; the pay screen
        // it should reach afterwards rides along as the nested EXTRA_INTENT, with the pump
        // location under "extraLocation".
        val register = shadowOf(hub).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, register.component?.className)
        val next = register.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(PayActivity::class.java.name, next.component?.className)
        assertEquals(PayActivity.Companion.Location.PUMP, next.getSerializableExtra("extraLocation"))

        // nextStartedActivity hands each started intent back once, so this read sees only what the
        // second click starts: after sign-in the same button goes straight to PayActivity.
        AppHost.signIn(backend)
        hub.findViewById<Button>(R.id.payAtPump).performClick()
        assertEquals(PayActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)
        backend.close()
    }

    /** With no session receipts list none; pay at the pump finds the store, logs in with e-mail/PIN, refuses a store out of range, shows a decline, activates the pump once approved, cancels it, lists the receipt. */
    @Test
    fun payAtThePumpDeclinedApprovedCancelledAndListed() {
        val backend = AppHost.start()
        setZiplineMerchantId("M-1")
        AppHost.signIn(backend)
        // No session is saved yet, so the processor lists nothing: the spinner goes and "No receipts" fades in.
        val empty = Robolectric.buildActivity(ReceiptsActivity::class.java, ReceiptsActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        // Real time has to pass here, because the spinner's fade-out and the empty message's
        // fade-in run on animations. Two half-second sleeps, each followed by a settle, let both
        // animations finish, so the alpha reads 1 and not an in-between value.
        repeat(2) { Thread.sleep(500); AppHost.settle(backend, quietMs = 200) }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.receiptLoading).visibility)
        assertEquals(1f, empty.findViewById<View>(R.id.noReceipts).alpha)
        val pay = Robolectric.buildActivity(PayActivity::class.java, PayActivity.createIntent(PayActivity.Companion.Location.PUMP)).setup().get()
        AppHost.settle(backend)
        // The store name comes from the backend's FindStores answer, which lists only stores of
        // merchant M-1 within the requested range, nearest first.
        assertTrue(AppHost.screen(pay), AppHost.screen(pay).contains("All Points Downtown"))
        pay.findViewById<EditText>(R.id.pump_number).setText("3")
        pay.findViewById<Button>(R.id.action_continue).performClick()
        AppHost.settle(backend)
        // The e-mail/PIN log-in opens as a dialog fragment tagged "payDialog"; its AlertDialog
        // gives access to the fields and to the positive button that authorize() clicks.
        val login = (pay.supportFragmentManager.findFragmentByTag("payDialog") as DialogFragment).dialog as AlertDialog
        login.findViewById<EditText>(R.id.input_email)!!.setText("ann@example.com")
        login.findViewById<EditText>(R.id.input_pin)!!.setText("4321")
        fun authorize(): String {
            login.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppHost.settle(backend)
            return AppHost.screen(pay)
        }
        AppHost.moveTo(33.7800, -84.3890) // the mistake: the phone is a mile and a half from the store
        assertTrue(authorize().contains("You are too far from the store"))
        // The range refusal is made before the pump is activated, so the backend has recorded no
        // ActivateStorePump call at all.
        assertFalse(backend.received.any { it.path.endsWith("ActivateStorePump") })
        // Back near the store, the backend still answers ActivateStorePump with error 201 because
        // payments have not been approved, and that decline text is what the screen shows.
        AppHost.moveTo(33.7551, -84.3881)
        assertTrue(authorize().contains("The payment was declined"))
        backend.approvePayments(true)
        // A third authorization with payments approved adds a payment with status 1, and
        // PayActivity moves on to the pump-complete screen.
        authorize()
        val complete = shadowOf(pay).nextStartedActivity
        assertEquals(PumpTransactionCompleteActivity::class.java.name, complete.component?.className)
        // single() shows that the refused and declined attempts stored nothing. PumpID is kept as
        // the string the app sent.
        assertEquals("3", backend.payments.single()["PumpID"].asString)

        val pump = Robolectric.buildActivity(PumpTransactionCompleteActivity::class.java, complete).setup().get()
        AppHost.settle(backend)
        pump.findViewById<Button>(R.id.cancel_pump).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(backend)
        assertTrue(AppHost.screen(pump), AppHost.screen(pump).contains("Transaction cancelled"))
        // The confirmed cancel reaches CancelCardTransaction, which moves the session's latest
        // active payment from status 1 to status 3.
        assertEquals(3, backend.payments.single()["status"].asInt)

        val receipts = Robolectric.buildActivity(ReceiptsActivity::class.java, ReceiptsActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        // The backend's receipt lines hold "Pump <id>" for each payment of the signed-in user,
        // including this cancelled one.
        Thread.sleep(500); AppHost.settle(backend, quietMs = 200) // the list is set once the spinner's fade-out ends
        assertTrue(AppHost.screen(receipts), AppHost.screen(receipts).contains("Pump 3"))
        backend.close()
    }

    /** Pay in the store shows the processor's token as text and QR for the cashier. */
    @Test
    fun payInTheStoreShowsTheToken() {
        val backend = AppHost.start()
        setZiplineMerchantId("M-1")
        AppHost.signIn(backend)
        val pay = Robolectric.buildActivity(PayActivity::class.java, PayActivity.createIntent(PayActivity.Companion.Location.STORE)).setup().get()
        AppHost.settle(backend)
        pay.findViewById<Button>(R.id.action_continue).performClick()
        AppHost.settle(backend)
        val login = (pay.supportFragmentManager.findFragmentByTag("payDialog") as DialogFragment).dialog as AlertDialog
        login.findViewById<EditText>(R.id.input_email)!!.setText("ann@example.com")
        login.findViewById<EditText>(R.id.input_pin)!!.setText("4321")
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(backend)
        // The pay-in-store log-in saves exactly one processor session locally; single() fails if
        // none or several were saved. Its token must match what the cashier screen shows.
        val token = getZiplineInstances().subscribeOn(Schedulers.io()).blockingGet().single().token
        val screen = AppHost.screen(pay)
        assertTrue(screen, screen.contains("Display this code to the cashier") && screen.contains(token))
        backend.close()
    }
}
