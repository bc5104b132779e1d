/*
 * Shows one deal card in the mobile-pay pager: its title, its first image and a heart that
 * reflects and changes the deal's favorite state. newInstance puts the DealCard into the fragment
 * arguments, onCreate reads it back, and onViewCreated binds the views and installs two listeners.
 * Both listeners share the local `deal` variable, so each sees the other's latest favorite state.
 * Each change is sent through PostFavoriteForOfferIntentService, and the heart is redrawn. The
 * updated copy lives only in those closures; `dealCard` itself is never changed.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.AspectRatioImageView
import com.evrovia.allpointsrewards.view.mobilePay.PostFavoriteForOfferIntentService
import com.evrovia.eaglerewards.R

class DealCardMobilePayFragment : Fragment() {

  companion object {
    fun newInstance(deal: DealCard): DealCardMobilePayFragment {
      return DealCardMobilePayFragment().apply {
        // Storing the card in the arguments, not in a field, lets it survive when the system
        // recreates the fragment.
        arguments = Bundle().apply { putParcelable(DEAL_CARD_KEY, deal) }
      }
    }
  }

  private var dealCard: DealCard? = null

  /**
   * Returns the filled heart tinted red or the outline heart tinted gray, or null if the drawable
   * cannot be loaded. mutate() comes before tinting so the tint does not change other users of the
   * same drawable resource.
   */
  fun getHeart(activity: Activity, filled: Boolean): Drawable? {
    @Suppress("DEPRECATION")
    return ContextCompat.getDrawable(activity, if (filled) R.drawable.ic_favorite else R.drawable.ic_favorite_outline)?.let { drawable ->
      DrawableCompat.wrap(drawable)?.apply {
        DrawableCompat.setTint(mutate(), ContextCompat.getColor(activity, if (filled) R.color.red_500 else R.color.gray_500))
      }
    }
  }

  /**
   * Always pulses the small heart; with big = true it also shows the bigHeart overlay for one
   * animation run.
   */
  fun heartAnimation(big: Boolean) {
    if (big) {
      val scaleUp = AnimationUtils.loadAnimation(requireActivity(), R.anim.big_heart_tap)
      scaleUp.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(p0: Animation?) {
        }

        override fun onAnimationEnd(p0: Animation?) {
          // Hides the overlay again once the scale animation ends, so it only flashes on each tap.
          requireView().findViewById<ImageView>(R.id.bigHeart).visibility = View.INVISIBLE
        }

        override fun onAnimationStart(p0: Animation?) {
        }
      })
      requireView().findViewById<ImageView>(R.id.bigHeart).visibility = View.VISIBLE
      requireView().findViewById<ImageView>(R.id.bigHeart).startAnimation(scaleUp)
    }
    val scaleUp = AnimationUtils.loadAnimation(requireActivity(), R.anim.heart_tap)
    requireView().findViewById<ImageView>(R.id.heart).startAnimation(scaleUp)
  }

  fun postDealFavorite(context: Context, dealId: Int, isFavorite: Boolean) {
    PostFavoriteForOfferIntentService.enqueueSetFavorite(context, dealId.toString(), isFavorite)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Null when no arguments were set; onViewCreated then returns early and leaves the layout
    // unbound.
    dealCard = arguments?.getParcelable(DEAL_CARD_KEY)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_deal_card_mobile_pay, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val dealCard = dealCard ?: return
    // Declared var because both listeners replace it with updated copies.
    var deal = dealCard.deal
    val activity = activity ?: return

    requireView().findViewById<TextView>(R.id.title).text = dealCard.title
    GlideLoader.with(this@DealCardMobilePayFragment).loadFromString(deal.images?.firstOrNull())
      .into(requireView().findViewById<AspectRatioImageView>(R.id.cardImage))

    // A null isFavorite counts as not favorite.
    requireView().findViewById<ImageView>(R.id.heart).setImageDrawable(getHeart(activity, deal.isFavorite == true))

    val gestureDetector = GestureDetectorCompat(
      activity,
      object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
          return true // consume the down event so the following tap is delivered
        }

        // A tap on the image only ever marks the deal as a favorite. When it is already a
        // favorite, nothing is posted, but the big heart still plays.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
          val wasFavorite = deal.isFavorite == true
          if (!wasFavorite) {
            deal = deal.copy(isFavorite = true)
            // With a null id, no request is sent, yet the heart still switches to filled.
            deal.id?.let {
              postDealFavorite(activity, it.toInt(), true)
            }
            requireView().findViewById<ImageView>(R.id.heart).setImageDrawable(getHeart(activity, true))
          }
          heartAnimation(true)
          return true
        }
      }
    )

    // Sends every touch on the image to the detector, whose return value decides whether the event
    // is consumed.
    requireView().findViewById<AspectRatioImageView>(R.id.cardImage).setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }

    // Toggles the favorite. For example, isFavorite null gives wasFavorite false, so the deal
    // becomes a favorite, true is posted and the filled heart is shown.
    requireView().findViewById<ImageView>(R.id.heart).setOnClickListener {
      val wasFavorite = deal.isFavorite == true
      deal = deal.copy(isFavorite = !wasFavorite)
      deal.id?.let {
        postDealFavorite(activity, it.toInt(), !wasFavorite)
      }
      requireView().findViewById<ImageView>(R.id.heart).setImageDrawable(getHeart(activity, !wasFavorite))
      heartAnimation(false)
    }
  }
}
