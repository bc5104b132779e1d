/*
 * Shows web content inside the app under a toolbar, or sends a URL to an outside viewer, depending
 * on what the companion factories decide. Callers build intents with `createWebUrlIntent` or
 * `createHtmlIntent`, which pass the title, nav icon and either a URL or raw HTML as extras.
 * `onCreate` reads those extras into the toolbar and hands the progress bar to `setupWebView`. The
 * toolbar and location mixins are created before anything else and are shared with the extension
 * helpers. Lifecycle and result callbacks forward to the web view and to the location helpers.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.createWebViewClient
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.setContentViewSafe
import com.evrovia.eaglerewards.R
import kotlinx.android.synthetic.main.web_view_activity.*

open class WebViewActivity : AppCompatActivity(), ToolbarHost, LocationMixinProvider {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: LocationMixin

    // Passes every result to the location helper so that results from its own requests reach the
    // `LocationMixin`.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarMixin = ToolbarHolder(this)
        // Both mixins are assigned before `setContentViewSafe`, so they are set up even when that
        // call fails and `onCreate` returns early.
        locationMixin = LocationMixin(this)

        if (!setContentViewSafe(R.layout.web_view_activity)) return

        onCreateToolbarMixin {
            // A missing extra and a missing `extras` bundle both give -1, and -1 means the default
            // up indicator is kept.
            val navIconRes = intent.extras?.getInt("navigationResourceDrawable", -1) ?: -1
            if (navIconRes != -1) setHomeAsUpIndicator(getTintedDrawable(navIconRes, R.color.white))
            setTitle(intent.stringExtra("title"))
        }

        toolbar.setNavigationOnClickListener(this::navigateBack)

        toolbar_progress_bar?.run {
            visibility = View.VISIBLE
            progress = 0
        }

        // The `!!` throws if the layout has no `toolbar_progress_bar`, even though the block above
        // allows it to be absent.
        val progress = findViewById<ProgressBar>(R.id.toolbar_progress_bar)!!
        setupWebView(progress) {
            // Fills the toolbar title from the page only when no title was set from the intent
            // extras.
            webViewClient = createWebViewClient({ view, _ ->
                if (toolbar.title == null) toolbar.title = view.title
            })
        }
    }

    // Pauses the web view together with the activity, and `onResume` resumes it.
    override fun onPause() {
        super.onPause()
        web_view.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The spread copies `Array<out String>` into a plain `Array<String>` for the location
        // helper.
        onLocationPermissionResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onResume() {
        super.onResume()
        web_view.onResume()
    }

    // Takes a `View` so it fits `setNavigationOnClickListener`; the view itself is ignored.
    private fun navigateBack(view: View) {
        onBackPressed()
    }

    companion object {

        /**
         * Chooses one of three targets. A URL with a `consumerguid` query name (any case) is
         * rebuilt and opened externally. Any other URL with an `http` scheme, ignoring case, is
         * opened externally as is. All others, including `https`, open in this activity.
         */
        fun createWebUrlIntent(
            webUrl: String,
            title: String? = null,
            navigationResourceDrawable: Int? = null
        ): Intent {
            return with(Uri.parse(webUrl)) {

                if(queryParameterNames.any { it.lowercase() == "consumerguid" }){
                    // Keeps only the text before the first "?", so the query is rebuilt from
                    // scratch.
                    val urlBuilder = Uri.parse(webUrl.split("?").first()).buildUpon()

                    // A blank `consumerguid` takes the stored login GUID, while other blank values
                    // are dropped by the `isNotBlank` check. For example, `a?consumerGuid=&x=&y=1`
                    // becomes `a?consumerGuid=<stored>&y=1`. Each name appears once, carrying its
                    // first value.
                    queryParameterNames
                        .forEach {
                            (getQueryParameter(it)?.nullIfBlank()?:if (it.lowercase() == "consumerguid") AuthSession.storedLoginGuid?.string else getQueryParameter(it))?.let { value ->
                                if (value.isNotBlank()) urlBuilder.appendQueryParameter(it, value)
                            }
                        }

                    // This `return` exits `createWebUrlIntent` itself, not only the `with` block.
                    return Intent(Intent.ACTION_VIEW, Uri.parse(urlBuilder.toString()))
                } else if (scheme?.equals("http", ignoreCase = true) ?: false)
                    Intent(Intent.ACTION_VIEW, this)
                else Intent(AllPointRewardsApplication.instance, WebViewActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("webUrl", webUrl)
                    .putExtra("navigationResourceDrawable", navigationResourceDrawable)
            }
        }

        /**
         * Packs the arguments for loading raw content instead of a URL. The MIME type defaults to
         * `text/html` and the encoding to UTF-8.
         */
        fun createHtmlIntent(
            baseUrl: String?,
            data: String,
            mimeType: String = "text/html",
            encoding: String? = "UTF-8",
            historyUrl: String? = null,
            title: String? = null,
            navigationResourceDrawable: Int? = null
        ) =
            Intent(AllPointRewardsApplication.instance, WebViewActivity::class.java)
                .putExtra("title", title)
                .putExtra("baseUrl", baseUrl)
                .putExtra("data", data)
                .putExtra("mimeType", mimeType)
                .putExtra("encoding", encoding)
                .putExtra("historyUrl", historyUrl)
                .putExtra("navigationResourceDrawable", navigationResourceDrawable)

    }

}
