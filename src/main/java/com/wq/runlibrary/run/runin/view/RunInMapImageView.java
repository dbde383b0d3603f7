/*
 * Draws a runner's progress as a stroked path over a map image and moves avatar views to match.
 * SetMapAttrsOfInfo parses a JSON description (map size, a step value and a point list) into
 * mapPoints, and SetStep feeds in the user's step count and optionally a friend's. onDraw scales
 * points to view pixels through getRatioPoints, strokes the walked part of the route and posts
 * positions to messageHandler, which moves the avatar views given to SetMapAvatar or
 * SetMapAvatarComm. Most methods are synchronized on the view, and onDraw reads the shared step
 * and point state inside a block on the same lock. After onDestroy releases the data, onDraw draws
 * nothing.
 */
package com.wq.runlibrary.run.runin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.wq.runlibrary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 控制运动内的地图绘制
 */
public class RunInMapImageView extends ImageView {
	private final static String TAG="RunInMapImageView";
	/**
	 * Two route indexes closer than this count are treated as together, so one combined avatar is
	 * shown instead of two.
	 */
	private final int isCommStep=33;//与朋友交叉的步数
	
	/**
	 * Map size in source coordinates. The defaults of 680 and 400 apply when the JSON lacks the
	 * key or gives a negative value.
	 */
	private int mapHeight = 680;
	private int mapWidth;
	private float mapSetp;
	/**
	 * Divisors from map units to view pixels. {0,0} means not yet computed, and getRatioPoints
	 * fills them once.
	 */
	private float[] ratio={0,0};
	private int uStep=0;//用户传入的步数
	/**
	 * -1 means no friend; any negative value hides the friend avatar during onDraw.
	 */
	private int fStep=-1;//用户传入的朋友匹配的点
	/**
	 * Completed laps, only ever raised by updateRuning.
	 */
	private int userRing=0;//当前跑圈的圈数

	private List<double[]> mapPoints;
	private JSONObject mapAttrsOfInfo;

	private Paint mPaint;
	
	private boolean isRuning = false;
	
	private RunInMapAvatarComm mapAvatarComm;
	private RunInMapAvatarComm mapAvatarCommFs;

	
	public int getUsersRing() {
		return userRing;
	}

	/**
	 * @des 更新用户当前的步数
	 */
	public synchronized void SetStep(int step) {
		// Negative steps are ignored, so the previous value stays.
		if (step >=0) {
			this.uStep = step;
		}
	}
	/**
	 * @des 更新用户当前的步数和朋友当前的步数
	 */
	public synchronized void SetStep(int stepUser,int stepFriend) {
		SetStep(stepUser);
		this.fStep=stepFriend;
	}
	/**
	 * @des 是否与朋友交叉
	 */
	private synchronized boolean isCommFlag(int stepUser,int stepFriend) {
		boolean _isComm=false;
		if(fStep>-1){
			int d=Math.abs(stepUser-stepFriend);
			_isComm=d<isCommStep;
		}
		return _isComm;
	}

	private synchronized float[] getFriendXY() {
		// An empty array signals no friend; the caller checks its length.
		if(fStep<0) return new float[]{};
		int stepFriend= getStepOfDraw(fStep,mapPoints.size());
		float[] _fsXY = getRatioPoints(mapPoints.get(stepFriend));
		return _fsXY;
	}

	/**
	 * Wraps a total step count onto the point list. Java's % keeps the sign of the left side, so
	 * -1 % 200 gives -1 and a missing friend stays negative; onDraw returns on an empty list, so
	 * endStep is never 0 there.
	 */
	private synchronized int getStepOfDraw(int startStep, int endStep) {
		return startStep % endStep;
	}

	private synchronized void updateRuning(int allStep, int endStep) {
		// Example: 450 steps on a 200-point route give floor(2.25) = 2 laps. The comparison keeps
		// userRing from dropping if a smaller step is set later.
		double step = Math.floor((double)allStep / (double)endStep);
		if (userRing < step) {
			userRing = (int) step;
		}
	}

	/**
	 * Runs on the looper of the thread that creates the view, so avatar moves happen there.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();

			// Every bundle carries usX and usY. A third key (commMove) means the two runners are
			// together; four keys mean fsX and fsY were added for a separate friend avatar.
			if (bundle.size() > 2) {
				if (bundle.size() < 4) {
					mapAvatarComm.ShowCommOrOwnerRuner(true);
					HideFrindAvatar();
				} else {
					mapAvatarCommFs.setVisibility(View.VISIBLE);
					mapAvatarCommFs.SetMapCommMoveToPoint(bundle.getInt("fsX"), bundle.getInt("fsY"));
				}
			}

			if (mapAvatarComm != null)
				mapAvatarComm.SetMapCommMoveToPoint(bundle.getInt("usX"), bundle.getInt("usY"));

		}

	};
	public synchronized void HideFrindAvatar() {
		if (mapAvatarCommFs != null)
			mapAvatarCommFs.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// isRuning drops a draw that begins while another is running. The list checks cover both a
		// map that was never loaded and one cleared by onDestroy.
		if (mapPoints == null || isRuning||mapPoints.size()<=0)
			return;
		isRuning = true;
		
		synchronized (this) {
			int all = mapPoints.size();
			updateRuning(uStep, all);
			int userStep = getStepOfDraw(uStep, all);
			// Once one lap is done, the whole route is drawn. Example: with 200 points, uStep 450
			// gives userStep 50, userRing 2 and endStep 200, while uStep 150 gives endStep 150.
			int endStep=(getUsersRing()>=1)?all:userStep;

			//朋友的步数
			int friendStep = getStepOfDraw(fStep, all);
			
			if (userStep < 0 || canvas == null) {
				// Clearing isRuning on this early return keeps later draws from being blocked.
				isRuning = false;
				return;
			}
			
			Path path=new Path();
			
			float px, py;
			for (int i = 0; i < endStep; i++) {
				float[] f = getRatioPoints(mapPoints.get(i));
				if (f.length > 1) {
					px = f[0];
					py = f[1];
					if (i == 0) {
						path.moveTo(px, py);
					} else {
						path.lineTo(px, py);
					}
				}
			}
			
			// Only indexes 0 and userStep post a message. Each draw therefore sends the start
			// position and then the current one, and the handler processes them in order, leaving
			// the avatar on the current point.
			for (int i = 0; i <= userStep; i++) {
				float[] ratioPoints = getRatioPoints(mapPoints.get(i));
				
				if(i==0 || i== userStep){
					Message message = messageHandler.obtainMessage();
					Bundle bundle = new Bundle();
					
					if (ratioPoints.length > 1) {
						bundle.putInt("usX", (int) ratioPoints[0]);
						bundle.putInt("usY", (int) ratioPoints[1]);
					}
					
					// Together: commMove is set with no friend coordinates. Apart: the friend's
					// coordinates are added and the user's own avatar is shown. No friend: the
					// user's own avatar is shown and the friend avatar is hidden.
					if (friendStep > -1) {
						if (isCommFlag(userStep, friendStep)) {
							bundle.putInt("commMove", 1);
						} else {
							float[] friendXY = getFriendXY();
							if (friendXY.length > 1) {
								bundle.putInt("fsX", (int) friendXY[0]);
								bundle.putInt("fsY", (int) friendXY[1]);
							}
							mapAvatarComm.ShowCommOrOwnerRuner(false);
						}
					} else {
						if (mapAvatarCommFs != null) {
							mapAvatarComm.ShowCommOrOwnerRuner(false);
							HideFrindAvatar();// 隐藏朋友AvatarCommFs
						}
					}
					message.setData(bundle);
					message.sendToTarget();
				}				
			}

			// 画到用户当前点
			canvas.drawPath(path, mPaint);
			path.close();
		}

		isRuning = false;
	}

	public synchronized void SetMapAvatar(RunInMapAvatarComm mapAvatarComm) {
		this.mapAvatarComm = mapAvatarComm;
	}
	
	public synchronized void SetMapAvatarComm(RunInMapAvatarComm mapAvatarOwner,RunInMapAvatarComm mapAvatarCommFs) {
		SetMapAvatar(mapAvatarOwner);
		this.mapAvatarCommFs=mapAvatarCommFs;
	}

	public RunInMapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.map_line_red));
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setTextSize(46f);
		mPaint.setStyle(android.graphics.Paint.Style.STROKE); 
		
		//浮雕效果
        mPaint.setMaskFilter(new EmbossMaskFilter(  
                new float[] { 1, 1, 1 },// 光源的方向  
                0.4f,// 环境光亮度  
                6,   // 高光系数  
                3.5f)); // 模糊半径 
        //更改拐角的效果
        mPaint.setPathEffect(new CornerPathEffect(10)); 
        mPaint.setStrokeWidth(12f); 
		setFocusable(true);
	}
	
	private synchronized float[] getRatioWithWidth() {
		float _hr,_wr;
		// Example: a map width of 400 on an 800 px wide view gives 0.5, and dividing by it doubles
		// each x.
		_wr = (float) mapWidth / this.getWidth();
		_hr = (float) mapHeight / this.getHeight();
		return new float[] {_wr,_hr};
	}

	private List<double[]> allPointsToList(JSONArray allPoints) throws JSONException{
		List<double[]> points = new ArrayList<double[]>();
		// Each entry must be an array whose first two numbers are x and y. Otherwise a
		// JSONException is thrown, which initMapPoints catches.
		for (int i = 0; i < allPoints.length(); i++) {
			JSONArray points_item = allPoints.getJSONArray(i);
			double x = points_item.getDouble(0);
			double y = points_item.getDouble(1);
			points.add(new double[] { x, y });
		}
		return points;
	}

	private int getValueWithJson(String key) throws JSONException {
		if (mapAttrsOfInfo.has(key))
			return mapAttrsOfInfo.getInt(key);
		else
			return -1;
	}

	/**
	 * Returns true only when map_step is above 1000, the map width is above 1 and "point" is a
	 * non-empty array. Otherwise mapPoints keeps its previous value, though the map size fields
	 * are already overwritten. Any exception is printed and yields false.
	 */
	private synchronized boolean initMapPoints() {
		boolean _isInit = false;
		try {
			if (getValueWithJson("map_height") < 0) {
				mapHeight = 680;
			} else {
				mapHeight = getValueWithJson("map_height");
			}

			if (getValueWithJson("map_width") < 0) {
				mapWidth = 400;
			} else {
				mapWidth = getValueWithJson("map_width");
			}

			if (getValueWithJson("map_step") < 0) {
				return false;
			} else {
				mapSetp = getValueWithJson("map_step");
				if (mapAttrsOfInfo.has("point")) {
					JSONArray allPoints = mapAttrsOfInfo.getJSONArray("point");
					if (mapWidth > 1 && mapSetp > 1000 && allPoints.length() > 0) {
						mapPoints = allPointsToList(allPoints);
						_isInit= true;
					}else{
						_isInit= false;
					}
						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isInit;
	}

	/**
	 * Throws JSONException if the text is not a JSON object. Null or empty text, or an empty
	 * object, returns false without loading points.
	 */
	public synchronized boolean SetMapAttrsOfInfo(String mapAttrOfInfo) throws JSONException {
		boolean _isSetOk = false;
		if (mapAttrOfInfo != null && mapAttrOfInfo.length() > 0) {
			mapAttrsOfInfo = new JSONObject(mapAttrOfInfo);
			if (mapAttrsOfInfo.length() > 0)
				_isSetOk = initMapPoints();
		}

		return _isSetOk;
	}

	private synchronized float[] getRatioPoints(double[] arrXY) {

		// The first call caches the ratio from the view size at that moment; later size changes
		// are not picked up.
		if (ratio[0] == 0 && ratio[1] == 0)
			ratio = getRatioWithWidth();

		float x = (float) arrXY[0] / ratio[0];
		float y = (float) arrXY[1] / ratio[1];

		return new float[] { x, y };
	}
	
	/**
	 * Later onDraw calls stop at the mapPoints check, before they can reach the nulled paint or
	 * handler.
	 */
	public void onDestroy() {
		mPaint=null;
		if(mapPoints!=null){
			mapPoints.clear();
			mapPoints=null;
		}
		mapAttrsOfInfo=null;
		ratio=null;
		if(messageHandler!=null){
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler=null;
		}
	}
	
}
