/*
 * Shows a deal image that the user shakes to play. onCreateView loads the image variant for the
 * screen density, or shows a text fallback instead. onResume and onPause register and unregister
 * accelerometer updates. A strong shake or the menu's shake action plays the animation and starts
 * a 1.5 second timer. The timer's task reports the game type to the host activity on the UI
 * thread.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.target.ImageViewTarget
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.getDensityBucket
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R
import androidx.palette.graphics.Palette
import java.util.Timer
import java.util.TimerTask

class ShakeDealFragment : Fragment(), SensorEventListener {

    /**
     * Non-null from the start of a shake until its task runs. onSensorChanged ignores readings
     * while it is set, and onDestroy cancels it.
     */
    var shakeTimer: Timer? = null
    var progressBar: ProgressBar? = null
        private set

    var shakeImage: ImageView? = null
        private set

    /**
     * Reported to the host as the selected game type and logged in analytics.
     */
    val gameType = "Shake"

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var shakeAnimation: Animation? = null
    private var featureBox: String? = null
    private var dealName: String? = null
    private var dealId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Stays null on devices without an accelerometer; onResume then registers nothing, and
        // only the menu action can start a shake.
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_deal)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_shake_deal, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val retView = inflater.inflate(R.layout.fragment_shake_screen, container, false)
        progressBar = retView.findViewById(R.id.progressBar)
        setHasOptionsMenu(true)
        // Matches a url ending in the density bucket name and a png, jpg or jpeg extension. For a
        // bucket of "xhdpi", "deal_xhdpi.png" matches while "deal_hdpi.png" and "deal_xhdpi.gif"
        // do not.
        val regEx =
            (".*" + this.context?.getDensityBucket()?.lowercase() + "\\.(png|jpe?g)$")
                .toRegex()

        shakeImage = retView.findViewById<ImageView?>(R.id.shakeDealImage)
        // The deal fields are kept for onViewCreated's analytics, and the first non-null url
        // matching the regex is chosen. imageTarget stays null when there are no arguments, no
        // contents or no match.
        val imageTarget = (arguments?.getParcelable<DealDetailsResponse>(
            DEAL_DETAILS
        )?.let { dealDetails ->
            featureBox = dealDetails.featureBox
            dealName = dealDetails.dealName
            dealId = dealDetails.dealId

            dealDetails.dealContents
                ?.mapNotNull {
                    it?.url
                }?.find {
                    it.matches(regEx)
                }
        }
            // Check if the deal image contains a resolution that matches the current device resolution.
            ?.run {
                GlideLoader.with(this@ShakeDealFragment)
                    .asBitmap()
                    .load(this.nullIfBlank())
                    .into(object : ImageViewTarget<Bitmap>(shakeImage!!) {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            showFallback(retView)
                        }

                        // A successful load hides the spinner and shows the bitmap. It then tints
                        // the root view with the image's dominant colour, or with opaque black
                        // when the palette has none.
                        override fun setResource(bitmap: Bitmap?) {
                            progressBar?.visibility = View.GONE
                            bitmap?.let {
                                shakeImage?.setImageBitmap(bitmap)
                                Palette.from(bitmap).generate {
                                    // Palette generation finishes asynchronously, so the view may
                                    // already be gone; the safe call then skips the tint.
                                    view?.setBackgroundColor(
                                        it?.run
                                        { dominantSwatch?.rgb }
                                            ?: Color.argb(255, 0, 0, 0)
                                    )
                                }
                            }
                        }
                    })
            })

        // Without a matching url nothing is loaded, so the fallback is shown at once.
        if (imageTarget == null) {
            showFallback(retView)
        }

        return retView
    }

    override fun onDestroy() {
        shakeTimer?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_shake) {
            startShake()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        sensorManager?.unregisterListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        accelerometer?.let { sensorManager?.registerListener(this, it, 3) }
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // A sensor shake only starts a timer when the animation has loaded and no shake is already
        // pending.
        if (shakeAnimation != null) {
            if (shakeTimer == null) {
                // Calculate the magnitude of the acceleration vector in units of gravity
                // by getting the square root of the sum of the squared components.
                var sum = 0.0

                sensorEvent.values.forEach { value ->
                    val tmp = value / SensorManager.GRAVITY_EARTH.toDouble()
                    sum += tmp * tmp
                }

                // At rest the magnitude is about 1. A reading of (0, 9.81, 25) gives 0 + 1 + 2.55²
                // ≈ 7.5 and a root of about 2.74, which exceeds 2.7 and starts a shake.
                Math.sqrt(sum).apply {
                    if (this > 2.7) {
                        startShake()
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Not Needed
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, using the deal fields that onCreateView has just filled;
        // missing fields are sent as null.
        MixpanelEvent.GameOverlay.track(
            mapOf(
                "Game Type" to gameType,
                "Offer Title" to featureBox,
                "Offer Text" to dealName,
                "Offer ID" to dealId
            )
        )
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
            "view_item",
            Bundle().apply {
                putString("item_id", dealId)
                putString("item_name", featureBox)
                putString("item_description", dealName)
                putString("item_category", "game_deal")
                putString("content_type", "shake")
            }
        )
    }

    /**
     * Used both when no url matches and when the load fails. It hides the spinner, shows the text
     * view and paints the fragment with the primary colour.
     */
    fun showFallback(view: View) {
        progressBar?.visibility = View.GONE
        view.findViewById<View?>(R.id.shakeDealText)?.visibility = View.VISIBLE
        view.findViewById<View?>(R.id.fragment)
            ?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
    }

    private fun startShake() {
        shakeImage?.startAnimation(shakeAnimation)

        shakeTimer = Timer()
        shakeTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Clearing the field on the timer thread lets sensor shakes trigger again. The
                // callback is posted to the UI thread and is skipped when the activity is gone or
                // is not a GameTypeListener.
                shakeTimer = null
                activity?.runOnUiThread {
                    (activity as? GameTypeListener)?.onGameTypeSelected(gameType)
                }
            }
        }, 1500)
    }
}
