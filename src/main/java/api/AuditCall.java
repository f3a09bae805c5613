/*
 * Request task that sends an AuditRequest and returns its parsed answer.
 */
package api;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfoResponse;

import app.audit.AuditRequest;
import task.RequestTask;

/** Asks whether this app version is under store review. */
public class AuditCall implements RequestTask.Call<AuditInfoResponse> {

    private final AuditRequest request;

    public AuditCall(AuditRequest request) {
        this.request = request;
    }

    @Override
    public AuditInfoResponse call() throws Exception {
        // IO and parse failures from send pass straight to the caller.
        return request.send();
    }
}
