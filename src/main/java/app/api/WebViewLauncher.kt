/*
 * Activity extensions that open the privacy policy or terms-of-use URL in WebViewActivity. When
 * the configured URL is null, nothing is launched and the call returns null.
 */
package app.api

import android.app.Activity
import com.evrovia.allpointsrewards.core.config.privacyPolicyUrl
import com.evrovia.allpointsrewards.core.config.termsAndConditionsUrl
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity

fun Activity.openPrivacyPolicy() = privacyPolicyUrl?.let { launchWebView(it) }
fun Activity.openTermsOfUse() = termsAndConditionsUrl?.let { launchWebView(it) }
private fun Activity.launchWebView(url: String) {
    startActivity(WebViewActivity.createWebUrlIntent(url,""))
}
