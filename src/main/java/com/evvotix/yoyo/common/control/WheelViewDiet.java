/*
 * A horizontal ruler-style wheel that lays out one tick per string in `data`, spaced `itemSize`
 * pixels apart, and lets the user drag or fling it. Dragging only sets each item's temporary
 * `shift`. Release either starts a fling thread or settles, and settling commits the shift into
 * `offset` and slides the nearest item to the center. Worker threads move the synchronized `items`
 * list and post `MSG_REDRAW` or `MSG_SELECT` to `handler`, which redraws on the UI thread and
 * reports selections to the listener. The `isKe` flag picks the tick density, the label spacing
 * and how labels are cut.
 */
package com.evvotix.yoyo.common.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.Logger;

import java.util.ArrayList;

public class WheelViewDiet extends View implements GestureDetector.OnGestureListener {

	private static final String LOGTAG = "jdoe";
	private TypedArray styledAttributes;
	/**
	 * Set on `ACTION_DOWN` and cleared only after the release handling has started any fling or
	 * settle, so it reads false while those animations still run.
	 */
	private boolean touching = false;
	/**
	 * X at `ACTION_DOWN`; every move and the release measure from it, so a drag's shift is total
	 * displacement since touch-down, not an increment.
	 */
	private int downX;
	private ArrayList<WheelItem> items = new ArrayList<WheelItem>();
	private ArrayList<String> data = new ArrayList<String>();
	private long touchStartTime = 0;
	/**
	 * A release counts as a fling only when it is under 200 ms and over 100 px; for example, 150
	 * px in 120 ms flings, while 150 px in 300 ms settles.
	 */
	private long flingTimeLimit = 200;
	private int minFlingDistance = 100;
	private OnItemSelectListener listener;
	private Paint centerLinePaint;
	private Paint itemLinePaint;
	private static final int MSG_REDRAW = 1;
	private static final int MSG_SELECT = 2;
	/**
	 * A fling travels `itemSize` times this many pixels, and when `isKe` is false it also
	 * multiplies the attribute spacing.
	 */
	private static final int SCROLL_MULTIPLIER = 5;
	
	private int centerLineColor = 0xff000000;
	private int itemLineColor = 0xffcccccc;
	private float lineWidth = 2.0f;
	
	private float textSizeMin = 14.0f;
	private float textSizeMax = 22.0f;
	private int defaultItemSize = 50;
	private int itemSize = 50;
	private int visibleCount = 7;
	
	private int textColor = 0xff000000;
	private int selectedTextColor = 0xffff0000;
	
	private float gradientWidth = 48.0f;
	
	/**
	 * Equals `visibleCount * itemSize`; its half is the center that selection, snapping and the
	 * center line are measured against.
	 */
	private float viewWidth;
	private float viewHeight;
	
	private boolean touchEnabled = true;
	private boolean snapEnabled = true;
	/**
	 * True only while `buildItems` rebuilds the list; `drawItems` skips drawing then.
	 */
	private boolean building = false;
	private boolean isKe = true;

	/**
	 * Without attributes the field defaults apply, so the width is computed here from them, e.g. 7
	 * * 50 = 350.
	 */
	public WheelViewDiet(Context context) {
		super(context);
		viewWidth = visibleCount * itemSize;
		buildItems();
	}

	public WheelViewDiet(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		buildItems();
	}

	public WheelViewDiet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		buildItems();
	}

	/**
	 * Returns true even when touch is disabled, so the view keeps consuming the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchEnabled) {
			int x = (int) event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				downX = (int) event.getX();
				touchStartTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only the temporary shift changes here; offsets stay put until release hands the
				// same distance to `settleScroll` or `startSmoothScroll`.
				applyShift(x - downX);
				notifySelected();
				break;
			case MotionEvent.ACTION_UP:
				int distance = Math.abs(x - downX);
				if (System.currentTimeMillis() - touchStartTime < flingTimeLimit && distance > minFlingDistance) {
					startSmoothScroll(x - downX);
				} else {
					settleScroll(x - downX);
				}
				if(snapEnabled){
					snapToCenter();
				}
				touching = false;
				break;
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawItems(canvas);
		drawCenterLine(canvas);
		drawEdgeGradients(canvas);
	}

	/**
	 * Synchronized so drawing never iterates the list while a worker thread moves or rebuilds it;
	 * any exception is logged instead of ending the draw pass.
	 */
	private synchronized void drawItems(Canvas canvas) {
		if(!building){
			try{
				for (WheelItem item : items) {
					item.draw(canvas);
				}
			}catch(Exception e){
				Logger.logException(e);
			}

		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// `getHeight()` is 0 before the first layout, so the first pass keeps the parent's
		// measurement and later passes force the width to `visibleCount * itemSize`.
		viewHeight = getHeight();
		if(viewHeight != 0){
			setMeasuredDimension(visibleCount *itemSize, getHeight());
			viewHeight = getHeight();
		}
	}

	/**
	 * The lock is held only while the thread is started; the thread then takes it per call. It
	 * advances the shift 10 px every 5 ms up to `itemSize * 5`; with `itemSize` 50 that is 25
	 * steps. The loop exits at 250, so it settles at 240, the last shift actually applied.
	 */
	private synchronized void startSmoothScroll(final int distance) {
			new Thread(new Runnable() {
				public void run() {
					int totalDistance;
					for (totalDistance = 0; totalDistance < itemSize * SCROLL_MULTIPLIER; totalDistance += 10) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						applyShiftAndPost(distance>0?totalDistance:totalDistance*-1);
						
					}
					settleScroll(distance>0?totalDistance-10:totalDistance*-1+10);
					if(snapEnabled){
						snapToCenter();
					}
				}
			}).start();
	}

	/**
	 * Acts only when no item lies in the center window, i.e. the wheel was pulled past an end. If
	 * item 1 lies right of its target, it is moved onto the center; otherwise the last item is.
	 * Item 1 is used because the handler pushes an index-0 selection on to item 1 anyway.
	 */
	private synchronized void snapToCenter() {
		// Only snap when no item is currently at the center
		for (WheelItem item : items) {
			if (item.isSelected()) {
				return;
			}
		}
		if (items.size() < 2) {
			return;
		}
		int shift = (int) items.get(1).getCenterDistance();
		if (shift < 0) {
			offsetItems(shift);
		} else {
			offsetItems((int) items.get(items.size()-1).getCenterDistance());
		}
		for (WheelItem m : items) {
			if (!m.isSelected())
				continue;
			Message msg = handler.obtainMessage();
			msg.what = MSG_SELECT;
			msg.obj = m;
			handler.sendMessage(msg);
			break;
		}
	}

	/**
	 * Positions start at the left edge: item i sits at `i * itemSize`, e.g. 0, 50, 100 with the
	 * defaults.
	 */
	private synchronized void buildItems() {
		building = true;
		items.clear();
		for (int i = 0; i < data.size(); i++) {
			WheelItem m = new WheelItem();
			m.index = i;
			m.text = data.get(i);
			m.top = 0;
			m.offset = i * itemSize;
			items.add(m);
		}
		building = false;
	}

	/**
	 * Replaces each item's shift rather than adding to it, which is why callers pass the distance
	 * from `downX`.
	 */
	private synchronized void applyShift(int shift) {
		for (WheelItem item : items) {
			item.setShift(shift);
		}
		invalidate();
	}
	
	/**
	 * For worker threads, where `invalidate` cannot be called; the redraw is posted to the
	 * UI-thread handler instead.
	 */
	private synchronized void applyShiftAndPost(int shift){
		for (WheelItem item : items) {
			item.setShift(shift);
		}

		Message msg = new Message();
		msg.what = MSG_REDRAW;
		handler.sendMessage(msg);
	}

	/**
	 * Scans from the left for rightward drags and from the right for leftward ones, because two
	 * adjacent items can be selected at once. It records the first match's distance to center
	 * before committing the drag into offsets; `move` clears shift, so the position is unchanged.
	 * The slide then centers that item, and with nothing selected the slide distance is 0.
	 */
	private synchronized void settleScroll(int shift) {
		int centerShift = 0;
		// Search from the side the wheel was dragged from for the selected item
		for (int k = (shift > 0 ? 0 : items.size() - 1); (shift > 0 ? k < items.size() : k >= 0); k = (shift > 0 ? k + 1 : k - 1)) {
			if (items.get(k).isSelected()) {
				centerShift = (int) items.get(k).getCenterDistance();
				Message msg = handler.obtainMessage();
				msg.what = MSG_SELECT;
				msg.obj = items.get(k);
				handler.sendMessage(msg);
				break;
			}
		}
		for (WheelItem item : items) {
			item.move(0 + shift);
		}
		slideToSnap(centerShift);
		Message msg = handler.obtainMessage();
		msg.what = MSG_REDRAW;
		handler.sendMessage(msg);
	}
	
	/**
	 * Moves every item 1 px per 2 ms, `|distance|` times, then makes a final move of 0 that only
	 * clears shifts. For example, -7 gives seven -1 px steps, about 14 ms, followed by one
	 * selection report.
	 */
	private synchronized void slideToSnap(final int distance){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int item=distance>0?distance:distance*-1;
				int plus = distance>0?1:-1;
				do{
					if(item>0){
						item--;
						synchronized (WheelViewDiet.this) {
							for (WheelItem k : items) {
								k.move(1*plus);
							}
						}
						Message msg = new Message();
						msg.what = MSG_REDRAW;
						handler.sendMessage(msg);
						try {
							Thread.sleep(2);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					}else{
						synchronized (WheelViewDiet.this) {
							for (WheelItem m : items) {
								m.move(item*plus);
							}
						}
						Message msg = new Message();
						msg.what = MSG_REDRAW;
						handler.sendMessage(msg);
						try {
							Thread.sleep(2);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						break;
					}
					
				}while (true);
				synchronized (WheelViewDiet.this) {
				for (WheelItem m : items) {
					if (!m.isSelected()) {
						continue;
					}				
					Message msg = handler.obtainMessage();
					msg.what = MSG_SELECT;
					msg.obj = m;
					handler.sendMessage(msg);
					break;
				}
				}
			}
		}).start();	
	
	}

	/**
	 * A permanent move whose redraw goes through the handler, so both the UI thread and worker
	 * threads can call it.
	 */
	private synchronized void offsetItems(int shift) {
		for (WheelItem k : items) {
			k.move(shift);			
		}
		Message msg = new Message();
		msg.what = MSG_REDRAW;
		handler.sendMessage(msg);
	}

	/**
	 * Reports every item in the center window during a drag, so a listener can get two calls per
	 * move.
	 */
	private void notifySelected() {
		if (listener != null) {
			for (WheelItem m : items) {
				if (m.isSelected()) {
					listener.onItemChanged(m.index, m.text);
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	private void drawCenterLine(Canvas canvas) {
		if (centerLinePaint == null) {
			centerLinePaint = new Paint();
			centerLinePaint.setColor(centerLineColor);
			centerLinePaint.setAntiAlias(true);
			centerLinePaint.setStrokeWidth(lineWidth);
		}
		// Drawn from the top to half the view height, nudged right by half the stroke so it lines
		// up with the tick x used in `WheelItem.draw`.
		canvas.drawLine(this.viewWidth / 2 + lineWidth / 2, 0, this.viewWidth / 2 + lineWidth / 2, this.viewHeight / 2, centerLinePaint);
	}

	/**
	 * Builds a new shader and paint on each frame for the strips `gradientWidth` wide at both
	 * edges.
	 */
	private void drawEdgeGradients(Canvas canvas) {
		LinearGradient leftShader = new LinearGradient(0, 0, gradientWidth, 0, 0x00f2f2f2, 0x00f2f2f2, Shader.TileMode.MIRROR);
		Paint leftPaint = new Paint();
		leftPaint.setShader(leftShader);
		canvas.drawRect(0, 0, gradientWidth, viewHeight, leftPaint);
		LinearGradient rightShader = new LinearGradient(viewWidth - gradientWidth, 0, viewWidth, 0, 0x00f2f2f2, 0x00f2f2f2, Shader.TileMode.MIRROR);
		Paint rightPaint = new Paint();
		rightPaint.setShader(rightShader);
		canvas.drawRect(viewWidth - gradientWidth, 0, viewWidth, viewHeight, rightPaint);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		// Attribute indexes within R.styleable.WheelView
		itemSize = isKe?(int) styledAttributes.getDimension(R.styleable.WheelView_wvItemSpacing, 32f):(int) styledAttributes.getDimension(R.styleable.WheelView_wvItemSpacing, 32f)*SCROLL_MULTIPLIER;
		defaultItemSize = itemSize;
		textSizeMin = styledAttributes.getDimension(R.styleable.WheelView_wvSmallTextSize, 14f);
		textSizeMax = styledAttributes.getDimension(R.styleable.WheelView_wvLargeTextSize, 22f);
		visibleCount = styledAttributes.getInt(R.styleable.WheelView_wvVisibleItems, 7);
		textColor = styledAttributes.getColor(R.styleable.WheelView_wvNormalTextColor, 0xff000000);
		selectedTextColor = styledAttributes.getColor(R.styleable.WheelView_wvSelectedTextColor, 0xffff0000);
		centerLineColor = styledAttributes.getColor(R.styleable.WheelView_wvLineColor, 0xff000000);
		itemLineColor = styledAttributes.getColor(R.styleable.WheelView_wvTickColor, 0xffcccccc);

		lineWidth = styledAttributes.getDimension(R.styleable.WheelView_wvLineWidth, 2);
		gradientWidth = styledAttributes.getDimension(R.styleable.WheelView_wvFadeWidth, 48);

		snapEnabled = styledAttributes.getBoolean(R.styleable.WheelView_wvSnapEnabled, true);
		touchEnabled = styledAttributes.getBoolean(R.styleable.WheelView_wvTouchEnabled, true);
		// The array must not be touched after recycling, so all values are copied into fields
		// first.
		styledAttributes.recycle();

		// viewWidth follows the attributes read above.
		viewWidth = visibleCount * itemSize;
	}

	/**
	 * Keeps the caller's list and rebuilds the items, which resets every position so that item 0
	 * is back at the left edge.
	 */
	public void setData(ArrayList<String> data) {
		this.data = data;
		buildItems();
	}

	public void updateData(ArrayList<String> data){
		this.setData(data);
		// `postInvalidate` lets this be called off the UI thread.
		postInvalidate();
	}
	
	/**
	 * Returns -1 when nothing is in the center window, and the earlier item in list order when two
	 * are.
	 */
	public int getSelected(){
		int selected = -1;
		for(WheelItem item:items){
			if(item.isSelected()){
				selected = item.index;
				break;
			}
		}
		return selected;
	}
	public String getSelectedText(){
		String text = "";
		for(WheelItem item:items){
			if(item.isSelected()){
				text = item.text;
				break;
			}
		}
		return text;
	}

	public boolean isTouching() {
		return touching;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Only gates `onTouchEvent`; programmatic moves such as `setDefault` still work.
	 */
	public void setEnable(boolean enable) {
		this.touchEnabled = enable;
	}

	/**
	 * Runs on the UI thread after 10 ms and moves the list so that `position` reaches the center.
	 * With width 350, `itemSize` 50, `lineWidth` 2 and item 0 at 0: 175 - 25 - 1 = 149, plus 0.5,
	 * truncated to 149. An index past the end is ignored, and only a NullPointerException is
	 * caught.
	 */
	public void setDefault(final int position){
		

		postDelayed(new Runnable() {

			@Override
			public void run() {
				try{
					if(position<=items.size()-1){
						float centerDistance = items.get(position).getCenterDistance();
						float offsetValue = centerDistance > 0 ? centerDistance + lineWidth / 4 : centerDistance;
						offsetItems((int) offsetValue);
					}	
				}catch(NullPointerException e){
					Logger.logException(e);
				}

				
			}
		}, 10);
	}
	public int getListSize(){
		return items==null?0:items.size();
	}
	public String getItemText(int pos){
		return items==null?"":items.get(pos).text;
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REDRAW:
				invalidate();
				break;
			case MSG_SELECT:
				WheelItem item = (WheelItem) msg.obj;
				if(item.index == 0){
					// The first item may not stay selected; move on to the next one
					if (item.isSelected() && items.size() > 1){
						// Pushes the wheel one item left: with `itemSize` 50 and `lineWidth` 2,
						// that is -51 px. After 200 ms it re-reports item 1, which reaches the
						// listener through the else branch, so index 0 is never reported as
						// selected.
						int offsetValue = -itemSize - (int)(lineWidth/2);
						offsetItems(offsetValue);
						
						Message m = handler.obtainMessage();
						m.what = MSG_SELECT;
						m.obj = items.get(1);
						handler.sendMessageDelayed(m, 200);
					}
				}else{
					if (listener != null) {
						listener.onItemSelected(item.index, item.text);
					}					
				}
			}
		};
	};

	public void setOnSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}
	/**
	 * Affects tick density and label cutting at the next draw, but not the already computed
	 * `itemSize`.
	 */
	public void setIsKe(boolean isKe){
		this.isKe = isKe;
		Logger.info(LOGTAG, itemSize+"");
	}
	/**
	 * `onItemChanged` fires on every drag move from the touch thread; `onItemSelected` fires from
	 * the handler after settling or snapping.
	 */
	public interface OnItemSelectListener {
		void onItemSelected(int index, String text);
		void onItemChanged(int index,String text);
	}

	/**
	 * `offset` is the committed x position and `shift` the uncommitted drag displacement; every
	 * position check uses `offset + shift`.
	 */
	private class WheelItem {
		public int index = 0;
		public String text = "";
		public int offset = 0;
		public int top = 0;
		public int shift = 0;
		private Paint textPaint;
		private Rect textBounds;

		public WheelItem() {
		}

		public void draw(Canvas canvas) {
			if (textPaint == null) {
				textPaint = new Paint();
				textPaint.setAntiAlias(true);
			}
			if (textBounds == null) {
				textBounds = new Rect();
			}
			if (isSelected()) {
				textPaint.setColor(selectedTextColor);
				float deltaFromCenter = getCenterDistance();
				if (deltaFromCenter > 0) {

				} else {
					deltaFromCenter *= -1;
				}

				float deltaTextSize = textSizeMax - textSizeMin;
				// The size falls linearly with distance from center: with 14 to 22 and `itemSize`
				// 50, a distance of 0 gives 22 and a distance of 25 gives 18.
				float factor = 1.0f - deltaFromCenter / itemSize;
				textPaint.setTextSize(textSizeMin + factor * deltaTextSize);
			} else {
				textPaint.setColor(textColor);
				textPaint.setTextSize(textSizeMin);
			}
			
			// When `isKe` is false the label is cut before the first '.', so every text then must
			// contain one; otherwise `substring` receives -1.
			String textStr = isKe?text:text.substring(0,text.indexOf("."));
			
			textPaint.getTextBounds(textStr, 0, textStr.length(), textBounds);
			
			if(isVisible()){
				if (itemLinePaint == null) {
					itemLinePaint = new Paint();
					itemLinePaint.setColor(itemLineColor);
					itemLinePaint.setAntiAlias(true);
					itemLinePaint.setStrokeWidth(lineWidth/2);
				}
				// The tick is at the item's middle; every 5th index gets a half-height tick when
				// `isKe` is true, every 2nd otherwise. Labels go on every 10th or 2nd index, 10 px
				// above the bottom.
				canvas.drawLine(this.offset + shift + itemSize / 2 + lineWidth / 4, top, this.offset + shift + itemSize / 2 + lineWidth / 4,
						top + (index%(isKe?5:2)==0?viewHeight / 2:viewHeight / 4), itemLinePaint);
				if(index%(isKe?10:2)==0){
					canvas.drawText(textStr, (this.offset + shift + itemSize / 2 - textBounds.width() / 2 + (lineWidth/4)), (top + viewHeight -10), textPaint);
				}
				
			}
		}

		public boolean isVisible(){
			// Relies on `textBounds` being filled by the `getTextBounds` call in `draw` just
			// before.
			return !(this.offset + shift > viewWidth)&&this.offset + shift + itemSize/2 + textBounds.width()/2 >=0;
		}
		public void setShift(int shift) {
			this.shift = shift;
		}

		/**
		 * Clearing shift discards any pending drag, which is why `settleScroll` passes the drag
		 * distance in explicitly.
		 */
		public void move(int deltaOffset) {
			this.shift = 0;
			this.offset += deltaOffset;
		}

		public boolean isSelected() {
			// Uses a center window of `itemSize - 4` px. Width 350 and `itemSize` 50 give a window
			// of [152,198], and an item is selected if its left or right edge falls inside it or
			// it spans it. Adjacent items share an edge, so two can match.
			if((this.offset + shift >= viewWidth / 2 - itemSize / 2 + 2 && this.offset + shift <= viewWidth / 2 + itemSize / 2 - 2)
					||(this.offset + shift + itemSize >= viewWidth / 2 - itemSize / 2 + 2 && this.offset + shift + itemSize <= viewWidth / 2 + itemSize / 2 - 2)
					||(this.offset + shift <= viewWidth / 2 - itemSize / 2 + 2 && this.offset + shift + itemSize >= viewWidth / 2 + itemSize / 2 - 2)
			){
				return true;
			}
			return false;
		}

		/**
		 * Signed pixels the item must move for its left edge to reach `viewWidth/2 - itemSize/2`,
		 * less half the line width when shift is not positive; a positive result means the item is
		 * left of that point.
		 */
		public float getCenterDistance() {
			if (shift > 0) {
				return viewWidth / 2 - itemSize / 2 - (this.offset + shift);
			} else {
				return viewWidth / 2 - itemSize / 2 - lineWidth/2- (this.offset + shift);
			}
		}
	}
}
