/*
 * Builds the menu entries for the catalog reward detail screen. Each entry has an icon, a label,
 * an optional detail text and a click lambda that starts another activity. The public extension
 * functions pass their receiver to private builders, which use it both to look up strings and to
 * launch intents. Each lambda captures the response or link it was built from, so a click acts on
 * the data the entry was built with.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.evrovia.allpointsrewards.model.CatalogRewardsLink
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.view.catalogRewardDetail.menu.CatalogRewardMenuItem
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.launcher.PlacesListScreen
import com.evrovia.allpointsrewards.view.legalInfoActivity.LegalInfoActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.allpointsrewards.view.localizeDistances
import com.evrovia.eaglerewards.R

/**
 * Activity is enough as the receiver, because this builder needs only getString and startActivity.
 */
fun Activity.placesItem(
    response: CatalogRewardsResponse
): CatalogRewardMenuItem {
    return buildPlacesItem(this, response)
}

fun FragmentActivity.feedbackItem(
    response: CatalogRewardsResponse
): CatalogRewardMenuItem {
    return buildFeedbackItem(this, response)
}

fun FragmentActivity.linkItem(
    link: CatalogRewardsLink
): CatalogRewardMenuItem {
    return buildLinkItem(this, link)
}

fun Context.detailsItem(
    response: CatalogRewardsResponse
): CatalogRewardMenuItem {
    return buildDetailsItem(this, response)
}

private fun buildFeedbackItem(
    fragmentActivity: FragmentActivity,
    response: CatalogRewardsResponse
): CatalogRewardMenuItem {
    // A null or non-numeric reward id becomes a null feedback id. The feedback intent goes through
    // RegisterActivity.createIntentWithNext rather than being started directly.
    val onItemSelected = {
        val feedbackType =
            FeedbackType.Reward.createIntent(response.id?.toIntOrNull(), response.title)
        val intent = RegisterActivity.createIntentWithNext(feedbackType)
        fragmentActivity.startActivity(intent)
    }
    return CatalogRewardMenuItem(
        iconId = R.drawable.ic_feedback,
        labelText = fragmentActivity.getString(R.string.feedback),
        onItemSelected = onItemSelected
    )
}

private fun buildPlacesItem(
    activity: Activity,
    response: CatalogRewardsResponse
): CatalogRewardMenuItem {
    // Parsing to Int and back normalises the id, so "007" becomes "7". A null or non-numeric id
    // becomes an empty string. The radius is always the single value "1".
    val intentHandler = {
        val placeId = response.id?.toIntOrNull()?.toString() ?: ""
        val radius = "1"
        val rewardTitle = response.title
        val intent = PlacesListScreen.createIntent(
            dealId = placeId,
            placeList = arrayListOf(radius),
            headerValue = rewardTitle,
            isFromPlaceDetail = false,
            navigatedFromRewardScreen = true
        )
        activity.startActivity(intent)
    }
    val labelText =
        activity.getString(R.string.participating_places)

    val distanceInMiles = response.closestPlaceDistanceInMiles

    // The format is chosen at a 10-mile threshold, so 12.3 uses the far format and 9.9 uses the
    // near one. A null distance counts as 0.0 and gets the near format.
    val labelDetailFormat =
        if ((distanceInMiles ?: 0.0) >= 10.0) {
            activity.getString(R.string.far_distance_format_f)
        } else {
            activity.getString(R.string.distance_format_f)
        }

    // The original distance, not the 0.0 fallback, is formatted, and the text then goes through
    // localizeDistances.
    val labelDetail = String
        .format(labelDetailFormat, response.closestPlaceDistanceInMiles)
        .localizeDistances()
    return CatalogRewardMenuItem(
        iconId = R.drawable.ic_place,
        labelText = labelText,
        labelDetail = labelDetail,
        onItemSelected = intentHandler
    )
}

private fun buildDetailsItem(
    context: Context,
    response: CatalogRewardsResponse
): CatalogRewardMenuItem {
    // The id is passed as a string without the numeric parsing that the other builders apply.
    val onItemSelected = {
        LegalInfoActivity.start(context, response.id.toString())
    }
    return CatalogRewardMenuItem(
        iconId = R.drawable.ic_info,
        labelText = context.getString(R.string.details),
        onItemSelected = onItemSelected
    )
}

private fun buildLinkItem(
    fragmentActivity: FragmentActivity,
    link: CatalogRewardsLink
): CatalogRewardMenuItem {
    // Only two type strings are matched. Any other type, including null, gets the same web icon as
    // "language_blue".
    val iconId = when (link.type) {
        "info_outline_blue" -> R.drawable.ic_info
        "language_blue" -> R.drawable.ic_web
        else -> R.drawable.ic_web
    }
    val intentHandler = {
        val intent = WebViewActivity.createWebUrlIntent(link.url ?: "", link.label ?: fragmentActivity.getString(R.string.link))
        fragmentActivity.startActivity(intent)
    }
    val labelText = link.label
    return CatalogRewardMenuItem(
        iconId = iconId,
        labelText = labelText ?: "",
        onItemSelected = intentHandler
    )
}
