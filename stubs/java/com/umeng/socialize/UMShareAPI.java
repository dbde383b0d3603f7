// Stand-in for the Umeng share SDK (not served by any registry). Third-party sign-in is a
// service that is not rebuilt: no platform app counts as installed, and every sign-in request
// records the call and answers the listener's onError(platform, action, "not signed in") on the
// main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMShareAPI {

    /** Every call, e.g. "doOauthVerify(WEIXIN)", in call order. Tests may read and clear it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The action codes passed to UMAuthListener. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        calls.add("isInstall(" + platform + ")");
        return false;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        calls.add("doOauthVerify(" + platform + ")");
        answerNotSignedIn(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        calls.add("getPlatformInfo(" + platform + ")");
        answerNotSignedIn(platform, ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answerNotSignedIn(final SHARE_MEDIA platform, final int action,
            final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, action, new Throwable("not signed in"));
            }
        });
    }
}
