package com.cs.bd.buytracker.data.http.model.audit

import com.google.gson.annotations.SerializedName as c

open class ComResponse {

    /**
     * Read from "error_code"; stays zero until a value is filled in.
     */
    @c("error_code")
    var status: Int = 0
        private set

    @c("error_message")
    private var message: String? = null

}
