/*
 * Looks up the network speed of the given package in update and writes it as netSpeed into each
 * expression handed to updateVariable.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.util.NetworkSpeedCollect;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/** {@hide} */
public class NetspeedItem extends BaseExecuteItem {
    /**
     * Holds only the last package's speed, so update must run before updateVariable for the value
     * to match that package.
     */
    private float mNetspeed;

    public NetspeedItem(PackageManager pms, Context context) {
        super(pms, context);
    }

    @Override
    public void update(String packageName, AppRunningRecord record) {
        mNetspeed = NetworkSpeedCollect.getInstance().getSpeedByPkgName(packageName);
    }

    @Override
    public void updateVariable(Expression expression) {
        expression.setVariable("netSpeed", mNetspeed);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("netSpeed");
    }
}
