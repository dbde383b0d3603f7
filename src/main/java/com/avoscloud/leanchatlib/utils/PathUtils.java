package com.avoscloud.leanchatlib.utils;

import android.content.Context;

import com.avoscloud.leanchatlib.controller.ChatManager;

import java.io.File;

/**
 * Where the chat kit keeps the photo being taken and the voice being recorded: the app's cache
 * folder, else the system's temporary folder.
 */
public class PathUtils {

    public static String getCapturePath() {
        return new File(chatDir(), "capture.jpg").getPath();
    }

    public static String getRecordPath() {
        return new File(chatDir(), "record_" + System.currentTimeMillis() + ".amr").getPath();
    }

    private static File chatDir() {
        Context context = ChatManager.getInstance().getContext();
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "chat");
        dir.mkdirs();
        return dir;
    }
}
