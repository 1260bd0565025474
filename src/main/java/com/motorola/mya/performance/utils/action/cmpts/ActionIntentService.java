/*
 * IntentService that, on its worker thread, dispatches each intent to the method of the runtime
 * class annotated with the intent's action, passing the intent alone, and falls back to
 * defaultActionMethod when none handles it.
 */
package com.motorola.mya.performance.utils.action.cmpts;

import android.app.IntentService;
import android.content.Intent;

import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.action.ActionClassHelper;

public class ActionIntentService extends IntentService {
    LogUtil.Logger logger = LogUtil.getLogger("ActionIntentService");
    ActionClassHelper mHelper = new ActionClassHelper();

    public ActionIntentService() {
        // Appending the current time gives each instance a distinct worker thread name.
        super(ActionIntentService.class.getName() + System.currentTimeMillis());
    }

    public ActionIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.i("onHandleIntent: " + intent);
        String action = mHelper.getAction(intent);
        try {
            mHelper.invokeMethod(this, action, new Object[]{intent});
        } catch (ActionClassHelper.MethodNotFoundException e) {
            defaultActionMethod(intent);
        }
    }

    protected void defaultActionMethod(Intent intent) {
        logger.d("[ActionIntentService] intent: " + intent + " is handled by default.");
    }
}
