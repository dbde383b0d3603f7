/*
 * Maps RunInfo entities to the RUN_INFO table for greenDAO. Each Properties entry gives a field's
 * ordinal, Java type and column, and CREATE TABLE lists the columns in the same order. bindValues
 * writes a field at bind index ordinal + 1, and readEntity reads it back at cursor offset +
 * ordinal. Every column but _id accepts NULL, and a null field is left unbound and read back as
 * null, so a partly filled record keeps its nulls. The key is the autoincremented _id, which is
 * copied into the entity after an insert.
 */
package com.wq.runlibrary.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Stores RunInfo rows: one per run, with its state, times and totals.
 */
public class RunInfoDao extends AbstractDao<RunInfo, Long> {

    /**
     * This must match the quoted table name in the create and drop statements below.
     */
    public static final String TABLENAME = "RUN_INFO";

    /** The columns; each name is the entity's field name. */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag). A property's ordinal is also its column's
         * position in CREATE TABLE and in the cursor reads below, so reordering one means
         * reordering all three.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property RunType = new Property(1, Integer.class, "runType", false, "RUN_TYPE");
        public static final Property State = new Property(2, Integer.class, "state", false, "STATE");
        public static final Property StartTime = new Property(3, Long.class, "startTime", false, "START_TIME");
        public static final Property PausedTime = new Property(4, Long.class, "pausedTime", false, "PAUSED_TIME");
        public static final Property EndTime = new Property(5, Long.class, "endTime", false, "END_TIME");
        public static final Property Step = new Property(6, Integer.class, "step", false, "STEP");
        public static final Property RunExt = new Property(7, String.class, "runExt", false, "RUN_EXT");
        public static final Property Distance = new Property(8, Float.class, "distance", false, "DISTANCE");
        public static final Property FastSpeed = new Property(9, Float.class, "fastSpeed", false, "FAST_SPEED");
        public static final Property LowSpeed = new Property(10, Float.class, "lowSpeed", false, "LOW_SPEED");
        public static final Property Lap = new Property(11, Integer.class, "lap", false, "LAP");
        public static final Property MapId = new Property(12, Integer.class, "mapId", false, "MAP_ID");
        public static final Property MapType = new Property(13, Integer.class, "mapType", false, "MAP_TYPE");
        public static final Property Speed = new Property(14, Float.class, "speed", false, "SPEED");
    }

    public RunInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists, a database that already has the table keeps it unchanged. Without it,
     * execSQL throws because the table exists.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // AUTOINCREMENT makes SQLite hand out ids that are not reused after a delete.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"RUN_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"RUN_TYPE\" INTEGER, \"STATE\" INTEGER, \"START_TIME\" INTEGER, \"PAUSED_TIME\" INTEGER, \"END_TIME\" INTEGER, \"STEP\" INTEGER, \"RUN_EXT\" TEXT, \"DISTANCE\" REAL, \"FAST_SPEED\" REAL, \"LOW_SPEED\" REAL, \"LAP\" INTEGER, \"MAP_ID\" INTEGER, \"MAP_TYPE\" INTEGER, \"SPEED\" REAL);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RUN_INFO\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RunInfo entity) {
        // The statement is reused across rows, so old bindings are cleared first. A parameter left
        // unbound after this is NULL, which is how every null field below is stored.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer runType = entity.getRunType();
        if (runType != null) {
            stmt.bindLong(2, runType);
        }
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(3, state);
        }
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(4, startTime);
        }
        Long pausedTime = entity.getPausedTime();
        if (pausedTime != null) {
            stmt.bindLong(5, pausedTime);
        }
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(6, endTime);
        }
        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(7, step);
        }
        String runExt = entity.getRunExt();
        if (runExt != null) {
            stmt.bindString(8, runExt);
        }
        // Float fields widen to double for bindDouble; Integer and Long fields go through
        // bindLong.
        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(9, distance);
        }
        Float fastSpeed = entity.getFastSpeed();
        if (fastSpeed != null) {
            stmt.bindDouble(10, fastSpeed);
        }
        Float lowSpeed = entity.getLowSpeed();
        if (lowSpeed != null) {
            stmt.bindDouble(11, lowSpeed);
        }
        Integer lap = entity.getLap();
        if (lap != null) {
            stmt.bindLong(12, lap);
        }
        Integer mapId = entity.getMapId();
        if (mapId != null) {
            stmt.bindLong(13, mapId);
        }
        Integer mapType = entity.getMapType();
        if (mapType != null) {
            stmt.bindLong(14, mapType);
        }
        Float speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(15, speed);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected RunInfo readEntity(Cursor cursor, int offset) {
        RunInfo entity = new RunInfo();
        // Fills a fresh entity through the three-argument overload, so both read paths share one
        // column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, RunInfo entity, int offset) {
        // isNull is checked first because the cursor getters return primitives and cannot give
        // back null. A stored NULL must come back as null, not as a zero.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRunType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPausedTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEndTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStep(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRunExt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // REAL columns are read with getFloat, so values come back at float precision to match the
        // Float fields.
        entity.setDistance(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setFastSpeed(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setLowSpeed(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setLap(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMapId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMapType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSpeed(cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(RunInfo entity, long rowId) {
        // greenDAO passes the new row id here after an insert. Storing it in the entity lets later
        // updates and deletes of the same object find their row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(RunInfo entity) {
        // A null entity gives a null key rather than failing.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks RunInfo as updatable, so update calls on this DAO are allowed.
        return true;
    }
}
