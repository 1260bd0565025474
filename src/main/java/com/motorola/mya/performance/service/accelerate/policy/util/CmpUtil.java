/*
 * Answers whether an installed package declares a service or broadcast receiver for an intent
 * action tied to a component category. A fixed table pairs each category constant with one or more
 * actions. containCmp walks that table, probing each matching action until one resolves, and then
 * runs its own service-then-receiver query.
 */
package com.motorola.mya.performance.service.accelerate.policy.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class CmpUtil {

    /**
     * Each constant is a distinct single bit, but containCmp compares by equality, so pass one
     * constant; a combined mask such as CMP_SMS | CMP_PHONE (6) matches no table entry.
     */
    public static final int CMP_UNKOWN = 0x0000;
    public static final int CMP_NOTIF = 0x0001;
    public static final int CMP_SMS = 0x0002;
    public static final int CMP_PHONE = 0x0004;
    public static final int CMP_IME = 0x0008;
    public static final int CMP_CLOCK = 0x0100;
    public static final int CMP_GCM = 0x0200;
    public static final int CMP_SYNC = 0x0400;
    public static final int CMP_WIDGET = 0x0800;
    public static final int CMP_AUTHOR = 0x1000;


    private static boolean isInitJob;

    private static ArrayList<String> cacheJob = new ArrayList<>();

    /**
     * Order matters for types with several actions: for CMP_SMS, SMS_DELIVER is probed before
     * SMS_RECEIVED. CMP_CLOCK and CMP_UNKOWN have no entry here.
     */
    private static Cmp[] cmps = {
            new Cmp("android.view.InputMethod", CMP_IME),
            new Cmp("android.provider.Telephony.SMS_DELIVER", CMP_SMS),
            new Cmp("android.provider.Telephony.SMS_RECEIVED", CMP_SMS),
            new Cmp("android.intent.action.NEW_OUTGOING_CALL", CMP_PHONE),
            new Cmp("android.service.notification.NotificationListenerService", CMP_NOTIF),
            new Cmp("android.content.SyncAdapter", CMP_SYNC),
            new Cmp("com.google.android.c2dm.intent.RECEIVE", CMP_GCM),
            new Cmp("android.appwidget.action.APPWIDGET_UPDATE", CMP_WIDGET),
            new Cmp("android.accounts.AccountAuthenticator", CMP_AUTHOR)
    };

    public static boolean containCmp(Context context, String pkgName, int type) {

        PackageManager pm = context.getPackageManager();
        String action = null;
        // Each action mapped to the type is tried in order until one resolves, so for CMP_SMS
        // both SMS_DELIVER and SMS_RECEIVED are checked.
        for ( int i = 0; i < cmps.length; ++i)
            if (cmps[i].type == type) {
                action = cmps[i].action;
                if (resolves(pm, pkgName, action))
                    break;
            }
        // When no action resolved, action holds the last matching one from the table, so the
        // queries below repeat that probe; for a type with no entries it is still null.
        Intent intent = new Intent();

        intent.setPackage(pkgName);
        intent.setAction(action);

        List<ResolveInfo> resInfo = pm.queryIntentServices(intent, 32);
        if (resInfo != null && !resInfo.isEmpty())
            return true;

        resInfo = pm.queryBroadcastReceivers(intent, 32);
        if (resInfo != null && !resInfo.isEmpty())
            return true;

        return false;
    }

    /**
     * True when the package has at least one service or, failing that, one broadcast receiver for
     * the action; a null or empty list counts as no match.
     */
    private static boolean resolves(PackageManager pm, String pkgName, String action) {
        Intent intent = new Intent(action).setPackage(pkgName);
        List<ResolveInfo> services = pm.queryIntentServices(intent, 32);
        if (services != null && !services.isEmpty())
            return true;
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 32);
        return receivers != null && !receivers.isEmpty();
    }

    private static class Cmp {
        public String action;
        public int type;
        public Cmp(String a, int t) {
            action = a;
            type = t;
        }
    }
}
