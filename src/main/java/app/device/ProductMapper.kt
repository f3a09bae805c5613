/*
 * Maps records one to one in list order. Null product codes and transaction ids become empty
 * strings, while price and end time pass through unchanged.
 */
package app.device

import app.net.model.TranRecordPageResp
import app.order.PaidOrder

/**
 * Turns the pay server's transaction records into local orders.
 */
object ProductMapper {

    /**
     * tran_state of a transaction the server has seen paid.
     */
    const val TRAN_STATE_PAID = 1

    /**
     * Channel 1 marks an order as paid (see PayOrderQueryManager.updateOrderStatus); only a
     * record whose tran_state is paid gets it. The purchase time is the record's tran_end (ms).
     */
    fun toProducts(orders: List<TranRecordPageResp.TranRecord>): List<PaidOrder> {
        // Any tran_state other than 1 gives 0 in the first field, so the order isn't marked paid;
        // an empty list gives an empty list.
        return orders.map {
            PaidOrder(
                if (it.tranState == TRAN_STATE_PAID) 1 else 0,
                0,
                it.productCode.orEmpty(),
                0,
                it.tranId.orEmpty(),
                it.price,
                it.tranEnd
            )
        }
    }
}
