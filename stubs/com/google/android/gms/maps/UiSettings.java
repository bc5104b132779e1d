// Stand-in for Google Maps' UiSettings (not served by a registry): keeps the switches it is given.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Zoom controls start on here; the real UiSettings starts them off.
     */
    private boolean zoomControls = true, compass = true, myLocationButton = true, mapToolbar = true;
    private boolean zoomGestures = true, scrollGestures = true, rotateGestures = true, tiltGestures = true;

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public boolean isCompassEnabled() { return compass; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean b) { mapToolbar = b; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setZoomGesturesEnabled(boolean b) { zoomGestures = b; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setScrollGesturesEnabled(boolean b) { scrollGestures = b; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public void setRotateGesturesEnabled(boolean b) { rotateGestures = b; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public void setTiltGesturesEnabled(boolean b) { tiltGestures = b; }
    public void setAllGesturesEnabled(boolean b) { zoomGestures = scrollGestures = rotateGestures = tiltGestures = b; }
}
