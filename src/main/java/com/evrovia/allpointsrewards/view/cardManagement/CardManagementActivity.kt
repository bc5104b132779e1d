/*
 * Shows the user's cards in a list: the mobile ID card, when the feature check allows it, comes
 * first and the other cards follow under an info header. Each onResume subscribes to the stream
 * from loadCards. It shows a progress bar while the load runs, fades the list in when it ends, and
 * passes the result to showCards or showError on the main thread. onPause disposes that
 * subscription, so the cards load again each time the screen returns. The location, connectivity
 * and toolbar mixins are lateinit and are assigned in onCreate before any interface callback uses
 * them.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.unit.toUnitOrNull
import app.error.handling.combinedErrorHandler
import app.share.ShareException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class CardManagementActivity : AppCompatActivity(), ToolbarHost, LocationMixinProvider, ConnectivityHost {

    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    override lateinit var toolbarMixin: ToolbarHolder

    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView

    private lateinit var universalListAdapter: RowAdapter
    /**
     * Holds the current load subscription, replaced on each onResume and disposed on each onPause;
     * it stays null when loadCards returns null, because the chain uses safe calls.
     */
    private var disposable: Disposable? = null

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the location helper after the framework has handled
        // it.
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_management)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = getString(R.string.card_management) }
        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!

        // Turns off the default item animations; instead the whole list fades in through the
        // onFinish hook in onResume.
        recyclerView.itemAnimator = null

        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter

        // Logs a select_content event once per creation, with FIREBASE_SCREEN_NAME as the content
        // type.
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content", Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, FIREBASE_SCREEN_NAME)
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // arrayOf(*permissions) copies the Array<out String> into a plain Array<String> for the
        // location helper.
        onLocationPermissionResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // While loading, the list is hidden with alpha 0 rather than removed, so its layout stays
        // in place; the fade-in lasts the platform's short animation time.
        disposable = loadCards()
            ?.compose(sideEffects(
                onSubscribed = {
                    progressBar.visibility = View.VISIBLE
                    recyclerView.alpha = 0f
                },
                onFinish = {
                    progressBar.visibility = View.GONE
                    recyclerView.animate()?.alpha(1f)?.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                }
            ))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ showCards(this, it) }, { showError(this, it) })
    }

    companion object {

        private const val FIREBASE_SCREEN_NAME = "rewards_account"

        // The mobile ID card (if enabled) comes first, followed by the loyalty cards under an info header.
        private fun showCards(activity: CardManagementActivity, cards: List<CardData>?) {
            // A null cardData or a null cardType does not match, so such cards are treated as
            // loyalty cards.
            fun isMobileIdCard(cardData: CardData?) = cardData?.cardType.equals("MOBILE_ID", ignoreCase = true)
            // When the feature check yields null, no mobile ID row is built; otherwise only the
            // first MOBILE_ID card in the list is used.
            val mobileIdCard =
                if (isMobileIdEnabled.toUnitOrNull() == null) null
                else cards?.firstOrNull(::isMobileIdCard)
            val mobileIdRow =
                if (mobileIdCard == null) {
                    null
                } else {
                    MobileIdRow(mobileIdCard)
                }
            // Mobile ID cards are removed here whether or not the feature is on, so with it off
            // they appear nowhere. Example: [MOBILE_ID, A, B] with the feature on gives
            // MobileIdRow, InfoRow, CardRow A, CardRow B.
            val loyaltyCardRows: List<ListRow> =
                cards!!
                    .filterNot(::isMobileIdCard)
                    .map { CardRow(activity, it) }
                    .let {
                        // With no loyalty cards the info header is left out too, so a list holding
                        // only a mobile ID card shows just that one row.
                        if (it.isEmpty()) it
                        else {
                            listOf(
                                listOf(InfoRow(
                                    activity.getString(R.string.loyalty_cards),
                                    activity.getString(R.string.rewards_account_info, activity.getString(R.string.app_name))
                                )),
                                it
                            ).flatten()
                        }
                    }
            val rows: List<ListRow> = listOf(
                listOfNotNull(mobileIdRow),
                loyaltyCardRows
            ).flatten()
            // Hands the finished rows to the adapter; this runs on the main thread because of
            // observeOn in onResume.
            activity.universalListAdapter.setItems(rows)
        }

        private fun showError(activity: CardManagementActivity, error: Throwable?) {
            // Dismissing the error closes the screen; a null error is replaced by a ShareException
            // so the handler always receives a Throwable.
            val errorHandler = activity.combinedErrorHandler(onDismiss = { activity.finish() })
            (error ?: ShareException()).let(errorHandler)
        }

        /**
         * The card screen intent is passed through RegisterActivity.createIntentWithNext, so that step runs
         * before this screen.
         */
        fun createIntent(): Intent = RegisterActivity.createIntentWithNext(Intent(AllPointRewardsApplication.instance, CardManagementActivity::class.java))
    }
}
