// Stand-in for Google Maps' GoogleMap (not served by a registry): keeps the markers, camera and settings it is given, so a run can read them.
package com.google.android.gms.maps;

import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled, trafficEnabled, buildingsEnabled, indoorEnabled;
    public OnMapClickListener onMapClickListener;
    public OnMarkerClickListener onMarkerClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public InfoWindowAdapter infoWindowAdapter;

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() { return markers; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }
    public void moveCamera(CameraUpdate update) { cameraPosition = update.apply(cameraPosition); }
    /**
     * This jumps at once with no animation, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }
    public CameraPosition getCameraPosition() { return cameraPosition; }
    public UiSettings getUiSettings() { return uiSettings; }
    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public boolean isBuildingsEnabled() { return buildingsEnabled; }
    public void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    public boolean isIndoorEnabled() { return indoorEnabled; }
    /**
     * This always returns true, whereas the real map can report that indoor maps could not be
     * enabled.
     */
    public boolean setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; return true; }
    public void setOnMapClickListener(OnMapClickListener l) { onMapClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { onInfoWindowClickListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    /** No tiles load here: the map counts as loaded at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) { if (callback != null) callback.onMapLoaded(); }
}
