/*
 * Sets isWhiteList to 1 for a package present in the BoostUpWhite table and to 0 otherwise.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.dao.BoostUpWhiteDao;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class AvatarItem extends BaseExecuteItem {
    private boolean mIsWhiteList = false;

    public AvatarItem(PackageManager pm, Context mContext) {
        super(pm, mContext);
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder eb) {
        eb.variables("isWhiteList");
    }

    @Override
    public void updateVariable(Expression exp) {
        exp.setVariable("isWhiteList", mIsWhiteList ? 1.0D : 0.0D);
    }

    @Override
    public void update(String pkgName, AppRunningRecord record) {
        mIsWhiteList = false;
        // The table is queried on every update, so each package check reads it afresh; matching is
        // exact via equals and stops at the first hit.
        List<BoostUpWhite> list = BoostUpWhiteDao.getInstance().query(null);
        for (BoostUpWhite item : list) {
            if (pkgName.equals(item.packageName)) {
                mIsWhiteList = true;
                return;
            }
        }
    }
}
