package com.evrovia.allpointsrewards.view.mobilePay

import android.widget.Button
import android.widget.EditText
import com.evrovia.allpointsrewards.model.saveZiplineInstance
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts.ReceiptsActivity
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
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
import stubs.backend.Backend
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class MobilePayActivityTest {

    /** J33: paying needs a signed-in user; a signed-out user is sent back out of the pay screen. */
    @Test
    fun paySignedOutLeavesTheScreen() {
        val backend = AppHost.start()
        val pay = Robolectric.buildActivity(MobilePayActivity::class.java, MobilePayActivity.getIntent()).setup().get()
        pay.findViewById<Button>(R.id.pay).performClick()
        AppHost.settle(backend)
        assertTrue(pay.isFinishing)
        backend.close()
    }

    /** J33: receipts ask the processor for the saved session's transactions (with the app's Zipline key) and list them. */
    @Test
    fun receiptsListTheProcessorsTransactions() {
        val backend = AppHost.start()
        signIn(backend)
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

    private fun signIn(backend: Backend) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.input_email).setText("ann@example.com")
        login.findViewById<EditText>(R.id.input_password).setText("Secret123")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
    }
}
