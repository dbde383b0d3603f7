/*
 * Holds one RunInfoDao and one RunPointDao bound to the same database, each with its own copy of
 * the master's configuration and its own identity scope. Objects loaded through a session stay
 * cached in that scope until clear is called.
 */
package com.wq.runlibrary.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig runInfoDaoConfig;
    private final DaoConfig runPointDaoConfig;

    private final RunInfoDao runInfoDao;
    private final RunPointDao runPointDao;

    /**
     * daoConfigMap must hold entries for RunInfoDao and RunPointDao. A missing entry throws
     * NullPointerException on get(...).clone(). type is applied to each config before the DAO is built
     * from it.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from the master's config and from
        // other sessions.
        runInfoDaoConfig = daoConfigMap.get(RunInfoDao.class).clone();
        runInfoDaoConfig.initIdentityScope(type);

        runPointDaoConfig = daoConfigMap.get(RunPointDao.class).clone();
        runPointDaoConfig.initIdentityScope(type);

        runInfoDao = new RunInfoDao(runInfoDaoConfig, this);
        runPointDao = new RunPointDao(runPointDaoConfig, this);

        registerDao(RunInfo.class, runInfoDao);
        registerDao(RunPoint.class, runPointDao);
    }
    
    /**
     * Empties both entity caches, so later loads read rows again instead of returning cached
     * objects.
     */
    public void clear() {
        runInfoDaoConfig.getIdentityScope().clear();
        runPointDaoConfig.getIdentityScope().clear();
    }

    public RunInfoDao getRunInfoDao() {
        return runInfoDao;
    }

    public RunPointDao getRunPointDao() {
        return runPointDao;
    }

}
