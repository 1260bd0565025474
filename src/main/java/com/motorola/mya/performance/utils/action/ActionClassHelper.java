/*
 * Resolves an action string to its annotated method through the shared factory cache and invokes
 * it reflectively, turning a missing method or failed call into MethodNotFoundException so callers
 * can run their default handler.
 */
package com.motorola.mya.performance.utils.action;

import android.content.Intent;

import com.motorola.mya.performance.utils.LogUtil;

import java.lang.reflect.Method;

public class ActionClassHelper {
    final LogUtil.Logger logger = LogUtil.getLogger("ActionClassHelper");
    ActionClassFactory mActionClassFactory = ActionClassFactory.getInstance();

    public Object invokeMethod(Object targetClass, String action, Object[] actionParams)
            throws MethodNotFoundException {
        return invokeMethod(targetClass, targetClass.getClass(), action, actionParams);
    }

    /**
     * theClass picks whose declared annotations are searched, while targetClass is the instance
     * the method runs on; actionParams becomes the argument list and must match the method's
     * parameters.
     */
    public Object invokeMethod(Object targetClass, Class theClass, String action, Object[] actionParams)
            throws MethodNotFoundException {
        logger.d("[ActionClassHelper] invoke " + action + " method.");
        ActionClass actionClass = mActionClassFactory.get(theClass);
        // If the factory returned null, this call throws NullPointerException, which is not
        // converted here and reaches the caller.
        Method method = actionClass.getMethodByAction(action);
        if (method != null) {
            long startTime = System.currentTimeMillis();
            try {
                logger.d("[ActionClassHelper] " + getClass().getSimpleName() + "#onAction: " + action
                        + ", use method " + method.getName());
                return method.invoke(targetClass, actionParams);
            } catch (Exception e) {
                logger.e("[ActionClassHelper] invoke " + method.getName() + " ERROR:", e);
            } finally {
                long endTime = System.currentTimeMillis();
                logger.d("[ActionClassHelper] " + String.format("%s.%s [%d ms]", getClass().getSimpleName(),
                        method.getName(), (endTime - startTime)));
            }
        }
        // A missing or failed action method is reported the same way, so callers fall back to their default.
        throw new MethodNotFoundException();
    }

    public String getAction(Intent intent) {
        if (intent == null) {
            return "";
        }
        String result = intent.getAction();
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static class MethodNotFoundException extends Exception {}
}
