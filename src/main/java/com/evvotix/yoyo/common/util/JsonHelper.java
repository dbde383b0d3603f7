/*
 * Static readers for org.json objects that return a default instead of throwing when a key is
 * missing or has the wrong type, plus helpers for the server's errno/errmsg reply fields.
 */
package com.evvotix.yoyo.common.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
public static final int ERROR_CODE_SUCCESS = 0;
	
	/**
	 * A missing errno counts as -1, so only an explicit 0 is success.
	 */
	public static boolean isSuccess(JSONObject json) {
		return getErrno(json, -1) == ERROR_CODE_SUCCESS;
	}
	
	public static final int getErrno(JSONObject json) {
		return optInt(json, "errno", -1);
	}
	
	public static final int getErrno(JSONObject json, int defaultErrno) {
		return optInt(json, "errno", defaultErrno);
	}
	
	public static String getErrmsg(JSONObject json) {
		return optString(json, "errmsg", "请求出错");
	}
	
	/**
	 * json must not be null here. A stored JSON null, which reads back as the text "null", is
	 * returned as null.
	 */
	public static final String optString(JSONObject json, String key) {
		String ret = null;
		
		if (json.has(key)) {
			try {
				ret = json.getString(key);
				if (ret != null && ret.equals("null")) {
					ret = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * A null json, a missing key, "null" or an empty string all give defaultVal.
	 */
	public static final String optString(JSONObject json, String key, String defaultVal) {
		if (json != null) {
			String result = optString(json, key);
			if (!TextUtils.isEmpty(result)) {
				defaultVal = result;
			}
		}
		return defaultVal;
	}
	
	public static final int optInt(JSONObject json, String key) {
		return optInt(json, key, 0);
	}
	
	/**
	 * getInt also accepts numeric strings; other values leave defaultVal.
	 */
	public static final int optInt(JSONObject json, String key, int defaultVal) {
		int ret = defaultVal;
		
		if (json.has(key)) {
			try {
				ret = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public static final float optFloat(JSONObject json, String key, float defaultVal) {
		float ret = defaultVal;
		
		if (json.has(key)) {
			try {
				// A null string makes parseFloat throw, as does non-numeric text; the fallback
				// then tries an int and otherwise returns 0.
				ret = Float.parseFloat(optString(json, key));
			} catch (Exception e) {
				e.printStackTrace();
				ret = optInt(json, key, 0);
			}
		}
		
		return ret;
	}
	
	public static final long optLong(JSONObject json, String key) {
		long ret = 0;
		
		if (json.has(key)) {
			try {
				ret = json.getLong(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public static final boolean optBoolean(JSONObject json, String key) {
		boolean ret = false;
		
		if (json.has(key)) {
			try {
				ret = json.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
}
