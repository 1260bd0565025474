// Reaches the hidden Context.getUserId() through reflection.
package com.motorola.mya.common.reflection;

import android.content.Context;

public class ContextProxy {

    /**
     * Returns 0, the system user, when the call fails.
     */
    public static int getUserId(Context context) {
        try {
            return (Integer) ProxyUtil.invoke(ProxyUtil.getMethod("getUserId", Context.class),
                    context);
        } catch (Exception e) {
        }
        return 0;
    }
}
