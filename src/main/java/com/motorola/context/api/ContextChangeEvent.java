/*
 * Holds the publisher, the state map and the single state carried by a context-change intent. The
 * constructor fills all three once, the setters can change them afterwards, and toString prints
 * all three.
 */
package com.motorola.context.api;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Context change data.
 * This is extracted from intent:
 * <ul>
 *  <li>publisher: from intent.getType</li>
 *  <li>states: from intent.getSerializableExtra("com.motorola.context.states")</li>
 *  <li>state: from intent.getStringExtra("com.motorola.context.state")</li>
 *</ul>
 */
public class ContextChangeEvent{
    private String publisher;
    private Map<String, String> states;
    private String state;

    /**
     * Construct a ContextChangeEvent from the intent received.
     * @param intent <code>Intent</code>
     */
    public ContextChangeEvent(Intent intent) {
        // Drops the first eight characters, the length of "context/", without checking that they
        // match; e.g. type "context/calendar" gives "calendar". The intent must carry a type,
        // because getType() returns null otherwise.
        this.publisher = intent.getType().substring("context/".length());
        // Null when the extra is absent; the stored value must be a HashMap for the cast to
        // succeed.
        this.states = (HashMap<String, String>) intent.getSerializableExtra("com.motorola.context.states");
        this.state = intent.getStringExtra("com.motorola.context.state");
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
    public String getPublisher() {
        return this.publisher;
    }
    public void setStates(Map<String, String> states) {
        this.states = states;
    }
    public Map<String, String> getStates() {
        return this.states;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getState() {
        return this.state;
    }

    @Override
    public String toString() {
        return "ContextChangeEvent{" +
                "publisher='" + publisher + '\'' +
                ", states=" + states +
                ", state='" + state + '\'' +
                '}';
    }
}
