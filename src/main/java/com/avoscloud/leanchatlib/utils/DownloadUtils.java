/*
 * Downloads a url to a path on a new thread, unless the path already exists. It writes to a
 * temporary file in the same folder and renames it into place, so the target path never holds a
 * partial file. Nothing reports completion to the caller.
 */
package com.avoscloud.leanchatlib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Fetches a voice message's file into the cache, on a background thread. */
public class DownloadUtils {

    public static void downloadFileIfNotExists(final String url, final String path) {
        // An existing file at the path counts as done, whatever url it came from.
        if (url == null || url.isEmpty() || new File(path).exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                file.getParentFile().mkdirs();
                File tmp = null;
                try {
                    // Keeping the temporary file beside the target lets renameTo move it within
                    // one folder.
                    tmp = File.createTempFile(file.getName() + ".part", ".tmp", file.getParentFile());
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // When the rename fails, the downloaded copy is deleted and the path stays as
                    // it was.
                    if (!tmp.renameTo(file)) {
                        tmp.delete();
                    }
                } catch (IOException e) {
                    LogUtils.logException(e);
                    // tmp is still null if createTempFile itself failed, so there is nothing to
                    // delete then.
                    if (tmp != null) {
                        tmp.delete();
                    }
                }
            }
        }).start();
    }
}
