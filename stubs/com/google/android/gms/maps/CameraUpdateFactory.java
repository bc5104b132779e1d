// Stand-in for Google Maps' CameraUpdateFactory (not served by a registry).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(latLng, zoom); }
    public static CameraUpdate newCameraPosition(CameraPosition p) { return new CameraUpdate(p.target, p.zoom); }
}
