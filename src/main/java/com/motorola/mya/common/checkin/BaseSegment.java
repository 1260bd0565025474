package com.motorola.mya.common.checkin;

/**
 * Implemented by checkin segments that can be converted to a
 * CheckinSegmentWrapper.
 */
@SuppressWarnings("unused")
public interface BaseSegment {
    /**
     * used to change this segment to a CheckinSegmentWrapper object
     */
    CheckinSegmentWrapper toSegment();
}
