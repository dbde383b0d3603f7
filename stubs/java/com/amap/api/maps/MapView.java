// Stand-in for the AMap map SDK (see AMap): the view that shows a map. It draws the map's lines
// and markers scaled to fit the view, on a plain background; the lifecycle calls have nothing
// to load or free.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final float MARGIN = 16f;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null, 0, new AMap());
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, new AMap());
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, new AMap());
    }

    MapView(Context context, AMap map) {
        this(context, null, 0, map);
    }

    private MapView(Context context, AttributeSet attrs, int defStyleAttr, AMap map) {
        super(context, attrs, defStyleAttr);
        this.map = map;
        map.attach(this);
        setBackgroundColor(0xffeeeeee);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub; the SDK's MapView creates its map in onCreate and frees it in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        List<Polyline> lines = map.getPolylines();
        List<Marker> markers = map.getMapScreenMarkers();
        List<LatLng> all = new ArrayList<LatLng>();
        for (Polyline line : lines) {
            all.addAll(line.getPoints());
        }
        for (Marker marker : markers) {
            if (marker.getPosition() != null) {
                all.add(marker.getPosition());
            }
        }
        if (all.isEmpty() || getWidth() <= 2 * MARGIN || getHeight() <= 2 * MARGIN) {
            return;
        }
        // Fits every point into the view and ignores the camera's target and zoom, whereas the SDK
        // draws the area the camera shows.
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng p : all) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        double span = Math.max(Math.max(north - south, east - west), 1e-9);
        float scale = (float) ((Math.min(getWidth(), getHeight()) - 2 * MARGIN) / span);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : lines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                LatLng a = points.get(i - 1);
                LatLng b = points.get(i);
                canvas.drawLine(x(a, west, scale), y(a, north, scale), x(b, west, scale), y(b, north, scale), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffd32f2f);
        // Each marker is drawn as a fixed red dot, and its icon and anchor are ignored, unlike the
        // SDK, which draws the marker's icon.
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            if (p != null) {
                canvas.drawCircle(x(p, west, scale), y(p, north, scale), 8f, paint);
            }
        }
    }

    private static float x(LatLng p, double west, float scale) {
        return MARGIN + (float) (p.longitude - west) * scale;
    }

    private static float y(LatLng p, double north, float scale) {
        return MARGIN + (float) (north - p.latitude) * scale;
    }
}
