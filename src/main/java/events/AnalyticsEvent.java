/*
 * The code lives in one field and the values in an ordered map. Named setters such as setEntrance
 * or setContentId are shortcuts for put with a fixed key.
 */
package events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics record: an operation code and its named values. The screens name the code and the
 * value in several ways (eventId, eventName, event, operation, operationCode, name; value,
 * eventValue); each of those setters writes the same field.
 */
public class AnalyticsEvent {

    private String name;
    /**
     * The map keeps insertion order, so getParams and toString list keys in the order they were
     * first set. Setting a key again changes its value but keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEventId(String name) {
        this.name = name;
    }

    public void setEventName(String name) {
        this.name = name;
    }

    public void setEvent(String name) {
        this.name = name;
    }

    public void setOperation(String name) {
        this.name = name;
    }

    public String getOperationCode() {
        return name;
    }

    public void setOperationCode(String name) {
        this.name = name;
    }

    /**
     * setValue and setEventValue both store under "value", so whichever ran last wins.
     */
    public String getValue() {
        return params.get("value");
    }

    public void setValue(String value) {
        put("value", value);
    }

    public void setEventValue(String value) {
        put("value", value);
    }

    public String getEntrance() {
        return params.get("entrance");
    }

    public void setEntrance(String entrance) {
        put("entrance", entrance);
    }

    public void setAction(String action) {
        put("action", action);
    }

    public void setContentId(String contentId) {
        put("contentId", contentId);
    }

    public void setCategoryId(String categoryId) {
        put("categoryId", categoryId);
    }

    public void setResourceId(String resourceId) {
        put("resourceId", resourceId);
    }

    /** Null values are left out of the record. */
    public AnalyticsEvent put(String key, String value) {
        // A null value does not remove the key: an earlier value stays.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * The live map is returned, so changes made through it change the event.
     */
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        // A name of "play" with entrance "home" prints "play {entrance=home}"; an unset name
        // prints as "null".
        return name + " " + params;
    }
}
