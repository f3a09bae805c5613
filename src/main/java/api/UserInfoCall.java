/*
 * Request task that posts an empty body to the user info path; RequestHelper adds the head that
 * identifies this device and app.
 */
package api;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;

import java.util.Collections;

import task.RequestTask;

/** Asks the attribution server where this user came from. */
public class UserInfoCall implements RequestTask.Call<UserInfoResponse> {

    private final RequestHelper helper;

    public UserInfoCall(RequestHelper helper) {
        this.helper = helper;
    }

    @Override
    public UserInfoResponse call() throws Exception {
        // Any failure propagates to the runner; the answer is read as a UserInfoResponse.
        return helper.post("/buytracker/userinfo", Collections.emptyMap(), UserInfoResponse.class);
    }
}
