/*
 * Keeps a newest-first list of at most MAX_SIZE search strings in memory, backed by
 * SharedPreferences. getInstance creates the single instance, whose constructor loads the stored
 * entries. add, remove and clear change the list and then call save, which writes the count and
 * each indexed entry with a synchronous commit.
 */
package com.evvotix.yoyo.module.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCache {
    public static final int MAX_SIZE = 8;
    private static SearchHistoryCache instance = null;
    private static Object lock = new Object();
    private static final String PREFS_NAME = SearchHistory.class.getName() + "_search_project_cache";
    private static final String KEY_ITEMS = SearchHistory.class.getName() + "_search_cache_key";
    private static final String KEY_SIZE = SearchHistory.class.getName() + "_search_cache_size";
    private Context context;
    private List<String> history = null;

    private SearchHistoryCache(Context context) {
        this.context = context;
        if (history == null) {
            load();
        }
    }

    /**
     * Null or empty items are ignored. A repeated item is moved to the front rather than stored
     * twice; for example, [b, a] plus a gives [a, b].
     */
    public void add(String item) {
        if (history != null && !TextUtils.isEmpty(item)) {
            if (!history.contains(item)) {
                history.add(0, item);// newest entry goes first
            } else {
                history.remove(item);
                history.add(0, item);
            }
            // Each add grows the list by at most one, so removing index MAX_SIZE drops the oldest
            // entry: nine entries become eight.
            if (history.size() > MAX_SIZE) {
                history.remove(MAX_SIZE);
            }
            save();
        }
    }

    public void remove(String item) {
        if (history != null && !TextUtils.isEmpty(item)) {
            history.remove(item);
            save();
        }
    }

    /**
     * Returns the live list, not a copy, so edits made through it are only persisted by the next
     * add, remove or clear.
     */
    public List<String> getHistory() {
        return history;
    }

    public void clear() {
        history.clear();
        save();
    }

    /**
     * Entries from an earlier, longer list stay stored under higher indexes, but load reads only
     * the first KEY_SIZE of them.
     */
    private void save() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_SIZE, history.size());
        for (int n = 0; n < history.size(); n++) {
            editor.putString(KEY_ITEMS + "_" + n, history.get(n));
        }
        editor.commit();
    }

    /**
     * Keeps only the first non-null context it receives and ignores later ones; a null context
     * before any instance exists returns null.
     */
    public static SearchHistoryCache getInstance(Context context) {
        if (context != null && instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchHistoryCache(context);
                }

            }
        }
        return instance;
    }

    private void load() {
        if (history == null) {
            history = new ArrayList<String>();
        }
        history.clear();
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing count reads as 0, which gives an empty list; a missing entry reads as an empty
        // string.
        int k = setting.getInt(KEY_SIZE, 0);
        for (int n = 0; n < k; n++) {
            history.add(setting.getString(KEY_ITEMS + "_" + n, ""));
        }
    }

}
