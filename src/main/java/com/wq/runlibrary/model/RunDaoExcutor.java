/*
 * Stores, queries and deletes runs and their points through one process-wide DaoSession opened on
 * the database "run_db". The session is made lazily by init, which getDaoSession calls with the
 * application instance on first use. Reads run on the caller's thread, while updateRunInfo,
 * saveCurrentPoints and emptyRunInfo() queue work on one shared single-thread executor, so those
 * tasks run one at a time in the order they were queued. Runs are picked by their state value: 0
 * when created, 1 or 2 for the open run, 3 for the committed one.
 */
package com.wq.runlibrary.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.wq.runlibrary.app.RunApplication;
import com.wq.runlibrary.util.RunConstant;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunDaoExcutor {
    private static final String TAG = "RunDaoExcutor";
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private RunDaoExcutor() {
    }

    public static RunDaoExcutor newInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static RunDaoExcutor instance = new RunDaoExcutor();
    }

    /**
     * volatile so a session set by init on one thread is seen by getDaoSession on another.
     */
    private static volatile DaoSession daoSession = null;

    /**
     * synchronized plus the null check keeps a second caller from opening another helper. If any
     * step throws, the trace is printed and daoSession stays null.
     */
    public synchronized void init(Context context) {
        if (daoSession == null) {
            try {
                DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "run_db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                DaoMaster master = new DaoMaster(db);
                daoSession = master.newSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private DaoSession getDaoSession() {
        // If init could not open the database, this returns null and the caller's DAO call throws
        // NullPointerException.
        if (daoSession == null) {
            newInstance().init(RunApplication.getInstance());
        }
        return daoSession;
    }

    public RunInfo readRuninfofromDB()
    {
        RunInfo runInfo = null;
        try {
            // state 1 or state 2
            runInfo = getDaoSession().getRunInfoDao().queryBuilder()
                    .whereOr(RunInfoDao.Properties.State.eq(1L), RunInfoDao.Properties.State.eq(2L), new WhereCondition[0])
                    .limit(1)
                    .build()
                    .forCurrentThread()
                    .unique();

        } catch (Exception e) {
        }

        return runInfo;
    }

    public RunInfo readCommitRuninfofromDB()
    {
        RunInfo runInfo = null;
        try {
            runInfo = getDaoSession().getRunInfoDao().queryBuilder()
                    .where(RunInfoDao.Properties.State.eq(3), new WhereCondition[0])
                    .limit(1)
                    .build()
                    .forCurrentThread()
                    .unique();

        } catch (Exception e) {
        }

        return runInfo;
    }

    public RunInfo getRuninfoByid(long runInfoId)
    {
        // Unlike the two reads above, exceptions reach the caller; the result is null if no row
        // has this id.
        return getDaoSession().getRunInfoDao().queryBuilder().where(RunInfoDao.Properties.Id.eq(runInfoId), new WhereCondition[0]).build().forCurrentThread().unique();
    }

    public RunInfo createNewRuninfo(RunSetting mRunsetting) throws Exception
    {
        RunInfo runInfo = new RunInfo();
        // startTime and endTime come from two separate clock reads, so they may differ by a
        // millisecond or so.
        runInfo.setStartTime(System.currentTimeMillis());
        runInfo.setRunType(mRunsetting.getRunType());
        runInfo.setStep(0);
        runInfo.setPausedTime(0L);
        runInfo.setRunExt(mRunsetting.readSelf());
        runInfo.setEndTime(System.currentTimeMillis());
        runInfo.setState(0);
        runInfo.setDistance(0F);
        long id = getDaoSession().getRunInfoDao().insert(runInfo);

        // insert returns the new row id; a non-positive id gives the caller null.
        if (id > 0) {
            runInfo.setId(id);
        } else {
            runInfo = null;
        }

        return runInfo;
    }

    public synchronized void updateRunInfo(final RunInfo runInfo) {
        // Returns at once; the update runs later on the executor thread, after any task queued
        // before it.
        executor.execute(RunInfoUpdater.create(this, runInfo));
    }

    /** The queued write of updateRunInfo (see RunInfoUpdater). */
    void writeRunInfo(RunInfo runInfo) {
        getDaoSession().getRunInfoDao().update(runInfo);
    }
    public void insertOrReplacePoint(RunPoint point) {
        // Points with any other status are skipped without a write.
        if (point.getStatus() == RunConstant.POINT_STATUS_SUCCESS) {
            getDaoSession().getRunPointDao().insertOrReplace(point);
        }
    }

    public void saveCurrentPoints(ArrayList<RunPoint> points) {
        // The task keeps a reference to the list and reads it only when it runs, so the caller
        // should not change the list after this call.
        executor.submit(new SaveRunTask(points));
    }


    public class SaveRunTask implements Runnable {
        public ArrayList<RunPoint> points;

        public SaveRunTask(ArrayList<RunPoint> points) {
            this.points = points;
        }

        @Override
        public void run() {
            // size is read once, so items added to the list after the task starts are not saved.
            int size = points.size();
            if (points.size() > 6) {
            }

            for (int i = 0; i < size; i++) {
                RunPoint _point = points.get(i);
                insertOrReplacePoint(_point);
            }


        }
    }

    public RunPoint readLastPoints(long runInfoId)
    {
        // Descending id with limit 1 picks the run's point with the highest id, or null if the run
        // has no points.
        return getDaoSession().getRunPointDao().queryBuilder()
                .where(RunPointDao.Properties.RunInfoId.eq(runInfoId), new WhereCondition[0])
                .orderDesc(RunPointDao.Properties.Id)
                .limit(1)
                .build()
                .forCurrentThread()
                .unique();
    }

    public List<RunPoint> getrunPoints(long runInfoId) {
        // Only status-1 points of the run, oldest saveTime first.
        return getDaoSession().getRunPointDao().queryBuilder()
                .where(RunPointDao.Properties.RunInfoId.eq(runInfoId),
                        new WhereCondition[]{RunPointDao.Properties.Status.eq(1)})
                .orderAsc(RunPointDao.Properties.SaveTime)
                .build()
                .forCurrentThread()
                .list();
    }


    /**
     * Removes the state-3 run and its points. Does nothing if there is none. Runs on the executor,
     * after the updates queued before it, so a run that was just stopped (state 3) is found.
     */
    public void emptyRunInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RunInfo runInfo = readCommitRuninfofromDB();
                if (runInfo != null) {
                    long runInfoId = runInfo.getId();
                    emptyRunInfo(runInfoId);
                }
            }
        });
    }

    public void emptyRunInfo(long runInfoId) {
        // Points are deleted before the run row; both deletes match by id, so an id with no rows
        // changes nothing.
        deleteRunPoints(runInfoId);
        deleteRuninfo(runInfoId);
    }

    public void deleteRunPoints(long runInfoId) {
        // Deletes in SQL without detaching, so RunPoint objects already cached in the session's
        // identity scope stay there.
        getDaoSession().getRunPointDao().queryBuilder()
                .where(RunPointDao.Properties.RunInfoId.eq(runInfoId), new WhereCondition[0])
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void deleteRuninfo(long runInfoId) {

        Log.e("deleteRuninfo", "deleteRuninfo----************-------" + runInfoId);
        getDaoSession().getRunInfoDao().deleteByKey(runInfoId);
    }

}
