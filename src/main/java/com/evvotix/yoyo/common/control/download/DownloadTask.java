/*
 * Holds one download's relative directory, URL, derived file name and the controller
 * DownloadManager2 gets from the downloader; reset blanks all of them, leaving no URL to download.
 */
package com.evvotix.yoyo.common.control.download;

import com.evvotix.yoyo.common.util.netroid.toolbox.FileDownloader;

/**
 * 下载任务
 */
public class DownloadTask {

	FileDownloader.DownloadController request = null;
	String localPath;
	String url;
	String fileName;
	long downloadedBytes, totalBytes;

	DownloadTask(String local, String url) {
		this.localPath = local;
		this.url = url;
	}

	private void setProgress(long downloaded, long total) {
		downloadedBytes = downloaded;
		totalBytes = total;
	}

	public void reset() {
		localPath = null;
		url = null;
		fileName = null;
		downloadedBytes = 0;
		totalBytes = 0;
		request = null;
	}
}
