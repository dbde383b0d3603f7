package com.evvotix.yoyo.common.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evvotix.yoyo.common.util.Logger;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * 秒表类.<br>
 * <br>
 * 这个类实现了一个简单的计时器，它可以以文字的形式显示在UI界面上.<br>
 * 你可以使用#start开始计时和#stop停止计时.<br>
 * <br>
 * 此外, chronometer还可以设置一些前缀或后缀(例如"Time: "或" seconds. Go!")
 * 通过调用#setFormat(String)的方式.有关格式化的详细信息，请参见#setFormat(String)<br>
 */
@RemoteViews.RemoteView
public class ZZChronometer extends TextView {
    private static final String TAG = "Chronometer";// 调试用TAG
    /**
     * Message code for tick messages, so that removeMessages clears only the pending tick.
     */
    private static final int TICK_WHAT = 2;
    private long base;

    private boolean attached;

    private boolean ticking;

    private boolean formatWarned;

    private boolean started;

    private StringBuilder elapsedBuilder = new StringBuilder(8);

    private OnChronometerTickListener tickListener;

    private StringBuilder formatBuilder;
    private Object[] formatArgs = new Object[1];
    private String format;
    private Formatter formatter;
    private Locale locale;

    /**
     * 计时器监听器，用于当计时器更新时，通过监听器通知用户. 每次tick表示一秒.
     */
    public interface OnChronometerTickListener {
        /**
         * 计时器每次更新时调用
         */
        void onChronometerTick(ZZChronometer chronometer);
    }

    /**
     * 使用当前系统的时间初始化一个ZZChronometer对象.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public ZZChronometer(Context context) {
        this(context, null);
    }

    /**
     * 使用当前系统的时间初始化一个ZZChronometer对象.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   你想声明的属性.
     */
    public ZZChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化一个ZZChronometer对象.
     *
     * @param context      The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public ZZChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBase();
    }

    private void initBase() {
        // The base defaults to construction time, so start() without setBase() counts from when
        // the view was created, not from start().
        base = SystemClock.elapsedRealtime();
        updateText(base);
    }

    /**
     * 计时器基础值，参见{@link SystemClock#elapsedRealtime}。
     * 此base可以大于当前时间，在这种情况下，时钟将显示负值。
     *
     * @param base 时钟的基础值
     */
    public void setBase(long base) {
        this.base = base;
        // This fires the listener once even when the chronometer is stopped.
        dispatchTick();
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * 返回计时器的基本时间值
     *
     * @return 用于计时器的基本值
     */
    public long getBase() {
        return base;
    }

    /**
     * 设置要格式化的时钟文本格式
     * <p/>
     * 当设置非空值时，计时器会用该格式字符串格式化当前时间值，
     * 格式中的“%s”会被替换为当前时间值。
     *
     * @param format 用于将当前时间格式化为字符串的格式，
     *               例如“计时器已运行了%s秒”。
     */
    public void setFormat(String format) {
        this.format = format;
        if (format != null && formatBuilder == null) {
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    /**
     * 返回当前用于格式化时间的格式字符串。
     *
     * @return 时钟当前格式的时间。
     */
    public String getFormat() {
        return format;
    }

    /**
     * 设置计时器的Tick监听器.
     * <p/>
     * 标记事件只有在计时器正在运行（已调用#start）时才被分派。参见#start和#stop。
     *
     * @param listener 计时器更新时要回调的监听器
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        tickListener = listener;
    }

    /**
     * 返回计时器的Tick监听器
     *
     * @return 计时器更新时回调的监听器，未设置时为null
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return tickListener;
    }

    /**
     * 使计时器启动.计时从基本时间值(#setBase)开始计算，
     * 一直运行到调用方法#stop为止.
     */
    public void start() {
        started = true;
        updateRunning();
    }

    /**
     * 停止计时器.
     */
    public void stop() {
        started = false;
        updateRunning();
    }

    /**
     * 设置是否运行.
     *
     * @param running 为true时开始计时;<br>
     *                为false时停止计时
     */
    public void setStarted(boolean running) {
        started = running;
        updateRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateRunning();
        Log.d("MyChronmeter", "onDetachedFromWindow()" + attached);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateRunning();
    }

    private synchronized void updateText(long now) {
        // Integer division truncates toward zero. 2999 ms elapsed shows 2 seconds, and a base 999
        // ms in the future also gives 0.
        long seconds = (now - base) / 1000;
        // elapsedBuilder is reused on every call. The result is "MM:SS" or "H:MM:SS", for example
        // 75 s gives "01:15".
        String text = DateUtils.formatElapsedTime(elapsedBuilder, seconds);
        if (format != null) {
            Locale loc = Locale.getDefault();
            // The Formatter is rebuilt when the default locale changes. formatBuilder is not null
            // here, because setFormat() allocates it whenever a non-null format is set.
            if (formatter == null || !loc.equals(locale)) {
                locale = loc;
                formatter = new Formatter(formatBuilder, loc);
            }
            // Formatter appends to its builder, so the builder must be cleared before each format.
            formatBuilder.setLength(0);
            formatArgs[0] = text;
            try {
                formatter.format(format, formatArgs);
                text = formatBuilder.toString();
            } catch (IllegalFormatException ex) {
                // Warn only once per instance. On a bad format the plain elapsed text is shown
                // instead.
                if (!formatWarned) {
                    formatWarned = true;
                    Log.w(TAG, "Illegal format string: " + format);
                }
            }
        }
        setText(text);
    }

    /**
     * This acts only when the requested state differs from the current one. Calling start() again
     * therefore never queues a second tick chain, which would double the tick rate. Window events
     * call this too, and ticking runs only while started and attached to a window.
     */
    private void updateRunning() {
        boolean running = started && attached;
        if (running != ticking) {

            if (running) {
                // On start the text and listener update at once, and the first scheduled tick
                // follows 1000 ms later.
                updateText(SystemClock.elapsedRealtime());
                dispatchTick();
                Log.d("MyChronometer", "dispatchChronometerTick 222");

                handler.sendMessageDelayed(Message.obtain(handler, TICK_WHAT), 1000);
            } else {
                handler.removeMessages(TICK_WHAT);
            }
            ticking = running;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // Re-check ticking so that a message handled after stop() does not schedule another
            // tick. Each tick schedules the next one 1000 ms after it is handled, so the intervals
            // can drift. The text stays correct because it is recomputed from elapsedRealtime each
            // time.
            if (ticking) {
                updateText(SystemClock.elapsedRealtime());
                dispatchTick();
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000);
            }
        }

        ;
    };

    /**
     * Listener exceptions are logged and swallowed. Otherwise an exception thrown during a tick
     * would skip sendMessageDelayed and end the tick chain.
     */
    void dispatchTick() {
        if (tickListener != null) {
            try {
                tickListener.onChronometerTick(this);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class name rather than TextView.
        event.setClassName(ZZChronometer.class.getName());
    }

    @Override
    @SuppressLint("NewApi")
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ZZChronometer.class.getName());
    }


}
