/*
 * Compound view that stacks the route image, a mask layer and the runner avatars from one inflated
 * layout, and fills them with data from a MapLoader. Each load method may first change the
 * loader's state. validateAndLoad then checks that config and points exist, and applyMapData
 * pushes the bitmaps, the config JSON and the points string into RunInMapImageView before it
 * attaches the avatars. Friend binding goes through the self avatar first and looks up the friend
 * avatar view lazily. release nulls every field, so it must be the last call.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.runInHouse.data.MapLoader;
import com.evvotix.yoyo.common.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RunInHouseMapView extends RelativeLayout {
	private Context context = null;
	private JSONObject mapConfig;
	private View rootView;
	private MapLoader mapData = null;
	private RunInMapImageView mapImage;
	private TextView mapMask;
	private RunInMapAvatarComm selfAvatar = null;
	private RunInMapAvatarComm friendAvatar = null;

	public RunInHouseMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fr_runin_canvas_map, null);
        mapImage = (RunInMapImageView) rootView.findViewById(R.id.map_bg_id_v);
        selfAvatar = (RunInMapAvatarComm) rootView.findViewById(R.id.avatar_comm_map_us);
        mapMask = (TextView) rootView.findViewById(R.id.map_bg_id_mask);
        this.addView(rootView);
        mapData = new MapLoader(this.context);
    }

	public synchronized int getStepCount() {
		return mapImage.getMaxProgress();
	}

	public RunInMapAvatarComm getSelfAvatar() {
		return selfAvatar;
	}

	public RunInMapAvatarComm getFriendAvatar() {
		return friendAvatar;
	}

	/**
	 * 检测自己的跑者是否加载完成
	 */
	public synchronized boolean isSelfReady() {
		// initSelfUser also clears the self avatar's friend whenever session ids exist, so this
		// check drops any friend bound to the self avatar.
		return selfAvatar == null ? false : ((RunInMapAvatarComm) selfAvatar)
				.initSelfUser();
	}

	public synchronized boolean bindFriend(User friend) {
		boolean result = false;
		// setFriendUser rejects a friend with an empty IMID or uid. Only after it succeeds is the
		// friend avatar found and filled, and the result also requires the friend to pass
		// setSelfUser on that view.
		if (selfAvatar.setFriendUser(friend)) {
			if (friendAvatar == null) {
				friendAvatar = (RunInMapAvatarComm) rootView
						.findViewById(R.id.avatar_comm_map_friend);
			}
			result = ((RunInMapAvatarComm) friendAvatar).setSelfUser(friend);
		}
		return result;
	}

	public synchronized boolean bindFriendAt(User friend, int position) {
		if (bindFriend(friend)) {
			// setProgress ignores the -1, so only the marker index changes, to position.
			mapImage.setProgressAndMarker(-1, position);
			return true;
		}
		return false;
	}

	public synchronized void resetPositions() {
		// Progress 0 rewinds the drawn route, and marker -1 means no friend marker.
		mapImage.setProgressAndMarker(0, -1);
		// Calling isSelfReady here also clears the friend stored in the self avatar before the
		// friend's wrap is hidden.
		if (friendAvatar != null && isSelfReady()) {
			((RunInMapAvatarComm) friendAvatar).hideWrap();
		}
	}

	public synchronized void resetMapPosition() {
		mapImage.setProgressAndMarker(0, -1);
	}

	public synchronized boolean bindFriendAndUpdate(User friend, int position,
			boolean reset) {
		boolean success = false;
		// With reset false, the friend is bound and the marker moved, but avatars are not redrawn.
		if (bindFriend(friend)) {
			if (reset) {
				refreshAvatars();
			}
			mapImage.setProgressAndMarker(-1, position);
			success = true;
		}
		return success;
	}

	private boolean validateAndLoad() throws Exception {
		// Missing map data is reported by throwing, not by a false result.
		if (mapData == null || mapData.getMapInfo().getConfig().isEmpty()
				|| mapData.getMapInfo().getPoints().isEmpty()) {
			throw new Exception("地图信息为空!");
		}
		return applyMapData();
	}

	public boolean loadMap() throws Exception {
		if (mapData == null) {
			mapData = new MapLoader(context);
		}
		return validateAndLoad();
	}

	public boolean loadMapWithReset(boolean reset) throws Exception {
		if (reset) {
			if (mapData == null) {
				mapData = new MapLoader(context);
			}
			mapData.reload(true);
		}
		return validateAndLoad();
	}

	public boolean loadMapAtStep(int step) throws Exception {
		// A step of zero or less only re-applies what the loader already holds.
		if (step > 0) {
			if (mapData == null) {
				mapData = new MapLoader(context);
			}
			mapData.loadStep(step);
		}
		return validateAndLoad();
	}

	public boolean advanceMapStep(int step) throws Exception {
		if (step > 0) {
			// A loader created here is not advanced; only an existing loader gets advanceStep.
			if (mapData == null) {
				mapData = new MapLoader(context);
			} else {
				mapData.advanceStep(step);
			}
		}
		return validateAndLoad();
	}

	private synchronized String getConfigString(String key) throws JSONException {
		// Reads the config stored by setConfig, so a config must have been applied first; an
		// absent key gives null.
		return mapConfig.has(key) ? mapConfig.getString(key) : null;
	}

	/**
	 * Config and points reach the image view before refreshAvatars hands it the avatar views that
	 * onDraw works with. The result of parseMapData is not passed on: true comes back whenever
	 * nothing throws.
	 */
	private synchronized boolean applyMapData() throws Exception {
		Bitmap bgBitmap = mapData.getMapInfo().getBackground();
        Bitmap maskBitmap = mapData.getMapInfo().getMask();
		setMapBitmaps(bgBitmap, maskBitmap);
		setConfig(mapData.getMapInfo().getConfig());
		parseMapData(mapData.getMapInfo().getPoints());
		refreshAvatars();
		return true;
	}

	private synchronized void refreshAvatars() {
		if (friendAvatar != null) {
			showAvatars(selfAvatar, friendAvatar);
		} else {
			showAvatar(selfAvatar);
		}
	}

	private void showAvatar(RunInMapAvatarComm self) {

        self.showSelf();
		mapImage.setSelfAvatar(self);
	}

	private void showAvatars(RunInMapAvatarComm self,
			RunInMapAvatarComm friend) {
		self.showSelf();
		friend.showSelf();
		mapImage.setAvatars(self, friend);
	}

	public boolean scrollMapX(int deltaX) {
		if (selfAvatar.isUserMissing()) {
			return false;
		}
		// Pixels become progress at 3 per point. A deltaX of 10 gives 3, while -4 floors to -2,
		// which setProgress drops.
		mapImage.setProgress((int) Math.floor(deltaX / 3.0));
		mapImage.invalidate();
		return true;
	}

	public int[] getMapPosition() {
		return mapImage.getPosition();
	}

	/**
	 * 移动地图层
	 */
	public boolean scrollMapXY(int deltaX, int deltaY) {
		if (selfAvatar.isAnyUserMissing()) {
			return false;
		}
		// deltaY is converted the same way but becomes the marker index, so 30 gives 10; a
		// negative result counts as no marker.
		mapImage.setProgressAndMarker((int) Math.floor(deltaX / 3.0),
                (int) Math.floor(deltaY / 3.0));
		mapImage.invalidate();
		return true;
	}

	public synchronized void setMapBackground(int drawableId, int maskRes) {
		mapImage.setBackgroundResource(drawableId);
		mapMask.setBackgroundResource(maskRes);
	}

	public synchronized void setMapBitmaps(Bitmap bgBitmap,
			Bitmap maskBitmap) {
		mapImage.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		mapMask.setBackgroundDrawable(new BitmapDrawable(maskBitmap));
	}

	private synchronized boolean parseMapData(String mapDataConfig) throws JSONException {
		return mapImage.loadConfig(mapDataConfig);
	}

	public JSONObject getConfig() {
		return this.mapConfig;
	}

	public synchronized void setConfig(String mapConfig) throws JSONException {
		// Null or empty input keeps the previous config.
		if (mapConfig != null && mapConfig.length() > 0) {
			this.mapConfig = new JSONObject(mapConfig);
		}
	}

	public int getTotalSteps() {
		return mapData.getMapInfo().getTotalSteps();
	}

	public void release() {
		if (mapData != null) {
			mapData.release();
		}
		if (this.mapImage != null) {
			this.mapImage.release();
		}
		if (this.selfAvatar != null) {
			this.selfAvatar.release();
		}
		if (this.friendAvatar != null) {
			this.friendAvatar.release();
		}
		context = null;
		mapConfig = null;
		rootView = null;
		mapData = null;
		mapMask = null;
		mapImage = null;
		selfAvatar = null;
		friendAvatar = null;
	}
}
