/*
 * Sets isBTConnected to 1 for packages in the Bluetooth-connected set from BTPolicyManager.
 * prepare takes a snapshot of that set and update checks each package against it, so prepare must
 * run first for any package to match.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.dump.BTPolicyManager;
import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class BluetoothItem extends BaseExecuteItem {
    private boolean mIsBTConnected = false;
    private Set<String> mBTConnectedPkgs = null;

    public BluetoothItem(PackageManager pm, Context mContext) {
        super(pm, mContext);
    }

    /**
     * Returns the Bluetooth flag from the last update.
     */
    public boolean isGcm() {
        return mIsBTConnected;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressBuilder) {
        expressBuilder.variables("isBTConnected");
    }

    @Override
    public void updateVariable(Expression exp) {
        exp.setVariable("isBTConnected", mIsBTConnected ? 1.0D : 0.0D);
    }

    @Override
    public void prepare(boolean timePassed) {
        // The set is fetched again on every prepare, whatever timePassed is.
        mBTConnectedPkgs = BTPolicyManager.getInstance(mContext).getBTConnectedPkgs();
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        mIsBTConnected = false;
        // A null package or a missing snapshot leaves the flag false.
        if (pkgName == null || mBTConnectedPkgs == null)
            return;
        for (String connectPkg : mBTConnectedPkgs) {
            if (StringUtils.equals(pkgName, connectPkg)) {
                mIsBTConnected = true;
                return;
            }
        }
    }
}
