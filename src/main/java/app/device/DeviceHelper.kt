/*
 * Stateless helpers except for the account id, which lives in MmkvUtils. getUserId is
 * synchronized, so two first calls can't each create and store a different id.
 */
package app.device

import android.content.Context
import com.video.ritmo.base.utils.MmkvUtils
import java.math.BigDecimal
import java.util.UUID

/**
 * Account id sent to the pay server, paid-state test and price texts (prices are in fen).
 */
object DeviceHelper {

    /**
     * The debug screen's "账号id重置" writes a new id under this key.
     */
    private const val KEY_USER_ID = "key_save_user_id_provider"

    /**
     * Made once as a random UUID and kept, so the server keeps the same account for its orders.
     */
    @Synchronized
    fun getUserId(context: Context): String {
        val saved = MmkvUtils.getString(KEY_USER_ID)
        // Empty counts as missing, so a cleared value gets a fresh id.
        if (!saved.isNullOrEmpty()) {
            return saved
        }
        val userId = UUID.randomUUID().toString()
        MmkvUtils.putString(KEY_USER_ID, userId)
        return userId
    }

    /**
     * States: 0 unpaid, 1 expired, 2 free, 3 paid. Free and paid count as active.
     */
    fun isActiveStatus(status: Int): Boolean {
        // Any other value, including unknown ones, counts as inactive.
        return status == 2 || status == 3
    }

    /**
     * 3800 gives "38", 1990 gives "19.9".
     */
    fun formatPrice(price: Long): String {
        // valueOf(price, 2) moves the point two places, and stripping zeros turns 19.90 into 19.9.
        // toPlainString keeps 10000 as "100" instead of "1E+2".
        return BigDecimal.valueOf(price, 2).stripTrailingZeros().toPlainString()
    }

    /**
     * With integerOnly the fen are dropped: 1399 gives "¥13".
     */
    fun formatPriceWithYen(price: Long, integerOnly: Boolean = false): String {
        // Integer division truncates, so 1999 also gives "¥19".
        return "¥" + if (integerOnly) (price / 100).toString() else formatPrice(price)
    }
}
