/*
 * Room database with two tables, Coupon and PaidOrder. createOpenHelper wraps a RoomOpenHelper
 * delegate that creates the tables, drops them on destructive migration and checks the on-disk
 * schema against the expected columns. Registered callbacks are forwarded each lifecycle event.
 * onOpen records the live database and starts the invalidation tracker, which watches both tables.
 * The two DAOs are built lazily, once each, behind double-checked locking on volatile fields.
 * clearAllTables empties both tables in one transaction, then checkpoints the write-ahead log and
 * compacts the file.
 */
package com.tortetix.libpay.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.order.PaidOrderDao;
import app.order.PaidOrderDao_Impl;

import coupon.CouponDao;
import coupon.CouponDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PayDatabase_Impl extends PayDatabase {
   /**
    * Set only inside couponDao(). It is volatile so the unlocked first read there sees an instance
    * fully built under the lock.
    */
   public volatile CouponDao couponDao;

   /**
    * Holds the PaidOrderDao_Impl that recordDao() creates on first use, under the same publication
    * rule as couponDao.
    */
   public volatile PaidOrderDao recordDao;

   @Override
   public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
      // Schema version is 1. The first hash passed at the end must equal the value written into
      // room_master_table in createAllTables, because RoomOpenHelper compares the stored hash with
      // it when the file is opened.
      final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

         @Override
         public void createAllTables(final SupportSQLiteDatabase _db) {
            // Column names, types and NOT NULL flags here must match the Coupon expectations in
            // onValidateSchema one for one, or validation fails on the next open.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `Coupon` (`msg` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `type` INTEGER NOT NULL, `targetModule` INTEGER NOT NULL, `targetId` TEXT NOT NULL, `bind` INTEGER NOT NULL, `targetAmount` INTEGER NOT NULL, `reduceAmount` INTEGER NOT NULL, `discount` REAL NOT NULL, `currencyCode` TEXT NOT NULL, `disposed` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `PaidOrder` (`channel` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `productId` TEXT NOT NULL, `period` INTEGER NOT NULL, `tranId` TEXT NOT NULL, `price` INTEGER NOT NULL, `time` INTEGER NOT NULL, `state` INTEGER NOT NULL, `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            // Holds a single row keyed 42. INSERT OR REPLACE keeps it at one row even if this runs
            // again.
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc3403b64a635cf5b5313002e0ddb9e2')");
         }

         @Override
         public void dropAllTables(final SupportSQLiteDatabase _db) {
            // room_master_table is not dropped here. After the drop, each callback's
            // onDestructiveMigration runs.
            _db.execSQL("DROP TABLE IF EXISTS `Coupon`");
            _db.execSQL("DROP TABLE IF EXISTS `PaidOrder`");
            // mCallbacks is null when no callbacks were registered, so the loop is skipped.
            if (PayDatabase_Impl.this.mCallbacks != null) {
               int _size = PayDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((Callback)PayDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
               }
            }

         }

         @Override
         public void onCreate(final SupportSQLiteDatabase _db) {
            // Called after createAllTables; only forwards the event to the callbacks.
            if (PayDatabase_Impl.this.mCallbacks != null) {
               int _size = PayDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((Callback)PayDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(final SupportSQLiteDatabase _db) {
            // Assigned before the tracker starts and before the callbacks run, so both work
            // against the database that was just opened.
            PayDatabase_Impl.this.mDatabase = _db;
            PayDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (PayDatabase_Impl.this.mCallbacks != null) {
               int _size = PayDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((Callback)PayDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
               }
            }

         }

         @Override
         public void onPreMigrate(final SupportSQLiteDatabase _db) {
            // Clears any FTS sync triggers before migrations change tables; onPostMigrate does
            // nothing.
            DBUtil.dropFtsSyncTriggers(_db);
         }

         @Override
         public void onPostMigrate(final SupportSQLiteDatabase _db) {
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
            // Column arguments are name, type, not-null, primary-key position, default value and
            // source; id has position 1 and every other column 0. The capacity of 13 matches the
            // column count.
            final HashMap<String, TableInfo.Column> _columnsCoupon = new HashMap<String, TableInfo.Column>(13);
            _columnsCoupon.put("msg", new TableInfo.Column("msg", "TEXT", true, 0, null, 1));
            _columnsCoupon.put("startDate", new TableInfo.Column("startDate", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("endDate", new TableInfo.Column("endDate", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("targetModule", new TableInfo.Column("targetModule", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("targetId", new TableInfo.Column("targetId", "TEXT", true, 0, null, 1));
            _columnsCoupon.put("bind", new TableInfo.Column("bind", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("targetAmount", new TableInfo.Column("targetAmount", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("reduceAmount", new TableInfo.Column("reduceAmount", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("discount", new TableInfo.Column("discount", "REAL", true, 0, null, 1));
            _columnsCoupon.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", true, 0, null, 1));
            _columnsCoupon.put("disposed", new TableInfo.Column("disposed", "INTEGER", true, 0, null, 1));
            _columnsCoupon.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            final HashSet<TableInfo.ForeignKey> _foreignKeysCoupon = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesCoupon = new HashSet<TableInfo.Index>(0);
            final TableInfo _infoCoupon = new TableInfo("Coupon", _columnsCoupon, _foreignKeysCoupon, _indicesCoupon);
            // Reads the table's real columns, keys and indices from the file. On any mismatch the
            // method returns at once with both descriptions, which makes the open fail; PaidOrder
            // is not checked in that case.
            final TableInfo _existingCoupon = TableInfo.read(_db, "Coupon");
            if (!_infoCoupon.equals(_existingCoupon)) {
               return new RoomOpenHelper.ValidationResult(false, "Coupon(com.tortetix.libpay.coupon.Coupon).\n"
                     + " Expected:\n" + _infoCoupon + "\n"
                     + " Found:\n" + _existingCoupon);
            }
            // Same check for PaidOrder, nine columns with rowId as the only primary key.
            final HashMap<String, TableInfo.Column> _columnsPaidOrder = new HashMap<String, TableInfo.Column>(9);
            _columnsPaidOrder.put("channel", new TableInfo.Column("channel", "INTEGER", true, 0, null, 1));
            _columnsPaidOrder.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, 1));
            _columnsPaidOrder.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, 1));
            _columnsPaidOrder.put("period", new TableInfo.Column("period", "INTEGER", true, 0, null, 1));
            _columnsPaidOrder.put("tranId", new TableInfo.Column("tranId", "TEXT", true, 0, null, 1));
            _columnsPaidOrder.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, 1));
            _columnsPaidOrder.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
            _columnsPaidOrder.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
            _columnsPaidOrder.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
            final HashSet<TableInfo.ForeignKey> _foreignKeysPaidOrder = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesPaidOrder = new HashSet<TableInfo.Index>(0);
            final TableInfo _infoPaidOrder = new TableInfo("PaidOrder", _columnsPaidOrder, _foreignKeysPaidOrder, _indicesPaidOrder);
            final TableInfo _existingPaidOrder = TableInfo.read(_db, "PaidOrder");
            if (!_infoPaidOrder.equals(_existingPaidOrder)) {
               return new RoomOpenHelper.ValidationResult(false, "PaidOrder(app.order.PaidOrder).\n"
                     + " Expected:\n" + _infoPaidOrder + "\n"
                     + " Found:\n" + _existingPaidOrder);
            }
            // Reached only when both tables match exactly.
            return new RoomOpenHelper.ValidationResult(true, null);
         }
      }, "dc3403b64a635cf5b5313002e0ddb9e2", "0913b775d3da972b354b436a355eda67");
      // The helper's name and context come from the Room configuration, and Room's callback is
      // attached. The database is opened later, when the helper first hands out a connection, and
      // that is when the delegate methods run.
      final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
      final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
      return _helper;
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      // No FTS shadow tables or views exist, so both maps stay empty and only the two named tables
      // are tracked.
      final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
      final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Coupon","PaidOrder");
   }

   @Override
   public void clearAllTables() {
      // Throws when called on the main thread, because the deletes and VACUUM below block.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         // Both deletes share one transaction, so either both tables are emptied or neither is.
         super.beginTransaction();
         _db.execSQL("DELETE FROM `Coupon`");
         _db.execSQL("DELETE FROM `PaidOrder`");
         super.setTransactionSuccessful();
      } finally {
         // endTransaction commits, or rolls back if setTransactionSuccessful was not reached. The
         // full checkpoint moves logged pages into the main file. VACUUM is skipped while an outer
         // transaction is still open, because SQLite forbids VACUUM inside a transaction.
         super.endTransaction();
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
       // Maps each DAO interface to the type converter classes its implementation needs. Both
       // lists come from the implementations themselves.
       final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
      _typeConvertersMap.put(CouponDao.class, CouponDao_Impl.getRequiredConverters());
      _typeConvertersMap.put(PaidOrderDao.class, PaidOrderDao_Impl.getRequiredConverters());
       return _typeConvertersMap;
    }


   @Override
   public List<Migration> getAutoMigrations( @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
      // No automatic migrations, so the list is empty and any spec map passed in is ignored.
      return Arrays.asList();
   }

   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      // Empty because no automatic migration needs a spec class.
      final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
      return _autoMigrationSpecsSet;
   }

   @Override
   public CouponDao couponDao() {
      // The fast path skips the lock. The check is repeated under the lock so two racing threads
      // build only one CouponDao_Impl.
      if (couponDao != null) {
         return couponDao;
      } else {
         synchronized(this) {
            if(couponDao == null) {
               couponDao = new CouponDao_Impl(this);
            }
            return couponDao;
         }
      }
   }

   @Override
   public PaidOrderDao recordDao() {
      // Same double-checked creation as couponDao(), producing one PaidOrderDao_Impl per database.
      if (recordDao != null) {
         return recordDao;
      } else {
         synchronized(this) {
            if(recordDao == null) {
               recordDao = new PaidOrderDao_Impl(this);
            }
            return recordDao;
         }
      }
   }
}
