/*
 * Supplies the dumpWindow function, which on its first call in a pass, when its third argument is
 * VAR_FALSE, dumps the packages that own floating windows, then sets floatWindow in every gathered
 * expression and caches "fw" on the record. The function returns its first argument unchanged, so
 * inside a rule it acts as a pass-through whose side effect sets the variable. update must run
 * before the function, since delayUpdate reads mPkgName and mRecord.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.dump.DumpFloatWindow;
import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

/** detect a variable is floating window. {@hide} */
public final class FloatWindowItem extends DumpItem {
    private final Function mDumpWindow = new Function("dumpWindow", 3) {
        @Override
        public double apply(double... args) {
            // Only the first call after prepare may dump; later calls in the same pass reuse
            // mFloatWindows.
            if (!mUpdateOnce) {
                if (args[2] == LocalOperator.VAR_FALSE) {
                    mFloatWindows = DumpFloatWindow.dump(mContext);
                } else {
                    if (mFloatWindows != null && !mFloatWindows.isEmpty()) {
                        // to do
                    }
                }
                mUpdateOnce = true;
            }
            delayUpdate();
            return args[0];
        }
    };
    private ArrayList<String> mFloatWindows = null;
    private boolean mActiveFloatWindow = false;

    public FloatWindowItem(PackageManager pms, Context context) {
        super(pms, context);
    }

    @Override
    public Function getFunction() {
        return mDumpWindow;
    }

    @Override
    public void init() {
        // to do
    }

    @Override
    public void prepare(boolean useCache) {
        super.prepare(useCache);
        // With useCache true the previous dump survives into the new pass.
        if (!useCache) {
            mFloatWindows = null;
        }
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressionBuilder) {
        expressionBuilder.variables("floatWindow");
    }

    @Override
    public void delayUpdate() {
        mActiveFloatWindow = false;
        // No dump yet counts as active, so a package is treated as having a floating window when
        // the list was never fetched.
        if (mFloatWindows == null) {
            mActiveFloatWindow = true;
        }
        for (int i = 0; mFloatWindows != null && i < mFloatWindows.size(); i++) {
            if (StringUtils.equals(mFloatWindows.get(i), mPkgName)) {
                mActiveFloatWindow = true;
                break;
            }
        }
        updateFloatWindow();
    }

    private void updateFloatWindow() {
        updateVariables("floatWindow",
                mActiveFloatWindow ? LocalOperator.VAR_TRUE : LocalOperator.VAR_FALSE);
        mRecord.cacheKillValue("fw", String.valueOf(mActiveFloatWindow));
    }

}
