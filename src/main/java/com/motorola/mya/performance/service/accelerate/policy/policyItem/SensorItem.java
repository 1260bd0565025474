/*
 * Supplies dumpSensor, which decides whether the record's uid uses one of the sensors named in
 * SENSOR_NAME, writes that as useAccSensor into the gathered expressions and caches "sensor" on
 * the record. A FastCache entry younger than args[1] minutes returns active at once; otherwise the
 * first call in a pass dumps sensor users when args[2] is VAR_FALSE and delayUpdate looks for the
 * uid. init must run before a dump for SENSOR_NAME to hold any names.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.motorola.mya.performance.service.accelerate.cache.CacheSensorItem;
import com.motorola.mya.performance.service.accelerate.cache.FastCache;
import com.motorola.mya.performance.service.accelerate.policy.dump.DumpSensorService;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public final class SensorItem extends DumpItem {
    /**
     * Static, so names added by init are shared by all instances and each init call appends them
     * again.
     */
    private static ArrayList<String> SENSOR_NAME = new ArrayList<>();
    private ArrayList<Integer> mUseSensorUid = null;
    private boolean mActiveSensor = false;

    private Function mDumpSensor = new Function("dumpSensor", 3) {
        @Override
        public double apply(double... args) {
            CacheSensorItem item = FastCache.getSensorItem(mRecord.getUid());
            if (item != null && item.sensor) {
                long currentTime = System.currentTimeMillis();
                // Whole minutes by integer division, e.g. 90000 ms gives 1, which is then compared
                // with args[1].
                long activeTime = (currentTime - item.time) / 1000 / 60;
                if (activeTime < args[1]) {
                    mActiveSensor = true;
                    updateSensor();
                    return args[0];
                } else {
                    item.sensor = false;
                }
            }
            if (!mUpdateOnce) {
                if (args[2] == LocalOperator.VAR_FALSE) {
                    mUseSensorUid = DumpSensorService.dump(mContext, SENSOR_NAME);
                } else {
                    if (mUseSensorUid != null && !mUseSensorUid.isEmpty()) {
                        //to do
                    }
                }
                mUpdateOnce = true;
            }
            delayUpdate();
            return args[0];
        }
    };

    public SensorItem(PackageManager pms, Context context) {
        super(pms, context);
    }

    @Override
    public Function getFunction() {
        return mDumpSensor;
    }

    @Override
    public void init() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Each sensor type is added only if the device has one, so the list may hold zero, one or
        // two names.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            SENSOR_NAME.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getName());
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null) {
            SENSOR_NAME.add(sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR).getName());
        }
    }

    @Override
    public void prepare(boolean useCache) {
        super.prepare(useCache);
        if (!useCache) {
            mUseSensorUid = null;
        }
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("useAccSensor");
    }

    @Override
    public void delayUpdate() {
        mActiveSensor = false;
        if (mUseSensorUid == null) {
            // No dump yet counts as using a sensor.
            mActiveSensor = true;
        }
        for (int i = 0; mUseSensorUid != null && i < mUseSensorUid.size(); i++) {
            if (mUseSensorUid.get(i) == mRecord.getUid()) {
                mActiveSensor = true;
                // Caches the hit so later calls within args[1] minutes skip the dump.
                FastCache.addSensorCache(mRecord.getUid(), mActiveSensor);
                break;
            }
        }
        updateSensor();
    }

    private void updateSensor() {
        updateVariables("useAccSensor",
                mActiveSensor ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        mRecord.cacheKillValue("sensor", String.valueOf(mActiveSensor));
    }
}
