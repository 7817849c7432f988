/*
 * Builds one greenDAO session over a database and wires up the Game and MyGame DAOs. Each DAO gets
 * its own copy of the shared config with an identity scope of the requested type, and is
 * registered against its entity class so the base session can route entity operations to it. clear
 * empties both identity scopes together.
 */
package com.milevex.app.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig gameDaoConfig;
    private final DaoConfig myGameDaoConfig;

    private final GameDao gameDao;
    private final MyGameDao myGameDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own config and identity scope, so initIdentityScope
        // does not alter the entry held in daoConfigMap.
        gameDaoConfig = daoConfigMap.get(GameDao.class).clone();
        gameDaoConfig.initIdentityScope(type);

        myGameDaoConfig = daoConfigMap.get(MyGameDao.class).clone();
        myGameDaoConfig.initIdentityScope(type);

        gameDao = new GameDao(gameDaoConfig, this);
        myGameDao = new MyGameDao(myGameDaoConfig, this);

        registerDao(Game.class, gameDao);
        registerDao(MyGame.class, myGameDao);
    }
    
    /**
     * Drops cached entities from both identity scopes only; rows in the database are left as they
     * are.
     */
    public void clear() {
        gameDaoConfig.getIdentityScope().clear();
        myGameDaoConfig.getIdentityScope().clear();
    }

    public GameDao getGameDao() {
        return gameDao;
    }

    public MyGameDao getMyGameDao() {
        return myGameDao;
    }

}
