// Stand-in for the device's check-in library class com.motorola.checkin.CheckinEvent, which
// CheckinEventWrapper reaches by reflection: an event (tag, name, version) with its attributes and
// named segments, which publish() hands to the device's check-in store. Here that store is the
// static list PUBLISHED, which holds each published event as it was published.
package com.motorola.checkin;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckinEvent {
    public static final List<CheckinEvent> PUBLISHED = new ArrayList<>();

    public final String tag;
    public final String name;
    public final String version;
    public final Map<String, String> values = new LinkedHashMap<>();
    public final List<Map<String, String>> segments = new ArrayList<>();
    public final List<String> segmentNames = new ArrayList<>();

    public CheckinEvent(String tag, String eventName, String version) {
        this.tag = tag;
        this.name = eventName;
        this.version = version;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void addSegment(String segmentName, Map<String, String> segmentValues) {
        segmentNames.add(segmentName);
        segments.add(new LinkedHashMap<>(segmentValues));
    }

    public void publish(ContentResolver resolver) {
        synchronized (PUBLISHED) {
            PUBLISHED.add(this);
        }
    }
}
