/*
 * Status mapping for TYPE_REMIND_APP_TO_USER, reading rows through the Context it was given, with
 * ENABLED as the status of packages that have no row. The two queries read the status in opposite
 * senses. isStatusEnabled returns true only for DISABLED, while isStatusEnalbed returns true for
 * ENABLED or a missing row. IDrain.isInWhiteList calls isStatusEnabled, so the drain searches skip
 * a package whose resolved status is DISABLED. Any status other than ENABLED or DISABLED makes
 * both queries return false.
 */
package com.motorola.mya.performance.service.battery.appstatusmapping;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.mya.performance.database.bean.AppStatusMappingSys;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingUser;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;

import java.util.Map;

public class RemindAppStatusMappingImpl extends AbstractAppStatusMapping {

    private Context mContext;

    public RemindAppStatusMappingImpl(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected int getType() {
        return AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public int getUndefinedStatus() {
        return AppStatusMappingValue.ENABLED.value();
    }

    @Override
    public boolean isStatusEnabled(String packageName) {
        // Null or empty names return false before any database access; IDrain passes null when a
        // uid has no package, so such uids never count as whitelisted.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Resolves the status from the user row, then the system row, then ENABLED.
        int enalbed = getAppStatusMappingValue(packageName);
        // For example, a user row holding DISABLED returns true, while a package with no rows
        // resolves to ENABLED and returns false.
        if (AppStatusMappingValue.DISABLED.value() == enalbed) {
            return true;
        } else if (AppStatusMappingValue.ENABLED.value() == enalbed) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Package in either map gives its row's status, and only ENABLED returns true; absent gives the
     * ENABLED default and also returns true.
     */
    @Override
    public boolean isStatusEnalbed(String packageName, Map<String, AppStatusMappingUser> userAppStatusMap, Map<String, AppStatusMappingSys> sysAppStatusMap) {
        // Both maps must be non-null; the lookup order matches the database variant.
        final int status = getAppStatusMappingValue(packageName, userAppStatusMap, sysAppStatusMap);
        if (AppStatusMappingValue.ENABLED.value() == status) {
            return true;
        }
        else if (AppStatusMappingValue.DISABLED.value() == status) {
            return false;
        } else {
            return false;
        }
    }
}
