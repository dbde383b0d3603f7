/*
 * Holds the database name, version and each table's name, columns and SQL strings, which
 * DbOpenHelper and SqliteHelper use when creating tables and running queries. Each table class
 * implements BaseColumns, which adds the _id and _count names, but each CREATE_SQL declares only
 * the columns listed in that class.
 */
package com.evvotix.yoyo.common.util.thread;

import android.provider.BaseColumns;

/**
 * @description 契约类
 */
public class DbContract {
    public static final String DB_NAME = "yoyo";
    /**
     * Passed to SQLiteOpenHelper; raising it makes existing installs run DbOpenHelper.onUpgrade.
     */
    public static final int DB_VERSION = 1;

    /**
     * key-value 表
     */
    public static final class KvTable implements BaseColumns {

        public static final String TABLE_NAME = "kv";
        public static final String COLUMN_KEY = "k";
        public static final String COLUMN_VALUE = "v";
        /**
         * k has no unique constraint; SqliteHelper.putValue keeps one row per key by updating an
         * existing key instead of inserting it again.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + COLUMN_KEY + " TEXT ," + COLUMN_VALUE + " TEXT )";
        public static final String SELECT_ALL = "select * from " + TABLE_NAME;
    }

    /**
     * 用户表
     */
    public static final class UserTable implements BaseColumns {
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_IMID = "imid";
        public static final String COLUMN_JSON = "json";
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + COLUMN_UID + " TEXT ," + COLUMN_IMID + " TEXT ," + COLUMN_JSON + " TEXT )";
        /**
         * The ? is bound from the selectionArgs passed to rawQuery, e.g. query(SELECT_BY_IMID, new
         * String[]{imid}).
         */
        public static final String SELECT_BY_IMID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IMID + " = ?";
        public static final String SELECT_BY_UID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_UID + " = ?";
        public static final String SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    }

    /**
     * 好友表
     */
    public static final class FriendTable implements BaseColumns {
        public static final String TABLE_NAME = "friend";
        public static final String COLUMN_HOSTID = "hostid";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_JSON = "json";
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + COLUMN_HOSTID + " TEXT ," + COLUMN_UID + " TEXT ," + COLUMN_JSON + " TEXT )";
        public static final String SELECT_BY_HOSTID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_HOSTID + " = ?";
        /**
         * ALTER TABLE adds a single column to a table that already exists; the two statements add
         * hostid and uid one at a time.
         */
        public static final String ADD_HOSTID_SQL = "ALTER TABLE " + TABLE_NAME + " add " + COLUMN_HOSTID + " TEXT";
        public static final String ADD_UID_SQL = "ALTER TABLE " + TABLE_NAME + " add " + COLUMN_UID + " TEXT";
    }

    /**
     * 好友动态新闻表
     */
    public static final class FriendNewsTable implements BaseColumns {
        public static final String TABLE_NAME = "friend_news";
        public static final String COLUMN_JSON = "json";
        /**
         * Stores each news item as a single JSON text column.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +  COLUMN_JSON + " TEXT )";
        public static final String SELECT_JSON = "select " + COLUMN_JSON + " from " +TABLE_NAME;
        public static final String SELECT_BY_UID = "select * from " + TABLE_NAME + " where uid = ?";
    }

    /**
     * 消息盒子表
     */
    public static final class MsgboxTable implements BaseColumns {
        public static final String TABLE_NAME = "msgbox";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_FROM_IMID = "from_imid";
        public static final String COLUMN_MID = "mid";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_JSON = "json";
        /**
         * status defaults to the text '0'. time defaults to the current epoch milliseconds:
         * julianday('now') minus the Julian day of the Unix epoch, times 86400000 milliseconds per
         * day.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + COLUMN_UID + " TEXT ," + COLUMN_FROM_IMID + " TEXT ," + COLUMN_MID + " TEXT ," + COLUMN_STATUS + " TEXT default '0'," + COLUMN_TIME + " INTEGER default (CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER))," + COLUMN_JSON + " TEXT )";
        /**
         * Both queries return a conversation for one uid and sender, oldest first.
         */
        public static final String SELECT_BY_UID_FROM = "select * from " + TABLE_NAME + " where " + COLUMN_UID + "=? and " + COLUMN_FROM_IMID + "=? order by " + COLUMN_TIME + " ASC";
        public static final String SELECT_BY_UID_FROM_STATUS = "select * from " + TABLE_NAME + " where " + COLUMN_UID + "=? and " + COLUMN_FROM_IMID + "=? and " + COLUMN_STATUS + "=? order by " + COLUMN_TIME + " ASC";
    }
}
