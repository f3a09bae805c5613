/*
 * Pairs a pending event with the call to make once its upload succeeds.
 */
package app.event;

import com.cs.bd.buytracker.data.http.model.vrf.Event;

/** Holds the event that is being uploaded until the server has it. */
public interface EventHolder {

    Event getEvent();

    void onUploadSuccess();
}
