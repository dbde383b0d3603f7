/*
 * Colors the status bar, tints it and makes it translucent across API levels. On 5.0+ it uses
 * window flags, Window.setStatusBarColor and system UI flags. On 4.4 it sets the
 * translucent-status flag and adds placeholder Views sized by getStatusBarHeight to the decor or
 * content view. Placeholders are found again by R.id.statusbar_view, R.id.translucent_view or a
 * view tag, so repeated calls restyle them instead of stacking new ones. Dark-icon calls try the
 * reflection paths chosen by isFlyme and isMiui before the 6.0 light-status-bar flag. Below 4.4
 * the color, translucency, drawer and padding calls do nothing.
 */
package com.evvotix.yoyo.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evvotix.yoyo.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 状态栏颜色修改, 5.0以上使用statusBarColor修改, 4.4到5.0添加状态栏高度的View并设置颜色
 */
public class StatusBarUtil {
    /**
     * Sentinel for "no color given". It makes the 5.0+ branch of setStatusBarColor return early
     * and the 4.4 branch fall back to DEFAULT_COLOR.
     */
    private final static int NO_COLOR = -1;
    /**
     * Fallback bar color, used only by the 4.4 branch of setStatusBarColor when the caller passes
     * NO_COLOR.
     */
    private final static int DEFAULT_COLOR = Color.parseColor("#f8f8f8");
    //默认状态栏透明度
    private static float DEFAULT_ALPHA = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0.2f : 0.3f;

    /**
     * 5.0以上使用statusBarColor, 4.4到5.0添加状态栏高度的View并设置颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int statusColor) {
        // On 5.0+ the color goes straight to the window and no view is added. A NO_COLOR call
        // leaves the window unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上
            if (statusColor == NO_COLOR) return;
            Window window = activity.getWindow();
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //4.4到5.0
            final int color = DEFAULT_COLOR;
            //获取根布局视图，其id ＝ android.R.id.content
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            // For example, setStatusBarColor(activity) on 4.4 paints DEFAULT_COLOR, while an
            // explicit color is used unchanged.
            int statusColorFinal = statusColor == NO_COLOR ? color : statusColor;

            //判断状态栏高度是否已经添加
            View view = contentView.getChildAt(contentView.getChildCount() - 1);
            // The last content child counts as the added bar view only if it carries the tag set
            // when it was added.
            if (view == null || view.getTag(R.id.statusbar_view) == null) {
                //未添加,添加状态栏高度并设置颜色
                view = new View(activity);
                // The tag is what the check above looks for on the next call, so a second call
                // recolors this view instead of adding another.
                view.setTag(R.id.statusbar_view, Boolean.TRUE);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                view.setBackgroundColor(statusColorFinal);
                // Appended as the last child so the next call finds it at getChildCount() - 1. If
                // another view is added to the content afterwards, that check misses it and a
                // second bar view is added.
                contentView.addView(view, params);
            } else {
                //已添加,修改颜色
                view.setBackgroundColor(statusColorFinal);
            }
        }
    }

    /**
     * 使用默认颜色值
     */
    public static void setStatusBarColor(Activity activity) {
        // The result depends on the API level: nothing changes on 5.0+, a DEFAULT_COLOR view
        // appears on 4.4, and nothing happens below 4.4.
        setStatusBarColor(activity, NO_COLOR);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's own dimension by name. If the identifier is not found (0), the
        // height is 0, so added bar views collapse to nothing and the padding helpers add nothing.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 传入color背景色和穿透透明度,默认为0.2(5.0以上)或0.3
     */
    public static void setTranslucentStatusBar(Activity activity, @ColorInt int color) {
        // DEFAULT_ALPHA is 0.2 on 5.0+ and 0.3 on 4.4.
        setTranslucentStatusBar(activity, color, DEFAULT_ALPHA);
    }

    public static void setTranslucentStatusBar(Activity activity, @ColorInt int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        setTranslucentStatusBar(activity.getWindow(), color, alpha);
    }

    public static void setTranslucentStatusBar(Window window, @ColorInt int color) {
        setTranslucentStatusBar(window, color, DEFAULT_ALPHA);
    }

    /**
     * The window is made to draw a transparent bar (5.0+) or a translucent one (4.4). The look
     * then comes from decor-level views: a colored view and, over it, a black scrim of the given
     * alpha, both as tall as the status bar.
     */
    public static void setTranslucentStatusBar(Window window, @ColorInt int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //更改 window的属性 ,调用window的setStatusBarColor(int color)来直接设置状态栏颜色
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
            View mContentChild = contentView.getChildAt(0);
            if (mContentChild != null) {
                // Marking the first content child as fitting system windows lets the platform
                // inset it clear of the bar area, so the two added views do not cover it.
                ViewCompat.setFitsSystemWindows(mContentChild, true);
            }
            //设置空行View的颜色及透明度
            addStatusBarView(decorView, color, true);
            // Added after the color view, so the scrim is drawn over it. With alpha 0.2 the scrim
            // is black with argb alpha (int)(255 × 0.2) = 51.
            addTranslucentView(decorView, alpha);
        }
    }


    /**
     * 设置该侧滑布局的状态栏颜色与透明度
     *
     * @param activity   activity
     * @param drawer     侧滑布局
     * @param color      颜色
     */
    public static void setDrawerStatusBar(Activity activity, DrawerLayout drawer, @ColorInt int color) {
        setDrawerStatusBar(activity, drawer, color, DEFAULT_ALPHA);
    }

    /**
     * The casts require the drawer's child 0 (content) and child 1 (side menu) to be ViewGroups.
     * This variant also paints through the drawer itself on 5.0+.
     */
    public static void setDrawerStatusBar(Activity activity, DrawerLayout drawer, @ColorInt int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            ViewGroup contentView = (ViewGroup) drawer.getChildAt(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //更改 window的属性 ,调用window的setStatusBarColor(int color)来直接设置状态栏颜色
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                // On 5.0+ the drawer paints the color behind its own status area, in addition to
                // the decor color view added below.
                drawer.setStatusBarBackgroundColor(color);
                // LAYOUT_FULLSCREEN lets content lay out under the status bar and LAYOUT_STABLE
                // keeps the insets steady. OR-ing with the current flags keeps any flags already
                // set.
                int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(flag);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            //设置空行View的颜色及透明度
            addStatusBarView(decorView, color, true, true);
            // Here the color view was inserted at index 0 (isTop true), so it sits beneath the
            // decor's other children, while the scrim is appended on top.
            addTranslucentView(decorView, alpha);

            //设置结构布局的 fitsSystemWindows
            drawer.setFitsSystemWindows(false);
            // Only the content child takes the top inset, so its views start below the bar while
            // the drawer and the menu extend under it.
            contentView.setFitsSystemWindows(true);
            ViewGroup rightMenu = (ViewGroup) drawer.getChildAt(1);
            rightMenu.setFitsSystemWindows(false);
        }
    }

    /**
     * 只设置透明度,状态栏没有颜色
     */
    public static void setTranslucentStatusBar(Activity activity) {
        setTranslucentStatusBar(activity, DEFAULT_ALPHA);
    }

    public static void setTranslucentStatusBar(Activity activity, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        setTranslucentStatusBar(activity.getWindow(), alpha);
    }

    public static void setTranslucentStatusBar(Window window) {
        setTranslucentStatusBar(window, DEFAULT_ALPHA);
    }

    /**
     * Unlike the color variants, this adds no color view. The first content child is pulled up
     * under the bar, and only the black scrim sits over it.
     */
    public static void setTranslucentStatusBar(Window window, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //更改 window的属性 ,调用window的setStatusBarColor(int color)来直接设置状态栏颜色
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

                int flag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(flag);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
            View mContentChild = contentView.getChildAt(0);
            //不预留系统空间
            int statusBarHeight = getStatusBarHeight(window.getContext());
            // With no content child, only the scrim is added.
            if (mContentChild != null) {
                // The cast assumes the content frame gives its child FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentChild.getLayoutParams();
                ViewCompat.setFitsSystemWindows(mContentChild, true);
                //上移状态栏高度,使布局延伸到状态栏下
                lp.topMargin = -statusBarHeight;
                // With a 72 px bar the top margin becomes -72. The margin is assigned, not added,
                // so repeated calls keep the same offset.
                mContentChild.setLayoutParams(lp);
            }

            //修改透明度
            addTranslucentView(decorView, alpha);
        }
    }


    /**
     * 设置状态栏深色浅色切换
     */
    public static void setDarkStatusIcon(Activity activity) {
        setDarkStatusIcon(activity.getWindow());
    }

    public static void setDarkStatusIcon(Window window) {
        // Only one branch runs, in this order. When isFlyme or isMiui reports true, the 6.0
        // light-status-bar flag is not set even on 6.0+. The boolean result of the first branch is
        // ignored.
        if (StatusBarUtil.isFlyme()) {
            //设置魅族状态栏模式
            setMeizuDarkIcon(window, true);
        } else if (isMiui()) {
            //设置小米状态栏模式
            setMiuiDarkIcon(window, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0才用该方法
            setMarshmallowDarkIcon(window);
        }
    }

    /**
     * android 6.0设置字体颜色
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setMarshmallowDarkIcon(Window window) {
        //更改 window的属性 ,调用window的setStatusBarColor(int color)来直接设置状态栏颜色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Side effect: any translucent flag is cleared and the window's bar color becomes
        // transparent, replacing a color set earlier with setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        //修改字体颜色为深色
        int newFlag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // OR keeps the existing flags and adds LIGHT_STATUS_BAR, which draws the bar's icons dark.
        window.getDecorView().setSystemUiVisibility(newFlag);
    }

    /**
     * 设置魅族状态栏的深色浅色多色
     *
     * @param dark 深色浅色 传入true为深色, 反之false
     * @return result true为设置成功, false为设置失败
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        // Returns true only when both reflected fields exist and the attributes were written back.
        // A null window or any reflection exception gives false.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit is a static field, read with a null target, while the flags word
                // lives on this window's LayoutParams instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only that bit changes. For bit 4 and value 5, dark leaves 5 and light gives 5 &
                // ~4 = 1.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writes the changed params back to the window so the new bit takes effect.
                window.setAttributes(lp);
                result =  true;
            } catch (Exception e) {
                Log.e("StatusBar", "setStatusBarDarkIcon: failed");
            }
        }
        return result;
    }

    /**
     * 设置小米状态栏深色浅色多色
     * @param dark 深色浅色 传入true为深色, 反之false
     */
    public static void setMiuiDarkIcon(Window window,boolean dark) {
        // window is dereferenced here, outside the try, so it must be non-null. Failures inside
        // the try only print a stack trace, and the caller gets no result.
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is always passed as the second argument. It is passed as the first argument
            // only when dark is true; otherwise 0 goes there.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加在状态栏位置创建一个和状态栏高度一样的View并设置颜色.
     */
    private static void addStatusBarView(ViewGroup decorView, @ColorInt int color, boolean statusBarOverlay) {
        addStatusBarView(decorView, color, statusBarOverlay, false);
    }

    /**
     * Found by id anywhere under the decor view, so the view is created once per window; later
     * calls only recolor it and set its visibility. isTop matters only on that first insert, where
     * index 0 draws it beneath the decor's other children. statusBarOverlay false hides it with
     * GONE.
     */
    private static void addStatusBarView(ViewGroup decorView, @ColorInt int color, boolean statusBarOverlay, boolean isTop) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //查找是否已存在该View
            View mStatusBarTintView = decorView.findViewById(R.id.statusbar_view);
            if (mStatusBarTintView == null) {
                //新建一个View填充状态栏
                mStatusBarTintView = new View(decorView.getContext());
                mStatusBarTintView.setId(R.id.statusbar_view);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(decorView.getContext()));
                if (isTop) {
                    decorView.addView(mStatusBarTintView, 0, params);
                } else {
                    decorView.addView(mStatusBarTintView, params);
                }
            }
            mStatusBarTintView.setBackgroundColor(color);
            mStatusBarTintView.setVisibility(statusBarOverlay ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the same find-or-create pattern with its own id. The view is appended last when
     * created, so it covers views added before it. Alpha 0.3 gives a black background with alpha
     * (int)76.5 = 76.
     */
    private static void addTranslucentView(ViewGroup decorView, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //查找是否已存在该View
            View mAlphaView = decorView.findViewById(R.id.translucent_view);
            if (mAlphaView == null) {
                //新建一个View填充状态栏
                mAlphaView = new View(decorView.getContext());
                mAlphaView.setId(R.id.translucent_view);
                //添加View
                decorView.addView(mAlphaView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(decorView.getContext())));
            }
            //根据透明度改变颜色深浅
            mAlphaView.setBackgroundColor(Color.argb((int) (255 * alpha), 0, 0, 0));
        }
    }

    /**
     * 是否Flyme系统
     */
    public static boolean isFlyme() {
        //4.x及以上使用 Flyme UI
        //旧 flyme用户
        return Build.FINGERPRINT.contains("Flyme_OS_4") || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") ||
                //新 flyme 用户
        Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
    }

    /**
     * Reads the system property through reflection on SystemProperties, strips every v or V and
     * parses the rest. "V12" gives 12 and returns true, "V5" gives false, and any failure,
     * including a string parseInt rejects, returns false.
     */
    public static boolean isMiui() {
        try {
            //通过系统属性读取MIUI版本号
            final String version = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return Integer.parseInt(version.replaceAll("[vV]", "")) >= 6;
        } catch (final Exception e) {
            return false;
        }
    }


    /**
     * Example: a 56 px toolbar under a 72 px bar becomes 128 px tall with 72 px more top padding,
     * so 56 px stay for its content below the bar.
     */
    public static void applyStatusBarPadding(Context context, final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Not idempotent: each call adds the bar height again. A MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) height is left as is.
            if (view.getLayoutParams().height > 0) {
                view.getLayoutParams().height = view.getLayoutParams().height + getStatusBarHeight(context);
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Adds padding only and leaves the height unchanged, so a fixed-height view loses that much
     * room. Each call adds the height again.
     */
    public static void applyTopPadding(Context context, final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Recursively clears fitsSystemWindows on every non-ViewGroup descendant of the content view.
     */
    public static void resetFitsSystemWindows(Activity activity) {
        resetFitsSystemWindows(activity.getWindow());

    }

    public static void resetFitsSystemWindows(Window window) {
        final ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        resetFitsSystemWindows(contentView);
    }

    /**
     * The container passed in is never changed itself. Below 4.4 the call touches nothing.
     */
    public static void resetFitsSystemWindows(ViewGroup containerView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (int i = 0, n= containerView.getChildCount(); i < n; i++) {
                final View child = containerView.getChildAt(i);
                if (child instanceof ViewGroup)
                    resetFitsSystemWindows((ViewGroup) child);
                else if (ViewCompat.getFitsSystemWindows(child)) ViewCompat.setFitsSystemWindows(child, false);
            }
        }
    }
}
