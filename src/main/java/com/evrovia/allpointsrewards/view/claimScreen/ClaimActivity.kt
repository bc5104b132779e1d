/*
 * Claim screen: onCreate posts the claim chosen by the claimType extra, and on success showClaim
 * puts a ClaimFragment holding the claim data into the claim_fragment container; on failure the
 * error dialog closes the screen when dismissed. The companion builds the intents whose extras
 * postClaim and showClaim read back by key. isInForeground is tracked in onResume and onPause.
 */
package com.evrovia.allpointsrewards.view.claimScreen

import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.os.Bundle
import app.error.handling.combinedErrorHandler
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.ClaimData
import com.evrovia.allpointsrewards.model.ClaimsService
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.PostCatalogRewardClaim
import com.evrovia.allpointsrewards.model.PostDealClaim
import com.evrovia.allpointsrewards.model.PostRewardClaim
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Posts the claim of a deal, reward or catalog reward, then shows its barcodes in [ClaimFragment].
 */
class ClaimActivity : BaseActivity(), ConnectivityHost {

    override lateinit var connectivityMixin: ConnectivityMixin

    /** The dialog this screen shows, if any; ClaimFragment closes it when the claim expires. */
    var dialog: Dialog? = null
    /**
     * True between onResume and onPause.
     */
    var isInForeground = false
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim)
        connectivityMixin = ConnectivityMixin(this)
        // On recreation the fragment is restored with its claim; the claim is posted only once.
        if (savedInstanceState == null) {
            // The subscription is kept so onDestroy can dispose it if the screen goes before the
            // reply arrives.
            disposable = postClaim().subscribe(::showClaim, ::onClaimFailed)
        }
    }

    private fun postClaim(): Single<ClaimData> {
        val service = AllPointRewardsApplication.instance.apiRetrofit.create(ClaimsService::class.java)
        // A missing claimId becomes empty rather than null; coordinates and accuracy stay
        // nullable, and a deal's accuracy is null, as the deal createIntent passes none.
        val id = intent.getStringExtra("claimId").orEmpty()
        val latitude = intent.getStringExtra("latitude")
        val longitude = intent.getStringExtra("longitude")
        val accuracy = intent.getStringExtra("accuracy")
        // Any claimType other than the two names here, such as Deal or Game Deal, posts a deal
        // claim; the strings must match those the createIntent callers put in.
        return when (intent.getStringExtra("claimType")) {
            "Reward" -> PostRewardClaim(service, id, intent.getStringExtra("rewardEarnedId").orEmpty(), latitude, longitude, accuracy)
            "Catalog Reward" -> PostCatalogRewardClaim(service, id, intent.getStringExtra("catalogId").orEmpty(), latitude, longitude, accuracy)
            else -> PostDealClaim(service, id, latitude, longitude, accuracy)
        }
    }

    private fun showClaim(claimData: ClaimData) {
        // commitAllowingStateLoss lets the reply add the fragment even after the activity saved
        // its state, where commit would throw.
        supportFragmentManager.beginTransaction()
            .replace(R.id.claim_fragment, ClaimFragment.newInstance(claimData,
                intent.getStringExtra("claimType"), intent.getStringExtra("claimId"), intent.getStringExtra("catalogId")))
            .commitAllowingStateLoss()
    }

    private fun onClaimFailed(error: Throwable) {
        // Dismissing the error dialog finishes the activity, so a failed claim does not stay on an
        // empty screen.
        combinedErrorHandler(onDismiss = ::finish)(error)
    }

    override fun onResume() {
        super.onResume()
        isInForeground = true
    }

    override fun onPause() {
        super.onPause()
        isInForeground = false
    }

    override fun onDestroy() {
        // Disposes the pending claim and dismisses any shown dialog before super, so neither
        // outlives the activity.
        disposable?.dispose()
        dialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        /**
         * Common extras of every claim intent; the keys are those postClaim and showClaim read.
         */
        private fun intent(claimType: String, claimId: String?, latitude: String?, longitude: String?, accuracy: String?) =
            Intent(AllPointRewardsApplication.instance, ClaimActivity::class.java)
                .putExtra("claimType", claimType)
                .putExtra("claimId", claimId)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("accuracy", accuracy)

        /** A deal, claimed at the deal's place; [displayName] is its kind ("Deal", "Game Deal"...). */
        fun createIntent(deal: DealDetailsResponse, displayName: String): Intent =
            intent(displayName, deal.dealId, deal.latitude, deal.longitude, null)

        /** A reward, claimed where the device is. */
        fun createIntent(reward: RewardDetails, location: Location): Intent =
            intent("Reward", reward.rewardId, location.latitude.toString(), location.longitude.toString(), location.accuracy.toString())
                .putExtra("rewardEarnedId", reward.rewardEarnedId)

        /** An item of a catalog reward. */
        fun createIntent(rewardId: String, catalogId: String, latitude: String, longitude: String, accuracy: String, claimType: String): Intent =
            intent(claimType, rewardId, latitude, longitude, accuracy).putExtra("catalogId", catalogId)
    }
}
