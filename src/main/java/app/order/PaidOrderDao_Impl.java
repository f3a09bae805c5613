package app.order;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of PaidOrderDao over the PaidOrder table of PayDatabase.
 */
public final class PaidOrderDao_Impl implements PaidOrderDao {
   private final RoomDatabase __db;

   private final EntityInsertionAdapter<PaidOrder> __insertionAdapterOfPaidOrder;

   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

   public PaidOrderDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfPaidOrder = new EntityInsertionAdapter<PaidOrder>(__db) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `PaidOrder` (`channel`,`quantity`,`productId`,`period`,`tranId`,`price`,`time`,`state`,`rowId`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, PaidOrder value) {
            stmt.bindLong(1, value.getChannel());
            stmt.bindLong(2, value.getQuantity());
            stmt.bindString(3, value.getProductId());
            stmt.bindLong(4, value.getPeriod());
            stmt.bindString(5, value.getTranId());
            stmt.bindLong(6, value.getPrice());
            stmt.bindLong(7, value.getTime());
            stmt.bindLong(8, value.getState());
            stmt.bindLong(9, value.getRowId());
         }
      };
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM PaidOrder";
         }
      };
   }

   @Override
   public void insert(final PaidOrder t) {
      __db.assertNotSuspendingTransaction();
      __db.beginTransaction();
      try {
         __insertionAdapterOfPaidOrder.insert(t);
         __db.setTransactionSuccessful();
      } finally {
         __db.endTransaction();
      }
   }

   @Override
   public void insertAll(final List<PaidOrder> list) {
      __db.assertNotSuspendingTransaction();
      __db.beginTransaction();
      try {
         __insertionAdapterOfPaidOrder.insert(list);
         __db.setTransactionSuccessful();
      } finally {
         __db.endTransaction();
      }
   }

   @Override
   public void deleteAll() {
      __db.assertNotSuspendingTransaction();
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
      __db.beginTransaction();
      try {
         _stmt.executeUpdateDelete();
         __db.setTransactionSuccessful();
      } finally {
         __db.endTransaction();
         __preparedStmtOfDeleteAll.release(_stmt);
      }
   }

   @Override
   public List<PaidOrder> getAll() {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PaidOrder", 0);
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
         final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
         final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
         final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "period");
         final int _cursorIndexOfTranId = CursorUtil.getColumnIndexOrThrow(_cursor, "tranId");
         final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
         final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
         final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
         final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
         final List<PaidOrder> _result = new ArrayList<PaidOrder>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final PaidOrder _item = new PaidOrder(
                  _cursor.getInt(_cursorIndexOfChannel),
                  _cursor.getInt(_cursorIndexOfQuantity),
                  _cursor.getString(_cursorIndexOfProductId),
                  _cursor.getInt(_cursorIndexOfPeriod),
                  _cursor.getString(_cursorIndexOfTranId),
                  _cursor.getLong(_cursorIndexOfPrice),
                  _cursor.getLong(_cursorIndexOfTime),
                  _cursor.getInt(_cursorIndexOfState));
            _item.setRowId(_cursor.getLong(_cursorIndexOfRowId));
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
