package com.evrovia.allpointsrewards.view.mobilePay

import android.widget.Button
import com.evrovia.allpointsrewards.model.saveZiplineInstance
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.LoaderMobilePayFragment
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsActivity
import com.evrovia.eaglerewards.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.reactivex.schedulers.Schedulers
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.config.PayOptions
import com.evrovia.allpointsrewards.core.config.SupportedPos
import com.evrovia.allpointsrewards.core.config.saveSupportedPos
import com.evrovia.allpointsrewards.core.config.setZiplineMerchantId
import org.robolectric.android.controller.ActivityController
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class MobilePayActivityTest {

    /** Paying needs a signed-in user; a signed-out user is sent back out of the pay screen. */
    @Test
    fun paySignedOutLeavesTheScreen() {
        val backend = AppHost.start()
        val pay = Robolectric.buildActivity(MobilePayActivity::class.java, MobilePayActivity.getIntent()).setup().get()
        pay.findViewById<Button>(R.id.pay).performClick()
        AppHost.settle(backend)
        assertTrue(pay.isFinishing)
        backend.close()
    }

    /** With no saved session receipts say there are none; then they ask the processor for the saved session's transactions (with the app's Zipline key) and list them. */
    @Test
    fun receiptsListTheProcessorsTransactions() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val none = Robolectric.buildActivity(MobilePayActivity::class.java, MobilePayActivity.getIntent()).setup()
        none.get().findViewById<Button>(R.id.viewReceipts).performClick()
        show(none, backend)
        assertTrue(AppHost.screen(none.get()), AppHost.screen(none.get()).contains(none.get().getString(R.string.no_receipts_sentence_case)))
        val key = mapOf("authorization" to "Basic zl-test-key-7f3a")
        val zipline = "/mpay.zipline.example/MPayAutoActivate/AuthService/AuthTypeBasic/"
        val auth = JsonParser.parseString(backend.handle("POST", zipline + "GetAuthToken", key,
            """{"Email":"ann@example.com","PIN":"4321","MerchantID":"M-1","ReturnPseudoCardNumber":false}""").second).asJsonObject
        val token = auth["Token"].asString
        backend.approvePayments(true)
        backend.handle("POST", zipline + "ActivateStorePump", key,
            """{"Token":"$token","StorePump":{"PumpID":3,"StoreID":"5001","StoreCode":"APD"},"MerchantID":"M-1"}""")
        saveZiplineInstance(auth["SessionID"].asString, token).subscribeOn(Schedulers.io()).blockingAwait()

        val pay = Robolectric.buildActivity(MobilePayActivity::class.java, MobilePayActivity.getIntent()).setup().get()
        pay.findViewById<Button>(R.id.viewReceipts).performClick()
        AppHost.settle(backend)
        val report = backend.received.last { it.path.endsWith("GetTransactionReportEx") }
        assertEquals(key["authorization"], report.headers["authorization"])
        val started = generateSequence { shadowOf(pay).nextStartedActivity }.toList()
        val receiptsIntent = started.last { it.component?.className == ReceiptsActivity::class.java.name }
        val receipts = Robolectric.buildActivity(ReceiptsActivity::class.java, receiptsIntent).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(receipts)
        assertTrue(screen, screen.contains("Transaction ID: $token"))
        assertTrue(screen, screen.contains("Pump 3"))
        backend.close()
    }

    /** Welcome, loader, store picker, PIN pad (a short PIN sends nothing), a declined payment's message; once approved the pump is on and the transaction pager shows it. */
    @Test
    fun payAtThePumpDeclinedThenApproved() {
        val backend = AppHost.start()
        setZiplineMerchantId("M-1")
        saveSupportedPos(SupportedPos(pumpConfig = PayOptions(payAtPump = true))) // the config's Commander pumps (as the config fetch saves it)
        AppHost.signIn(backend)
        val controller = Robolectric.buildActivity(MobilePayActivity::class.java, MobilePayActivity.getIntent()).setup()
        val pay = controller.get()
        fun pinPad(vararg digits: Int) {
            digits.forEach { pay.findViewById<Button>(pay.resources.getIdentifier("PinPad$it", "id", pay.packageName)).performClick() }
            show(controller, backend)
        }
        fun toPinPad() {
            pay.findViewById<Button>(R.id.pay).performClick()
            show(controller, backend)
            // the store picker offers the Commander store by the phone for pay at the pump
            pay.findViewById<RecyclerView>(R.id.transactionTypes).getChildAt(0).findViewById<Button>(R.id.transactionType).performClick()
            pay.pumpSelected?.invoke(3)
            pay.findViewById<Button>(R.id.selected).performClick()
            show(controller, backend)
        }
        toPinPad()
        pinPad(4, 3, 2) // the mistake: three digits are not a PIN, nothing is sent
        assertTrue(backend.received.none { it.path.endsWith("GetAuthToken") })
        pinPad(1)
        assertTrue(AppHost.screen(pay), AppHost.screen(pay).contains("The payment was declined"))
        assertTrue(backend.payments.isEmpty())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // back to the welcome screen
        show(controller, backend)
        backend.approvePayments(true)
        toPinPad()
        pinPad(4, 3, 2, 1)
        assertEquals("3", backend.payments.single()["PumpID"].asString)
        val screen = AppHost.screen(pay)
        assertTrue(screen, screen.contains("authorized") && screen.contains("Pump 3"))
        backend.close()
    }

    /** Runs the pay flow until it waits for the user: each screen it starts (this activity again, singleTop) is delivered, in order, as a new intent. */
    private fun show(controller: ActivityController<MobilePayActivity>, backend: Backend) {
        val end = System.currentTimeMillis() + 30000
        do {
            AppHost.settle(backend, quietMs = 500)
            generateSequence { shadowOf(controller.get()).nextStartedActivity }.toList().asReversed() // Robolectric hands the newest first
                .filter { it.component?.className == MobilePayActivity::class.java.name }.forEach { controller.newIntent(it) }
            AppHost.settle(backend, quietMs = 500)
            val loading = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) is LoaderMobilePayFragment
        } while (loading && (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing != true && System.currentTimeMillis() < end)
    }
}

