/*
 * Declares the Room database holding coupons and paid orders and hands out one shared instance
 * through getDatabase.
 */
package com.tortetix.libpay.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.tortetix.libpay.coupon.Coupon
import coupon.CouponDao
import app.order.PaidOrder
import app.order.PaidOrderDao

@Database(version = 1, exportSchema = false, entities = [Coupon::class, PaidOrder::class])
abstract class PayDatabase : RoomDatabase() {

  abstract fun recordDao(): PaidOrderDao
  abstract fun couponDao(): CouponDao

  companion object {
    @Volatile
    private var INSTANCE: PayDatabase? = null

    /**
     * The volatile field is read without the lock, then again inside it, so two racing callers
     * build only one database; the application context keeps no Activity alive.
     */
    fun getDatabase(context: Context): PayDatabase {
      return INSTANCE ?: synchronized(this) {
        INSTANCE?.let { return it }
        val instance = Room.databaseBuilder(
          context.applicationContext,
          PayDatabase::class.java,
          "gomo_pay"
        ).build()
        INSTANCE = instance
        instance
      }
    }
  }
}
