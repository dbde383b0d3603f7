/*
 * Shows one finished outdoor run from the hosting ACRecordTab's runRecord: summary texts, and a
 * GPS track drawn as colored polylines with start and end markers. onCreateView binds the views
 * and wires the map. The map's load callback triggers showRecord, so drawing waits for the map to
 * be ready. takeScreenshot asks AMap for a snapshot; the callback writes it as a PNG and hands the
 * path to the ScreenshotListener set through setScreenshotListener.
 */
package com.evvotix.yoyo.module.mine.record;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 非室内
 * 
 */

public class FRRecordOutRoom extends BaseFR implements AMap.OnMapLoadedListener,
        AMap.OnMapScreenShotListener {

	public static String TAG = "FRRecordOutRoom";
	/**
	 * FragmentFactory.create matches this tag to build the fragment.
	 */
	public static String SIMPLE_NAME = FRRecordOutRoom.class.getSimpleName();

	TextView timeText;
	TextView totalDistanceText;
	TextView secondText;
	TextView speedText;
	TextView calText;
	TextView fastPaceText;
	TextView averPaceText;
	TextView slowPaceText;
	TextView warnText;

	/**
	 * Taken lazily from the child SupportMapFragment with id map; all drawing and screenshot calls
	 * go through it.
	 */
	private AMap map;

	/**
	 * While null, a screenshot callback returns without writing a file.
	 */
	ScreenshotListener screenshotListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_record_map, null);
		timeText = (TextView) view.findViewById(R.id.tv_time);
		totalDistanceText = (TextView) view.findViewById(R.id.tv_total_distance);
		secondText = (TextView) view.findViewById(R.id.tv_second);
		speedText = (TextView) view.findViewById(R.id.tv_speed);
		calText = (TextView) view.findViewById(R.id.tv_cal);
		fastPaceText = (TextView) view.findViewById(R.id.tv_fastpace);
		averPaceText = (TextView) view.findViewById(R.id.tv_averpace);
		slowPaceText = (TextView) view.findViewById(R.id.tv_slowpace);
		warnText = (TextView) view.findViewById(R.id.tv_warn);
		warnText.setVisibility(View.INVISIBLE);
		initMap();
		return view;
	}

	private void initMap() {
		// The null check keeps an existing map when the view is rebuilt; UI settings and the load
		// listener are applied each time.
		if (map == null) {
			map = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setTiltGesturesEnabled(false);
		map.setOnMapLoadedListener(this);
	}

	@Override
	public void onMapLoaded() {
		// The cast requires the host activity to be ACRecordTab; the record is read only once the
		// map has loaded.
		RunRecord recordItem = ((ACRecordTab) getActivity()).runRecord;
		showRecord(recordItem);

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showRecord(RunRecord recordItem) {
		// 运动公里数
		double totalMetre = Double.parseDouble(recordItem.metre) / 1000;
		DecimalFormat formatter = new DecimalFormat("##0.00");
		totalDistanceText.setText("" + formatter.format(totalMetre));
		
		// 秒
		secondText.setText(CommonUtils.formatTimeSeconds(recordItem.second));
		// 平均配速
		double staticAverSpeed = recordItem.second / totalMetre;
		int minute = (int) staticAverSpeed / 60;
		int second = (int) staticAverSpeed % 60;
		if (minute <= 0) {
			minute = 0;
		} else if (minute > 99) {
			minute = 99;
		}

		if (second <= 0) {
			second = 0;
		}
		String staticAverPace = ((minute < 10) ? "0" + minute : minute) + "\'" + ((second < 10) ? "0" + second : second) + "\'\'";

		// 卡路里
		SpannableString calBuilder = new SpannableString(recordItem.cal + getResources().getString(R.string.big_cal));
		// Shrinks the last two characters of the text to 70% size.
		calBuilder.setSpan(new RelativeSizeSpan(0.7f), calBuilder.length() - 2, calBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		calText.setText(calBuilder);
	

		// Without points, the track, markers and the pace, speed and warning texts below are left
		// unset.
		if (recordItem.pointsList == null || recordItem.pointsList.size() < 1) {
			return;
		}

		ArrayList<LatLng> recordlist = new ArrayList<LatLng>();
		LatLngBounds latlngbounds = null;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		double distancea = 0f;
		int second_a = 0;
		try {			
			int _max = recordItem.pointsList.size();
			// An empty averPace falls back to the pace of the whole run, as the pace text below
			// does. A non-numeric one throws here. That skips the track, the camera move and the
			// end time, while the markers and texts below still run.
			int _averpace = TextUtils.isEmpty(recordItem.averPace) ? (int) staticAverSpeed : Integer.parseInt(recordItem.averPace);
			for (int index = 0;index+1 < _max; index++) {
				Position start_p = recordItem.pointsList.get(index);				
				Position end_p = recordItem.pointsList.get(index+1);
				
				// Seconds from second_a to this point, times ten: a point at 125 s after a piece
				// drawn from 100 s gives 250. This value picks the color of the piece drawn below.
				int speed_a = start_p == null ? 0 : (int) ((start_p.second - second_a) * 10);
				
				// A null point on either side ends the loop; points gathered since the last piece
				// are then not drawn.
				if (start_p != null && end_p != null) {
					LatLng latlng[] = toLatLngArray(start_p,end_p);
					
					distancea = distancea + calculateDistance(latlng);

					for (LatLng latLng : latlng) {
						builder.include(latLng);
						recordlist.add(latLng);
					}

					// floor(d/100) > 1 first holds at 200 m, so a piece is drawn about every 200
					// m. It is also drawn at the last pair, so the track end is drawn.
					if (Math.floor(distancea / 100) > 1
							|| index+2 == recordItem.pointsList.size()) {
						// The next piece's elapsed time is measured from this piece's start point.
						second_a = (int) start_p.second;

						PolylineOptions polylineOptions = new PolylineOptions()
								.geodesic(true);
						
						int squareColor = 0; 
						squareColor = CommonUtils.getSpeedColor(speed_a, _averpace);

						map.addPolyline(polylineOptions
								.addAll(recordlist).color(squareColor)
								.width(18));

						distancea = 0f;
						recordlist.clear();
					}
				} else {
					break;
				}
			}

			// Fits every included point into view with 16 of padding; a single point gives no
			// pair, so the camera stays put.
			if (recordItem.pointsList.size() > 1) {
				latlngbounds = builder.build();
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 16));
			}

			if (!TextUtils.isEmpty(recordItem.endtime)) {//结束时间
				// endtime is in seconds; times 1000 it is passed as milliseconds.
				timeText.setText(CommonUtils.formatTimestamp(""
						+ (Long.parseLong(recordItem.endtime) * 1000)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Markers use the first and last list entries, wherever the loop stopped; anchor 0.5
		// centers each icon on its point.
		int marksize = recordItem.pointsList.size();
		if (marksize > 0) {
			map.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(recordItem.pointsList.get(0)._position)
					.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.ic_run_start)).draggable(true));
			
			map.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(recordItem.pointsList.get(marksize-1)._position)
					.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.ic_run_end)).draggable(true));
		}

		// 平均配速
		if (!TextUtils.isEmpty(recordItem.averPace) && !"0".equals(recordItem.averPace)) {
			averPaceText.setText(getString(R.string.average)
					+ CommonUtils.formatMinuteSecond(recordItem.averPace));
		} else {
			averPaceText.setText(getString(R.string.average) + staticAverPace);
		}

		// 最快配速
		if (!TextUtils.isEmpty(recordItem.fastPace) && !"0".equals(recordItem.fastPace)) {
			fastPaceText.setText(getString(R.string.fast)
					+ CommonUtils.formatMinuteSecond(recordItem.fastPace));
		} else {
			fastPaceText.setText(getString(R.string.fast) + "-");
		}
		// 最慢配速
		if (!TextUtils.isEmpty(recordItem.slowPace) && !"0".equals(recordItem.slowPace)) {
			slowPaceText.setText(getString(R.string.slow)
					+ CommonUtils.formatMinuteSecond(recordItem.slowPace));
		} else {
			slowPaceText.setText(getString(R.string.slow) + "-");
		}

		// 运动速度
		if (recordItem.second != 0.0) {
			double speed = totalMetre / (recordItem.second / 3600.0);
			SpannableString speedBuilder = new SpannableString(CommonUtils.trimTrailingZeros("" + speed) + getResources().getString(R.string.km_hour));
			speedBuilder.setSpan(new RelativeSizeSpan(0.7f), speedBuilder.length() - 5, speedBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			speedText.setText(speedBuilder);
		}
		
		//服务端校验不通过
		if(!TextUtils.isEmpty(recordItem.rule) && "0".equals(recordItem.rule)){
			warnText.setVisibility(View.VISIBLE);
		}else{
			warnText.setVisibility(View.GONE);
		}
	}

	/**
	 * 2点间距离
	 */
	private double calculateDistance(LatLng latlng[]) {
		LatLng latLng1 = latlng[0];
		LatLng latLng2 = latlng[1];
		return AMapUtils.calculateLineDistance(latLng1, latLng2);
	}

	private LatLng[] toLatLngArray(Position start_p, Position end_p) {
		LatLng latlng[] = new LatLng[2];

		latlng[0] = start_p._position;
		latlng[1] = end_p._position;

		return latlng;
	}

	/**
	 * 截屏
	 */
	public void takeScreenshot() {
		// AMap delivers the image asynchronously to the onMapScreenShot callbacks below.
		map.getMapScreenShot(this);
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {

	}

	@Override
	public void onMapScreenShot(Bitmap bitmap, int status) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		if (null == bitmap) {
			return;
		}

		if (screenshotListener == null) {
			return;
		}
		try {
			// A fixed name, so each screenshot deletes and replaces the previous amap.png.
			String _filePath = Environment.getExternalStorageDirectory()
					+ "/amap.png";
			File file = new File(_filePath);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(_filePath);

			// PNG ignores the quality value 50; compressed tells whether the write succeeded.
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			StringBuffer buffer = new StringBuffer();
			if (compressed)
				buffer.append("截屏成功 ");
			else {
				buffer.append("截屏失败 ");
			}
			// status changes only the logged text; nonzero means rendering had finished.
			if (status != 0) {
				buffer.append("地图渲染完成，截屏无网格" + bitmap.getByteCount());
			} else {
				buffer.append("地图未渲染完成，截屏有网格");
			}

			// The listener gets the path even when compression failed; a FileNotFoundException
			// skips it.
			screenshotListener.onSaved(_filePath);
			Logger.error(TAG, buffer.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void setScreenshotListener(ScreenshotListener listener) {
		this.screenshotListener = listener;
	}
}
