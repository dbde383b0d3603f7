// Stand-in for the Umeng share SDK (not served by any registry). Sharing is a third-party
// service that is not rebuilt: share() records what would have been shared and answers the
// listener's onError(platform, "not shared") on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /**
     * One entry per share(): "share(PLATFORM,title=...,url=...,text=...,media=...)". Tests may
     * read and clear it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private SHARE_MEDIA platform;
    private String title;
    private String targetUrl;
    private String text;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        calls.add("share(" + platform + ",title=" + title + ",url=" + targetUrl + ",text=" + text
                + ",media=" + media + ")");
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(p, new Throwable("not shared"));
            }
        });
    }
}
