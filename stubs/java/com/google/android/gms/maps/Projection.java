// Stand-in for Play services' Projection: Web-Mercator between screen pixels and LatLng, camera target at the view's centre, 256 px world at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final PointF cameraWorld;
    private final float centreX;
    private final float centreY;

    Projection(LatLng target, float zoom, int viewWidth, int viewHeight) {
        // Takes 256 pixels for the world at zoom 0 at any density, whereas the real map takes 256
        // dp and so spreads points wider on dense screens.
        worldSize = 256 * Math.pow(2, zoom);
        cameraWorld = world(target);
        centreX = viewWidth / 2f;
        centreY = viewHeight / 2f;
    }

    private PointF world(LatLng latLng) {
        double sinLat = Math.sin(Math.toRadians(latLng.latitude));
        return new PointF((float) ((latLng.longitude + 180) / 360 * worldSize),
                (float) ((0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize));
    }

    PointF toScreen(LatLng latLng) {
        PointF w = world(latLng);
        return new PointF(w.x - cameraWorld.x + centreX, w.y - cameraWorld.y + centreY);
    }

    /** Pixels per metre on the ground at a latitude. */
    float pixelsPerMetre(double latitude) {
        return (float) (worldSize / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude))));
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = toScreen(location);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - centreX + cameraWorld.x;
        double y = point.y - centreY + cameraWorld.y;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(lat, x / worldSize * 360 - 180);
    }
}
