/*
 * Holds one reply from the context engine as plain string fields, filled either by the setters or
 * in one step from a broadcast Intent. The Intent constructor copies the action and six extras
 * whose keys MediatorUtils defines. MediatorUtils.getMediatorResponse is the shown route that
 * builds a reply this way. No field is checked or defaulted, so every getter can return null.
 */
package com.motorola.context.api;

import android.content.Intent;

public class MediatorResponse {

    public static final String STATUS_SUCCESS = "success";

    public static final String STATUS_FAILURE = "failure";

    private String event;

    private String publisher;

    private String config;

    private String responseId;

    private String consumer;

    private String status;

    private String state;

    public MediatorResponse() {

    }

    /**
     * The consumer comes from the Intent action, not from an extra. Each extra the Intent lacks
     * leaves its field null, because getStringExtra returns null for a missing key.
     */
    public MediatorResponse(Intent intent) {
        this.consumer = intent.getAction();
        this.event = intent.getStringExtra(MediatorUtils.EXTRA_EVENT);
        this.publisher = intent.getStringExtra(MediatorUtils.EXTRA_PUBLISHER_KEY);
        this.config = intent.getStringExtra(MediatorUtils.EXTRA_CONFIG);
        this.responseId = intent.getStringExtra(MediatorUtils.EXTRA_RESPONSE_ID);
        this.status = intent.getStringExtra(MediatorUtils.EXTRA_STATUS);
        this.state = intent.getStringExtra(MediatorUtils.EXTRA_STATE);
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setConsumer(String consumer) {
        this.consumer = consumer;
    }

    public String getConsumer() {
        return consumer;

    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    /**
     * Prints every field in quotes, including unset ones as 'null', so a reply that lacked an
     * extra still shows up in logs.
     */
    @Override
    public String toString() {
        return "MediatorResponse{" +
                "event='" + event + '\'' +
                ", publisher='" + publisher + '\'' +
                ", config='" + config + '\'' +
                ", responseId='" + responseId + '\'' +
                ", consumer='" + consumer + '\'' +
                ", status='" + status + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
