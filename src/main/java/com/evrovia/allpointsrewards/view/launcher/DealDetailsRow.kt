/*
 * Renders one deal's detail card in a list: a swipeable pager of images and videos, the name,
 * value text, quantity and a claim control whose state depends on the kind of deal. bind() builds
 * the pager items from dealContents and fills the text fields. It then takes one of three branches
 * (sweepstakes, child game deal, regular coupon), and each branch sets which of the claim button
 * and the promo text shows and sets the shared toolbar title. A claim tap on a sweepstakes deal
 * opens registration followed by a web page. Any other deal first asks the activity for location,
 * then fetches claimability and hands the result, on the main thread, to claimIt or to the
 * activity's error handler.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.location.Location
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.either.Either
import app.error.handling.combinedErrorHandler
import app.location.LocationMixinProvider
import app.location.askLocationRequiredMaybe as getLocationMaybeWithRequirements
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.share.ShareException
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.DealClaimability
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.catalogRewardDetail.pager.CirclePageIndicator
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.findActivity as getActivity
import com.evrovia.allpointsrewards.view.getDeviceId as appDeviceId
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import io.reactivex.android.schedulers.AndroidSchedulers

data class DealDetailsRow(
    val toolbarMixin: ToolbarHolder,
    val dealDetails: DealDetailsResponse
) : ListRow() {

    override fun createViewHolder(view: View) = DealDetailsViewHolder(view)

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as DealDetailsViewHolder).bind()
    }

    override fun getLayoutRes(): Int = R.layout.deal_details_list_item

    /**
     * The data class hashCode is derived from toolbarMixin and dealDetails, so two rows holding
     * equal values produce the same key.
     */
    override fun getItemKey(): Int =
        hashCode()

    inner class DealDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView = view
        private val claimButton = view.findViewById<Button>(R.id.btnClaimIt)

        fun bind() {
            // Left holds an image URL and Right holds a video id. Null entries, content types
            // other than these two, and entries missing their url or videoId are dropped, so the
            // pager may end up with zero items.
            val _images: List<Either<String, String>> =
                dealDetails.dealContents.orEmpty().mapNotNull {
                    when {
                        it?.contentType.equals("DealImages", true) ->
                            it?.url?.let { url -> Either.left(url) }
                        it?.contentType.equals("DealVideos", true) ->
                            it?.videoUniqueId?.let { videoId -> Either.right(videoId) }
                        else -> null
                    }

                }
            viewPager.adapter = DealImagePagerAdapter(_images, this, this@DealDetailsRow)

            // The indicator gets the pager only when there are at least two items, and it gets
            // null for zero or one.
            circlePageIndicator.setViewPager(if (_images.size > 1) viewPager else null)
            dealName.text = dealDetails.displayName

            dealValueDescription.text = dealDetails.featureBox


            val _dealQuantity = dealDetails.available

            // A missing quantity or the value "-1" shows the unlimited string. Any other value is
            // shown as it is, so "5" displays "5".
            quantityValue.text = if (_dealQuantity == null || _dealQuantity == "-1")
                AllPointRewardsApplication.instance.getString(R.string.unlimited) else _dealQuantity
            claimButton.text = dealDetails.variableButtonText
            // Sweepstakes branch: quantity is hidden, the end date is shown and the toolbar title
            // reads sweepstakes. An opted-in user sees the button text as plain text in place of
            // the button.
            if (isSweepsDeal(dealDetails)) {
                if (dealDetails.isOptedForSweeps == true) {
                    noCouponText.visibility = View.VISIBLE
                    // This cast requires noCouponText to sit inside a LinearLayout in
                    // deal_details_list_item.
                    val params = noCouponText.layoutParams as LinearLayout.LayoutParams
                    // The 8dp margin is converted to pixels with the display density, so a density
                    // of 2.0 gives 16px.
                    params.topMargin =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            AllPointRewardsApplication.instance.resources.displayMetrics
                        ).toInt()
                    params.bottomMargin = 0
                    noCouponText.layoutParams = params
                    noCouponText.text = dealDetails.variableButtonText
                    claimButton.visibility = View.GONE
                } else {
                    noCouponText.visibility = View.GONE
                    claimButton.isEnabled = true
                    claimButton.visibility = View.VISIBLE
                }
                endingDate.text = dealDetails.endDate
                quantityContainer.visibility = View.GONE
                endingDate.visibility = View.VISIBLE
                toolbarMixin.toolbar.setTitle(AllPointRewardsApplication.instance.getString(R.string.sweepstakes))
            } else if (isChildGameDeal(itemView.context.getActivity())) {
                if (dealDetails.hasClaimButton == true) {
                    showClaimButton()
                } else {
                    showPromotion(true)
                }
            } else {
                val dealDetailsStatus = dealDetails.isClaimable
                // A null isClaimable is treated the same as true, so deals that lack the flag
                // still get an active claim button.
                if (dealDetailsStatus == null || dealDetailsStatus) {
                    showClaimButton()
                } else {
                    // The deal is not claimable right now but is of a claimable kind, so the
                    // button stays visible but disabled and styled as disabled.
                    if (isClaimableDeal(dealDetails)) {
                        claimButton.isEnabled = false
                        // show disable Claim it
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            claimButton.setTextAppearance(R.style.placedetail_check_in_disable_style)
                        } else {
                            claimButton.setTextAppearance(
                                itemView.context,
                                R.style.placedetail_check_in_disable_style
                            )
                        }
                        claimButton.setBackgroundResource(R.drawable.claim_disable_btn_selector)
                        claimButton.visibility = View.VISIBLE
                        noCouponText.visibility = View.GONE
                        toolbarMixin.toolbar.setTitle(AllPointRewardsApplication.instance.getString(R.string.coupon))
                    } else {
                        showPromotion(false)
                    }
                }

            }

            // The listener is set again on every bind, so a reused holder always acts on this
            // row's dealDetails.
            claimButton.setOnClickListener { onClaimClick(it) }
        }

        // Resets the button to enabled with the active style and hides the end date and the
        // no-coupon text. These undo states that a sweepstakes or disabled bind may have left on a
        // recycled holder.
        private fun showClaimButton() {
            claimButton.isEnabled = true
            noCouponText.visibility = View.GONE
            claimButton.visibility = View.VISIBLE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                claimButton.setTextAppearance(R.style.deal_detail_claimIt_Button)
            } else {
                claimButton.setTextAppearance(
                    AllPointRewardsApplication.instance,
                    R.style.deal_detail_claimIt_Button
                )
            }

            endingDate.visibility = View.GONE
            toolbarMixin.toolbar.setTitle(AllPointRewardsApplication.instance.getString(R.string.coupon))
        }

        // Passing true gives the special-promotion title and text, and passing false gives the
        // store-special title with the no-coupon text. In both cases the quantity, end date and
        // claim button are hidden.
        private fun showPromotion(showSpecialText: Boolean) {
            toolbarMixin.toolbar.setTitle(
                AllPointRewardsApplication.instance
                    .getString(if (showSpecialText) R.string.special_promotion else R.string.store_special)
            )
            noCouponText.visibility = View.VISIBLE
            noCouponText.setText(if (showSpecialText) R.string.special_text else R.string.no_coupon_text)
            quantityContainer.visibility = View.GONE
            endingDate.visibility = View.GONE
            claimButton.visibility = View.GONE
        }

        // Requires a non-null dealId. The request carries the deal's coordinates, the device id,
        // the "DEAL" literal and the user's current location, and the result is exposed as a Maybe
        // so it can chain after the location request.
        private fun fetchClaimability(location: Location) =
            com.evrovia.allpointsrewards.view.launcher.fetchClaimability(
                dealDetails.dealId!!,
                dealDetails.latitude,
                dealDetails.longitude,
                AllPointRewardsApplication.instance.appDeviceId(),
                "DEAL",
                location
            ).toMaybe()

        // The parameter is the clicked view and shadows the holder's rootView field. For
        // non-sweepstakes deals the hosting activity must implement LocationMixinProvider, or the
        // cast throws.
        private fun onClaimClick(rootView: View) {
            val activity: Activity = rootView.context.getActivity()
            if (isSweepsDeal(dealDetails)) {
                rootView.context.startActivity(
                    RegisterActivity.createIntentWithNext(
                        WebViewActivity.createWebUrlIntent(
                            webUrl = dealDetails.redirectionUrl.orEmpty(),
                            ""
                        )
                    )
                )
            } else {
                (activity as LocationMixinProvider).getLocationMaybeWithRequirements()
                        .flatMap { fetchClaimability(it) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { onClaimabilityLoaded(activity, it) },
                                { onClaimFailed(activity, it) }
                        )
            }
        }

        // Builds the ClaimActivity intent for this deal and passes it to claimIt, together with
        // the loginRequired flag and the fetched claimability.
        private fun onClaimabilityLoaded(activity: Activity, claimability: DealClaimability) {
            dealDetails.claimIt(
                activity, ClaimActivity.createIntent(
                    dealDetails,
                    getDealDisplayName(activity, dealDetails)
                ), register = dealDetails.loginRequired, claimability
            )
        }

        // A null error is replaced with a ShareException, so the activity's combined error handler
        // always receives a non-null Throwable.
        private fun onClaimFailed(activity: Activity, error: Throwable?) {
            val errorMaybe = Maybe.just(error ?: ShareException())
            val errorHandler = activity.combinedErrorHandler()
            errorMaybe
                    .valueOrNull()
                    ?.let(errorHandler) ?: Maybe.none()
        }

        // Property initializers run in declaration order during construction, after rootView, so
        // these views are ready before bind() is first called.
        private val dealValueDescription: TextView = rootView.findViewById(R.id.txtDealValueDescrption)
        private val dealName: TextView = rootView.findViewById(R.id.txtDealName)
        private val quantityValue: TextView = rootView.findViewById(R.id.quantityValueTV)
        private val noCouponText: TextView = rootView.findViewById(R.id.noCouponTV)
        private val endingDate: TextView = rootView.findViewById(R.id.endingDate)
        private val quantityContainer: LinearLayout = rootView.findViewById(R.id.quantityContainer)
        private val viewPager: ViewPager = rootView.findViewById(R.id.view_pager);
        private val circlePageIndicator: CirclePageIndicator =
                rootView.findViewById(R.id.circle_page_indicator)


        // The pager items come from bind(). Each page's image is loaded with the toolbarMixin
        // activity as the loading context.
        inner class DealImagePagerAdapter(
                private val items: List<Either<String, String>>,
                private val holder: DealDetailsViewHolder,
                private val row: DealDetailsRow
        ) : PagerAdapter() {
            override fun destroyItem(collection: ViewGroup, position: Int, o: Any) {
                // The root of fragment_reward_image must be a RelativeLayout for this cast to
                // succeed.
                collection.removeView(o as RelativeLayout)
            }

            override fun getCount(): Int = items.size

            override fun instantiateItem(collection: ViewGroup, position: Int): Any {
                val activity = holder.itemView.context.getActivity()
                val inflater = activity.layoutInflater
                // The page is inflated without attaching and then added by hand. The same view is
                // returned as the page key, and isViewFromObject matches it by identity.
                val layout =
                        inflater.inflate(
                                R.layout.fragment_reward_image,
                                collection,
                                false
                        )

                collection.addView(layout)
                val imageUrl =
                        when (val item = items[position]) {
                            is Either.Left -> {
                                item.value
                            }
                            is Either.Right -> {
                                // Video pages show the play button, and the preview image URL is
                                // produced by formatting a string resource with the video id.
                                val videoId = item.value
                                layout.findViewById<View>(R.id.playButton).apply {
                                    this.visibility = View.VISIBLE
                                    this.setOnClickListener { openVideo(videoId, activity, it) }
                                }
                                activity.getString(R.string.youtube_preview_image, videoId)
                            }
                        }

                // Blank URLs are turned into null before they are passed to the loader.
                GlideLoader.with(row.toolbarMixin.activity).load(imageUrl.nullIfBlank())
                        .into(layout.findViewById<ImageView>(R.id.reward_image))
                return layout
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

            private fun openVideo(videoId: String, activity: Activity, view: View) {
                activity.startActivity(PlayerViewDemoActivity.createIntent(videoId))
            }

        }

    }

}
