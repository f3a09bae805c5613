package com.cs.bd.buytracker.data.http.model.audit

import com.google.gson.annotations.SerializedName as c

class AuditInfoResponse : ComResponse() {

    /**
     * Stays null until a value is filled in, so callers must null-check.
     */
    @c("data")
    var auditInfo: AuditInfo? = null
        private set

}
