/*
 * Reports whether the current package has a widget, both as the exp4j variable haveWidget (1 or 0)
 * and as the cached "widget" string. The dumpWidget function fills the package list only while the
 * inherited mUpdateOnce flag is clear, then recomputes the result. It returns its first argument
 * unchanged.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.dump.DumpWidget;

import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public final class WidgetItem extends DumpItem {
    private ArrayList<String> mPkgList = null;
    private boolean mHaveWidget = false;

    private Function mDumpWidget = new Function("dumpWidget", 2) {
        public double apply(double... args){
            if (!mUpdateOnce){
                // A second argument of 0 forces a fresh dump; any other value keeps the list
                // already held.
                if (args[1] == 0){
                    mPkgList = DumpWidget.dump(mContext);
                } else {
                    if (mPkgList != null) {
                        mPkgList.isEmpty();
                    }
                }
                mUpdateOnce = true;
            }
            delayUpdate();
            return args[0];
        }
    };

    public WidgetItem(PackageManager pm, Context context) {
        super(pm, context);
    }

    @Override
    public void prepare(boolean criticalFlag){
        super.prepare(criticalFlag);
        if (!criticalFlag){
            // A non-critical prepare drops the list, so unless the next call dumps again, the list
            // stays null.
            mPkgList = null;
        }
    }

    public Function getFunction() {
        return mDumpWidget;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("haveWidget");
    }

    @Override
    public void delayUpdate() {
        // Nothing is published until dumpWidget has run in the current cycle.
        if(!mUpdateOnce) {
            return;
        }

        mHaveWidget = false;
        if (mPkgList == null) {
            // A null list, meaning no dump is available, is treated as having a widget, e.g. a
            // non-zero second argument right after a non-critical prepare yields haveWidget 1.
            mHaveWidget = true;
        }
        if (mPkgList != null) {
            mHaveWidget = mPkgList.contains(mPkgName);
        }
        updateVariables("haveWidget", mHaveWidget ? 1 : 0);
        mRecord.cacheKillValue("widget", String.valueOf(mHaveWidget));
    }
}
