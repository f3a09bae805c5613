/*
 * Persists the tracker's state as JSON strings in TrackerPrefs, keeps the user and audit info in
 * memory as well, and tells a single listener after each save. Events form a first-in, first-out
 * queue, stored as a JSON array of per-event JSON strings. pollEvent moves the head into a
 * separate in-flight slot that getEvent reads and onUploadSuccess clears, so an uploader polls,
 * sends, then confirms. The in-memory fields and the queue's read-modify-write steps are guarded
 * by the object's monitor.
 */
package store;

import android.content.SharedPreferences;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.event.EventHolder;
import storage.TrackerPrefs;

/**
 * The tracker's saved state: the user's info, the audit info, whether the first-info upload ran,
 * and the tracker's own events waiting for upload (the one in flight is kept until the server has
 * it). Changes are told to the listener.
 */
public class UserStore implements EventHolder {

    public interface Listener {
        void onUserInfoChanged();

        void onEvent();

        void onAuditInfoChanged();
    }

    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_AUDIT_INFO = "audit_info";
    private static final String KEY_UPLOADED = "user_info_uploaded";
    private static final String KEY_EVENTS = "pending_events";
    private static final String KEY_EVENT_IN_FLIGHT = "event_in_flight";

    private final Gson gson = new Gson();
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private Listener listener;
    private UserInfo userInfo;
    private AuditInfo auditInfo;

    public UserStore() {
        // The fields come from disk at construction, so a new store sees what an earlier one
        // saved.
        reload();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void reload() {
        SharedPreferences prefs = TrackerPrefs.get();
        // Gson returns null for a missing key, so userInfo and auditInfo stay null until they are
        // first saved.
        userInfo = gson.fromJson(prefs.getString(KEY_USER_INFO, null), UserInfo.class);
        auditInfo = gson.fromJson(prefs.getString(KEY_AUDIT_INFO, null), AuditInfo.class);
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public void saveUserInfo(UserInfo info) {
        synchronized (this) {
            userInfo = info;
            TrackerPrefs.get().edit().putString(KEY_USER_INFO, gson.toJson(info)).apply();
        }
        // The listener runs after the lock is released, so other threads aren't blocked while it
        // works.
        if (listener != null) {
            listener.onUserInfoChanged();
        }
    }

    /** The server had no answer for this user, so the user could not be placed. */
    public synchronized boolean isInUnknownBucket() {
        // A null user info, meaning none was ever saved, does not count as the unknown bucket.
        return userInfo != null && userInfo.getUserType() == UserInfo.USER_TYPE_UNKNOWN;
    }

    public synchronized AuditInfo getAuditInfo() {
        return auditInfo;
    }

    public void saveAuditInfo(AuditInfo info) {
        synchronized (this) {
            auditInfo = info;
            TrackerPrefs.get().edit().putString(KEY_AUDIT_INFO, gson.toJson(info)).apply();
        }
        if (listener != null) {
            listener.onAuditInfoChanged();
        }
    }

    public boolean isUploaded() {
        return TrackerPrefs.get().getBoolean(KEY_UPLOADED, false);
    }

    public void markUploaded() {
        TrackerPrefs.get().edit().putBoolean(KEY_UPLOADED, true).apply();
    }

    public void addEvent(Event event) {
        synchronized (this) {
            // The whole list is read, changed and written under the lock, so concurrent adds don't
            // lose each other.
            List<Event> events = loadEvents();
            events.add(event);
            saveEvents(events);
        }
        if (listener != null) {
            listener.onEvent();
        }
    }

    /** Takes the next event for upload; it stays saved as the one in flight. */
    public synchronized Event pollEvent() {
        List<Event> events = loadEvents();
        // An empty queue gives null and leaves the in-flight slot untouched.
        if (events.isEmpty()) {
            return null;
        }
        Event event = events.remove(0);
        saveEvents(events);
        // The taken event is copied into the in-flight slot, replacing what was saved there, so it
        // survives a restart until onUploadSuccess removes it.
        TrackerPrefs.get().edit().putString(KEY_EVENT_IN_FLIGHT, toJson(event)).apply();
        return event;
    }

    @Override
    public synchronized Event getEvent() {
        // Null when nothing is in flight, since Gson returns null for a missing string.
        return fromJson(TrackerPrefs.get().getString(KEY_EVENT_IN_FLIGHT, null));
    }

    @Override
    public synchronized void onUploadSuccess() {
        TrackerPrefs.get().edit().remove(KEY_EVENT_IN_FLIGHT).apply();
    }

    private List<Event> loadEvents() {
        // A missing key yields a null list, which becomes an empty one here.
        List<String> saved = gson.fromJson(TrackerPrefs.get().getString(KEY_EVENTS, null),
                new TypeToken<List<String>>() {}.getType());
        List<Event> events = new ArrayList<>();
        if (saved != null) {
            for (String json : saved) {
                events.add(fromJson(json));
            }
        }
        return events;
    }

    private void saveEvents(List<Event> events) {
        List<String> saved = new ArrayList<>();
        for (Event event : events) {
            saved.add(toJson(event));
        }
        // Every save rewrites the whole array; an empty queue is stored as "[]".
        TrackerPrefs.get().edit().putString(KEY_EVENTS, gson.toJson(saved)).apply();
    }

    private String toJson(Event event) {
        return gson.toJson(event);
    }

    private Event fromJson(String json) {
        return gson.fromJson(json, Event.class);
    }
}
