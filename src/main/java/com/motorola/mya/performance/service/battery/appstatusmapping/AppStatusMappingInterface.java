/*
 * Contract for a per-package status mapping: write a status, register observers of writes, and ask
 * whether a package counts as enabled, either from storage or from preloaded user and system row
 * maps. getUndefinedStatus gives the value for packages with no row.
 */
package com.motorola.mya.performance.service.battery.appstatusmapping;

import com.motorola.mya.performance.database.bean.AppStatusMappingSys;
import com.motorola.mya.performance.database.bean.AppStatusMappingUser;

import java.util.Map;

public interface AppStatusMappingInterface {

    boolean updateStatus(String packageName, int status);

    void addListener(AppStatusMappingObserver listener);

    void removeListener(AppStatusMappingObserver listener);

    boolean isStatusEnabled(String packageName);

    boolean isStatusEnalbed(String packageName, Map<String, AppStatusMappingUser> userAppStatusMap, Map<String, AppStatusMappingSys> sysAppStatusMap);

    int getUndefinedStatus();
}
