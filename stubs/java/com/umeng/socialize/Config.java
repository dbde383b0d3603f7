// Stand-in for the Umeng share SDK (not served by any registry): its global switches.
package com.umeng.socialize;

public class Config {

    /** Whether the SDK would show its own toasts. Kept, not used. */
    public static boolean IsToastTip = false;

    private Config() {
    }
}
