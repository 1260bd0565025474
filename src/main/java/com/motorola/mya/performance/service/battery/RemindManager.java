/*
 * Decides whether to show or withdraw a battery-usage reminder through the owning
 * BatteryPerformanceService. checkBatteryRemind takes the battery level. Outside 15–50 it
 * withdraws any shown reminder. At 15–30 it wraps checkNeedRemind in a BackgroundRunnable, which
 * skips while the keyguard is locked and otherwise calls remind. remind requires the usage
 * abnormal-process mode and power optimization to be on. It then turns the engine's last Result
 * into a bit set of SearchType flags, applies per-type cool-downs stored in RemindPreference,
 * rechecks the level and notifies the service.
 */
package com.motorola.mya.performance.service.battery;

import android.app.KeyguardManager;
import android.content.Context;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.service.battery.engine.BatteryEngine;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.service.battery.engine.SearchType;
import com.motorola.mya.performance.utils.BackgroundRunnable;
import com.motorola.mya.performance.utils.CapacityUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.List;

class RemindManager {
    /**
     * Above this level any reminder is withdrawn; levels 31 through 50 neither show nor withdraw
     * anything.
     */
    private static final int BATTERY_LEVEL_HEADUP_CANCEL = 50;
    /**
     * A reminder is shown only when the level lies between MIN and MAX inclusive; below MIN it is
     * withdrawn.
     */
    private static final int BATTERY_LEVEL_HEADUP_MAX = 30;
    private static final int BATTERY_LEVEL_HEADUP_MIN = 15;
    /**
     * One hour in milliseconds, the least gap allowed between two rapid reminders.
     */
    private final int MIN_REMIND_TIME = 3600000;
    private BatteryEngine mBatteryEngine;
    private BatterySettingsPreference mBatterySettingsPreference;
    private Context mContext;
    /**
     * True after notifyRemind and false after a withdrawal, so the service hears about a
     * withdrawal only when a reminder was actually up.
     */
    private boolean mHasRemind = false;
    private RemindPreference mPreference;
    private BatteryPerformanceService mService;
    private LogUtil.Logger logger = LogUtil.getLogger(RemindManager.class.getSimpleName());

    public RemindManager(Context context, BatteryPerformanceService service, BatteryEngine batteryEngine) {
        this.mContext = context;
        this.mPreference = new RemindPreference(context);
        this.mBatterySettingsPreference = new BatterySettingsPreference(this.mContext);
        this.mService = service;
        this.mBatteryEngine = batteryEngine;
    }

    /**
     * Builds a bit set from the engine's last Result. ALWAYS and RAPID are set when any manual app
     * has that search type. USELESS is set only when the summed hourly GPS, wake lock, mobile
     * radio and Wi-Fi mAh of all USELESS apps exceeds the device background total. An empty or
     * null list gives NONE. Example: two USELESS apps at 3 and 4 mAh against a total of 5 sum to 7
     * and set USELESS, while 2 and 2 do not.
     */
    private int getRemindFlag() {
        Result result = this.mBatteryEngine.getLastResult();
        int remind = SearchType.NONE.value();
        List<BatteryHourlyCountInfo> manualApps = result.manualApps;
        if (manualApps == null || manualApps.isEmpty()) {
            return remind;
        }
        double sumHourlyPower = 0.0d;
        for (BatteryHourlyCountInfo batteryHourlyCountInfo : manualApps) {
            if (SearchType.USELESS.equals(batteryHourlyCountInfo.searchType)) {
                sumHourlyPower = sumHourlyPower + batteryHourlyCountInfo.hourlyGpsPowerMah + batteryHourlyCountInfo.hourlyWakeLockPowerMah + batteryHourlyCountInfo.hourlyMobileRadioPowerMah + batteryHourlyCountInfo.hourlyWifiPowerMah;
            } else if (SearchType.ALWAYS.equals(batteryHourlyCountInfo.searchType)) {
                if ((SearchType.ALWAYS.value() & remind) != SearchType.ALWAYS.value()) {
                    remind = SearchType.ALWAYS.value() | remind;
                }
            } else if (SearchType.RAPID.equals(batteryHourlyCountInfo.searchType) && (SearchType.RAPID.value() & remind) != SearchType.RAPID.value()) {
                remind = SearchType.RAPID.value() | remind;
            }
        }
        if (sumHourlyPower > AbnormalThresholdHelp.getDeviceBgTotalMAh() && (SearchType.USELESS.value() & remind) != SearchType.USELESS.value()) {
            remind |= SearchType.USELESS.value();
        }
        return remind;
    }

    public void checkBatteryRemind(int batteryLevel) {
        if (LogUtil.DEBUG) {
            this.logger.d("checkBatteryRemind level : " + batteryLevel);
        }
        // Example: level 60 or 10 withdraws the reminder; 40 matches neither branch and leaves the
        // state as it is; 20 runs the check in the background.
        if (batteryLevel > BATTERY_LEVEL_HEADUP_CANCEL || batteryLevel < BATTERY_LEVEL_HEADUP_MIN) {
            cancelRemind();
            return;
        }
        if (batteryLevel >= BATTERY_LEVEL_HEADUP_MIN && batteryLevel <= BATTERY_LEVEL_HEADUP_MAX) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    RemindManager.this.checkNeedRemind();
                }
            };
        }
    }

    public void checkNeedRemind() {
        // While the keyguard is locked nothing is shown or withdrawn; the check simply ends.
        if (((KeyguardManager) this.mContext.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
            this.logger.i("isKeyguardLocked true");
        } else {
            remind();
        }
    }

    private boolean remindSetting() {
        // Both conditions must hold; when either fails, remind withdraws any shown reminder.
        return getAbnormalProcessMode() == BatteryServiceConstants.ABNORMAL_PROCESS_MODE_USAGE && isPowerOptimizationOn();
    }

    /**
     * RAPID takes precedence: when its bit is set, the USELESS/ALWAYS cool-down is never
     * consulted. A rapid reminder passes once more than an hour has gone by since the stored rapid
     * time. Example: a rapid reminder 30 minutes ago gives 1,800,000 ms, which is not above
     * 3,600,000, so the result is false. With no stored time the default 0 makes the gap the whole
     * current time, which passes.
     */
    public boolean remindPolicy(int remindResult) {
        boolean allowed = true;
        if ((SearchType.RAPID.value() & remindResult) == SearchType.RAPID.value()) {
            long lastUniRemindTime = this.mPreference.getRapidRemindTime();
            if (System.currentTimeMillis() - lastUniRemindTime > MIN_REMIND_TIME) {
                return true;
            }
            return false;
        } else if ((SearchType.USELESS.value() & remindResult) == SearchType.USELESS.value() || (remindResult & SearchType.ALWAYS.value()) == SearchType.ALWAYS.value()) {
            long lastUselessAlwaysRemindTime = this.mPreference.getUselessAlwaysRemindTime();
            // The interval is in seconds, hence the factor of 1000; a gap exactly equal to the
            // interval still blocks the reminder.
            if (((long) AbnormalThresholdHelp.getTimeReviesIntervalSecond()) * 1000 >= System.currentTimeMillis() - lastUselessAlwaysRemindTime) {
                allowed = false;
            }
            return allowed;
        } else {
            return false;
        }
    }

    public void remind() {
        if (!remindSetting()) {
            this.logger.i("remindSetting is false");
            cancelRemind();
            return;
        }
        int remindResult = getRemindFlag();
        if (remindResult == SearchType.NONE.value()) {
            this.logger.i("remind == none");
            cancelRemind();
        } else if (!remindPolicy(remindResult)) {
            this.logger.i("remind policy is false");
        } else {
            // The level is read again so that a reminder appears only while the level is 15–30 at
            // this moment; outside that range the method returns without withdrawing anything.
            int batteryLevel = CapacityUtils.getRemainingLevel(this.mContext.getApplicationContext());
            if (batteryLevel < BATTERY_LEVEL_HEADUP_MIN || batteryLevel > BATTERY_LEVEL_HEADUP_MAX) {
                this.logger.i("remind now batteryLevel:" + batteryLevel);
                return;
            }
            // The time is stored before notifying, and only in the slot of the type with
            // precedence, matching remindPolicy: a result with both RAPID and USELESS updates only
            // the rapid time.
            if ((SearchType.RAPID.value() & remindResult) == SearchType.RAPID.value()) {
                this.mPreference.setRapidRemindTime(System.currentTimeMillis());
            } else if ((SearchType.USELESS.value() & remindResult) == SearchType.USELESS.value() || (SearchType.ALWAYS.value() & remindResult) == SearchType.ALWAYS.value()) {
                this.mPreference.setUselessAlwaysRemindTime(System.currentTimeMillis());
            }
            notifyRemind();
        }
    }

    private void notifyRemind() {
        this.mHasRemind = true;
        this.mService.notifyRemind(true);
    }

    private void cancelRemind() {
        if (LogUtil.DEBUG) {
            this.logger.d("cancelRemind hasRemind: " + this.mHasRemind);
        }
        // Sends the withdrawal only when a reminder was shown, so repeated cancels send at most
        // one false.
        if (this.mHasRemind) {
            this.mService.notifyRemind(false);
            this.mHasRemind = false;
        }
    }

    /**
     * Read from BatterySettingsPreference on every call, so a settings change applies at the next
     * remind.
     */
    public int getAbnormalProcessMode() {
        return this.mBatterySettingsPreference.getAbnormalProcessMode();
    }

    public boolean isPowerOptimizationOn() {
        return this.mBatterySettingsPreference.getBatteryPowerOptimizationValue();
    }
}
