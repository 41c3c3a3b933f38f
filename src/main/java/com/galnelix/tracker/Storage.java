/*
 * A single lazily created instance keeps events keyed by id; getEvents parses each stored text
 * back with TrackingEvent.fromJson only to filter it by type.
 */
package com.galnelix.tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the events in memory as JSON texts; the timer thread and the main thread use it at once.
 */
class Storage {

    private static Storage instance = null;
    /**
     * Insertion order is kept, so results come oldest first; storing an id again replaces its text
     * in place.
     */
    private final Map<String, String> events = new LinkedHashMap<String, String>();

    public static synchronized Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    public synchronized void storeEvent(TrackingEvent event) {
        events.put(event.getKey(), event.toJson());
    }

    public synchronized ArrayList<String> getEvents(EventType type) {
        ArrayList<String> result = new ArrayList<String>();
        for (String data : events.values()) {
            if (TrackingEvent.fromJson(data).type == type) {
                result.add(data);
            }
        }
        return result;
    }

    public ArrayList<String> getSessions() {
        return getEvents(EventType.SESSION);
    }

    /**
     * Removes any event with this key, whatever its type.
     */
    public synchronized void deleteSession(String key) {
        events.remove(key);
    }
}
