/*
 * A plain holder; requestId stays null until a caller sets it for a request.
 */
package com.cs.bd.ad.http.bean

/**
 * One ad module: the virtual id of the slot, the network that serves it (advDataSource) and the
 * network's position ids (fbIds).
 */
class BaseModuleDataItemBean(
    val virtualModuleId: Int,
    val advDataSource: Int,
    val fbIds: List<String>,
) {
    var requestId: String? = null
}
