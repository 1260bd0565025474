/*
 * Sends subscription, cancellation and feedback requests to the context engine as broadcast
 * intents, one per call, with nothing returned to the caller. Each subclass fixes the publisher
 * key through the protected constructor. All three methods put that key and the caller's package
 * name on an intent with the same request action. They differ in the event extra and in which
 * other extras they add.
 */
package com.motorola.context.api;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 *
 * Base class of all API implementation, offering feedback() subscribe() and
 * unSubscribe() methods.
 *
 * Requests are sent to the context engine as broadcasts.
 *
 */
public class BaseContextEngineApi implements ContextEngineApi {

    /**
     * Used to send these broadcasts and, in subclasses, to reach the content resolver for state
     * queries; set once in the constructor.
     */
    protected Context mContext;
    /**
     * Publisher key chosen by the subclass and sent with every request to name the publisher it
     * targets.
     */
    protected String mPubKey;

    protected BaseContextEngineApi(Context context, String pubkey) {
        mContext = context;
        mPubKey = pubkey;
    }

    @Override
    public void subscribe(String config, String requestId, String consumer) {
        Intent intent = new Intent("com.motorola.context.engine.REQUEST");
        intent.putExtra("com.motorola.context.engine.intent.extra.EVENT", "subscribe");
        intent.putExtra("com.motorola.context.engine.intent.extra.PUBLISHER_KEY", mPubKey);
        // The config extra is added only when non-null, so a null config reaches the receiver as
        // an absent key; unSubscribe adds it unconditionally.
        if (config != null) {
            intent.putExtra("com.motorola.context.engine.intent.extra.CONFIG", config);
        }
        intent.putExtra("com.motorola.context.engine.intent.extra.REQUEST_ID", requestId);
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER", consumer);
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER_PACKAGE", mContext.getPackageName());
        // sendBroadcast returns at once, so delivery and any outcome are not reported back here.
        mContext.sendBroadcast(intent);
    }

    @Override
    public void unSubscribe(String config, String requestId, String consumer) {
        Intent intent = new Intent("com.motorola.context.engine.REQUEST");
        intent.putExtra("com.motorola.context.engine.intent.extra.EVENT", "subscribe_cancel");
        intent.putExtra("com.motorola.context.engine.intent.extra.PUBLISHER_KEY", mPubKey);
        intent.putExtra("com.motorola.context.engine.intent.extra.CONFIG", config);
        intent.putExtra("com.motorola.context.engine.intent.extra.REQUEST_ID", requestId);
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER", consumer);
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER_PACKAGE", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void feedback(String requestId, String consumer, Serializable feedback) {
        Intent intent = new Intent("com.motorola.context.engine.REQUEST");
        intent.putExtra("com.motorola.context.engine.intent.extra.EVENT", "feedback");
        intent.putExtra("com.motorola.context.engine.intent.extra.PUBLISHER_KEY", mPubKey);
        intent.putExtra("com.motorola.context.engine.intent.extra.REQUEST_ID", requestId);
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER", consumer);
        intent.putExtra("com.motorola.context.engine.intent.extra.CONSUMER_PACKAGE", mContext.getPackageName());
        // The feedback travels as a Serializable extra, so whatever map or object a subclass
        // passes must be serializable.
        intent.putExtra("com.motorola.context.engine.intent.extra.FEEDBACK", feedback);
        mContext.sendBroadcast(intent);
    }
}
