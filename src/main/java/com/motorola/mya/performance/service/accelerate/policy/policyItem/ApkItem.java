/*
 * Turns facts about one app package into exp4j variables for a policy expression.
 * setExpressBuilderVar declares the thirteen names. prepare gathers device-wide data: the current
 * hour, mail handlers, input methods, the default SMS app and home launchers. update derives the
 * per-package fields from an AppRunningRecord and those lists, and caches some values on the
 * record. updateVariable then copies the fields into an Expression. The calls must come in that
 * order, since update reads the lists prepare fills and updateVariable reads what update set.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.motorola.mya.performance.service.accelerate.cache.CachePkgItem;
import com.motorola.mya.performance.service.accelerate.cache.FastCache;
import com.motorola.mya.performance.service.accelerate.policy.util.PkgUtil;
import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;
import com.motorola.mya.performance.service.accelerate.policy.util.SystemUtil;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class ApkItem extends BaseExecuteItem {
    private boolean mIsInput = false;
    private boolean mIsMail = false;
    private boolean mIsSms = false;
    private boolean mIsGcm = false;
    private boolean mIsLauncher;
    /**
     * Packages with an activity that handles a mailto SENDTO intent; rebuilt in prepare.
     */
    private List<String> mMailList = new ArrayList<>(5);
    /**
     * Either the default input method's package alone or, when it cannot be matched, every enabled
     * input method package.
     */
    private List<String> mInputList = new ArrayList<>(2);
    private String mDefaultSms = null;
    private List<String> mLaunchers = new ArrayList<>(2);

    /**
     * Recent-list position from the record, or Integer.MAX_VALUE when the record's position is 0.
     */
    private int mRunPos = 0;
    private int mImportance = 0;
    private boolean mTask;
    private boolean mRecent;
    private int mAdjvalue = -1;
    private int mMemUse = 0;
    private int mSystemMemPer = 0;
    /**
     * Hour of day, 0 to 23, read at each prepare.
     */
    private int mNowHour;

    private static LogUtil.Logger mLogger = LogUtil.getLogger(ApkItem.class.getSimpleName());

    public ApkItem(PackageManager pm, Context mContext) {
        super(pm, mContext);
    }

    public boolean isGcm() {
        return mIsGcm;
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder expressBuilder) {
        // These names must match those set in updateVariable; an expression that uses a name not
        // declared here fails to build.
        expressBuilder.variables("isDefaultInputMethod");
        expressBuilder.variables("isSms");
        expressBuilder.variables("isMailApp");
        expressBuilder.variables("runPos");
        expressBuilder.variables("importance");
        expressBuilder.variables("nowHour");
        expressBuilder.variables("task");
        expressBuilder.variables("recent");
        expressBuilder.variables("isGcm");
        expressBuilder.variables("isLauncher");
        expressBuilder.variables("adjvalue");
        expressBuilder.variables("memUse");
        expressBuilder.variables("systemMemPer");
    }

    @Override
    public void updateVariable(Expression exp) {
        // Booleans become 1.0 or 0.0 because exp4j variables are doubles.
        exp.setVariable("isDefaultInputMethod", mIsInput ? 1.0D : 0.0D);
        exp.setVariable("isMailApp", mIsMail ? 1.0D : 0.0D);
        exp.setVariable("isSms", mIsSms ? 1.0D : 0.0D);
        exp.setVariable("runPos", mRunPos);
        exp.setVariable("importance", mImportance);
        exp.setVariable("nowHour", mNowHour);
        exp.setVariable("task", mTask ? 1.0D : 0.0D);
        exp.setVariable("recent", mRecent ? 1.0D : 0.0D);
        exp.setVariable("isGcm", mIsGcm ? 1.0D : 0.0D);
        exp.setVariable("isLauncher", mIsLauncher ? 1.0D : 0.0D);
        exp.setVariable("adjvalue", mAdjvalue);
        exp.setVariable("memUse", mMemUse);
        exp.setVariable("systemMemPer", mSystemMemPer);
    }

    public void prepare(boolean timePassed) {
        Calendar calender = Calendar.getInstance();
        mNowHour = calender.get(Calendar.HOUR_OF_DAY);

        // The lists are rebuilt when timePassed is false or either list is empty; otherwise the
        // lists from an earlier call are reused, along with the default SMS package.
        if (!timePassed || mMailList.isEmpty() || mInputList.isEmpty()) {
            mMailList.clear();
            mInputList.clear();
            // A SENDTO intent with mailto data and email extras, so queryIntentActivities returns
            // the apps that can compose mail.
            Intent temp = new Intent();
            temp.setAction("android.intent.action.SENDTO");
            temp.putExtra("android.intent.extra.EMAIL", "a@1.com");
            temp.putExtra("android.intent.extra.SUBJECT", "");
            temp.putExtra("android.intent.extra.TEXT", "");
            temp.setData(Uri.parse("mailto:a@1.com"));

            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(temp, 0);
            if (resolveInfos != null) {
                for (int i = 0; i < resolveInfos.size(); i++) {
                    // Results without activityInfo are skipped.
                    if (resolveInfos.get(i).activityInfo != null) {
                        mMailList.add(resolveInfos.get(i).activityInfo.packageName);
                    }
                }
            }

            mInputList = getCurrentInputMethod(mContext);
            mDefaultSms = Telephony.Sms.getDefaultSmsPackage(mContext);
        }

        // Launchers are queried again on every prepare, whatever timePassed is.
        mLaunchers = getInstalledLauncher(mContext);
    }

    public void update(String pkgName, AppRunningRecord record) {
        // All flags are reset first so nothing carries over from the previous package.
        mIsInput = false;
        mIsMail = false;
        mIsSms = false;
        mIsGcm = false;
        mIsLauncher = false;
        // A position of 0 means the app is not in the recent list, so it gets the largest value:
        // position 3 stays 3, position 0 becomes 2147483647.
        mRunPos = record.recentPosition == 0 ? Integer.MAX_VALUE : record.recentPosition;
        mImportance = record.getMaxImportance();
        mTask = record.getTaskNum() > 0;
        if (LogUtil.DEBUG) mLogger.d( "For " + pkgName + " runPos = " + mRunPos + " importance = " + mImportance);
        mRecent = record.recentPosition > 0;
        mIsSms = StringUtils.equals(pkgName, mDefaultSms);
        mAdjvalue = record.getAdjvalueForApp(mContext);
        mMemUse = record.getUsedMem(mContext);
        mSystemMemPer = PkgUtil.getUsedPercentage(mContext);
        // cacheKillValue stores each value as a string on the record; here that is the hour,
        // launcher membership and the GCM flag.
        record.cacheKillValue("nowHour", String.valueOf(mNowHour));

        record.cacheKillValue("launcher", String.valueOf(mLaunchers.contains(pkgName)));
        // On a cache miss SystemUtil.isKillApp is called with its result ignored, and the cache is
        // read again; if the entry is still missing, mIsGcm stays false.
        CachePkgItem pkgItem = FastCache.getKillAppName(pkgName);
        if (pkgItem == null) {
            SystemUtil.isKillApp(mContext,pkgName);
            pkgItem = FastCache.getKillAppName(pkgName);
        }
        if (pkgItem != null) {
            mIsGcm = pkgItem.isGcm;
        }
        record.cacheKillValue("isGcm", String.valueOf(mIsGcm));
        // Each loop returns on its first match, so at most one of mIsLauncher, mIsInput and
        // mIsMail becomes true, with launcher before input before mail.
        for (int i = 0; i < mLaunchers.size(); i++) {
            if (StringUtils.equals(pkgName, mLaunchers.get(i))) {
                mIsLauncher = true; return;
            }
        }
        for (int i = 0; i < mInputList.size(); i++) {
            if (StringUtils.equals(pkgName, mInputList.get(i))) {
                mIsInput = true; return;
            }
        }
        for (int i = 0; i < mMailList.size(); i++) {
            if (StringUtils.equals(pkgName, mMailList.get(i))) {
                mIsMail = true; return;
            }
        }
    }

    /**
     * The secure setting default_input_method holds a component of the form package/class. The
     * part before the first "/" is compared, ignoring case, with each enabled input method's
     * package. For "com.example.ime/.Service" the result is ["com.example.ime"] if that package is
     * enabled; otherwise it is the full enabled list from getInputMethodPkg.
     */
    private List<String> getCurrentInputMethod(Context context) {
        String currentInputMethod = "";
        List<String> list = new ArrayList<>();
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
        String[] defaultInputMethodPkg = defaultInputMethod.split("/");
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeInputList = imeManager.getEnabledInputMethodList();
        for (InputMethodInfo method : imeInputList) {
            if (defaultInputMethodPkg[0].equalsIgnoreCase(method.getPackageName())) {
                currentInputMethod = method.getPackageName(); break;
            }
        }
        if (TextUtils.isEmpty(currentInputMethod)) {
            list = getInputMethodPkg(context);
        } else {
            list.add(currentInputMethod);
        }
        return list;
    }

    /**
     * Package of every enabled input method, in the order InputMethodManager returns them, with
     * duplicates kept.
     */
    private List<String> getInputMethodPkg(Context mContext) {
        List<String> list = new ArrayList<>();
        InputMethodManager imeManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeInputList = imeManager.getEnabledInputMethodList();
        for (InputMethodInfo method : imeInputList) {
            list.add(method.getPackageName());
        }
        return list;
    }

    /**
     * Packages with an activity for MAIN with category HOME, excluding com.android.settings and
     * keeping each package once in first-seen order; any exception returns what was collected so
     * far.
     */
    private List<String> getInstalledLauncher(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<String> launchers = new ArrayList<>();
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        try {
            List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(homeIntent, 0);
            int i = homeActivities.size();
            int j = 0;
            while (j < i) {
                ResolveInfo resolveInfo = homeActivities.get(j);
                String packageName = resolveInfo.activityInfo.packageName;
                if (!"com.android.settings".equals(packageName)) {
                    if (!launchers.contains(packageName)) {
                        if (LogUtil.DEBUG) {
                            mLogger.d("in getInstalledLauncher " + packageName);
                        }
                        launchers.add(packageName);
                    }
                }
                j += 1;
            }
        } catch (Exception e) {
        }
        return launchers;
    }
}
