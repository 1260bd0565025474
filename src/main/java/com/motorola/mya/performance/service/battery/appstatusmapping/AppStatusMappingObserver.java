/*
 * Callback that receives a package name and the status just written for it.
 */
package com.motorola.mya.performance.service.battery.appstatusmapping;

public interface AppStatusMappingObserver {

    void onChange(String packageName, int status);
}
