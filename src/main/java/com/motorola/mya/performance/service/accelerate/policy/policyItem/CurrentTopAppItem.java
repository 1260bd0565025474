/*
 * Sets isCurrentTopApp to 1 when a package owns the top activity of the most recent running task.
 * Each update asks ActivityManager.getRunningTasks(1) afresh and compares the package name with
 * that activity's package.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class CurrentTopAppItem extends BaseExecuteItem {
    /**
     * Fetched once in the constructor and reused by every update.
     */
    private ActivityManager mManager;
    /**
     * Shadows the base class's mContext; both hold the constructor argument.
     */
    private Context mContext;
    private boolean mIsCurrentTopApp;

    private static LogUtil.Logger mLogger = LogUtil.getLogger(CurrentTopAppItem.class.getSimpleName());

    public CurrentTopAppItem(PackageManager pm, Context mContext) {
        super(pm, mContext);
        this.mContext = mContext;
        mManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        mIsCurrentTopApp = false;
        String topApp = getForegroundApp();
        // A null package name gives false.
        if (pkgName != null && pkgName.equals(topApp)) {
            mIsCurrentTopApp = true;}
    }

    @Override
    public void updateVariable(Expression exp) {
        exp.setVariable("isCurrentTopApp", mIsCurrentTopApp ? 1.0D : 0.0D);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressBuilder) {
        expressBuilder.variables("isCurrentTopApp");
    }

    @SuppressLint("NewApi")
    private String getForegroundApp() {
        // Stays empty when there is no task, no top activity or an exception, so a non-empty
        // package never matches in those cases.
        String pkgName = "";
        ComponentName cn = null;
        try {
            List<ActivityManager.RunningTaskInfo> list = mManager.getRunningTasks(1);
            if (list == null || list.size() < 1)
                return pkgName;
            cn = list.get(0).topActivity;
            if (cn != null) {
                pkgName = cn.getPackageName();
            }
        } catch (Exception e) {
            // Errors are only logged, and the empty name is returned.
            mLogger.e(e.toString());
        }
        return pkgName;
    }
}
