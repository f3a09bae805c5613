/*
 * A Gson-mapped record of the attribution answer; the type constants are the values user_type can
 * carry.
 */
package com.cs.bd.buytracker.data.http.model.vrf;

import com.google.gson.annotations.SerializedName;

/**
 * What the attribution server knows of this install: the user id it gave and where the user came
 * from (organic, bought, or unknown when the server had no answer).
 */
public class UserInfo {

    public static final int USER_TYPE_UNKNOWN = -1;
    public static final int USER_TYPE_ORGANIC = 0;
    public static final int USER_TYPE_BUY = 1;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_type")
    private int userType = USER_TYPE_UNKNOWN;

    @SerializedName("matched")
    private boolean matched;

    @SerializedName("channel")
    private String channel;

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Lets a caller override the server's type after parsing.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isMatched() {
        return matched;
    }

    public boolean isOrganic() {
        // False for bought and unknown users alike.
        return userType == USER_TYPE_ORGANIC;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", userType=" + userType + ", matched=" + matched
                + ", channel=" + channel + "}";
    }
}
