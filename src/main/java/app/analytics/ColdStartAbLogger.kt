/*
 * Sends the two cold-start A/B analytics events; the response event carries "1" when enabled,
 * otherwise "2".
 */
package app.analytics

object ColdStartAbLogger {
    fun logFirstColdAbRequest() {
        Analytics.logEvent("t000_first_cold_ab_req")
    }

    fun logFirstColdAbResponse(abEnabled: Boolean) {
        Analytics.logEvent("t000_first_cold_ab_resp", if (abEnabled) "1" else "2")
    }
}
