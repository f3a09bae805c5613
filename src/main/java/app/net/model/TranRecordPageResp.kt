/*
 * Gson model for a paged list of transaction records. The fields are vals with initializers, so
 * Gson fills them by reflection, and an initializer value stays when its key is missing from the
 * reply.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

class TranRecordPageResp {
    @SerializedName("page")
    val page = 0

    @SerializedName("size")
    val size = 0

    @SerializedName("total_elements")
    val totalElements = 0

    @SerializedName("total_pages")
    val totalPages = 0

    @SerializedName("has_next")
    val hasNext = false

    /**
     * Null when the reply has no content key, so callers must check it before iterating.
     */
    @SerializedName("content")
    val content: List<TranRecord>? = null

    /**
     * One transaction. State, type and provider arrive as integer codes, while the ids and text
     * fields are nullable strings.
     */
    class TranRecord {
        @SerializedName("tran_state")
        val tranState = 0

        @SerializedName("body")
        val body: String? = null

        @SerializedName("tran_type")
        val tranType = 0

        @SerializedName("detail")
        val detail: String? = null

        @SerializedName("attach_info")
        val attachInfo: String? = null

        @SerializedName("out_tran_id")
        val outTranId: String? = null

        @SerializedName("product_code")
        val productCode: String? = null

        @SerializedName("pay_provider")
        val payProvider = 0

        @SerializedName("result_desc")
        val resultDesc: String? = null

        @SerializedName("provider_tran_id")
        val providerTranId: String? = null

        @SerializedName("tran_id")
        val tranId: String? = null

        /**
         * price and tranEnd are Longs and read 0 when absent.
         */
        @SerializedName("price")
        val price: Long = 0

        @SerializedName("tran_end")
        val tranEnd: Long = 0

        companion object
    }
}
