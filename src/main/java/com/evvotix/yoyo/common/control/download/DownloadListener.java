/*
 * Receives DownloadManager2's per-request events: start, byte progress, error or success with
 * target directory and URL, and completion.
 */
package com.evvotix.yoyo.common.control.download;

/**
 * Request download callback
 */
public interface DownloadListener {
	public void onStart();
	public void onProgress(long bytesRead, long totalBytes);
	public void onError(String localPath,String selectedURL,Exception error);
	public void onSuccess(String localPath,String selectedURL,String filename);
	public void onComplete();
}
