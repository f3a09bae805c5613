/*
 * Request task that posts a single Event to the same events path as EventInfoRequest, reusing its
 * entry format.
 */
package app.audit;

import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;

import java.util.Collections;

import task.RequestTask;

/** Uploads one event of the tracker's own (retention) queue. */
public class EventRequest implements RequestTask.Call<EventUpResponse> {

    private final Event event;
    private final NetHelper netHelper;

    public EventRequest(Event event, NetHelper netHelper) {
        this.event = event;
        this.netHelper = netHelper;
    }

    @Override
    public EventUpResponse call() throws Exception {
        // The single entry has a null id because the event has no stored row, and no per-event
        // result is reported.
        return netHelper.post("/buytracker/events", Collections.singletonMap("events",
                Collections.singletonList(EventInfoRequest.toJson(null, event))), EventUpResponse.class);
    }
}
