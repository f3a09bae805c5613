/*
 * Built through Builder, which skips null values and copies its map on build, so an Event's values
 * no longer change with the builder. The Parcel form writes name, timestamp, the number of values
 * and then each key and value; CREATOR reads them back in that order into a LinkedHashMap, so the
 * value order survives the broadcast.
 */
package com.cs.bd.buytracker.data.http.model.vrf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracked event: its name, when it happened and its named values. Parcelable, as it travels
 * in the insert broadcast to the event store.
 */
public class Event implements Parcelable {

    private final String name;
    private final long timestamp;
    private final Map<String, String> params;

    public Event(String name, long timestamp, Map<String, String> params) {
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        // E.g. name open, timestamp 1000 and one value a=b give open@1000 {a=b}.
        return name + "@" + timestamp + " " + params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(timestamp);
        // The count goes first so the reader knows how many key and value pairs follow; params
        // must not be null here.
        dest.writeInt(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            String name = source.readString();
            long timestamp = source.readLong();
            int size = source.readInt();
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key is read before its value,
                // matching the write order.
                params.put(source.readString(), source.readString());
            }
            return new Event(name, timestamp, params);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public static class Builder {
        private final String name;
        /**
         * Defaults to the time the builder was created, not the time build runs.
         */
        private long timestamp = System.currentTimeMillis();
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /** Null values are left out. */
        public Builder put(String key, String value) {
            // A null value also leaves any earlier value of that key in place.
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Builder putAll(Map<String, String> values) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder setDescription(String description) {
            return put("description", description);
        }

        /**
         * Only parts that are not null become values, e.g. a null currency leaves no currency key.
         */
        public Builder setOrder(String orderId, String transactionId, String productId, String price, String currency) {
            return put("orderId", orderId)
                    .put("transactionId", transactionId)
                    .put("productId", productId)
                    .put("price", price)
                    .put("currency", currency);
        }

        public Event build() {
            // A copy, so later puts on the same builder don't reach this event.
            return new Event(name, timestamp, new LinkedHashMap<>(params));
        }
    }
}
