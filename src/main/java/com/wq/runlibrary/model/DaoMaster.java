/*
 * Sets up the SQLite schema for the RunInfo and RunPoint tables and hands out sessions over one
 * open database. The helpers create both tables when the database file is new, and DevOpenHelper
 * rebuilds them from scratch when the stored version is older. The DaoMaster constructor registers
 * both DAO classes so that each new DaoSession can copy their configurations.
 */
package com.wq.runlibrary.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database go through onUpgrade the
     * next time it is opened.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        RunInfoDao.createTable(db, ifNotExists);
        RunPointDao.createTable(db, ifNotExists);
    }
    
    /** Drops all tables. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        RunInfoDao.dropTable(db, ifExists);
        RunPointDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses. onCreate runs only for a database with no schema yet, so the
     * tables are created without IF NOT EXISTS.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registration fills daoConfigMap, which newSession hands to DaoSession; a DAO not registered
     * here has no config there.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RunInfoDao.class);
        registerDaoClass(RunPointDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
