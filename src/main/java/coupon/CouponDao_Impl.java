/*
 * Maps Coupon objects to rows of the Coupon table and back. Insert and both updates each run in
 * their own write transaction through CoroutinesRoom.execute, which suspends the caller until the
 * work is done. queryByModule returns a Flow that reruns its query whenever the coupon table
 * changes. Both statement adapters share bindColumns, so the column order of the INSERT and UPDATE
 * text must stay in step with the bind indexes there.
 */
package coupon;

import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tortetix.libpay.coupon.Coupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of CouponDao over the Coupon table of PayDatabase.
 */
public final class CouponDao_Impl implements CouponDao {
   private final RoomDatabase __db;

   private final EntityInsertionAdapter<Coupon> __insertionAdapterOfCoupon;

   private final EntityDeletionOrUpdateAdapter<Coupon> __updateAdapterOfCoupon;

   public CouponDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfCoupon = new EntityInsertionAdapter<Coupon>(__db) {
         @Override
         public String createQuery() {
            // OR ABORT makes a conflicting row fail the insert with an exception. nullif turns an
            // id of 0 into NULL, so a coupon not yet saved inserts no id of its own and leaves the
            // id to the table.
            return "INSERT OR ABORT INTO `Coupon` (`msg`,`startDate`,`endDate`,`type`,`targetModule`,`targetId`,`bind`,`targetAmount`,`reduceAmount`,`discount`,`currencyCode`,`disposed`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Coupon value) {
            bindColumns(stmt, value);
         }
      };
      this.__updateAdapterOfCoupon = new EntityDeletionOrUpdateAdapter<Coupon>(__db) {
         @Override
         public String createQuery() {
            // Placeholders 1 to 13 set every column, id included; the 14th picks the row to
            // change.
            return "UPDATE OR ABORT `Coupon` SET `msg` = ?,`startDate` = ?,`endDate` = ?,`type` = ?,`targetModule` = ?,`targetId` = ?,`bind` = ?,`targetAmount` = ?,`reduceAmount` = ?,`discount` = ?,`currencyCode` = ?,`disposed` = ?,`id` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, Coupon value) {
            bindColumns(stmt, value);
            // The row is found by the coupon's own id, the same value bound to 13, so an update
            // never moves a row to another id.
            stmt.bindLong(14, value.getId());
         }
      };
   }

   /**
    * Binds the thirteen column values in the order both queries list them: msg goes to 1, disposed
    * to 12 and id to 13.
    */
   private static void bindColumns(SupportSQLiteStatement stmt, Coupon value) {
      stmt.bindString(1, value.getMsg());
      stmt.bindLong(2, value.getStartDate());
      stmt.bindLong(3, value.getEndDate());
      stmt.bindLong(4, value.getType());
      stmt.bindLong(5, value.getTargetModule());
      stmt.bindString(6, value.getTargetId());
      // Booleans are stored as 1 or 0; queryByModule reads any non-zero value back as true.
      stmt.bindLong(7, value.getBind() ? 1 : 0);
      stmt.bindLong(8, value.getTargetAmount());
      stmt.bindLong(9, value.getReduceAmount());
      stmt.bindDouble(10, value.getDiscount());
      stmt.bindString(11, value.getCurrencyCode());
      stmt.bindLong(12, value.getDisposed() ? 1 : 0);
      stmt.bindLong(13, value.getId());
   }

   @Override
   public Object update(final Coupon coupon, final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            __db.beginTransaction();
            try {
               __updateAdapterOfCoupon.handle(coupon);
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
            }
         }
      }, $completion);
   }

   @Override
   public Object update(final List<Coupon> coupon, final Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            __db.beginTransaction();
            try {
               __updateAdapterOfCoupon.handleMultiple(coupon);
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
            }
         }
      }, $completion);
   }

   @Override
   public Object insert(final Coupon coupon, final Continuation<? super Long> $completion) {
      return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
         @Override
         public Long call() {
            __db.beginTransaction();
            try {
               // insertAndReturnId gives the rowid of the new row, which the caller can set on the
               // coupon.
               final long _result = __insertionAdapterOfCoupon.insertAndReturnId(coupon);
               __db.setTransactionSuccessful();
               return _result;
            } finally {
               __db.endTransaction();
            }
         }
      }, $completion);
   }

   @Override
   public Flow<List<Coupon>> queryByModule(final int module) {
      // Keeps coupons whose targetModule bits all lie within module, since & binds tighter than
      // ==. For module 6, targetModule 2 gives 6 & 2 = 2 and matches, while 3 gives 2 and is left
      // out. A targetModule of 0 always matches.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM coupon WHERE targetModule & ? == targetModule", 1);
      _statement.bindLong(1, module);
      // Room watches the coupon table and reruns the callable after each write to it, emitting a
      // new list each time. The query runs outside a transaction.
      return CoroutinesRoom.createFlow(__db, false, new String[] {"coupon"}, new Callable<List<Coupon>>() {
         @Override
         public List<Coupon> call() {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
               // Column positions are looked up by name once per run; a missing column throws
               // instead of reading the wrong one.
               final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
               final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
               final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
               final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
               final int _cursorIndexOfTargetModule = CursorUtil.getColumnIndexOrThrow(_cursor, "targetModule");
               final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
               final int _cursorIndexOfBind = CursorUtil.getColumnIndexOrThrow(_cursor, "bind");
               final int _cursorIndexOfTargetAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "targetAmount");
               final int _cursorIndexOfReduceAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "reduceAmount");
               final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
               final int _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyCode");
               final int _cursorIndexOfDisposed = CursorUtil.getColumnIndexOrThrow(_cursor, "disposed");
               final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               final List<Coupon> _result = new ArrayList<Coupon>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  // The constructor takes the columns in table order without id, so reordering the
                  // Coupon constructor's parameters means reordering these reads.
                  final Coupon _item = new Coupon(
                        _cursor.getString(_cursorIndexOfMsg),
                        _cursor.getLong(_cursorIndexOfStartDate),
                        _cursor.getLong(_cursorIndexOfEndDate),
                        _cursor.getInt(_cursorIndexOfType),
                        _cursor.getInt(_cursorIndexOfTargetModule),
                        _cursor.getString(_cursorIndexOfTargetId),
                        _cursor.getInt(_cursorIndexOfBind) != 0,
                        _cursor.getLong(_cursorIndexOfTargetAmount),
                        _cursor.getLong(_cursorIndexOfReduceAmount),
                        _cursor.getFloat(_cursorIndexOfDiscount),
                        _cursor.getString(_cursorIndexOfCurrencyCode),
                        _cursor.getInt(_cursorIndexOfDisposed) != 0);
                  _item.setId(_cursor.getLong(_cursorIndexOfId));
                  _result.add(_item);
               }
               return _result;
            } finally {
               // The cursor is closed after every run, even when reading a row throws.
               _cursor.close();
            }
         }

         @Override
         protected void finalize() {
            // The statement is released only when the callable is garbage-collected, because every
            // rerun of the flow binds and queries the same statement again.
            _statement.release();
         }
      });
   }

   /**
    * No type converters are needed; every Coupon column maps to a plain SQLite type.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
