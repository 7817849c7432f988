/*
 * Lazily opens the database named by DB_NAME through greenDAO's DevOpenHelper and keeps one
 * DaoSession that every caller of getInstance shares. The first call needs
 * BootstrapApplication.onCreate to have run, since the constructor takes its context from
 * BootstrapApplication.getInstance().
 */
package com.milevex.app.db;

import com.milevex.app.BootstrapApplication;
import com.milevex.app.db.dao.DaoMaster;
import com.milevex.app.db.dao.DaoSession;

/**
 * Opens the app's one SQLite database and keeps the greenDAO session over it.
 */
public class DbHelper {

    private static final String DB_NAME = "milevex-db";

    private static DbHelper instance;

    private final DaoSession daoSession;

    public synchronized static DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    private DbHelper() {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(BootstrapApplication.getInstance(), DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
