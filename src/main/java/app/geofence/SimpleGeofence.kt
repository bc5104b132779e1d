/*
 * Holds the fields of one circular geofence and builds a Play Services Geofence from them, using
 * the numeric id as its string request id. The same object is what saveGeofence writes as JSON and
 * loadGeofence reads back.
 */
package app.geofence

import com.google.android.gms.location.Geofence

class SimpleGeofence(
    private val geofenceId: Long,
    private val latitude: Double,
    private val longitude: Double,
    private val radius: Float,
    private val expirationDuration: Long,
    private val transitionTypes: Int
) {
    fun toGeofence(): Geofence {

        // Create a Geofence builder
        return Geofence.Builder()
            .setRequestId(geofenceId .toString())
            .setTransitionTypes(transitionTypes)
            .setCircularRegion(latitude, longitude, radius)
            .setExpirationDuration(expirationDuration)
            .setNotificationResponsiveness(0)
            .build()
    }
}
