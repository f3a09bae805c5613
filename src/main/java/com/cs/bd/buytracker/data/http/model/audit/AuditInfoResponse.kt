/*
 * Gson model for a response whose "data" object is read into auditInfo, which stays null when
 * absent.
 */
package com.cs.bd.buytracker.data.http.model.audit

import com.google.gson.annotations.SerializedName

class AuditInfoResponse : ComResponse() {

    @SerializedName("data")
    var auditInfo: AuditInfo? = null
        private set

}
