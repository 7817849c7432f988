/*
 * Keeps one lazily built instance that fetches MyGameDao from the DbHelper session, so DbHelper
 * must be usable by the first getInstance call.
 */
package com.milevex.app.models;

import com.milevex.app.db.DbHelper;
import com.milevex.app.db.dao.MyGameDao;

public class MyGameModel {
    private MyGameDao myGameDao;
    private static MyGameModel instance;
    /**
     * Synchronized so threads racing on the first call create only one instance.
     */
    public synchronized static MyGameModel getInstance(){
        if(instance == null){
            instance =  new MyGameModel();
        }
        return instance;
    }
    private MyGameModel(){

        myGameDao = DbHelper.getInstance().getDaoSession().getMyGameDao();

    }
}
