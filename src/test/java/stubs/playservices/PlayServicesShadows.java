// Stand-in for the Google Play services host under Robolectric (no Play services app runs there):
// shadows of the served play-services-location 17.0.0 clients that answer from the location
// Robolectric's LocationManager holds and keep the geofences registered with them.
// Named in src/test/resources/robolectric.properties, so every Robolectric run uses them.
package stubs.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesShadows {
    /** The geofences registered now, by request id, with the intent each one fires. */
    public static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    public static final Map<String, PendingIntent> geofenceIntents = new LinkedHashMap<>();

    private PlayServicesShadows() {}

    /** Fires a geofence transition (Geofence.GEOFENCE_TRANSITION_*) of registered geofences at a place, as Play services would: each one's intent gets the event. */
    public static void fire(int transition, Location at, String... ids) throws PendingIntent.CanceledException {
        Map<PendingIntent, ArrayList<byte[]>> byIntent = new LinkedHashMap<>();
        for (String id : ids) {
            byIntent.computeIfAbsent(geofenceIntents.get(id), k -> new ArrayList<>()).add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofences.get(id)));
        }
        for (Map.Entry<PendingIntent, ArrayList<byte[]>> e : byIntent.entrySet()) {
            e.getKey().send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", e.getValue())
                .putExtra("com.google.android.location.intent.extra.triggering_location", at));
        }
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix the LocationManager holds, or null. */
    static Location current() {
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER}) {
            Location l = locationManager().getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        /**
         * Both overloads return 0 (ConnectionResult.SUCCESS) whatever is installed. The second
         * ignores minVersion. The real GoogleApiAvailability checks the installed Play services.
         */
        @Implementation protected int isGooglePlayServicesAvailable(Context context) { return 0; }
        @Implementation protected int isGooglePlayServicesAvailable(Context context, int minVersion) { return 0; }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        @Implementation protected Task<Location> getLastLocation() { return Tasks.forResult(current()); }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            listeners.put(callback, listener);
            Looper target = looper != null ? looper : Looper.getMainLooper();
            // The LocationRequest's interval, priority and other settings are ignored. Updates
            // always come from the GPS provider with no minimum time or distance, and the current
            // fix is posted at once.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, target);
            Location now = current();
            if (now != null) new Handler(target).post(() -> { if (listeners.get(callback) == listener) listener.onLocationChanged(now); });
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) locationManager().removeUpdates(listener);
            return Tasks.forResult(null);
        }
    }

    @Implements(SettingsClient.class)
    public static class ShadowSettingsClient {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // The request is ignored and only the GPS provider is consulted. A disabled provider
            // fails with SETTINGS_CHANGE_UNAVAILABLE, never with a resolvable error as the real
            // client can give.
            if (!locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
            }
            LocationSettingsResponse response = new LocationSettingsResponse();
            response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
            return Tasks.forResult(response);
        }
    }

    @Implements(GeofencingClient.class)
    public static class ShadowGeofencingClient {
        @Implementation
        protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            // The request's initial trigger is ignored, so no transition is sent for a device
            // already inside. Transitions reach the intent only through fire.
            for (Geofence g : request.getGeofences()) {
                geofences.put(g.getRequestId(), g);
                geofenceIntents.put(g.getRequestId(), intent);
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(PendingIntent intent) {
            geofenceIntents.entrySet().removeIf(e -> {
                boolean match = e.getValue().equals(intent);
                if (match) geofences.remove(e.getKey());
                return match;
            });
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(List<String> ids) {
            geofences.keySet().removeAll(ids);
            geofenceIntents.keySet().removeAll(ids);
            return Tasks.forResult(null);
        }
    }
}
