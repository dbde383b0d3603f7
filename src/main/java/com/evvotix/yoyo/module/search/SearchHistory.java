package com.evvotix.yoyo.module.search;

import android.content.Context;

import java.util.List;

/**
 * The search words the user has entered, newest first: the search screen's view of the kept
 * history in SearchHistoryCache.
 */
public class SearchHistory {
    private static SearchHistory instance;
    private final SearchHistoryCache cache;

    private SearchHistory(SearchHistoryCache cache) {
        this.cache = cache;
    }

    public static synchronized SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(SearchHistoryCache.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    /** The live list, which the other calls change in place. */
    public List<String> getHistory() {
        return cache.getHistory();
    }

    public void addHistory(String key) {
        cache.add(key);
    }

    public void clearHistory() {
        cache.clear();
    }
}
