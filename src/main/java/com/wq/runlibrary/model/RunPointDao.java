/*
 * Maps RunPoint entities to RUN_POINT for greenDAO with the same scheme as RunInfoDao: a
 * property's ordinal is its column position and its cursor step, and its bind index is ordinal +
 * 1. Unlike RUN_INFO, every column except _id is NOT NULL and the entity fields are primitives. So
 * each row binds all eleven non-key values unconditionally and reads them back without null
 * checks. The boolean isGps is stored as an integer 0 or 1.
 */
package com.wq.runlibrary.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Stores RunPoint rows: the located points of each run.
 */
public class RunPointDao extends AbstractDao<RunPoint, Long> {

    public static final String TABLENAME = "RUN_POINT";

    /** The columns; each name is the entity's field name. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property RunInfoId = new Property(1, Long.class, "runInfoId", false, "RUN_INFO_ID");
        public static final Property SaveTime = new Property(2, Long.class, "saveTime", false, "SAVE_TIME");
        public static final Property Latitude = new Property(3, Double.class, "latitude", false, "LATITUDE");
        public static final Property Longitude = new Property(4, Double.class, "longitude", false, "LONGITUDE");
        public static final Property Accuracy = new Property(5, Float.class, "accuracy", false, "ACCURACY");
        public static final Property Speed = new Property(6, Float.class, "speed", false, "SPEED");
        public static final Property Distance = new Property(7, Float.class, "distance", false, "DISTANCE");
        public static final Property Satellites = new Property(8, Integer.class, "satellites", false, "SATELLITES");
        /**
         * This is declared as Boolean but held in an INTEGER column: true is written as 1 and
         * false as 0.
         */
        public static final Property IsGps = new Property(9, Boolean.class, "isGps", false, "IS_GPS");
        public static final Property CurrentStep = new Property(10, Integer.class, "currentStep", false, "CURRENT_STEP");
        /**
         * Twelve properties, ordinals 0 to 11, one per column of the table.
         */
        public static final Property Status = new Property(11, Integer.class, "status", false, "STATUS");
    }

    public RunPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // NOT NULL on all but _id fits the primitive getters used in bindValues, which cannot
        // yield null.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"RUN_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"RUN_INFO_ID\" INTEGER NOT NULL, \"SAVE_TIME\" INTEGER NOT NULL, \"LATITUDE\" REAL NOT NULL, \"LONGITUDE\" REAL NOT NULL, \"ACCURACY\" REAL NOT NULL, \"SPEED\" REAL NOT NULL, \"DISTANCE\" REAL NOT NULL, \"SATELLITES\" INTEGER NOT NULL, \"IS_GPS\" INTEGER NOT NULL, \"CURRENT_STEP\" INTEGER NOT NULL, \"STATUS\" INTEGER NOT NULL);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RUN_POINT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RunPoint entity) {
        // After clearing, a null id leaves _id NULL, so SQLite assigns the id on insert.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound, so a field never set is stored as zero.
        stmt.bindLong(2, entity.getRunInfoId());
        stmt.bindLong(3, entity.getSaveTime());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getAccuracy());
        stmt.bindDouble(7, entity.getSpeed());
        stmt.bindDouble(8, entity.getDistance());
        stmt.bindLong(9, entity.getSatellites());
        stmt.bindLong(10, entity.getIsGps() ? 1L : 0L);
        stmt.bindLong(11, entity.getCurrentStep());
        stmt.bindLong(12, entity.getStatus());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected RunPoint readEntity(Cursor cursor, int offset) {
        RunPoint entity = new RunPoint();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, RunPoint entity, int offset) {
        // Only _id is checked for NULL. The other columns are NOT NULL, so they go straight into
        // the primitive setters at offset plus ordinal.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRunInfoId(cursor.getLong(offset + 1));
        entity.setSaveTime(cursor.getLong(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setAccuracy(cursor.getFloat(offset + 5));
        entity.setSpeed(cursor.getFloat(offset + 6));
        entity.setDistance(cursor.getFloat(offset + 7));
        entity.setSatellites(cursor.getInt(offset + 8));
        // Any non-zero value reads as true, so a row holding 1 gives back isGps true.
        entity.setIsGps(cursor.getShort(offset + 9) != 0);
        entity.setCurrentStep(cursor.getInt(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(RunPoint entity, long rowId) {
        // Copies the row id from the insert into the entity, so a later update or delete of the
        // same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(RunPoint entity) {
        // A null entity gives a null key.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
