/*
 * Returns the Firebase instance-ID token for the sender ID held in the app's string resources,
 * using the "FCM" scope. getToken only delegates to fetchToken.
 */
package com.evrovia.allpointsrewards.core.fcm

import com.google.firebase.iid.FirebaseInstanceId
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R

object FcmTokenProvider {
    fun getToken(): String? {
        return fetchToken()
    }

    private fun fetchToken(): String? {
        return FirebaseInstanceId.getInstance().getToken(
            AllPointRewardsApplication.instance.getString(R.string.gcm_defaultSenderId), "FCM"
        )
    }
}
