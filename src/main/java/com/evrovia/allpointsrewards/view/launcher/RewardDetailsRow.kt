/*
 * Renders one reward's details as a RecyclerView row: a gallery of images and video previews, the
 * offer and title, and one of three status layouts picked by infoId. bind builds the gallery from
 * rewardContents, then calls bindClaim, bindProgress or bindDefault, each setting visibility
 * across the shared status widgets because a recycled view keeps what the previous bind left. An
 * enabled claim button asks for location, fetches claimability and passes both with a
 * ClaimActivity intent to claimIt.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.applyAnnotations
import com.evrovia.allpointsrewards.view.findAppCompatActivity as getAppCompatActivity
import com.evrovia.allpointsrewards.view.getDeviceId as appDeviceId
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.catalogRewardDetail.pager.CirclePageIndicator
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.eaglerewards.R
import app.either.Either
import app.error.handling.combinedErrorHandler
import app.location.LocationMixinProvider
import app.location.askLocationRequiredMaybe
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.share.ShareException

data class RewardDetailsRow(
    val rewardDetails: RewardDetails
) : ListRow() {

    /**
     * The key is the data-class hashCode, which covers only rewardDetails, so two rows with equal
     * details get the same key.
     */
    override fun getItemKey() = hashCode()

    override fun getLayoutRes() = R.layout.reward_details_list_item

    override fun createViewHolder(view: View) = RewardDetailsViewHolder(view)

    /**
     * Only holders made by createViewHolder work here; any other holder type makes the cast throw
     * ClassCastException.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as RewardDetailsViewHolder).bind()
    }

    inner class RewardDetailsViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView) {

        /**
         * Feeds the gallery: a Left value is an image URL shown as is, and a Right value is a
         * video id shown as a preview image with a play button.
         */
        private inner class RewardImagePagerAdapter(
            private val list: List<Either<String, String>>,
            private val activity: AppCompatActivity
        ) : PagerAdapter() {

            private fun playVideo(videoId: String, activity: AppCompatActivity, view: View) {
                activity.startActivity(PlayerViewDemoActivity.createIntent(videoId))
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // instantiateItem returns the page view itself as its key object, so an identity
                // check matches them.
                return view === obj
            }

            override fun instantiateItem(collection: ViewGroup, i: Int): Any {
                // Inflated unattached and then added by hand, since a PagerAdapter must add its
                // own page views to the collection.
                val view = activity.getLayoutInflater()
                    .inflate(R.layout.fragment_reward_image, collection, false)
                collection.addView(view)
                // For a video, the preview URL is made by formatting the youtube_preview_image
                // string resource with the id, and only video pages get a visible play button.
                val imageUrl = when (val item = list[i]) {
                    is Either.Left -> item.value
                    is Either.Right -> {
                        val videoId = item.value
                        val playButton: View = view.findViewById(R.id.playButton)
                        playButton.visibility = View.VISIBLE
                        playButton.setOnClickListener { view ->
                            playVideo(videoId, activity, view)
                        }
                        activity.getString(R.string.youtube_preview_image, videoId)
                    }
                }
                GlideLoader.with(activity)
                    .load(imageUrl.nullIfBlank())
                    .into(view.findViewById<ImageView>(R.id.reward_image));
                return view
            }

            override fun destroyItem(collection: ViewGroup, i: Int, view: Any) {
                // Assumes the root of fragment_reward_image is a RelativeLayout; another root type
                // would make this cast throw.
                collection.removeView(view as RelativeLayout)
            }

        }

        private val viewPager: ViewPager = rootView.findViewById(R.id.view_pager)
        private val pageIndicator: CirclePageIndicator =
            rootView.findViewById(R.id.circle_page_indicator)
        private val rewardOfferText: TextView = rootView.findViewById(R.id.rewardOffer)
        private val rewardNameText: TextView = rootView.findViewById(R.id.rewardName)
        private val claimTextView: TextView = rootView.findViewById(R.id.rewardClaimText)
        private val outOfStockText: TextView = rootView.findViewById(R.id.rewardOutOfMsg)
        private val progressBar: ProgressBar = rootView.findViewById(R.id.progressBar)
        private val progressText: TextView = rootView.findViewById(R.id.progressText)
        private val claimButton: Button = rootView.findViewById(R.id.btnRewardsDetailClaimIt)
        private val loyaltyRewardText: TextView = rootView.findViewById(R.id.loyaltyRewardText)
        private val expiresLabel: TextView = rootView.findViewById(R.id.expires)
        private val expiresValueText: TextView = rootView.findViewById(R.id.expiresValue)
        private val earnedRewardIcon: TextView = rootView.findViewById(R.id.earnedRewardIcon)

        fun bind() {
            val context = itemView.context
            val activity = context.getAppCompatActivity()
            // Entries map by case-insensitive contentType: RewardImages with a url gives
            // Left(url), RewardVideos with a videoUniqueId gives Right(id), and anything else
            // gives null. For example [image a.jpg, video xyz, type Other] gives [Left(a.jpg),
            // Right(xyz), null], which is filtered to two pages.
            val images = rewardDetails.rewardContents?.map {
                when {
                    it?.contentType?.equals("RewardImages", ignoreCase = true) == true ->
                        it?.url?.let { Either.left(it) }
                    it?.contentType?.equals("RewardVideos", ignoreCase = true) == true ->
                        it?.videoUniqueId?.let { Either.right(it) }
                    else -> null
                }
            }?.let { contents ->
                // Falls back to the main reward image when there are no contents at all
                val imageUrl = rewardDetails.rewardImageURL
                // The fallback checks the list before nulls are filtered, so contents of only
                // unknown types give an empty gallery rather than the main image; a null
                // rewardContents also ends in an empty list.
                if (contents.isEmpty() && imageUrl != null) {
                    listOf(Either.left(imageUrl))
                } else {
                    contents
                }
            }?.filterNotNull() ?: emptyList()
            viewPager.adapter =
                RewardImagePagerAdapter(images, activity)
            // The indicator is attached only for two or more pages and is given null for zero or
            // one.
            pageIndicator.setViewPager(if (images.size > 1) viewPager else null)

            rewardOfferText.setTextOrHide(rewardDetails.rewardOffer)
            rewardNameText.setTextOrHide(rewardDetails.rewardTitle)
            // "1" and "2" share the claim layout, "3" shows progress, and any other value falls to
            // the default layout.
            when (rewardDetails.infoId) {
                "1", "2" -> bindClaim(activity)
                "3" -> bindProgress(activity)
                else -> bindDefault()
            }
        }

        /**
         * Not claimable and a loyalty reward: the button is hidden and the status message is shown
         * as loyalty text. Not claimable otherwise: a disabled button labelled with the status
         * message. Any other isClaimable value: an enabled button labelled variableButtonText.
         */
        private fun bindClaim(activity: AppCompatActivity) {
            progressBar.setViewVisible(false)
            progressText.setViewVisible(false)
            if (rewardDetails.isClaimable == false) {
                if(rewardDetails.isLoyaltyReward == true) {
                    claimButton.setViewVisible(false)
                    loyaltyRewardText.setTextOrHide(rewardDetails.rewardStausMessage)
                } else {
                    claimButton.visibility = View.VISIBLE
                    claimButton.isEnabled = false
                    // Text appearance is applied before setTextColor, so the explicit disabled
                    // colour wins over any colour in the style.
                    claimButton.setTextAppearance(activity, R.style.placedetail_check_in_disable_style)
                    claimButton.setBackgroundResource(R.drawable.claim_disable_btn_selector)
                    claimButton.setTextColor(ContextCompat.getColor(activity, R.color.checkin_btn_disable_text))
                    claimButton.setTextOrHide(rewardDetails.rewardStausMessage)
                    loyaltyRewardText.setViewVisible(false)
                }
            } else {
                loyaltyRewardText.setViewVisible(false)
                claimButton.visibility = View.VISIBLE
                claimButton.setTextAppearance(activity, R.style.deal_detail_claimIt_Button)
                claimButton.isEnabled = true
                claimButton.setTextOrHide(rewardDetails.variableButtonText)
                claimButton.setOnClickListener {
                    onClaimClicked(activity, this@RewardDetailsRow, it)
                }
            }
            claimTextView.setViewVisible(false)
            outOfStockText.setViewVisible(false)
            // This hides the loyalty text in every case except right after the loyalty branch
            // above set its message.
            if (rewardDetails.isClaimable != false || rewardDetails.isLoyaltyReward != true) loyaltyRewardText.setViewVisible(false)
            expiresValueText.setTextOrHide(rewardDetails.rewardExpiryDate)
            // The expiry label is shown only for a non-blank rewardExpiryDate.
            expiresLabel.setViewVisible(rewardDetails.rewardExpiryDate.isNullOrBlank().not())
            // Only the claim layout shows the earned reward icon; the other two layouts hide it.
            earnedRewardIcon.setViewVisible(true)
        }

        private fun bindProgress(activity: AppCompatActivity) {
            // Progress needs both counts; if either is null, the out-of-stock message replaces the
            // bar and its text.
            if(rewardDetails.earningCount != null && rewardDetails.pointsRequired != null) {
                outOfStockText.setViewVisible(false)
                progressText.setViewVisible(true)
                // progress_format is filled with the earned count and the points required, passed
                // as strings, along with a lambda that does nothing.
                progressText.text = activity.getText(R.string.progress_format)
                    .applyAnnotations({ _, _ -> },
                        rewardDetails.earningCount.toString(),
                        rewardDetails.pointsRequired.toString()
                    )
                progressBar.setViewVisible(true)
                // For example, earningCount 3 and pointsRequired 10 set max 10 and progress 3, so
                // the bar shows 30%.
                progressBar.max = rewardDetails.pointsRequired!!
                progressBar.progress = rewardDetails.earningCount?.toInt()!!
            } else {
                progressText.setViewVisible(false)
                progressBar.setViewVisible(false)
                outOfStockText.setViewVisible(true)
                outOfStockText.setTextOrHide(rewardDetails.outOfMessage)
            }
            claimTextView.setTextOrHide(rewardDetails.rewardStausMessage)
            claimButton.setViewVisible(false)
            loyaltyRewardText.setViewVisible(false)
            expiresLabel.setViewVisible(false)
            expiresValueText.setViewVisible(false)
            earnedRewardIcon.setViewVisible(false);
        }

        /**
         * Shows only the status message; the gallery, offer and title still come from bind.
         */
        private fun bindDefault() {
            claimTextView.setTextOrHide(rewardDetails.rewardStausMessage)
            outOfStockText.setViewVisible(false)
            claimButton.setViewVisible(false)
            loyaltyRewardText.setViewVisible(false)
            expiresLabel.setViewVisible(false)
            expiresValueText.setViewVisible(false)
            earnedRewardIcon.setViewVisible(false);
            progressBar.setViewVisible(false)
            progressText.setViewVisible(false)
        }

        /**
         * The activity must implement LocationMixinProvider, and rewardId must be non-null for the
         * !! in the flatMap. Location is requested first, then fetchClaimability runs with the
         * reward id, coordinates, device id, the "REWARD" type and that location.
         */
        private fun onClaimClicked(
            activity: AppCompatActivity,
            row: RewardDetailsRow,
            view: View
        ) {
            (activity as LocationMixinProvider).askLocationRequiredMaybe().flatMap {
                // The location is paired with the claimability result so the success callback can
                // build the ClaimActivity intent from it; a null error is swapped for
                // ShareException before combinedErrorHandler gets it.
                fetchClaimability(row.rewardDetails.rewardId!!,
                    row.rewardDetails.latitude, row.rewardDetails.longitude,
                    activity.appDeviceId(), "REWARD", it
                ).map { claimability ->
                    claimability to it
                }.toMaybe()
            }.subscribe({ (claimability, location) ->
                row.rewardDetails.claimIt(
                    activity,
                    ClaimActivity.createIntent(row.rewardDetails, location), true,
                    claimability
                )
            }) {
                // Hands the failure to the activity's error handler
                Maybe.just(it ?: ShareException()).valueOrNull()
                    ?.let(activity.combinedErrorHandler()) ?: Maybe.none()
            }
        }

    }


}
