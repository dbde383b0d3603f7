/*
 * Callback for page events; params carry event data, such as progress.
 */
package com.evvotix.yoyo.module.hybrid;

import android.webkit.WebView;

public interface PageEventListener {
    void onPageEvent(final WebView view, Object... params);
}
