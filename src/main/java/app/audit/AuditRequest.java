/*
 * Builds the review-state request and sends it directly through RequestHelper.postJson, so it goes
 * without the device head that post adds.
 */
package app.audit;

import android.content.Context;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfoResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import api.RequestHelper;
import app.activation.BuyTrackerImpl;

/** The review-state request: names the package and the version under review. */
public class AuditRequest {

    public AuditInfoResponse send() throws IOException {
        // Requires the tracker's context to be set; the product field is the tracker config's
        // type.
        Context context = BuyTrackerImpl.getInstance().getContext();
        JsonObject body = new JsonObject();
        body.addProperty("package", context.getPackageName());
        body.addProperty("product", BuyTrackerImpl.getInstance().getConfig().getType());
        // HTTP and network failures surface as an IOException; the answer text is mapped onto
        // AuditInfoResponse.
        return new Gson().fromJson(RequestHelper.postJson("/buytracker/audit", body.toString()), AuditInfoResponse.class);
    }
}
