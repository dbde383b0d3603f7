package com.wq.runlibrary.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.a.c.d_2;
import de.greenrobot.a.c_2;

import java.util.Map;

public class DaoSession extends c_2 {

    private final de.greenrobot.a.d.a_2 runInfoDaoConfig;
    private final de.greenrobot.a.d.a_2 runPointDaoConfig;

    private final RunInfoDao runInfoDao;
    private final RunPointDao runPointDao;

    /**
     * daoConfigMap must hold entries for RunInfoDao and RunPointDao. A missing entry throws
     * NullPointerException on get(...).a(). type is applied to each config before the DAO is built
     * from it.
     */
    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends de.greenrobot.a.a_2<?, ?>>, de.greenrobot.a.d.a_2>
            daoConfigMap) {
        super(db);

        runInfoDaoConfig = daoConfigMap.get(RunInfoDao.class).a();
        runInfoDaoConfig.a(type);

        runPointDaoConfig = daoConfigMap.get(RunPointDao.class).a();
        runPointDaoConfig.a(type);

        runInfoDao = new RunInfoDao(runInfoDaoConfig, this);
        runPointDao = new RunPointDao(runPointDaoConfig, this);

        registerDao(RunInfo.class, runInfoDao);
        registerDao(RunPoint.class, runPointDao);
    }
    
    /**
     * Covers both configs. Any DAO added to this session needs its own line here.
     */
    public void clear() {
        runInfoDaoConfig.b().a();
        runPointDaoConfig.b().a();
    }

    public RunInfoDao getRunInfoDao() {
        return runInfoDao;
    }

    public RunPointDao getRunPointDao() {
        return runPointDao;
    }

}
