/*
 * Starts every service named in the flavor_start_service_list string-array resource, in array
 * order, each through an explicit intent. The caller constructs it with a Context and calls start.
 * The Context is used both to read the resource and to start each service.
 */
package com.motorola.mya;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class MayaFlavorStarter {
    private static final String TAG = "MayaManagerService";

    /**
     * enable Debug logs on non-user build
     */
    private final Boolean Debug = !"user".equals(Build.TYPE);

    private final Context mContext;

    private final int DEFAULT_COMMDB_PERIOD_DAYS = 1;

    /**
     * Package-private, so only classes in this package can create one.
     */
    MayaFlavorStarter(Context context) {
        this.mContext = context;
    }

    void start() {
        startServicesInList();
    }

    /**
     * starts every service named in the flavor's service list
     */
    private void startServicesInList() {
        final List<String> serviceList = Arrays.asList(mContext.getResources().getStringArray(R.array
        .flavor_start_service_list));

        if(serviceList != null){
            for(String nextService : serviceList) {
                Intent mayaFlavorService = new Intent();
                // setClassName(Context, String) targets a class in this context's package, so each
                // array entry must be a fully qualified class name of a service in this app.
                mayaFlavorService.setClassName(mContext, nextService);
                mContext.startService(mayaFlavorService);
            }
        }
    }
}
