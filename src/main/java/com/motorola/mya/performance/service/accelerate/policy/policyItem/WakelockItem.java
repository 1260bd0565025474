/*
 * Reports whether the current record's uid is covered by a protecting wakelock, both as the exp4j
 * variable useWakelock (1 or 0) and as the cached "wakelock" string. The dumpWakelock function
 * runs while an expression is evaluated. It fetches the wakelock dump only while the inherited
 * mUpdateOnce flag is clear, then recomputes the flag for the current record. It returns its first
 * argument unchanged, so it can wrap a value inside a policy expression.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.dump.DumpPower;
import com.motorola.mya.performance.service.accelerate.policy.dump.WakelockRecord;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public final class WakelockItem extends DumpItem {
    private boolean mActiveWakelock = false;
    private ArrayList<WakelockRecord> mUseWakelockUid = null;

    /**
     * Declared with two arguments; only the first is used, as the return value.
     */
    private Function mDumpWakelock = new Function("dumpWakelock", 2) {
        public double apply(double... args){
            if (!mUpdateOnce){
                mUseWakelockUid = DumpPower.dump(mContext);
                mUpdateOnce = true;
            }
            delayUpdate();
            return args[0];
        }
    };

    public WakelockItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    public Function getFunction() {
        return mDumpWakelock;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("useWakelock");
    }

    @Override
    public void delayUpdate() {
        mActiveWakelock = false;
        if (mUseWakelockUid != null) {
            for (int i = 0; i < mUseWakelockUid.size(); i++) {
                // The first protecting record is enough, so the scan stops there.
                if (mUseWakelockUid.get(i).isProtect(mRecord.getUid())) {
                    mActiveWakelock = true;
                    break;
                }
            }
        }
        updateWakelock();
    }

    private void updateWakelock() {
        updateVariables("useWakelock", mActiveWakelock ? 1 : 0);
        mRecord.cacheKillValue("wakelock", String.valueOf(mActiveWakelock));
    }
}
