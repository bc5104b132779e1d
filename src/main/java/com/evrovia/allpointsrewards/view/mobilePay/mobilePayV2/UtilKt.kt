/*
 * Shared view helpers for the mobile pay screens: font swapping for dialog text, alpha fades and
 * text-colour animations timed by integer resources, a null-aware pair combiner, and activity
 * background setup. setBackground picks among three configured sources in priority order: an image
 * URL, then gradient colours, then a single colour. While an image loads, or if it fails, it
 * paints the gradient-or-colour fallback, which it builds through colorListToIntArray.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.font.FontFamily
import app.font.applyFont
import app.font.FontQuery
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evrovia.allpointsrewards.core.config.backgroundColor
import com.evrovia.allpointsrewards.core.config.backgroundGradientColors
import com.evrovia.allpointsrewards.core.config.backgroundImageUrl
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R

// A callback that does nothing with its argument
val ignore: (Any) -> Unit = {}

/**
 * Restyles the standard message view and the three dialog buttons, with the message in the regular
 * weight and the buttons in bold. Each lookup goes through the dialog window and is null-safe, so
 * views that do not exist yet are skipped. Font families other than the two handled leave the
 * dialog unchanged.
 */
inline fun AlertDialog.addTypeface(typeface: FontFamily) {
    when(typeface){
        FontFamily.ROBOTO -> {
            window?.findViewById<TextView>(android.R.id.message)?.let { it.applyFont(FontQuery.ROBOTO_REGULAR) }
            window?.findViewById<TextView>(android.R.id.button1)?.let { it.applyFont(FontQuery.ROBOTO_BOLD) }
            window?.findViewById<TextView>(android.R.id.button2)?.let { it.applyFont(FontQuery.ROBOTO_BOLD) }
            window?.findViewById<TextView>(android.R.id.button3)?.let { it.applyFont(FontQuery.ROBOTO_BOLD) }
        }
        FontFamily.MONTSERRAT -> {
            window?.findViewById<TextView>(android.R.id.message)?.let { it.applyFont(FontQuery.MONTSERRAT_REGULAR) }
            window?.findViewById<TextView>(android.R.id.button1)?.let { it.applyFont(FontQuery.MONTSERRAT_BOLD) }
            window?.findViewById<TextView>(android.R.id.button2)?.let { it.applyFont(FontQuery.MONTSERRAT_BOLD) }
            window?.findViewById<TextView>(android.R.id.button3)?.let { it.applyFont(FontQuery.MONTSERRAT_BOLD) }
        }
        else -> {}
    }
}

/**
 * Like the AlertDialog variant, but only the progress dialog's message view is restyled.
 */
inline fun ProgressDialog.addTypeface(typeface: FontFamily) {
    when(typeface){
        FontFamily.ROBOTO -> {
            window?.findViewById<TextView>(android.R.id.message)?.let { it.applyFont(FontQuery.ROBOTO_REGULAR) }
        }
        FontFamily.MONTSERRAT -> {
            window?.findViewById<TextView>(android.R.id.message)?.let { it.applyFont(FontQuery.MONTSERRAT_REGULAR) }
        }
        else -> {}
    }
}

/**
 * Animates from the current text colour to the colour resource over the duration held in an
 * integer resource. Returns null without animating when the colours already match, and Unit once
 * an animation has started, so callers can chain an alternative with ?:.
 */
internal inline fun TextView.animateToTextColor(colorResId: Int, durationResId: Int): Unit? {
    val oldColor = currentTextColor
    // Example: if the text already has the resolved colour, takeIf yields null and the function
    // returns before any animator is created.
    val newColor = ContextCompat.getColor(context, colorResId).takeIf { it != oldColor } ?: return null
    with(ObjectAnimator.ofObject(this, "textColor", ArgbEvaluator(), oldColor, newColor)) {
        duration = resources.getInteger(durationResId).toLong()
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // onAnimationEnd also runs after a cancel, so the view ends on the target colour
                // either way.
                setTextColor(newColor)
            }
        })
        start()
    }
    return Unit
}

/**
 * Fades the view from fully transparent to opaque on a decelerating curve; by default the duration
 * comes from the short mobile-pay animation resource.
 */
internal inline fun View.fadeIn(@IntegerRes durationResourceId: Int =
                                           R.integer.mobile_pay_short_animation
) {
    val animation = AlphaAnimation(0f, 1f).apply {
        interpolator = DecelerateInterpolator()
        duration = resources.getInteger(durationResourceId).toLong()
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Visibility is set only after the fade completes, so it keeps its previous value
                // while the animation runs.
                visibility = View.VISIBLE
            }
        })
    }
    startAnimation(animation)
}

/**
 * Resolves the string resource, then delegates to the String overload.
 */
internal inline fun TextView.fadeInAndSet(@StringRes string: Int, @IntegerRes
durationResId: Int) = fadeInAndSet(context.getString(string), durationResId)

internal fun TextView.fadeInAndSet(string: String, @IntegerRes durationResId:
Int) {
    // The text is replaced before the fade starts, so the new value is what fades in.
    text = string
    val animation = AlphaAnimation(0f, 1f).apply {
        interpolator = DecelerateInterpolator()
        duration = resources.getInteger(durationResId).toLong()
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                visibility = View.VISIBLE
            }
        })
    }
    startAnimation(animation)
}

/**
 * Calls f only when both values are non-null and otherwise returns null. Example: zip(2, null) {
 * a, b -> a + b } gives null, while zip(2, 3) gives 5.
 */
internal inline fun <T1, T2, R> zip(t1: T1?, t2: T2?, f: (T1, T2) -> R): R? {
    return if (t1 == null || t2 == null) {
        null
    } else {
        f(t1, t2)
    }
}

fun FragmentActivity.setBackground(rootLayout: ViewGroup) {
    // An image URL takes priority, and Glide loads it as a bitmap into an anonymous target that
    // writes into rootLayout.
    if (backgroundImageUrl != null) {
        GlideLoader.with(this).asBitmap().load(backgroundImageUrl.nullIfBlank())
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in
                Bitmap>?) {
                    // Shows the loaded bitmap in the ImageView with id background inside
                    // rootLayout and makes that view visible.
                    rootLayout.findViewById<ImageView>(R.id.background).apply {
                        visibility = View.VISIBLE
                        setImageBitmap(resource)
                    }
                }

                // If the image cannot be loaded, the gradient is used when its colours parse;
                // otherwise the single configured colour is used, if one is set.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    colorListToIntArray(backgroundGradientColors)?.also {
                        rootLayout.background = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, it)
                    } ?: backgroundColor?.also {
                        rootLayout.setBackgroundColor(Color.parseColor(it))
                    }
                }

                // The same fallback is painted as soon as loading begins, so the screen has a
                // background while the bitmap is fetched.
                override fun onLoadStarted(placeholderDrawable: Drawable?) {
                    colorListToIntArray(backgroundGradientColors)?.also {
                        rootLayout.background = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, it)
                    } ?: backgroundColor?.also {
                        rootLayout.setBackgroundColor(Color.parseColor(it))
                    }
                }
            })
    } else if (backgroundGradientColors != null) {
        // A gradient is configured without an image. If its colours fail to parse, the plain
        // colour is used instead.
        colorListToIntArray(backgroundGradientColors)?.also { rootLayout.background =
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, it) }
            ?: backgroundColor?.also { rootLayout.setBackgroundColor(Color.parseColor(it)) }
    } else {
        // With no image and no gradient, the plain colour is applied; if none is set, the
        // background is left untouched.
        backgroundColor?.also {
            rootLayout.setBackgroundColor(Color.parseColor(it))
        }
    }
}

/**
 * Builds a two-stop gradient from only the first and last entries and ignores any entries in
 * between. Returns null for a null list and for any exception, which covers an empty list and
 * entries that Color.parseColor rejects. Example: colours A, B, C give [A, C], and a one-entry
 * list gives that colour twice.
 */
private fun colorListToIntArray(colors: List<String?>?): IntArray? {
    if (colors == null) return null
    return try {
        intArrayOf(Color.parseColor(colors.first()), Color.parseColor(colors.last()))
    } catch (e: Exception) {
        null
    }
}
