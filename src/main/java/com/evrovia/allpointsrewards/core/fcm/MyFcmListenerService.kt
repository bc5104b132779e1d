/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message goes to NotificationHandler
 * for display, and each new token queues a background sync through PushNotificationTokenWorker.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        NotificationHandler.showNotification(baseContext, message)
    }

    override fun onNewToken(token: String) {
        Log.e(MyFcmListenerService::class.java.simpleName, "PushToken: onTokenRefresh()")
        PushNotificationTokenWorker.enqueueSync()
    }
}
