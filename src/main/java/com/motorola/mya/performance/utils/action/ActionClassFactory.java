/*
 * Process-wide singleton that caches one ActionClass per class, so each class is scanned for
 * annotations only once.
 */
package com.motorola.mya.performance.utils.action;

import java.util.HashMap;

public class ActionClassFactory {
    private static ActionClassFactory sInstance = new ActionClassFactory();

    HashMap<Class, ActionClass> mActionClasses = new HashMap<>();

    private ActionClassFactory() {}

    public static ActionClassFactory getInstance() {
        return sInstance;
    }

    public synchronized ActionClass get(Class<?> theClass) {
        if (mActionClasses.containsKey(theClass)) {
            return mActionClasses.get(theClass);
        }
        // If scanning throws, for example on a duplicate action, null is returned and nothing is
        // cached, so the next call scans again.
        try {
            ActionClass result = new ActionClass(theClass);
            mActionClasses.put(theClass, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
