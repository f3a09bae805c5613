/*
 * Room access for coupons: suspend update and insert calls, plus a Flow query filtered by module
 * bits.
 */
package coupon

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.tortetix.libpay.coupon.Coupon
import kotlinx.coroutines.flow.Flow

@Dao
interface CouponDao {
    @Update
    suspend fun update(coupon: Coupon)

    @Update
    suspend fun update(coupon: List<Coupon>)

    @Insert
    suspend fun insert(coupon: Coupon): Long

    /**
     * A row matches when all its targetModule bits are set in module, so 0b0101 fits 0b0111, and 0
     * fits any module.
     */
    @Query("SELECT * FROM coupon WHERE targetModule & :module == targetModule")
    fun queryByModule(module: Int): Flow<List<Coupon>>
}
