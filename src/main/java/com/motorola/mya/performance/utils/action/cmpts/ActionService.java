/*
 * Started service that dispatches onStartCommand by intent action to an annotated method taking
 * intent, flags and startId, and uses that method's return value as the start mode.
 */
package com.motorola.mya.performance.utils.action.cmpts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.action.ActionClassHelper;

public class ActionService extends Service {
    LogUtil.Logger logger = LogUtil.getLogger("ActionService");
    ActionClassHelper mHelper = new ActionClassHelper();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = mHelper.getAction(intent);
        try {
            // The handler must return an int, boxed as Integer; a null return makes the unboxing
            // cast throw NullPointerException.
            return (int) mHelper.invokeMethod(this, action,
                    new Object[]{intent, flags, startId});
        } catch (ActionClassHelper.MethodNotFoundException e) {
            return defaultActionMethod(intent, flags, startId);
        } catch (NullPointerException e) {
            // A null result or an unresolvable action class also falls back to the default.
            return defaultActionMethod(intent, flags, startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected int defaultActionMethod(Intent intent, int flags, int startId) {
        logger.d("[ActionService] intent: " + intent + " is handled by default.");
        // Without a handler the service is not restarted by the system after being killed.
        return START_NOT_STICKY;
    }
}
