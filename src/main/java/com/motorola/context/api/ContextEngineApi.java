package com.motorola.context.api;

import java.io.Serializable;

/**
 * An interface offering subscribe(), unSubscribe(), and feedback() APIs
 * for context engine.
 */

public interface ContextEngineApi {
    /**
     * Subscribe to changes for the specified Context configuration.
     *
     * @param configuration Configuration string of the publisher.
     * @param requestId     User-specified unique request ID.
     * @param consumer      User-specified consumer.
     *
     */
    public void subscribe(String configuration, String requestId, String consumer);

    /**
     * Un-subscribe to changes for the specified Context configuration.
     *
     * @param configuration Configuration string of the publisher.
     * @param requestId     User-specified unique request ID.
     * @param consumer      User-specified consumer.
     *
     */
    public void unSubscribe(String configuration, String requestId, String consumer);


    /**
     * Send feedback to the context engine of the publisher.
     *
     * @param requestId     User-specified unique request ID.
     * @param consumer      User-specified consumer.
     * @param data          The feedback data to be consumed by the context engine.
     */
    public void feedback(String requestId, String consumer, Serializable data);
}
