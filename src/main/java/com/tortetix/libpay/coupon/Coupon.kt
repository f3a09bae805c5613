/*
 * Room entity for a coupon with a validity window, a mode taken from the TYPE constants, a target
 * module and id, and either a fixed reduction or a discount factor. bind and disposed are the only
 * mutable flags.
 */
package com.tortetix.libpay.coupon

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Coupon(
    val msg : String,
    val startDate : Long,
    val endDate : Long,

    //折扣模式
    val type : Int = TYPE_REDUCE,

    //作用目标
    val targetModule : Int,
    val targetId : String = TARGET_ID_NONE,
    var bind : Boolean = false,
    val targetAmount : Long = TARGET_NOTHING.toLong(),

    //减免模式
    val reduceAmount : Long,

    //折扣模式
    val discount : Float,
    val currencyCode : String = "CNY",

    //使用完成后,该券不可复用
    var disposed : Boolean = false

){
    /**
     * Declared outside the constructor and left at 0, so Room assigns a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Long = 0

    companion object{

        //减免数额
        const val TYPE_REDUCE = 0

        //折扣
        const val TYPE_DISCOUNTS = 1

        //免费试用
        const val TYPE_FREE_TRY = 2

        //满减
        const val TYPE_TARGET_AMOUNT_REDUCE = 3

        //满折扣
        const val TYPE_TARGET_AMOUNT_DISCOUNT = 4

        //作用于订阅
        const val TARGET_MODULE_SUB_MONTH = 1

        //作用于模板
        const val TARGET_MODULE_TEMPLATE = 16

        const val TARGET_EVERYTHING = -1

        const val TARGET_NOTHING = 0

        const val TARGET_ID_NONE = "none"

        /**
         * Same value, 0, as the default targetAmount, which is TARGET_NOTHING converted to Long.
         */
        const val TARGET_AMOUNT = 0L

    }
}
