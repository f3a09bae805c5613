/*
 * Gson fills accepted from the JSON field of that name; it stays null when the answer has no such
 * field.
 */
package com.cs.bd.buytracker.data.http.model.vrf;

import com.cs.bd.buytracker.data.http.model.audit.ComResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The attribution server's answer to an event upload: the ids of the events it kept. */
public class EventUpResponse extends ComResponse {

    @SerializedName("accepted")
    private List<Long> accepted;

    public List<Long> getAccepted() {
        return accepted;
    }
}
