/*
 * Stores an Event as flat columns with its values as JSON object text, and turns a row back into
 * an Event through the builder.
 */
package com.cs.bd.buytracker.data.db.entities;

import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** A stored event waiting for upload; its row id names it in the server's answer. */
public class EventInfo {

    private static final Gson GSON = new Gson();

    private Long id;
    private final String name;
    private final long timestamp;
    private final String params;

    public EventInfo(Event event) {
        // id stays null until EventInfoDao.insert writes the row and sets it.
        this(null, event.getName(), event.getTimestamp(), GSON.toJson(event.getParams()));
    }

    public EventInfo(Long id, String name, long timestamp, String params) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getParams() {
        return params;
    }

    public Event toEvent() {
        // Parses the JSON object back into a string map, e.g. {"price":"1.99"} gives price=1.99.
        Map<String, String> values = GSON.fromJson(params, new TypeToken<Map<String, String>>() {}.getType());
        // putAll skips null values, and the stored timestamp replaces the builder's current time.
        return new Event.Builder(name).setTimestamp(timestamp).putAll(values).build();
    }
}
