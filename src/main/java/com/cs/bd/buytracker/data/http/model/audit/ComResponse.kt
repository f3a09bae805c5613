/*
 * Base Gson model that maps error_code to status and keeps error_message; only this class or Gson
 * reflection can set them.
 */
package com.cs.bd.buytracker.data.http.model.audit

import com.google.gson.annotations.SerializedName

open class ComResponse {

    @SerializedName("error_code")
    var status: Int = 0
        private set

    @SerializedName("error_message")
    private var message: String? = null

}
