/*
 * Queues download tasks in static state and runs them through one shared FileDownloader, saving
 * each file under tutorialDir plus the task's local path. addTask and addTasks call init first,
 * which creates the tutorial directory, clears the task list and builds the downloader only once.
 * Because of that, each add call drops tasks queued before it. startAll hands every queued task to
 * startTask, which names the file after the last URL segment, deletes an existing copy and
 * registers callbacks that forward to the single static listener. release drops the list and
 * downloader and restores defaults, so init must run again before startAll.
 */
package com.evvotix.yoyo.common.control.download;

import android.content.Context;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.file.MapsUpdater;
import com.evvotix.yoyo.common.util.netroid.Listener;
import com.evvotix.yoyo.common.util.netroid.NetroidError;
import com.evvotix.yoyo.common.util.netroid.Netroid;
import com.evvotix.yoyo.common.util.netroid.RequestQueue;
import com.evvotix.yoyo.common.util.netroid.request.FileDownloadRequest;
import com.evvotix.yoyo.common.util.netroid.toolbox.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * a simple downloaded manager
 * 
 */
public class DownloadManager2 {

	public static final String rootDir = AppConfig2.getStoragePath();
	/**
	 * Each task's directory is tutorialDir + task.localPath, and isCourseDownloaded looks for
	 * tutorialDir + course id.
	 */
	public static final String tutorialDir = rootDir + "tutorial/";

	/**
	 * task list
	 */
	private static LinkedList<DownloadTask> tasks = null;

	/**
	 * Built once by init and shared by all tasks; null again after release.
	 */
	private static FileDownloader downloader = null;

	/**
	 * Read only when init builds the downloader, so a change takes effect only before the first
	 * init or after release.
	 */
	private static int threadCount = 1;
	/**
	 * One listener serves every task, so a later setListener or add...WithListener call also
	 * redirects callbacks of tasks already running.
	 */
	private static DownloadListener listener = null;

	public static void setThreadCount(int count) {
		threadCount = count;
	}

	/**
	 * judge local saving disk if has enough space
	 */
	public static boolean hasFreeSpace(long spaceLength) {
		File freeSpace = new File(DownloadManager2.rootDir);
		// The space must strictly exceed the request: 500 free bytes for a 500-byte request
		// returns false, as does a missing rootDir.
		if (freeSpace != null && freeSpace.exists() && freeSpace.getFreeSpace() > spaceLength)
			return true;
		return false;
	}

	/**
	 * create a new directory
	 */
	public static boolean createDirectory(String url) {
		boolean uploaded = true;

		// Strings of length 0 or 1 give false; an existing directory gives true without calling
		// mkdirs.
		if (url.length() > 1) {
			File dirPath = new File(url);

			if (dirPath != null) {
				if (!dirPath.exists())
					uploaded = dirPath.mkdirs();

				return uploaded;
			}
		}
		return false;
	}

	/**
	 * setting listener
	 */
	public static void setListener(DownloadListener listener) {
		DownloadManager2.listener = listener;
	}

	/**
	 * copy file
	 */
	public static int copyFile(String fromfilePath, String tofilePath) {
		// Stays -1 when MapsUpdater.unzipFile throws IOException; otherwise the caller gets
		// unzipFile's own return value.
		int isSuccess = -1;
		try {
			isSuccess = MapsUpdater.unzipFile(fromfilePath, tofilePath);
		} catch (IOException e) {
			Logger.logException(e);
		}
		return isSuccess;
	}

	public static void init(Context co) {
		createDirectory(tutorialDir);

		if (tasks == null)
			tasks = new LinkedList<DownloadTask>();

		// Clearing here means every addTask or addTasks call discards the tasks queued before it.
		tasks.clear();
		if (downloader == null) {
			// The application context is passed so the queue does not keep the calling component.
			RequestQueue queue = Netroid.newRequestQueue(co.getApplicationContext(), null);
			downloader = new FileDownloader(queue, threadCount) {
				@Override
				public FileDownloadRequest buildRequest(String dest, String url) {
					return new FileDownloadRequest(dest, url) {
						@Override
						public void prepare() {
							/**
							 * do not accept GZIP in request header of download
							 */
							addHeader("Accept-Encoding", "identity");
							super.prepare();
						}
					};
				}

			};
		}
	}

	public static boolean isCourseDownloaded(int courseId) {
		// Ids of zero or below report false; id 12 checks whether tutorialDir + "12" exists.
		if (courseId > 0) {
			File courseIdPath = new File((tutorialDir + courseId));
			if (courseIdPath != null && courseIdPath.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * insert a task into manager
	 */
	public static void addTask(Context context, String local, String url) {
		init(context);
		tasks.add(new DownloadTask(local, url));
	}

	public static void addTaskWithListener(Context context, String local, String url, DownloadListener listener) {
		// Replaced before addTask so the listener is in place when startAll runs.
		DownloadManager2.listener = listener;
		addTask(context, local, url);
	}

	public static void addTasksWithListener(Context context, JSONArray tasks, DownloadListener listener) {
		DownloadManager2.listener = listener;
		addTasks(context, tasks);
	}

	/**
	 * insert a few group tasks into manager
	 * 
	 * @param tasks
	 *            array of objects with "localPath" and "url"
	 */
	public static void addTasks(Context context, JSONArray tasks) {
		init(context);
		if (tasks.length() > 0) {
			for (int i = 0; i < tasks.length(); i++) {
				try {
					JSONObject localTask = tasks.getJSONObject(i);
					// An entry missing either key stops the whole loop, leaving earlier entries
					// queued and later ones dropped; a JSONException only skips that one entry.
					if (!localTask.has("localPath") || !localTask.has("url")) {
						return;
					}
					DownloadManager2.tasks.add(new DownloadTask(localTask.getString("localPath"), localTask.getString("url")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Start all the task in the queue
	 */
	public static int startAll() {
		// Returns 0 once every task is handed to startTask, or -1 if none are queued; per-task
		// failures arrive through the listener instead. The list must have been created by an add
		// call.
		int isSuccess = 0;
		if (DownloadManager2.tasks.size() > 0) {
			for (int i = 0; i < DownloadManager2.tasks.size(); ++i) {
				DownloadManager2.startTask(DownloadManager2.tasks.get(i));
			}
		} else {
			isSuccess = -1;
		}
		return isSuccess;
	}

	/**
	 * start current task with parameters
	 * 
	 * @param task
	 *            current task
	 */
	protected static void startTask(final DownloadTask task) {
		// For localPath "12" the file goes to tutorialDir + "12/" + the URL's last segment.
		final String dirPath = tutorialDir +task.localPath;
		if (createDirectory(dirPath)) {
			String[] fileNames = task.url.split("/");
			if (fileNames.length > 1) {
				task.fileName = fileNames[fileNames.length - 1];
				File localPath = new File(dirPath + "/" + task.fileName);
				if (localPath != null && localPath.exists()) {
					localPath.delete();
				}
			}
			task.request = downloader.add(dirPath + "/" + task.fileName, task.url, new Listener<Void>() {

				@Override
				public void onPreExecute() {
					if (listener != null) {
						listener.onStart();
					}
				}

				@Override
				public void onSuccess(Void response) {
					if (listener != null) {
						listener.onSuccess(dirPath, task.url, task.fileName);
					}
				}

				@Override
				public void onError(NetroidError error) {
					if (listener != null) {
						listener.onError(dirPath, task.url, error);
					}
				}

				@Override
				public void onFinish() {
					// After reset the task's URL and paths are null, so a finished task must be
					// added again to download again.
					task.request.discard();
					task.reset();
					if (listener != null) {
						listener.onComplete();
					}
				}

				@Override
				public void onProgressChange(long bytesRead, long totalBytes) {
					if (listener != null) {
						listener.onProgress(bytesRead, totalBytes);
					}
				}
			});
		} else {
			// Only onError is reported here; onComplete is not called for a directory failure.
			if (listener != null) {
				listener.onError(dirPath, task.url, new Exception("Directory creation failed"));
			}
		}
	}

	/**
	 * cancel all the tasks in the queue
	 */
	public static void cancelAll() {
		if (DownloadManager2.tasks.size() > 0) {
			// Cancelled tasks stay in the list, only emptied by reset.
			for (int i = 0; i < tasks.size(); i++) {
				DownloadManager2.cancelTask(DownloadManager2.tasks.get(i));
			}
		}
	}

	/**
	 * cancel the designated task
	 */
	public static void cancelTask(DownloadTask task) {
		if (task != null) {
			// the request is cleared once the task was reset
			if (task.request != null) {
				task.request.discard();
			}
			task.reset();
		}
	}

	public static void release() {
		if (tasks != null) {
			tasks.clear();
			tasks = null;
		}
		if (downloader != null) {
			downloader.clearAll();
			downloader = null;
		}
		threadCount = 1;
		listener = null;
	}
}
