/*
 * Renders one dashboard billboard as a list row and turns taps on it into navigation. Binding
 * sizes the ImageView to the image's ratio and loads the image with GlideLoader. It makes the row
 * clickable only when the billboard carries a deep link other than None. A tap runs handleClick,
 * which maps the deep-link variant to an Intent for the matching screen and starts it from the
 * hosting activity. MobileID is the one link that can open a fragment instead of an activity when
 * the user is signed in.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.mobilePayVersion
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.allpointsrewards.view.cardManagement.MobileIdActivity
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.showMobileIdFragment
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.checkInScreen.CheckInActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.ProfileActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R

class BillboardItem(
    private val billboard: Dashboard.Billboard
) : ListRow() {
    private val billboardId = billboard.id

    override fun getItemKey() = billboardId

    override fun getLayoutRes() = R.layout.billboard_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder =
        BillboardViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as BillboardViewHolder

        setViewRatio(
            view = holder.billboardImageView,
            wRatio = billboard.image.width,
            hRatio = billboard.image.height
        )
        // A blank URL is passed as null; unlike BannerItem, no load priority is set here.
        GlideLoader.with(AllPointRewardsApplication.instance)
            .load(
                billboard.image.url.nullIfBlank()
            )
            .override(billboard.image.width, billboard.image.height)
            .centerCrop()
            .into(holder.billboardImageView)

        // Clickable, focusable and listener state are set in both branches, because a recycled
        // view may still carry the state of an earlier billboard.
        when (billboard.deepLink) {
            is Dashboard.DeepLink.None -> {
                holder.itemView.apply {
                    isClickable = false
                    isFocusable = false
                    setOnClickListener(null)
                }
            }
            else -> {
                holder.itemView.apply {
                    isClickable = true
                    isFocusable = true
                    // The listener captures this item, so a tap acts on the billboard that was
                    // bound at bind time.
                    setOnClickListener { view ->
                        handleClick(this@BillboardItem, view)
                    }
                }
            }
        }
    }

    private fun handleClick(item: BillboardItem, view: View) {
        // Assumes the row's context is an AppCompatActivity; the cast throws otherwise.
        val act = view.context as AppCompatActivity
        // Stays null for branches that return early or that show a fragment, so nothing is started
        // after the when.
        var intent: Intent? = null
        when (val deepLink = item.billboard.deepLink) {
            is Dashboard.DeepLink.None -> return
            is Dashboard.DeepLink.Deal -> {
                intent = DealDetailScreen.createIntent(deepLink.id)
            }
            is Dashboard.DeepLink.Reward -> {
                // Only the id is passed; the other six arguments are null.
                intent = MyRewardsDetailsScreen.buildIntent(deepLink.id, null, null, null, null, null, null)
            }
            is Dashboard.DeepLink.CatalogReward -> {
                intent = RewardDetailActivity.createIntent(deepLink.id)
            }
            is Dashboard.DeepLink.Place -> {
                intent = PlacesDetailScreen.createIntent(deepLink.id)
            }
            is Dashboard.DeepLink.Web -> {
                intent =
                    WebViewActivity.createWebUrlIntent(deepLink.url)
            }
            // Profile, MobilePay, CheckIn, MobileID and CardsList are matched by value without is,
            // unlike the variants that carry an id, a url or a card type.
            Dashboard.DeepLink.Profile -> {
                intent =
                    ProfileActivity.launcher.createIntent()
            }
            Dashboard.DeepLink.MobilePay -> {
                // A mobilePayVersion other than V1 or V2 returns without navigating.
                when (mobilePayVersion) {
                    MobilePayVersion.V1 -> {
                        intent =
                            MobilePaySelectionActivity.createIntent()
                    }
                    MobilePayVersion.V2 -> {
                        intent =
                            MobilePayActivity.getIntent()
                    }
                    else -> return
                }
            }
            Dashboard.DeepLink.CheckIn -> {
                intent =
                    CheckInActivity.createIntent()
            }
            Dashboard.DeepLink.MobileID -> {
                // When signed in, the Mobile ID fragment is shown in R.id.drawer_layout and intent
                // stays null; otherwise the MobileIdActivity intent, wrapped, is handed to
                // RegisterActivity.createIntentWithNext.
                if (PrefsStore.isSignedIn) {
                    showMobileIdFragment(act, R.id.drawer_layout)
                } else {
                    intent =
                        RegisterActivity.createIntentWithNext(
                            MobileIdActivity.wrapIntent(null)
                        )
                }
            }
            is Dashboard.DeepLink.Card -> {
                // Maps each card type to the string key createIntent expects; a new CardType
                // must be added here, or the when will not compile.
                val cardType = when (deepLink.cardType) {
                    Dashboard.DeepLink.CardType.ZiplinePaymentCard -> "zipline_payment_card"
                    Dashboard.DeepLink.CardType.RewardsCard -> "rewards_card"
                    Dashboard.DeepLink.CardType.RewardsTag -> "rewards_tag"
                }
                intent =
                    RewardCardDetailActivity.createIntent(cardType, null)
            }
            Dashboard.DeepLink.CardsList -> {
                intent = CardManagementActivity.createIntent()
            }
        }

        // Every branch that built an intent ends here, and the screen is started from the hosting
        // activity rather than the application context.
        intent?.let {
            act.startActivity(it)
        }
    }

    override fun toString(): String {
        return "BillboardItem(billboard=$billboard)"
    }

    /**
     * Equality and hashCode use the whole billboard, while getItemKey uses only its id, so a
     * billboard whose content changes keeps its key but compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillboardItem) return false

        if (billboard != other.billboard) return false

        return true
    }

    override fun hashCode(): Int {
        return billboard.hashCode()
    }

    class BillboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val billboardImageView: ImageView = itemView.findViewById(R.id.billboard_image_view)
    }
}
