package com.evrovia.allpointsrewards.view.messages

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import app.util.text.matchesIgnoreCase
import app.prefs.PrefsStore
import com.google.android.material.snackbar.Snackbar
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import androidx.paging.PagedList
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * Messages screen: lists in-app notifications, keeps the list in sync with the background fetch
 * worker and routes taps to detail screens.
 */
class NotificationsActivity : BaseActivity(), ToolbarHost, ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin

    private lateinit var viewModel: NotificationsViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        toolbarMixin = ToolbarHolder(this)
        connectivityMixin = ConnectivityMixin(this)

        onCreateToolbarMixin { setTitle(getString(R.string.messages)) }

        viewModel = ViewModelProviders.of(this)
            .get(NotificationsViewModel::class.java)

        val adapter = NotificationsAdapter(
                this,
                { notification -> navigateToNotification(notification) },
                { notification -> onDeleteClicked(notification) }
        )
        findViewById<RecyclerView>(R.id.notifications).addItemDecoration(viewModel.dividerDecoration)
        findViewById<RecyclerView>(R.id.notifications).adapter = adapter

        viewModel.notifications
            .observe(this) { updateNotifications(adapter, it) }

        // A fetch is started on every creation, even before the user pulls to refresh.
        GetMessagesWorker.refresh()
        findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeResources(R.color.primary)
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { refreshMessages() }
        GetMessagesWorker.workInfo()
          .observe(this) { onWorkInfoChanged(it) }
    }


    private fun updateNotifications(adapter: NotificationsAdapter, items: PagedList<InAppNotification>) {
        adapter.submitList(items)
        if (items.size > 0) {
            findViewById<TextView>(R.id.empty).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        }

        // mark the latest message in the list as read right after fetching
        (items.firstOrNull() as InAppNotification?)?.also {
            PrefsStore.setLatestNotificationId(it.inAppNotificationId)
        }
    }

    private fun onWorkInfoChanged(completedList: List<WorkInfo>?) {
        // A null list counts as not finished, so the spinner keeps running until every work entry
        // reports a finished state.
        if (completedList?.all { it.state.isFinished } == true) {
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false

            // show snackbar if failed
            completedList.all { it.state == WorkInfo.State.FAILED }.also {
                if (it) showErrorSnackbar()
            }
        }
    }

    private fun refreshMessages() {
        GetMessagesWorker.refresh()
    }

    private fun onDeleteClicked(notification: InAppNotification): Disposable {
        return viewModel.deleteNotification(this, notification).subscribe(::onDeleteSuccess, ::onDeleteError)
    }

    private fun onDeleteSuccess(notification: InAppNotification) {
        // nothing to do on success
    }

    private fun onDeleteError(e: Throwable) {
        // Only NotificationsException shows the snackbar; any other error on delete is dropped
        // without feedback.
        if (e is NotificationsException) {
            showErrorSnackbar()
        }
    }

    private fun navigateToNotification(notification: InAppNotification) {
        var mixpanelEventMap = mutableMapOf(Pair("Notification Title", notification.headerText ?: ""),
                Pair("Notification Message", notification.infoText ?: ""),
                Pair("Notification Type", notification.notificationType ?: ""),
                Pair("Notification ID", notification.inAppNotificationId))

        // Both sides are lowercased with the same locale, so the action match ignores case; an
        // unknown or null action gives no intent, and then nothing is opened or tracked.
        val intent: Intent? = when (notification.action?.lowercase(Locale.getDefault())) {
            "RewardDetails".lowercase(Locale.getDefault()) -> {
                mixpanelEventMap["Navigated To"] = "Reward Offer"
                mixpanelEventMap["Detail ID"] = notification.entityId ?: ""

                // Rewards from "api2" (any case) open the catalog detail; every other service
                // opens the my-rewards detail.
                if (matchesIgnoreCase(notification.service, "api2"))
                    RewardDetailActivity.createIntent(notification.entityId ?: "")
                else
                    MyRewardsDetailsScreen.buildIntent(
                        notification.entityId ?: "", notification.rewardInfoId,
                        rewardEarnedId = if (notification.rewardInfoId?.trim() == "1" || notification.rewardInfoId?.trim() == "2") notification.entityId else ""
                    )
            }
            "DealDetails".lowercase(Locale.getDefault()) -> {
                mixpanelEventMap["Navigated To"] = "Deal Offer"
                mixpanelEventMap["Detail ID"] = notification.entityId ?: ""

                DealDetailScreen.createIntent(notification.entityId ?: "")
            }
            "PlaceDetails".lowercase(Locale.getDefault()) -> {
                mixpanelEventMap["Navigated To"] = "Place Detail"
                mixpanelEventMap["Detail ID"] = notification.entityId ?: ""

                PlacesDetailScreen.createIntent(notification.entityId ?: "")
            }
            else -> {
                null
            }
        }


        intent?.let {
            startActivity(it)

            // Tracked only after a screen was actually started, so taps with no route are never
            // counted.
            MixpanelEvent.HomescreenNotificationClicked.track(mixpanelEventMap)
        }
    }

    private fun showErrorSnackbar() {
        Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG)
          .show()
    }

    companion object {

        /**
         * The target intent is wrapped by the registration flow, so the messages screen is reached
         * through it.
         */
        fun newIntent(): Intent {
            return RegisterActivity.createIntentWithNext(
                Intent(AllPointRewardsApplication.instance, NotificationsActivity::class.java)
            )
        }
    }
}
