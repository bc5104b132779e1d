/*
 * Runs in the background to turn queued analytics work into Mixpanel calls and a Firebase user
 * refresh. doWork reads the sync action from the input data and either syncs the signed-in user's
 * profile alone or handles one event through processEventData. Profile sync fetches the consumer
 * from the backend, writes people properties, geocodes the registration postal code when needed,
 * identifies the user and copies some settings to Firebase. Sign-out instead tracks the event,
 * resets Mixpanel identity and the sync flags, then re-registers the saved location super
 * properties.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.evrovia.allpointsrewards.model.AddressComponent
import com.evrovia.allpointsrewards.model.AddressData
import com.evrovia.allpointsrewards.model.AddressService
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.model.v1Service.NotificationType
import com.evrovia.allpointsrewards.model.v1Service.RestrictionType
import com.evrovia.allpointsrewards.model.v1Service.findRestrictions
import com.evrovia.allpointsrewards.model.v1Service.findStatus
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.getAppStandbyBucketName
import com.evrovia.allpointsrewards.view.getDeviceId as appDeviceId
import com.evrovia.allpointsrewards.view.isBackgroundRestricted
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import app.prefs.PrefsStore
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MixpanelWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val mixpanel = context.getMixpanel()
        // The silent action only syncs the profile with no event; the send action tracks the event
        // named in the input data.
        inputData.getString("sync")?.let {
            when (it) {
                "com.evrovia.eaglerewards.core.action.MIXPANEL_SEND_SILENT" -> {
                    return syncProfile(mixpanel, null)
                }
                "com.evrovia.eaglerewards.core.action.MIXPANEL_SEND" -> {
                    return processEventData(mixpanel, inputData)
                }
            }
        }
        // A missing sync key or any other action value ends the work as failed.
        return Result.failure()
    }

    private fun processEventData(mixpanel: MixpanelAPI, inputData: Data): Result {
        // An unknown label gives a null event, which trackEvent ignores; any profile sync below
        // still runs.
        val event = MixpanelEvent.fromLabel(inputData.getString("event"))
        if (event == MixpanelEvent.SignOut) {
            // save data that we want to restore after sign out
            val cityPref = mixpanel.superProperties.optString("GPS City")
            val countryPref = mixpanel.superProperties.optString("GPS Country")
            val statePref = mixpanel.superProperties.optString("GPS State")
            val peoplePostalPref = mixpanel.superProperties.optString("GPS Zipcode")
            // track sign out event
            trackEvent(event, inputData, mixpanel, this)
            // Tracking first and flushing before reset sends the sign-out event under the
            // signed-in identity before Mixpanel switches to a new anonymous one.
            mixpanel.people.clearPushRegistrationId()
            mixpanel.flush()
            mixpanel.reset()
            // reset firebase analytics user
            AllPointRewardsApplication.instance.firebaseAnalytics.setUserId(null)
            // reset PEOPLE_DATA_SYNCED flag
            setPeopleDataSynced(false)
            // reset GEOCODING_ZIPCODE_SYNCED flag
            setGeocodingZipcodeSynced(false)
            // reset MixpanelUpdateLocationWorker timing flag
            MixpanelUpdateLocationWorker.setLastSyncTime(0L)
            // restore saved data
            mixpanel.registerSuperPropertiesMap( mapOf(
                    "GPS City" to cityPref,
                    "GPS Country" to countryPref,
                    "GPS State" to statePref,
                    "GPS Zipcode" to peoplePostalPref))
            // track platform
            mixpanel.registerSuperPropertiesMap(mapOf("Platform" to "Android"))
        } else {
            // check event to see if we should sync profile
            if (event == MixpanelEvent.SignIn || event == MixpanelEvent.SignUp || event == MixpanelEvent.ProfileUpdate || shouldSyncPeople()) {
                // Its Result is ignored here, so a failed profile fetch still lets the event be
                // tracked and the work succeed.
                syncProfile(mixpanel, event)
            }

            // track event
            trackEvent(event, inputData, mixpanel, this)
        }
        return Result.success()
    }

    @SuppressLint("ApplySharedPref")
    private fun setPeopleDataSynced(peopleDataSynced: Boolean) {
        AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean("peopleDataSynced_4", peopleDataSynced).apply()
    }

    /**
     * Returns success without work when no one is signed in, success after a full sync, and retry
     * when any step throws.
     */
    private fun syncProfile(mixpanel: MixpanelAPI, mixpanelEvent: MixpanelEvent?): Result {
        if (!PrefsStore.isSignedIn) return Result.success()

        val apiService = AllPointRewardsApplication.instance.apiRetrofit.create(ConsumerService::class.java)
        return try {
            // Both marks are made before the fetch, and a throw below does not undo them.
            setPeopleDataSynced(true)
            MixpanelUpdateLocationWorker.setLastSyncTime(0L)
            // Blocks this worker thread until the backend answers; a network or parsing error
            // throws into the catch below.
            val consumerResponse = apiService.getConsumer().blockingGet() as ConsumerResponse
            mixpanel.people.setMap(mapOf(
                    "\$email" to consumerResponse.email,
                    "\$first_name" to consumerResponse.firstName,
                    "\$last_name" to consumerResponse.lastName,
                    "\$name" to "${consumerResponse.firstName} ${consumerResponse.lastName}",
                    "\$phone" to consumerResponse.internationalCellNumber,
                    "Alt ID" to consumerResponse.altId,
                    "Gender" to getGenderLabel(consumerResponse.sex ?: ""),
                    "Guid" to consumerResponse.guid,
                    "Birthday" to consumerResponse.birthDate,
                    "Age" to consumerResponse.birthDate?.let { getAge(it) },
                    "Alcohol Content" to consumerResponse.restrictionSettings?.let { it.findRestrictions(RestrictionType.ALCOHOL) },
                    "Tobacco Content" to consumerResponse.restrictionSettings?.let { it.findRestrictions(RestrictionType.TOBACCO) },
                    "Lottery Content" to consumerResponse.restrictionSettings?.let { it.findRestrictions(RestrictionType.LOTTERY) },
                    "Registration Zipcode" to consumerResponse.postalCode,
                    "Registration Country" to consumerResponse.country?.let { CountryLookup.findCountry(it)?.displayName.orEmpty() },
                    "Registration Address" to "${(consumerResponse.addressLine1 ?: "")} ${(consumerResponse.addressLine2 ?: "")}".trim(),
                    "Allow Notifications" to consumerResponse.alertSettings?.let { it.findStatus(NotificationType.NOTIFICATIONS) },
                    "Allow Email" to consumerResponse.alertSettings?.let { it.findStatus(NotificationType.EMAIL) },
                    "Allow Text Messages" to consumerResponse.alertSettings?.let { it.findStatus(NotificationType.TEXT_MESSAGE) },
                    "Last Seen Platform" to "Android",
                    "Android Device ID" to context.appDeviceId(),
                    "Android Push Notification Status" to isNotificationEnabled(context),
                    "Android Location Authorization Status" to getLocationPermissionLevel(context)
            ))

            // track device properties if supported in this version
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Standby bucket and background restriction are read only on API 28 and above.
                mixpanel.people.setMap( mapOf(
                        "Android Standby Bucket" to context.getAppStandbyBucketName(),
                        "Android Background Restricted" to context.isBackgroundRestricted()))
            }

            if (mixpanelEvent == MixpanelEvent.SignUp) {
                mixpanel.people.set("Registration Platform", "Android")
            }

            var triedGeocoding = false
            // Geocoding runs once until the flag is set, and again on every profile update so a
            // changed postal code is looked up afresh.
            if (!isGeocodingZipcodeSynced() || mixpanelEvent == MixpanelEvent.ProfileUpdate) {
                val postalCode = consumerResponse.postalCode ?: ""
                // An unknown or missing country sends an empty country code.
                val countryIsoAlpha2 = consumerResponse.country?.let { CountryLookup.findCountry(it)?.isoAlpha2 } ?: ""
                // Waits for the geocoding answer on this worker thread.
                val addressData = fetchAddress(postalCode, countryIsoAlpha2).blockingGet() as AddressData?
                if ("OK" == addressData?.status) {
                    findAddressComponent(addressData, "postal_code")?.let {
                        // Only a result with a non-blank postal code component counts as a hit;
                        // city comes from locality and state from the first-level administrative
                        // area.
                        if (!it.short_name.isNullOrBlank()) {
                            triedGeocoding = true
                            setGeocodingZipcodeSynced(true)
                            mixpanel.people.setMap(mapOf(
                                    "Registration City" to findAddressComponent(addressData, "locality")?.long_name,
                                    "Registration State" to findAddressComponent(addressData, "administrative_area_level_1")?.short_name))
                        }
                    }
                }

                // transient geocoding errors are retried on a later sync
                if (!triedGeocoding && ("OVER_QUERY_LIMIT" != addressData?.status && "REQUEST_DENIED" != addressData?.status && "UNKNOWN_ERROR" != addressData?.status)) {
                    // For a non-transient outcome with no hit, such as ZERO_RESULTS or a null
                    // address, the zipcode is marked synced and city and state are cleared;
                    // OVER_QUERY_LIMIT, REQUEST_DENIED or UNKNOWN_ERROR leave the flag unset so
                    // the next sync tries again.
                    setGeocodingZipcodeSynced(true)
                    mixpanel.people.setMap(mapOf(
                            "Registration City" to null,
                            "Registration State" to null))
                }
            }

            // Ties later events and people updates to the consumer guid, and the User Guid super
            // property is sent with every later event.
            mixpanel.identify(consumerResponse.guid)
            mixpanel.people.identify(consumerResponse.guid)
            mixpanel.registerSuperProperties(JSONObject().put("User Guid", consumerResponse.guid))
            val pushToken = PrefsStore.syncedPushNotificationToken
            pushToken?.let {
                // Clearing before setting leaves only the current token on the profile.
                mixpanel.people.clearPushRegistrationId()
                mixpanel.people.setPushRegistrationId(it)
            }
            mixpanel.flush()

            // sync firebaseAnalytics
            val fb = AllPointRewardsApplication.instance.firebaseAnalytics
            fb.setUserId(consumerResponse.guid)
            // A null setting still becomes a value here, because toString on null gives the text
            // "null".
            fb.setUserProperty("alcohol_content", consumerResponse.restrictionSettings?.let { it.findRestrictions(RestrictionType.ALCOHOL) }.toString())
            fb.setUserProperty("tobacco_content", consumerResponse.restrictionSettings?.let { it.findRestrictions(RestrictionType.TOBACCO) }.toString())
            fb.setUserProperty("lottery_content", consumerResponse.restrictionSettings?.let { it.findRestrictions(RestrictionType.LOTTERY) }.toString())
            fb.setUserProperty("allow_notifications", consumerResponse.alertSettings?.let { it.findStatus(NotificationType.NOTIFICATIONS) }.toString())
            fb.setUserProperty("allow_email", consumerResponse.alertSettings?.let { it.findStatus(NotificationType.EMAIL) }.toString())
            fb.setUserProperty("allow_text_messages", consumerResponse.alertSettings?.let { it.findStatus(NotificationType.TEXT_MESSAGE) }.toString())
            Result.success()
        } catch (ex: Throwable) {
            // Any throwable, including from the blocking calls, is logged and the work is
            // rescheduled by WorkManager.
            logException(ex)
            Result.retry()
        }
    }

    /**
     * Builds the geocoding request; it runs only when subscribed, here through blockingGet in
     * syncProfile.
     */
    private fun fetchAddress(postalCode: String, countryIsoAlpha2: String): Single<AddressData> {
        val apiService = AllPointRewardsApplication.instance.apiRetrofit.create(AddressService::class.java)
        return apiService.getAddress(postalCode = postalCode, country = countryIsoAlpha2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        /**
         * Sends one event with the caller's properties; a null event does nothing.
         */
        private fun trackEvent(event: MixpanelEvent?, inputData: Data, mixpanel: MixpanelAPI, worker: MixpanelWorker) {
            event?.let {
                // Drops the internal event and sync keys so only the caller's properties are sent.
                val props = inputData.keyValueMap.toMutableMap()
                props.remove("event")
                props.remove("sync")

                // add device properties if supported in this version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Added after the caller's properties, so these names overwrite any caller
                    // values with the same key.
                    props.putAll( mapOf(
                            "Standby Bucket" to worker.context.getAppStandbyBucketName(),
                            "Background Restricted" to worker.context.isBackgroundRestricted()) )
                }

                mixpanel.trackMap(event.label, props)
                // flush immediately only on qa builds
                if ("release" == "qa") {
                    mixpanel.flush()
                }
            }
        }

        private fun findAddressComponent(addressData: AddressData?, componentName: String): AddressComponent? {
            // Looks only at the first result, returning its first component whose types include
            // the name, or null if any level is missing.
            return addressData?.results?.firstOrNull()?.address_components?.firstOrNull {
                it?.types?.contains(componentName) == true
            }
        }
    }
}
