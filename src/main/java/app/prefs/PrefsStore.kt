/*
 * Reads and writes app settings in two shared preference files held by the application instance: a
 * global one, and a login one that clearPreferences wipes. Writes use apply, so they finish
 * asynchronously, and getters read the stored value on every access. Two accessors go through the
 * reactive preferenceStore and emit one current value. Per-user strings live in a separate file
 * named after the stored login id.
 */
package app.prefs

import android.content.Context
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.EmailCredential
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import io.reactivex.Single

object PrefsStore {
    fun setCountryCode(countryCode: String) {
        AllPointRewardsApplication.instance.globalSharedPreferences
            .edit()
            .putString("country_code_pref", countryCode)
            .apply()
    }

    /**
     * Null until setCountryCode has stored a value.
     */
    val countryCode: String?
        get() = AllPointRewardsApplication.instance.globalSharedPreferences
            .getString("country_code_pref", null)

    val firstName: String?
        get() = AllPointRewardsApplication.instance.loginSharedPreferences
            .getString("first_name_pref", null)
    /**
     * Reads 0 when no version code was ever written.
     */
    val lastConfigSyncVersionCode: Int
        get() = AllPointRewardsApplication.instance.globalSharedPreferences.getInt(
            "LastConfigSyncVersionCode",
            0
        )

    fun setMobilePayPosConfig(config: String) {
        AllPointRewardsApplication.instance.globalSharedPreferences
            .edit()
            .putString("mobile_pay_pos_config", config)
            .apply()
    }

    fun setSyncedPushNotificationToken(token: String) {
        AllPointRewardsApplication.instance.globalSharedPreferences
            .edit()
            .putString("synced_push_notification_token", token)
            .apply()
    }

    fun setSidebarLinks(links: String) {
        AllPointRewardsApplication.instance.globalSharedPreferences
            .edit()
            .putString("sidebar_links", links)
            .apply()
    }

    fun setFirstName(name: String?) {
        AllPointRewardsApplication.instance.loginSharedPreferences
            .edit()
            .putString("first_name_pref", name)
            .apply()
    }

    val syncedPushNotificationToken: String?
        get() = AllPointRewardsApplication.instance.globalSharedPreferences
            .getString("synced_push_notification_token", null)
    val rewardCount: Int?
        get() {
            val rewardCount: Int = AllPointRewardsApplication.instance.loginSharedPreferences
                .getInt("reward_count_pref", -1)

            // -1 marks a missing count. setRewardCount stores null as -1, and any negative value
            // reads back as null. For example, a stored 3 reads as 3, and a stored -1 reads as
            // null.
            return rewardCount
                .takeIf { it >= 0 }
        }
    /**
     * Signed-in state depends only on SecuredData.load returning non-null. These preferences are
     * not read.
     */
    val isSignedIn: Boolean
        get() = SecuredData.load() != null

    /**
     * Only the login preferences are cleared. Global values such as the country code, and the
     * per-user string files, stay.
     */
    fun clearPreferences() {
        AllPointRewardsApplication.instance.loginSharedPreferences.edit()
            .clear()
            .apply()
    }

    val isShowNotificationDot: Boolean
        get() = AllPointRewardsApplication.instance.loginSharedPreferences
            .getBoolean("show_notification_dot_pref", false)

    /**
     * Called without an argument, it writes the fixed 6140099.
     */
    fun setLastConfigSyncVersionCode(versionCode: Int = 6140099) {
        AllPointRewardsApplication.instance.globalSharedPreferences
            .edit()
            .putInt("LastConfigSyncVersionCode", versionCode)
            .apply()
    }
    /**
     * Reads "0" when nothing is stored. The elvis also covers a null return from getString.
     */
    val latestNotificationId: String
        get() = AllPointRewardsApplication.instance.loginSharedPreferences
            .getString("latest_notification_id_pref", "0") ?: "0"

    fun setLatestNotificationId(id: String) {
            AllPointRewardsApplication.instance.loginSharedPreferences
                .edit()
                .putString("latest_notification_id_pref", id)
                .apply()
    }

    val countryCodeRetrievalTime: Long
        get() = AllPointRewardsApplication.instance.globalSharedPreferences
            .getLong("country_code_retrieval_time_pref", 0L)

    /**
     * Passing null makes retrievalTime!! throw NullPointerException before anything is written.
     */
    fun setCountryCodeRetrievalTime(retrievalTime: Long?) {
        AllPointRewardsApplication.instance.globalSharedPreferences
            .edit()
            .putLong("country_code_retrieval_time_pref", retrievalTime!!)
            .apply()
    }
    /**
     * The stored value as it is now (take(1L)): the config download writes it, the mobile pay store
     * lookup waits on it.
     */
    val mobilePayPosConfigUpdates: Single<String>
        get() = AllPointRewardsApplication.instance.preferenceStore
            .getString("mobile_pay_pos_config")
            .asObservable()
            .take(1L)
            .firstOrError()

    /**
     * Like mobilePayPosConfigUpdates, this emits the stored value as it is now.
     */
    fun observeSidebarLinks(): Single<String> {
        return AllPointRewardsApplication.instance.preferenceStore

           .getString("sidebar_links").asObservable().take(1L).firstOrError()
    }



    /**
     * When no email is stored, this falls back to the stored login email, or to null when that is
     * missing too.
     */
    val mobilePayEmailId: String?
        get() = AllPointRewardsApplication.instance.loginSharedPreferences
            .getString("mobile_pay_email_id", EmailCredential.storedLoginEmail?.string)

    fun setMobilePayEmailId(email: String) {
        AllPointRewardsApplication.instance.loginSharedPreferences
            .edit()
            .putString("mobile_pay_email_id", email)
            .apply()
    }

    /**
     * Defaults to the current time in milliseconds, stored under the key
     * GeofenceDatabaseSyncedTime2.
     */
    fun setGeofenceDatabaseSyncedTime(geofenceDatabaseSyncedTime: Long = System.currentTimeMillis()) {
        AllPointRewardsApplication.instance.globalSharedPreferences
            .edit()
            .putLong("GeofenceDatabaseSyncedTime2", geofenceDatabaseSyncedTime)
            .apply()
    }

    fun saveUserString(
        context: Context,
        value: String?,
        key: String
    ) {
        // The file is named by the stored login id, or is the shared not_login_data file when no
        // login is stored. Values written while logged out are therefore not visible after login.
        val prefsName = LoginSession.storedLoginId?.string ?: "not_login_data"
        val sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun setRewardCount(rewardCount: Int?) {
        // Null is written as -1, which rewardCount turns back into null.
        AllPointRewardsApplication.instance.loginSharedPreferences
            .edit()
            .putInt("reward_count_pref", rewardCount ?: -1)
            .apply()
    }

    fun setShowNotificationDot(showNotificationDot: Boolean) {
        AllPointRewardsApplication.instance.loginSharedPreferences
            .edit()
            .putBoolean("show_notification_dot_pref", showNotificationDot)
            .apply()
    }


    fun getUserString(
        context: Context,
        key: String,
        defValue: String?
    ): String? {
        // The file name must be resolved exactly as in saveUserString, or reads will miss values
        // written there.
        val prefsName = LoginSession.storedLoginId?.string ?: "not_login_data"
        val sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        return sharedPrefs.getString(key, defValue)
    }

}
