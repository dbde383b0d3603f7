package com.evvotix.yoyo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.evvotix.yoyo.common.util.PrefsManager;

import java.io.File;

/**
 * The app's settings and the signed-in user, kept in preferences. Every server address derives
 * from one setting, {@link #host}: the system property "yoyo.host", by default this machine.
 */
public class AppConfig2 {

    public static boolean debug = false;
    public static boolean thirdPartyLoginEnabled = true;
    /** When set, a connectivity broadcast that leaves the connection as it was is not passed on. */
    public static boolean ignoreNetworkChanges = false;
    /** The setting that shows push notifications ("1", the default) or not. */
    public static final String KEY_PUSH_NOTIFY = "push_notify";
    /** When set, the slim-plan choice joins the alternate courses (20, 70, ...) instead. */
    public static boolean useAlternateCourses = false;

    public static String host;
    public static String baseUrl;
    public static String BASE_URL;
    public static String API_HOST;
    public static String WEB_BASE_URL;
    public static String serverUrl;
    public static String apiBaseUrl;
    public static String SERVER_URL;
    /** A test build: the version line in the settings says so. */
    public static boolean testMode;
    public static String ARTICLE_BASE_URL;

    static {
        setHost(System.getProperty("yoyo.host", "http://127.0.0.1:8080"));
    }

    private static Context context;

    public static void setHost(String serverHost) {
        host = serverHost;
        baseUrl = serverHost;
        BASE_URL = serverHost;
        API_HOST = serverHost;
        WEB_BASE_URL = serverHost;
        serverUrl = serverHost;
        SERVER_URL = serverHost;
        ARTICLE_BASE_URL = serverHost;
        apiBaseUrl = serverHost;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    private static String get(String key, String defaultValue) {
        return PrefsManager.getInstance(context).getConfig(key, defaultValue);
    }

    private static void put(String key, String value) {
        PrefsManager.getInstance(context).putConfig(key, value);
    }

    public static int getLoginState() {
        return AppState.getLoginState();
    }

    public static String getSysToken() {
        return AppState.getSysToken();
    }

    public static String getUserId() {
        return get("USER_UID", "0");
    }

    public static void setUid(String uid) {
        put("USER_UID", uid);
    }

    public static String getNick() {
        return get("USER_NICK", "");
    }

    public static void setNick(String nick) {
        put("USER_NICK", nick);
    }

    public static String getAvatar() {
        return get("USER_AVATAR", "");
    }

    public static void setAvatar(String avatar) {
        put("USER_AVATAR", avatar);
    }

    /** 0 unknown, 1 male, 2 female. */
    public static int getGender() {
        return Integer.parseInt(get("USER_GENDER", "0"));
    }

    /** 2 for a friend's account, which the circuit map marks with the friend marker. */
    public static int getUserType() {
        return Integer.parseInt(get("USER_TYPE", "0"));
    }

    /** The user's level as stored under USER_LEVEL; 0 when none is stored. */
    public static int getUserLevel() {
        return Integer.parseInt(get("USER_LEVEL", "0"));
    }

    public static void setUserLevel(int level) {
        put("USER_LEVEL", String.valueOf(level));
    }

    public static void setGender(int gender) {
        put("USER_GENDER", String.valueOf(gender));
    }

    /** yyyy-MM-dd, or empty. */
    public static String getBirthday() {
        return get("USER_BIRTHDAY", "");
    }

    public static void setBirthday(String birthday) {
        put("USER_BIRTHDAY", birthday);
    }

    public static int getHeight() {
        return Integer.parseInt(get("USER_HEIGHT", "0"));
    }

    public static void setHeight(int height) {
        put("USER_HEIGHT", String.valueOf(height));
    }

    public static String getWeight() {
        return get("USER_WEIGHT", "0");
    }

    public static void setWeight(String weight) {
        put("USER_WEIGHT", weight);
    }

    public static String getInitWeight() {
        return get("USER_INIT_WEIGHT", "0");
    }

    public static void setInitWeight(String weight) {
        put("USER_INIT_WEIGHT", weight);
    }

    /** The food search's recent terms, newest first, each followed by a comma. */
    public static String getSearchHistory() {
        return get("SEARCH_HISTORY", "");
    }

    public static void setSearchHistory(String history) {
        put("SEARCH_HISTORY", history);
    }

    public static String getChannel() {
        return get("APP_CHANNEL", "yoyo");
    }

    public static String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "1.0";
        }
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Uploaded images are scaled down to this width. */
    public static int getMaxImageWidth() {
        return Math.min(getScreenWidth(), 1080);
    }

    /** The app's private data folder, ending with a separator. */
    public static String getAppDataDir(Context ctx) {
        return ctx.getApplicationInfo().dataDir + File.separator;
    }

    /** The root under which the app's folders on the external storage lie (SdCardUtil). */
    public static String getSdCardRoot() {
        return getStoragePath();
    }

    /** Where the app keeps its files, ending with a separator. */
    public static String getStoragePath() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
