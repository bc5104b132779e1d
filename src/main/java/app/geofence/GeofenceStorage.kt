/*
 * Stores one SimpleGeofence as JSON in the global shared preferences, under the key from
 * R.string.pref_db_geofence, and reads it back. Each save overwrites the previous entry. A load
 * returns null when nothing is stored, when the stored value is blank, or when the JSON cannot be
 * parsed.
 */
package app.geofence

import android.content.Context
import app.either.Either
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R
import com.google.gson.JsonSyntaxException

fun Context.saveGeofence(simpleGeofence: SimpleGeofence)
{
    AllPointRewardsApplication.instance.globalSharedPreferences.edit().putString(
        getString(
            R.string.pref_db_geofence
        ),com.evrovia.allpointsrewards.view.toJson(simpleGeofence)
    ).apply()
}
fun loadGeofence() : SimpleGeofence?{
    return AllPointRewardsApplication.instance.globalSharedPreferences.getString(
        AllPointRewardsApplication.instance
            .getString(R.string.pref_db_geofence), ""
    )
        .nullIfBlank()
        ?.let {
            // Only JsonSyntaxException is caught. The Either below then collapses to the geofence,
            // or to null on a parse failure.
            try {
                gsonInstance.fromJson(it, SimpleGeofence::class.java).let { Either.right(it) }
            } catch (t: JsonSyntaxException) {
                Either.left(t)
            }
        }?.let { result: Either<JsonSyntaxException, SimpleGeofence> ->
            when (result) {
                is Either.Left -> {
                    result.value
                    null
                }
                is Either.Right -> result.value
            }
        }
}
