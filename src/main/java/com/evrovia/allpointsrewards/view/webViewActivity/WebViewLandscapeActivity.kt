/*
 * Shows a web page across the full screen with the system bars hidden and a close button overlaid.
 * A layout listener watches the visible window height and shifts the web view up when the keyboard
 * takes a large share of it. The system bars are hidden again after resume, after regaining window
 * focus and after each height change. Page script can hide the close button through a bridge named
 * `Android`. Permission and activity results go to the location helpers.
 */
package com.evrovia.allpointsrewards.view.webViewActivity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationPermissionResult
import app.location.onLocationActivityResult
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.createWebViewClient
import com.evrovia.allpointsrewards.view.setContentViewSafe
import com.evrovia.eaglerewards.R

class WebViewLandscapeActivity : AppCompatActivity(), LocationMixinProvider {

    private lateinit var closeButton: ImageView

    private lateinit var closeButtonGradient: View

    override lateinit var locationMixin: LocationMixin

    /**
     * Sets immersive sticky mode so the system bars stay hidden and only show briefly after a
     * swipe.
     */
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The location mixin is assigned only after the layout loads, so it stays uninitialized if
        // this returns early.
        if (!setContentViewSafe(R.layout.web_view_fullscreen_activity)) return
        locationMixin = LocationMixin(this)

        closeButton = findViewById(R.id.close_button)
        closeButton.setOnClickListener(this::navigateBack)
        closeButtonGradient = findViewById(R.id.close_button_gradient)

        // Shifts the web view up when the soft keyboard covers part of the fullscreen window
        val bounds = Rect()
        val rootView = findViewById<FrameLayout>(android.R.id.content)
        val fullyWebView = findViewById<WebView>(R.id.web_view)
        // Lets the first layout pass stretch the web view to the full root height a single time.
        var oneOff = true
        rootView.run {
            // Starts as null, so the first layout pass always takes the height-change branch.
            var usableHeightPrevious: Int? = null

            fullyWebView.viewTreeObserver.addOnGlobalLayoutListener {
                rootView.getWindowVisibleDisplayFrame(bounds)

                val usableHeightNow = bounds.bottom - bounds.top
                val layoutParams = fullyWebView.layoutParams as FrameLayout.LayoutParams

                val screenHeight = fullyWebView.rootView.height

                if (oneOff) {
                    oneOff = false
                    layoutParams.height = screenHeight
                    fullyWebView.requestLayout()
                }

                // Runs only when the visible height changes. A difference above a quarter of the
                // screen counts as the keyboard showing. For example, a 1080 screen with 600
                // visible gives a difference of 480, which is above 270, so the top margin becomes
                // -240. A difference of 60 leaves the margin at 0.
                if (usableHeightPrevious != usableHeightNow) {
                    val heightDifference = screenHeight - usableHeightNow
                    layoutParams.topMargin = if (heightDifference > screenHeight / 4) {
                        -(heightDifference / 2)
                    } else {
                        0
                    }

                    hideSystemUi()
                    fullyWebView.requestLayout()
                    usableHeightPrevious = usableHeightNow
                }
            }
        }

        setupWebView {
            webViewClient = createWebViewClient()
            CookieManager.getInstance().setAcceptCookie(true)
            // `setAcceptThirdPartyCookies` exists only from Lollipop on, so it is called only on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            }
            // Script on the page calls `Android.hideCloseButton()`. Bridge methods run off the UI
            // thread, so the view changes are posted to it.
            addJavascriptInterface(object {
                @JavascriptInterface
                fun hideCloseButton() = runOnUiThread {
                    closeButton.visibility = View.GONE
                    closeButtonGradient.visibility = View.GONE
                }
            }, "Android")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Calls the superclass first, then passes a copied `Array<String>` to the location helper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    /**
     * Hides the bars again when the window regains focus, since they can come back while focus is
     * elsewhere.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    private fun navigateBack(view: View) {
        onBackPressed()
    }

    companion object {

        /**
         * Always opens this activity with the title and URL as extras, with no rewriting of the
         * URL and no external viewer.
         */
        fun createWebUrlIntent(
            webUrl: String,
            title: String? = null
        ) =
            Intent(AllPointRewardsApplication.instance, WebViewLandscapeActivity::class.java)
                .putExtra("title", title)
                .putExtra("webUrl", webUrl)
    }
}
