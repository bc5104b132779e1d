/*
 * Covers two web-backed screens against the AppHost stub backend. The legal info screen must load
 * reward 501's text into its WebView as data, and WebViewActivity must fill the empty retailerid
 * parameter of a URL before it loads. Both tests read what each WebView was given through
 * Robolectric's shadow rather than rendering it.
 */
package com.evrovia.allpointsrewards.view.legalInfoActivity

import android.webkit.WebView
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class LegalInfoActivityTest {

    /** The legal text of a reward loads from the backend into the page. */
    @Test
    fun loadsTheRewardsLegalText() {
        val backend = AppHost.start()
        val legal = Robolectric.buildActivity(LegalInfoActivity::class.java, LegalInfoActivity.createIntent("501")).setup().get()
        AppHost.settle(backend)
        // An exact path match, unlike the suffix matches elsewhere, so the request path must be
        // exactly rewards/501/details.
        assertTrue(backend.received.any { it.path == "rewards/501/details" })
        // The text was handed over as data, so it is read from lastLoadData rather than from a
        // URL.
        val page = shadowOf(legal.findViewById<WebView>(R.id.webview)).lastLoadData.data
        assertTrue(page, page.contains("Trade your points for treats."))
        backend.close()
    }

    /** A web page opens in the app with its blank parameters filled in. */
    @Test
    fun opensAPageWithItsParametersFilled() {
        val backend = AppHost.start()
        val intent = WebViewActivity.createWebUrlIntent("https://content.allpoints.example/terms?retailerid=", "Terms")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        AppHost.settle(backend)
        val call = backend.received.last { it.path == "terms" }
        // The URL ends with retailerid= and no value; the request must carry the app's retailer
        // value from its string resource.
        assertTrue(call.query.toString(), call.query["retailerid"] == web.getString(R.string.app_retailer_value))
        // The backend is settled a second time before the WebView's loaded URL is read.
        AppHost.settle(backend)
        val loaded = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertTrue(loaded.toString(), loaded?.contains("terms") == true)
        backend.close()
    }
}
