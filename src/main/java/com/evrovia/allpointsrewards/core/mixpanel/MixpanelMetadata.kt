/*
 * Queues the Mixpanel profile sync on WorkManager and keeps its flags in the application's global
 * SharedPreferences. The top-level helpers turn raw profile and permission state into labels and
 * numbers.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** What the Mixpanel profile sync keeps between runs. */
object MixpanelMetadata {
    /** Queues a silent profile sync (no event). */
    fun enqueueMixpanelSync() {
        val data = Data.Builder().putString("sync", "com.evrovia.eaglerewards.core.action.MIXPANEL_SEND_SILENT").build()
        // Each call enqueues a new, non-unique request, so calls in quick succession queue several
        // syncs. The Mixpanel tag lets them be found or cancelled together.
        WorkManager.getInstance(AllPointRewardsApplication.instance)
            .enqueue(OneTimeWorkRequest.Builder(MixpanelWorker::class.java).setInputData(data).addTag("Mixpanel").build())
    }

    /**
     * Defaults to false, so with no stored flag a signed-in user counts as unsynced and
     * shouldSyncPeople returns true.
     */
    fun isPeopleDataSynced(): Boolean =
        AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("peopleDataSynced_4", false)
}

fun isGeocodingZipcodeSynced(): Boolean =
    AllPointRewardsApplication.instance.globalSharedPreferences.getBoolean("geocodingZipcodeSynced", false)

/**
 * apply() writes to disk in the background, but the in-memory preferences change at once, so
 * isGeocodingZipcodeSynced sees the new value right away.
 */
fun setGeocodingZipcodeSynced(synced: Boolean) {
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean("geocodingZipcodeSynced", synced).apply()
}

/** A signed-in user whose people data has not been synced yet. */
fun shouldSyncPeople(): Boolean = PrefsStore.isSignedIn && !MixpanelMetadata.isPeopleDataSynced()

fun getGenderLabel(sex: String): String? =
    when (sex.uppercase(Locale.US)) {
        "M", "MALE" -> "Male"
        "F", "FEMALE" -> "Female"
        else -> null
    }

/** Whole years since a "yyyy-MM-dd..." birth date. */
fun getAge(birthDate: String): Int? {
    val birth = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthDate.take(10)) }.getOrNull() ?: return null
    val born = Calendar.getInstance().apply { time = birth }
    val now = Calendar.getInstance()
    var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
    // Drops a year if this year's birthday is still ahead. Born 2000-06-15 and checked on
    // 2024-03-01, the years give 24; day 61 comes before day 167, so the result is 23.
    if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--
    return age
}

fun isNotificationEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

fun getLocationPermissionLevel(context: Context): String {
    val granted = { permission: String -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED }
    return when {
        !granted(Manifest.permission.ACCESS_FINE_LOCATION) -> "Denied"
        // Before Android 10 there is no separate background location permission, so fine location
        // alone counts as "Always".
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> "Always"
        else -> "When In Use"
    }
}
