/*
 * Builds one greenDAO session that holds the Info and ExData DAOs over a single Database. Each DAO
 * config is cloned from the shared map before its identity scope is set, so every session gets its
 * own entity cache. registerDao lets the base session route entity-typed calls to the right DAO.
 * clear() empties both caches without touching stored rows.
 */
package com.jalsavex.db.excls;

import com.jalsavex.db.datas.ExData;
import com.jalsavex.db.datas.Info;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig infoDaoConfig;
    private final DaoConfig exDataDaoConfig;

    private final InfoDao infoDao;
    private final ExDataDao exDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        infoDaoConfig = daoConfigMap.get(InfoDao.class).clone();
        infoDaoConfig.initIdentityScope(type);

        exDataDaoConfig = daoConfigMap.get(ExDataDao.class).clone();
        exDataDaoConfig.initIdentityScope(type);

        infoDao = new InfoDao(infoDaoConfig, this);
        exDataDao = new ExDataDao(exDataDaoConfig, this);

        registerDao(Info.class, infoDao);
        registerDao(ExData.class, exDataDao);
    }
    
    public void clear() {
        infoDaoConfig.clearIdentityScope();
        exDataDaoConfig.clearIdentityScope();
    }

    public InfoDao getInfoDao() {
        return infoDao;
    }

    public ExDataDao getExDataDao() {
        return exDataDao;
    }

}
