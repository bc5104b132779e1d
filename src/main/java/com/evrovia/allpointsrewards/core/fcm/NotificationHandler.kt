/*
 * Turns an incoming push message into a system notification. showNotification reads the title,
 * body, image, priority and importance from the message's data map and falls back to the
 * notification payload for the title and body. It then builds the notification on the DEFAULT
 * channel. buildContentIntent picks the screen to open from EntityType, EntityId and Service, and
 * wraps it in a pending intent that starts at SplashActivity. When an image is given, it is
 * fetched with Glide, and the calling thread blocks until it arrives or fails.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import app.core.stub.EmptyHandler
import com.google.firebase.messaging.RemoteMessage
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.view.SplashActivity
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R
import java.io.IOException
import java.util.Locale

/**
 * Singleton class responsible for handling notifications.
 */
object NotificationHandler {

    fun showNotification(context: Context, message: RemoteMessage) {
        val message2 = message.data
        EmptyHandler().handleMessage()
        // A silent value of "true", in any letter case, drops the message without showing
        // anything.
        if (message2["silent"]?.toBoolean() == true) return

        // Title order: the data "title", then the notification payload title. If neither gives a
        // value, the notification is built with a null title.
        var title = message2["title"].nullIfBlank()
        if (title == null) {
            message.notification?.title?.nullIfBlank()?.let { title = it }
        }
        // Body order: "mp_message", then "val", then the payload body. For example, data with only
        // val="Hi" gives the body "Hi". With none of them, the text is empty.
        var body = message2["mp_message"].nullIfBlank()
        if (body == null) {
            body = message2["val"].nullIfBlank()
        }
        if (body == null) {
            message.notification?.body?.nullIfBlank()?.let { body = it }
        }
        val bodyStr = body ?: ""
        val imageUrl = message2["imageUrl"]
        var priority = message2["priority"]
        // A missing or empty priority becomes "DEFAULT". Any unrecognised value also maps to
        // PRIORITY_DEFAULT below.
        if (priority == null || priority.isEmpty()) {
            priority = "DEFAULT"
        }

        // Matched after upper-casing, so "high" counts as HIGH. An absent or unknown value gives
        // IMPORTANCE_DEFAULT.
        val importance = when (message2["importance"]?.uppercase(Locale.getDefault())) {
            "MIN" -> NotificationManager.IMPORTANCE_MIN
            "LOW" -> NotificationManager.IMPORTANCE_LOW
            "HIGH" -> NotificationManager.IMPORTANCE_HIGH
            "NONE" -> NotificationManager.IMPORTANCE_NONE
            else -> NotificationManager.IMPORTANCE_DEFAULT
        }

        // set importance here for all notifications
        NotificationUtils.createChannel(context, importance, NotificationChannelType.DEFAULT, true, true)
        val channelId = NotificationChannelType.DEFAULT.channelId
        val mNotifyBuilder = NotificationCompat.Builder(context, channelId)
        mNotifyBuilder.setColor(ContextCompat.getColor(context, R.color.primary))
        mNotifyBuilder.setTicker(bodyStr)
        mNotifyBuilder.setSmallIcon(R.drawable.ic_notification)
        mNotifyBuilder.setContentTitle(title)
        mNotifyBuilder.setContentText(bodyStr)
        mNotifyBuilder.setAutoCancel(true)

        val resultIntent = buildContentIntent(context, message2, title, bodyStr)

        mNotifyBuilder.setContentIntent(resultIntent)
        mNotifyBuilder.setDefaults(Notification.DEFAULT_ALL)

        // download the image synchronously
        val image = if (imageUrl != null && imageUrl.isNotEmpty()) {
            // get() waits for the download. Any failure, including a bad URL, is caught and leaves
            // image null, so the notification falls back to the big-text style instead of failing.
            try {
                GlideLoader.with(context).asBitmap().load(imageUrl.nullIfBlank()).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null


        if (image != null) {
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            bigPictureStyle.setSummaryText(bodyStr)
            bigPictureStyle.bigPicture(image)
            mNotifyBuilder.setStyle(bigPictureStyle)
        } else {
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(bodyStr)
            mNotifyBuilder.setStyle(bigTextStyle)
        }

        val priorityNumber = priority.uppercase(Locale.getDefault()).let {
            when (it) {
                "MAX" -> Notification.PRIORITY_MAX
                "HIGH" -> Notification.PRIORITY_HIGH
                "LOW" -> Notification.PRIORITY_LOW
                "MIN" -> Notification.PRIORITY_MIN
                else -> Notification.PRIORITY_DEFAULT
            }

        }
        mNotifyBuilder.setPriority(priorityNumber)
        val notifyMgr = NotificationManagerCompat.from(context)
        // The notification id comes from a separate nextNotificationId call, not the one used for
        // the pending intent's request code.
        notifyMgr.notify(NotificationUtils.nextNotificationId(), mNotifyBuilder.build())
    }

    private fun buildContentIntent(context: Context, message2: Map<String, String>, title: String?, body: String?): PendingIntent {
        // Missing keys default to EntityId "0", Service "ONISVC" and EntityType "". For example,
        // EntityType "RewardDetails" with Service "API2" opens RewardDetailActivity. The same type
        // with any other service opens MyRewardsDetailsScreen with "4". An unknown type opens the
        // dashboard.
        val entityId = message2["EntityId"] ?: "0"
        val service = message2["Service"] ?: "ONISVC"
        val entityType = (message2["EntityType"] ?: "").lowercase(Locale.getDefault())
        val intent = when (entityType) {
            "rewarddetails" -> {
                if (service.equals("api2", ignoreCase = true)) {
                    RewardDetailActivity.createIntent(entityId.toString())
                } else {
                    MyRewardsDetailsScreen.buildIntent(entityId.toString(), "4")
                }
            }
            "deal" -> {
                DealDetailScreen.createIntent(entityId.toString())
            }
            "carddetails" -> {
                RewardCardDetailActivity.createIntent(entityId.toString())
            }
            "placedetails" -> {
                PlacesDetailScreen.createIntent(entityId)
            }
            else -> {
                DashboardActivity.createIntent().putExtra("navigateToDashboard", true)
            }
        }
        val taskStackBuilder = TaskStackBuilder.create(context)
        // These extras go on the target screen's intent, which SplashActivity.createIntent wraps.
        // The stack builder then adds the splash intent together with its parent stack.
        intent.putExtra("fromNotificationClick", true)
        intent.putExtra("notificationTitle", title)
        intent.putExtra("notificationMessage", body)
        intent.putExtra("isStackCleared",true)
        taskStackBuilder.addNextIntentWithParentStack(SplashActivity.createIntent(intent))
        // A fresh request code per message gives every notification its own pending intent and
        // extras.
        return taskStackBuilder.getPendingIntent(NotificationUtils.nextNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT)!!
    }
}
