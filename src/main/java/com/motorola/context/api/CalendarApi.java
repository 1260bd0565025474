package com.motorola.context.api;

import java.util.Map;

/**
 * <p>
 *     Context: Meeting context.
 * </p>
 */
public interface CalendarApi extends ContextEngineApi {

    // State values
    /**
     * Calendar event is a meeting.
     */
    public final static String MEETING = "MEETING";

    /**
     * Calendar event is not a meeting or not in a meeting.
     */
    public final static String NOT_MEETING = "NOT_MEETING";

    /**
     * Calendar event is cancelled.
     */
    public final static String CANCELLED = "CANCELLED";

    /**
     * Config for all calendar states.
     */
    public final static String CONFIG_EVENT =
            "Calendar_ids=#,#;Filter=busy_events,group_events;Version=1.0";


    /**
     * Signify user wants to cancel the current subscribed scheduled calendar event.
     *
     * @param configuration configuration the feedback applies to.
     * @param requestId     request ID used when subscribing.
     * @param consumer      consumer used when subscribing.
     *
     */
    public void userCancelled(String configuration, String requestId, String consumer);


    /**
     * Query all the calendar states stored in the current context.
     *
     * @return  Map of config to state.
     */
    public Map<String, String> getStates();

    /**
     * Return true if this context engine implementation supports feedback for user cancelled
     *
     * @return  true user cancelled feedback is supported in context engine.
     */
     public boolean isUserCancelledSupported();
}
