/*
 * Sets isCpuOverUsage from the overheat state that BatteryCPUUsageCollect reports for each
 * package.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.util.BatteryCPUUsageCollect;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class BatteryUsageItem extends BaseExecuteItem {
    private boolean mIsCpuOverUsage;
    /**
     * Shadows the base class's mContext; both are set from the same constructor argument.
     */
    private Context mContext;

    public BatteryUsageItem(PackageManager pm, Context mContext) {
        super(pm, mContext);
        this.mContext = mContext;
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        // Queried on each update, since this item has no prepare step of its own.
        mIsCpuOverUsage = BatteryCPUUsageCollect.getInstance().getOverheatStateByPkgName(pkgName, mContext);
    }

    @Override
    public void updateVariable(Expression exp) {
        exp.setVariable("isCpuOverUsage", mIsCpuOverUsage ? 1.0D : 0.0D);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressBuilder) {
        expressBuilder.variables("isCpuOverUsage");
    }
}
