/*
 * Holds one map whose texts and bitmaps are read eagerly from the asset folder maps/<id> during
 * construction, so the getters only return what was loaded then. onDestroy recycles both bitmaps
 * and clears both texts, so every getter except GetMapId returns null afterwards.
 */
package com.wq.runlibrary.run.runin.model;

import android.content.Context;
import android.graphics.Bitmap;

public class MapsInstance extends  MapsAbstract {
    private int mapId;
    private  String mapDes=null;
    private String mapAttr=null;
    private Bitmap mapBg=null;
    private Bitmap mapMask=null;
    public  MapsInstance(Context context,int MapId){
        this.mapId=MapId;
        initMaps(context);
    }
    @Override
    public void initMaps(Context context) {
        // For id 3 this reads maps/3/info.json, maps/3/point.json, maps/3/bg.jpg and
        // maps/3/mask.png; a text file that cannot be read leaves its field null.
        String mapName="maps/"+this.mapId;
        mapDes=GetMapsInfoWithId(context,mapName+"/info.json");
        mapAttr=GetMapsInfoWithId(context,mapName+"/point.json");
        mapBg= GetMapsBackgroudWithId(context,mapName+"/bg.jpg");
        mapMask= GetMapsBackgroudWithId(context,mapName+"/mask.png");

    }

    @Override
    public String GetMapDes() {
        return this.mapDes;
    }

    @Override
    public String GetMapAttr() {
        return this.mapAttr;
    }

    @Override
    public Bitmap GetMapBg() {
        return mapBg;
    }

    @Override
    public Bitmap GetMapMask() {
        return mapMask;
    }

    @Override
    public int GetMapId() {
        return this.mapId;
    }

    private void release() {
        if(mapBg!=null){
            mapBg.recycle();
            mapBg=null;
        }
        if(mapMask!=null){
            mapMask.recycle();
            mapMask=null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        this.mapDes=null;
        this.mapAttr=null;
        // Asks for a collection after the bitmaps are recycled; the runtime is free to ignore the
        // request.
        System.gc();
    }

}
