/*
 * Two event kinds, each paired with a lowercase label returned by getName.
 */
package com.galnelix.tracker;

enum EventType {
    INSTALL("install"),
    SESSION("session");

    private final String name;

    EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
