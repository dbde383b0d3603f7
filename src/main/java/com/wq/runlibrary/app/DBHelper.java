package com.wq.runlibrary.app;

import android.util.Log;

import com.wq.runlibrary.model.DaoMaster;
import com.wq.runlibrary.model.DaoSession;

public class DBHelper {

    public static DaoSession getDaoSession() {
        // The first call on each thread opens that thread's own connection. If opening throws,
        // null is returned and stays cached for that thread.
        return daoSessionThreadLocal.get();
    }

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
                // This database name must stay equal to RunApplication.DATABASE_NAME.
                DaoMaster.OpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(RunApplication.getInstance(), "run_db", null);
                DaoMaster daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                daoSession = daoMaster.newSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return daoSession;
        }

    };


}
