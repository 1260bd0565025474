/*
 * Base for policy items whose exp4j function dumps system state once per pass and then writes a
 * flag into every expression gathered during that pass. prepare clears the gathered expressions
 * and the once-flag, updateVariable gathers expressions, update stores the package and record that
 * subclasses read, and updateVariables pushes one value to every gathered expression.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;

abstract public class DumpItem extends BaseExecuteItem {

    protected AppRunningRecord mRecord;
    protected String mPkgName;
    protected boolean mUpdateOnce;
    protected ArrayList<Expression> mCurrentExpression;

    public DumpItem(PackageManager pms, Context context) {
        super(pms, context);
        mUpdateOnce = false;
        mCurrentExpression = new ArrayList<>(6);
    }

    @Override
    public void prepare(boolean useCache) {
        mUpdateOnce = false;
        mCurrentExpression.clear();
    }

    /**
     * Sets the variable on each expression gathered since the last prepare; with none gathered it
     * does nothing.
     */
    public void updateVariables(String key, double value) {
        int size = mCurrentExpression.size();
        for (int i = 0; i < size; i++) {
            mCurrentExpression.get(i).setVariable(key, value);
        }
    }

    abstract public void delayUpdate();

    @Override
    public void update(String packageName, final AppRunningRecord record) {
        mPkgName = packageName;
        mRecord = record;
    }

    @Override
    public void updateVariable(Expression expression) {
        mCurrentExpression.add(expression);
    }

}
