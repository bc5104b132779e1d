/*
 * Downloads dashboard notifications and mirrors the server's in-app notification list into the
 * local notifications table. It inserts every server entry and deletes local rows the server no
 * longer returns. The companion enqueues the worker as unique work named "GetMessagesWorker" and
 * exposes that work's state as LiveData. Both enqueueing and running are skipped while the user is
 * signed out.
 */
package com.evrovia.allpointsrewards.view.messages

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.Operation
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Worker
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.model.DashboardNotifications
import com.evrovia.allpointsrewards.model.DashboardNotificationsService
import com.evrovia.allpointsrewards.model.getDashboardNotificationsSingle
import com.evrovia.allpointsrewards.model.database.NotificationsDao
import com.evrovia.allpointsrewards.view.toListOrNull
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logException
import io.reactivex.Single

class GetMessagesWorker(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Both the DAO and the Retrofit service are resolved from the application singleton when the
     * worker is constructed.
     */
    private val notificationsDao: NotificationsDao = AllPointRewardsApplication.instance.volatileDatabase.notificationsDao()
    private val notificationsService: DashboardNotificationsService = AllPointRewardsApplication.instance
        .apiRetrofit
        .create(DashboardNotificationsService::class.java)

    companion object Companion {
        fun workInfo(): LiveData<List<WorkInfo>> =
            WorkManager.getInstance().getWorkInfosForUniqueWorkLiveData("GetMessagesWorker")

        // Returns null, and enqueues nothing, when the user is not signed in.
        fun refresh(): Operation? =
            if (PrefsStore.isSignedIn) {
                val request = OneTimeWorkRequestBuilder<GetMessagesWorker>()
                    .addTag("GetMessagesWorker")
                    .build()
                // With KEEP, a request is ignored while work of the same name is still pending or
                // running, so refreshes cannot pile up.
                WorkManager.getInstance().enqueueUniqueWork(
                    "GetMessagesWorker",
                    ExistingWorkPolicy.KEEP,
                    request
                )
            } else null
    }

    private fun syncInAppNotifications(dashboardNotifications: DashboardNotifications): Single<Unit> {
        // A null list leaves the database untouched. An empty list deletes every stored
        // notification, because every database row ends up in notificationsToDelete.
        val allNotifications = dashboardNotifications.inAppNotification.toListOrNull()

        try {
            if (allNotifications != null) {
                val databaseNotifications = notificationsDao.getRawNotifications()
                // The deletions are computed by equality against the snapshot taken before
                // inserting. For example, a database holding {A,B} and a server list {B,C} deletes
                // {A} and inserts {B,C}.
                val notificationsToDelete = databaseNotifications.minus(allNotifications)
                if (allNotifications.isNotEmpty()) {
                    notificationsDao.insertNotifications(allNotifications)
                }
                if (notificationsToDelete.isNotEmpty()) {
                    notificationsDao.deleteNotifications(notificationsToDelete)
                }
            }
            // The result is wrapped in a Single so it fits the flatMap chain. A DAO exception is
            // logged and becomes Single.error, which blockingGet rethrows.
            return Single.just(Unit)
        } catch (e: Exception) {
            logException(e)
            return Single.error(e)
        }
    }

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        // Reporting success while signed out stops WorkManager from treating the skip as a
        // failure.
        if (!PrefsStore.isSignedIn) return Result.success()
        try {
            // blockingGet runs the fetch and sync on the worker's own background thread. Any
            // network, parse or database error ends as Result.failure, with no retry requested.
            notificationsService.getDashboardNotificationsSingle(context)
                .flatMap(::syncInAppNotifications)
                .blockingGet()
            return Result.success()
        } catch (th: Throwable) {
            return Result.failure()
        }
    }
}
