/*
 * Defines one abstract sink, record, and builds everything else on it. Every factory returns a
 * builder bound to this tracker; the builder's put calls collect properties, and send passes the
 * name and the map to record. track and trackScreen are shortcuts that build an event and send it
 * at once.
 */
package com.dorvetec.tigomoney.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records analytics events. Every factory name the code uses (newEvent, event, createEvent, start)
 * yields the same kind of builder; send() hands the event to record().
 */
public interface EventTracker {

    void record(String name, Map<String, Object> properties);

    default EventBuilder newEvent(String name) {
        return new EventBuilder(this, name);
    }

    default EventBuilder event(String name) {
        return newEvent(name);
    }

    default EventBuilder createEvent(String name) {
        return newEvent(name);
    }

    default Event start(String name) {
        return new Event(this, name);
    }

    default void track(String name) {
        newEvent(name).send();
    }

    default void trackScreen(String screen) {
        newEvent("Screen viewed").put("screen", screen).send();
    }

    class EventBuilder {
        private final EventTracker tracker;
        private final String name;
        /**
         * LinkedHashMap keeps properties in put order; putting an existing key again replaces its
         * value without moving it.
         */
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public EventBuilder(EventTracker tracker, String name) {
            this.tracker = tracker;
            this.name = name;
        }

        public EventBuilder put(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        public EventBuilder property(String key, Object value) {
            return put(key, value);
        }

        public EventBuilder putProperty(String key, Object value) {
            return put(key, value);
        }

        public EventBuilder addProperty(String key, String value) {
            return put(key, value);
        }

        /**
         * Passes the builder's own map, not a copy. send may run more than once, and each call
         * records the properties as they are at that moment.
         */
        public void send() {
            tracker.record(name, properties);
        }
    }

    /**
     * The builder under the name start() gives it.
     */
    class Event extends EventBuilder {
        public Event(EventTracker tracker, String name) {
            super(tracker, name);
        }
    }
}
