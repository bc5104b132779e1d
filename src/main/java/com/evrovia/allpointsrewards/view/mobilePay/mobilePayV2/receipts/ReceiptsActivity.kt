/*
 * Shows, full screen, a list of receipts passed in an intent extra, and reports back to the caller
 * through a result code that maps to ReceiptsActivityResult. Callers launch it with
 * startForResult, which builds the intent through getIntent. They then pass their own
 * onActivityResult arguments to the companion's onActivityResult, which ignores any other request
 * code. onCreate sets up the toolbar, logo, insets and app bar outline, and fades the title in and
 * the logo out. It hands the receipts to ReceiptListAdapter and raises or lowers the app bar
 * shadow as the list leaves or returns to its top.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.evrovia.allpointsrewards.core.config.featureLogoUrl
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.fadeInAndSet
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.setBackground
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.allpointsrewards.view.dpToPixels
import com.evrovia.eaglerewards.R

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class ReceiptsActivity : BaseActivity(), ToolbarHost {
    override lateinit var toolbarMixin: ToolbarHolder

    companion object {
        /**
         * Computed on each access from the class name's hash; masking with 0xffff keeps it between
         * 0 and 65535, so the same value is produced at launch and when matching the result.
         */
        private val REQUEST_CODE: Int
            get() = ReceiptsActivity::class.java.name.hashCode() and 0xffff
        private const val RECEIPTS_KEY = "receipts"
        private const val SCROLL_DIRECTION_UP = -1

        /**
         * The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
         * ArrayList; onCreate requires this extra to be present.
         */
        fun getIntent(receipts: List<ReceiptItem>): Intent {
            return Intent(AllPointRewardsApplication.instance, ReceiptsActivity::class.java)
                    .putParcelableArrayListExtra(RECEIPTS_KEY, ArrayList(receipts))
        }

        /**
         * Passing 0 for both animation resources starts the activity with no enter or exit
         * transition.
         */
        fun startForResult(activity: Activity, receipts: List<ReceiptItem>) {
            activity.startActivityForResult(
                    getIntent(receipts),
                    REQUEST_CODE,
                    ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0).toBundle())
        }

        /**
         * Returns null for another activity's request code or an unmapped result code; otherwise
         * returns whatever resultHandler produces.
         */
        fun <A> onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, resultHandler: (ReceiptsActivityResult) -> A): A? {
            if (requestCode != REQUEST_CODE) {
                return null
            }
            // The result code is read as an enum ordinal: 0 (also RESULT_CANCELED) gives
            // OnBackPressed, while RESULT_OK (-1) falls outside the range and yields null.
            val activityResult = ReceiptsActivityResult.values().getOrNull(resultCode)
            if (activityResult != null) {
                return resultHandler(activityResult)
            }
            return null
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_receipts_v2)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        GlideLoader.with(this)
                .load(featureLogoUrl.nullIfBlank())
                .into(findViewById<ImageView>(R.id.logo))

        val activityLayout = findViewById<FrameLayout>(R.id.root_layout)
        setBackground(activityLayout)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.navigationIcon = getTintedDrawable(R.drawable.ic_arrow_back, R.color.white)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Pads the coordinator by the top system window inset so content sits below the status
        // bar; the insets are returned unchanged for other listeners.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<FrameLayout>(R.id.root_layout)) { _, insets: WindowInsetsCompat ->
            findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                    .setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }

        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        appBarLayout.outlineProvider = object : ViewOutlineProvider() {
            @SuppressLint("NewApi")
            override fun getOutline(view: View?, outline: Outline?) {
                if (view == null || outline == null) {
                    return
                }
                // Widen the outline 16px past each side of the view
                outline.setRect(-16, 0, view.width + 16, view.height)
            }
        }

        val titleTextView = findViewById<TextView>(R.id.toolbar_title)
        titleTextView.fadeInAndSet(R.string.receipts_title, R.integer.mobile_pay_short_animation)

        val logoImageView = findViewById<ImageView>(R.id.logo)
        logoImageView.fadeOutAndHideLogo()

        val receiptsView = findViewById<RecyclerView>(R.id.receipts)
        receiptsView.setHasFixedSize(true)
        // Throws if the activity was started without the receipts extra, so it must be launched
        // through getIntent.
        val receiptItems = intent.getParcelableArrayListExtra<ReceiptItem>(RECEIPTS_KEY)!!
        receiptsView.adapter = ReceiptListAdapter(this, receiptsView, receiptItems)

        // Both flags start in the "at top" state, so no shadow animation runs until the list first
        // scrolls away from the top.
        var elevationAdded = false
        var elevationRemoved = true
        findViewById<RecyclerView>(R.id.receipts).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // True whenever the list has been scrolled down from its first row; the flags make
                // each branch animate only once per transition, not on every scroll event.
                if (recyclerView.canScrollVertically(SCROLL_DIRECTION_UP)) {
                    if (!elevationAdded) {
                        elevationAdded = true
                        elevationRemoved = false
                        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
                        // Elevation is given in dp and converted per frame in animateAppbarShadow.
                        animateAppbarShadow(0f, 4f, appBarLayout)
                    }
                } else {
                    if (!elevationRemoved) {
                        elevationAdded = false
                        elevationRemoved = true
                        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
                        animateAppbarShadow(4f, 0f, appBarLayout)
                    }
                }
            }
        })
        // Set before any user action so that every finish, including the back button, reports
        // OnBackPressed.
        setResult(ReceiptsActivityResult.OnBackPressed.ordinal)
    }

    /**
     * Once the fade ends, the logo is set to GONE so it stops taking up layout space instead of
     * staying as an invisible view.
     */
    private fun ImageView.fadeOutAndHideLogo() {
        val animation = AlphaAnimation(1f, 0f).apply {
            interpolator = AccelerateInterpolator()
            duration = context.resources.getInteger(R.integer.mobile_pay_short_animation).toLong()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    this@fadeOutAndHideLogo.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
        }
        startAnimation(animation)
    }

    /**
     * Each animated value is treated as dp and converted with dpToPixels before being applied as
     * the app bar's elevation; values that are not Float are skipped.
     */
    private fun Context.animateAppbarShadow(startElevation: Float, endElevation: Float, appBarLayout: AppBarLayout) {
        ValueAnimator.ofFloat(startElevation, endElevation).apply {
            duration = resources.getInteger(R.integer.mobile_pay_short_animation).toLong()
            addUpdateListener {
                (it.animatedValue as? Float)?.run {
                    ViewCompat.setElevation(appBarLayout, dpToPixels())
                }
            }
            start()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the fade-out replaces the default exit transition when the
        // activity finishes.
        overridePendingTransition(0, R.anim.pay_receipts_fade_out)
    }
}
