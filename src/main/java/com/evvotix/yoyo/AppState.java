/*
 * Keeps app-wide state in static fields. Session, token, mobile, API config and login values are
 * cached in memory and written through to a SqliteHelper store, while run flags go straight to
 * PrefsManager config. Each cached getter treats an empty string (or -1 for login state) as not
 * yet loaded and reads the store once, so setAppContext must run before the first store access.
 * The share API is created lazily from an Activity and fills the three install flags.
 * getCircuitCities builds a fixed five-city route whose positions fall inside the mapWidth by
 * mapHeight area.
 */
package com.evvotix.yoyo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvotix.yoyo.common.model.AppConfig;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.PrefsManager;
import com.evvotix.yoyo.common.util.thread.SqliteHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于保存 App 全局状态
 */

public class AppState {
    public static final float mapWidth = 9968.0f;
    /**
     * 88 * 64 gives 5632. Every city point from getCircuitCities lies inside 9968 by 5632; the
     * largest values are x 8785.296 and y 4070.3574.
     */
    public static final float mapHeight = 88 * 64f;

    public static boolean debugMode;

    // 签名 Key
    private static final String signKey = "YOUR_SIGN_KEY";

    /**
     * Created on first use from appContext. It holds the PHPSESSID, SYS_* and ApiConfig keys read
     * and written below.
     */
    private static SqliteHelper store;
    private static PrefsManager settingsStore;

    private static Gson gson; // 全局 Gson 对象
    private static Context appContext; // 全局 Context 对象
	private static String phpSessionId ="";
	private static String sysToken = "";
	private static String apiConfig = "";
	private static String sysMobile = "";
	private static String sysBri = "";

	/**
	 * -1 means not loaded yet; getLoginState then reads SYS_LOGINED, whose default is also "-1".
	 */
	private static int loginState = -1;
    public static AppConfig appConfig; // 全局程序配置
    public static int selectedIndex;


	public static int lastLoginType = -1;

	public static JSONObject jsonData;

	static {
		try {
			// Parsing "{}" gives an empty object, and the catch still leaves jsonData non-null
			// with an empty JSONObject.
			jsonData = new JSONObject("{}");
		} catch (JSONException e) {
			jsonData = new JSONObject();
		}
	}

	public static Intent launchIntent = null;
	
	public static User currentUser = null;

	private static UMShareAPI shareApi = null; // 友盟分享接口
	public static boolean qqInstalled; // 是否安装 QQ
	public static boolean weixinInstalled; // 是否安装微信
	public static boolean sinaInstalled; // 是否安装微博

	public static String getSignKey() {
		return signKey;

	}

	/**
	 * Only the first call creates the API and records whether QQ, WEIXIN and SINA are installed.
	 * Later calls return the cached instance and leave the three flags unchanged, even when given
	 * a different activity.
	 */
	public static UMShareAPI initShareApi(Activity activity) {
		if (shareApi == null) {
			shareApi = UMShareAPI.get(activity);
			qqInstalled = shareApi.isInstall(activity, SHARE_MEDIA.QQ);
			weixinInstalled = shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN);
			sinaInstalled = shareApi.isInstall(activity, SHARE_MEDIA.SINA);
		}
		return shareApi;
	}
    public static void setAppContext(Context appContext) {
        AppState.appContext = appContext;
    }
    public static Gson getGson() {
        return gson == null ? new GsonBuilder().create() : gson;
    }
    public static String getPhpSessionId() {
		// An empty value counts as not loaded, so the store is read again on each call until a
		// non-empty value turns up. Setting "" also makes the next get go back to the store.
		if (TextUtils.isEmpty(phpSessionId)) {
			phpSessionId = getStore().getValueOrDefault("PHPSESSID", "");
		}
		return phpSessionId;
	}
    public static void setPhpSessionId(String _phpSessionId) {
    	phpSessionId = _phpSessionId;
		getStore().putValue("PHPSESSID", phpSessionId);
	}
    public static String getSysBri() {
		if (TextUtils.isEmpty(sysBri)) {
			sysBri = getStore().getValueOrDefault("SYS_BRI", "");
		}
		return sysBri;
	}
    public static void setSysBri(String _sysBri) {
    	sysBri = _sysBri;
		getStore().putValue("SYS_BRI", sysBri);
	}
    
    public static String getSysToken() {
		if (TextUtils.isEmpty(sysToken)) {
			sysToken = getStore().getValueOrDefault("SYS_TOKEN", "");
		}
		return sysToken;
	}
    public static String getSysMobile() {
		if (TextUtils.isEmpty(sysMobile)) {
			sysMobile = getStore().getValueOrDefault("SYS_MOBILE", "");
		}
		return sysMobile;
	}
    public static void setSysMobile(String _sysMobile) {
    	sysMobile = _sysMobile;
		getStore().putValue("SYS_MOBILE", sysMobile);
	}
    public static String getApiConfig() {
		if (TextUtils.isEmpty(apiConfig)) {
			apiConfig = getStore().getValueOrDefault("ApiConfig", "");
		}
		return apiConfig;
	}
    public static void setApiConfig(String _apiConfig) {
    	apiConfig = _apiConfig;
		getStore().putValue("ApiConfig", apiConfig);
	}
    public static void setSysToken(String _sysToken) {
    	sysToken = _sysToken;
		getStore().putValue("SYS_TOKEN", sysToken);
	}
    
    public static int getLoginState() {
		if (loginState == -1) {
			// The value is stored as a string, so a stored value that isn't an integer makes
			// parseInt throw NumberFormatException. While the result is -1, the store is read on
			// every call.
			loginState = Integer.parseInt(getStore().getValueOrDefault("SYS_LOGINED", "-1"));
		}
		return loginState;
	}
    public static void setLoginState(int _loginState) {
    	loginState = _loginState;
		// Written as text (for example 1 becomes "1") so that getLoginState can parse it back.
		getStore().putValue("SYS_LOGINED", loginState + "");
	}
    
    
	/**
	 * appContext must be set through setAppContext first, since the store is built from it once
	 * and then reused.
	 */
	public static SqliteHelper getStore(){
        if (store == null) {
            store = SqliteHelper.getInstance(appContext);
        }
        return store;
    }
    public static PrefsManager getSettingsStore(){
        if (settingsStore == null) {
            settingsStore = PrefsManager.getInstance(appContext);
        }
        return settingsStore;
    }

	/**
	 * Builds a new list on each call, so callers may change it freely. Each city's preCityDistance
	 * equals the previous city's nextCityDistance (5000, 15000, 30000, 70000), and 0 marks the
	 * ends: Beijing has no previous city and Sydney no next one.
	 */
	public static ArrayList<CircuitCity> getCircuitCities() {
		ArrayList<CircuitCity> cities = new ArrayList<>();
		CircuitCity city = new CircuitCity();
		city.cityCode = 1;
		city.cityName = "北京";
		city.countryName = "中国";
		city.icon = "beijing";
		city.nextCityDistance = 5000;
		city.preCityDistance = 0;
		city.x = 7775.6636f;
		city.y = 1231.4877f;
		cities.add(city);

		city = new CircuitCity();
		city.cityCode = 2;
		city.cityName = "上海";
		city.countryName = "中国";
		city.icon = "shanghai";
		city.nextCityDistance = 15000;
		city.preCityDistance = 5000;
		city.x = 8051.443f;
		city.y = 1644.3264f;
		cities.add(city);

		city = new CircuitCity();
		city.cityCode = 3;
		city.cityName = "香港";
		city.countryName = "中国";
		city.icon = "hongkong";
		city.nextCityDistance = 30000;
		city.preCityDistance = 15000;
		city.x = 7881.5703f;
		city.y = 1947.6697f;
		cities.add(city);

		city = new CircuitCity();
		city.cityCode = 4;
		city.cityName = "新加坡";
		city.countryName = "新加坡";
		city.icon = "singapore";
		city.nextCityDistance = 70000;
		city.preCityDistance = 30000;
		city.x = 7637.7397f;
		city.y = 2650.395f;
		cities.add(city);

		city = new CircuitCity();
		city.cityCode = 5;
		city.cityName = "悉尼";
		city.countryName = "澳大利亚";
		city.icon = "sydney";
		city.nextCityDistance = 0;
		city.preCityDistance = 70000;
		city.x = 8785.296f;
		city.y = 4070.3574f;
		cities.add(city);

		return cities;
	}


    /**
     * 获取跑步恢复标记
     */
    public static int getRunNeedRestore() {
        // Reads through PrefsManager directly rather than the cached settingsStore. A stored
        // non-numeric value makes parseInt throw.
        return Integer.parseInt(PrefsManager.getInstance(appContext).getConfig(
                "RUN_NEED_RESTORE", "0"));
    }

    /**
     * 设置跑步恢复标记
     *
     * @param runNeedRestore
     */
    public static void setRunNeedRestore(int runNeedRestore) {
        PrefsManager.getInstance(appContext).putConfig("RUN_NEED_RESTORE",
                runNeedRestore + "");
    }
    /**
     * 是否是全球模式
     *
     * @return 返回true为全球模式
     */
    public static boolean isRunWorld() {
        // Only the exact text "1" counts as world mode; a missing key falls back to "0" and
        // returns false.
        return "1".equals(PrefsManager.getInstance(appContext).getConfig(
                "RUN_IS_WORLD", "0"));
    }

    /**
     * 设置当前模式
     *
     * @param isRunWorld
     */
    public static void setRunWorld(boolean isRunWorld) {
        PrefsManager.getInstance(appContext).putConfig("RUN_IS_WORLD",
                isRunWorld ? "1" : "0");
    }
}
