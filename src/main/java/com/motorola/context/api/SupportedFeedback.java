package com.motorola.context.api;

/**
 * One row of the engine's feedback_types: a publisher and a feedback type it accepts.
 */
public class SupportedFeedback {

    private String publisher;
    private String feedback;

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedback() {
        return this.feedback;
    }
}
