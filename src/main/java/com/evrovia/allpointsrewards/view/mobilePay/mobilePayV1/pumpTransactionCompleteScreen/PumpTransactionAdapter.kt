/*
 * Shows a pump authorization card at position 0 followed by one card per deal, where the deal at
 * adapter position p is deals[p - 1]. The pump card's cancel button opens a confirmation dialog.
 * Confirming sends a cancel request through the zipline service, wrapped in the host's
 * connectivity and progress-dialog transformers. On success a dialog appears whose OK finishes the
 * activity. Deal cards show the first image and a filled or outline heart, and taps write a copied
 * Deal back into the shared deals array and report the id and new state through onDealFavorite.
 * Contexts, strings and dialogs all come from the activity behind hasConnectivityMixin.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareException
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.valueOrNull
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.CancelCardTransactionResponse
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.model.v2Service.Deal
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.activityOf
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.dialogSideEffectsSingle
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayException2
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * deals is mutated in place by favorite taps, so the array the caller passed in holds the updated
 * Deal copies afterwards.
 */
class PumpTransactionAdapter(
    private val hasConnectivityMixin: ConnectivityHost,
    private val transactionInfo: CancelCardTransaction,
    private val deals: Array<Deal>,
    private val onDealFavorite: (Int, Boolean) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The Retrofit service is built once per adapter from the application's zipline Retrofit
         * instance, and only requestCancel uses it.
         */
        private val ziplineService = AllPointRewardsApplication.instance
            .ziplineRetrofit
            .create(ZiplineService::class.java)

    /**
     * Base vertical offset in pixels for the entry animation, read from R.dimen.offset_y.
     */
    private var offsetY: Float = hasConnectivityMixin.activityOf().resources
        .getDimensionPixelSize(R.dimen.offset_y)
        .toFloat()

    private var animationInterpolator = AnimationUtils.loadInterpolator(
        hasConnectivityMixin.activityOf(),
        android.R.interpolator.linear_out_slow_in)

    /**
     * Time of the first animated bind. It stays null until setAnimation first runs and is never
     * reset, so the animation window is measured from that one moment for the adapter's lifetime.
     */
    private var lastAnimationTime: Long? = null
    private val animationDurationMs = 750.0

    // Slides and fades items in during the first animationDurationMs after the first bind; later binds are not animated.
    private fun setAnimation(viewToAnimate: ViewGroup, position: Int) {
        val startTime = when (lastAnimationTime) {
            null -> {
                val currentTime = System.currentTimeMillis()
                lastAnimationTime = currentTime
                currentTime
            }

            else -> lastAnimationTime!!
        }

        // Example: a bind 300 ms after the first gives numerator 450 and fraction 0.6, so the view
        // animates over 450 ms. At 750 ms or later the fraction is 0 and the view is left at rest.
        val elapsedTime = System.currentTimeMillis() - startTime
        val numerator = Math.max(animationDurationMs - elapsedTime, 0.0)
        val fraction = numerator / animationDurationMs
        if (fraction == 0.0) return

        // The offset grows with the square of position. With offsetY 100 px and fraction 1,
        // position 1 starts 145 px down and position 3 starts 505 px down, and the fraction
        // shrinks this for later binds.
        viewToAnimate.translationY = ((offsetY * 0.45 * position.toDouble() * position.toDouble() + offsetY) * fraction).toFloat()
        // Alpha is 1.0 at fraction 1 and falls toward 0.85 as the fraction nears 0; for example,
        // fraction 0.6 gives 0.94.
        viewToAnimate.alpha = (0.15 * fraction + 0.85f).toFloat()

        // The duration equals the time left in the window, so every animated card reaches rest at
        // the same moment.
        viewToAnimate.animate()
            .translationY(0f)
            .alpha(1f)
            .setInterpolator(animationInterpolator)
            .setDuration((fraction * animationDurationMs).toLong())
            .start()
    }

    /**
     * The extra row is the pump info card, so an empty deals array still shows that one card.
     */
    override fun getItemCount() = deals.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        when (holder.itemViewType) {
            VIEW_TYPE_PUMP_INFO -> bindPumpInfo(holder as PumpInfoViewHolder)
            // Deals are offset by one because position 0 holds the pump card.
            VIEW_TYPE_DEAL -> bindDeal(holder as DealViewHolder, deals[position - 1], position)
            else -> Unit
        }

    /**
     * Unknown view types get an empty placeholder View, so creation never fails even though
     * getItemViewType only yields the two known types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_PUMP_INFO -> PumpInfoViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.pump_info_item, parent, false))

            VIEW_TYPE_DEAL -> DealViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.deal_favorite_item, parent, false))

            else -> object : RecyclerView.ViewHolder(View(parent.context)) {}
        }

    private fun bindPumpInfo(holder: PumpInfoViewHolder) {
        // The pump number comes from the transaction given at construction.
        holder.titleView.text = hasConnectivityMixin
            .activityOf()
            .getString(R.string.pump_string_authorized, transactionInfo.store.pumpID.toString())

        holder.messageView.text = hasConnectivityMixin
            .activityOf()
            .getString(R.string.please_select_fuel_grade_at_pump)

        holder.cancelButton.setOnClickListener { showCancelConfirm(it) }
    }

    private fun showCancelConfirm(view: View) {
        // The dialog is not cancelable, so the user must answer, and only Yes calls
        // cancelTransaction.
        AlertDialog.Builder(hasConnectivityMixin.activityOf()).run {
            setMessage(hasConnectivityMixin.activityOf().getString(R.string.cancel_pump_message))
            setPositiveButton(hasConnectivityMixin.activityOf().getString(R.string.yes), this@PumpTransactionAdapter::cancelTransaction)
            setNegativeButton(hasConnectivityMixin.activityOf().getText(R.string.no), null)
            setCancelable(false)
            show()
        }
    }

    /**
     * The dialog arguments are unused; the signature matches DialogInterface.OnClickListener so
     * the method can be passed as a reference.
     */
    private fun cancelTransaction(dialog: DialogInterface, which: Int) {
        // Results are observed on the main thread because both outcomes open dialogs.
        requestCancel(transactionInfo)
            .compose(hasConnectivityMixin.activityOf()
                .dialogSideEffectsSingle(hasConnectivityMixin.activityOf().getString(R.string.canceling_transaction_with_ellipsis)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showCancelledMessage(it) },
                       { handleCancelError(it) })
    }

    private fun showCancelledMessage(response: CancelCardTransactionResponse) {
        AlertDialog.Builder(hasConnectivityMixin.activityOf()).run {
            setMessage(hasConnectivityMixin.activityOf().getString(R.string.transaction_cancelled_message))
            setPositiveButton(hasConnectivityMixin.activityOf().getString(R.string.ok), this@PumpTransactionAdapter::finishActivity)
            setCancelable(false)
            show()
        }
    }

    /**
     * OK on the cancelled dialog closes the hosting activity.
     */
    private fun finishActivity(dialog: DialogInterface, which: Int) {
        hasConnectivityMixin.activityOf().finish()
    }

    // Payment errors are shown in a dialog; any other error goes to the shared error handler.
    private fun handleCancelError(error: Throwable?) {
        // A null error is replaced by a ShareException. A PayException2 is shown in an OK dialog
        // and turned into none, leaving nothing for the shared handler.
        val unhandled = Maybe.just(error ?: ShareException())
            .valueOrNull()
            ?.let {
                when (it) {
                    is PayException2 -> {
                        AlertDialog.Builder(hasConnectivityMixin.activityOf()).run {
                            setMessage(it.message)
                            setPositiveButton(hasConnectivityMixin.activityOf().getString(R.string.ok), null)
                            setCancelable(false)
                            show()
                        }

                        Maybe.none()
                    }

                    else -> Maybe.just(it)
                }
            }
            ?: Maybe.none()

        val errorHandler = hasConnectivityMixin.activityOf().combinedErrorHandler()
        unhandled.valueOrNull()?.let(errorHandler) ?: Maybe.none()
    }

    /**
     * A response with error.ID 0 succeeds. Any other ID becomes a PayException2 carrying the
     * response's message, which handleCancelError then shows in a dialog.
     */
    private fun requestCancel(transaction: CancelCardTransaction): Single<CancelCardTransactionResponse>
        = ziplineService.cancelCardTransaction("", transaction)
        .compose(hasConnectivityMixin.connectivityTransformer())
        .flatMap {
            when {
                it.error.ID == 0 -> Single.just(it)
                else -> Single.error<CancelCardTransactionResponse>(PayException2(it.error.message))
            }
        }

    /**
     * The touch listener returns the gesture detector's result without calling performClick, which
     * is why the lint warning is suppressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindDeal(holder: DealViewHolder, deal: Deal, position: Int) {
        // Passes the first image string, which is null when images is null or empty.
        GlideLoader
            .with(hasConnectivityMixin.activityOf())
            .loadFromString(deal.images?.firstOrNull())
            .into(holder.imageView)

        holder.messageView.text = hasConnectivityMixin
            .activityOf()
            .getString(R.string.add_to_favorite_deals)

        // A null isFavorite is treated as not favorite.
        holder.heartView.setImageDrawable((deal.isFavorite ?: false).toStateDrawable())

        // A new detector is built on every bind. onDown returns true so that the gesture continues
        // on to onSingleTapUp.
        val detector = GestureDetectorCompat(
            hasConnectivityMixin.activityOf(),
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                    // The deal is reread from the array at tap time, since earlier taps may have
                    // replaced it with a copy.
                    val deal = deals[position - 1]
                    // An image tap only ever sets favorite to true. On a deal that is already a
                    // favorite it skips the update and the callback but still plays the big heart
                    // animation.
                    if (deal.isFavorite != true) {
                        replaceDealInList(deal, deal.copy(isFavorite = true))
                        // A deal with a null id is updated locally without notifying
                        // onDealFavorite.
                        deal.id?.toInt()?.let { onDealFavorite(it, true) }
                        holder.heartView.setImageDrawable(true.toStateDrawable())
                    }

                    playHeartAnimation(holder, true)
                    return true
                }

                override fun onDown(event: MotionEvent) = true
            })

        holder.imageView.setOnTouchListener { v: View, event: MotionEvent ->
            detector.onTouchEvent(event)
        }

        holder.heartView.setOnClickListener {
            val deal = deals[position - 1]
            val newState = deal.isFavorite != true
            // Deal is replaced by a copy rather than changed in place, so the array must be
            // updated. Each tap reads the deal from the array, so a later tap on the same binding
            // compares against the latest state.
            replaceDealInList(deal, deal.copy(isFavorite = newState))
            deal.id?.toInt()?.let { onDealFavorite(it, newState) }
            holder.heartView.setImageDrawable(newState.toStateDrawable())
            playHeartAnimation(holder, false)
        }

        // Only deal cards get the entry animation; the pump card is bound without it.
        setAnimation(holder.cardView, position)
    }

    /**
     * Every element equal to oldDeal is replaced, so duplicates are all updated, and with no match
     * the array is unchanged.
     */
    private fun replaceDealInList(oldDeal: Deal, newDeal: Deal) {
        deals.asSequence()
            .mapIndexed { index, deal -> index to deal }
            .filter { (_, deal) -> deal == oldDeal }
            .map { (index, _) -> index }
            .forEach { index ->
                deals[index] = newDeal
            }
    }

    /**
     * When enterFullscreen is true, the big heart overlay is made visible for its animation and
     * hidden again in onAnimationEnd. The small heart animation plays in both cases.
     */
    private fun playHeartAnimation(holder: DealViewHolder, enterFullscreen: Boolean) {
        if (enterFullscreen) {
            AnimationUtils.loadAnimation(
                hasConnectivityMixin.activityOf(),
                R.anim.big_heart_tap)
                .apply {
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(anim: Animation) = Unit

                        override fun onAnimationRepeat(anim: Animation) = Unit

                        override fun onAnimationEnd(anim: Animation) {
                            holder.bigHeartView.visibility = View.INVISIBLE
                        }
                    })

                    holder.bigHeartView.visibility = View.VISIBLE
                    holder.bigHeartView.startAnimation(this)
                }
        }

        AnimationUtils.loadAnimation(
            hasConnectivityMixin.activityOf(),
            R.anim.heart_tap)
            .also {
                holder.heartView.startAnimation(it)
            }
    }

    /**
     * Maps the flag to a red filled heart or a gray outline heart, or to null if the drawable
     * cannot be loaded. The drawable is wrapped and mutated before tinting so the tint applies
     * only to this instance and not to other users of the same resource.
     */
    private fun Boolean.toStateDrawable()
        = ContextCompat
        .getDrawable(hasConnectivityMixin.activityOf(), if (this) R.drawable.ic_favorite else R.drawable.ic_favorite_outline)
        ?.let(DrawableCompat::wrap)
        ?.also {
            val tintColor =
                if (this) ContextCompat.getColor(hasConnectivityMixin.activityOf(), R.color.red_500)
                else ContextCompat.getColor(hasConnectivityMixin.activityOf(), R.color.gray_500)

            DrawableCompat.setTint(it.mutate(), tintColor)
        }

    companion object {
        const val VIEW_TYPE_PUMP_INFO = 0
        const val VIEW_TYPE_DEAL = 1
    }

    /**
     * Position 0 is always the pump card, and every later position is a deal.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> VIEW_TYPE_PUMP_INFO
        else -> VIEW_TYPE_DEAL
    }

    class PumpInfoViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.pump_info_title)
        val messageView: TextView = v.findViewById(R.id.pump_info_message)
        val cancelButton: Button = v.findViewById(R.id.cancel_pump)
    }

    /**
     * bigHeartView is the overlay that is visible only while the image-tap animation runs.
     */
    class DealViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cardView: CardView = v.findViewById(R.id.dealCard)
        val imageView: ImageView = v.findViewById(R.id.cardImage)
        val messageView: TextView = v.findViewById(R.id.cardMessage)
        val heartView: ImageView = v.findViewById(R.id.heart)
        val bigHeartView: ImageView = v.findViewById(R.id.bigHeart)
    }
}
