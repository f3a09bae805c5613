/*
 * Holds the audit state that Gson reads from the JSON field "state", and defaults to not auditing.
 */
package com.cs.bd.buytracker.data.http.model.audit

import com.google.gson.annotations.SerializedName

class AuditInfo {

    @SerializedName("state")
    var auditState: Int = NOT_AUDITING

    companion object {
        const val NOT_AUDITING = 0
        const val AUDITING = 1
    }
}
