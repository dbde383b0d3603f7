package com.evvotix.yoyo.common.control;

import com.evvotix.yoyo.AppConfig2;

/**
 * Folders where the app keeps downloaded files.
 */
public class FileLocations {

    /** Downloaded tutorial videos; clearing the cache empties it. */
    public static String tutorialDir = AppConfig2.getStoragePath() + "tutorial/";
}
