/*
 * Shows a map as a compound layout: a RunInMapImageView, a mask view, and one or two
 * RunInMapAvatarComm marker layers for the owner and a friend. Callers register users through
 * InitUser, then load a map with initRunInMaptView or iniWorldMapView. Both take the background,
 * mask, description and points from the MapsFactory's current map and install the avatar layers on
 * the image view. Refresh passes step counts divided by three to the image view. onDestroy tears
 * down the factory, the image view and the avatar layers.
 */
package com.wq.runlibrary.run.runin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wq.runlibrary.R;
import com.wq.runlibrary.model.User;
import com.wq.runlibrary.run.runin.model.MapsFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RunInHouseMapView extends RelativeLayout {
    private RunInMapImageView surfaceViewIns;
    private TextView map_bg_id_mask;
    private JSONObject mapDescription;
    private Context mContext=null;
    private MapsFactory mapFac=null;
    private RunInMapAvatarComm mapAvatarComm=null;

    public RunInMapAvatarComm getMapAvatarCommFs() {
        return mapAvatarCommFs;
    }

    private RunInMapAvatarComm mapAvatarCommFs=null;

    public RunInMapAvatarComm getMapAvatarComm() {
        return mapAvatarComm;
    }

    public RunInHouseMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        // Inflating attaches the layout to this view, which is what lets the findViewById calls
        // below find its children.
        LayoutInflater.from(mContext).inflate(R.layout.fr_runin_canvas_map,this);
        surfaceViewIns=findViewById(R.id.map_bg_id_v);
        mapAvatarComm=(RunInMapAvatarComm)findViewById(R.id.avatar_comm_map_us);
        map_bg_id_mask=findViewById(R.id.map_bg_id_mask);
        if(mapFac==null){
            mapFac=new MapsFactory(mContext);
        }
    }
   public synchronized  int getLap(){
      return   surfaceViewIns.getUsersRing();
   }
   /**
    * Registers only the owner on the main layer, and returns false when that layer was not found
    * in the layout.
    */
   public synchronized boolean InitUser(String uid,String avatar,int sex){
       if(mapAvatarComm==null){
           return false;
       }else{
           return mapAvatarComm.InitUsers(uid, avatar, sex);
       }

   }
    /**
     * Sets the user as the other runner on the main layer; on success it looks up the friend layer
     * once and registers the same user there as that layer's own runner.
     */
    public synchronized  boolean InitUser(User user){
      boolean success =mapAvatarComm.InitUsersOfComm(user);
      if(success){
          if(mapAvatarCommFs==null) {
              mapAvatarCommFs = (RunInMapAvatarComm) findViewById(R.id.avatar_comm_map_friend);
          }
        return   mapAvatarCommFs.InitUsers(user);

      }
       return  false;
    }

    public  synchronized  void ClearFriend(){
     // Applies the same step reset as ClearStepData and also hides the friend layer's marker
     // wrapper.
     surfaceViewIns.SetStep(0,-1);
     if(mapAvatarCommFs!=null) {
         mapAvatarCommFs.UninstallMapAvatarCom();
     }
    }
    public   synchronized  void  ClearStepData(){
        surfaceViewIns.SetStep(0,-1);
    }

    /**
     * With isInitUserName false, success stays false, so nothing changes and false is returned.
     * With true, the user is registered, both avatar layers are rebuilt, and the image view gets
     * step -1 with centerPointIndex.
     */
    public  synchronized  boolean InitUserAfter(User user,int centerPointIndex,boolean isInitUserName){
          boolean success=false;
        if(isInitUserName){
            success=InitUser(user);
        }
        if(success){
            if(isInitUserName) {
                initAvatarView();
            }
          surfaceViewIns.SetStep(-1,centerPointIndex);
        }
        return  success;
    }

    private  boolean initContentView( ) throws Exception {
        if(mapFac!=null){
            // Both texts must be non-empty; GetMapInfo() creates a random map first if none is
            // current yet.
            if(mapFac.GetMapInfo().GetMapDes().isEmpty()||mapFac.GetMapInfo().GetMapAttr().isEmpty()){
                throw  new Exception("地图信息为空!");
            }else{
                return  initMap();
            }
        }else {
            throw  new Exception("地图信息为空!");
        }

    }


    /**
     * GetMapInfo(MapId) makes that map the factory's current one, which initContentView works on.
     * A MapId of 0 or less keeps the current map.
     */
    public boolean  initRunInMaptView(int MapId) throws  Exception {
          if(MapId>0){
              if(mapFac==null){
                  mapFac=new MapsFactory(mContext);
              }
             mapFac.GetMapInfo(MapId);
          }
          return initContentView();
    }

    public boolean iniWorldMapView(int MapId) throws  Exception{
        // A factory created here has no city map chosen yet, so initContentView falls back to a
        // random map; only an existing factory switches to the city's map.
        if(MapId>0){

            if(mapFac==null) {
                mapFac=new MapsFactory(mContext);
            }else{
                mapFac.GetWorldMapWithCityId(MapId);
            }
        }
        return  initContentView();
    }
    private synchronized  boolean initMap( ) throws  Exception {
              // Every GetMapInfo() call here returns the same current map, so all four values come
              // from one map.
              SetMapBgMask(mapFac.GetMapInfo().GetMapBg(),mapFac.GetMapInfo().GetMapMask());
              SetMapDescription(mapFac.GetMapInfo().GetMapDes());
              SetMapPointsToMap(mapFac.GetMapInfo().GetMapAttr());
              initAvatarView();
        return  true;
    }
    private  synchronized void  initAvatarView(){
        // The friend layer exists only after InitUser(User) has succeeded; in that case both
        // layers are rebuilt and handed to the image view together.
        if(mapAvatarCommFs!=null) {
            initAvatar(mapAvatarComm,mapAvatarCommFs);
        }else{
            initAvatar(mapAvatarComm);
        }
    }
    private void initAvatar(RunInMapAvatarComm mapAvatarComm){
        mapAvatarComm.InitMapAvatarComm();
        surfaceViewIns.SetMapAvatar(mapAvatarComm);
    }
    private void initAvatar(RunInMapAvatarComm mapAvatarComm,RunInMapAvatarComm mapAvatarCommFs){
        mapAvatarComm.InitMapAvatarComm();
        mapAvatarCommFs.InitMapAvatarComm();
        surfaceViewIns.SetMapAvatarComm(mapAvatarComm,mapAvatarCommFs);
    }

    public void Refresh(int step){
        if(!mapAvatarComm.IsEmptyUsers()){
            // For example, 10 steps become floor(10 / 3.0) = 3. Nothing is redrawn while the main
            // layer has no registered user.
            surfaceViewIns.SetStep( (int) Math.floor(step / 3.0));
            surfaceViewIns.invalidate();
        }

    }
    public void Refresh(int ownerStep,int friendStep){
        // Redraws only when the main layer has both its own runner and the other runner set.
        if(!mapAvatarComm.IsEmptyCommUs()) {
            surfaceViewIns.SetStep((int) Math.floor(ownerStep / 3.0), (int) Math.floor(friendStep / 3.0));
            surfaceViewIns.invalidate();
        }

    }
  public synchronized void  SetMapBgMask( Bitmap bgSrc, Bitmap markSrc){
        // The bitmaps are used as view backgrounds, so they stretch to each view's size.
        surfaceViewIns.setBackgroundDrawable(new BitmapDrawable(bgSrc));
        map_bg_id_mask.setBackgroundDrawable(new BitmapDrawable(markSrc));
    }
    private synchronized   boolean SetMapPointsToMap(String strAttr) throws JSONException {

         return surfaceViewIns.SetMapAttrsOfInfo(strAttr);
    }

    public synchronized void SetMapDescription(String str) throws JSONException {
       // Null or empty text keeps the previous description, and malformed JSON throws
       // JSONException.
       if(str!=null&&str.length()>0){
            this.mapDescription=new JSONObject(str);
       }
    }

    public int getMapId() {

          // Creates a random map first if none is current yet.
          return   mapFac.GetMapInfo().GetMapId();
    }

    /**
     * The factory goes first, which recycles the current map's bitmaps, followed by the image view
     * and both avatar layers. Every reference is then cleared, so the view cannot be used
     * afterwards.
     */
    public  void onDestroy(){

        if(mapFac!=null){
           mapFac.onDestroy();
        }
        if(surfaceViewIns!=null){
            surfaceViewIns.onDestroy();
        }
        if(mapAvatarComm!=null){
            mapAvatarComm.onDestroy();
        }
        if(mapAvatarCommFs!=null){
            mapAvatarCommFs.onDestroy();
        }
        mContext=null;
        mapDescription=null;
        mapFac=null;
        map_bg_id_mask=null;
        surfaceViewIns=null;
        mapAvatarComm=null;
        mapAvatarCommFs=null;
    }
}
