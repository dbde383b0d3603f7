/*
 * Draws a run track on a transparent surface. loadMapData parses a JSON config holding a map width
 * and a list of track points. surfaceCreated then derives a scale ratio from the view width and a
 * screen rectangle that bounds every point. setStep gives a step count to one reusable DrawTask
 * running on a two-thread pool; the task clears the rectangle, draws the points up to that step
 * and sends the screen position of the last one through the handler. Map data must be loaded
 * before the surface is created or a step is set, since both read the point list.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvotix.yoyo.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑步地图
 */
public class RunInMapSurface extends SurfaceView implements SurfaceHolder.Callback{

	private static final String TAG="RunInMapSurface";
	private int mapWidth;
	private float mapStep;
	/**
	 * Map units per screen pixel (mapWidth divided by the view width); it stays 0 until
	 * surfaceCreated or the first toScreen call computes it.
	 */
	private float ratio;
	/**
	 * Point count to draw; surfaceCreated redraws with this value, and the default of 1 draws only
	 * the first point.
	 */
	private int step=1;
	
	/**
	 * Track points in map units, each {x, y}; replaced only when a config passes validation.
	 */
	private List<double[]> mapPoints;
	private JSONObject mapData;
	private SurfaceHolder holder;
	private Paint paint;
	private DrawTask drawTask;
	//用于通信的handler
	private Handler handler;
	/**
	 * Screen-space bounding box of all points; drawMapPoints locks and clears only this area.
	 */
	private Rect mapRect;
	RunInMapAvatarComm avatarComm;
	private ExecutorService executor;
	
	public RunInMapSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Receives the last drawn point's screen position from drawMapPoints, which runs on a pool
		// thread.
		handler=new MapHandler(this);
		holder= getHolder();
		holder.addCallback(this);
		if(drawTask==null)drawTask=new DrawTask();
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5);
		// Two threads, but startDrawTask submits only while no draw is marked running.
		executor= Executors.newFixedThreadPool(2);
		this.setFocusable(true);
	}
	
	/**
	 * Returning true consumes every touch, so events are not passed on.
	 */
	public boolean onTouchEvent(MotionEvent e){
		return true;
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		// The view width is known once the surface exists, so the ratio and rectangle are computed
		// here; mapPoints must already be loaded.
		ratio=computeRatio();
		computeRect();
		holder.setFormat(PixelFormat.TRANSPARENT);
		try {
			LogUtil.log(TAG, "surfaceCreated is execute,not refesh now");
			redraw(step);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.log(TAG, "surfaceChanged is execute,not refesh now");
	}
	private Bitmap background;
	public void loadBackground(Resources res,int resId){
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With both densities equal to the display density, the decoder does not rescale for the
		// resource's density.
		options.inDensity = RunInMapSurface.this.getResources().getDisplayMetrics().densityDpi;
		options.inTargetDensity =RunInMapSurface.this.getResources().getDisplayMetrics().densityDpi;
		Bitmap bitmap =BitmapFactory.decodeResource(res, resId,options);
		drawBackground(bitmap);
		background=bitmap;
	}
	
	public void drawBackground(Bitmap bmp){
		// lockCanvas returns null while no surface exists, and then nothing is painted.
		Canvas bac = holder.lockCanvas();
		if(bac!=null){
			drawBackgroundImage(bac, bmp);
			holder.unlockCanvasAndPost(bac);
			refreshSurface(bac);
		}
	}

	public void drawBackgroundImage(Canvas bac,Bitmap bmp){
		if (bac!=null) {
			bac.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
			// A null source rect scales the whole bitmap to fill the view, ignoring its aspect
			// ratio.
			Rect bacRect=new Rect(0, 0, RunInMapSurface.this.getWidth(), RunInMapSurface.this.getHeight());
			bac.drawBitmap(bmp,null,bacRect,paint);
		}else {
			LogUtil.log(TAG, "drawBgImage is not , bac not canvas");
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.log(TAG, "surfaceDestroyed is execute,not refesh now");
	}
	
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		synchronized (this) {
			// The pool is shut down on detach, so a reattached view needs a new pool before
			// startDrawTask will submit again.
			if(executor.isShutdown()){
				executor= Executors.newFixedThreadPool(2);
			}
		}
	}
	
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		synchronized (this) {
			executor.shutdown();
		}
	}
	
	public synchronized void applyBackgroundDrawable(Drawable bac){
		this.setBackgroundDrawable(bac);
	}
	
	public synchronized void applyBackgroundResource(int resId){
		this.setBackgroundResource(resId);
	}


	public synchronized void setAvatarComm(RunInMapAvatarComm avatarComm){
		this.avatarComm=avatarComm;
	}
	
	public synchronized void setStep(int step)throws JSONException{
		// Steps above the point count are ignored; a step equal to the count draws every point.
		if(step<=mapPoints.size()){
			this.step=step;
			startDrawTask(step);
		}
	}
	
	private synchronized float computeRatio() {
		LogUtil.log(TAG, "getRatioWithWidth is mapwidth:"+mapWidth+";-------getWidth:"+this.getWidth());
		// Example: map_width 2000 on a 1000 px wide view gives 2.0 map units per pixel.
		float spa=mapWidth/(float)this.getWidth();
		return spa;
	}
	
	public  JSONObject getMapData(){
		return mapData;
	}
	
	/**
	 * Returns the updated bound. Index 0 keeps the smaller of bound and value, index 1 the larger,
	 * and a bound of exactly 0 counts as unset and takes the value. For a minimum: bound 0 and
	 * value 5 give 5, then value 3 gives 3, then value 8 keeps 3. A coordinate of 0 sets the bound
	 * to 0, so the next point replaces it.
	 */
	private double pickBound(double coff,double cdf,int index){
		if (coff!=0&&(index>0?!(coff<cdf):!(coff>cdf))) {
			cdf=coff;
		}
		return cdf;
	}
	
	private void computeRect(){
		double[] lt=new double[]{0,0};
		double[] rb=new double[]{0,0};
		// Left/top collect the minimum x and y and right/bottom the maximum, in map units; with no
		// points all four stay 0.
		for (int i = 0; i < mapPoints.size(); i++) {
			double[] item = mapPoints.get(i);
			lt[0] =pickBound(lt[0], item[0], 0);
			lt[1] =pickBound(lt[1], item[1], 0);
			rb[0] =pickBound(rb[0], item[0], 1);
			rb[1] =pickBound(rb[1], item[1], 1);

		}
		float[] l=toScreen(lt);
		float[] r=toScreen(rb);
		int left=(int)(l[0]);
		int top=(int)(l[1]);
		int right=(int)(r[0]);
		int bottom=(int)(r[1]);
		LogUtil.log(TAG, "RECT l===="+l[0]+";:::::::::t====="+l[1]+";:::::::::r====="+r[0]+";:::::::::b====="+r[1]);
		Rect rect=new Rect(left, top, right, bottom);
		mapRect=rect;
	}
	
	/**
	 * Each entry must be an array whose first two values are numbers; extra values are dropped,
	 * and a missing value throws JSONException.
	 */
	private List<double[]> parsePoints(JSONArray arr)throws JSONException{
		List<double[]> list=new ArrayList<double[]>();
		for (int i = 0; i < arr.length(); i++) {
			JSONArray temp=arr.getJSONArray(i);
			list.add(new double[]{temp.getDouble(0),temp.getDouble(1)});
		}
		return list;
	}
	
	/**
	 * Accepts the config only when map_width is above 1, map_step is above 1000 and the point
	 * array is non-empty. A missing key or a bad point returns false instead of throwing, and
	 * mapWidth and mapStep are stored even when the check fails.
	 */
	private synchronized boolean parseMapConfig(){
		try {
			mapWidth=mapData.getInt("map_width");
			mapStep=(float)mapData.getDouble("map_step");
			JSONArray arr=mapData.getJSONArray("point");
			if(mapWidth>1&&mapStep>1000&&arr.length()>0){
				mapPoints=parsePoints(arr);
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public synchronized boolean loadMapData(String str)throws JSONException{
		// Null or empty text, or an empty object, returns false; malformed JSON throws from the
		// JSONObject constructor, and mapData is replaced even if validation then fails.
		if(str!=null&&str.length()>0){
			mapData=new JSONObject(str);
			if(mapData.length()>0){
				return parseMapConfig();
			}
		}
		return false;
	}
	
	private synchronized float[] toScreen(double[] item){
		// Computes the ratio lazily when surfaceCreated has not yet run. With ratio 2, the point
		// (600, 400) maps to (300, 200).
		if(ratio<=0){
			ratio=computeRatio();
		}
		return new float[]{(float)item[0]/ratio,(float)item[1]/ratio};
	}

	private synchronized List<double[]> subPoints(int step)throws JSONException{
		List<double[]> list=new ArrayList<double[]>();
		if(step<mapPoints.size()){
			for (int i = 0; i <=step; i++) {
				double[] se = mapPoints.get(i);
				list.add(se);
			}
		}
		return list;
	}
	
	private synchronized void refreshSurface(Canvas canvas){
		holder.lockCanvas(new Rect(0, 0, 0, 0));
		holder.unlockCanvasAndPost(canvas);
		holder.lockCanvas(new Rect(0, 0, 0, 0));
		holder.unlockCanvasAndPost(canvas);
	}
	
	private synchronized void drawMapPoints(int step)throws JSONException{
		// Only mapRect is locked; a null canvas means no surface, and nothing is drawn.
		Canvas canvas=holder.lockCanvas(mapRect);
		int lg=mapPoints.size();
		if(canvas==null){
			return;
		}
		// A step outside 0 to the point count still posts the canvas, so the lock is released.
		if(step<0||step>lg){
			holder.unlockCanvasAndPost(canvas);
			return;
		}
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		LogUtil.log(TAG, "mapPoints length is"+lg+":::::::::step is "+step);
		for (int i = 0; i < lg; i++) {
			// Draws index 0 and every index below step, stopping at the first other index: step 3
			// draws points 0, 1 and 2, and step 0 still draws point 0.
			if(!(i<=0||i<step)){
				if(step==lg){
					this.step=0;
					drawTask.applyStep(-1);
				}
				LogUtil.log(TAG, "mapPoints jump of"+lg+":::::::::step is "+step);
				break;
			}
			LogUtil.log(TAG, "forItem index of"+i+":::::::::step is "+step);
			double[] item = mapPoints.get(i);
			if(item.length>1){
				float[] se = toScreen(item);
				// The last drawn point (index step-1) goes to the handler as integer x in arg1 and
				// y in arg2; step 0 sends nothing.
				if (i==step-1) {
					Message msg=handler.obtainMessage();
					msg.arg1=(int) se[0];
					msg.arg2=(int) se[1];
					msg.sendToTarget();
				}
				canvas.drawPoint((int)se[0], (int)se[1],paint);
			}
		}
		// Outlines the bounding rectangle with the same red stroke.
		canvas.drawRect(mapRect, paint);
		holder.unlockCanvasAndPost(canvas);
	}
	
	private synchronized void drawPath(int step)throws JSONException{
		List<double[]> list=subPoints(step);
		LogUtil.log(TAG, "list is "+list.toString());
		Canvas canvas=holder.lockCanvas();
		if(list.size()<=0||canvas==null){
			return;
		}
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
		
		Path path = new Path();
		int lg=list.size();
		float[] last=new float[]{0,0};
		for (int i = 0; i < list.size(); i++) {
			double[] item = list.get(i);
			if(item.length>1){
				float[] se = toScreen(item);
				if (i==0){
					path.moveTo(se[0], se[1]);
				}else {
					path.moveTo(last[0], last[1]);
					path.lineTo(se[0], se[1]);
				}
				last[0]=se[0];
				last[1]=se[1];
				if(i==lg-1){
					avatarComm.moveWrap((int)se[0], (int)se[1]);
				}
			}
		}
		list.clear();
		path.close();
		canvas.drawPath(path, paint);
		holder.unlockCanvasAndPost(canvas);
		refreshSurface(canvas);
	}
	
	private synchronized void startDrawTask(int step){
		// A request made while the task is marked running, or after detach, is dropped rather than
		// queued; the same DrawTask object is resubmitted with its step overwritten.
		if(!drawTask.isRunning()&&!executor.isShutdown()){
			drawTask.applyStep(step);
			executor.submit(drawTask);
		}
	}
	
	private synchronized void redraw(int step)throws JSONException{
		startDrawTask(step);
	}
	
	/**
	 * Runnable reused for every draw; running is true only around drawMapPoints, and a negative
	 * step makes run do nothing.
	 */
	private class DrawTask implements Runnable{

		private boolean running=false;
		private int step=-1;
		private SurfaceHolder holder;
		

		public DrawTask() {
		}

		public DrawTask(SurfaceHolder holder) {
			super();
			this.holder = holder;
		}

		public void applyStep(int s){
			step=s;
		}
		
		public boolean isRunning(){
			return running;
		}
		
		public void clearHolder(){
			holder=null;
		}
		
		public void run() {
			try {
				if(step>=0){
					running=true;
					if(holder!=null){
						synchronized (holder) {
							drawMapPoints(step);
						}
					}else{
						drawMapPoints(step);
					}
					running=false;
				}
			} catch (Exception e) {
				running=false;
				e.printStackTrace();
			}
		}
		
	}
	
	
}
