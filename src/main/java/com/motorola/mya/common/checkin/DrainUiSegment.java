/*
 * Carries three string lists that CheckinManager serializes to JSON with Gson. CheckinService
 * later parses them back and turns them into a check-in segment through toSegment, which writes
 * each non-empty list as one comma-joined value.
 */
package com.motorola.mya.common.checkin;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the drain ui segment
 */

public class DrainUiSegment implements BaseSegment {
    /** surface application (list), required */
    public List<String> sa = new ArrayList<String>();
    /** applications (list), optional */
    public List<String> ae = new ArrayList<String>();
    /** applications (list), optional */
    public List<String> re = new ArrayList<String>();

    @Override
    public CheckinSegmentWrapper toSegment() {
        CheckinSegmentWrapper segment = new CheckinSegmentWrapper(EventsConstants.SEGMENT_DRAIN_UI);
        // sa is required: when it is null or empty no segment is produced, and the caller skips
        // it.
        if (sa == null || sa.isEmpty()) {
            return null;
        }
        segment.setValue("sa", listToString(sa));
        if (ae != null && !ae.isEmpty()) {
            segment.setValue("ae", listToString(ae));
        }
        if (re != null && !re.isEmpty()) {
            segment.setValue("re", listToString(re));
        }
        return segment;
    }

    protected String listToString(List<String> input) {
        if (input == null || input.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(String component: input){
            sb.append(component).append(",");
        }
        // Removes the trailing comma left by the loop; for example, the list [a, b] builds "a,b,"
        // and becomes "a,b".
        sb.deleteCharAt(sb.lastIndexOf(","));
        return sb.toString();
    }
}
