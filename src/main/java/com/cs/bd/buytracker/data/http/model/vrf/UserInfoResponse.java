/*
 * Gson maps user_info into a UserInfo; the getter gives null when the answer holds no user_info.
 */
package com.cs.bd.buytracker.data.http.model.vrf;

import com.cs.bd.buytracker.data.http.model.audit.ComResponse;
import com.google.gson.annotations.SerializedName;

/** The attribution server's answer to an activation or user-info request. */
public class UserInfoResponse extends ComResponse {

    @SerializedName("user_info")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
