/*
 * Shows a full-screen bottom popup of share buttons and, when one is tapped, sends stored content
 * to the matching platform through the UMShare ShareAction API. The constructor builds the popup
 * with initDialog; setShareContent and the optional listeners should be set before a tap, because
 * onShareItemClick reads those fields. Each tap checks an install flag in AppState, builds the
 * ShareAction in shareToPlatform, falling back to a bundled logo when there is no web image URL,
 * and dismisses the popup.
 */
package com.evvotix.yoyo.common.control.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.jetbrains.annotations.NotNull;

public class ShareDialog implements View.OnClickListener {
    private PopupWindow popupWindow;
    private Activity activity;
    private UMShareListener shareListener = null;
    private View.OnClickListener extraClickListener = null;
    private String title;
    private String text;
    private String targetUrl;
    private String imageUrl;

    /**
     * Appended unchanged to image URLs on the app's own image host before sharing.
     */
    public static final String IMAGE_SUFFIX = "@180h_180w_1c_2o";

    public ShareDialog(@NotNull Activity app) {
        this(app, false);
    }

    /**
     * extraButton decides whether the extra share entry stays visible; a null activity throws
     * IllegalArgumentException before any view is built.
     */
    public ShareDialog(@NotNull Activity app, boolean extraButton) {
        activity = app;
        if (activity == null) {
            throw new IllegalArgumentException("context not be null");
        } else {
            initDialog(activity, extraButton);
        }
    }


    /**
     * Rebuilds the popup without the extra entry, replacing the current popupWindow.
     */
    public void init(Activity app) {
        initDialog(app, false);
    }


    /**
     * Sizes the popup to the whole display so the background view covers the screen; a tap on that
     * background dismisses it.
     */
    public void initDialog(Activity activity, boolean extraButton) {
        Display dp = activity.getWindowManager().getDefaultDisplay();
        View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);
        View bgView = view.findViewById(R.id.pop_share_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popupWindow = new PopupWindow(view, dp.getWidth(), dp.getHeight());
        // A background drawable together with focusable and outside-touchable lets the popup close
        // on outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        view.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_share_qzone).setOnClickListener(this);
        view.findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.ll_share_wxcircle).setOnClickListener(this);
        view.findViewById(R.id.ll_share_sina).setOnClickListener(this);
        View shanshouView = view.findViewById(R.id.ll_share_shanshou);
        shanshouView.setOnClickListener(this);
        // With the extra entry hidden, both button rows get weight sum 3 and the placeholder view
        // is hidden too.
        if (!extraButton) {//额外分享入口,如果没有此入口则隐藏之
            shanshouView.setVisibility(View.GONE);
            ((LinearLayoutCompat) view.findViewById(R.id.ll_share_line1)).setWeightSum(3);
            ((LinearLayoutCompat) view.findViewById(R.id.ll_share_line2)).setWeightSum(3);
            //无额外入口时，隐藏占位视图
            view.findViewById(R.id.ll_place_holder).setVisibility(View.GONE);
        }
    }

    public void setShareContent(String title, String text, String targetUrl, String imageUrl) {
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
    }

    public void show() {
        showDialog(false);
    }

    /**
     * extraButton only matters when popupWindow is null and has to be rebuilt; show() always
     * passes false.
     */
    public void showDialog(boolean extraButton) {
        if (null != activity) {
            if (null != popupWindow) {
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } else {
                // initDialog always sets popupWindow, so this show call shows it without
                // recursing further.
                initDialog(activity, extraButton);
                show();
            }
        }
    }

    /**
     * Does nothing when the popup was never shown or is already closed.
     */
    public void dismiss() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setShareListener(UMShareListener listener) {
        shareListener = listener;
    }

    public void setExtraClickListener(View.OnClickListener listener) {
        extraClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        onShareItemClick(v);
    }

    /**
     * Maps the tapped view id to a platform and returns with a toast when AppState flags its app
     * as not installed; only the SINA case also dismisses then, so the other cases leave the popup
     * open. The extra entry passes the click to extraClickListener without dismissing, or toasts
     * and dismisses when none is set.
     */
    public void onShareItemClick(View view) {
        SHARE_MEDIA shareMedia = null;
        switch (view.getId()) {
            case R.id.ll_share_qq:
                shareMedia = SHARE_MEDIA.QQ;
                if (!AppState.qqInstalled) {
                    Toast.makeText(activity, "没有安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.ll_share_qzone:
                shareMedia = SHARE_MEDIA.QZONE;
                if (!AppState.qqInstalled) {
                    Toast.makeText(activity, "没有安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.ll_share_wechat:
                shareMedia = SHARE_MEDIA.WEIXIN;
                if (!AppState.weixinInstalled) {
                    Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.ll_share_wxcircle:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                if (!AppState.weixinInstalled) {
                    Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.ll_share_sina:
                shareMedia = SHARE_MEDIA.SINA;
                if (!AppState.sinaInstalled) {
                    Toast.makeText(activity, "没有安装微博", Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                break;

            case R.id.ll_share_shanshou:
                if (extraClickListener != null) {
                    extraClickListener.onClick(view);
                } else {
                    Toast.makeText(activity, "暂时不支持分享", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                return;
        }
        // Fields never set through setShareContent are null and are skipped by the isEmpty checks
        // in shareToPlatform.
        shareToPlatform(shareMedia, title, targetUrl, imageUrl, text);

        dismiss();
    }

    /**
     *
     * @param platform 分享平台
     * @param title 标题
     * @param targetUrl 分享地址
     * @param imageUrl 分享图片URL
     * @param text 描述信息
     */
    public void shareToPlatform(SHARE_MEDIA platform, String title, String targetUrl, String imageUrl, String text) {

        // Optional parts are added only when non-empty. SINA never gets the title, and text longer
        // than 140 characters is cut to its first 139. The callback is attached only if a listener
        // is set.
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(platform);
        if (!TextUtils.isEmpty(title) && platform != SHARE_MEDIA.SINA) {
            shareAction.withTitle(title);
        }
        if (!TextUtils.isEmpty(targetUrl)) {
            shareAction.withTargetUrl(targetUrl);
        }
        if (!TextUtils.isEmpty(text)) {
            shareAction.withText(text.length()>140?text.substring(0, 139):text);
        }
        if (shareListener != null) {
            shareAction.setCallback(shareListener);
        }

        // Only http or https URLs are shared as remote images; null, empty or other values fall
        // back to the bundled share_default_logo bitmap.
        if (!TextUtils.isEmpty(imageUrl) && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
            //自家图床的图片附加缩略图样式后缀
            if(imageUrl.contains("cdn.example")){
                shareAction.withMedia(new UMImage(activity, imageUrl + IMAGE_SUFFIX));
            }else {
                shareAction.withMedia(new UMImage(activity, imageUrl));
            }
            shareAction.share();
        } else {
            //使用默认分享图片
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_default_logo);
            shareBitmap(activity, shareAction, bitmap);
        }
    }

    /**
     * Uses the given bitmap only when it is non-null and has more than 10 bytes per row; otherwise
     * it decodes share_default_logo again and logs. share() runs in both cases.
     */
    public void shareBitmap(Activity activity, ShareAction shareAction, Bitmap bitmap) {
        if (bitmap != null && bitmap.getRowBytes() > 10) {
            shareAction.withMedia(new UMImage(activity, bitmap));
        } else {
            shareAction.withMedia(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_default_logo)));
            Log.e("分享图片", "分享默认图片");
        }
        shareAction.share();
    }
}
