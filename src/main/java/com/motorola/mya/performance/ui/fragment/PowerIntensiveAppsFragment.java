/*
 * Shows the apps with abnormal battery drain from the last battery search so the user can pick
 * which ones to restrict, then applies restrictions to the picked ones. A background HandlerThread
 * builds the rows from BatteryPerformanceManager.getLastResult(), merging records per uid and
 * splitting them into "normal" and "in depth" sections by whether the auto-start bit is in their
 * rule mask. mUiHandler then attaches an adapter or, when nothing is left, opens
 * OptimizeDoneActivity and finishes the host. Optimizing runs on a plain thread over copies of the
 * lists and swaps the survivors back on the UI thread. The host activity must implement
 * PowerIntensiveAppsFragmentProvider, which supplies the overlay and base view for the "do not
 * remind" fly-away animation.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.mya.common.reflection.ActivityManagerProxy;
import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.AbnormalAppOptimizeHistory;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.database.dao.AppCanceledOptimizeInfoDao;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.service.battery.engine.SearchType;
import com.motorola.mya.performance.service.checkin.CheckInHelperForUI;
import com.motorola.mya.performance.ui.activity.DoNotRemindListActivity;
import com.motorola.mya.performance.ui.activity.OptimizeDoneActivity;
import com.motorola.mya.performance.ui.remind.NotificationHelper;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PowerIntensiveAppsFragment extends Fragment {
    private static final String TAG = "PowerIntensiveAppsFragment";

    private static LogUtil.Logger mLogger = LogUtil.getLogger(TAG);
    /**
     * Key for the tag on each row checkbox that holds its row view; View.setTag(int, Object) needs
     * a resource id as key, so a layout id is reused here.
     */
    private static final int KEY_PARENT_VIEW = R.id.checkbox_view;
    private static final int MSG_SHOW_OPTIMIZING_DIALOG = 0;
    private static final int MSG_OPTIMIZE_FINISH = 1;
    private static final int MSG_UPDATE_CANCELEDOPTIMIZETIME = 2;
    private static final String SP_KEY_IS_HINT_VIEW_HIDED = "PowerIntensiveAppsFragment_isHintViewHided";
    private static final String KEY_FIRST_ENTRY_OPTIMIZEDONEACTIVITY = "firstEntryOptimizeDoneActivity";

    /**
     * Number of rows whose checkbox is ticked. It is set to the total row count after each load,
     * because every BatteryInfo starts checked, and it decides whether the optimize button is
     * enabled.
     */
    private int mCheckedCount = 0;
    private ProgressDialog mProgressDialog;
    private MyListAdapter mListAdapter;
    /**
     * Package-to-time map from the latest load, consulted so that recently used apps are not
     * force-stopped. It stays null until the first load has run.
     */
    private Map<String, Long> mRecentlyLaunchedPkgTimes;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private Button mOptimizeButton;
    private boolean mFirstResume = true;
    private HandlerThread mBgHandlerThread;
    private Handler mBGHandler;
    private View mHintView;
    private ViewGroup mAnimLayout;
    private ImageView mDoNotRemindListMenuView;

    /**
     * Bound to the looper of the thread that creates the fragment; every view and dialog change
     * from the background and optimize threads is routed through it.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_OPTIMIZING_DIALOG:
                    // Sent with a 200 ms delay from startOptimize, so the dialog only appears when
                    // optimizing runs longer than that.
                    mProgressDialog.setMessage(getString(R.string.pf_optimizing));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                    break;
                case MSG_OPTIMIZE_FINISH:
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                    }
                    // Both lists empty means every row was optimized, so the done screen is opened
                    // with the "optimized" flag set to true.
                    if (mListAdapter.mDepthApps.size() == 0 &&
                            mListAdapter.mNormalApps.size() == 0) {
                        startOptimizeDoneActivity(true);
                    } else {
                        // Leftover unchecked rows stay on screen; mCheckedCount is already 0, so
                        // the button becomes disabled.
                        updateOptimizeButtonStatus();
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Head rows are disabled in isEnabled, so a click only arrives for app rows, whose
            // holder has a checkbox. Clicking the checkbox toggles it and runs its listener, so
            // both paths share the same bookkeeping.
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.mCheckBoxView.performClick();
        }
    };

    public static PowerIntensiveAppsFragment newInstance() {
        return new PowerIntensiveAppsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A single dialog instance is kept for the fragment's lifetime and only shown and
        // cancelled by mUiHandler.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The load and the database writes for canceled counts and do-not-remind status run on
        // this looper. Posting the first load here also means it can finish before onCreateView;
        // that case is handled there.
        mBgHandlerThread = new HandlerThread(TAG);
        mBgHandlerThread.start();
        mBGHandler = new BgHandler(mBgHandlerThread.getLooper());
        mBGHandler.post(new LoadListItemsRunnable());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows onCreate, which already queued a load, so only later resumes
        // (for example, returning from the do-not-remind list) hide the list and reload.
        if (mFirstResume) {
            mFirstResume = false;
        } else {
            setListShown(false);
            mBGHandler.post(new LoadListItemsRunnable());
        }
        mLogger.d("onResume cancelRemind");
        // Any battery notification is cleared each time the screen resumes.
        NotificationHelper notificationHelper = new NotificationHelper(getActivity().getApplicationContext());
        notificationHelper.cancelBattery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages already due finish, such as a pending canceled-count write,
        // while later posts are dropped.
        mBgHandlerThread.quitSafely();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pf_power_intensive_apps_fragment, menu);

        MenuItem item = menu.findItem(R.id.do_not_remind_list);
        // A custom action view is used so the icon's on-screen position and width are available as
        // the target of the fly-away animation in removeItemFromList.
        mDoNotRemindListMenuView = (ImageView)(getActivity().getLayoutInflater().inflate(R.layout.pf_power_intensive_apps_action_menu, null));
        mDoNotRemindListMenuView.setImageResource(R.drawable.pf_ic_white_list_24dp);
        mDoNotRemindListMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DoNotRemindListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        item.setActionView(mDoNotRemindListMenuView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action view handles its own clicks, so the item is only consumed here.
        if (item.getItemId() == R.id.do_not_remind_list) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pf_fragment_power_intensive_apps,
                container, false);

        mHintView = rootView.findViewById(R.id.hintView);
        // The hint card stays hidden for good once its close button has been tapped, since the
        // flag is stored in default shared preferences.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(SP_KEY_IS_HINT_VIEW_HIDED, false)) {
            mHintView.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.closeCardView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHintView.setVisibility(View.GONE);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(SP_KEY_IS_HINT_VIEW_HIDED, true);
                    editor.commit();
                }
            });
        }

        mListView = (ListView)rootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.loadingProgressBar);
        mOptimizeButton = (Button)rootView.findViewById(R.id.btn_optimize);

        try {
            // Fails fast with a clearer message when the host activity does not implement the
            // provider interface.
            mAnimLayout = ((PowerIntensiveAppsFragmentProvider) getActivity()).getAnimLayout();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement PowerIntensiveAppsFragmentProvider");
        }

        // When the background load finished before the view existed, or the view is being
        // recreated, the adapter is attached here. Otherwise LoadListItemsRunnable attaches it
        // when it posts back.
        if (mListAdapter != null) {
            mListView.setAdapter(mListAdapter);
            setListShown(true);
            updateOptimizeButtonStatus();
        }

        mOptimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOptimize();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Toggles between the list and the loading spinner; the two are never shown together.
     */
    public void setListShown(boolean shown) {
        if (shown) {
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateOptimizeButtonStatus() {
        // The button is made visible once any row is checked and is only disabled afterwards,
        // never hidden again.
        if (mCheckedCount > 0) {
            mOptimizeButton.setVisibility(View.VISIBLE);
        }
        mOptimizeButton.setEnabled(mCheckedCount > 0);
    }

    /**
     * The button is disabled right away so a second tap cannot start another run. The lists are
     * copied because optimizeBatteryInfoList removes entries from them on another thread while the
     * adapter is still reading its own lists.
     */
    private void startOptimize() {
        mOptimizeButton.setEnabled(false);
        final MyListAdapter adapter = mListAdapter;
        final List<BatteryInfo> normalApps = new ArrayList<>(adapter.mNormalApps);
        final List<BatteryInfo> depthApps = new ArrayList<>(adapter.mDepthApps);
        new Thread() {
            public void run() {
                mUiHandler.sendEmptyMessageDelayed(MSG_SHOW_OPTIMIZING_DIALOG, 200);
                optimizeBatteryInfoList(normalApps);
                optimizeBatteryInfoList(depthApps);
                // If optimizing finished within 200 ms, the delayed dialog message is dropped
                // before the dialog ever shows.
                mUiHandler.removeMessages(MSG_SHOW_OPTIMIZING_DIALOG);
                // This swap is posted before MSG_OPTIMIZE_FINISH on the same handler, so the
                // finish handler already sees the lists of remaining, unchecked apps.
                // mCheckedCount drops to 0 because every checked row was removed.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mNormalApps = normalApps;
                        adapter.mDepthApps = depthApps;
                        mCheckedCount = 0;
                        adapter.notifyDataSetChanged();
                    }
                });
                mUiHandler.sendEmptyMessage(MSG_OPTIMIZE_FINISH);
                // A new battery search is started after the rules have been applied.
                BatteryPerformanceManager.getInstance().reSearch();
            }
        }.start();
    }

    /**
     * Returns false before the first load has filled the map. Only key presence matters; the
     * stored times are ignored.
     */
    private boolean isRecentlyLaunched(String packageName) {
        if (mRecentlyLaunchedPkgTimes == null) {
            return false;
        }
        return mRecentlyLaunchedPkgTimes.containsKey(packageName);
    }

    /**
     * Removes every checked entry from the given list and restricts its package, leaving only
     * unchecked entries behind. The loop runs backwards so removing an entry does not shift
     * indices that have not been visited yet.
     */
    private void optimizeBatteryInfoList(List<BatteryInfo> batteryInfoList) {
        ActivityManager am = (ActivityManager)PerformanceApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = batteryInfoList.size() - 1; i >= 0; --i) {
            BatteryInfo info = batteryInfoList.get(i);
            if (info.mIsChecked) {
                batteryInfoList.remove(info);

                //optimize
                int blockRule = info.mBlockingRule;
                // A force stop happens only when the mask has the auto-start bit,
                // Feature.supportMaya() is false and the package is not in the recently-launched
                // map. The block rule itself is added in every case.
                if ((blockRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START) != 0 &&
                        !Feature.supportMaya() &&
                        !isRecentlyLaunched(info.mPackageName)) {
                    ActivityManagerProxy.forceStopPackage(am, info.mPackageName);
                }
                AndroidPlusManagerProxy.addBlockRule(info.mPackageName, info.mUid, blockRule);
                CheckInHelperForUI.getInstance().collectManualDealAbnormalApp(info.mPackageName);
                AbnormalAppOptimizeHistory abnormalAppOptimizeHistory = new AbnormalAppOptimizeHistory();
                abnormalAppOptimizeHistory.packageName = info.mPackageName;
                // Each optimized package also gets a history row stamped with the current time,
                // plus a check-in record.
                abnormalAppOptimizeHistory.time = System.currentTimeMillis();
                AbnormalAppOptimizeHistoryDao.getInstance().insert(abnormalAppOptimizeHistory);
            }
        }
    }

    /**
     * This is only reached after the user unchecks a row, and the count has already been
     * incremented. For example, an app loaded with count 1 becomes 2 on the next uncheck, and the
     * dialog offers to add it to the do-not-remind list; with 0 it becomes 1 and nothing is shown.
     */
    private void showDoNotRemindIfNeed(final BatteryInfo info, final View listItem) {
        if (info.mCanceledOptimizeTime < 2) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pf_do_not_remind_title);
        builder.setMessage(R.string.pf_do_not_remind_message);
        builder.setNegativeButton(R.string.pf_do_not_remind_not_now, null);
        builder.setPositiveButton(R.string.pf_do_not_remind_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                addPackageToDoNotRemindList(info.mPackageName);
                // The row is already unchecked, so removing it needs no change to mCheckedCount.
                removeItemFromList(info, listItem);
            }
        });
        builder.create().show();
    }

    private void addPackageToDoNotRemindList(final String pkg) {
        // The status write runs on the background looper; the row itself is animated out at once
        // on the UI thread.
        mBGHandler.post(new Runnable() {
            @Override
            public void run() {
                BatteryPerformanceManager.getInstance().updateAppStatus(
                        AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(),
                        pkg,
                        AppStatusMappingValue.DISABLED.value());
            }
        });
    }

    /**
     * Animates a copy of the row from its place in the list to the do-not-remind menu icon, then
     * removes the item from the adapter. All coordinates are window coordinates, and the base view
     * sets the origin of the overlay layout.
     */
    private void removeItemFromList(final BatteryInfo info, final View listItem) {
        int baseX, baseY;
        {
            // Get the base view coordinate.
            int[] location = new int[2];
            ((PowerIntensiveAppsFragmentProvider)getActivity()).getBaseView().getLocationInWindow(location);
            baseX = location[0];
            baseY = location[1];
        }
        int listItemX, listItemY, targetX, targetY;
        {   // Get the coordinate of list item and Do not remind list menu.
            int[] location = new int[2];
            listItem.getLocationInWindow(location);
            listItemX = location[0];
            listItemY = location[1];
            location = new int[2];
            mDoNotRemindListMenuView.getLocationInWindow(location);
            targetX = location[0];
            targetY = location[1];
        }

        int listItemWidth = listItem.getWidth();

        // Get the view of the list item to be removed from list.
        View view = getActivity().getLayoutInflater().inflate(R.layout.pf_two_line_list_item_with_checkbox, null, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mIconView = (ImageView)view.findViewById(R.id.icon);
        viewHolder.mTitleView = (TextView)view.findViewById(R.id.title);
        viewHolder.mSummaryView = (TextView)view.findViewById(R.id.summary);
        viewHolder.mCheckBoxView = (CheckBox)view.findViewById(R.id.checkbox_view);
        ApplicationInfoUtils.AppInfo appInfo = ApplicationInfoUtils.getInstance().getAppInfo(info.mPackageName);
        if (appInfo != null) {
            viewHolder.mIconView.setImageDrawable(appInfo.mIcon);
            viewHolder.mTitleView.setText(appInfo.mLabel);
        } else {
            viewHolder.mTitleView.setText(info.mPackageName);
        }
        viewHolder.mSummaryView.setText(info.mAbnormalReasonResId);
        viewHolder.mCheckBoxView.setChecked(info.mIsChecked);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mAnimLayout.getLayoutParams();
        // The top margin puts the copy exactly over the real row: a row at y=900 with the base
        // view at y=200 gets a margin of 700.
        params.setMargins(0, listItemY - baseY, 0, 0);
        mAnimLayout.removeAllViews();
        mAnimLayout.addView(view);

        // The copy shrinks to the icon's width; a 1000 px row and a 100 px icon give a scale of
        // 0.1. With this constructor the scale pivots on the top-left corner.
        float scale = (float)mDoNotRemindListMenuView.getWidth() / listItemWidth;
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale);
        scaleAnimation.setDuration(500);
        set.addAnimation(scaleAnimation);

        // The X shift moves the row's left edge onto the icon's left edge. The Y shift moves the
        // row onto the icon and then centers the shrunken row height inside the icon height: icon
        // 100 px, row 200 px at 0.1 scale gives an extra (100 - 20) / 2 = 40 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, targetX - listItemX,
                0, targetY + (mDoNotRemindListMenuView.getHeight() - listItem.getHeight() * scale) / 2 - listItemY);
        translateAnimation.setDuration(500);
        set.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(500);
        set.addAnimation(alphaAnimation);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real row is made visible again before the data changes, because its view is
                // recycled for whatever item moves into that position.
                listItem.setVisibility(View.VISIBLE);
                mListAdapter.removeItemFromList(info);
                mListAdapter.notifyDataSetChanged();
                mAnimLayout.removeAllViews();
                // When the last row has gone this way, the done screen opens with the "optimized"
                // flag set to false.
                if (mListAdapter.mNormalApps.size() == 0 && mListAdapter.mDepthApps.size() == 0) {
                    startOptimizeDoneActivity(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        set.setInterpolator(new DecelerateInterpolator());
        // The real row is hidden while its copy flies, so it does not look duplicated.
        listItem.setVisibility(View.INVISIBLE);
        mAnimLayout.startAnimation(set);
    }

    /**
     * The TYPE extra is 1 except on the very first visit when reached without optimizing, which
     * sends 0. The first-visit flag is cleared on that first call whichever way it went. The host
     * activity is finished, so going back does not return to this list.
     */
    private void startOptimizeDoneActivity(boolean isNeedOptmized) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isFirst = sp.getBoolean(KEY_FIRST_ENTRY_OPTIMIZEDONEACTIVITY, true);
        Intent intent = new Intent(getActivity(), OptimizeDoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!isFirst) {
            intent.putExtra("TYPE", 1);
        } else {
            if (isNeedOptmized) {
                intent.putExtra("TYPE", 1);
            } else {
                intent.putExtra("TYPE", 0);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_FIRST_ENTRY_OPTIMIZEDONEACTIVITY, false);
            editor.commit();
        }
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * One list row per uid, with the merged rule mask from every hourly record of that uid and the
     * text resource that explains it.
     */
    private static class BatteryInfo {
        private String mPackageName;
        private boolean mIsChecked;
        private int mAbnormalReasonResId;
        private int mBlockingRule;
        private int mUid;
        /**
         * Times the user has unchecked this package, loaded from AppCanceledOptimizeInfoDao and
         * written back through BgHandler.
         */
        private int mCanceledOptimizeTime;

        {
            mIsChecked = true;
        }

        /**
         * Returns null for a uid that maps to no package name, for a package that is not
         * installed, and for a record whose rule mask is BLOCK_RULE_NONE. Callers skip such
         * records.
         */
        public static BatteryInfo newInstance(BatteryHourlyCountInfo hourlyCountInfo) {
            String packageName = ApplicationInfoUtils.getInstance().getPackageName(hourlyCountInfo.uid);

            if (TextUtils.isEmpty(packageName)) {
                mLogger.e("packageName is null , uid = " + hourlyCountInfo.uid);
                return null;
            }

            if (!ApplicationInfoUtils.getInstance().isPackageInstalled(packageName)) {
                mLogger.e("no install, uid = " + hourlyCountInfo.uid + ", package = " + packageName);
                return null;
            }

            BatteryInfo info = new BatteryInfo();
            info.mUid = hourlyCountInfo.uid;

            // Calculate the block rule
            info.mBlockingRule = getBlockingRule(hourlyCountInfo);
            if (info.mBlockingRule == AndroidPlusManagerProxy.BLOCK_RULE_NONE) {
                mLogger.e("BLOCK_RULE_NONE, uid = " + hourlyCountInfo.uid + ", package = " + packageName);
                return null;
            }
            info.mPackageName = packageName;
            info.mAbnormalReasonResId = getAbnormalReasonResId(info.mBlockingRule);
            info.mCanceledOptimizeTime = AppCanceledOptimizeInfoDao.getInstance().getCanceledOptimizeTime(packageName);
            return info;
        }

        /**
         * An ALWAYS search type yields only the auto-start bit. Otherwise each drain source above
         * zero adds its own bit; for example, wake-lock 0.5 mAh and GPS 1.2 mAh with no other
         * drain give WAKE_LOCK | LOCATION. Wi-Fi drain takes the all-network bit, and the
         * mobile-only bit is used just when Wi-Fi drain is zero. CPU drain counts only when
         * Feature.supportMaya() is false.
         */
        public static int getBlockingRule(BatteryHourlyCountInfo hourlyCountInfo) {
            if (hourlyCountInfo.searchType.value() == SearchType.ALWAYS.value()) {
                return AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START;
            }
            int blockingRule = AndroidPlusManagerProxy.BLOCK_RULE_NONE;
            if (!Feature.supportMaya() && hourlyCountInfo.hourlyCpuPowerMah > 0) {
                blockingRule |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START;
            }
            if (hourlyCountInfo.hourlyWakeLockPowerMah > 0) {
                blockingRule |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK;
            }
            if (hourlyCountInfo.hourlyGpsPowerMah > 0) {
                blockingRule |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION;
            }
            if (hourlyCountInfo.hourlyWifiPowerMah > 0) {
                blockingRule |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL;
            } else if (hourlyCountInfo.hourlyMobileRadioPowerMah > 0) {
                blockingRule |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_MOBILE;
            }

            return blockingRule;
        }

        /**
         * Used when a later hourly record for the same uid arrives; the masks are OR-ed together
         * and the reason text is recomputed from the combined mask.
         */
        public void addBlockingRule(int blockingRule) {
            mBlockingRule |= blockingRule;
            mAbnormalReasonResId = getAbnormalReasonResId(mBlockingRule);
        }

        /**
         * A single matching bit picks its own reason string, and a second match returns the
         * multi-action string at once. For example, WAKE_LOCK alone gives the wake-lock text,
         * while AUTO_START | LOCATION gives multi-action. Bits are tested in the order auto-start,
         * wake-lock, location, all-network, and -1 is returned when none of these four matches.
         */
        private static int getAbnormalReasonResId(int blockingRule) {
            int resId = -1;
            if ((blockingRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START) != 0) {
                resId = R.string.pf_abnormal_reason_cpu;
            }

            if ((blockingRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK) != 0) {
                if (resId != -1) {
                    return R.string.pf_abnormal_reason_multi_action;
                }
                resId = R.string.pf_abnormal_reason_wakelock;
            }

            if ((blockingRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION) != 0) {
                if (resId != -1) {
                    return R.string.pf_abnormal_reason_multi_action;
                }
                resId = R.string.pf_abnormal_reason_gps;
            }

            if ((blockingRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL) != 0) {
                if (resId != -1) {
                    return R.string.pf_abnormal_reason_multi_action;
                }
                resId = R.string.pf_abnormal_reason_network;
            }

            return resId;
        }
    }

    /**
     * Head rows fill only the title and divider, while app rows fill icon, title, summary and
     * checkbox. getView relies on mIconView being null or set to tell which kind a recycled view
     * is.
     */
    private class ViewHolder {
        public ImageView  mIconView;
        public TextView   mTitleView;
        public TextView   mSummaryView;
        public CheckBox   mCheckBoxView;
        public View       mDivider;

        /**
         * Cleared before rebuilding, so fields from the other row type cannot linger on a reused
         * holder.
         */
        public void reset() {
            mIconView = null;
            mTitleView = null;
            mSummaryView = null;
            mCheckBoxView = null;
            mDivider = null;
        }
    }

    /**
     * Lays out an optional "normal" section and an optional "in depth" section, each preceded by a
     * head row. An empty section and its head are left out completely.
     */
    private class MyListAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_HEAD     = 0;
        private static final int VIEW_TYPE_APP_INFO = 1;
        private static final int VIEW_TYPE_COUNT    = 2;

        /**
         * Cached emptiness flags that getCount, getItemViewType and getItem depend on. They are
         * refreshed only in notifyDataSetChanged, so any change to the lists must be followed by
         * that call.
         */
        private boolean mHaveNormalApp = false;
        private boolean mHaveDepthApp = false;
        private List<BatteryInfo> mNormalApps;
        private List<BatteryInfo> mDepthApps;
        private LayoutInflater mInflater;
        /**
         * Taken at construction time, which happens in LoadListItemsRunnable on the background
         * thread.
         */
        private Context mContext = getContext();

        MyListAdapter(List<BatteryInfo> normalApps, List<BatteryInfo> depthApps) {
            mNormalApps = normalApps;
            mDepthApps = depthApps;
            mHaveNormalApp = mNormalApps.size() > 0;
            mHaveDepthApp = mDepthApps.size() > 0;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void notifyDataSetChanged() {
            mHaveNormalApp = mNormalApps.size() > 0;
            mHaveDepthApp = mDepthApps.size() > 0;

            super.notifyDataSetChanged();
        }

        /**
         * An item lives in exactly one list, so the depth list is only searched when the normal
         * list did not contain it.
         */
        private void removeItemFromList(BatteryInfo info) {
            if (!mNormalApps.remove(info)) {
                mDepthApps.remove(info);
            }
        }

        /**
         * With 3 normal and 2 depth apps the count is 3 + 1 + 2 + 1 = 7. With no apps in either
         * list it is 0, which makes the load open the done screen.
         */
        @Override
        public int getCount() {
            int sum = 0;

            if (mHaveNormalApp) {
                sum += mNormalApps.size();
                ++sum; //Plus 1 for head.
            }

            if (mHaveDepthApp) {
                sum += mDepthApps.size();
                ++sum; //Plus 1 for head.
            }
            return sum;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEAD;
            }
            // The second head comes right after the normal rows: with 3 normal apps it is at
            // position 4. It exists only when both sections are present.
            if (mHaveNormalApp && mHaveDepthApp && position == mNormalApps.size() + 1) {
                return VIEW_TYPE_HEAD;
            }

            return VIEW_TYPE_APP_INFO;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                if (mHaveNormalApp) {
                    return mContext.getString(R.string.pf_normal_optimization);
                } else {
                    return mContext.getString(R.string.pf_in_depth_optimization);
                }
            }
            if (mHaveNormalApp && mHaveDepthApp && position == mNormalApps.size() + 1) {
                return mContext.getString(R.string.pf_in_depth_optimization);
            }

            // The pre-decrement skips the first head. The depth branch then subtracts the normal
            // rows and the second head. With 3 normal and 2 depth, position 5 becomes 4, fails the
            // normal test, and 4 - 3 - 1 = 0 gives the first depth app. With no normal apps,
            // position 1 is not decremented and 1 - 0 - 1 = 0 also gives the first depth app.
            if (mHaveNormalApp &&
                    --position < mNormalApps.size()) {
                return mNormalApps.get(position);
            }
            if (mHaveDepthApp &&
                    (position = position - mNormalApps.size() - 1) < mDepthApps.size()) {
                return mDepthApps.get(position);
            }
            return null;
        }

        /**
         * Inflates the layout for the given row type into the passed holder, so a holder taken
         * from a recycled view is refilled in place rather than replaced.
         */
        private View recreatView(int viewType, ViewGroup parent, ViewHolder viewHolder) {
            View convertView;
            viewHolder.reset();

            if (viewType == VIEW_TYPE_HEAD) {
                convertView = mInflater.inflate(R.layout.pf_line_list_item_head, parent, false);
                viewHolder.mTitleView = (TextView)convertView.findViewById(R.id.title);
                viewHolder.mDivider = (View)convertView.findViewById(R.id.divider);
                convertView.setTag(viewHolder);
            } else {
                convertView = mInflater.inflate(R.layout.pf_two_line_list_item_with_checkbox, parent, false);
                viewHolder.mIconView = (ImageView)convertView.findViewById(R.id.icon);
                viewHolder.mTitleView = (TextView)convertView.findViewById(R.id.title);
                viewHolder.mSummaryView = (TextView)convertView.findViewById(R.id.summary);
                viewHolder.mCheckBoxView = (CheckBox)convertView.findViewById(R.id.checkbox_view);
                // The row view is kept on the checkbox so that the uncheck path can hand it to the
                // fly-away animation.
                viewHolder.mCheckBoxView.setTag(KEY_PARENT_VIEW, convertView);
                viewHolder.mCheckBoxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checkbox's plain tag is the BatteryInfo bound in getView, so the
                        // listener always acts on the row's current item even after recycling.
                        BatteryInfo info = (BatteryInfo)view.getTag();
                        info.mIsChecked = ((CheckBox)view).isChecked();
                        if (info.mIsChecked) {
                            mCheckedCount++;
                        } else {
                            mCheckedCount--;
                            info.mCanceledOptimizeTime++;
                            // The new count is written on the background looper, while the
                            // in-memory value has already been updated here for the dialog check.
                            mBGHandler.sendMessage(mBGHandler.obtainMessage(MSG_UPDATE_CANCELEDOPTIMIZETIME, info));
                            showDoNotRemindIfNeed(info, (View)view.getTag(KEY_PARENT_VIEW));
                        }
                        updateOptimizeButtonStatus();
                    }
                });
                convertView.setTag(viewHolder);
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is used only when there is nothing to recycle; otherwise it is replaced
            // by the recycled view's holder.
            ViewHolder viewHolder = new ViewHolder();
            Object item = getItem(position);
            int viewType = getItemViewType(position);

            if (convertView == null) {
                convertView = recreatView(viewType, parent, viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
                // Recreate the view if it's the different view with the passed in one.
                if (viewType == VIEW_TYPE_HEAD && viewHolder.mIconView != null) {
                    convertView = recreatView(viewType, parent, viewHolder);
                } else if (viewType == VIEW_TYPE_APP_INFO && viewHolder.mIconView == null) {
                    convertView = recreatView(viewType, parent, viewHolder);
                }
            }

            if (viewType == VIEW_TYPE_HEAD) {
                if (position == 0) {
                    // The divider is hidden only on the first head, so it separates the two
                    // sections and never sits at the very top.
                    viewHolder.mDivider.setVisibility(View.GONE);
                } else {
                    viewHolder.mDivider.setVisibility(View.VISIBLE);
                }
                viewHolder.mTitleView.setText((String)item);
            } else {
                BatteryInfo info = (BatteryInfo)item;
                ApplicationInfoUtils.AppInfo appInfo = ApplicationInfoUtils.getInstance().getAppInfo(info.mPackageName);
                if (appInfo != null) {
                    viewHolder.mIconView.setImageDrawable(appInfo.mIcon);
                    viewHolder.mTitleView.setText(appInfo.mLabel);
                } else {
                    Log.w(TAG, "get app info fail:" + info.mPackageName);
                    viewHolder.mTitleView.setText(info.mPackageName);
                }
                viewHolder.mSummaryView.setText(info.mAbnormalReasonResId);
                viewHolder.mCheckBoxView.setTag(info);
                viewHolder.mCheckBoxView.setChecked(info.mIsChecked);
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Head rows are disabled, so they ignore clicks and the item-click listener only fires
            // for app rows.
            int viewType = getItemViewType(position);
            return viewType != VIEW_TYPE_HEAD;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
    }

    /**
     * Runs on mBgHandlerThread and handles only MSG_UPDATE_CANCELEDOPTIMIZETIME, persisting the
     * canceled count of the BatteryInfo in the message.
     */
    private class BgHandler extends Handler {
        BgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATE_CANCELEDOPTIMIZETIME:
                    BatteryInfo info = (BatteryInfo)message.obj;
                    AppCanceledOptimizeInfoDao.getInstance().setCanceledOptimizeTime(info.mPackageName, info.mCanceledOptimizeTime);
            }
        }
    }

    /**
     * Runs on the background looper at creation and on each later resume. It builds a new adapter
     * from the last search result and then posts the attach-or-finish step to the UI thread.
     */
    private class LoadListItemsRunnable implements Runnable {
        @Override
        public void run() {
            BatteryPerformanceManager batteryPerformanceManager = BatteryPerformanceManager.getInstance();

            long currentTime = System.currentTimeMillis();
            Result result = batteryPerformanceManager.getLastResult();
            // Refreshed on every load, so the force-stop check in optimizeBatteryInfoList uses the
            // usage times from the most recent load.
            mRecentlyLaunchedPkgTimes = batteryPerformanceManager.getLastUsageTimeDefault(currentTime);
            // When there is no result or no manual apps, no new adapter is built and the UI step
            // sees the earlier adapter, or null on the first load.
            if (result != null && result.manualApps != null) {
                mLogger.d("LoadListItemsRunnable manualApps = " + result.manualApps.size());
                CheckInHelperForUI.getInstance().collectAbnormalApp(result.manualApps, "manual_check", result.hourTime);

                List<BatteryInfo> normalApps = new ArrayList<>();
                List<BatteryInfo> depthApps = new ArrayList<>();
                SparseArray<BatteryInfo> batteryInfos = new SparseArray<>();
                // Several hourly records can share a uid; the first one creates the row and later
                // ones OR their rules into it. If newInstance returned null, nothing is stored, so
                // a later record with that uid tries newInstance again.
                for (BatteryHourlyCountInfo hourlyCountInfo : result.manualApps) {
                    BatteryInfo info = batteryInfos.get(hourlyCountInfo.uid);
                    if (info == null) {
                        info = BatteryInfo.newInstance(hourlyCountInfo);
                        if (info != null) {
                            batteryInfos.put(hourlyCountInfo.uid, info);
                        }
                    } else {
                        info.addBlockingRule(BatteryInfo.getBlockingRule(hourlyCountInfo));
                    }
                }
                int totalSize = batteryInfos.size();
                mLogger.d("LoadListItemsRunnable totalSize = " + totalSize);
                for (int i = 0; i < totalSize; ++i) {
                    BatteryInfo info = batteryInfos.valueAt(i);
                    // Rows with the auto-start bit go to the in-depth section, since optimizing
                    // them can force-stop the app; all others go to the normal section.
                    if ((info.mBlockingRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START) != 0) {
                        //add info to depth optimization.
                        depthApps.add(info);
                    } else {
                        //add info to normal optimization.
                        normalApps.add(info);
                    }
                }
                mLogger.d("LoadListItemsRunnable normalApps = " + normalApps.size());
                mLogger.d("LoadListItemsRunnable depthApps = " + depthApps.size());
                mCheckedCount = totalSize;

                Activity activity = getActivity();

                // When the host is gone, nothing is attached and no UI step is posted.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                mListAdapter = new MyListAdapter(normalApps, depthApps);
            }
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No adapter or no rows means nothing to optimize, so the done screen opens
                    // with the "optimized" flag false. mListView is null when the view has not
                    // been created yet; onCreateView attaches the adapter in that case.
                    if (mListAdapter == null || mListAdapter.getCount() == 0) {
                        startOptimizeDoneActivity(false);
                    } else if (mListView != null) {
                        mListView.setAdapter(mListAdapter);
                        setListShown(true);
                        updateOptimizeButtonStatus();
                    }
                }
            });
        }
    }

    /**
     * Must be implemented by the host activity. getAnimLayout supplies the FrameLayout-parented
     * overlay used for the fly-away copy, and getBaseView supplies the view whose window position
     * is the origin of that overlay.
     */
    public interface PowerIntensiveAppsFragmentProvider {
        ViewGroup getAnimLayout();
        View getBaseView();
        Toolbar getToolbar();
    }
}
