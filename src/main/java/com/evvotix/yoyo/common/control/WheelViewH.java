/*
 * Draws a horizontal ruler-style picker. Each string from setData becomes an item placed
 * itemSpacing apart, drawn as a tick, with a label on every tenth index, and the item that
 * overlaps the vertical center line is the selection. Dragging sets a temporary offset on every
 * item; on release that offset is committed with shift, and worker threads then move the items
 * toward the center one pixel at a time, or in 10px steps after a fast fling. Those threads post
 * redraws and selection callbacks through mHandler, and synchronized methods make them share the
 * view's lock with drawing. getSelected, snapping, the fling threads and the listener calls all
 * pick items with the same isAtCenter test.
 */
package com.evvotix.yoyo.common.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.Logger;

import java.util.ArrayList;

public class WheelViewH extends View {
    //手指触摸点
    private int touchDownX;
    //绘制中间分割线的Paint
    private Paint linePaint;
    //绘制刻度的Paint
    private Paint tickPaint;

    private OnSelectListener selectListener;

    /**
     * Set only from visibleItems * itemSpacing in the constructors and readAttributes, never from
     * layout, so the center line always sits at half of that computed width.
     */
    private float viewWidth;
    /**
     * Updated in onMeasure and stays 0 until the view has been given a height, so items drawn
     * before then have zero-height ticks.
     */
    private float viewHeight;
    private boolean touching = false;

    //滚轮上所有Item的数据
    private ArrayList<WheelItem> items = new ArrayList<WheelItem>();
    //滚轮上的文本信息
    private ArrayList<String> texts = new ArrayList<String>();

    /**
     * A release counts as a fling only when the finger was down under flingDuration ms and moved
     * over flingMinDistance px; for example 150 px in 120 ms flings, while 80 px in 120 ms does
     * not.
     */
    private long touchDownTime = 0l;
    private long flingDuration = 200l;
    private int flingMinDistance = 100;

    private int lineColor = Color.BLACK;
    private int tickColor = Color.LTGRAY;
    private float lineWidth = 2;
    private float smallTextSize = 14;
    private float largeTextSize = 22;
    private int itemSpacing = 50;
    private int visibleItems = 7;
    private int normalTextColor = Color.BLACK;
    private int selectedTextColor = Color.RED;
    private float fadeWidth = 48f;
    private boolean enabled = true;
    private boolean snapEnabled = true;

    /**
     * drawItems returns early while this is set, so a frame is never drawn from a half-filled
     * list.
     */
    private boolean rebuilding = false;

    private static final int MSG_INVALIDATE = 1;
    private static final int MSG_SELECT = 2;

    private static final int SCROLL_RANGE_FACTOR = 5;  // 快速滑动时移动的宽度固定为itemSpacing*SCROLL_RANGE_FACTOR

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the view; the smoothScroll and startFling threads use it to reach invalidate
     * and the listener.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SELECT:
                    if (selectListener != null) {
                        // obj is a WheelItem here because every MSG_SELECT sender in this class
                        // stores an element of items.
                        WheelItem item = (WheelItem) msg.obj;
                        selectListener.onItemSelected(item.index, item.text);
                    }
                    break;
            }
        }
    };

    public WheelViewH(Context context) {
        super(context);
        // Without attributes the defaults give 7 * 50 = 350 px of width.
        viewWidth = visibleItems * itemSpacing;
        rebuildItems();
    }

    public WheelViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        rebuildItems();
    }

    public WheelViewH(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        rebuildItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled)
            return true;

        int flag = event.getAction();
        // 能够计算出移动距离
        int x = (int) event.getX();

        switch (flag) {
            // 按下：记录起点和时间
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchDownX = (int) event.getX();
                touchDownTime = System.currentTimeMillis();
                break;
            // 拖动
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point, not from the last move, and
                // setOffset replaces the old value, so each move event repositions every item from
                // its same committed x.
                shiftItems(x - touchDownX); //让滚轮移动这么多像素
                notifyScrolled(); // 通知当前位于中间的Item
                break;
            // 抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int distance = Math.abs(x - touchDownX);

                long diff = System.currentTimeMillis() - touchDownTime;

                //快速滑动时自动滚动一段距离
                if (diff < flingDuration && distance > flingMinDistance)
                    smoothScroll(x - touchDownX);
                else
                    // 否则停在当前拖动的位置
                    finishScroll(x - touchDownX);

                // Runs right after finishScroll or smoothScroll has only started its worker
                // thread, so it checks the positions committed so far, not the final ones.
                snapToCenter();
                touching = false;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制刻度和文字
        drawItems(canvas);
        // 绘制布局中间的分割线
        drawCenterLine(canvas);
        // 绘制两侧的渐变遮罩
        drawEdgeShades(canvas);
    }

    /**
     * Holding the view's lock keeps the worker threads from shifting items mid-draw; an exception
     * from any item silently ends the drawing pass.
     */
    private synchronized void drawItems(Canvas canvas) {
        if (rebuilding)
            return;

        try {
            for (WheelItem item : items)
                item.draw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getHeight() is 0 before the first layout, so the first pass keeps the size from super;
        // later passes force the width to visibleItems * itemSpacing and keep the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 记录组件高度，宽度由可见数量和间距决定
        viewHeight = getHeight();
        if (viewHeight != 0) {
            setMeasuredDimension(visibleItems * itemSpacing, getHeight());
            viewHeight = getHeight();
        }
    }

    // 快速滑动后的自动滚动，每步10像素
    private synchronized void smoothScroll(int distance) {

        // Advances the offset in 10px steps every 5 ms up to itemSpacing * SCROLL_RANGE_FACTOR
        // whatever the fling distance; only its sign is used. With itemSpacing 50 the offset runs
        // 0..240, the loop exits at i = 250, and finishScroll gets 240, the last offset applied.
        // The snapToCenter call after it runs on this thread; its onItemSelected call goes through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (i < itemSpacing * SCROLL_RANGE_FACTOR) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    scrollItems(distance > 0 ? i : -i);
                    i += 10;
                }
                finishScroll(distance > 0 ? i - 10 : -i + 10);

                // 开始居中
                snapToCenter();
            }
        }).start();

    }

    // 如果没有Item落在中间，把滚轮拉回到边界，并回调选中的Item
    private synchronized void snapToCenter() {
        if (snapEnabled) {
            if (items.isEmpty())
                return;

            boolean matched = false;

            for (WheelItem item : items) {
                if (!item.isAtCenter())
                    continue;

                matched = true;
                break;
            }

            // No item overlaps the center, so the list has run past an end. With width 350 and
            // spacing 50, a first item at x 200 gives 150 - 200 = -50, and every item moves 50 px
            // left to center it; otherwise the last item is brought to the center.
            if (!matched) {
                // 第一个Item离中间的距离
                int offset = (int) items.get(0).getCenterDistance();

                if (offset < 0)
                    moveItems(offset);
                else
                    moveItems((int) items.get(items.size() - 1).getCenterDistance());

                // Only the first centered item after the move is reported, and it goes through
                // mHandler, so this also works when called from the smoothScroll thread.
                for (WheelItem item : items) {
                    if (!item.isAtCenter())
                        continue;

                    if (selectListener != null)
                        mHandler.obtainMessage(MSG_SELECT, item).sendToTarget();
                    break;
                }
            }
        }
    }

    //生成滚轮上的文本Item对象
    private synchronized void rebuildItems() {
        // Items restart at x = itemSpacing * i with no offset; with 7 visible items of 50 px, item
        // 3 at x 150 is the centered one.
        rebuilding = true;
        items.clear(); // 重新生成List

        int size = texts.size();

        for (int i = 0; i < size; i++) {
            WheelItem item = new WheelItem();

            item.index = i;
            item.text = texts.get(i);
            item.y = 0;
            item.x = itemSpacing * i; // 从0点开始，每个Item宽度为itemSpacing
            items.add(item);
        }

        rebuilding = false;
    }

    // 拖动时按手指移动的像素设置偏移并重绘
    private synchronized void shiftItems(int distance) {
        // Runs on the UI thread during touch handling, so it can invalidate directly; scrollItems
        // moves items the same way but posts MSG_INVALIDATE because it runs on the smoothScroll
        // thread.
        for (WheelItem item : items) {
            item.setOffset(distance);
        }
        invalidate();
    }

    // 开始滚动
    private synchronized void scrollItems(int distance) {
        for (WheelItem item : items) {
            item.setOffset(distance);
        }
        // 但是上面就只是修改了offset，不重新绘制图层不起作用
        Message msg = new Message();
        msg.what = MSG_INVALIDATE;
        mHandler.sendMessage(msg);
    }

    // 固定当前偏移，并把位于中间的Item滚动到中线上
    private synchronized void finishScroll(int distance) {
        // Stays 0 when no item overlaps the center, and then startFling only redraws and looks up
        // the selection.
        int centerDistance = 0;

        // Two neighbours can both pass isAtCenter, so the drag direction decides which one becomes
        // the target: a rightward drag searches from the first item, any other from the last.
        if (distance > 0) {
            int i = 0;

            for (i = 0; i < items.size(); i++) {
                WheelItem item = items.get(i);
                if (item.isAtCenter()) {
                    // 拿到该Item离中线的距离
                    centerDistance = (int) items.get(i).getCenterDistance();

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SELECT;
                    msg.obj = items.get(i);
                    mHandler.sendMessage(msg);
                    break;
                }
            }
        } else {
            int i = 0;

            for (i = items.size() - 1; i >= 0; i--) {
                WheelItem item = items.get(i);
                if (item.isAtCenter()) {
                    // 拿到该Item离中线的距离
                    centerDistance = (int) items.get(i).getCenterDistance();

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SELECT;
                    msg.obj = items.get(i);
                    mHandler.sendMessage(msg);
                    break;
                }
            }
        }

        // 把拖动的偏移固定到位置上
        for (WheelItem item : items) {
            item.shift(0 + distance);
        }

        // The fling thread moves every item this many pixels; a positive distance means the target
        // is left of center, so the items move right.
        startFling(centerDistance);

        Message msg = mHandler.obtainMessage();
        msg.what = MSG_INVALIDATE;
        mHandler.sendMessage(msg);
    }

    // 逐像素移动滚轮，最后回调位于中间的Item
    private synchronized void startFling(final int velocity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Moves one pixel every 2 ms toward the center, posting a redraw each step.
                // remaining is decremented after the check, so velocity 5 gives five 1px steps
                // and then a final shift of remaining * step, which is 0.
                int remaining = velocity > 0 ? velocity : -velocity;
                int step;
                if (velocity > 0) {
                    step = 1;
                } else {
                    step = -1;
                }

                while (true) {
                    if (remaining <= 0) {
                        synchronized (WheelViewH.this) {
                            for (WheelItem item : items) {
                                item.shift(remaining * step);
                            }
                        }

                        Message msg = new Message();
                        msg.what = MSG_INVALIDATE;
                        mHandler.sendMessage(msg);

                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The selection is looked up only after the last redraw is posted and the
                        // thread has slept 2 ms; the first centered item in list order is the one
                        // reported.
                        synchronized (WheelViewH.this) {
                            for (WheelItem item : items) {
                                if (!item.isAtCenter())
                                    continue;

                                Message msg2 = mHandler.obtainMessage();
                                msg2.what = MSG_SELECT;
                                msg2.obj = item;
                                mHandler.sendMessage(msg2);
                                break;
                            }
                        }
                        return;
                    }

                    remaining--;
                    // Each 1px step takes the view's lock, so it cannot interleave with drawing or
                    // a touch-driven shift.
                    synchronized (WheelViewH.this) {
                        for (WheelItem item : items) {
                            item.shift(1 * step);
                        }
                    }

                    Message msg = new Message();
                    msg.what = MSG_INVALIDATE;
                    mHandler.sendMessage(msg);
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Commits a shift and posts the redraw rather than calling invalidate, so snapToCenter can
     * call it from the smoothScroll thread and setDefault from a posted runnable.
     */
    private synchronized void moveItems(int distance) {
        for (WheelItem item : items) {
            item.shift(distance);
        }

        Message msg = new Message();
        msg.what = MSG_INVALIDATE;
        mHandler.sendMessage(msg);
    }

    // 找到中心点，调用onItemScrolled
    private void notifyScrolled() {
        // Called synchronously on the UI thread during a drag, and every item that passes
        // isAtCenter is reported, which can be two neighbours.
        if (selectListener == null)
            return;

        for (WheelItem item : items) {
            if (!item.isAtCenter())
                continue;

            selectListener.onItemScrolled(item.index, item.text);
        }
    }

    private void drawCenterLine(Canvas canvas) {

        if (linePaint == null) {
            /* 创建画笔对象 */
            linePaint = new Paint();
            /* 设置画笔的颜色 */
            linePaint.setColor(lineColor);

            linePaint.setAntiAlias(true);

            /* 设置画笔的画线的粗细 */
            linePaint.setStrokeWidth(lineWidth);
        }

        // 画中间那根线
        canvas.drawLine(viewWidth / 2 + lineWidth / 2, 0, viewWidth / 2 + lineWidth / 2, viewHeight / 2, linePaint);
    }

    private void drawEdgeShades(Canvas canvas) {
        // New shaders and paints are built on every frame; each strip is fadeWidth wide at one
        // edge and spans the full height.
        LinearGradient shader1 = new LinearGradient(0, 0, fadeWidth, 0, 0xF2F2F2, 0xF2F2F2, Shader.TileMode.MIRROR);

        Paint shadePaint1 = new Paint();
        shadePaint1.setShader(shader1);
        canvas.drawRect(0, 0, fadeWidth, viewHeight, shadePaint1);

        LinearGradient shader2 = new LinearGradient(viewWidth - fadeWidth, 0, viewWidth, 0, 0xF2F2F2, 0xF2F2F2,
                Shader.TileMode.MIRROR);

        Paint shadePaint2 = new Paint();
        shadePaint2.setShader(shader2);
        canvas.drawRect(viewWidth - fadeWidth, 0, viewWidth, viewHeight, shadePaint2);
    }

    /**
     * viewWidth is set here and in the single-argument constructor, from visibleItems * itemSpacing, and drawing and hit tests use
     * it rather than getWidth().
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // getDimension returns pixels, so an unset spacing defaults to 32 px and is then truncated
        // to int.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        itemSpacing = (int) a.getDimension(R.styleable.WheelView_wvItemSpacing, 32);

        smallTextSize = a.getDimension(R.styleable.WheelView_wvSmallTextSize, 14);
        largeTextSize = a.getDimension(R.styleable.WheelView_wvLargeTextSize, 22);
        visibleItems = a.getInt(R.styleable.WheelView_wvVisibleItems, 7);
        normalTextColor = a.getColor(R.styleable.WheelView_wvNormalTextColor, Color.BLACK);
        selectedTextColor = a.getColor(R.styleable.WheelView_wvSelectedTextColor, Color.RED);
        lineColor = a.getColor(R.styleable.WheelView_wvLineColor, Color.BLACK);
        tickColor = a.getColor(R.styleable.WheelView_wvTickColor, Color.LTGRAY);
        lineWidth = a.getDimension(R.styleable.WheelView_wvLineWidth, 2);
        fadeWidth = a.getDimension(R.styleable.WheelView_wvFadeWidth, 48);
        snapEnabled = a.getBoolean(R.styleable.WheelView_wvSnapEnabled, true);
        enabled = a.getBoolean(R.styleable.WheelView_wvTouchEnabled, true);
        a.recycle();

        // 组件宽度 = 可见数量 * 间距
        viewWidth = visibleItems * itemSpacing;
    }

    // data
    public void setData(ArrayList<String> data) {
        // The list is kept by reference, and rebuilding the items resets every position, so any
        // earlier scroll is lost.
        texts = data;
        rebuildItems();
    }

    // 更新
    public void updateData(ArrayList<String> newData) {
        setData(newData);
        invalidate();
    }

    // 得到选择的索引
    public int getSelected() {
        // Returns the first centered item in list order, so when two neighbours overlap the center
        // the lower index wins; returns -1 when none does, as for an empty list.
        for (WheelItem item : items) {
            if (!item.isAtCenter())
                continue;

            return item.index;
        }

        return -1;
    }

    // 得到选中的文字
    public String getSelectedText() {
        for (WheelItem item : items) {
            if (!item.isAtCenter())
                continue;

            return item.text;
        }

        return "";
    }

    // 触碰
    public boolean isTouching() {
        return touching;
    }

    // 可滚动
    public boolean isScrollable() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        // When false, onTouchEvent consumes every event without moving anything.
        enabled = enable;
    }

    // 设置默认位置
    public void setDefault(final int position) {
        // Runs on the UI thread 10 ms later and moves every item by the target's center distance;
        // with width 350 and spacing 50, position 10 at x 500 gives 150 - 500 = -350, so the list
        // moves 350 px left.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Positions past the last index are ignored.
                    if (position <= items.size() - 1) {
                        float distance = items.get(position).getCenterDistance();
                        moveItems((int) distance);
                    }
                } catch (NullPointerException e) {
                    Logger.logException(e);
                }

            }
        }, 10);
    }

    public int getListSize() {
        return (items == null) ? 0 : items.size();
    }

    public String getItemText(int index) {
        // ArrayList.get throws when index is outside 0..size - 1.
        return (items == null) ? ("") : items.get(index).text;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * x is the committed position and offset is a temporary drag displacement; every position test
     * uses x + offset, and shift folds movement into x while zeroing offset.
     */
    private class WheelItem {
        private Paint textPaint;
        private Rect textBounds;

        public int index = 0;
        public String text = "";

        public int x = 0;
        public int y = 0;

        public int offset = 0;

        public void draw(Canvas canvas) {
            if (textPaint == null) {
                // 绘制文字
                textPaint = new Paint();
                textPaint.setAntiAlias(true);
            }

            if (textBounds == null)
                textBounds = new Rect();

            // 如果文字位于布局中心，用选中颜色并随距离放大字号，否则用普通颜色的小号字
            if (isAtCenter()) {
                textPaint.setColor(selectedTextColor);
                // 含义：根据x计算出来一个文字和中心点的距离
                float distance = getCenterDistance();
                float textSize = smallTextSize;
                float sizeRange = largeTextSize - smallTextSize;

                float baseDistance = distance > 0 ? distance : -distance;
                // isAtCenter keeps x + offset within itemSpacing - 2 of the centered spot, so the
                // size stays between the two sizes: with spacing 50 and sizes 14 and 22, distance
                // 0 gives 22 and distance 25 gives 14 + 8 * 0.5 = 18.
                textSize += sizeRange * (1 - baseDistance / itemSpacing);
                textPaint.setTextSize(textSize);
            } else {
                textPaint.setColor(normalTextColor);
                textPaint.setTextSize(smallTextSize);
            }

            // Bounds must be measured before isVisible, which reads textBounds.width().
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // 只绘制当前控件内的文字
            if (isVisible()) {
                if (tickPaint == null) {
                    tickPaint = new Paint();

                    tickPaint.setColor(tickColor);
                    tickPaint.setAntiAlias(true);

                    tickPaint.setStrokeWidth(lineWidth / 2);
                }

                // 画刻度
                float startX = x + offset + itemSpacing / 2 + (float) lineWidth / 4;

                // 每隔5个刻度画一根长刻度
                float startY = y + (index % SCROLL_RANGE_FACTOR == 0 ? viewHeight / 6f : viewHeight / 4f);

                // For a centered item x + offset equals viewWidth / 2 - itemSpacing / 2, so its
                // tick lands at viewWidth / 2 + lineWidth / 4.
                float stopX = x + offset + itemSpacing / 2 + (float) lineWidth / 4;
                float stopY = y + viewHeight / 2f;

                // Indices divisible by 5 start at a sixth of the height instead of a quarter, so
                // their ticks are longer; all ticks end at half the height.
                canvas.drawLine(startX, startY, stopX, stopY, tickPaint);

                // Labels appear only on every tenth index, centered under the tick 10 px below its
                // end; the text size chosen above affects only these.
                if (index % 10 == 0) {
                    float textX = x + offset + itemSpacing / 2 - textBounds.width() / 2 + (float) lineWidth / 4;
                    float textY = y + viewHeight / 2f + textBounds.height() + 10;

                    canvas.drawText(text, textX, textY, textPaint);
                }

            }
        }

        // 判断当前Item的位置落在这个屏幕属性里面
        public boolean isVisible() {
            if (x + offset > viewWidth) // View右边界外
                return false;
            else {
                // Adding half the text width lets a label that is still partly on screen be drawn.
                if ((x + offset + itemSpacing / 2 + textBounds.width() / 2) < 0) // View左边界外
                    return false;
            }

            return true;
        }

        public void setOffset(int i) {
            offset = i;
        }

        // 把位置移动distance，并清空偏移
        public void shift(int distance) {
            // Because offset is cleared first, the distance passed in must already include any
            // drag offset, as finishScroll passes the same distance the drag set.
            offset = 0;
            x += distance;
        }

        // 当前Item是否覆盖分割线
        public boolean isAtCenter() {
            // 落在中间线的宽度范围内
            if ((x + offset >= viewWidth / 2 - itemSpacing / 2 + 2 && x + offset <= viewWidth / 2 + itemSpacing / 2 - 2)
                    || (x + offset + itemSpacing >= viewWidth / 2 - itemSpacing / 2 + 2 && x + offset + itemSpacing <= viewWidth
                    / 2 + itemSpacing / 2 - 2)
                    || (x + offset <= viewWidth / 2 - itemSpacing / 2 + 2 && x + offset + itemSpacing >= viewWidth / 2
                    + itemSpacing / 2 - 2)) // View范围内
            {
                // True when the item's left edge, its right edge or its whole width covers the
                // band from center - itemSpacing / 2 + 2 to center + itemSpacing / 2 - 2. With
                // width 350 and spacing 50 the band is 152..198, so x + offset anywhere from 102
                // to 198 passes, and items at 125 and 175 both count.
                return true;
            }

            return false;
        }

        // 当前Item离中线的距离
        public float getCenterDistance() {
            // viewWidth/2 - itemSpacing/2 是Item居中时的位置，
            // x + offset 是Item当前的位置
            return viewWidth / 2 - itemSpacing / 2 - (x + offset);
        }
    }

    /**
     * onItemSelected arrives through mHandler after a release, fling or snap, while onItemScrolled
     * is called directly on each move event.
     */
    public interface OnSelectListener {
        public abstract void onItemSelected(int index, String text);

        public abstract void onItemScrolled(int index, String text);
    }
}
