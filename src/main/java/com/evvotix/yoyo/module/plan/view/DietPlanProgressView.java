/*
 * Positions a seek marker along a horizontal track and labels it with a "progress/max" day count.
 * setProgress turns the pair into a fraction and scales it by a track width derived from the
 * screen width. The result becomes the left margin of the marker's container.
 */
package com.evvotix.yoyo.module.plan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DietPlanProgressView extends FrameLayout{
	private static final String TAG = "DietPlanProgressView";
	/**
	 * Raw pixels, not scaled by density. It is both the container's right margin and a deduction
	 * from the track width.
	 */
	public static final int RIGHT_MARGIN = 70;
	public int totalDays = 30;
	public int currentDay = 0;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public int topMargin = 0;
	public int trackInset = 0;
	private int pad = 0;
	ImageView seekIcon;
	FrameLayout seekContainer;
	TextView dateText;
	public DietPlanProgressView(Context context) {
		super(context);
		initView(context);
	}
	public DietPlanProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public DietPlanProgressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	@Override
	public boolean isInEditMode() {
		return true;
	}

	/**
	 * Every constructor calls this. The track math later reads topMargin and trackInset set here:
	 * at density 2.0, 6 dp gives 12 px and an inset of 36 px.
	 */
	public void initView(Context c) {
		inflate(c, R.layout.layout_diet_play_progress, this);
		seekIcon = (ImageView) findViewById(R.id.iv_seek);
		seekContainer = (FrameLayout) findViewById(R.id.fl_seek);
		dateText = (TextView) findViewById(R.id.tv_date);
		topMargin = dpToPx(c, 6);
		trackInset = topMargin * 3;
	}

	public int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 6 dp at density 2.0 gives
		// 12.5, stored as 12.
		return (int) (dp * scale + 0.5f);
	}
	private void setSeekLeftMargin(int leftMargin) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seekContainer
				.getLayoutParams();
		lp.setMargins(leftMargin, topMargin, RIGHT_MARGIN, 0);
		seekContainer.setLayoutParams(lp);
	}

	private int getTrackWidth() {
		int width = AppConfig2.getScreenWidth() - trackInset - RIGHT_MARGIN;
		return width;
	}
	private void setProgressFraction(float p) {
		setSeekLeftMargin((int) (getTrackWidth() * p));
	}
	public void setProgress(int progress, int max){
		dateText.setText(""+progress + "/" + max+"天");
		// The float cast keeps the fraction: 15 of 30 gives 0.5, so a 1080 px screen with a 36 px
		// inset yields (1080 - 36 - 70) * 0.5 = 487 px.
		setProgressFraction((float) progress / max);
	}
	public int getDaysInMonth(int year, int month) {
		Calendar cal = Calendar.getInstance(); // 创建一个日历引用
		cal.set(Calendar.DAY_OF_MONTH, 1); // 避免当天日期超出目标月份天数
		cal.set(Calendar.YEAR, year); // 设置年份
		// Calendar months start at 0, so month 2 becomes 1.
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
