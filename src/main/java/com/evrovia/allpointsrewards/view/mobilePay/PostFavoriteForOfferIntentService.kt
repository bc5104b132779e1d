/*
 * Posts a deal's favorite flag to the server in the background through a JobIntentService.
 * enqueueSetFavorite packs the deal id and the flag into an intent and queues it under
 * FAVORITE_JOB_ID. onHandleWork then reads them back and makes a blocking call with the deal
 * favorites service, which onCreate builds from the application's Retrofit instance. Failures are
 * logged only.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.SetFavorite
import com.evrovia.allpointsrewards.model.SetFavoriteBody
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.eaglerewards.R

const val ACTION_SET_FAVORITE = "com.evrovia.eaglerewards.view.mobilePay.action.SET_FAVORITE"
const val EXTRA_DEAL_ID = "com.evrovia.eaglerewards.view.mobilePay.extra.DEAL_ID"
const val EXTRA_IS_FAVORITE = "com.evrovia.eaglerewards.view.mobilePay.extra.IS_FAVORITE"
const val FAVORITE_JOB_ID = 576

class PostFavoriteForOfferIntentService : JobIntentService() {

    private lateinit var dealFavorites: DealFavoritesService

    override fun onHandleWork(intent: Intent) {
        // Intents with any other action are ignored. A missing deal id becomes an empty string and
        // a missing flag becomes false.
        if (ACTION_SET_FAVORITE == intent.action) {
            setFavorite(
                intent.stringExtra(EXTRA_DEAL_ID).orEmpty(),
                intent.getBooleanExtra(EXTRA_IS_FAVORITE, false)
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        dealFavorites = (application as AllPointRewardsApplication)
            .apiRetrofit.create(DealFavoritesService::class.java)
    }

    /**
     * The flag is sent as text, for example true is sent as "true". The retailer value comes from
     * a string resource, and a missing stored login id is sent as an empty string.
     */
    private fun setFavorite(dealId: String, isFavorite: Boolean?) {
        try {
            // onHandleWork runs on a worker thread, so blockingGet waits for the response without
            // holding the main thread.
            val favResult: SetFavorite = dealFavorites
                .setDealFavorite(
                    SetFavoriteBody(
                        dealId,
                        isFavorite.toString(),
                        getString(R.string.app_retailer_value),
                        LoginSession.storedLoginId?.string ?: ""
                    )
                )
                .blockingGet()
        } catch (e: Throwable) {
            // Any failure is logged and swallowed, so the work item completes without a retry.
            logException(e)
        }
    }

    companion object {
        /**
         * The intent is built with the application instance. The passed context is used only to
         * enqueue the work.
         */
        fun enqueueSetFavorite(context: Context, dealId: String, isFavorite: Boolean?) =
            Intent(AllPointRewardsApplication.instance, PostFavoriteForOfferIntentService::class.java).apply {
                action = ACTION_SET_FAVORITE
                putExtra(EXTRA_DEAL_ID, dealId)
                putExtra(EXTRA_IS_FAVORITE, isFavorite)
            }.let { enqueueWork(context, PostFavoriteForOfferIntentService::class.java, FAVORITE_JOB_ID, it) }
    }
}
