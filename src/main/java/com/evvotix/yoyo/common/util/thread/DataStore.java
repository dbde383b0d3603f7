/*
 * Table operations on the app's local SQL database: insert, update and delete by table and where
 * clause, plus raw queries and statements.
 */
package com.evvotix.yoyo.common.util.thread;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The app's local table store.
 */
public interface DataStore {

    long insert(String table, ContentValues values);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    Cursor query(String sql, String[] selectionArgs);

    void execSQL(String sql);
}
