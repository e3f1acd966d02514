// Stand-in for Play services' GoogleMap: a map without tiles that keeps the camera and what the app adds, and draws the overlays and lines on its view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final float MAX_ZOOM = 21;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<GroundOverlay> overlays = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private float minZoom;
    private LatLng target = new LatLng(0, 0);
    private float zoom;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        zoom = Math.max(zoom, minZoom);
        view.invalidate();
    }

    /** There is no location source here: the map shows no location either way. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = Math.max(minZoom, Math.min(MAX_ZOOM, update.zoom));
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay[] added = new GroundOverlay[1];
        added[0] = new GroundOverlay(options, () -> {
            overlays.remove(added[0]);
            view.invalidate();
        });
        overlays.add(added[0]);
        view.invalidate();
        return added[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public void clear() {
        overlays.clear();
        polylines.clear();
        view.invalidate();
    }

    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        MapView(Context context) {
            super(context);
        }

        /** A real map takes every touch for its pan and zoom gestures; this one takes them and does nothing. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only satellite gets its own colour. Every other type, hybrid, terrain and none
            // included, paints the same plain background, whereas the real map draws different
            // tiles, or none.
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? Color.rgb(46, 84, 46) : Color.rgb(232, 230, 222));
            Projection projection = getProjection();
            paint.setStyle(Paint.Style.STROKE);
            // Lines are always drawn first, and so lie beneath every ground overlay whatever its
            // z-index. The real map stacks lines and overlays together by z-index.
            for (Polyline line : polylines) {
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                PointF last = null;
                for (LatLng point : line.points) {
                    PointF p = projection.toScreen(point);
                    if (last != null) canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                    last = p;
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            List<GroundOverlay> byZ = new ArrayList<>(overlays);
            byZ.sort((a, b) -> Float.compare(a.zIndex, b.zIndex));
            for (GroundOverlay overlay : byZ) {
                Bitmap bitmap = overlay.image == null ? null : overlay.image.getBitmap(getResources());
                // An overlay without an image is kept and simply not drawn here, whereas the real
                // map refuses to add options that have no image.
                if (bitmap == null) continue;
                PointF centre = projection.toScreen(overlay.position);
                float scale = projection.pixelsPerMetre(overlay.position.latitude);
                float w = overlay.width * scale / 2, h = overlay.height * scale / 2;
                paint.setAlpha(Math.round((1 - overlay.transparency) * 255));
                canvas.save();
                canvas.translate(centre.x, centre.y);
                canvas.rotate(overlay.bearing);
                canvas.drawBitmap(bitmap, null, new RectF(-w, -h, w, h), paint);
                canvas.restore();
            }
        }
    }
}
