/*
 * Keeps one per-package status for the mapping type a subclass names, with user rows taking
 * priority over system rows. updateStatus writes the user row, inserting or updating it, and then
 * tells every registered observer. The lookups try the user row, then the system row, and fall
 * back to the subclass's undefined status. Subclasses supply the Context the DAOs are built from
 * and the type value that scopes every row read or written here.
 */
package com.motorola.mya.performance.service.battery.appstatusmapping;

import android.content.Context;

import com.motorola.mya.performance.database.bean.AppStatusMappingSys;
import com.motorola.mya.performance.database.bean.AppStatusMappingUser;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.database.dao.AppStatusMappingSysDao;
import com.motorola.mya.performance.database.dao.AppStatusMappingUserDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractAppStatusMapping implements AppStatusMappingInterface {

    /**
     * Observers are held in registration order, and the add guard keeps each one at most once, so
     * each is notified once per updateStatus call.
     */
    private List<AppStatusMappingObserver> mListens = new ArrayList<>();

    protected AppStatusMappingUserDao getAppStatusMappingUserDao() {
        return AppStatusMappingUserDao.getInstance(getContext());
    }

    /**
     * A new system DAO is built on every call, while the user DAO comes from getInstance.
     */
    protected AppStatusMappingSysDao getAppStatusMappingSysDao() {
        return new AppStatusMappingSysDao(getContext());
    }

    protected abstract Context getContext();

    protected abstract int getType();

    @Override
    public boolean updateStatus(String packageName, int value) {
        if (packageName == null) {
            return false;
        }
        // Trimming before both the lookup and the write makes " pkg " and "pkg" address the same
        // row, and observers receive the trimmed name.
        packageName = packageName.trim();
        boolean result;
        int type = getType();
        // A null row means no user entry exists yet for this package and type, so a new row is
        // inserted; otherwise only its status is overwritten.
        AppStatusMappingUser item = getAppStatusMappingUserDao().getBy(packageName, type);

        if (item == null) {
            item = new AppStatusMappingUser();
            item.packageName = packageName;
            item.type = type;
            item.status = value;
            result = getAppStatusMappingUserDao().insert(item);
        } else {
            item.status = value;
            result = getAppStatusMappingUserDao().update(item);
        }

        // Observers are notified with the new value whatever the insert or update returned, so
        // they can hear of a change that was not stored.
        if (!mListens.isEmpty()) {
            for (AppStatusMappingObserver listen : mListens) {
                listen.onChange(packageName, value);
            }
        }
        return result;
    }

    @Override
    public void addListener(AppStatusMappingObserver appStatusMappingObserver) {
        if (!mListens.contains(appStatusMappingObserver)) {
            mListens.add(appStatusMappingObserver);
        }
    }

    @Override
    public void removeListener(AppStatusMappingObserver appStatusMappingObserver) {
        if (mListens.contains(appStatusMappingObserver)) {
            mListens.remove(appStatusMappingObserver);
        }
    }

    /**
     * User row first, then system row; for example, user DISABLED over system ENABLED yields
     * DISABLED, and with no rows the subclass default is used.
     */
    protected int getAppStatusMappingValue(String packageName) {
        int type = getType();
        AppStatusMappingUser userAppStatus = getAppStatusMappingUserDao().getBy(packageName, type);
        if (userAppStatus != null) {
            return userAppStatus.status;
        }
        AppStatusMappingSys sysAppStatus = getAppStatusMappingSysDao().getBy(packageName, type);
        if (sysAppStatus != null) {
            return sysAppStatus.status;
        }
        return getUndefinedStatus();
    }

    /**
     * Same order as the database variant, with rows read from the given maps. A package present
     * in either map yields the status its row holds.
     */
    protected int getAppStatusMappingValue(String packageName, Map<String, AppStatusMappingUser> userAppStatusMap, Map<String, AppStatusMappingSys> sysAppStatusMap) {
        // Both maps must be non-null; they are keyed by package name and stand in for the two
        // database lookups.
        if (userAppStatusMap.containsKey(packageName)) {
            return userAppStatusMap.get(packageName).status;
        }
        if (sysAppStatusMap.containsKey(packageName)) {
            return sysAppStatusMap.get(packageName).status;
        }
        return getUndefinedStatus();
    }
}
