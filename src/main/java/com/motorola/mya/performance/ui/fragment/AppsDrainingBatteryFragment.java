/*
 * Shows two lists of apps in one RecyclerView: apps flagged as draining battery by the battery
 * manager's last result, and apps already optimized, which are read from the optimize-history
 * table. onCreate starts a background HandlerThread that loads both lists and builds the adapter,
 * then posts the view setup to mUpdateDataHandler. Tapping a row moves the app across the head
 * marker: it either applies its block rules and records history, or clears the rule and deletes
 * the history. A long press offers "do not remind", with a fly-to-menu animation, or a dialog of
 * reasons. Package-removal broadcasts drop rows, each state change schedules a debounced cache
 * clear, and onDestroy logs check-in counters.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.common.checkin.DrainUiSegment;
import com.motorola.mya.common.reflection.ActivityManagerProxy;
import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.common.reflection.PermissionInfoProxy;
import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.AbnormalAppOptimizeHistory;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.service.checkin.CheckInHelperForUI;
import com.motorola.mya.performance.ui.activity.AppsDrainingQaActivity;
import com.motorola.mya.performance.ui.activity.DoNotRemindListActivity;
import com.motorola.mya.performance.ui.helper.PerformancePreference;
import com.motorola.mya.performance.ui.remind.NotificationHelper;
import com.motorola.mya.performance.ui.view.InformationBar;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.BatteryInfoUtil;
import com.motorola.mya.performance.utils.CapacityUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsDrainingBatteryFragment extends Fragment {
    private View mActivityAppBarLayout;
    private ViewGroup mAnimLayout;
    private View mBatteryLevelView;
    private Handler mBgHandler;
    private HandlerThread mBgHandlerThread;
    private ImageView mDoNotRemindListMenuView;
    private View mDrainingAppLayout;
    private View mDrainingAppLimitedHintLayout;
    private TextView mDrainingAppsCountView;
    private View mEmptyUiLayout;
    private View mHeadView;
    private InformationBar mInfoBar;
    private MyAdapter mListAdapter;
    private TextView mOptimizStatusView;
    private PerformancePreference mPerformancePreference;
    private ProgressBar mProgressBar;
    /**
     * Filled by loadBatteryInfo on the background thread from the manager's last-usage map;
     * isRecentlyLaunched reads only its keys, never the times.
     */
    private Map<String, Long> mRecentlyLaunchedPkgTimes;
    private RecyclerView mRecyclerView;
    private static LogUtil.Logger mLogger = LogUtil.getLogger(AppsDrainingBatteryFragment.class.getSimpleName());
    /**
     * Same id as the literal 1 handled by mUpdateDataHandler and sent by removeFromHistory and
     * handleAbnormalApp.
     */
    private final int MSGID_SYNC_DATA = 1;
    /**
     * Same value as the 2000 ms delay literal passed with message 1.
     */
    private final int DELAY_TIME = 2000;
    /**
     * Net optimize count for this screen. It rises by one when an app is optimized and falls by
     * one when that is undone, so it can go negative; onDestroy logs it as a count.
     */
    private int mOptimizedNum = 0;
    /**
     * sa collects the package names listed as draining at load time. ae and re track apps
     * optimized or un-optimized, and a package leaves one set when it enters the other.
     */
    private DrainUiSegment mSegment = new DrainUiSegment();
    /**
     * Sentinel placed in the adapter list between draining and history items. getHeadPosition
     * finds it with indexOf, so the list must never hold another equal string.
     */
    private String mHeadObject = "head";
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment. All
     * view updates from background work are posted here. Message 1 clears the manager's cache, and
     * senders remove any pending 1 before queueing a new one, so a burst of changes leads to a
     * single clear.
     */
    private Handler mUpdateDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    BatteryPerformanceManager.getInstance().clearCache();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Only reacts to package removal. The package name comes from the intent's data URI, which the
     * "package" data scheme in onCreate's filter guarantees. The work hops to the background
     * handler and then back to the UI handler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String uninstallPackageName = intent.getData().getSchemeSpecificPart();
                AppsDrainingBatteryFragment.this.mBgHandler.post(new FilterBatteryDataRunnable(uninstallPackageName));
            }
        }
    };

    /**
     * The host activity must implement this. getAnimLayout supplies the overlay in which the
     * removal animation runs, and getBaseView is the origin for converting window coordinates into
     * that overlay's margins.
     */
    public interface AppsDrainingBatteryFragmentProvider {
        ViewGroup getAnimLayout();

        View getBaseView();

        View getTargetView();
    }

    public static AppsDrainingBatteryFragment newInstance() {
        return new AppsDrainingBatteryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.mPerformancePreference = new PerformancePreference(getContext());
        this.mBgHandlerThread = new HandlerThread(AppsDrainingBatteryFragment.class.getSimpleName());
        this.mBgHandlerThread.start();
        this.mBgHandler = new Handler(this.mBgHandlerThread.getLooper());
        this.mBgHandler.post(new LoadDrainingBatteryDataRunnable());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        getContext().registerReceiver(this.mBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pf_fragment_apps_draining_battery, container, false);
        this.mInfoBar = (InformationBar) view.findViewById(R.id.information_bar);
        this.mInfoBar.updateInformationBar(R.layout.pf_infomation_bar_for_apps_draining_battery);
        if (this.mPerformancePreference.getPreferencesStatus("apps_drainning_battery", true)) {
            this.mInfoBar.infoIv.setImageResource(R.drawable.pf_apps_draining_info_bar_icon);
            this.mInfoBar.infoTv.setText(getString(R.string.pf_power_intensice_apps_found) + "\r\n" + getString(R.string.pf_tap_to_optimize_power_using));
            this.mInfoBar.button.setText(R.string.pf_ok_got_it);
        }
        this.mInfoBar.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppsDrainingBatteryFragment.this.mInfoBar.setVisibility(View.GONE);
                AppsDrainingBatteryFragment.this.mPerformancePreference.putPreferencesStatus("apps_drainning_battery", false);
            }
        });
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.battery_lv);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        this.mRecyclerView.setItemAnimator(animator);
        this.mProgressBar = (ProgressBar) view.findViewById(R.id.apps_draining_battery_progress_bar);
        this.mEmptyUiLayout = view.findViewById(R.id.empty_ui);
        // The cast fails at once if the host activity does not implement the provider; the
        // exception is rethrown with a message naming the activity.
        try {
            this.mAnimLayout = ((AppsDrainingBatteryFragmentProvider) getActivity()).getAnimLayout();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement PowerIntensiveAppsFragmentProvider");
        }
        this.mHeadView = view.findViewById(R.id.head);
        this.mDrainingAppsCountView = (TextView) view.findViewById(R.id.drainingAppsCount);
        this.mOptimizStatusView = (TextView) view.findViewById(R.id.optimizStatus);
        this.mDrainingAppLayout = view.findViewById(R.id.drainingAppLayout);
        this.mDrainingAppLimitedHintLayout = view.findViewById(R.id.drainingAppLimitedHintLayout);
        this.mDrainingAppLimitedHintLayout.setClickable(true);
        this.mDrainingAppLimitedHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppsDrainingBatteryFragment.this.getContext(), AppsDrainingQaActivity.class);
                AppsDrainingBatteryFragment.this.getActivity().startActivity(intent);
            }
        });
        this.mBatteryLevelView = view.findViewById(R.id.batteryLevel);
        // Looked up in the activity's hierarchy, so it may be null in a host without that id;
        // updateHeadView checks for null before changing its elevation.
        this.mActivityAppBarLayout = getActivity().findViewById(R.id.appbar);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pf_power_intensive_apps_fragment, menu);
        MenuItem wlMenu = menu.findItem(R.id.do_not_remind_list);
        this.mDoNotRemindListMenuView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.pf_power_intensive_apps_action_menu, null);
        this.mDoNotRemindListMenuView.setImageResource(R.drawable.pf_ic_white_list_24dp);
        this.mDoNotRemindListMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppsDrainingBatteryFragment.this.getContext(), DoNotRemindListActivity.class);
                AppsDrainingBatteryFragment.this.getActivity().startActivity(intent);
            }
        });
        wlMenu.setActionView(this.mDoNotRemindListMenuView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.do_not_remind_list:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationHelper notificationHelper = new NotificationHelper(getActivity().getApplicationContext());
        notificationHelper.cancelBattery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mBgHandlerThread.quitSafely();
        getContext().unregisterReceiver(this.mBroadcastReceiver);
        CheckinManager checkinManager = new CheckinManager(getContext(), "Performance");
        checkinManager.logEvent("no", null, this.mOptimizedNum, CheckinManager.ATTRIBUTE_COUNT);
        if (!this.mSegment.sa.isEmpty()) {
            checkinManager.logDrainUiSegment(this.mSegment);
        }
    }

    /**
     * Decides the header state from the adapter counts. With draining apps it shows the count and
     * a plural status text. With only history apps it hides the count and shows the all-optimized
     * text. With neither it hides the header. It is skipped when the fragment is detached, because
     * getResources would fail then.
     */
    private void updateHeadView() {
        if (!isAdded()) {
            return;
        }
        int drainingBatteryAppsCount = this.mListAdapter == null ? 0 : this.mListAdapter.getDrainingBatteryAppsCount();
        if (drainingBatteryAppsCount > 0) {
            this.mDrainingAppsCountView.setVisibility(View.VISIBLE);
            if (this.mPerformancePreference.getPreferencesStatus("apps_drainning_battery", true)) {
                this.mInfoBar.setVisibility(View.VISIBLE);
            } else {
                this.mInfoBar.setVisibility(View.GONE);
            }
            this.mHeadView.setVisibility(View.VISIBLE);
            this.mOptimizStatusView.setText(getResources().getQuantityString(R.plurals.pf_draining_intense_power, drainingBatteryAppsCount));
            // Counts above 99 show the pf_draining_app_count_more_message string instead of the
            // digits; for example, 120 apps never displays "120".
            if (drainingBatteryAppsCount > 99) {
                this.mDrainingAppsCountView.setText(R.string.pf_draining_app_count_more_message);
            } else {
                this.mDrainingAppsCountView.setText(String.valueOf(drainingBatteryAppsCount));
            }
        } else {
            this.mInfoBar.setVisibility(View.GONE);
            int historyBatteryAppsCount = this.mListAdapter == null ? 0 : this.mListAdapter.getHistoryBatteryAppsCount();
            if (historyBatteryAppsCount <= 0) {
                this.mHeadView.setVisibility(View.GONE);
            } else {
                this.mHeadView.setVisibility(View.VISIBLE);
                this.mDrainingAppsCountView.setVisibility(View.GONE);
                this.mOptimizStatusView.setText(R.string.pf_draining_app_are_all_optimized);
            }
        }
        // The list is empty or holds only the head marker: the app bar gets a 10 elevation and Z
        // so it casts a shadow; otherwise it sits flat on the list header.
        if (this.mListAdapter == null || this.mListAdapter.isEmptyAppInfoItem()) {
            if (this.mActivityAppBarLayout != null) {
                this.mActivityAppBarLayout.setElevation(10.0f);
                this.mActivityAppBarLayout.setTranslationZ(10.0f);
            }
        } else if (this.mActivityAppBarLayout != null) {
            this.mActivityAppBarLayout.setElevation(0.0f);
            this.mActivityAppBarLayout.setTranslationZ(0.0f);
        }
        updateBatteryLevelView();
    }

    /**
     * Sizes the battery bar to the remaining level and colours it by the number of draining apps.
     */
    private void updateBatteryLevelView() {
        int remainLevel = CapacityUtils.getRemainingLevel(getContext());
        ViewGroup.LayoutParams layoutParams = this.mBatteryLevelView.getLayoutParams();
        // Integer math that scales the full height by percent. For example, a 200 px total at 45%
        // gives 200*45/100 = 90 px; multiplying before dividing keeps the precision.
        layoutParams.height = (getResources().getDimensionPixelSize(R.dimen.pf_draining_app_battery_bg_total_height) * remainLevel) / 100;
        this.mBatteryLevelView.setLayoutParams(layoutParams);
        int count = this.mListAdapter == null ? 0 : this.mListAdapter.getDrainingBatteryAppsCount();
        // Colour tiers: more than 5 apps, 3 to 5, 1 to 2, and none. For example, 4 draining apps
        // pick pf_draining_battery_bg_2.
        if (count > 5) {
            this.mBatteryLevelView.setBackgroundColor(getResources().getColor(R.color.pf_draining_battery_bg_3));
        } else if (count >= 3) {
            this.mBatteryLevelView.setBackgroundColor(getResources().getColor(R.color.pf_draining_battery_bg_2));
        } else if (count >= 1) {
            this.mBatteryLevelView.setBackgroundColor(getResources().getColor(R.color.pf_draining_battery_bg_1));
        } else {
            this.mBatteryLevelView.setBackgroundColor(getResources().getColor(R.color.pf_draining_battery_bg_0));
        }
    }

    /**
     * Runs on the background thread. Each history row becomes an item flagged as history, rows for
     * uninstalled packages are dropped, and a null query result gives an empty list.
     */
    private List<BatteryInfo> loadHistoryItem() {
        List<AbnormalAppOptimizeHistory> historyData = AbnormalAppOptimizeHistoryDao.getInstance().query(null);
        List<BatteryInfo> historyInfos = new ArrayList<>();
        if (historyData == null) {
            return historyInfos;
        }
        for (AbnormalAppOptimizeHistory history : historyData) {
            BatteryInfo light = BatteryInfo.newInstance(history.packageName);
            if (light != null) {
                historyInfos.add(light);
            }
        }
        return historyInfos;
    }

    /**
     * Runs on the background thread. It takes the manager's last result and reports its manual
     * apps to check-in, then turns them into one item per uid. It returns an empty list when there
     * is no result or no manual apps. It also refreshes the recently-launched map used when
     * force-stopping.
     */
    private List<BatteryInfo> loadBatteryInfo() {
        BatteryPerformanceManager manager = BatteryPerformanceManager.getInstance();
        long now = System.currentTimeMillis();
        Result perfResult = manager.getLastResult();
        this.mRecentlyLaunchedPkgTimes = manager.getLastUsageTimeDefault(now);
        List<BatteryInfo> batteryInfoList = new ArrayList<>();
        if (perfResult != null && perfResult.manualApps != null) {
            CheckInHelperForUI.getInstance().collectAbnormalApp(perfResult.manualApps, "manual_check", perfResult.hourTime);
            // Entries sharing a uid are merged by combining their blocking rules
            SparseArray<BatteryInfo> batteryInfoArray = new SparseArray<>();
            for (BatteryHourlyCountInfo hourlyCountInfo : perfResult.manualApps) {
                // A uid whose first entry failed in newInstance has nothing stored, so its next
                // entry tries again. For example, two entries for uid 10050, one with a CPU rule
                // and one with a wakelock rule, become one item whose rule ORs both.
                BatteryInfo batteryInfo = batteryInfoArray.get(hourlyCountInfo.uid);
                if (batteryInfo == null) {
                    BatteryInfo light = BatteryInfo.newInstance(hourlyCountInfo);
                    if (light != null) {
                        batteryInfoArray.put(hourlyCountInfo.uid, light);
                    }
                } else {
                    batteryInfo.addBlockingRule(BatteryInfoUtil.getBlockingRule(hourlyCountInfo));
                }
            }
            int N = batteryInfoArray.size();
            // SparseArray keeps keys sorted, so the list comes out in ascending uid order, not in
            // the result's order.
            for (int i = 0; i < N; i++) {
                BatteryInfo info = batteryInfoArray.valueAt(i);
                batteryInfoList.add(info);
            }
            return batteryInfoList;
        }
        return batteryInfoList;
    }

    /**
     * One row's app: package, uid, the block-rule bit flags shown and applied for it, and whether
     * it currently sits in the optimized (history) part of the list.
     */
    private static class BatteryInfo {
        private int mBlockingRule;
        private String mPackageName;
        private int mUid;
        private boolean mIsHistoryApp = false;

        /**
         * Returns null when the uid maps to no package, when the package is not installed, or when
         * the entry yields BLOCK_RULE_NONE, so callers must drop nulls. It is a draining item, so
         * mIsHistoryApp stays false.
         */
        public static BatteryInfo newInstance(BatteryHourlyCountInfo hourlyCountInfo) {
            String packageName = ApplicationInfoUtils.getInstance().getPackageName(hourlyCountInfo.uid);
            if (TextUtils.isEmpty(packageName)) {
                AppsDrainingBatteryFragment.mLogger.w("get packageName fail, uid = " + hourlyCountInfo.uid);
                return null;
            } else if (!ApplicationInfoUtils.getInstance().isPackageInstalled(packageName)) {
                AppsDrainingBatteryFragment.mLogger.w("no install, uid = " + hourlyCountInfo.uid + ", package = " + packageName);
                return null;
            } else {
                BatteryInfo info = new BatteryInfo();
                info.mUid = hourlyCountInfo.uid;
                info.mBlockingRule = BatteryInfoUtil.getBlockingRule(hourlyCountInfo);
                if (info.mBlockingRule == AndroidPlusManagerProxy.BLOCK_RULE_NONE) {
                    AppsDrainingBatteryFragment.mLogger.w("block none, uid = " + hourlyCountInfo.uid + ", package = " + packageName + ";searchType = " + hourlyCountInfo.searchType + ";hourlyCpuPowerMah = " + hourlyCountInfo.hourlyCpuPowerMah + ";hourlyWakeLockPowerMah = " + hourlyCountInfo.hourlyWakeLockPowerMah + ";hourlyGpsPowerMah = " + hourlyCountInfo.hourlyGpsPowerMah + ";hourlyWifiPowerMah = " + hourlyCountInfo.hourlyWifiPowerMah + ";hourlyMobileRadioPowerMah = " + hourlyCountInfo.hourlyMobileRadioPowerMah);
                    return null;
                }
                info.mPackageName = packageName;
                return info;
            }
        }

        /**
         * Builds a history item whose rule is taken from the proxy's status value; a null proxy or
         * an uninstalled package gives null.
         */
        public static BatteryInfo newInstance(PermissionInfoProxy permissionInfoProxy) {
            if (permissionInfoProxy == null) {
                return null;
            }
            if (!ApplicationInfoUtils.getInstance().isPackageInstalled(permissionInfoProxy.getPackageName())) {
                AppsDrainingBatteryFragment.mLogger.w("no install, package = " + permissionInfoProxy.getPackageName());
                return null;
            }
            BatteryInfo info = new BatteryInfo();
            info.mPackageName = permissionInfoProxy.getPackageName();
            info.mBlockingRule = permissionInfoProxy.getStatus();
            info.mUid = ApplicationInfoUtils.getInstance().getUid(info.mPackageName);
            info.mIsHistoryApp = true;
            return info;
        }

        /**
         * Builds a history item for a package name, reading its rule from the current system block
         * rule rather than from stored data; a null or uninstalled package gives null.
         */
        public static BatteryInfo newInstance(String packageName) {
            if (packageName == null) {
                return null;
            }
            if (!ApplicationInfoUtils.getInstance().isPackageInstalled(packageName)) {
                AppsDrainingBatteryFragment.mLogger.w("no install, package = " + packageName);
                return null;
            }
            BatteryInfo info = new BatteryInfo();
            info.mPackageName = packageName;
            info.mUid = ApplicationInfoUtils.getInstance().getUid(info.mPackageName);
            info.mBlockingRule = AndroidPlusManagerProxy.getBlockRule(info.mPackageName, info.mUid);
            info.mIsHistoryApp = true;
            return info;
        }

        /**
         * Bitwise OR, so adding a rule already present changes nothing and rules from several
         * entries accumulate.
         */
        public void addBlockingRule(int blockingRule) {
            this.mBlockingRule |= blockingRule;
        }
    }

    /**
     * Loads both lists off the main thread, then hands the adapter to the UI handler. It does
     * nothing if the activity is gone by then.
     */
    private class LoadDrainingBatteryDataRunnable implements Runnable {
        private LoadDrainingBatteryDataRunnable() {
        }

        @Override
        public void run() {
            final List<BatteryInfo> drainingBatteryApps = AppsDrainingBatteryFragment.this.loadBatteryInfo();
            final List<BatteryInfo> historyItemList = AppsDrainingBatteryFragment.this.loadHistoryItem();
            Activity activity = AppsDrainingBatteryFragment.this.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // The adapter is built and assigned on the background thread. mContext is captured
            // here while the fragment is still attached.
            AppsDrainingBatteryFragment.this.mListAdapter = new MyAdapter(drainingBatteryApps, historyItemList);
            AppsDrainingBatteryFragment.this.mUpdateDataHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mRecyclerView is null if the view was not created yet. In that case the list
                    // is not attached here, and only the header refresh runs.
                    if (AppsDrainingBatteryFragment.this.mRecyclerView != null && AppsDrainingBatteryFragment.this.mListAdapter != null) {
                        // Both lists empty means the adapter list is also empty, so the empty
                        // screen replaces the list.
                        if (drainingBatteryApps.isEmpty() && historyItemList.isEmpty()) {
                            AppsDrainingBatteryFragment.this.mProgressBar.setVisibility(View.GONE);
                            AppsDrainingBatteryFragment.this.mRecyclerView.setVisibility(View.GONE);
                            AppsDrainingBatteryFragment.this.mEmptyUiLayout.setVisibility(View.VISIBLE);
                        } else {
                            AppsDrainingBatteryFragment.this.mProgressBar.setVisibility(View.GONE);
                            AppsDrainingBatteryFragment.this.mRecyclerView.setVisibility(View.VISIBLE);
                            AppsDrainingBatteryFragment.this.mEmptyUiLayout.setVisibility(View.GONE);
                            AppsDrainingBatteryFragment.this.mRecyclerView.setAdapter(AppsDrainingBatteryFragment.this.mListAdapter);
                        }
                    }
                    AppsDrainingBatteryFragment.this.updateHeadView();
                }
            });
            // Records every draining package for the check-in segment. Because sa is non-empty
            // only when something was listed, onDestroy uses it to decide whether to log the
            // segment.
            if (!drainingBatteryApps.isEmpty()) {
                for (BatteryInfo data : drainingBatteryApps) {
                    AppsDrainingBatteryFragment.this.mSegment.sa.add(data.mPackageName);
                }
            }
        }
    }

    /**
     * Invariant: mItemList is either empty or holds exactly one head marker, and
     * mDrainingBatteryAppsCount equals the number of items before it. Every mutator keeps this by
     * comparing the index it changes with getHeadPosition before changing the list.
     */
    private class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * The single head marker, which getHistoryBatteryAppsCount subtracts as the trailing -1.
         */
        private static final int HEAD_COUNT = 1;
        private static final int TYPE_APP_INFO = 1;
        private static final int TYPE_HEAD = 0;
        private Context mContext;
        private int mDrainingBatteryAppsCount;
        private List<Object> mItemList = new ArrayList();

        // Items are laid out as: draining apps, the head marker, then optimized (history) apps
        public MyAdapter(List<BatteryInfo> drainingBatteryApps, List<BatteryInfo> historyItemList) {
            this.mContext = AppsDrainingBatteryFragment.this.getContext();
            this.mDrainingBatteryAppsCount = drainingBatteryApps.size();
            // When both inputs are empty no head marker is added, so an empty screen has an empty
            // list, not a lone marker.
            if (drainingBatteryApps.size() > 0 || historyItemList.size() > 0) {
                this.mItemList.addAll(drainingBatteryApps);
                this.mItemList.add(AppsDrainingBatteryFragment.this.mHeadObject);
                this.mItemList.addAll(historyItemList);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEAD:
                    // The head's custom holder is the divider view toggled in onBindViewHolder.
                    View view = LayoutInflater.from(this.mContext).inflate(R.layout.pf_draining_battery_app_list_item_head, null);
                    return new ViewHolder(view, view.findViewById(R.id.divider));
                case TYPE_APP_INFO:
                    AppItemHolder appItemHolder = new AppItemHolder();
                    View appItemView = LayoutInflater.from(this.mContext).inflate(R.layout.pf_draining_baterry_app_list_item_info, null);
                    appItemHolder.iconView = (ImageView) appItemView.findViewById(R.id.icon);
                    appItemHolder.titleView = (TextView) appItemView.findViewById(R.id.title);
                    appItemHolder.summaryView = (TextView) appItemView.findViewById(R.id.summary);
                    appItemHolder.rightImageView = (ImageView) appItemView.findViewById(R.id.checkbox_image_view);
                    return new ViewHolder(appItemView, appItemHolder);
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            boolean isFirstOrFooterItem = false;
            switch (holder.getItemViewType()) {
                case TYPE_HEAD:
                    if (position == 0 || position == getItemCount() - 1) {
                        isFirstOrFooterItem = true;
                    }
                    if (isFirstOrFooterItem) {
                        ((View) holder.mCustomHolder).setVisibility(View.GONE);
                        return;
                    } else {
                        ((View) holder.mCustomHolder).setVisibility(View.VISIBLE);
                        return;
                    }
                case TYPE_APP_INFO:
                    BatteryInfo info = (BatteryInfo) getItemObject(position);
                    AppItemHolder appItemHolder = (AppItemHolder) holder.mCustomHolder;
                    ApplicationInfoUtils.AppInfo appinfo = ApplicationInfoUtils.getInstance().getAppInfo(info.mPackageName);
                    appItemHolder.iconView.setImageDrawable(appinfo.mIcon);
                    appItemHolder.titleView.setText(appinfo.mLabel);
                    if (info.mIsHistoryApp) {
                        appItemHolder.summaryView.setText(R.string.pf_app_battery_optimized_summary);
                        appItemHolder.rightImageView.setImageResource(R.drawable.pf_check_circle_checked);
                        return;
                    }
                    appItemHolder.summaryView.setText(R.string.pf_summary_text);
                    appItemHolder.rightImageView.setImageResource(R.drawable.pf_ic_warning_red);
                    return;
                default:
                    return;
            }
        }

        @Override
        public int getItemCount() {
            return this.mItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getItemObject(position) instanceof BatteryInfo ? TYPE_APP_INFO : TYPE_HEAD;
        }

        public Object getItemObject(int position) {
            return this.mItemList.get(position);
        }

        /**
         * Walks backwards so removing index i does not shift the indices still to visit.
         * getHeadPosition is recomputed on each pass, so the draining count drops only for matches
         * before the marker. If only the marker remains, the list is cleared so isEmptyAppInfoItem
         * holds. It does not notify; the caller calls notifyDataSetChanged.
         */
        public boolean onPackageRemoved(String packageName) {
            boolean removed = false;
            for (int i = this.mItemList.size() - 1; i >= 0; i--) {
                Object itemObj = this.mItemList.get(i);
                if ((itemObj instanceof BatteryInfo) && ((BatteryInfo) itemObj).mPackageName.equals(packageName)) {
                    if (i < getHeadPosition()) {
                        this.mDrainingBatteryAppsCount--;
                    }
                    this.mItemList.remove(i);
                    removed = true;
                }
            }
            if (this.mItemList.size() <= 1) {
                this.mItemList.clear();
            }
            return removed;
        }

        /**
         * Returns -1 once the list has been cleared. Every index is then "not before the head", so
         * no draining count changes.
         */
        public int getHeadPosition() {
            return this.mItemList.indexOf(AppsDrainingBatteryFragment.this.mHeadObject);
        }

        /**
         * Callers pass the head position read before the move, which sends the item to the other
         * side of the marker. Example: [A,B,head,C] moving 0 to 2 gives [B,head,A,C], and the
         * count goes from 2 to 1. Moving C from 3 to 2 in [A,B,head,C] gives [A,B,C,head], and the
         * count goes from 2 to 3. The head is re-bound so its divider visibility is recomputed.
         */
        public void moveItem(int from, int to) {
            if (from < getHeadPosition()) {
                this.mDrainingBatteryAppsCount--;
            } else {
                this.mDrainingBatteryAppsCount++;
            }
            Object item = this.mItemList.remove(from);
            this.mItemList.add(to, item);
            notifyItemRemoved(from);
            notifyItemInserted(to);
            notifyItemChanged(getHeadPosition());
            AppsDrainingBatteryFragment.this.updateHeadView();
        }

        /**
         * Adjusts the draining count using the marker position before removal, then re-binds the
         * head and refreshes the header. It does not clear a list left with only the marker;
         * callers check isEmptyAppInfoItem.
         */
        public void removeItem(int position) {
            if (position < getHeadPosition()) {
                this.mDrainingBatteryAppsCount--;
            }
            this.mItemList.remove(position);
            notifyItemRemoved(position);
            notifyItemChanged(getHeadPosition());
            AppsDrainingBatteryFragment.this.updateHeadView();
        }

        public boolean isEmptyAppInfoItem() {
            // True for an empty list or one holding only the head marker.
            return this.mItemList.size() <= 1;
        }

        public int getDrainingBatteryAppsCount() {
            return this.mDrainingBatteryAppsCount;
        }

        public int getHistoryBatteryAppsCount() {
            // Total items minus draining items minus the marker. For example, [A, head, B, C]
            // gives 4 - 1 - 1 = 2.
            if (isEmptyAppInfoItem()) {
                return 0;
            }
            return (getItemCount() - this.mDrainingBatteryAppsCount) - 1;
        }
    }

    /**
     * mCustomHolder is the head's divider View or an AppItemHolder, depending on view type. Both
     * click handlers read the current adapter position and ignore it while it is -1 (pending
     * layout), and only app rows react.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public Object mCustomHolder;

        public ViewHolder(View itemView, Object customHolder) {
            super(itemView);
            this.mCustomHolder = customHolder;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemType = ViewHolder.this.getItemViewType();
                    int position = ViewHolder.this.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    switch (itemType) {
                        case MyAdapter.TYPE_APP_INFO:
                            AppsDrainingBatteryFragment.this.changeAppItemStatus((BatteryInfo) AppsDrainingBatteryFragment.this.mListAdapter.getItemObject(position), position);
                            return;
                        default:
                            return;
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int itemType = ViewHolder.this.getItemViewType();
                    int position = ViewHolder.this.getAdapterPosition();
                    if (position < 0) {
                        return false;
                    }
                    switch (itemType) {
                        case MyAdapter.TYPE_APP_INFO:
                            AppsDrainingBatteryFragment.this.showOptionMenuForApp(ViewHolder.this, (BatteryInfo) AppsDrainingBatteryFragment.this.mListAdapter.getItemObject(position), position);
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
    }

    /**
     * Long-press menu. The reasons entry appears only when the app has a block rule, so index 1
     * exists only then. Index 0 first removes the row with the animation, then updates status and
     * history in the background.
     */
    private void showOptionMenuForApp(final ViewHolder holder, final BatteryInfo batteryInfo, final int position) {
        CharSequence[] items;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        ApplicationInfoUtils.AppInfo appInfo = ApplicationInfoUtils.getInstance().getAppInfo(batteryInfo.mPackageName);
        builder.setTitle(appInfo.mLabel);
        if (batteryInfo.mBlockingRule == AndroidPlusManagerProxy.BLOCK_RULE_NONE) {
            items = new CharSequence[]{getString(R.string.pf_add_to_do_not_remind)};
        } else {
            items = new CharSequence[]{getString(R.string.pf_add_to_do_not_remind), getString(R.string.pf_power_intensice_status)};
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        AppsDrainingBatteryFragment.this.startRemoveAnim(holder, batteryInfo, position);
                        AppsDrainingBatteryFragment.this.addPackageToDoNotRemindList(batteryInfo.mPackageName, batteryInfo);
                        return;
                    case 1:
                        AppsDrainingBatteryFragment.this.showAppPowerIntensiveStatus(holder, batteryInfo, position);
                        return;
                    default:
                        return;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Runs on the background thread: it disables reminders for the package, then clears its rule
     * and history through removeFromHistory. The item has already left the adapter by then, so
     * flipping its history flag affects no row.
     */
    private void addPackageToDoNotRemindList(final String packageName, final BatteryInfo batteryInfo) {
        this.mBgHandler.post(new Runnable() {
            @Override
            public void run() {
                BatteryPerformanceManager.getInstance().updateAppStatus(AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(), packageName, AppStatusMappingValue.DISABLED.value());
                AppsDrainingBatteryFragment.this.removeFromHistory(batteryInfo);
            }
        });
    }

    // Animates a copy of the item shrinking into the do-not-remind menu icon
    private void startRemoveAnim(ViewHolder holder, BatteryInfo batteryInfo, int position) {
        // All three points are window coordinates. The overlay's top margin is the item's y minus
        // the base view's y, so the copy starts over the real row; for example, a base at y 200
        // and a row at y 560 give a 360 margin.
        int[] basePoint = new int[2];
        ((AppsDrainingBatteryFragmentProvider) getActivity()).getBaseView().getLocationInWindow(basePoint);
        int[] startPoint = new int[2];
        int[] endPoint = new int[2];
        holder.itemView.getLocationInWindow(startPoint);
        this.mDoNotRemindListMenuView.getLocationInWindow(endPoint);
        View animView = getLayoutInflater().inflate(R.layout.pf_draining_baterry_app_list_item_info, (ViewGroup) null, false);
        AppItemHolder appHolder = new AppItemHolder();
        appHolder.iconView = (ImageView) animView.findViewById(R.id.icon);
        appHolder.titleView = (TextView) animView.findViewById(R.id.title);
        appHolder.summaryView = (TextView) animView.findViewById(R.id.summary);
        appHolder.rightImageView = (ImageView) animView.findViewById(R.id.checkbox_image_view);
        ApplicationInfoUtils.AppInfo appInfo = ApplicationInfoUtils.getInstance().getAppInfo(batteryInfo.mPackageName);
        if (appInfo != null) {
            appHolder.iconView.setImageDrawable(appInfo.mIcon);
            appHolder.titleView.setText(appInfo.mLabel);
        } else {
            appHolder.titleView.setText(batteryInfo.mPackageName);
        }
        if (batteryInfo.mIsHistoryApp) {
            appHolder.summaryView.setText(R.string.pf_app_battery_optimized_summary);
        } else {
            appHolder.summaryView.setText(R.string.pf_summary_text);
        }
        // Assumes the overlay sits in a FrameLayout; the cast fails otherwise.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mAnimLayout.getLayoutParams();
        layoutParams.setMargins(0, startPoint[1] - basePoint[1], 0, 0);
        this.mAnimLayout.removeAllViews();
        this.mAnimLayout.addView(animView);
        // Shrinks the row's width to the menu icon's width; for example, a 96 px icon and a 1080
        // px row give about 0.089.
        float scale = (float) this.mDoNotRemindListMenuView.getWidth() / holder.itemView.getWidth();
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale);
        scaleAnimation.setDuration(500L);
        animationSet.addAnimation(scaleAnimation);
        // ScaleAnimation with no pivot scales around the top-left corner, so x moves that corner
        // onto the icon's left edge. y also centres the scaled height inside the icon: with a 96
        // px icon, a 200 px row and scale 0.1, the top lands (96-20)/2 = 38 px below the icon's
        // top.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, endPoint[0] - startPoint[0], 0.0f, endPoint[1] + ((this.mDoNotRemindListMenuView.getHeight() - (holder.itemView.getHeight() * scale)) / 2.0f) - startPoint[1]);
        translateAnimation.setDuration(500L);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setDuration(500L);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The copy is removed when the animation ends. The empty screen appears only now,
                // so the list stays visible during the flight even if this was the last app.
                AppsDrainingBatteryFragment.this.mAnimLayout.removeAllViews();
                if (AppsDrainingBatteryFragment.this.mListAdapter.isEmptyAppInfoItem()) {
                    AppsDrainingBatteryFragment.this.mProgressBar.setVisibility(View.GONE);
                    AppsDrainingBatteryFragment.this.mRecyclerView.setVisibility(View.GONE);
                    AppsDrainingBatteryFragment.this.mEmptyUiLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The adapter row is removed before the animation starts. The bound row is made invisible
        // so only the animated copy is seen while the list re-lays out.
        this.mListAdapter.removeItem(position);
        animationSet.setInterpolator(new DecelerateInterpolator());
        holder.itemView.setVisibility(View.INVISIBLE);
        this.mAnimLayout.startAnimation(animationSet);
    }

    /**
     * Carries the name of one removed package from the broadcast to the UI thread.
     */
    private class FilterBatteryDataRunnable implements Runnable {
        String mUninstallPackageName;

        public FilterBatteryDataRunnable(String uninstallPackageName) {
            this.mUninstallPackageName = uninstallPackageName;
        }

        @Override
        public void run() {
            // Runs on the background thread; the list is changed and the views are refreshed
            // together on mUpdateDataHandler's thread.
            AppsDrainingBatteryFragment.this.mUpdateDataHandler.post(new Runnable() {
                @Override
                public void run() {
                    // notifyDataSetChanged is used because onPackageRemoved may drop several rows,
                    // or clear the list, without per-item notifications.
                    if (AppsDrainingBatteryFragment.this.mListAdapter.onPackageRemoved(FilterBatteryDataRunnable.this.mUninstallPackageName)) {
                        AppsDrainingBatteryFragment.this.mListAdapter.notifyDataSetChanged();
                        if (AppsDrainingBatteryFragment.this.mListAdapter.isEmptyAppInfoItem()) {
                            AppsDrainingBatteryFragment.this.mInfoBar.setVisibility(View.GONE);
                            AppsDrainingBatteryFragment.this.mRecyclerView.setVisibility(View.GONE);
                            AppsDrainingBatteryFragment.this.mEmptyUiLayout.setVisibility(View.VISIBLE);
                        }
                        AppsDrainingBatteryFragment.this.updateHeadView();
                    }
                }
            });
        }
    }

    /**
     * Builds one reason line per rule bit, in a fixed order: auto-start, wakelock, location,
     * network. Lines are joined with CRLF and the first line has no separator. For example,
     * auto-start plus location bits give the CPU reason, then the GPS reason.
     */
    private void showAppPowerIntensiveStatus(ViewHolder holder, BatteryInfo batteryInfo, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        ApplicationInfoUtils.AppInfo appInfo = ApplicationInfoUtils.getInstance().getAppInfo(batteryInfo.mPackageName);
        builder.setTitle(appInfo.mLabel);
        StringBuffer message = new StringBuffer();
        if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START & batteryInfo.mBlockingRule) != 0) {
            message.append(getString(R.string.pf_abnormal_reason_cpu));
        }
        if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK & batteryInfo.mBlockingRule) != 0) {
            if (message.length() > 0) {
                message.append("\r\n");
            }
            message.append(getString(R.string.pf_abnormal_reason_wakelock));
        }
        if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION & batteryInfo.mBlockingRule) != 0) {
            if (message.length() > 0) {
                message.append("\r\n");
            }
            message.append(getString(R.string.pf_abnormal_reason_gps));
        }
        if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL & batteryInfo.mBlockingRule) != 0) {
            if (message.length() > 0) {
                message.append("\r\n");
            }
            message.append(getString(R.string.pf_abnormal_reason_network));
        }
        builder.setMessage(message.toString());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    // Toggles an app between the draining list and the optimized (history) list
    private void changeAppItemStatus(BatteryInfo batteryInfo, int position) {
        // The head position is read before any change, because moveItem needs the old index. For a
        // history item, removeFromHistory flips the flag before the move; for a draining item,
        // handleAbnormalApp does. The flag therefore already matches the item's new side when the
        // row re-binds.
        int headPosition = this.mListAdapter.getHeadPosition();
        if (batteryInfo.mIsHistoryApp) {
            this.mOptimizedNum--;
            this.mSegment.ae.remove(batteryInfo.mPackageName);
            this.mSegment.re.add(batteryInfo.mPackageName);
            removeFromHistory(batteryInfo);
            this.mListAdapter.moveItem(position, headPosition);
            return;
        }
        this.mOptimizedNum++;
        this.mSegment.ae.add(batteryInfo.mPackageName);
        this.mSegment.re.remove(batteryInfo.mPackageName);
        handleAbnormalApp(batteryInfo);
        this.mListAdapter.moveItem(position, headPosition);
    }

    /**
     * Resets the system rule to none and deletes the package's history rows with a packageName
     * filter string. It then flips the history flag and schedules one cache clear 2 s after the
     * last change. It is called from both the UI thread and the background thread.
     */
    private void removeFromHistory(BatteryInfo batteryInfo) {
        AbnormalAppOptimizeHistoryDao historyDao = AbnormalAppOptimizeHistoryDao.getInstance();
        AndroidPlusManagerProxy.setBlockRule(batteryInfo.mPackageName, batteryInfo.mUid, AndroidPlusManagerProxy.BLOCK_RULE_NONE);
        historyDao.delete("packageName=\"" + batteryInfo.mPackageName + "\"");
        batteryInfo.mIsHistoryApp = !batteryInfo.mIsHistoryApp;
        this.mUpdateDataHandler.removeMessages(1);
        this.mUpdateDataHandler.sendEmptyMessageDelayed(1, 2000L);
    }

    /**
     * Force-stop is skipped entirely when Feature.supportMaya() is true.
     */
    private void forceStopPackage(ActivityManager am, String packageName) {
        if (Feature.supportMaya()) {
            return;
        }
        ActivityManagerProxy.forceStopPackage(am, packageName);
    }

    /**
     * Applies an app's rules on the calling thread. The app is force-stopped only if the
     * auto-start bit is set and the package is not in the recently-launched map, so a recently
     * launched app keeps running. The rule bits are added to its system block rule, and the
     * history insert and check-in run on the background thread.
     */
    private void handleAbnormalApp(BatteryInfo batteryInfo) {
        ActivityManager am = (ActivityManager) PerformanceApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        int blockRule = batteryInfo.mBlockingRule;
        if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START & blockRule) != 0 && !isRecentlyLaunched(batteryInfo.mPackageName)) {
            forceStopPackage(am, batteryInfo.mPackageName);
        }
        AndroidPlusManagerProxy.addBlockRule(batteryInfo.mPackageName, batteryInfo.mUid, blockRule);
        final String packageName = batteryInfo.mPackageName;
        // The time is taken here, at the tap, not when the background task runs, so the stored
        // history time reflects the user's action.
        final long time = System.currentTimeMillis();
        this.mBgHandler.post(new Runnable() {
            @Override
            public void run() {
                AbnormalAppOptimizeHistoryDao historyDao = AbnormalAppOptimizeHistoryDao.getInstance();
                CheckInHelperForUI.getInstance().collectManualDealAbnormalApp(packageName);
                historyDao.updateAndInsertTime(packageName, time);
            }
        });
        batteryInfo.mIsHistoryApp = !batteryInfo.mIsHistoryApp;
        if (LogUtil.DEBUG) {
            mLogger.d("Handle abnormal app done");
        }
        // Drops any pending clear and queues a new one, so rapid taps clear the manager's cache
        // once, 2000 ms after the last.
        this.mUpdateDataHandler.removeMessages(1);
        this.mUpdateDataHandler.sendEmptyMessageDelayed(1, 2000L);
    }

    private boolean isRecentlyLaunched(String packageName) {
        // Before loadBatteryInfo has run the map is null, so every app counts as not recently
        // launched and may be force-stopped.
        if (this.mRecentlyLaunchedPkgTimes == null) {
            return false;
        }
        return this.mRecentlyLaunchedPkgTimes.containsKey(packageName);
    }

    /**
     * Row views for one app item, filled in onCreateViewHolder and again for the animated copy in
     * startRemoveAnim.
     */
    private class AppItemHolder {
        public ImageView iconView;
        public ImageView rightImageView;
        public TextView summaryView;
        public TextView titleView;

        private AppItemHolder() {
        }
    }
}
