// Wrapper of the vendor check-in library's event class, reached by reflection.
package com.motorola.mya.common.checkin;

import android.content.ContentResolver;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * One check-in event (tag, name, version, attributes and segments) that publish() writes to the
 * device's check-in store through the vendor library class VENDOR_EVENT_CLASS:
 * <pre>
 * public CheckinEvent(String tag, String eventName, String version)
 * public void setValue(String key, String value)
 * public void addSegment(String segmentName, java.util.Map&lt;String, String&gt; values)
 * public void publish(android.content.ContentResolver resolver)
 * </pre>
 * Without that library on the device the constructor throws NoClassDefFoundError, and
 * CheckinService then keeps its data.
 */
public class CheckinEventWrapper {
    private static final String VENDOR_EVENT_CLASS = "com.motorola.checkin.CheckinEvent";

    /**
     * Store keys of labelled values are EVENTS:label:attribute, e.g. "EVENTS:com.foo:co";
     * CheckinService publishes them as attribute "co" with value "com.foo:3", several labels
     * joined by EVENTS_SPLT_COMMA. EVENTS is upper case so that no ordinary (lower case) attribute
     * key contains it, and EVENTS_SPLT_CHAR is a plain character in a regex and never occurs in a
     * package name label.
     */
    public static final String EVENTS = "EVENTS";
    public static final String EVENTS_SPLT_CHAR = ":";
    public static final int EVENTS_SPLT_COUNT = 3;
    public static final String EVENTS_SPLT_COMMA = ",";

    private final Object mEvent;

    public CheckinEventWrapper(String tag, String eventName, String version) {
        Class<?> eventClass;
        try {
            eventClass = Class.forName(VENDOR_EVENT_CLASS);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(VENDOR_EVENT_CLASS);
        }
        try {
            mEvent = eventClass.getConstructor(String.class, String.class, String.class)
                    .newInstance(tag, eventName, version);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setValue(String key, String value) {
        invoke("setValue", new Class<?>[] {String.class, String.class}, key, value);
    }

    public void addSegment(CheckinSegmentWrapper segment) {
        invoke("addSegment", new Class<?>[] {String.class, Map.class},
                segment.getName(), segment.getValues());
    }

    public void publish(ContentResolver resolver) {
        invoke("publish", new Class<?>[] {ContentResolver.class}, resolver);
    }

    /**
     * A failure inside the vendor method is rethrown as it was; a missing method becomes
     * IllegalStateException.
     */
    private void invoke(String name, Class<?>[] types, Object... args) {
        try {
            mEvent.getClass().getMethod(name, types).invoke(mEvent, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
