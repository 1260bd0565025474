/*
 * Common base for policy items: keeps the PackageManager and Context and gives defaults of no
 * expression function and a no-op prepare and init, so subclasses override only what they use.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import net.objecthunter.exp4j.function.Function;

public abstract class BaseExecuteItem implements IPolicyExecutor {

    protected PackageManager mPm = null;
    protected Context mContext = null;

    public BaseExecuteItem(PackageManager pm, Context mContext) {
        this.mPm = pm;
        this.mContext = mContext;
    }

    public void init() {
    }

    @Override
    public Function getFunction() {
        return null;
    }

    @Override
    public void prepare(boolean timePassed) {}
}
