/*
 * Exposes app configuration as top-level properties and setters backed by the application's global
 * SharedPreferences, with two JSON-valued settings kept in PrefsStore instead. Feature toggles are
 * stored as ToggleState codes under keys built by featureKey. getFeatureToggle and
 * isFeatureEnabled then turn a missing or unknown code into Default, and Default into on or off
 * according to each caller's defaultToOn. Other flags, URLs and styling values are read straight
 * from fixed keys with an inline fallback, so a getter returns its fallback until the matching
 * setter runs. Writes go through the core-ktx edit block, which applies changes to disk
 * asynchronously while later reads in the same process see them at once.
 */
package com.evrovia.allpointsrewards.core.config

import androidx.core.content.edit
import app.prefs.PrefsStore
import app.maybe.Maybe
import com.evrovia.allpointsrewards.view.getAppString
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R
import io.reactivex.Single

/**
 * Default-on: enabled unless the Geofence toggle is stored as Off.
 */
val isGeofenceEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.Geofence, true)
    }

val isFeedbackRequestDialogEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.FeedbackRequestDialog, true)
    }

val isCheckInEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.CheckIn, true)
    }

/**
 * Default-off: enabled only when the MobileId toggle is stored as On.
 */
val isMobileIdEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.MobileId, false)
    }

val isCardManagementEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.CardManagement, true)
    }

val isDistanceUnitConversionEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.DistanceUnitConversion, true)
    }

val isMobileCodesEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.MobileCodes, false)
    }

val isAltIdEnabled: Boolean
    get() {
        return isFeatureEnabled(Feature.AltId, false)
    }

/**
 * True when either mobile pay flag is set; both are read from preferences on every access.
 */
val isPayAnywhereEnabled: Boolean
    get() {
        return isPayAtPumpEnabled || isPayInStoreEnabled
    }

/**
 * Reads the stored flag live with no caching, so a setter call changes the very next read.
 */
val isTobaccoRestrictedAllowed: Boolean
    get() {
        return isTobaccoRestricted
    }

val isAlcoholRestrictedNow: Boolean
    get() {
        return isAlcoholRestricted
    }

val isPayAtPumpAllowed: Boolean
    get() {
        return isPayAtPumpEnabled
    }

val isPayInStoreAllowed: Boolean
    get() {
        return isPayInStoreEnabled
    }

val isLotteryRestricted: Boolean
    get() {
        return readLotteryRestriction
    }

/**
 * True if any of the three restricted-content flags is set; a missing key counts as false.
 */
val isAnyRestricted: Boolean
    get() {
        return isAlcoholRestricted || isTobaccoRestricted || readLotteryRestriction
    }

/**
 * Compares the program_name string exactly, case included, against two fixed names; any other name
 * gives false.
 */
val isPartnerBrandProgram: Boolean
    get() {
        return getAppString(R.string.program_name) == "SAMPLE BRAND"
                || getAppString(R.string.program_name) == "Sample Club"
    }

/**
 * Mirrors isPartnerBrandProgram.
 */
val isSpecialProgram: Boolean
    get() {
        return isPartnerBrandProgram
    }

/**
 * A missing key reads as false, as with every boolean flag in this file.
 */
val isTobaccoRestricted: Boolean
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("RestrictedContentOn_tobacco", false)

val isAlcoholRestricted: Boolean
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("RestrictedContentOn_alcohol", false)

val isPayAtPumpEnabled: Boolean
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("featurePayAtPump_MobilePay", false)

val isPayInStoreEnabled: Boolean
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("featurePayInStore_MobilePay", false)

val isDigitalCardManagementEnabled: Boolean
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("featureCardManagement_DigitalEnabled", false)

/**
 * Falls back to the privacy_policy_url resource when nothing is stored. SharedPreferences treats
 * putString with null as a remove, so setPrivacyPolicyUrl(null) restores this fallback.
 */
val privacyPolicyUrl: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("privacyPolicyKey", getAppString(R.string.privacy_policy_url))

val termsAndConditionsUrl: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("termsAndConditionsKey", getAppString(R.string.terms_and_conditions_url))

/**
 * Blank JSON yields a SupportedPos whose three configs are all null; otherwise helperFactory
 * parses the text into SupportedPos.
 */
val supportedPosOptions: Single<SupportedPos>
    get() = PrefsStore.mobilePayPosConfigUpdates.map {
        val json = it
        if (json.isNotBlank()) {
            AllPointRewardsApplication.instance.helperFactory.fromJson(json, SupportedPos::class.java)
        } else {
            SupportedPos()
        }
    }

/**
 * Blank JSON becomes Maybe.none(), so callers can tell a missing list apart from a saved one.
 */
val sidebarLinks: Single<Maybe<SidebarLinkList>>
    get() = PrefsStore.observeSidebarLinks().map {
        val json = it
        if (json.isNotBlank()) {
            Maybe.just(AllPointRewardsApplication.instance.helperFactory.fromJson(json, SidebarLinkList::class.java))
        } else {
            Maybe.none()
        }
    }

var mobilePayVersion: MobilePayVersion
    get() {
        // Never returns Default. A missing key reads as code 0, and any code with no matching
        // entry, say 5, also falls to Default; both then resolve to V1 below.
        val version = AllPointRewardsApplication.instance.globalSharedPreferences.getInt(
                "mobilePayVersionKey", MobilePayVersion.Default.code)

        // Check the enum value
        var mobilePayVersion: MobilePayVersion = MobilePayVersion.values().firstOrNull {
            it.code == version
        } ?: MobilePayVersion.Default
        if (mobilePayVersion == MobilePayVersion.Default) {
            // Nothing stored yet: use the build's default version
            mobilePayVersion = when ("V1") {
                "V1" -> MobilePayVersion.V1
                "V2" -> MobilePayVersion.V2
                else -> {
                    MobilePayVersion.V1
                }
            }
        }
        return mobilePayVersion
    }
    set(value) {
        // Stores the raw code. Storing Default writes 0, which the getter again reads as V1.
        AllPointRewardsApplication.instance.globalSharedPreferences.edit { putInt("mobilePayVersionKey", value.code) }
    }

/**
 * A missing key gives an empty string rather than null.
 */
val ziplineMerchantId: String
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("ZiplineMerchantId_MobilePay", null) ?: ""

/**
 * Takes effect on the next read of isAlcoholRestricted, isAlcoholRestrictedNow and
 * isAnyRestricted.
 */
fun setAlcoholRestricted(restrict: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putBoolean("RestrictedContentOn_alcohol", restrict) }
}

/**
 * Keys use the numeric code, not the label: Geofence becomes "20 feature". Changing a Feature code
 * therefore orphans its stored toggle.
 */
fun featureKey(feature: Feature): String {
    return "${feature.code} feature"
}

/**
 * Writing ToggleState.Default stores code 2, which reads back the same as having no stored value.
 */
fun setFeatureToggle(feature: Feature, toggleState: ToggleState) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putInt(featureKey(feature), toggleState.code) }
}

private fun getFeatureToggle(feature: Feature): ToggleState {
    // A missing key returns Default's code 2, and any stored integer with no matching ToggleState
    // also maps to Default.
    val state = AllPointRewardsApplication.instance.globalSharedPreferences.getInt(featureKey(feature), ToggleState.Default.code)
    return ToggleState.values().firstOrNull { it.code == state } ?: ToggleState.Default
}

// A feature left at Default counts as enabled only when defaultToOn is set
fun isFeatureEnabled(feature: Feature, defaultToOn: Boolean): Boolean {
    val state = getFeatureToggle(feature)
    // For example, with defaultToOn true, On or Default give true and Off gives false; with it
    // false, only On gives true.
    return if (defaultToOn) state != ToggleState.Off else state == ToggleState.On
}

fun setPayAtPumpEnabled(enabled: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putBoolean("featurePayAtPump_MobilePay", enabled) }
}

fun setPayInStoreEnabled(enabled: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putBoolean("featurePayInStore_MobilePay", enabled) }
}

fun setDigitalCardManagementEnabled(enabled: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putBoolean("featureCardManagement_DigitalEnabled", enabled) }
}

fun setPrivacyPolicyUrl(privacyPolicyUrl: String?) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putString("privacyPolicyKey", privacyPolicyUrl) }
}

fun setTermsAndConditionsUrl(termsAndConditionsUrl: String?) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putString("termsAndConditionsKey", termsAndConditionsUrl) }
}

/**
 * Serializes the whole object to JSON through helperFactory; supportedPosOptions parses it back
 * with the same helper.
 */
fun saveSupportedPos(supportedPosConfig: SupportedPos) {
    PrefsStore.setMobilePayPosConfig(AllPointRewardsApplication.instance.helperFactory.toJson(supportedPosConfig))
}

/**
 * Stored as one JSON string, which sidebarLinks parses back into a SidebarLinkList.
 */
fun saveSidebarLinks(sidebarLinks: SidebarLinkList) {
    PrefsStore.setSidebarLinks(AllPointRewardsApplication.instance.helperFactory.toJson(sidebarLinks))
}

fun setZiplineMerchantId(merchantId: String) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putString("ZiplineMerchantId_MobilePay", merchantId) }
}

fun setVoltageRumble(enabled: Long) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putLong("voltageRumbleKey", enabled) }
}

fun setVoltageLight(enabled: Long) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putLong("voltageLightKey", enabled) }
}

fun setLotteryRestricted(restrict: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putBoolean("RestrictedContentOn_lottery", restrict) }
}

fun setFooterFeatureFlag(restrict: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit { putBoolean("RestrictedContentOn_tobacco", restrict) }
}

/**
 * A null value removes the key, leaving the getter's null default.
 */
var backgroundImageUrl: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("BackgroundImage_MobilePay", null)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit {
        putString("BackgroundImage_MobilePay", value)
    }

/**
 * Falls back to the string "white" when unset.
 */
var backgroundColor: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("BackgroundColor_MobilePay", "white")
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit { putString("BackgroundColor_MobilePay", value) }

/**
 * Falls back to a fixed placeholder image address when unset.
 */
var featureLogoUrl: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("featureLogo_MobilePay", "https://via.placeholder.com/1200x400?text=300%20x%20100")
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit {
        putString("featureLogo_MobilePay", value)
    }

var featureTitle: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("featureTitle_MobilePay", null)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit { putString("featureTitle_MobilePay", value) }

var learnMoreLink: String?
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getString("LearnMoreLink_MobilePay", null)
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit { putString("LearnMoreLink_MobilePay", value) }

/**
 * Joined with commas on write and split on read, so ["#fff", "#000"] round-trips. A value that
 * contains a comma comes back split, and an empty list comes back as a list holding one empty
 * string.
 */
var backgroundGradientColors: List<String>?
    get() {
        return AllPointRewardsApplication.instance.globalSharedPreferences.getString("BackgroundGradientColors_MobilePay_2", null)
                ?.split(",")
    }
    set(value) {
        // A null list removes the key, so the getter then returns null.
        AllPointRewardsApplication.instance.globalSharedPreferences.edit { putString("BackgroundGradientColors_MobilePay_2", value?.joinToString(",")) }
    }

var storeRadius: Float
    get() {
        val savedValue = AllPointRewardsApplication.instance.globalSharedPreferences.getFloat("StoreRadius_MobilePay", 0.25F)
        // A missing key gives 0.25, and a stored NaN is also replaced by 0.25, so callers never
        // see NaN.
        return if (savedValue.isNaN()) {
            0.25F
        } else {
            savedValue
        }
    }
    set(value) = AllPointRewardsApplication.instance.globalSharedPreferences.edit { putFloat("StoreRadius_MobilePay", value) }

/**
 * Backing read for isLotteryRestricted and isAnyRestricted; written by setLotteryRestricted.
 */
val readLotteryRestriction: Boolean
    get() = AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("RestrictedContentOn_lottery", false)
