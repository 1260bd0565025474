/*
 * Gathers the string keys, actions and event names shared by requests to and replies from the
 * context engine, plus three helpers that turn received Intents into values. getContextVersion and
 * getContextChangedEvent first check the Intent action and throw IllegalArgumentException on any
 * other action. getMediatorResponse accepts any Intent and passes it to the MediatorResponse
 * constructor, which reads the EXTRA_* keys defined here.
 */
package com.motorola.context.api;

import android.content.Intent;

public final class MediatorUtils {

    public static final String PERM_CONTEXT_ENGINE = "com.motorola.context.permission.CONTEXT";

    public static final String EXTRA_EVENT = "com.motorola.context.engine.intent.extra.EVENT";

    public static final String EXTRA_PUBLISHER_KEY = "com.motorola.context.engine.intent.extra.PUBLISHER_KEY";

    public static final String EXTRA_CONFIG = "com.motorola.context.engine.intent.extra.CONFIG";

    public static final String EXTRA_REQUEST_ID = "com.motorola.context.engine.intent.extra.REQUEST_ID";

    public static final String EXTRA_RESPONSE_ID = "com.motorola.context.engine.intent.extra.RESPONSE_ID";

    public static final String EXTRA_CONSUMER = "com.motorola.context.engine.intent.extra.CONSUMER";

    public static final String EXTRA_CONSUMER_PACKAGE = "com.motorola.context.engine.intent.extra.CONSUMER_PACKAGE";

    public static final String EXTRA_FEEDBACK = "com.motorola.context.engine.intent.extra.FEEDBACK";

    public static final String EXTRA_STATUS = "com.motorola.context.engine.intent.extra.STATUS";

    public static final String EXTRA_STATE = "com.motorola.context.engine.intent.extra.STATE";

    public static final String ACTION_REQUEST = "com.motorola.context.engine.REQUEST";

    /**
     * Plain event names, distinct from the Intent actions above. Subscribe and cancel each pair
     * with a matching response name.
     */
    public static final String SUBSCRIBE_EVENT = "subscribe";

    public static final String SUBSCRIBE_RESPONSE_EVENT = "subscribe_response";

    public static final String UNSUBSCRIBE_EVENT = "subscribe_cancel";

    public static final String UNSUBSCRIBE_RESPONSE_EVENT = "cancel_response";


    public static final String FEEDBACK_EVENT = "feedback";

    public static final String ACTION_CLEAR_DATA = "com.motorola.context.CLEAR_DATA";

    public static final String KEY_CONFIG = "config";

    public static final String FEEDBACK_TYPE = "type";

    public static final String CONTEXT_MIMETYPE = "context/";

    public static final String INTENT_CONTEXT_CHANGE = "com.motorola.context.CONTEXT_CHANGE";

    public static final String INTENT_CONTEXT_INIT = "com.motorola.context.engine.INIT_COMPLETE";

    public static final String INTENT_EXTRA_CONTEXT_VERSION = "version";

    public static final String INTENT_EXTRA_CONTEXT_STATES = "com.motorola.context.states";

    public static final String INTENT_EXTRA_CONTEXT_STATE = "com.motorola.context.state";

    private MediatorUtils() {
        // No need for instance
    }

    /**
     * Only an Intent whose action equals INTENT_CONTEXT_INIT passes. A null action also fails,
     * because equals is called on the constant, so it throws rather than raising a
     * NullPointerException. The result is the version extra, or null if the Intent does not carry
     * it.
     */
    public static String getContextVersion(Intent intent) {
        String action = intent.getAction();
        if (!INTENT_CONTEXT_INIT.equals(action)) {
            throw new IllegalArgumentException("Expecting action: " + INTENT_CONTEXT_INIT);
        }

        return intent.getStringExtra(INTENT_EXTRA_CONTEXT_VERSION);
    }

    /**
     * Applies the same action check as getContextVersion, this time against INTENT_CONTEXT_CHANGE,
     * before handing the Intent to ContextChangeEvent.
     */
    public static ContextChangeEvent getContextChangedEvent(Intent intent) {
        String action = intent.getAction();
        if (!INTENT_CONTEXT_CHANGE.equals(action)) {
            throw new IllegalArgumentException("Expecting action: " + INTENT_CONTEXT_CHANGE);
        }
        return new ContextChangeEvent(intent);
    }

    /**
     * Makes no action check, so the caller must already know the Intent is a reply. Any other
     * Intent still yields a MediatorResponse, with null fields wherever the extras are absent.
     */
    public static MediatorResponse getMediatorResponse(Intent intent) {
        return new MediatorResponse(intent);
    }
}
