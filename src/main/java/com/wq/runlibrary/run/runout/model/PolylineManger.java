/*
 * Draws a running track on a map as coloured two-point polylines, one for each pair of consecutive
 * points, and keeps start, end and avatar markers in place. Points are kept in one static list,
 * shared by every instance, that drawLine appends to, resetRunPoints replaces and stopRun empties.
 * Methods that read or change that list are synchronized on the instance, and resetRunPoints posts
 * the redraw to the UI thread through ResetRunPointsRunnable. The avatar marker starts with the
 * layout's default look and is swapped for a circular image once an asynchronous load succeeds.
 */
package com.wq.runlibrary.run.runout.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wq.runlibrary.R;
import com.wq.runlibrary.model.RunPoint;
import com.wq.runlibrary.util.CircleTransform;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PolylineManger implements IPolylineControl {

    private AMap aMap;

    private MapView mapView;
    public Marker mMarkerStart;
    public Marker mSelfMaker;
    public Marker mMakerEnd;
    public String avatar="";
    private ImageView ivAvtar=null;
    private View view;
    private Activity context;
    /**
     * Static, so the stored track belongs to the class and is seen by every instance.
     */
    private static LinkedList<RunPoint> runPoints=new LinkedList<>();

    public PolylineManger(Activity context,MapView mapView,String avatar){
        this.mapView=mapView;
        this.context=context;
        this.avatar=avatar;
        if(aMap==null) {
            aMap = mapView.getMap();
            // Sets map type 1, turns off the location button, rotate and tilt gestures, indoor
            // switch, zoom controls, traffic, indoor map and buildings, and turns the my-location
            // layer on.
            aMap.setMapType(1);
            UiSettings uiSettings=aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setIndoorSwitchEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            aMap.setTrafficEnabled(false);
            aMap.showIndoorMap(false);
            aMap.showBuildings(false);
            aMap.setMyLocationEnabled(true);
        }
        markInit();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onResum() {
        mapView.onResume();
    }



    @Override
    public void markInit() {
        // Markers are added only while none exist, so a repeat call, as from hasLocation,
        // does not duplicate them.
        if(mMarkerStart==null&&mMakerEnd==null&&mSelfMaker==null){
            // The avatar marker is first built from the bare layout; loadUserIcon replaces it
            // later if an image arrives.
            view= LayoutInflater.from(context).inflate(R.layout.map_avatar_view,null);
            ivAvtar= (ImageView) view.findViewById(R.id.avatar_map_marker_userface);
            mSelfMaker=aMap.addMarker(new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromView(view)).draggable(false));

            loadUserIcon(avatar);

            // Start and end markers are centred on their point by the 0.5 anchors.
            mMarkerStart=aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f,0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_run_start))
                    .draggable(true));
            mMakerEnd=aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f,0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_run_end))
                    .draggable(true));
        }
    }
    /**
     * Loads the avatar off the main thread and swaps the avatar marker's icon on the UI thread.
     */
    public class showAvatarTask extends AsyncTask<String,Integer,Bitmap>{

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Blocks until the image is ready, cropped to a circle at 90 by 90 pixels; it
                // reads the instance's avatar URL, not the passed parameter.
                return Glide.with((Activity) context).load(avatar).asBitmap().
                        transform(new CircleTransform(context)).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(90,90).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Returned after an interrupt or load failure, and the marker then keeps its default
            // icon.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap!=null) {
                // The position is saved first because the marker is removed and rebuilt, with a
                // fresh view holding the bitmap as its icon.
                LatLng latLng=mSelfMaker.getPosition();
                mSelfMaker.remove();
                view = LayoutInflater.from(context).inflate(R.layout.map_avatar_view, null);
                ivAvtar = (ImageView) view.findViewById(R.id.avatar_map_marker_userface);
                ivAvtar.setImageBitmap(bitmap);
                mSelfMaker = aMap.addMarker(new MarkerOptions().
                        icon(BitmapDescriptorFactory.fromView(view)).draggable(false));
                mSelfMaker.setPosition(latLng);
            }
        }
    }
    public void loadUserIcon(String url){
        // A null or empty URL skips loading.
        if(!TextUtils.isEmpty(url)){
            new showAvatarTask().execute(url);
        }
    }

    public void addRunPoint(RunPoint runPoint){
        if(runPoint!=null){
            drawLine(runPoint);
        }

    }

    /**
     * Replaces the shared list while holding the lock, then draws on the UI thread; with a null
     * context the list changes but nothing is drawn.
     */
    public synchronized void resetRunPoints(List<RunPoint> runPointList){
        runPoints.clear();
        runPoints.addAll(runPointList);
        if(context!=null)
            context.runOnUiThread(ResetRunPointsRunnable.create(this));
    }

    final void redrawRunPoints(){
        restoreDrawLine(runPoints,true);
    }
    public void changeAnimate(LatLng latLng,float level,boolean isAnim){
        // The camera position uses tilt 0 and bearing 0 at the given zoom level.
        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,level,0,0)),isAnim);
    }

    private void changeCamera(CameraUpdate update,boolean isAnim){
        if(isAnim){
            // The animation lasts 1200 ms and has no callback.
            aMap.animateCamera(update,1200,null);
        }else{
            aMap.moveCamera(update);
        }
    }

    @Override
    public void hasLocation(AMapLocation mapLocationNew) {
        LatLng latLng=new LatLng(mapLocationNew.getLatitude(),mapLocationNew.getLongitude());
        // Every fix recentres the camera at zoom 18.
        changeAnimate(latLng,18,true);
        // Before any track point exists, the end and avatar markers follow the live location.
        if(runPoints.isEmpty()){
            if(mMarkerStart==null&&mMakerEnd==null&&mSelfMaker==null){
                markInit();
            }
            changeLastMark(latLng);
        }
    }

    // Redraws the stored track; the list argument is not used.
    @Override
    public synchronized void restoreDrawLine(List<RunPoint> pointList,boolean isAnim) {
        if(runPoints.size()>0){
            changeRunMark(isAnim);
            int size=runPoints.size();
            // For n points this draws n-1 segments; with 3 points, segments 0–1 and 1–2. It calls
            // the two-point overload, so the list is not extended again.
            for (int i=0;i<size-1;i++){
                RunPoint runPointEnd=runPoints.get(i+1);
                drawLine(runPoints.get(i),runPointEnd);
            }
        }
    }

    @Override
    public synchronized void drawLine(RunPoint runPoint) {
        if(runPoint!=null) {
            // The first point draws no line; it is stored and marks the start.
            if(runPoints.isEmpty()){
                runPoints.add(runPoint);
                changeFirstMark(null);
            }else {
                // The segment is drawn before appending, since getLast must still return the
                // previous point.
                RunPoint runPointStart=runPoints.getLast();
                drawLine(runPointStart,runPoint);
                runPoints.add(runPoint);
            }
        }
    }

    private synchronized void drawLine(RunPoint runPointStart,RunPoint runPointEnd){
        if(runPointStart!=null&&runPointEnd!=null){
            // Each segment moves the start marker to the first stored point and the end and avatar
            // markers to the segment's end.
            changeFirstMark(null);
            changeLastMark(runPointEnd.getLatlng());
            aMap.addPolyline((new PolylineOptions()
                    .add(runPointStart.getLatlng(),runPointEnd.getLatlng())
                    .color(getSpeedColor(runPointEnd.getSpeed()))
                    .width(14)));
        }
    }
    @Override
    public void stopRun() {
        // clear removes all markers and lines, so the marker fields are nulled to let markInit's
        // guard pass and add new ones.
        aMap.clear();
        mMarkerStart=null;
        mMakerEnd=null;
        mSelfMaker=null;
        runPoints.clear();
        markInit();
    }
    public void changeRunMark(boolean isAnim){
        int size=runPoints.size();
        changeFirstMark(null);
        // Requires a non-empty list: with size 0, get(-1) throws; restoreDrawLine checks size
        // first.
        RunPoint runPointEnd=runPoints.get(size-1);
        changeLastMark(runPointEnd.getLatlng());
        if(isAnim)
            changeAnimate(runPointEnd.getLatlng(),18,true);
    }

    @Override
    public void changeFirstMark(LatLng latLng) {
        if(!runPoints.isEmpty()) {
            // A null argument means the first stored point; with an empty list nothing moves.
            if (latLng == null) {
                latLng = runPoints.getFirst().getLatlng();
            }
            if (mMarkerStart != null) {
                mMarkerStart.setPosition(latLng);
            }
        }
    }

    @Override
    public void changeLastMark(LatLng latLng) {
        // The avatar marker moves with the end marker, and neither moves when the end marker is
        // missing.
        if(latLng!=null&&mMakerEnd!=null){
            mMakerEnd.setPosition(latLng);
            if(mSelfMaker!=null)
                mSelfMaker.setPosition(latLng);
        }
    }

    public int getSpeedColor(float speed){
        int color;
        // Checked in ascending order, so the first bound above speed wins; a speed of 0.3 fails
        // the first check and passes the second, giving "#F57C23". Any speed of 2 or more gets
        // "#36F523".
        if(speed<0.1f){
            color=Color.parseColor("#E44B00");
        }else if(speed<0.5){
            color=Color.parseColor("#F57C23");
        }else if(speed<1){
            color=Color.parseColor("#F5C123");
        }else if(speed<2){
            color=Color.parseColor("#8EF523");
        }else if(speed<10){
            color=Color.parseColor("#36F523");
        }else{
            color=Color.parseColor("#36F523");
        }
        return color;

    }
}
