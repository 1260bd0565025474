/*
 * Decides, one running app at a time, whether the app is protected, force-stopped, notified or
 * left alone, by evaluating exp4j expressions. Sixteen policy items supply the variable values and
 * any custom functions. buildAllExpression hands the rule text from assets, together with this
 * instance, to PolicyParser. A caller calls prepare once and then, for each package, calls
 * execAcceleareteSmartClean or execOverheatSmartClean. Each of these first feeds the avatar
 * results, the item values for that package and the local results into the rule expressions as
 * variables. It then returns a verdict based on the first rule that evaluates to exactly 1.
 */
package com.motorola.mya.performance.service.accelerate.policy;

import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.policy.policyItem.ApkItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.AudioItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.AvatarItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.BaseExecuteItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.BatteryUsageItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.BluetoothItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.CheckSystemAppItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.CurrentTopAppItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.FloatWindowItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.NetspeedItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.NotificationItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.SensorItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.ServiceItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.SystemItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.UseTimeItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.WakelockItem;
import com.motorola.mya.performance.service.accelerate.policy.policyItem.WidgetItem;
import com.motorola.mya.performance.service.accelerate.policy.policyParse.PolicyExpression;
import com.motorola.mya.performance.service.accelerate.policy.policyParse.PolicyParser;
import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;
import com.motorola.mya.performance.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public class PolicyExecution {
    private static LogUtil.Logger mLogger = LogUtil.getLogger(PolicyExecution.class
            .getSimpleName());

    /**
     * Verdict codes returned by the exec methods; PolicyEngine also stores NOTIFY_APP as a kill
     * type.
     */
    public static final int PROTECT_APP = 0;
    public static final int FORCESTOP_APP = 1;
    public static final int STANDBY_APP = 2;
    public static final int NONE_APP = 3;
    public static final int NOTIFY_APP = 4;
    /**
     * Each item is asked, in list order, to initialize, to prepare, to take per-package data and
     * to push its variables into expressions.
     */
    private ArrayList<BaseExecuteItem> mPolicyItems = new ArrayList<>();
    private Context mContext = null;
    private String mPkgName = null;
    /**
     * Extra variable names, declared on each ExpressionBuilder after the items' own variables.
     */
    private ArrayList<String> mCacheVarName = new ArrayList<String>();
    private ArrayList<Function> mFunctions = new ArrayList<Function>();
    /**
     * Kept separately so prepare, setMemoryCleanMode, getLastTime and isGcm can reach these three
     * items directly.
     */
    private SystemItem mSysItem = null;
    private UseTimeItem mUseTimeItem = null;
    private ApkItem mApkItem = null;
    private String mVersion;
    /**
     * Each rule list is checked in list order, and the first rule in a list that evaluates to 1
     * decides the verdict.
     */
    public ArrayList<PolicyExpression> protectExp = new ArrayList<>();
    public ArrayList<PolicyExpression> overheatBaseExp = new ArrayList<>();
    public ArrayList<PolicyExpression> overheatSeniorExp = new ArrayList<>();
    public ArrayList<PolicyExpression> stubbornBaseExp = new ArrayList<>();
    public ArrayList<PolicyExpression> stubbornSeniorExp = new ArrayList<>();
    public ArrayList<PolicyExpression> forceStopExp = new ArrayList<>();
    public ArrayList<PolicyExpression> systemExp = new ArrayList<>();
    /**
     * Named rules whose results are set, under their key, as variables in other rules before those
     * rules are evaluated.
     */
    public HashMap<String, PolicyExpression> avatarExp = new HashMap<>();
    public HashMap<String, PolicyExpression> localExp = new HashMap<>();
    /**
     * Set by each exec call, either to the matching rule or to "none" and null when no rule
     * matched.
     */
    private String mCurrentExpName = null;
    private PolicyExpression mCurrentExpression = null;
    private static PolicyExecution mPolicyExecution = null;

    /**
     * Construction registers every item, collects their functions and parses the rules.
     */
    PolicyExecution(Context context) {
        mContext = context;
        init();
    }

    /**
     * Lazily creates one shared instance. The context passed on the first call is kept, and later
     * contexts are ignored.
     */
    public static PolicyExecution getInstance(Context context) {
        if (mPolicyExecution == null) {
            mPolicyExecution = new PolicyExecution(context);
        }
        return mPolicyExecution;
    }

    public String getPackageName() {
        return mPkgName;
    }

    public void setVersion(String verison) {
        mVersion = verison;
    }

    public String getVersion() {
        return mVersion;
    }

    public void addVar(String value) {
        mCacheVarName.add(value);
    }

    /**
     * Records the package and hands it, with its running record, to every item. This must happen
     * before updateExpress reads item values for that package.
     */
    public void update(String pkg, AppRunningRecord appRunningRecord) {
        mPkgName = pkg;
        updateAppInfo(pkg, appRunningRecord);
    }

    public ArrayList<String> getCacheVarName() {
        return mCacheVarName;
    }

    public ArrayList<Function> getFunctions() {
        return mFunctions;
    }

    private void init() {
        mPolicyItems.clear();
        PackageManager pm = mContext.getPackageManager();
        mPolicyItems.add(mSysItem = new SystemItem(pm, mContext));
        mPolicyItems.add(mUseTimeItem = new UseTimeItem(pm, mContext));
        mPolicyItems.add(mApkItem = new ApkItem(pm, mContext));
        mPolicyItems.add(new NotificationItem(pm, mContext));
        mPolicyItems.add(new SensorItem(pm, mContext));
        mPolicyItems.add(new AvatarItem(pm, mContext));
        mPolicyItems.add(new WidgetItem(pm, mContext));
        mPolicyItems.add(new WakelockItem(pm, mContext));
        mPolicyItems.add(new FloatWindowItem(pm, mContext));
        mPolicyItems.add(new ServiceItem(pm, mContext));
        mPolicyItems.add(new BluetoothItem(pm, mContext));
        mPolicyItems.add(new NetspeedItem(pm, mContext));
        mPolicyItems.add(new AudioItem(pm, mContext));
        mPolicyItems.add(new BatteryUsageItem(pm, mContext));
        mPolicyItems.add(new CurrentTopAppItem(pm, mContext));
        mPolicyItems.add(new CheckSystemAppItem(pm, mContext));
        // Every item is initialized before any getFunction call is made.
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).init();
        }
        // Items whose getFunction returns null add nothing to the function list.
        for (int i = 0; i < mPolicyItems.size(); i++) {
            Function function = mPolicyItems.get(i).getFunction();
            if (function != null) {
                mFunctions.add(function);
            }
        }
        // Parsing runs last, so the items and the collected functions already exist when the
        // parser is handed this instance.
        buildAllExpression(mContext);
    }

    /**
     * Declares each item's variables first and then every cached name. With exp4j, a variable must
     * be declared on the builder before an expression that uses it can be built.
     */
    public void setBuilderVar(ExpressionBuilder exBuilder) {
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).setExpressBuilderVar(exBuilder);
        }
        for (int i = 0; i < mCacheVarName.size(); i++) {
            exBuilder.variable(mCacheVarName.get(i));
        }
    }

    /**
     * The two flags go to SystemItem first, and then isPadSecondRun goes to every item in list
     * order.
     */
    public void prepare(boolean isPadSecondRun, boolean isCharged) {
        mSysItem.setAlarmAwake(isPadSecondRun);
        mSysItem.setCharged(isCharged);
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).prepare(isPadSecondRun);
        }
    }

    public void setMemoryCleanMode(double mode) {
        mSysItem.setMemoryCleanMode(mode);
    }

    private void updateAppInfo(String pkg, AppRunningRecord appRunningRecord) {
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).update(pkg, appRunningRecord);
        }
    }

    /**
     * Lets each item set its current values as variables on this expression, so update must run
     * first for the package in question.
     */
    public void updateExpress(PolicyExpression expression) {
        for (int i = 0; i < mPolicyItems.size(); i++) {
            mPolicyItems.get(i).updateVariable(expression.expression);
        }
    }

    /**
     * Leaves the item list null. After this call, prepare, update, updateExpress and setBuilderVar
     * cannot be used on this instance.
     */
    public void clear() {
        if (mPolicyItems != null) {
            mPolicyItems.clear();
            mPolicyItems = null;
        }
    }

    /**
     * An IOException is printed and swallowed, which leaves the rule collections as they were.
     */
    public void buildAllExpression(Context context) {
        PolicyParser policyParser = null;
        try {
            policyParser = new PolicyParser(context);
            String ret = policyParser.getFromAssets(context);
            // getBytes encodes with the platform default charset.
            InputStream inputStream = new ByteArrayInputStream(ret.getBytes());
            policyParser.startParse(inputStream, PolicyExecution.this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties all nine rule collections before parsing again. Cached variable names and collected
     * functions are kept.
     */
    public void reBuild(Context context) {
        protectExp.clear();
        overheatBaseExp.clear();
        overheatSeniorExp.clear();
        stubbornBaseExp.clear();
        stubbornSeniorExp.clear();
        forceStopExp.clear();
        systemExp.clear();
        avatarExp.clear();
        localExp.clear();
        buildAllExpression(context);
    }

    public PolicyExpression getCurrentExp() {
        return mCurrentExpression;
    }

    public String getCurrentExpName() {
        return mCurrentExpName;
    }

    /**
     * Searches the protect, overheat base, overheat senior, stubborn base, stubborn senior and
     * force-stop lists in that order, and returns the text of the first rule whose name matches.
     * System, avatar and local rules are not searched. When nothing matches, the result is an
     * empty string.
     */
    public String getExpValue(String varName) {
        for (int i = 0; i < protectExp.size(); i++) {
            if (StringUtils.equals(protectExp.get(i).name, varName)) {
                return protectExp.get(i).expText;
            }
        }

        for (int i = 0; i < overheatBaseExp.size(); i++) {
            if (StringUtils.equals(overheatBaseExp.get(i).name, varName)) {
                return overheatBaseExp.get(i).expText;
            }
        }

        for (int i = 0; i < overheatSeniorExp.size(); i++) {
            if (StringUtils.equals(overheatSeniorExp.get(i).name, varName)) {
                return overheatSeniorExp.get(i).expText;
            }
        }

        for (int i = 0; i < stubbornBaseExp.size(); i++) {
            if (StringUtils.equals(stubbornBaseExp.get(i).name, varName)) {
                return stubbornBaseExp.get(i).expText;
            }
        }

        for (int i = 0; i < stubbornSeniorExp.size(); i++) {
            if (StringUtils.equals(stubbornSeniorExp.get(i).name, varName)) {
                return stubbornSeniorExp.get(i).expText;
            }
        }

        for (int i = 0; i < forceStopExp.size(); i++) {
            if (StringUtils.equals(forceStopExp.get(i).name, varName)) {
                return forceStopExp.get(i).expText;
            }
        }

        return "";
    }

    public int execAcceleareteSmartClean(String pkgName, AppRunningRecord appRunningRecord) {
        // Avatar rules are evaluated before update switches the items to this package. Their
        // results become variables in the local, protect and force-stop rules.
        for (HashMap.Entry<String, PolicyExpression> entry : avatarExp.entrySet()) {
            String key = entry.getKey();
            double varValue = entry.getValue().expression.evaluate();
            updateExpression(key, varValue, localExp);
            updateExpression(key, varValue, protectExp);
            updateExpression(key, varValue, forceStopExp);
        }

        update(pkgName, appRunningRecord);

        // Item values for this package reach the protect and force-stop rules before the local
        // rules are evaluated.
        updateExpression(protectExp);
        updateExpression(forceStopExp);

        // Each local rule first receives fresh item values and is then evaluated. Its result is
        // set under its key in the protect and force-stop rules, so a local rule named x that
        // evaluates to 1 sets x = 1 in those rules.
        for (HashMap.Entry<String, PolicyExpression> entry : localExp.entrySet()) {
            String key = entry.getKey();
            PolicyExpression localExpression = entry.getValue();
            updateExpress(localExpression);
            double varValue = localExpression.expression.evaluate();
            updateExpression(key, varValue, protectExp);
            updateExpression(key, varValue, forceStopExp);
        }

        mCurrentExpName = "none";
        mCurrentExpression = null;
        // Protect rules are checked first, so a package that matches both a protect rule and a
        // force-stop rule gets PROTECT_APP.
        for (int j = 0, length = protectExp.size(); j < length; j++) {
            PolicyExpression expression = protectExp.get(j);
            double logKey = expression.expression.evaluate();
            // Only an exact result of 1 counts as a match; results such as 0.5 or 2 do not.
            if (logKey == 1) {
                logExpression("protect", expression.expText, logKey);
                mCurrentExpName = expression.name;
                mCurrentExpression = expression;

                return PROTECT_APP;
            }
        }

        for (int k = 0, length = forceStopExp.size(); k < length; k++) {
            PolicyExpression expression = forceStopExp.get(k);
            double logKey = expression.expression.evaluate();
            if (logKey == 1) {
                logExpression("forceStop", expression.expText, logKey);
                mCurrentExpName = expression.name;
                mCurrentExpression = expression;

                return FORCESTOP_APP;
            }
        }

        for (int w = 0, size = systemExp.size(); w < size; w++) {
            PolicyExpression expression = systemExp.get(w);
            double retdouble = expression.expression.evaluate();
        }

        // Reached only when no protect rule and no force-stop rule evaluated to 1.
        return NONE_APP;
    }

    /**
     * Feeds variables in the same way as the accelerate path, but into the overheat base and
     * senior lists. The meaning of a match differs here: a base match leaves the app alone
     * (NONE_APP), a senior match gives NOTIFY_APP, and no match at all gives FORCESTOP_APP.
     */
    public int execOverheatSmartClean(String pkgName, AppRunningRecord appRunningRecord) {
        for (HashMap.Entry<String, PolicyExpression> entry : avatarExp.entrySet()) {
            String key = entry.getKey();
            double varValue = entry.getValue().expression.evaluate();
            updateExpression(key, varValue, localExp);
            updateExpression(key, varValue, overheatBaseExp);
            updateExpression(key, varValue, overheatSeniorExp);
        }

        update(pkgName, appRunningRecord);

        updateExpression(overheatBaseExp);
        updateExpression(overheatSeniorExp);

        for (HashMap.Entry<String, PolicyExpression> entry : localExp.entrySet()) {
            String key = entry.getKey();
            PolicyExpression localExpression = entry.getValue();
            updateExpress(localExpression);
            double varValue = localExpression.expression.evaluate();
            updateExpression(key, varValue, overheatBaseExp);
            updateExpression(key, varValue, overheatSeniorExp);
        }

        mCurrentExpName = "none";
        mCurrentExpression = null;
        double logKey = 0;
        for (int j = 0, length = overheatBaseExp.size(); j < length; j++) {
            PolicyExpression expression = overheatBaseExp.get(j);
            logKey = expression.expression.evaluate();
            // Base rules are checked before senior rules, so a package matching one of each gets
            // NONE_APP.
            if (logKey == 1) {
                logExpression("overheatbase", expression.expText, logKey);
                mCurrentExpName = expression.name;
                mCurrentExpression = expression;
                return NONE_APP;
            }
        }

        for (int j = 0, length = overheatSeniorExp.size(); j < length; j++) {
            PolicyExpression expression = overheatSeniorExp.get(j);
            logKey = expression.expression.evaluate();
            if (logKey == 1) {
                logExpression("overheatsenior", expression.expText, logKey);
                mCurrentExpName = expression.name;
                mCurrentExpression = expression;
                return NOTIFY_APP;
            }
        }

        return FORCESTOP_APP;
    }

    /**
     * Refreshes the item variables on every expression in the list.
     */
    private void updateExpression(List<PolicyExpression> list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            updateExpress(list.get(i));
        }
    }

    private void updateExpression(HashMap<String, PolicyExpression> map) {
        for (HashMap.Entry<String, PolicyExpression> entry : map.entrySet()) {
            updateExpress(entry.getValue());
        }
    }

    /**
     * Sets the named variable on every expression in the list.
     */
    private void updateExpression(String key, double value, List<PolicyExpression> list) {
        for (int j = 0, length = list.size(); j < length; j++) {
            list.get(j).expression.setVariable(key, value);
        }
    }

    /**
     * Sets the named variable on each expression held in localExp.
     */
    private void updateExpression(String key, double value, HashMap<String, PolicyExpression> map) {
        for (HashMap.Entry<String, PolicyExpression> entry : localExp.entrySet()) {
            entry.getValue().expression.setVariable(key, value);
        }
    }

    /**
     * Logs a debug line such as ">>protect a==1 || = 1.0".
     */
    private void logExpression(String tag, String exp, double value) {
        mLogger.d(">>" + tag + " " + exp + " || = " + value);
    }

    public long getLastTime() {
        return mUseTimeItem.getLastUsageTime();
    }

    public boolean isGcm() {
        return mApkItem.isGcm();
    }
}
