/*
 * Holds one current map for a view and builds it as a MapsInstance. The map can come from an
 * explicit id, from a city id mapped to a map id, or from a random pick out of a pool of ids. Each
 * of these replaces mapAbs, and GetMapInfo() without an id returns that current map, creating a
 * random one only when none exists yet. onDestroy drops the context and the pool and destroys the
 * current map.
 */
package com.wq.runlibrary.run.runin.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapsFactory {
    private Context mContext=null;
    protected List<Integer> Maps=new ArrayList<Integer>();
    /**
     * Pool of map ids used for random picks; with its single entry a random pick always yields map
     * 1.
     */
    private  int[] runInHouse={1};
    private MapsAbstract mapAbs=null;

    public MapsFactory(Context context){
        this.mContext=context;
    }
    private  void initMap(){
        for (int res:runInHouse){
            Maps.add(res);
        }
    }
    private synchronized  void getMapsInfoWihtRandom(){
        if(Maps.size()<1){
            initMap();
        }
        // Shuffling and then taking index 0 picks a random id from the pool.
        Collections.shuffle(Maps);
        mapAbs=new MapsInstance(mContext,Maps.get(0));

    }
    /**
     * The new instance becomes the current map, as in GetWorldMapWithCityId.
     */
    public  MapsAbstract GetMapInfo(int MapId){
        mapAbs=new MapsInstance(mContext,MapId);
        return mapAbs;
    }
    public  MapsAbstract GetMapInfo(){
        if(mapAbs!=null){
            return mapAbs;
        }else {
            getMapsInfoWihtRandom();
            return mapAbs;
        }
    }
    public  synchronized MapsAbstract GetWorldMapWithCityId(int cityId){
        // City 1 stays map 1, while city 2 becomes map 3 and city 5 becomes map 6.
        if(cityId>=2){// 城市号 2 及以上对应下一个地图号
            cityId++;
        }

        mapAbs=new MapsInstance(mContext,cityId);
        return  mapAbs;
    }

    /**
     * The map's onDestroy recycles its bitmaps before the reference is dropped.
     */
    private void release(){
        if(mapAbs!=null){
            mapAbs.onDestroy();
            mapAbs=null;
        }

    }
    public  void  onDestroy(){
        mContext=null;
        if(Maps!=null){
            Maps.clear();
            Maps=null;
        }
        release();

    }
}
