package com.evrovia.allpointsrewards.core.config

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.either.Either
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.core.fcm.NotificationChannelType
import com.evrovia.allpointsrewards.core.fcm.NotificationUtils
import app.either.mapRight
import com.evrovia.allpointsrewards.view.getRequest as fetchUrlText
import com.evrovia.allpointsrewards.view.getCountryCode
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.mixins.isNetworkConnected
import com.evrovia.allpointsrewards.view.optStringOrNull as optArrayString
import com.evrovia.allpointsrewards.view.optStringOrNull as optStringDefault
import com.evrovia.allpointsrewards.view.parseJsonObject as parseJsonResult
import com.evrovia.eaglerewards.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Periodic WorkManager job that downloads the remote config and applies it to stored settings.
 * doWork reports retry when there is no network, when the download returns Left, or when anything
 * throws; otherwise it reports success.
 */
class ConfigWorker(
    val appContext: Context,
    workerParams: WorkerParameters
) :
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // Returning retry instead of failure keeps the job in WorkManager, which runs it again
        // under its backoff policy.
        if (!appContext.isNetworkConnected) {
            return Result.retry()
        }

        try {
            val result = appContext.downloadConfigData()
            // Only a failed download counts as failure here. An unparsable body still ends in
            // success, because applyConfigJson logs the parse error and does not throw.
            if (result is Either.Left) return Result.retry()
        } catch (e: Exception) {
            // Any exception from building the URL, fetching, or applying the config is logged, and
            // the run is retried instead of crashing the worker.
            logException(e)
            return Result.retry()
        }

        return Result.success()
    }

    companion object {
        /**
         * The job is only started on a connected network, and doWork checks connectivity again
         * when it runs.
         */
        private val defaultConstraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /**
         * Schedules a run every 24 hours under the unique name "ConfigWorker". With REPLACE, each
         * call cancels any existing periodic job of that name and enqueues this one, so repeated
         * calls never stack duplicates.
         */
        fun scheduleConfigWork(context: Context) {
            val request = PeriodicWorkRequest.Builder(ConfigWorker::class.java, 24, TimeUnit.HOURS)
                .setConstraints(defaultConstraints)
                .addTag("ConfigWorker")
                .build()

            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    "ConfigWorker",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    request
                )
        }

        fun isVersionCurrent() = PrefsStore.lastConfigSyncVersionCode != 6140099


        /**
         * Fetches on the IO dispatcher and returns the fetch's Either. The block passed to
         * mapRight applies the JSON, records the sync version, and hands back the original text
         * unchanged, so callers still receive the raw config.
         */
        suspend fun Context.downloadConfigData(): Either<Exception, String> {
            return withContext(Dispatchers.IO) {
                // Builds the request URL as base/v2/configs with retailerId, platform, version and
                // locale query parameters. Uri.Builder encodes each segment and parameter value.
                val url = Uri.parse("https://api.portal.example/").buildUpon()
                    .appendPath("v2")
                    .appendPath("configs")
                    .appendQueryParameter("retailerId", getRetailerValue())
                    .appendQueryParameter("platform", getString(R.string.OS))
                    .appendQueryParameter("version", "6.14.0")
                    .appendQueryParameter("locale", getCountryCode())
                    .build()

                fetchUrlText(url).mapRight { info ->
                    applyConfigJson(info)
                    // This runs after applyConfigJson whether or not the body parsed, so a
                    // malformed config is still recorded as synced.
                    PrefsStore.setLastConfigSyncVersionCode()
                    info
                }
            }
        }

        private fun Context.applyConfigJson(info: String) {
            // If parsing fails, the error is printed and logged and no setting is changed. The
            // failure is not rethrown.
            val res = parseJsonResult(info)
            when (res) {
                is Either.Left -> {
                    res.value.printStackTrace()
                    logException(res.value)
                }
                is Either.Right -> {
                    applyInfoJson(res.value)
                }
            }
        }

        private fun Context.applyInfoJson(info: JSONObject) {
            // Only features whose label is a key in the response are handled. Settings for absent
            // features keep their previously stored values.
            val hasFlags = mutableListOf<Feature>()
            for (flag in Feature.values()) {
                if (info.has(flag.label)) {
                    hasFlags.add(flag)
                }
            }

            for (feature in hasFlags) {
                // Each feature has its own try block, so one malformed section is logged and
                // skipped while the remaining features are still applied.
                try {
                    when (feature) {
                        // These features carry only an on/off switch, read from their "enabled"
                        // field.
                        Feature.Geofence, Feature.FeedbackRequestDialog, Feature.CheckIn, Feature.MobileCodes, Feature.AltId -> applyFeatureToggle(info, feature)

                        Feature.Legal -> {
                            // optJSONObject returns null when the value is not an object, and
                            // continue then skips this feature without touching its settings.
                            val json = info.optJSONObject(feature.label) ?: continue
                            setTermsAndConditionsUrl(json.optStringDefault("termsAndConditions"))
                            setPrivacyPolicyUrl(json.optStringDefault("privacyPolicy"))
                        }

                        Feature.CardManagement -> {
                            // applyFeatureToggle uses getJSONObject. A non-object value throws,
                            // and the per-feature catch leaves both the toggle and the card
                            // setting unchanged.
                            val json = applyFeatureToggle(info, feature)
                            setDigitalCardManagementEnabled(json.optBoolean("supportDigitalCards"))
                        }

                        Feature.MobileId -> applyFeatureToggle(info, feature)

                        Feature.MobilePay -> {
                            val json = info.optJSONObject(feature.label) ?: continue
                            setPayAtPumpEnabled(json.optBoolean("payAtPump"))
                            setPayInStoreEnabled(json.optBoolean("payInStore"))
                            featureTitle = json.optStringDefault("featureTitle")
                            featureLogoUrl = json.optStringDefault("featureLogo")
                            learnMoreLink = json.optStringDefault("learnMoreLink")
                            setZiplineMerchantId(json.optStringDefault("ziplineMerchantId", "") ?: "")
                            // The "background" object is looked up separately for each field. When
                            // it is missing, both the color and the image come out null.
                            backgroundColor = json.optJSONObject("background")?.optStringDefault("color")
                            backgroundImageUrl = json.optJSONObject("background")?.optStringDefault("image")

                            // optDouble yields NaN when the key is missing or not numeric, so the
                            // earlier storeRadius is kept. For example, "storeRadius": 2.5 stores
                            // 2.5f.
                            json.optDouble("storeRadius").run {
                                if (!java.lang.Double.isNaN(this)) {
                                    storeRadius = this.toFloat()
                                }
                            }

                            // parseGradient always returns two slots, and null slots are dropped.
                            // A gradient array with one color gives a one-element list; no
                            // gradient gives an empty list.
                            backgroundGradientColors = parseGradient(json).filterNotNull()

                            // Matching is case-insensitive: "v2" becomes V2. Locale.ROOT avoids
                            // locale-specific case rules. A missing or unknown version selects
                            // Default.
                            mobilePayVersion = when (json.optStringDefault("version")?.uppercase(Locale.ROOT)) {
                                "V1" -> MobilePayVersion.V1
                                "V2" -> MobilePayVersion.V2
                                else -> MobilePayVersion.Default
                            }

                            // When "supportedSystems" is absent, each parseAvailability call
                            // returns null, so SupportedPos is saved with three nulls.
                            val supportedSystems = json.optJSONObject("supportedSystems")
                            saveSupportedPos(
                                SupportedPos(
                                    parseAvailability(supportedSystems, "commander"),
                                    parseAvailability(supportedSystems, "rlm"),
                                    parseAvailability(supportedSystems, "mrd")
                                )
                            )
                        }

                        Feature.DistanceUnitConversion -> applyFeatureToggle(info, feature)

                        Feature.SidebarLinks -> {
                            // A missing or non-array value gives length 0. An empty list is then
                            // saved, replacing any earlier links.
                            val json = info.optJSONArray(feature.label)

                            saveSidebarLinks(
                                SidebarLinkList(
                                    (0 until (json?.length() ?: 0))
                                        .map { json?.optJSONObject(it) }
                                        .mapNotNull { portalMenuItemJson ->
                                            val menuItemTarget = portalMenuItemJson?.optStringDefault("target")?.lowercase(Locale.ROOT)

                                            // The target is lowercased before matching, so "Card"
                                            // matches "card". Link targets carry a url, card
                                            // targets carry a cardType, and any other target, or a
                                            // non-object entry, is dropped by mapNotNull.
                                            when (menuItemTarget) {
                                                "external", "internal", "internallandscape" -> SidebarLink(
                                                    portalMenuItemJson?.optStringDefault("label") ?: "",
                                                    portalMenuItemJson?.optStringDefault("icon") ?: "",
                                                    target = menuItemTarget,
                                                    url = portalMenuItemJson?.optStringDefault("url") ?: ""
                                                )
                                                "card" -> SidebarLink(
                                                    portalMenuItemJson?.optStringDefault("label") ?: "",
                                                    portalMenuItemJson?.optStringDefault("icon") ?: "",
                                                    target = menuItemTarget,
                                                    cardType = portalMenuItemJson?.optStringDefault("cardType") ?: ""
                                                )
                                                else -> null
                                            }
                                        }
                                )
                            )
                        }

                        Feature.VoltageCup -> {
                            val json = applyFeatureToggle(info, feature)
                            // When the keys are missing, the light duration defaults to 15 seconds
                            // and the rumble duration to 5.
                            setVoltageLight(json.optLong("lightDurationInSec", 15L))
                            setVoltageRumble(json.optLong("rumbleDurationInSec", 5L))

                            // This reads the toggle that applyFeatureToggle has just stored, so
                            // the channel follows the new config. deleteNotificationChannel exists
                            // only from API 26, hence the version check.
                            if (isFeatureEnabled(Feature.VoltageCup, false)) {
                                NotificationUtils.createChannel(
                                    this,
                                    NotificationManager.IMPORTANCE_LOW,
                                    NotificationChannelType.VOLTAGE_CUP,
                                    false,
                                    false
                                )
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val notificationManager =
                                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                notificationManager.deleteNotificationChannel(
                                    NotificationChannelType.VOLTAGE_CUP.channelId
                                )
                            }
                        }

                        Feature.RestrictedContentOn -> {
                            val json = info.optJSONObject(feature.label) ?: continue
                            setAlcoholRestricted(json.optBoolean("alcohol"))
                            setFooterFeatureFlag(json.optBoolean("tobacco"))
                            setLotteryRestricted(json.optBoolean("lottery"))
                        }
                    }
                } catch (e: Exception) {
                    logException(e)
                    e.printStackTrace()
                }
            }
        }

        private fun applyFeatureToggle(
            info: JSONObject,
            feature: Feature
        ): JSONObject {
            // getJSONObject throws when the label is missing or not an object; callers catch this
            // per feature. A missing or non-boolean "enabled" reads as false, which stores Off.
            val json = info.getJSONObject(feature.label)
            setFeatureToggle(feature, if (json.optBoolean("enabled")) ToggleState.On else ToggleState.Off)
            return json
        }

        private fun parseGradient(json: JSONObject): List<String?> {
            // Only the first two entries of background.gradient are read. Any further colors are
            // ignored.
            val gradient = json.optJSONObject("background")?.optJSONArray("gradient")
            return listOf(gradient?.optArrayString(0), gradient?.optArrayString(1))
        }

        /**
         * Returns null when supportedSystems or the entry for posId is missing. Within an entry,
         * missing "pump" or "store" flags read as false.
         */
        private fun parseAvailability(supportedSystems: JSONObject?, posId: String) =
            supportedSystems?.optJSONObject(posId)?.run {
                PayOptions(
                    payAtPump = this.optBoolean("pump"),
                    payInStore = this.optBoolean("store")
                )
            }
    }
}
