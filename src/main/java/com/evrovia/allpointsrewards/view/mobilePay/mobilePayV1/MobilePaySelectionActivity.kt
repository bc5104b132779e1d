/*
 * Shows the mobile-pay landing screen: a logo, pay-at-pump and pay-in-store buttons that are made
 * visible only when their config flags allow, plus view-receipts and learn-more buttons. The pay
 * and receipts buttons each build their target intent and pass it to launchWithRegistration. That
 * method opens the intent directly for a signed-in user and otherwise starts a registration screen
 * built around it. Learn more opens a web view with no sign-in check.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.evrovia.allpointsrewards.core.config.featureLogoUrl
import com.evrovia.allpointsrewards.core.config.learnMoreLink
import com.evrovia.allpointsrewards.core.config.isPayAtPumpAllowed
import com.evrovia.allpointsrewards.core.config.isPayInStoreAllowed
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.AspectRatioImageView
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts.ReceiptsActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import app.prefs.PrefsStore

internal class MobilePaySelectionActivity : BaseActivity(), ToolbarHost {

    override lateinit var toolbarMixin: ToolbarHolder

    companion object {
        /**
         * Uses the application instance as the context, so callers can build this intent without
         * an activity of their own.
         */
        fun createIntent(): Intent {
            return Intent(AllPointRewardsApplication.instance, MobilePaySelectionActivity::class.java)
        }
    }

    /**
     * Gate for screens that need an account: when signed in, the intent starts now; when not, it
     * is handed to RegisterActivity.createIntentWithNext and that registration intent is started
     * instead.
     */
    private fun launchWithRegistration(intent: Intent) {
        when (PrefsStore.isSignedIn) {
            true -> startActivity(intent)
            false -> startActivity(RegisterActivity.createIntentWithNext(intent))
        }
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    private fun onPayAtPumpClick(view: View) {
        launchWithRegistration(PayActivity.createIntent(PayActivity.Companion.Location.PUMP))
    }

    private fun onPayInStoreClick(view: View) {
        launchWithRegistration(PayActivity.createIntent(PayActivity.Companion.Location.STORE))
    }

    private fun onViewReceiptsClick(view: View) {
        launchWithRegistration(ReceiptsActivity.createIntent())
    }

    private fun onLearnMoreClick(view: View) {
        // A null learnMoreLink becomes an empty string, so the web view is still opened, just with
        // an empty URL.
        startActivity(WebViewActivity.createWebUrlIntent(learnMoreLink.orEmpty()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_pay)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onNavigationClick(it) }
        // nullIfBlank passes a blank logo URL to the loader as null rather than as an empty
        // string.
        GlideLoader.with(this)
            .load(featureLogoUrl.nullIfBlank())
            .into(findViewById<AspectRatioImageView>(R.id.logo))
        // Buttons are only ever switched to visible here and never hidden, so when a flag is false
        // the button keeps the visibility set in the layout; its click listener is attached either
        // way.
        if (isPayAtPumpAllowed) {
            findViewById<Button>(R.id.payAtPump).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.payAtPump).setOnClickListener { onPayAtPumpClick(it) }
        if (isPayInStoreAllowed) {
            findViewById<Button>(R.id.payInStore).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.payInStore).setOnClickListener { onPayInStoreClick(it) }
        // Receipts and learn more have no config flag and always get listeners.
        findViewById<Button>(R.id.viewReceipts).setOnClickListener { onViewReceiptsClick(it) }
        findViewById<Button>(R.id.learnMore).setOnClickListener { onLearnMoreClick(it) }
    }
}
