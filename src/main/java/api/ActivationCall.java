/*
 * Request task that posts an empty body to the activation path through RequestHelper, which adds
 * the app and device head.
 */
package api;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;

import java.util.Collections;

import task.RequestTask;

/** Reports this install's activation; the server answers with the user's info. */
public class ActivationCall implements RequestTask.Call<UserInfoResponse> {

    private final RequestHelper helper;

    public ActivationCall(RequestHelper helper) {
        this.helper = helper;
    }

    @Override
    public UserInfoResponse call() throws Exception {
        // Nothing is caught here: failures are thrown to whatever runs the call.
        return helper.post("/buytracker/activate", Collections.emptyMap(), UserInfoResponse.class);
    }
}
