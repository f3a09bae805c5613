package app.order

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class PaidOrder(
    val channel: Int, // 支付渠道
    val quantity: Int, // 购买数量
    val productId: String, // 充值id
    val period: Int, // 充值时长
    val tranId: String, // 订单号
    val price: Long, // 价格
    val time: Long, // 时间
    var state: Int = 0
) {

    /**
     * Left at 0 so Room assigns a new id on insert. It is excluded from equals and hashCode, so
     * two rows holding the same order data compare equal.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Long = 0L

    /**
     * The id label shows productId, not rowId.
     */
    override fun toString(): String {
        return ("id:" + productId
                + ", price:" + price
                + ", time:" + time)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaidOrder) return false
        if (channel != other.channel) return false
        if (quantity != other.quantity) return false
        if (productId != other.productId) return false
        if (period != other.period) return false
        if (tranId != other.tranId) return false
        if (price != other.price) return false
        if (time != other.time) return false
        return state == other.state
    }

    override fun hashCode(): Int {
        var result = channel
        result = 31 * result + quantity
        result = 31 * result + productId.hashCode()
        result = 31 * result + period
        result = 31 * result + tranId.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + time.hashCode()
        // Changing the mutable state changes the hash code.
        result = 31 * result + state
        return result
    }
}
