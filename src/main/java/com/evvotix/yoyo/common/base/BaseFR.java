package com.evvotix.yoyo.common.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain fragments (support library).
 */
public class BaseFR extends Fragment {

    /** Called when what the fragment shows stops being the user's (a subclass refreshes or hides it). */
    public void onUserInvisible() {
    }
}
