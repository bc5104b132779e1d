/*
 * Lists each analytics event with the label sent to Mixpanel, and hands tracking off to a
 * background work request instead of calling Mixpanel on the spot. track packs the label and any
 * extra properties into WorkManager input data for MixpanelWorker, which reads them back by the
 * same keys. fromLabel turns a stored label back into its constant.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

enum class MixpanelEvent(val label: String)  {
    OfferViewed("Offer Viewed"),
    PlaceViewed("Place Viewed"),
    AppLaunch("App Launch"),
    SignUp("Sign Up"),
    SignIn("Sign In"),
    SignOut("Sign Out"),
    ProfileUpdate("Profile Update"),
    OnboardingViewed("Onboarding Viewed"),
    HomescreenNotificationClicked("Home Screen Notification Clicked"),
    PushNotificationClicked("Notification Clicked"),
    GameOverlay("Game Viewed"),
    Feedback("Left Feedback"),
    FeedbackRequest("Feedback Request"),
    MobileIdViewed("Mobile ID Viewed"),
    VoltageCup("Voltage Cup Triggered"),
    PlaceRegionEntered("Place Region Entered");

    fun track(props: Map<String, Any?>? = null) {
        // The sync key makes MixpanelWorker treat this request as an event send; props are added
        // last, so a prop named sync or event overwrites these.
        val data = mutableMapOf<String, Any?>(Pair("sync", "com.evrovia.eaglerewards.core.action.MIXPANEL_SEND"))
        data["event"] = label
        props?.let {
            data.putAll(it)
        }
        val inputData = Data.Builder()
        inputData.putAll(data)
        OneTimeWorkRequest.Builder(MixpanelWorker::class.java)
                .setInputData(inputData.build())
                .addTag("Mixpanel")
                .build()
                .let {
                    WorkManager.getInstance()
                            .enqueue(it)
                }
    }

    companion object {
        /**
         * Matches ignoring case; a null or unknown label gives null.
         */
        fun fromLabel(label: String?): MixpanelEvent? {
            return enumValues<MixpanelEvent>().firstOrNull { it.label.equals(label, true) }
        }
    }
}
