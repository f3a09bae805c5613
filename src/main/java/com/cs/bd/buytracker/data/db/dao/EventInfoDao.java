/*
 * Reads, writes and deletes stored events in one table, asking the helper for a readable or
 * writable database on each call.
 */
package com.cs.bd.buytracker.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cs.bd.buytracker.data.db.entities.EventInfo;

import java.util.ArrayList;
import java.util.List;

/** The table of events waiting for upload. */
public class EventInfoDao {

    public static final String TABLE = "event_info";

    /**
     * IF NOT EXISTS lets the statement run on every open without failing; params may be null, the
     * other columns may not.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, timestamp INTEGER NOT NULL, params TEXT)";

    private final SQLiteOpenHelper helper;

    public EventInfoDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public List<EventInfo> loadAll() {
        List<EventInfo> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"_id", "name", "timestamp", "params"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: 0 is _id, 1 name, 2 timestamp, 3
                // params.
                list.add(new EventInfo(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3)));
            }
        }
        return list;
    }

    /** Stores the event and gives it its row id; -1 when the row was not written. */
    public long insert(EventInfo eventInfo) {
        ContentValues values = new ContentValues();
        values.put("name", eventInfo.getName());
        values.put("timestamp", eventInfo.getTimestamp());
        values.put("params", eventInfo.getParams());
        // SQLiteDatabase.insert returns -1 on error instead of throwing, and the entity then keeps
        // its old id.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id != -1) {
            eventInfo.setId(id);
        }
        return id;
    }

    public void deleteByKey(Long id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // An id with no matching row deletes nothing.
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
