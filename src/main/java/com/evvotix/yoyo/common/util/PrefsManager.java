package com.evvotix.yoyo.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件存储管理 <br/>
 * Shared: 普通实用共享预置文件(支持多进程) <br/>
 * Config: 配置文件(支持多进程)
 * 
 */
public class PrefsManager
{

	/**
	 * Holds the application context so the singleton never keeps an Activity alive.
	 */
	private Context appContext;

	private static final String SHARED_PREFS_NAME = "base_shared";
	private static final String CONFIG_PREFS_NAME = "pref_tn_config_name";
	private static final int MODE_CONFIG = Context.MODE_PRIVATE;
	@SuppressLint("InlinedApi")
	public static final int MODE_MULTI_PROCESS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS
			: 0;

	private static PrefsManager instance = null;

	/**
	 * Keys are prefsName + mode + key joined as text, e.g. "base_shared" + 4 + "token" gives
	 * "base_shared4token". Values are held weakly, so the garbage collector may drop them and
	 * reads then fall back to the file.
	 */
	private static HashMap<String, WeakReference<String>> valueCache = new HashMap<String, WeakReference<String>>();

	private final String sharedTag = "Shared";

	/**
	 * @param context
	 * @return 单实例
	 */
	public synchronized static PrefsManager getInstance(Context context)
	{
		// Only the first caller's context is used; contexts passed later are ignored.
		if (instance == null)
		{
			instance = new PrefsManager(context);
		}
		return instance;
	}

	private PrefsManager(Context context)
	{
		appContext = context.getApplicationContext();
	}

	/**
	 * 存储配置文件
	 * 
	 * @param key
	 *            保存key
	 * @param value
	 *            保存值
	 */
	public void putConfig(String key, String value)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// MODE_CONFIG is MODE_PRIVATE (0), so this mode equals MODE_MULTI_PROCESS and shares
			// its cache keys.
			putValue(CONFIG_PREFS_NAME, MODE_CONFIG | MODE_MULTI_PROCESS, key, value);
		}
		else
		{
			putValue(CONFIG_PREFS_NAME, MODE_CONFIG, key, value);
		}
	}

	/**
	 * 存储共享文件
	 * 
	 * @param key
	 *            保存key
	 * @param value
	 *            保存值
	 */
	public void putShared(String key, String value)
	{
		putValue(SHARED_PREFS_NAME, MODE_MULTI_PROCESS, key, value);
	}

	/**
	 * 存储共享文件
	 * 
	 * @param key
	 *            保存key
	 * @param value
	 *            保存值
	 * @param useCache
	 *            如果是多线程调用，值需要同步， 则设置为false，每次从文件中获取值
	 */
	public void putShared(String key, String value, boolean useCache)
	{
		putValue(SHARED_PREFS_NAME, MODE_MULTI_PROCESS, key, value, useCache);
	}

	/**
	 * 存取文件 多进程不建议使用该方法存储值
	 * 
	 * @param prefsName
	 *            文件名字
	 * @param mode
	 *            文件mode
	 * @param key
	 *            保存key
	 * @param value
	 *            保存值
	 */
	public void putValue(String prefsName, int mode, String key, String value)
	{
		putValue(prefsName, mode, key, value, false);
	}

	/**
	 * 存取文件 多进程不建议使用该方法存储值
	 * 
	 * @param prefsName
	 *            文件名字
	 * @param mode
	 *            文件mode
	 * @param key
	 *            保存key
	 * @param value
	 *            保存值
	 * @param useCache
	 *            如果是多线程调用，值需要同步， 则设置为false，每次从文件中获取值
	 */
	public void putValue(String prefsName, int mode, String key, String value, boolean useCache)
	{
		if (useCache)
		{
			if (TextUtils.isEmpty(value))
			{
				// Null and empty values are both cached as "", so a cached read returns "" and not
				// the caller's defaultValue.
				valueCache.put(prefsName + mode + key, new WeakReference<String>(""));
			}
			else
			{
				valueCache.put(prefsName + mode + key, new WeakReference<String>(value));
			}
		}
		else
		{
			valueCache.remove(prefsName + mode + key);
		}
		// The file is written whether or not the cache is used.
		writePreference(appContext.getSharedPreferences(prefsName, mode), key, value);
	}

	/**
	 * 文件会一直保存在文件中
	 * 
	 * @param prefs
	 *            文件
	 * @param key
	 *            保存key
	 * @param value
	 *            保存值
	 */

	private void writePreference(SharedPreferences prefs, String key, String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/***
	 * 获得值
	 * 
	 * @param key
	 *            保存key
	 * @param defaultValue
	 *            默认值如果检索不到key，则返回默认值
	 * @return 返回保存的值
	 */
	public String getConfig(String key, String defaultValue)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			return getValue(CONFIG_PREFS_NAME, MODE_CONFIG | MODE_MULTI_PROCESS, key, defaultValue);
		}
		else
		{
			return getValue(CONFIG_PREFS_NAME, MODE_CONFIG, key, defaultValue);
		}
	}

	/***
	 * 获得值
	 * 
	 * @param key
	 *            保存key
	 * @param defaultValue
	 *            默认值如果检索不到key，则返回默认值
	 * @return 返回保存的值
	 */
	public String getShared(String key, String defaultValue)
	{
		return getValue(SHARED_PREFS_NAME, MODE_MULTI_PROCESS, key, defaultValue);
	}

	/***
	 * 获得值
	 * 
	 * @param key
	 *            保存key
	 * @param defaultValue
	 *            默认值如果检索不到key，则返回默认值
	 * @param useCache
	 *            如果是多线程调用，值需要同步， 则设置为false，每次从文件中获取值
	 * @return 返回保存的值
	 */
	public String getShared(String key, String defaultValue, boolean useCache)
	{
		return getValue(SHARED_PREFS_NAME, MODE_MULTI_PROCESS, key, defaultValue, useCache);
	}

	/**
	 * 获得文件值
	 * 
	 * @param prefsName
	 * @param mode
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getValue(String prefsName, int mode, String key, String defaultValue)
	{
		return getValue(prefsName, mode, key, defaultValue, false);
	}

	/**
	 * 获得文件值
	 * 
	 * @param prefsName
	 *            文件名字
	 * @param mode
	 *            文件mode
	 * @param key
	 *            保存key
	 * @param defaultValue
	 *            默认值如果检索不到key，则返回默认值
	 * @param useCache
	 *            使用缓存
	 * @return 返回保存的值
	 */
	public String getValue(String prefsName, int mode, String key, String defaultValue, boolean useCache)
	{
		if (useCache)
		{
			if (valueCache.containsKey(prefsName + mode + key))
			{
				WeakReference<String> valueRef = valueCache.get(prefsName + mode + key);
				// A cleared reference falls through to reading the file.
				if (valueRef.get() != null)
				{
					return valueRef.get();
				}
			}
		}
		SharedPreferences preferences = appContext.getSharedPreferences(prefsName, mode);
		// When the key is missing, defaultValue is returned and, under the cache branch below,
		// cached. Later cached reads then return that default even if a different default is
		// passed.
		String value = preferences.getString(key, defaultValue);
		// Only this exact mode is cached; any other mode is read from the file each time.
		if (useCache && mode == MODE_MULTI_PROCESS)
		{
			if (TextUtils.isEmpty(value))
			{
				valueCache.put(prefsName + mode + key, new WeakReference<String>(""));
			}
			else
			{
				valueCache.put(prefsName + mode + key, new WeakReference<String>(value));
			}
		}
		return value;
	}

	/**
	 * 清除对应的文件内容
	 * 
	 * @param prefsName
	 * @param mode
	 */
	public void clearPreferences(String prefsName, int mode)
	{
		SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, mode).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 删除对应的key
	 * 
	 * @param prefsName
	 * @param mode
	 * @param keys
	 */
	public void removeKeys(String prefsName, int mode, ArrayList<String> keys)
	{
		// A null or empty list does nothing and opens no editor.
		if (keys == null || keys.size() < 1)
		{
			return;
		}

		// All removals go through one editor, so they are committed together.
		SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, mode).edit();
		for (String key : keys)
		{
			editor.remove(key);
		}
		editor.commit();
	}

	public Map<String, ?> getAllPreferences(String prefsName, int mode)
	{
		SharedPreferences certPrefs = appContext.getSharedPreferences(prefsName, mode);
		return certPrefs.getAll();
	}

}
