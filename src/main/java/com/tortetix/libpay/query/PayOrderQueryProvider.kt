/*
 * Answers order queries in two rounds on a background thread: the locally stored orders go to the
 * callback first with false, then a PayQueryRequest pages through the server's records. When that
 * request reports success, its time is pushed into the shared ServerClock. The records are then
 * mapped to PaidOrder values, handed to the callback with true, and written over the whole local
 * table. The DAO is built lazily on first use from the app's PayDatabase.
 */
package com.tortetix.libpay.query

import androidx.annotation.WorkerThread
import app.device.ProductMapper
import app.media.ThreadUtils
import app.media.logDebug
import app.order.PaidOrder
import app.order.PaidOrderDao
import app.order.ServerClock
import com.tortetix.libpay.db.PayDatabase
import com.video.ritmo.base.component.BaseApp

object PayOrderQueryProvider {
    /**
     * Shared clock that takes the server's base time after each successful sync; read from outside
     * through syncStateRef.
     */
    private val syncState = ServerClock()

    private val paidOrderDao: PaidOrderDao by lazy {
        PayDatabase.getDatabase(BaseApp.app).recordDao()
    }

    val syncStateRef: ServerClock get() = syncState

    fun insertOrder(paidOrder: PaidOrder) {
        logDebug(this, "PayOrder", "insert order:${paidOrder}")
        paidOrderDao.insert(paidOrder)
    }

    private fun setLastQueryTime(time: Long) {
    }

    private fun queryLocalOrders(
        callback: (List<PaidOrder>, Boolean) -> Unit,
        startTime: Long
    ) {
        val commandStart = System.currentTimeMillis()
        // A null result becomes an empty list, so the first callback always receives a list.
        val localOrders = paidOrderDao.getAll().orEmpty()
        callback(localOrders, false)
        val commandAfter = System.currentTimeMillis()
        val localTime = commandAfter - commandStart
        logDebug(
            this,
            "PayOrder",
            "查询数据库所有订单:${localOrders.size}, cost:${localTime}ms"
        )
        // 查询服务器最新的订单
        PayQueryRequest(BaseApp.app, { orders, serverTime, isServiceTime ->
            if (! isServiceTime){
                setLastQueryTime(-1)
            }else{
                setLastQueryTime(System.currentTimeMillis())
                // serverTime can still be -1 here when neither the time endpoint nor the Date
                // header yielded a value.
                syncState.setBaseTime(serverTime)

                logDebug(this, "PayOrder", "从服务器查询订单完成")
                ThreadUtils.postToBackground {
                    // update local order db
                    val allOrders = ProductMapper.toProducts(orders)
                    callback(allOrders, true)
                    // Deleting before inserting replaces the table wholesale, so orders the server
                    // no longer returns vanish locally.
                    paidOrderDao.deleteAll()
                    paidOrderDao.insertAll(allOrders)
                    val totalTime = System.currentTimeMillis() - startTime
                    logDebug(this, "PayOrder", "更新本地订单完成, total cost:${totalTime}")
                }
            }
        }).fetchPage()
    }

    fun queryOrders(
        @WorkerThread callback: (List<PaidOrder>, Boolean) -> Unit
    ) {
        // Captured on the caller's thread before posting, so the logged total also covers time
        // spent waiting in the background queue.
        val start = System.currentTimeMillis()
        ThreadUtils.postToBackground {
            queryLocalOrders(callback, start)
        }
    }

    fun saveOrder(paidOrder: PaidOrder){
        ThreadUtils.postToBackground {
            insertOrder(paidOrder)
        }
    }
}
