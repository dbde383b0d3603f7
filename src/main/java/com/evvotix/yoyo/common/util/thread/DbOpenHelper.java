/*
 * Creates the kv, msgbox and user tables from DbContract when the database file is first created.
 * SqliteHelper constructs it with the name and version from DbContract and keeps the database it
 * opens.
 */
package com.evvotix.yoyo.common.util.thread;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Debug;

import com.evvotix.yoyo.common.util.Logger;

/**
 * description: 本地数据库初始化帮助类
 *
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = "DBOpenHelper";
	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file does not exist yet, so changes here do not reach
		// databases that already exist.
		db.execSQL(DbContract.KvTable.CREATE_SQL);
		db.execSQL(DbContract.MsgboxTable.CREATE_SQL);
		db.execSQL(DbContract.UserTable.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades only log the two versions; no schema is changed.
		Logger.debug("yoyo", "DBOpenHelper=onUpgrade()==start...=time="+ Debug.threadCpuTimeNanos()+"=oldVersion="+oldVersion+"=newVersion="+newVersion);
		Logger.debug("makai", "DBOpenHelper=onUpgrade()==end...=time="+ Debug.threadCpuTimeNanos());
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.getVersion();
	}
	
	private boolean checkColumnExists(SQLiteDatabase db, String tableName,String columnName) {
        boolean bool =  false;
        Cursor cursor = null;  
        try {
            // The LIKE matches any substring of the stored CREATE statement, e.g. column "id" also
            // matches a table that has "uid".
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?",new String[] {tableName , "%" + columnName + "%"});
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
