/*
 * Exposes the locally stored notifications as a paged LiveData for the list. Deletion removes a
 * notification from the local database first and then from the server, all in one Single. The
 * database delete runs on the io scheduler, followed by the remote call through the connectivity
 * host's delete helper. The result is delivered on the main thread. If the remote call fails, the
 * row is inserted back, and a failure in either step surfaces as NotificationsException.
 */
package com.evrovia.allpointsrewards.view.messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.core.content.ContextCompat
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import com.evrovia.allpointsrewards.model.DeleteNotification
import com.evrovia.allpointsrewards.model.DeleteNotificationService
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.allpointsrewards.model.getDeleteNotificationSingle
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationsViewModel : ViewModel() {

    private val notificationsDao = AllPointRewardsApplication.instance.volatileDatabase.notificationsDao()

    private val serviceFactory = AllPointRewardsApplication.instance.apiRetrofit

    private val deleteNotificationService: DeleteNotificationService =
        serviceFactory.create(DeleteNotificationService::class.java)

    /**
     * Loads pages of PAGE_SIZE (15) rows from the DAO's data source factory.
     */
    val notifications: LiveData<PagedList<InAppNotification>> =
        LivePagedListBuilder(notificationsDao.getNotifications(), PAGE_SIZE).build()

    /**
     * Orientation 1 is the vertical constant. If the divider_space drawable cannot be loaded,
     * setDrawable is skipped and the decoration keeps its default divider.
     */
    val dividerDecoration = DividerItemDecoration(AllPointRewardsApplication.instance, 1)
        .apply {
            ContextCompat
                .getDrawable(AllPointRewardsApplication.instance, R.drawable.divider_space)
                ?.let(::setDrawable)
        }

    /**
     * The local row goes first, so the list updates without waiting for the network. If the local
     * delete matches no row, the chain errors before any remote call is made.
     */
    fun deleteNotification(
        hasConnectivityMixin: ConnectivityHost,
        notification: InAppNotification
    ): Single<InAppNotification> = Single.just(notification)
        .observeOn(Schedulers.io())
        .flatMap(::removeFromDatabase)
        .flatMap { deleteRemotely(hasConnectivityMixin, notification, it) }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * The DAO returns the count of deleted rows. Zero means the notification was not stored, and
     * that case becomes an error.
     */
    private fun removeFromDatabase(notification: InAppNotification): Single<InAppNotification> =
        if (notificationsDao.deleteNotification(notification) > 0) {
            Single.just(notification)
        } else {
            Single.error(NotificationsException())
        }

    /**
     * Here notification and n are the same object, because removeFromDatabase emits its input
     * unchanged. Any remote error is replaced by reinserting the row and failing with a new
     * NotificationsException, so the original error is not passed on.
     */
    private fun deleteRemotely(
        hasConnectivityMixin: ConnectivityHost,
        notification: InAppNotification,
        n: InAppNotification
    ): Single<InAppNotification> = hasConnectivityMixin.getDeleteNotificationSingle(
        deleteNotificationService,
        n.inAppNotificationId
    )
        .observeOn(Schedulers.io())
        .map { n.toOriginalNotification(it) }
        .onErrorResumeNext { reinsertNotification(notification, it) }

    // Restores the locally removed notification when the remote delete fails
    private fun reinsertNotification(
        notification: InAppNotification,
        error: Throwable
    ): Single<InAppNotification> {
        // This runs after observeOn(Schedulers.io()), so the DAO write happens on an io thread.
        notificationsDao.insertNotification(notification)
        return Single.error(NotificationsException())
    }

    /**
     * Returns the receiver unchanged, so the server's DeleteNotification response is not used.
     */
    private fun InAppNotification.toOriginalNotification(it: DeleteNotification) =
        this

    companion object {
        private const val PAGE_SIZE = 15
    }
}
