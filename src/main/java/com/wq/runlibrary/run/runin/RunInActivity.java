package com.wq.runlibrary.run.runin;

import android.app.Activity;

/**
 * The indoor run screen, opened by the run choice screens and by RunService's notification for a
 * run of type 0. Its content (map, steps, avatars, voice) comes with the indoor run.
 */
public class RunInActivity extends Activity {
}
