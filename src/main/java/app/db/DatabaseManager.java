/*
 * Process-wide SQLiteOpenHelper for the tracker. getInstance builds it once, and later calls
 * ignore their context. The DaoSession made in the constructor works through this helper, and
 * onCreate makes the event table from EventInfoDao's statement the first time the file is opened.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cs.bd.buytracker.data.db.dao.DaoSession;
import com.cs.bd.buytracker.data.db.dao.EventInfoDao;

/** Opens the tracker's database, where events wait until the server has them. */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;

    private final DaoSession daoSession;

    private DatabaseManager(Context context) {
        // The application context keeps the singleton from holding an Activity; the file name and
        // version 1 are fixed.
        super(context.getApplicationContext(), "buy_tracker.db", null, 1);
        daoSession = new DaoSession(this);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EventInfoDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
