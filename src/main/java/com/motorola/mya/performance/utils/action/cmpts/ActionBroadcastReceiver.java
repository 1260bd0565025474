/*
 * Broadcast receiver that routes each intent, by its action, to a method of this object annotated
 * with that action, called with the context and intent, and otherwise to defaultActionMethod.
 */
package com.motorola.mya.performance.utils.action.cmpts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.action.ActionClassHelper;

public class ActionBroadcastReceiver extends BroadcastReceiver {
    final LogUtil.Logger logger = LogUtil.getLogger("ActionBroadcastReceiver");
    ActionClassHelper mHelper = new ActionClassHelper();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = mHelper.getAction(intent);
        logger.d("onReceive: " + action);
        try {
            mHelper.invokeMethod(this, getTargetClass(this),
                    action, new Object[]{context, intent});
        } catch (ActionClassHelper.MethodNotFoundException e) {
            defaultActionMethod(context, intent);
        }
    }

    protected void defaultActionMethod(Context context, Intent intent) {
        logger.e("intent: " + intent + " is handled by default.");
    }

    /**
     * Subclasses may return a superclass here so that annotated handlers declared on it are found,
     * since only methods declared on the returned class are scanned.
     */
    protected Class getTargetClass(Object targetObj) {
        return targetObj.getClass();
    }
}
