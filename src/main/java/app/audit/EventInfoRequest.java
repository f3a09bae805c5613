/*
 * Request task that posts a batch of stored EventInfo rows, each tagged with its row id. It
 * matches the ids the server accepted back to the rows and reports each row through an optional
 * callback.
 */
package app.audit;

import com.cs.bd.buytracker.data.db.entities.EventInfo;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import task.RequestTask;

/**
 * Uploads stored events in one request; the server answers with the ids it kept, and each event
 * is reported as received or not.
 */
public class EventInfoRequest implements RequestTask.Call<EventUpResponse> {

    public interface OnEventResult {
        void onResult(boolean received, EventInfo eventInfo);
    }

    private final List<EventInfo> events;
    private final NetHelper netHelper;
    /**
     * Set it before call runs to get per-event results; if it is left null, the answer is only
     * returned.
     */
    private OnEventResult onEventResult;

    public EventInfoRequest(List<EventInfo> events, NetHelper netHelper) {
        this.events = events;
        this.netHelper = netHelper;
    }

    public void setOnEventResult(OnEventResult onEventResult) {
        this.onEventResult = onEventResult;
    }

    @Override
    public EventUpResponse call() throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        for (EventInfo info : events) {
            // Each entry carries its row id, so the answer can name which rows the server kept.
            list.add(toJson(info.getId(), info.toEvent()));
        }
        EventUpResponse response = netHelper.post("/buytracker/events",
                Collections.singletonMap("events", list), EventUpResponse.class);
        // A missing accepted list counts as none kept, so every event is then reported as not
        // received.
        List<Long> accepted = response.getAccepted() == null ? Collections.emptyList() : response.getAccepted();
        if (onEventResult != null) {
            for (EventInfo info : events) {
                // Results follow the input order, one per event; if post throws, no results are
                // reported.
                onEventResult.onResult(accepted.contains(info.getId()), info);
            }
        }
        return response;
    }

    /**
     * LinkedHashMap keeps the fields in the order id, name, timestamp, params; EventRequest passes
     * a null id.
     */
    static Map<String, Object> toJson(Long id, Event event) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("name", event.getName());
        json.put("timestamp", event.getTimestamp());
        json.put("params", event.getParams());
        return json;
    }
}
