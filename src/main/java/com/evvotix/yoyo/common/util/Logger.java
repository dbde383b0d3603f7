/*
 * Wraps android.util.Log so that output appears only when AppConfig2.debug is set, a flag read
 * once when the class loads. The trace methods append time-stamped lines to trace.txt in the
 * external storage root. The file stream is opened on first use and shared. The synchronized
 * methods serialize access to it.
 */
package com.evvotix.yoyo.common.util;

import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.evvotix.yoyo.AppConfig2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logger {

	private final static boolean debugEnabled = AppConfig2.debug;

	private static FileOutputStream traceStream = null;

	private Logger() {
	}

	public static void verbose(String TAG, String msg) {
		if (debugEnabled)
			Log.v(TAG, msg);
	}

	/**
	 * Unlike the other Throwable overloads, only this one adds the throwable's message; the rest
	 * drop it.
	 */
	public static void verbose(String TAG, String msg, Throwable tr) {
		if (debugEnabled)
			Log.v(TAG, msg + "err:" + tr.getMessage());
	}

	public static void debug(String TAG, String msg) {
		if (debugEnabled)
			Log.d(TAG, msg);
	}

	public static void debug(String TAG, String msg, Throwable tr) {
		if (debugEnabled)
			Log.d(TAG, msg);
	}

	public static void info(String TAG, String msg) {
		if (debugEnabled)
			Log.i(TAG, msg);
	}

	public static void info(String TAG, String msg, Throwable tr) {
		if (debugEnabled)
			Log.i(TAG, msg);
	}

	public static void warn(String TAG, String msg) {
		if (debugEnabled)
			Log.w(TAG, msg);
	}

	public static void warn(String TAG, String msg, Throwable tr) {
		if (debugEnabled)
			Log.w(TAG, msg);
	}
	
	public static void warn(String TAG, Throwable tr) {
		if (debugEnabled)
			Log.w(TAG, tr.getMessage());
	}
	
	public static void logException(Exception ex) {
		if (debugEnabled)
			ex.printStackTrace();
	}


	public static void error(String TAG, String msg) {
		if (debugEnabled)
			Log.e(TAG, msg);
	}

	/**
	 * Logs even when debugging is off.
	 */
	public static void error(String TAG, String msg, Throwable tr) {
		Log.e(TAG, msg);
	}

	public synchronized static void trace(String TAG, String formattedMesgage) {
		if (debugEnabled) {
			writeTrace(0, TAG, formattedMesgage);
		}
	}
	public synchronized static void trace(int priority, String TAG, String formattedMesgage) {
		if (debugEnabled) {
			writeTrace(priority, TAG, formattedMesgage);
		}
	}

	private synchronized static void writeTrace(int priority, String TAG, String formattedMesgage) {
		// The file is opened on demand. If storage is unavailable the stream stays null, the line
		// is dropped, and the next call retries.
		if (traceStream == null) {
			openTraceFile();
		}
		if (traceStream != null) {
			try {
				Time time = new Time();
				time.setToNow();
				// Each line holds the Time.format2445 timestamp, "/TAG" and the message, ended
				// with CRLF.
				String line = time.format2445() + " " + "/" + TAG + " " + formattedMesgage + "\r\n";
				traceStream.write(line.getBytes("UTF-8"));
				traceStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					traceStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A failed write closes and clears the stream so that the next trace reopens the
				// file.
				traceStream = null;
			}

		}
	}

	private static void openTraceFile() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, "trace.txt");
			try {
				// Opened in append mode so traces survive across runs.
				traceStream = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
