/*
 * Gathers device-wide state for rules: prepare reads the network type, music playback and battery,
 * update checks whether the package owns the next alarm clock, and updateVariable writes seven
 * variables into an expression. Alarm-awake, memory clean mode and, between prepares, the charged
 * flag come from the public setters. update caches the two alarm flags on the record as strings.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.motorola.mya.performance.service.accelerate.policy.dump.NetworkType;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

final public class SystemItem extends BaseExecuteItem {

    /**
     * Only set through setAlarmAwake; nothing here computes it.
     */
    public boolean mAlarmAwake;
    public boolean mIsCharged;
    public boolean mIsAlarmClock;

    private boolean mIsMobileNetwork = false;
    private boolean mMusicOpen;

    private double mMemoryCleanMode;
    private double mLeftPowerPercentage;

    public SystemItem(PackageManager pms, Context context) {
        super(pms, context);
    }

    public void setAlarmAwake(boolean isAwake) {
        mAlarmAwake = isAwake;
    }

    public boolean isAlarmAwake() {
        return mAlarmAwake;
    }

    /**
     * The next prepare overwrites this from the battery broadcast.
     */
    public void setCharged(boolean isCharged) {
        mIsCharged = isCharged;
    }

    public boolean isMusicOpen() {
        return mMusicOpen;
    }

    public boolean isAlarmClock() {
        return mIsAlarmClock;
    }

    public void setAlarmClock(boolean alarmClock) {
        this.mIsAlarmClock = alarmClock;
    }

    public void setMemoryCleanMode(double memoryCleanMode) {
        mMemoryCleanMode = memoryCleanMode;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("playMusic", "isAlarmAwake", "isAlarmClock");
        expressionBuilder.variables("isCharged", "isMobileNetwork", "memoryCleanMode");
        expressionBuilder.variable("leftPowerPercentage");
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("playMusic",
                mMusicOpen ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        expression.setVariable("isAlarmAwake",
                mAlarmAwake ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        expression.setVariable("isAlarmClock",
                mIsAlarmClock ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        expression.setVariable("isCharged",
                mIsCharged ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        expression.setVariable("isMobileNetwork",
                mIsMobileNetwork ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        expression.setVariable("memoryCleanMode", mMemoryCleanMode);
        expression.setVariable("leftPowerPercentage", mLeftPowerPercentage);
    }

    @Override
    public void prepare(boolean useCache) {
        // network type 1 is mobile data
        if (NetworkType.getNetworkType(mContext) == 1) {
            mIsMobileNetwork = true;
        } else {
            mIsMobileNetwork = false;
        }
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // True when any music stream is active, whichever app plays it.
        mMusicOpen = audio.isMusicActive();
        checkBatteryStatus();
    }

    @Override
    public void update(String packageName, AppRunningRecord record) {
        checkAlarmClock(packageName);
        record.cacheKillValue("alarm", String.valueOf(mAlarmAwake));
        record.cacheKillValue("clock", String.valueOf(mIsAlarmClock));
    }

    private void checkAlarmClock(String packageName) {
        // Reset before each check so a previous package's true does not carry over.
        mIsAlarmClock = false;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo alarmInfo = alarmManager.getNextAlarmClock();
        if (alarmInfo != null) {
            PendingIntent intent =  alarmInfo.getShowIntent();
            // The package owns the alarm only if it created the intent shown for the next alarm
            // clock.
            if (intent != null && TextUtils.equals(packageName, intent.getCreatorPackage())) {
                mIsAlarmClock = true;
            }
        }
    }

    private void checkBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver only returns the current sticky battery broadcast without registering
        // anything.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Full counts as charged as well as charging.
        mIsCharged = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        // While charged the percentage keeps its last computed value, or 0.0 if none was computed
        // yet.
        if (!mIsCharged) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A fraction, not a percent: level 45 of scale 100 gives 0.45; if both extras are
            // missing, -1 / -1 gives 1.0.
            mLeftPowerPercentage = (double) level / scale;
        }
    }
}
