/*
 * Runs the app's battery monitoring as an Android service when the battery feature is on. onCreate
 * sets up the engine, the remind manager and the trace helper. init then registers broadcast
 * receivers, a status-mapping observer and a settings observer, and arms an hourly alarm;
 * onDestroy undoes the registrations. Broadcasts, the hourly alarm (delivered through
 * onStartCommand) and package removals mostly hand work to pool or background tasks. Those tasks
 * save traces, rerun the abnormal-app search, remind the user or purge database rows. Clients bind
 * with one action to get an IMayaBatteryManager binder and may register IMayaBatteryListener
 * callbacks, which notifyRemind calls.
 */
package com.motorola.mya.performance.service.battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.common.utils.MayaPermissionDisplay;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.contract.CommonProviderContract;
import com.motorola.mya.performance.database.dao.AppStatusMappingUserDao;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.service.PerformanceServiceApp;
import com.motorola.mya.performance.service.battery.appstatusmapping.AppStatusMappingFactory;
import com.motorola.mya.performance.service.battery.appstatusmapping.AppStatusMappingInterface;
import com.motorola.mya.performance.service.battery.appstatusmapping.AppStatusMappingObserver;
import com.motorola.mya.performance.service.battery.engine.BatteryEngine;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.service.battery.logic.AutoProcessAbnormalAppHelper;
import com.motorola.mya.performance.service.battery.trace.TraceHelper;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.BackgroundRunnable;
import com.motorola.mya.performance.utils.CapacityUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.HourlyUtils;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BatteryPerformanceService extends Service {

    private Context mContext;
    private BatteryEngine mBatteryEngine;
    private RemindManager mRemindManager;
    private AppInstallReceiver mAppInstallReceiver;
    private TraceHelper mTraceHelper;
    /**
     * Callbacks from bound clients. The list is copy-on-write so binder threads can add or remove
     * entries while notifyRemind walks a snapshot.
     */
    private List<IMayaBatteryListener> mListeners = new CopyOnWriteArrayList<>();
    private final LogUtil.Logger mLogger =
            LogUtil.getLogger("BatteryPerformanceService");
    /**
     * Action of the hourly alarm intent built in setHourlyAlarmTimer. onStartCommand acts only on
     * this exact string, so both places must keep using this one constant.
     */
    private static final String ACTION_HOURLY = "com.motorola.mya.performance" +
            ".BatteryPerformanceService.ACTION_HOURLY";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            // A null intent, or one with no action, is ignored before any branch is tried.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Unlocking the screen reruns the reminder decision through remindOrCancelAbnormalApp,
            // wrapped in a BackgroundRunnable.
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                new BackgroundRunnable() {
                    @Override
                    public void run() {
                        remindOrCancelAbnormalApp();
                    }
                };
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // check whether a battery remind is needed for the current level
                int level = CapacityUtils.getRemainingLevel(intent);
                mRemindManager.checkBatteryRemind(level);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                // Connecting power only triggers the old-data purge; nothing else in this receiver
                // reacts to charging.
                handlePowerConnectedAction();
            }
        }
    };

    /**
     * Called when a package's status changes in the remind-to-user mapping. A DISABLED status
     * drops that package's uid from the engine through removeUseAgain; any other value clears the
     * whole engine cache instead. AsyncTask.execute runs the work on the shared serial executor,
     * so these updates run one at a time in arrival order.
     */
    private AppStatusMappingObserver mAppStatusMappingObserver = new AppStatusMappingObserver() {
        @Override
        public void onChange(String pkg, int statusValue) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (statusValue == AppStatusMappingValue.DISABLED.value()) {
                        BatteryEngine.getEngine().removeUseAgain(ApplicationInfoUtils.getInstance()
                                                                         .getUid(pkg));
                    } else {
                        BatteryEngine.getEngine().clearCache();
                    }
                }
            });
        }
    };

    // re-search abnormal apps when the sys config changes
    private ContentObserver mSysConfigContentObserver = new ContentObserver(new Handler()) {
        // The Handler is built during field initialisation on the thread that creates the service,
        // normally the main thread, so this onChange and the re-search run there.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            BatteryEngine.getEngine().reSearch();
        }
    };

    /**
     * Binder handed out by onBind. Its methods run on binder threads and forward to the engine,
     * the remind manager, the status mappings or static threshold helpers.
     */
    private IMayaBatteryManager.Stub mBinder = new IMayaBatteryManager.Stub() {
        @Override
        public Result getLastResult() {
            return mBatteryEngine.getLastResult();
        }

        @Override
        public void clearCache() throws RemoteException {
            mBatteryEngine.clearCache();
        }

        @Override
        public void reSearchAbnormalAppsResult() {
            mBatteryEngine.reSearch();
        }

        @Override
        public Bundle getLastUsageTime(long beginTime, long endTime) {
            HashMap<String, Long> result =
                    mBatteryEngine.getLastUsageTime(beginTime, endTime);
            // A null map from the engine becomes a null Bundle, so callers must expect null rather
            // than an empty Bundle.
            if (result != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BatteryServiceConstants.KEY_PACKAGE_LAST_USAGE_TIME, result);
                return bundle;
            } else {
                return null;
            }
        }

        @Override
        public Bundle getLastUsageTimeDefault(long endTime) {
            // The window ends at endTime and reaches back by the recently-launched interval. With
            // an interval of 3,600,000 ms and an endTime of 10,000,000, the query covers 6,400,000
            // to 10,000,000.
            long beginTime = endTime - AbnormalThresholdHelp
                    .getRecentlyLaunchedIntervalMillisecond();
            HashMap<String, Long> result =
                    mBatteryEngine.getLastUsageTime(beginTime, endTime);

            if (result != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BatteryServiceConstants.KEY_PACKAGE_LAST_USAGE_TIME, result);
                return bundle;
            } else {
                return null;
            }
        }

        @Override
        public boolean isPowerOptimizationOn() {
            return mRemindManager.isPowerOptimizationOn();
        }

        @Override
        public void updateAppStatus(int typeValue, String pkg, int statusValue)
                throws RemoteException {
            AppStatusMappingInterface mapping =
                    AppStatusMappingFactory.getAppStatusMappingImpl(typeValue);
            // An unknown typeValue makes the factory return null, and the call then fails with a
            // RemoteException naming the value. The two methods below use the same check.
            if (mapping == null) {
                throw new RemoteException(
                        "typeValue : " + typeValue + " will return null");
            }
            mapping.updateStatus(pkg, statusValue);

        }

        @Override
        public boolean isAppStatusEnabled(int typeValue, String pkg) throws RemoteException {
            AppStatusMappingInterface mapping =
                    AppStatusMappingFactory.getAppStatusMappingImpl(typeValue);
            if (mapping == null) {
                throw new RemoteException(
                        "typeValue : " + typeValue + " will return null");
            }
            return mapping.isStatusEnabled(pkg);
        }

        @Override
        public int getAppUndefinedStatus(int typeValue) throws RemoteException {
            AppStatusMappingInterface mapping =
                    AppStatusMappingFactory.getAppStatusMappingImpl(typeValue);
            if (mapping == null) {
                throw new RemoteException(
                        "typeValue : " + typeValue + " will return null");
            }
            return mapping.getUndefinedStatus();
        }

        @Override
        public double getTimeReviesLengthSecond() {
            return AbnormalThresholdHelp.getTimeReviesLengthSecond();
        }

        @Override
        public int getAbnormalProcessMode() {
            return mRemindManager.getAbnormalProcessMode();
        }

        @Override
        public boolean getBatteryPowerOptimizationValue() {
            // A fresh preference reader is built on each call, so the global setting is read live
            // rather than cached.
            BatterySettingsPreference pref =
                    new BatterySettingsPreference(getApplicationContext());
            return pref.getBatteryPowerOptimizationValue();
        }

        @Override
        public void registerListener(IMayaBatteryListener listener) {
            BatteryPerformanceService.this.registerListener(listener);
        }

        @Override
        public void unRegisterListener(IMayaBatteryListener listener) {
            BatteryPerformanceService.this.unRegisterListener(listener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A binder is returned only when the battery feature is on and the intent carries the bind
        // action. Any other bind gets null, so that client receives no interface.
        if (intent != null && Feature.supportBattery() &&
                BatteryServiceConstants.ACTION_BIND_BATTERYMANAGER.equals(intent.getAction())) {
            return mBinder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With the feature off nothing is created or registered and the fields stay null.
        // onDestroy checks the same flag, so uninit is skipped in that state.
        if (!Feature.supportBattery()) {
            return;
        }
        mContext = getApplicationContext();
        mTraceHelper = new TraceHelper(mContext);
        // This is the same engine singleton that the observers reach through
        // BatteryEngine.getEngine(), so cache changes made there show up in the binder's results.
        mBatteryEngine = BatteryEngine.getEngine();
        // RemindManager must exist before init. Registering for the sticky BATTERY_CHANGED
        // broadcast can deliver an intent at once, and that branch calls mRemindManager.
        mRemindManager = new RemindManager(mContext, this, mBatteryEngine);
        // Preloaded-app setup runs on the thread pool; onCreate goes on to init without waiting
        // for it.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ApplicationInfoUtils.initPreloadApps(mContext);
            }
        });
        init();
    }

    @Override
    public void onDestroy() {
        if (Feature.supportBattery()) {
            uninit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (ACTION_HOURLY.equals(action) &&
                Feature.supportBattery()) {
            handleHourlyAction();
        }
        // START_NOT_STICKY means the system does not restart a killed service on its own; the next
        // hourly alarm starts it again with a fresh intent.
        return START_NOT_STICKY;
    }

    private void init() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);

        // ACTION_BATTERY_CHANGED is delivered only to receivers registered in code, as here, not
        // to manifest receivers.
        registerReceiver(mReceiver, filter);

        mAppInstallReceiver = new AppInstallReceiver();
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(mAppInstallReceiver, packageFilter);

        // This observer instance is the one removed in uninit(), so both calls must use the same
        // mapping type.
        AppStatusMappingFactory
                .getAppStatusMappingImpl(AppStatusMappingType.TYPE_REMIND_APP_TO_USER)
                .addListener(mAppStatusMappingObserver);

        // notifyForDescendants is false, so only notifications for the exact SysConfig URI reach
        // the observer.
        getContentResolver().registerContentObserver(
                CommonProviderContract.SysConfig.CONTENT_URI, false,
                mSysConfigContentObserver);

        // Arms the first hourly alarm; each hourly run arms the one after it.
        scheduleHourlyAlarm();
    }

    /**
     * Reverses init's registrations. The hourly alarm is left armed, so when it fires it starts
     * the service again through onStartCommand.
     */
    private void uninit() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mAppInstallReceiver != null) {
            unregisterReceiver(mAppInstallReceiver);
        }
        AppStatusMappingFactory.getAppStatusMappingImpl(
                AppStatusMappingType.TYPE_REMIND_APP_TO_USER)
                .removeListener(mAppStatusMappingObserver);

        getContentResolver().unregisterContentObserver(mSysConfigContentObserver);
    }

    private void handleHourlyAction() {

        mLogger.d("handleHourlyAction");
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                //save the power trace with hourly type
                mTraceHelper.saveForHourly();
                // schedule hourly alarm
                scheduleHourlyAlarm();
                // update the permission display info
                MayaPermissionDisplay.getInstance().updatePermission(mContext);

                // reSearch has to come before checkAndProcessAbnormalApp, because the reminder and
                // auto-processing steps read the engine's last result.
                new BackgroundRunnable() {
                    @Override
                    public void run() {
                        // get abnormal applications result
                        mBatteryEngine.reSearch();
                        // notify user and process the abnormal applications
                        checkAndProcessAbnormalApp();
                    }
                };
            }
        });
    }

    private void handleScreenOffAction() {
        mLogger.d("savePowerScreenOff");
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                //save the power trace with screen off type
                mTraceHelper.saveForScreenOff();
            }
        });

    }

    //while during power connected.
    private void handlePowerConnectedAction() {
        mLogger.d("powerConnected");
        new BackgroundRunnable() {
            @Override
            public void run() {
                // delete the data older than 7 days when connecting power
                BatteryInfoDao.getInstance(mContext).clearOut7DayBatteryInfo();
            }
        };
    }

    private void handlePackageUninstalledAction(final String packageName) {
        mLogger.d("uninstallPackage");
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // when app uninstalled, remove its relative items in database,
                // including manual mark battery mode info in database
                AppStatusMappingUserDao
                        .getInstance(PerformanceServiceApp.getApplication())
                        .deleteByPackageName(
                                packageName,
                                AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value());
                // removeUninstallPackage returns the uid of the removed package. That uid goes to
                // removeUseAgain before the reminder state is refreshed.
                int uid = BatteryInfoDao.getInstance(mContext)
                        .removeUninstallPackage(packageName);
                BatteryEngine.getEngine().removeUseAgain(uid);
                remindOrCancelAbnormalApp();
            }
        });
    }

    private void scheduleHourlyAlarm() {
        // schedule the hourly alarm at the aligned time of the next hour
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR adds one hour to now. For example, a call at 10:25 gives 11:25, which
        // alignHourlyTime then turns into the trigger time.
        calendar.add(Calendar.HOUR, 1);
        long time = HourlyUtils.alignHourlyTime(calendar.getTimeInMillis());
        LogUtil.getLogger().d("scheduleHourlyAlarm: " + time);
        setHourlyAlarmTimer(time);
    }

    /**
     * The intent targets this service with ACTION_HOURLY and request code 0, so every call builds
     * a matching PendingIntent. FLAG_CANCEL_CURRENT and the explicit cancel drop any earlier one,
     * leaving at most one hourly alarm armed.
     */
    private void setHourlyAlarmTimer(long triggerAtTime) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, BatteryPerformanceService.class);
        intent.setAction(ACTION_HOURLY);
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
        // setExact fires at the given time rather than inside a batching window.
        alarmManager.setExact(AlarmManager.RTC, triggerAtTime, pendingIntent);
    }

    /**
     * Get abnormal applications result and decide whether to notify or not and auto process.
     */
    private void checkAndProcessAbnormalApp() {
        // In the forbid mode, or with power optimization off, the method returns before any
        // reminder, auto-processing or checkin happens.
        if (mRemindManager.getAbnormalProcessMode()
                == BatteryServiceConstants.ABNORMAL_PROCESS_MODE_FORBID) {
            return;
        }
        if (!mRemindManager.isPowerOptimizationOn()) {
            return;
        }
        mBatteryEngine.getLastResult();
        // notify the abnormal app to user
        mRemindManager.checkNeedRemind();
        // auto process the abnormal apps
        AutoProcessAbnormalAppHelper autoForbidden = new AutoProcessAbnormalAppHelper();
        autoForbidden.autoProcess();

        // Upload manual battery mode apps
        checkinManualAbnormalApps();
    }

    /**
     * Sends one checkin event named co that lists each manual-mode app once. Entries are
     * de-duplicated by uid, keeping the first one seen, and each gets a count of 1. For example,
     * uids 1001, 1001, 1002 yield two packages, each being the first package name of its entry.
     */
    private void checkinManualAbnormalApps() {
        Result result = mBatteryEngine.getLastResult();
        CheckinManager checkinManager =
                new CheckinManager(PerformanceServiceApp.getApplication(), "Performance");

        List<BatteryHourlyCountInfo> manualApps = result.manualApps;
        if (!manualApps.isEmpty()) {
            // filter duplicate apps sharing the same uid
            Set<Integer> uniqueUid = new HashSet<>();
            List<BatteryHourlyCountInfo> uniqueApps = new ArrayList<>();
            for (BatteryHourlyCountInfo app : result.manualApps) {
                if (!uniqueUid.contains(app.uid)) {
                    uniqueUid.add(app.uid);
                    uniqueApps.add(app);
                }
            }
            int eventCount = uniqueApps.size();
            long[] counts = new long[eventCount];
            String[] packages = new String[eventCount];
            for (int i = 0; i < eventCount; i++) {
                counts[i] = 1;
                packages[i] = BatteryInfo.getFirstPackageName(uniqueApps.get(i).packages);
            }

            checkinManager.logEvent("co", packages,
                    counts, CheckinManager.ATTRIBUTE_VALUES);
        }
    }

    /**
     * Calls every registered listener with the alarm flag. A DeadObjectException drops that entry,
     * which the copy-on-write list allows mid-loop. Other remote errors are only logged, and the
     * listener is kept. DeadObjectException is caught first because it is a RemoteException
     * subclass.
     */
    public void notifyRemind(boolean alarm) {
        for (IMayaBatteryListener listener : mListeners) {
            try {
                listener.notifyRemind(alarm);
            } catch (DeadObjectException e) {
                // The client's process has died; it will not unregister itself.
                mListeners.remove(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
                mLogger.e("notifyRemind error : " +
                        e.getMessage());
            }
        }
    }

    /**
     * There is no duplicate check: a listener registered twice is notified twice, and one
     * unRegisterListener call removes only its first entry.
     */
    public void registerListener(IMayaBatteryListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterListener(IMayaBatteryListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Delegates to RemindManager.remind; it is used after an unlock and after an uninstall to
     * refresh the reminder state.
     */
    private void remindOrCancelAbnormalApp() {
        mRemindManager.remind();
    }

    //When after uninstalling app, remove relates db info
    private class AppInstallReceiver extends BroadcastReceiver {
        public AppInstallReceiver() {
        }

        /**
         * Only a true uninstall gets through. For intent data such as package:com.example.app, the
         * scheme-specific part is com.example.app, and that name is passed to the uninstall
         * cleanup.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // An update also sends PACKAGE_REMOVED, with EXTRA_REPLACING; the app stays installed.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                handlePackageUninstalledAction(packageName);
            }
        }
    }
}
