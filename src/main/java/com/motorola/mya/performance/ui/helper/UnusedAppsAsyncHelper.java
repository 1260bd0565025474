/*
 * Lists installed apps that the storage service reports as unused, sorts them, and asks the
 * service to uninstall them or delete their external data. Service calls go through the
 * MayaStorageManagerProxy singleton. A missing manager makes each call a no-op, and a
 * RemoteException is printed, not thrown. Uninstall results come back through a
 * MayaPackageDeletionObserver, which only logs them. Each entry joins the service's PackageInfo
 * with an AppInfo looked up through ApplicationInfoUtils.
 */
package com.motorola.mya.performance.ui.helper;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.RemoteException;

import com.motorola.mya.performance.service.storage.IMayaPackageDeleteObserver;
import com.motorola.mya.performance.service.storage.MayaStorageManager;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.service.storage.PackageInfo;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnusedAppsAsyncHelper
        extends AsyncHelper<List<UnusedAppsAsyncHelper.UnusedAppInfo>> {
    private LogUtil.Logger logger = LogUtil.getLogger("UnusedAppsAsyncHelper");
    private static final String TAG = "UnusedAppsAsyncHelper";
    /**
     * True on any build whose type is not "user"; it only gates the debug log in onFinish.
     */
    private static final boolean DEBUG = !"user".equals(Build.TYPE);

    private MayaStorageManagerProxy mMayaStorageManagerProxy;

    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_SIZE = 1;
    public static final int SORT_TYPE_LAST_TIME = 2;

    public UnusedAppsAsyncHelper(Activity activity) {
        super(activity);
        initMayaStorageManagerProxy();
    }

    public UnusedAppsAsyncHelper(Fragment fragment) {
        super(fragment);
        initMayaStorageManagerProxy();
    }

    private void initMayaStorageManagerProxy() {
        mMayaStorageManagerProxy = MayaStorageManagerProxy.getInstance();
    }

    /**
     * Wraps one package name in a list so every uninstall goes through delPackages.
     */
    public void delApp(UnusedAppInfo app) {
        List<String> ps = new ArrayList<>();
        ps.add(app.getPackageName());
        delPackages(ps);
    }

    public void delUnusedAppInfos(List<UnusedAppInfo> apps) {
        List<String> ps = new ArrayList<>();
        for (UnusedAppInfo app : apps) {
            ps.add(app.getPackageName());
        }
        delPackages(ps);
    }

    /**
     * A new observer is created for each request. The outcome reaches only its onFinish and
     * onError callbacks, which only log, and this method returns nothing to the caller.
     */
    public void delPackages(List<String> ps) {
        MayaPackageDeletionObserver observer = new MayaPackageDeletionObserver();

        MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                .getMayaStorageManager();
        if (mayaStorageManager == null) {
            logger.w("mayaStorageManager == null");
            return;
        }
        try {
            mayaStorageManager.deleteUnusedApps(ps, observer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, and logs nothing, when the manager is missing.
     */
    public void deleteAppExternalData(String packageName) {
        MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                .getMayaStorageManager();
        if (mayaStorageManager != null) {
            try {
                mayaStorageManager.deleteAppExternalData(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the unused-apps query on a new thread and discards the result, so the caller returns at
     * once. With no manager, no thread is started.
     */
    public void updateSummary() {
        final MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                .getMayaStorageManager();
        if (mayaStorageManager != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        mayaStorageManager.queryUnusedAppsList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Sorts the given list in place and returns the same object; an unknown sort type returns it
     * unchanged.
     */
    public List<UnusedAppInfo> sort(List<UnusedAppInfo> list, int sortTpye) {
        Comparator<UnusedAppInfo> comparator;
        switch (sortTpye) {
            case SORT_TYPE_NAME:
                comparator = new Comparator<UnusedAppInfo>() {
                    private ApplicationInfoUtils applicationInfoUtils = ApplicationInfoUtils.getInstance();

                    @Override
                    public int compare(UnusedAppInfo o1, UnusedAppInfo o2) {
                        // Name order uses the app labels looked up through ApplicationInfoUtils,
                        // compared case-sensitively, not the package names.
                        ApplicationInfoUtils.AppInfo appInfo1 = applicationInfoUtils.getAppInfo(o1.getPackageName());
                        ApplicationInfoUtils.AppInfo appInfo2 = applicationInfoUtils.getAppInfo(o2.getPackageName());
                        return appInfo1.mLabel.compareTo(appInfo2.mLabel);
                    }
                };
                break;
            case SORT_TYPE_SIZE:
                comparator = new Comparator<UnusedAppInfo>() {

                    @Override
                    public int compare(UnusedAppInfo o1, UnusedAppInfo o2) {
                        // Long.compare with the arguments swapped puts the largest app first.
                        return Long.compare(o2.getUsedSizeByte(), o1.getUsedSizeByte());
                    }
                };
                break;
            case SORT_TYPE_LAST_TIME:
                comparator = new Comparator<UnusedAppInfo>() {

                    @Override
                    public int compare(UnusedAppInfo o1, UnusedAppInfo o2) {
                        // Oldest last use comes first, since more days since last use means a
                        // longer time unused.
                        return Long.compare(o2.mPackageInfo.getDaysSinceLastUse(),
                                o1.mPackageInfo.getDaysSinceLastUse());
                    }
                };
                break;
            default:
                return list;
        }
        Collections.sort(list, comparator);
        return list;
    }

    @Override
    protected List<UnusedAppInfo> loadInBackground() {
        List<UnusedAppInfo> unusedAppInfoList = new ArrayList<>();
        List<PackageInfo> unusedAppso = null;
        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                    .getMayaStorageManager();
            if (mayaStorageManager != null) {
                unusedAppso = mayaStorageManager.queryUnusedAppsList();
            } else {
                logger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return unusedAppInfoList;
        }
        if (unusedAppso != null && unusedAppso.size() > 0) {
            for (PackageInfo packageInfo : unusedAppso) {
                UnusedAppInfo unusedAppInfo = new UnusedAppInfo();
                unusedAppInfo.mPackageInfo = packageInfo;
                unusedAppInfo.mAppInfo = ApplicationInfoUtils
                        .getInstance().getAppInfo(packageInfo.getPackageName());
                // Packages whose AppInfo lookup returns null are dropped, so every returned item
                // has a non-null getAppInfo().
                if (unusedAppInfo.mAppInfo != null) {
                    unusedAppInfoList.add(unusedAppInfo);
                }
            }
            return unusedAppInfoList;
        }
        return unusedAppInfoList;
    }


    /**
     * Pairs the service's PackageInfo with the AppInfo looked up for it; both are set only in
     * loadInBackground.
     */
    public static class UnusedAppInfo {

        private PackageInfo mPackageInfo;
        private ApplicationInfoUtils.AppInfo mAppInfo;

        public String getPackageName() {
            return mPackageInfo.getPackageName();
        }

        public long getUsedSizeByte() {
            return mPackageInfo.getPackageSize();
        }

        public long getLastUsedTime() {
            // The time is only as precise as the whole days the service reports: 3 days gives now
            // minus 259,200,000 ms. The long literals keep the product in long arithmetic.
            return System.currentTimeMillis()
                    - mPackageInfo.getDaysSinceLastUse() * 24L * 60L * 60L * 1000L;
        }

        /**
         * Built the same way as getLastUsedTime, from the days since first install.
         */
        public long getInstallTime() {
            return System.currentTimeMillis()
                    - mPackageInfo.getDaysSinceFirstInstall() * 24L * 60L * 60L * 1000L;
        }


        public ApplicationInfoUtils.AppInfo getAppInfo() {
            return mAppInfo;
        }
    }

    /**
     * Binder callback passed to deleteUnusedApps. onError logs the package that failed, and
     * onFinish logs only on debug builds.
     */
    private class MayaPackageDeletionObserver extends IMayaPackageDeleteObserver.Stub {

        public MayaPackageDeletionObserver() {

        }

        @Override
        public void onFinish() {
            if (DEBUG) {
                logger.d("delete app " + " onFinish");
            }
        }

        @Override
        public void onError(String packageName) {
            logger.w("delete app " + " onError" + packageName);
        }
    }

}
