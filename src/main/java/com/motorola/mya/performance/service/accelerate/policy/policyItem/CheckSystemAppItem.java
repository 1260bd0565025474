/*
 * Sets isSystemApp to 1 for packages whose installed ApplicationInfo carries FLAG_SYSTEM. prepare
 * builds the list of such packages and update looks each package up in it.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import java.util.ArrayList;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class CheckSystemAppItem extends BaseExecuteItem {

    private boolean isSystemApp = false;
    /**
     * Holds the same PackageManager as the base class's mPm.
     */
    PackageManager packageManager;
    /**
     * Null until the first prepare, so update must not run before it.
     */
    List<String> systemAppList;

    public CheckSystemAppItem(PackageManager pm, Context mContext) {
        super(pm, mContext);
        packageManager = pm;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressBuilder) {
        expressBuilder.variables("isSystemApp");
    }

    @Override
    public void updateVariable(Expression exp) {
        exp.setVariable("isSystemApp", isSystemApp ? 1.0D : 0.0D);
    }

    @Override
    public void prepare(boolean timePassed) {
       // The list is built only when it is null or empty, so packages installed afterwards are not
       // seen.
       getSystemApp();
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        isSystemApp = systemAppList.contains(pkgName);
    }

    private void getSystemApp() {
        if (systemAppList == null || systemAppList.size() == 0) {
            // GET_UNINSTALLED_PACKAGES also returns apps uninstalled with their data kept.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            systemAppList = new ArrayList<>();
            for (ApplicationInfo packageInfo : packages) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemAppList.add(packageInfo.packageName);
                }
            }
        }
    }
}
