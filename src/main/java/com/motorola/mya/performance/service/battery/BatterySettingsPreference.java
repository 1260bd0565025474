/*
 * Reads and writes two battery switches in Settings.Global through the context's content resolver,
 * with defaults when a key is unset.
 */
package com.motorola.mya.performance.service.battery;

import android.content.Context;
import android.provider.Settings;

public class BatterySettingsPreference {
    Context mContext;
    private static final String ABNORMAL_PROCESS_MODE = "abnormal_process_mode";
    private static final String OPEN_POWER_OPTIMIZATION = "open_power_optimization";
    public BatterySettingsPreference(Context context) {
        mContext = context;
    }

    /**
     * A failed write, such as a SecurityException when the app may not change global settings, is
     * printed and swallowed, so callers see no error.
     */
    public void setAbnormalProcessMode(int value){
        try {
            Settings.Global.putInt(mContext.getContentResolver(), ABNORMAL_PROCESS_MODE,  value);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public int getAbnormalProcessMode(){
        return  Settings.Global.getInt(
                mContext.getContentResolver(), ABNORMAL_PROCESS_MODE, BatteryServiceConstants.ABNORMAL_PROCESS_MODE_USAGE);
    }

    /**
     * An unset key gives 1 and so true; 0 or a negative value gives false.
     */
    public boolean getBatteryPowerOptimizationValue() {
        int value = Settings.Global.getInt(
                mContext.getContentResolver(), OPEN_POWER_OPTIMIZATION, BatteryServiceConstants.POWER_OPTIMIZATION_SWITCH_DEFAULT);
        return value > 0;
    }
}
