/*
 * Wraps one static SQLiteDatabase, opened through DbOpenHelper, for the whole process. It offers
 * insert, update, delete, query and exec calls, plus a key-value store on the kv table.
 * getInstance creates the singleton lazily and recreates it when the database file is gone; the
 * constructor closes any earlier handle before opening a new one. Writes and transaction calls
 * lock on LOCK, while query, getValue and the existence checks read without it. Most failures are
 * logged and returned as 0, null or false instead of being thrown.
 */
package com.evvotix.yoyo.common.util.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.io.IOError;

/**
 * 这儿有关键字select from where 硬代码
 *
 */
public class SqliteHelper implements DataStore {

	public static final String TAG = "SqliteHelper";

	/**
	 * A zero-length array used only as the monitor object.
	 */
	private final static byte[] LOCK = new byte[0];

	private volatile static SqliteHelper instance = null;

	/**
	 * Static and shared by every caller; each construction replaces it.
	 */
	private static SQLiteDatabase database = null;
	
	//不允许分别初始化
	private SqliteHelper(Context context){
		
		synchronized (LOCK) {
			// Closes the previous handle before opening a new one, so a recreated instance does
			// not leave the old one open.
			close();
			database = new DbOpenHelper(context, DbContract.DB_NAME, null,DbContract.DB_VERSION)
					.getReadableDatabase();
		}
	}
	
    /**
     * 获取Helper实例，数据库文件不存在时重新创建
     */
    public static synchronized SqliteHelper getInstance(Context context) {

        // Example: if the app's data is cleared while the process runs, the file check fails and a
        // fresh helper recreates the database.
        if (instance == null || !databaseExists(context)) {
            instance = new SqliteHelper(context.getApplicationContext());
        }
        return instance;
    }
	
    public static boolean databaseExists(Context context) {
        String databaseDir = AppConfig2.getAppDataDir(context) + "databases" + File.separator;
        return new File(databaseDir + DbContract.DB_NAME).exists();
    }
	
	/**
	 * 插入
	 * 
	 * @param table
	 * @param values
	 */
	@Override
	public long insert(String table, ContentValues values) {

		// Returns 0 when an SQLiteException is caught, and -1 when SQLiteDatabase.insert itself
		// reports failure.
		long rowId = 0;
		Logger.debug("SqliteHelper","-----------------------------------------"+ " insertData: table: " + table);
		synchronized (LOCK) {
			try {
				rowId = database.insert(table, null, values);
			} catch (SQLiteException e) {
				Logger.info(TAG, e.toString());
			}

		}

		return rowId;
	}

	/**
	 * 更新
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	@Override
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {

		int result = 0;
		Logger.debug("SqliteHelper","-----------------------------------------"+ " updateData: table: " + table);
		synchronized (LOCK) {
			try {
				result = database.update(table, values, whereClause, whereArgs);
			} catch (SQLiteException e) {
				Logger.error(TAG, e.toString());
			}
		}

		return result;
	}

	/**
	 * 删除
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 */
	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {

		int result = 0;
		Logger.debug("SqliteHelper", "-----------------------------------------"+ " deleteData: table: " + table);
		synchronized (LOCK) {
			try {
				result = database.delete(table, whereClause, whereArgs);
			} catch (SQLiteException e) {
				Logger.info(TAG, e.toString());
			}
		}

		return result;
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 * @param selectionArgs
	 */
	@Override
	public Cursor query(String sql, String[] selectionArgs) {
		
		Cursor cursor = null;
		Logger.debug("SqliteHelper","-----------------------------------------"+ " selectData: sql: " + sql);
		try {
			// Returns null on failure; a non-null cursor must be closed by the caller.
			cursor = database.rawQuery(sql, selectionArgs);
		} catch (SQLiteException e) {
			Logger.info("SqliteHelper", e.toString());
		}
		
		return cursor;
	}
	
	/**
	 * 执行sql
	 * @param sql
	 */
	@Override
	public void execSQL(String sql) {

		Logger.debug("SqliteHelper","-----------------------------------------"+ " execSQL: sql: " + sql);
		try {
			synchronized (LOCK) {
				database.execSQL(sql);
			}
		} catch (Exception e) {
			Logger.verbose("SqliteHelper", e.toString());
		}
	}
	
	/**
	 *根据key 获取value
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		try {
			// If a key appears in several rows, only the first row's value is returned.
			Cursor cursor = database.rawQuery("SELECT v FROM kv WHERE k = ? ", new String[]{key});
			if (cursor != null) {
				String v = null;
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					v = cursor.getString(0);
				}
				cursor.close();
				return v;
			}
		} catch (Exception e) {
		}

		return null;
	}
	/**
	 * 根据key 获取value 或者返回默认值
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getValueOrDefault(String key,String defaultValue){
		String value = getValue(key);
        // An empty stored value is treated like a missing one, so the default is returned.
        return !TextUtils.isEmpty(value) ? value : defaultValue;
	}
	/**
	 * 放入key value
	 * @param key
	 * @param value
	 */
	public void putValue(String key, String value) {
		// Rejects null and empty keys with an exception, unlike the other methods, which only log
		// failures.
		if (TextUtils.isEmpty(key))
			throw new IllegalArgumentException(
					"the argument key can not be null or empty");
		try {
			// The existence check and the write run under one hold of LOCK, so two threads cannot
			// both insert the same new key. The inner synchronized blocks re-enter the same lock.
			synchronized (LOCK) {
				if (keyExists(key)) {
					updateKeyValue(key, value);
				} else {
					insertKeyValue(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (IOError e) {
		}

	}
	/**
	 * key value 是否存在
	 * @param key
	 * @return
	 */
	private boolean keyExists(String key) {
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM kv WHERE k = ? ", new String[]{key});
			// A failed query returns false, which makes putValue insert.
			boolean ret = (cursor != null && cursor.getCount() > 0);
			cursor.close();
			return ret;
		} catch (Exception e) {
		}

		return false;
	}
	
	/**
	 * 插入数据
	 * @param key
	 * @param value
	 * @return
	 */
	private long insertKeyValue(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("v", value);

		synchronized (LOCK) {
			return database.insert("kv", null, cv);
		}
	}
	
	/**
	 * 更新数据
	 * @param key
	 * @param value
	 * @return
	 */
	private int updateKeyValue(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("v", value);
		// Rewrites k with the same value; only v actually changes.
		cv.put("k", key);

		synchronized (LOCK) {
			return database.update("kv", cv, "k = ?", new String[]{key});
		}
	}
	
	/**
	 * 开启事物
	 */
	public void beginTransaction() {
		// Android commits only if setTransactionSuccessful runs before endTransaction; otherwise
		// endTransaction rolls the changes back.
		synchronized (LOCK) {
			database.beginTransaction();
		}
	}

	/**
	 * 结束事物
	 */
	public void endTransaction() {
		synchronized (LOCK) {
			database.endTransaction();
		}
	}

	/**
	 * 事物成功
	 */
	public void setTransactionSuccessful() {
		synchronized (LOCK) {
			database.setTransactionSuccessful();
		}
	}
	
	/**
	 * 关闭数据库
	 */
	private void close() {
		if (database != null && database.isOpen()) {
			database.close();
			// Setting the field to null makes the next constructor open a fresh handle.
			database = null;
		}
	}
	
	/**
	 * 表是否存在
	 * @param table
	 * @return
	 */
	public boolean tableExists(String table) {
		Cursor cursor = null;
		boolean result = false;
		Logger.debug("SqliteHelper","-----------------------------------------"+ " tabIsExist: " + table);
		if (table == null) {
			return result;
		}
		try {
			// Counts tables with the trimmed name; any error or a null name gives false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			cursor = database.rawQuery(sql, new String[]{table.trim()});
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 检查列是否存在
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	private boolean columnExists(String tableName,String columnName) {
        boolean bool =  false;
        Cursor cursor = null; 
        try {
            // Same substring match as in DbOpenHelper, so a column name that is part of a longer
            // name also returns true.
            cursor = database.rawQuery( "select * from sqlite_master where name = ? and sql like ?",new String[] {tableName , "%" + columnName + "%"});
            if(cursor != null && cursor.moveToFirst()){
            	bool = true;
            } 
        } catch (Exception e) {
            Logger.error(TAG, "checkColumnExists2..."+e.getMessage());
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }            
        }       
        return bool;        
    }
	
}
