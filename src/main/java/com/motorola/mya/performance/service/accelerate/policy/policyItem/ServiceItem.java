/*
 * Reads service uptime, foreground state and whether services exist from the record in update,
 * caches the uptime as "active", and writes all three into each expression handed to
 * updateVariable. Its isBindOtherUid function checks on demand whether any of the package's
 * services is bound by another uid.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.dump.DumpServices;
import com.motorola.mya.performance.service.accelerate.policy.dump.ServiceRecord;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

final public class ServiceItem extends DumpItem {
    private long mActiveTime = 0;
    private boolean mIsForeground = false;
    private boolean mHaveServices = false;

    private Function mIsBindOtherUid = new Function("isBindOtherUid", 2) {
        @Override
        public double apply(double... args) {
            // Only an exact 1.0, as the LocalOperator operators return, triggers the dump; the
            // second argument is never read.
            if (args[0] == 1.0) {
                // Dumps on every call with a true first argument, since there is no once-flag
                // here.
                ArrayList<ServiceRecord> records = DumpServices.dump(mContext, mPkgName);
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).isBindOtherUid()) {
                        return 1.0;
                    }
                }
            }
            return 0.0;
        }
    };

    public ServiceItem(PackageManager pms, Context context) {
        super(pms, context);
    }

    @Override
    public Function getFunction() {
        return mIsBindOtherUid;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        //isBindOtherUid in dump
        expressionBuilder.variables("serviceActiveTime", "isForeground");
        expressionBuilder.variable("haveServices");
    }

    @Override
    public void update(String packageName, final AppRunningRecord record) {
        super.update(packageName, record);
        // Uptime in whole minutes by integer division: 125000 ms gives 2.
        mActiveTime = record.getServiceUptime() / 1000 / 60;
        mIsForeground = record.isForeground();
        mHaveServices = record.haveServices();
        // The cached value is the minute count, not milliseconds.
        record.cacheKillValue("active", String.valueOf(mActiveTime));
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("serviceActiveTime", mActiveTime);
        expression.setVariable("isForeground",
                mIsForeground ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        expression.setVariable("haveServices",
                mHaveServices ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
    }

    @Override
    public void delayUpdate() {
        //no need
    }
}
