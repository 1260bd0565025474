/*
 * Supplies dumpNotif, which decides whether the record's app has only clearable notifications,
 * writes that as notificationCanClear into the gathered expressions and caches "notif" on the
 * record. A FastCache entry younger than args[1] minutes short-circuits to not clearable;
 * otherwise the first call in a pass dumps notifications when args[2] is VAR_FALSE, and
 * delayUpdate scans them for the record's uid. A blocking notification found in the scan is
 * cached, so later calls skip the scan until the entry ages out.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.cache.CacheNotifItem;
import com.motorola.mya.performance.service.accelerate.cache.FastCache;
import com.motorola.mya.performance.service.accelerate.policy.dump.DumpNotification;
import com.motorola.mya.performance.service.accelerate.policy.dump.NotificationRecord;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/** detect this app has notification. {@hide} */
public class NotificationItem extends DumpItem {
    private ArrayList<NotificationRecord> mNotificationRecords = null;
    private boolean mNotificationCanClear = false;

    private Function dumpNotif = new Function("dumpNotif", 3) {
        @Override
        public double apply(double... args) {
            CacheNotifItem item = FastCache.getNotifItem(mRecord.getUid());
            if (item != null && item.isNotif) {
                long currentTime = System.currentTimeMillis();
                // Age in whole minutes by integer division: an entry set 330000 ms ago gives 5, so
                // with args[1] of 10 the cached answer is used.
                long activeTime = (currentTime - item.time) / 1000 / 60;
                if (activeTime < args[1]) {
                    mNotificationCanClear = false;
                    updateNotif();
                    return args[0];
                } else {
                    // An expired entry is switched off so this call and later ones fall through to
                    // the dump path.
                    item.isNotif = false;
                }
            }
            if (!mUpdateOnce) {
                if (args[2] == LocalOperator.VAR_FALSE) {
                    mNotificationRecords = DumpNotification.dump(mContext);
                } else {
                    if (mNotificationRecords != null && !mNotificationRecords.isEmpty()) {
                        //to do
                    }
                }
                mUpdateOnce = true;
            }
            delayUpdate();
            return args[0];
        }
    };

    public NotificationItem(PackageManager pms, Context context) {
        super(pms, context);
    }

    @Override
    public Function getFunction() {
        return dumpNotif;
    }

    @Override
    public void prepare(boolean useCache) {
        super.prepare(useCache);
        if (!useCache) {
            mNotificationRecords = null;
        }
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variable("notificationCanClear");
    }

    @Override
    public void delayUpdate() {
        // Starts as clearable, so a dumped list with no notification for this uid counts as
        // clearable.
        mNotificationCanClear = true;
        // Unlike the float window and sensor items, no dump means not clearable here.
        if (mNotificationRecords == null) {
            mNotificationCanClear = false;
        }
        for (int i = 0; mNotificationRecords != null && i < mNotificationRecords.size(); i++) {
            if (mRecord.getUid() == mNotificationRecords.get(i).uid) {
                int ongoingFlag = (mNotificationRecords.get(i).flag) & Notification.FLAG_ONGOING_EVENT;
                int insistentFlag = (mNotificationRecords.get(i).flag) & Notification.FLAG_INSISTENT;
                int noClearFlag = (mNotificationRecords.get(i).flag) & Notification.FLAG_NO_CLEAR;
                int foregroundFlag = (mNotificationRecords.get(i).flag) & Notification.FLAG_FOREGROUND_SERVICE;
                // Any one of the ongoing, insistent, no-clear or foreground-service flags makes
                // the app's notifications not clearable.
                if (ongoingFlag > 0 || insistentFlag > 0 || noClearFlag > 0 || foregroundFlag > 0) {
                    mNotificationCanClear = false;
                    FastCache.addNotifCache(mNotificationRecords.get(i).uid, true);
                    break;
                }
            }
        }
        updateNotif();
    }

    private void updateNotif() {
        updateVariables("notificationCanClear",
                mNotificationCanClear ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        mRecord.cacheKillValue(
                "notif", String.valueOf(mNotificationCanClear));
    }

}
