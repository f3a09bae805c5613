/*
 * Builds its one DAO over the given helper, so the DAO works on the same database as any other
 * user of that helper.
 */
package com.cs.bd.buytracker.data.db.dao;

import android.database.sqlite.SQLiteOpenHelper;

/** The tracker database's tables. */
public class DaoSession {

    private final EventInfoDao eventInfoDao;

    public DaoSession(SQLiteOpenHelper helper) {
        eventInfoDao = new EventInfoDao(helper);
    }

    public EventInfoDao getEventInfoDao() {
        return eventInfoDao;
    }
}
