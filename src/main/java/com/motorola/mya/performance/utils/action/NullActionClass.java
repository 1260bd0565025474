/*
 * ActionClass that parses nothing and answers every lookup with null after logging an error.
 */
package com.motorola.mya.performance.utils.action;

import android.util.Log;

import java.lang.reflect.Method;

public class NullActionClass extends ActionClass {
    @Override
    public Method getMethodByAction(String intentAction) {
        Log.e("NullActionClass", "Failed init Class.");
        return null;
    }
}
