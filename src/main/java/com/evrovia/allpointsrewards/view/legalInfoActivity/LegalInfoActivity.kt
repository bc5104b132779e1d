/*
 * Shows the legal details of a reward or deal as HTML in a WebView, with a toolbar whose Up button
 * goes back. If the intent carries a numeric "rewards_id", the details are fetched over the
 * network on an IO thread and rendered on the main thread. Otherwise the page is built locally
 * from a parcelable "deal_details_data" extra. A failed fetch goes to a combined error handler
 * that finishes the activity.
 */
package com.evrovia.allpointsrewards.view.legalInfoActivity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.share.ShareException
import app.error.handling.combinedErrorHandler
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.RewardsDetails
import com.evrovia.allpointsrewards.model.RewardsDetailsService
import com.evrovia.allpointsrewards.model.convertHtmlHexColorToRgb
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.setContentViewSafe
import com.evrovia.eaglerewards.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class LegalInfoActivity : AppCompatActivity(), ToolbarHost {
    override lateinit var toolbarMixin: ToolbarHolder
    companion object Companion {
        fun start(
            context: Context,
            rewardDetailId: String
        ) {
            context.startActivity(
                createIntent(rewardDetailId)
            )
        }

        /**
         * The intent is built from the application instance, so it needs no caller context;
         * start() supplies the caller's context only to launch it.
         */
        fun createIntent(rewardsId: String): Intent =
            Intent(
                AllPointRewardsApplication.instance, LegalInfoActivity::class.java
            )
                .putExtra("rewards_id", rewardsId)
    }

    lateinit var retrofit: Retrofit

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // When the layout cannot be set, the method stops before any view lookup, so the toolbar
        // and WebView are never touched.
        if (!setContentViewSafe(R.layout.activity_legal_info))
            return

        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        this.retrofit = AllPointRewardsApplication.instance.apiRetrofit
        val rewardService = retrofit.create(RewardsDetailsService::class.java)
        // This stays null unless a network request is started, and that null is what selects the
        // local fallback below.
        var disposable: Disposable? = null
        // Normalises the id to an integer string. For example, "12.0" becomes 12.0, then 12, then
        // "12", and "12.7" is truncated to "12". A non-numeric or missing value gives null, so no
        // request is made.
        val rewardsId = intent.stringExtra("rewards_id")?.toDoubleOrNull()?.toInt()?.toString()
        if (rewardsId != null) {
            disposable = rewardService.getRewardsDetails(rewardsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { rewardDetails ->
                        showRewardsDetails(rewardDetails)
                    },
                    {
                        handleLoadError(it)
                    }
                )
        }

        if (disposable == null) {
            val dealDetails: DealDetailsResponse? = intent.getParcelableExtra(
                "deal_details_data"
            )
            if (dealDetails != null) {
                val mHTMLStyle = getString(R.string.HTMLStyle)
                val webView = findViewById<WebView>(R.id.webview)
                val moreInfo = dealDetails.moreInfo?.nullIfBlank()
                var mHTMLVAR: String? = null
                if (moreInfo != null) {
                    // When moreInfo has text, only it is shown, with the style string prepended if
                    // that is non-empty. Fine print is not rendered in this branch.
                    mHTMLVAR = """${if (mHTMLStyle.isNotEmpty()) "$mHTMLStyle\n" else ""}
                                   ${convertHtmlHexColorToRgb(moreInfo)}""".trimIndent()
                } else {
                    // Fine print is used only when moreInfo is null or blank.
                    val finePrint = dealDetails.finePrint?.nullIfBlank()
                    if (finePrint != null) {
                        mHTMLVAR = """$mHTMLStyle
                                   ${Uri.encode(dealDetails.moreInfo)}
                                   <b><u><font style="color:rgb(128,0,0)">${getString(R.string.fine_print)}</font></u></b>
                                   ${convertHtmlHexColorToRgb(finePrint)}""".trimIndent()
                    }
                }
                // This loads whichever HTML the branches above produced.
                webView.loadData(mHTMLVAR.toString(), "text/html", "utf-8")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up/Home button behaves like Back. Every other item falls through to the default
            // handling.
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                super.onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    private fun showRewardsDetails(rewardDetails: RewardsDetails) {
        val webview = findViewById<WebView>(R.id.webview)
        // Both sections are always rendered, each with a coloured heading. Their bodies pass
        // through convertHtmlHexColorToRgb when present.
        val mHTMLVAR = """<html>
                                   <head><title></title></head>
                                   <body style="padding: 16px;">
                                   <b><font style="color:rgb(24,193,231)">${getString(R.string.more_info)}</font></b>
                                   <br>${rewardDetails.moreInfo?.let { convertHtmlHexColorToRgb(it) }}<br>
                                   <b><font style="color:rgb(24,193,231)">${getString(R.string.fine_print)}</font></b>
                                   <br>${rewardDetails.finePrint?.let { convertHtmlHexColorToRgb(it) }}
                                   </body>
                                   </html>""".trimIndent()
        webview.loadData(mHTMLVAR, "text/html", "utf-8")
    }

    private fun handleLoadError(throwable: Throwable?) {
        // A null throwable is replaced by a ShareException, so the handler always receives an
        // error. The handler's callback closes the screen.
        val errorHandler = combinedErrorHandler { finish() }
        (throwable ?: ShareException()).let(errorHandler)
    }
}
