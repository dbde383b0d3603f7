/*
 * Sends the given file paths to FileUploader and reports, through the listener, either the first
 * url in the server's data array or a failure.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Uploads files to the server (Upload/UploadFile, through FileUploader) and gives the url of the
 * first one.
 */
public class ImageCompressor {

    public interface CompressListener {

        void onSuccess(String url);

        void onFail();
    }

    public void upload(Context context, ArrayList<String> paths, final CompressListener listener) {
        new FileUploader().uploadPhotos(context, paths, new FileUploader.UploadCallback() {
            @Override
            public void onResult(JSONObject result) {
                JSONArray data = result.optJSONArray("data");
                // An absent data array or an empty first entry leaves url empty, which counts as a
                // failure even when the response says success.
                String url = data == null ? "" : data.optString(0);
                if (JsonHelper.isSuccess(result) && !url.isEmpty()) {
                    listener.onSuccess(url);
                } else {
                    listener.onFail();
                }
            }
        });
    }
}
