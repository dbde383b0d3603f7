/*
 * Image view that draws the walked part of a route over the map background and reports runner
 * positions. loadConfig parses a JSON config of map_width, map_height, map_step and a point array,
 * and toScreenPoint scales those map coordinates to view pixels. progress and markerIndex are set
 * from outside and wrap around the point count. onDraw strokes the path from the first point up to
 * progress. For the start point and the current point it posts a message with screen coordinates
 * and marker data, and it switches the self avatar's comm mode depending on how near the marker
 * is.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.UserSession;
import com.evvotix.yoyo.module.run.RunConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunInMapImageView extends ImageView {
	private static final String TAG = "RunInMapImageView";
	/**
	 * A distance counted in point indices, used by isNearMarker.
	 */
	private final int COMM_DISTANCE = RunConstants.MEET_DISTANCE;

	private int mapWidth;
	private int mapHeight = 680;
	private float mapStep;
	private JSONObject config;
	/**
	 * {0, 0} means not yet computed. The scale is filled on the first toScreenPoint and then kept,
	 * so later changes to the view size do not affect it.
	 */
	private float[] scale = { 0, 0 };
	private int progress = 0;

	private int markerIndex = -1;
	private int maxProgress = 0;
	/**
	 * Set while onDraw runs, so a nested draw returns at once.
	 */
	private boolean drawing = false;

	RunInMapAvatarComm selfAvatar;
	RunInMapAvatarComm friendAvatar;
	private List<double[]> points;

	private Paint paint = new Paint();

	private Handler handler = new MapMessageHandler(this);

	public RunInMapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The route color is picked once, from the session gender.
		if (UserSession.getGender() > 1) {
			paint.setColor(getResources().getColor(R.color.bg_red_nomal));
		} else {
			paint.setColor(getResources().getColor(R.color.map_line));
		}
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setTextSize(46);
		paint.setStyle(Paint.Style.STROKE);
		paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f,
				6, 3.5f));
		paint.setPathEffect(new CornerPathEffect(10));
		paint.setStrokeWidth(12);
		setFocusable(true);
	}

	public synchronized void hideFriendAvatar() {
		friendAvatar.setVisibility(GONE);
	}

	// 返回控件上主角跑步进度
	public int[] getPosition() {
		return new int[] { progress, markerIndex };
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public synchronized boolean isReady() {

		return true;
	}

	public synchronized void setProgress(int progress) {
		// Negative values are ignored, so callers pass -1 to keep the current progress.
		if (progress >= 0) {
			this.progress = progress;
		}
	}

	public synchronized void setProgressAndMarker(int progress, int position) {
		setProgress(progress);
		this.markerIndex = position;
	}

	private synchronized boolean isNearMarker(int progress, int markerIndex) {
		// The marker field must be set (above -1), while the distance uses the argument; the
		// result is true when the two are fewer than COMM_DISTANCE points apart.
		return this.markerIndex > -1
				&& Math.abs(progress - markerIndex) < COMM_DISTANCE;
	}

	/**
	 * 获取目标跑者坐标点
	 */
	private synchronized float[] getMarkerPoint() {
		if (markerIndex < 0) {
			return new float[] {};
		}
		return toScreenPoint(points.get(wrapIndex(markerIndex, points.size())));
	}

	private synchronized int wrapIndex(int progress, int size) {
		// Java's % keeps the sign: wrapIndex(120, 50) is 20, so progress loops around the route,
		// while wrapIndex(-1, 50) stays -1 and still means no marker.
		return progress % size;
	}

	private synchronized void updateMaxProgress(int progress, int step) {
		// step is the point count, so this counts completed laps; progress 120 over 50 points
		// gives 2. The value only grows.
		double mpd = (double) Math.floor(progress / (step + 0.0));
		if (maxProgress < mpd) {
			maxProgress = (int) mpd;
		}
	}

	public synchronized void clearMarker(boolean reset) {
		markerIndex = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing when no points are loaded or a draw is already running.
		if (points == null || drawing || points.size() <= 0) {
			return;
		}
		drawing = true; // 防止重复绘制
		synchronized (this) {
			int stepCount = points.size();
			updateMaxProgress(progress, stepCount);
			int usIndex = wrapIndex(progress, stepCount);
			int markerIndex = wrapIndex(this.markerIndex, stepCount);
			if (usIndex >= 0 && canvas != null) {
				// 绘值图片
				float x1, y1;
				Path path = new Path();
				// Adds points 0 through usIndex to the path; progress 120 over 50 points draws
				// points 0 to 20.
				for (int i = 0; i <= usIndex; i++) {
					float[] p = toScreenPoint(points.get(i));
					if (p.length <= 1) {
						continue;
					}
					if (i == 0) {
						path.moveTo(p[0], p[1]);
					} else {
						path.lineTo(p[0], p[1]);
					}
					// 只在起点和动态主角处绑定其中的一个
					if (i == 0 || i == usIndex) {
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						x1 = p[0];
						y1 = p[1];
						data.putInt("usX", (int) x1);
						data.putInt("usY", (int) y1);
						if (markerIndex > -1) {
							// When the runners are near, only the commMove flag is sent, with no
							// friend coordinates.
							if (isNearMarker(usIndex, markerIndex)) {
								data.putInt("commMove", 1);
							} else {
								// 定位目标跑者
								float[] mp = getMarkerPoint();
								data.putInt("fsX", (int) mp[0]);
								data.putInt("fsY", (int) mp[1]);
								selfAvatar.setCommMode(false);
							}
						} else if (friendAvatar != null) {
							// 解除好友绑定
							selfAvatar.setCommMode(false);
							hideFriendAvatar();
						}
						msg.setData(data);
						msg.sendToTarget();
					}
				}
				canvas.drawPath(path, paint);
				path.close();
			}
		}
		drawing = false;
	}

	/**
	 * 添加地图背景
	 */
	public synchronized void applyBackground(Drawable background) {
		setBackgroundDrawable(background);
	}

	public synchronized void applyBackgroundRes(int resId) {
		setBackgroundResource(resId);
	}

	/**
	 * 给画布添加头像
	 */
	public synchronized void setSelfAvatar(RunInMapAvatarComm selfAvatar) {
		this.selfAvatar = selfAvatar;
	}

	public synchronized void setAvatars(RunInMapAvatarComm selfAvatar,
			RunInMapAvatarComm friendAvatar) {
		setSelfAvatar(selfAvatar);
		this.friendAvatar = friendAvatar;
	}

	private synchronized float[] getScale() {
		// Map size over view size: a 400x680 map on a 200x340 view gives {2, 2}, so point (100,
		// 200) is drawn at (50, 100).
		return new float[] { (float) this.mapWidth / this.getWidth(),
				(float) this.mapHeight / this.getHeight() };
	}

	public JSONObject getConfig() {
		return config;
	}

	private List<double[]> parsePoints(JSONArray pointArray)
			throws JSONException {
		List<double[]> points = new ArrayList<double[]>();
		for (int i = 0; i < pointArray.length(); i++) {
			JSONArray position = pointArray.getJSONArray(i);
			double[] points2Array = new double[] { position.getDouble(0),
					position.getDouble(1) };
			// 加入列表
			points.add(points2Array);
		}
		return points;
	}

	private int getConfigInt(String key) throws JSONException {
		// -1 marks a missing key, so negative values in the config are treated as missing too.
		return config.has(key) ? config.getInt(key) : -1;
	}

	private synchronized boolean parseConfig() {
		boolean success = false;
		try {
			if (getConfigInt("map_height") < 0) {
				mapHeight = 680;
			} else {
				mapHeight = getConfigInt("map_height");
			}
			if (getConfigInt("map_width") < 0) {
				mapWidth = 400;
			} else {
				mapWidth = getConfigInt("map_width");
			}
			// Without map_step no points load. Points also need map width above 1, map_step above
			// 1000 and a non-empty point array; map_step 500, for example, returns false and keeps
			// the earlier points. Parse errors are caught and give false.
			if (getConfigInt("map_step") < 0) {
				return success;
			} else {
				mapStep = getConfigInt("map_step");
				if (config.has("point")) {
					JSONArray pointArray = config.getJSONArray("point");
					if (mapWidth > 1 && mapStep > 1000
							&& pointArray.length() > 0) {
						points = parsePoints(pointArray);
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 加载地图配置信息
	 */
	public synchronized boolean loadConfig(String model) throws JSONException {
		if (model == null || model.length() <= 0) {
			return false;
		}
		// config is replaced before parsing, so a failed parse leaves the new config paired with
		// whatever points were loaded before.
		config = new JSONObject(model);
		if (config.length() <= 0) {
			return false;
		}
		return parseConfig();
	}

	/**
	 * 将地图坐标点转换为画布坐标
	 */
	private synchronized float[] toScreenPoint(double[] position) {
		if (scale[0] == 0 && scale[1] == 0) {
			scale = getScale();
		}
		return new float[] { (float) position[0] / scale[0],
				(float) position[1] / scale[1] };
	}

	/**
	 * 将已步行的路段转为画布坐标点
	 */
	private synchronized List<float[]> getPathPoints(int maxSteps)
			throws JSONException {
		List<float[]> convertPoints = new ArrayList<float[]>();
		// Returns an empty list unless maxSteps is below the point count.
		if (maxSteps < points.size()) {
			for (int i = 0; i <= maxSteps; i++) {
				convertPoints.add(toScreenPoint(points.get(i)));
			}
		}
		return (List<float[]>) new WeakReference<List<float[]>>(convertPoints)
				.get();
	}

	/**
	 * After release, onDraw returns at its first check because points is null.
	 */
	public void release() {
		paint = null;
		if (points != null) {
			points.clear();
			points = null;
		}
		config = null;
		scale = null;
		if (handler != null) {
			handler = null;
		}
	}
}
