// Stand-in for Play services' maps GroundOverlay: an image added to a map (a copy of its options), until removed.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private static final double EARTH_RADIUS = 6371009; // metres (mean)

    public final BitmapDescriptor image;
    public final LatLng position;
    public final float width;
    public final float height;
    public final float bearing;
    public final float zIndex;
    public final float transparency;
    private final Runnable onRemove;

    public GroundOverlay(GroundOverlayOptions options, Runnable onRemove) {
        image = options.image;
        position = options.position;
        width = options.width;
        height = options.height;
        bearing = options.bearing;
        zIndex = options.zIndex;
        transparency = options.transparency;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The unrotated extent: width metres east-west, height metres north-south, around the position. */
    public LatLngBounds getBounds() {
        double dLat = Math.toDegrees(height / 2 / EARTH_RADIUS);
        double dLng = Math.toDegrees(width / 2 / (EARTH_RADIUS * Math.cos(Math.toRadians(position.latitude))));
        return new LatLngBounds(new LatLng(position.latitude - dLat, position.longitude - dLng),
                new LatLng(position.latitude + dLat, position.longitude + dLng));
    }

    public void remove() {
        onRemove.run();
    }
}
