/*
 * Pager adapter that builds one detail page per reward item from the latest successful result of a
 * stream it subscribes to when constructed. Each success replaces the stored location, reward id,
 * claim flag and items, then notifies the pager. Failures leave the current pages as they are.
 * getItem relies on fields that only a success sets, and getCount stays 0 until one arrives.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.location.Location
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.either.Either
import com.evrovia.allpointsrewards.model.CatalogRewardItem
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class CatalogRewardPagerAdapter(
        fm: FragmentManager,
        observable: Observable<Either<Throwable, Pair<Location, CatalogRewardsResponse>>>
) : FragmentStatePagerAdapter(fm) {
    private var location: Location? = null
    private var rewardId: String? = null
    private var withinClaimRadius: Boolean? = null
    private var rewardItems: List<CatalogRewardItem> = listOf()

    val disposable: Disposable = observable
            .subscribe(this::onRewardsResponse)

    override fun getCount(): Int = rewardItems.size

    override fun getItem(position: Int): Fragment =
            CatalogRewardDetailFragment2.newInstance(rewardItems[position], rewardId!!, location!!, withinClaimRadius!!)

    private fun onRewardsResponse(
            either: Either<Throwable, Pair<Location, CatalogRewardsResponse>>
    ) {
        when (either) {
            is Either.Right -> {
                val (location, rewardsRes) = either.value
                this.location = location
                rewardId = rewardsRes.id
                withinClaimRadius = rewardsRes.withinClaimRadius ?: false
                // Items without an id are dropped, and a null reward id or item array gives no
                // pages, so the non-null assertions in getItem hold.
                rewardItems = rewardId?.let { rewardsRes.rewardItems?.asIterable()?.filter { it.id != null } } ?: listOf()
                notifyDataSetChanged()
            }
            is Either.Left -> Unit
        }
    }
}
