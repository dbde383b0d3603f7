package com.evvotix.yoyo.common.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain fragments (support library).
 */
public class BaseFR extends Fragment {

    /** Called when the fragment is no longer shown to the user; subclasses override it. */
    public void onUserInvisible() {
    }
}
