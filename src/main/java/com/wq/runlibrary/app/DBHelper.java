/*
 * Gives each thread its own DAO session, while all threads share one DaoMaster built lazily over a
 * single writable database named run_db. getDaoSession reads a ThreadLocal whose initialValue
 * calls createSession, which opens the database under a class-wide lock on first use and reuses it
 * afterwards.
 */
package com.wq.runlibrary.app;

import android.util.Log;

import com.wq.runlibrary.model.DaoMaster;
import com.wq.runlibrary.model.DaoSession;

public class DBHelper {

    public static DaoSession getDaoSession() {
        // The first call on each thread creates that thread's own session on one shared connection. If opening throws,
        // null is returned and stays cached for that thread.
        return daoSessionThreadLocal.get();
    }

    /**
     * Guarded by the DBHelper.class lock and written once, by the first thread whose session
     * creation manages to open the database.
     */
    private static DaoMaster sharedDaoMaster;

    // 每个线程持有各自的数据库会话
    private static ThreadLocal<DaoSession> daoSessionThreadLocal = new ThreadLocal<DaoSession>() {

        @Override
        protected DaoSession initialValue() {
            return createSession();
        }

        protected DaoSession createSession() {
            DaoSession daoSession = null;
            try {
                Log.e("DBHelper", "初始化[" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + "]");
                DaoMaster daoMaster;
                // The lock makes the null check and the creation one step, so two threads starting
                // together cannot open the database twice.
                synchronized (DBHelper.class) {
                    if (sharedDaoMaster == null) {
                        DaoMaster.OpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(RunApplication.getInstance(), "run_db", null);
                        sharedDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                    }
                    daoMaster = sharedDaoMaster;
                }
                daoSession = daoMaster.newSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return daoSession;
        }

    };


}
