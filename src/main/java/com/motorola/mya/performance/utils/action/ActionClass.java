/*
 * Builds, for one class, a map from action string to the annotated method that handles it,
 * scanning the class once at construction.
 */
package com.motorola.mya.performance.utils.action;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ActionClass {
    /**
     * Key is one action string; several keys may point to the same method when its annotation
     * lists several actions.
     */
    HashMap<String, Method> mMethods = new HashMap<>();
    Class<?> mClass;

    protected ActionClass() {}

    public ActionClass(Class<?> actionClass) {
        mClass = actionClass;
        parseMethods();
    }

    public Method getMethodByAction(String intentAction) {
        return mMethods.get(intentAction);
    }

    final void parseMethods() {
        // getDeclaredMethods covers only methods declared on this exact class, including
        // non-public ones, so annotated methods inherited from a superclass are not found.
        for (Method method : mClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Action.class)) {
                Action action = method.getAnnotation(Action.class);
                validMethod(method, action);
                putMethod(action.value(), method);
            }
        }
    }

    final void validMethod(Method method, Action action) {
        if (action.value() == null || action.value().length == 0) {
            throw new RuntimeException("Action value is needed.");
        }
    }

    final void putMethod(String[] actionValue, Method method) {
        for (String s : actionValue) {
            if (mMethods.containsKey(s)) {
                throw new RuntimeException("One action to one method!!!");
            }
            mMethods.put(s, method);
        }
    }

}
