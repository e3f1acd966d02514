// Stand-in for Play services' UiSettings: which map controls and gestures are on (the stand-in map has none to show).
package com.google.android.gms.maps;

public final class UiSettings {
    boolean rotateGestures = true, zoomGestures = true, compass = true, myLocationButton = true, zoomControls;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
