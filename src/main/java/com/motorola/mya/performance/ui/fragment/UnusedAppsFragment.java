/*
 * Shows the apps the storage service reports as unused, lets the user select some, and uninstalls
 * them one at a time through the system uninstall screen. Loading starts in init through
 * UnusedAppsAsyncHelper, whose callback sorts the apps by size and posts MSG_GET_DATA_DONE to
 * mHandler. The handler then builds the adapter and restores any saved selection and scroll
 * position. The adapter reports selection changes back through the UpdateUiCallback methods, which
 * swap the action bar for a count bar with delete and cancel buttons. Deleting fills
 * mDeletingUnusedAppInfoList and launches one uninstall intent per app, advancing on each
 * onActivityResult or package-removed broadcast until the queue is empty; then the selection is
 * reset and the freed size is shown.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.service.storage.MayaStorageManager;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.ui.activity.UnusedAppsActivity;
import com.motorola.mya.performance.ui.adapter.UnusedAppsAdapter;
import com.motorola.mya.performance.ui.adapter.UpdateUiCallback;
import com.motorola.mya.performance.ui.helper.AsyncHelper;
import com.motorola.mya.performance.ui.helper.PerformancePreference;
import com.motorola.mya.performance.ui.helper.UnusedAppsAsyncHelper;
import com.motorola.mya.performance.ui.helper.UnusedAppsAsyncHelper.UnusedAppInfo;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The adapter gets this fragment as its callback in MSG_GET_DATA_DONE, so checkbox changes in the
 * list come back here as calls to createCountActionBar, updateActionBarCount and
 * recoveryNomalActionBar.
 */
public class UnusedAppsFragment extends Fragment implements UpdateUiCallback {
    /**
     * What codes for mHandler: MSG_GET_DATA_DONE is posted by the load callback in init, and
     * MSG_UNINSTALL_APP_DONE by the worker thread in delUnusedApp.
     */
    private static final int MSG_GET_DATA_DONE = 1;
    private static final int MSG_UNINSTALL_APP_DONE = 2;
    /**
     * Request code passed with every uninstall intent; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_UNINSTALL = 1;
    /**
     * Bundle keys: onSaveInstanceState writes the checked package set and the ListView scroll
     * state under the first two, and the restore code reads them back from mBundle.
     */
    private static final String SELECTED_APP_STATUS = "selectedAppStatus";
    private static final String STATE_POSITION = "statePosition";
    private static final String FREED_SIZE = "freeSize";
    /**
     * Text of mSelectedAllTv. Its Boolean tag is true exactly while the text reads
     * UNSELECT_ALL_RES, and every toggle in this class sets both together.
     */
    public static final int SELECT_ALL_RES = R.string.pf_select_all;
    public static final int UNSELECT_ALL_RES = R.string.pf_unselect_all;
    private Context mContext;
    private UnusedAppsActivity mActivity;
    private UnusedAppsAsyncHelper mHelper;
    private AppBarLayout mAppBar;
    private TextView mSelectedAllTv;
    private LinearLayout mTotalSizeLayout;
    private LinearLayout mSelectAllLayout;
    private TextView mTotalSizeTv;
    private ListView mUnusedApp;
    private TextView mRemindTv;
    private ProgressDialog mProgressDialog;
    private UnusedAppsAdapter mAdapter;
    private ProgressBar mProgressBar;
    private RelativeLayout mEmptyLayout;
    private RelativeLayout mRemindLayout;
    /**
     * Sorted result of the async load, assigned in the init callback before MSG_GET_DATA_DONE is
     * sent and handed to the adapter in that message.
     */
    public List<UnusedAppInfo> mUnusedAppInfo;
    private ActionBar mActionBar;
    private TextView mSelectedCountTv;
    private TextView mSelectedSizeTv;
    private ImageButton mCanelSelectedBtn;
    private ImageButton mDeleteImageBtn;
    private Toolbar mToolBar;
    private List<String> mPackageName;
    /**
     * Non-null while a bulk uninstall run is in progress; delUnusedApp refuses to start a second
     * run until the worker clears it.
     */
    private Thread mUninstallAppThread;
    private MenuItem mMenuItem;
    private PopupOverFlow mPopupOverFlow;
    /**
     * The app whose uninstall screen was launched most recently.
     */
    private UnusedAppInfo mDeletingUnusedAppInfo = null;
    /**
     * Queue of selected apps still to be uninstalled. Its head is the app currently in the system
     * uninstaller, and an entry leaves the queue only in onDeletedOneApp.
     */
    private List<UnusedAppInfo> mDeletingUnusedAppInfoList = new ArrayList<>();
    /**
     * First-in, first-out list of apps whose uninstall intent has been started; onActivityResult
     * takes from the front to match each result to its app.
     */
    private List<UnusedAppInfo> mAwaitingResultList = new ArrayList<>();
    /**
     * Set together with mBundle when the fragment is recreated from saved state. Both are used
     * only after the async load, when the adapter exists.
     */
    private boolean mIsRestore;
    private Bundle mBundle;
    /**
     * Total size last shown; updateTotalSize subtracts the new total from it to get the freed
     * bytes.
     */
    private long mTotalSize;
    private PerformancePreference mPerformancePreference;

    private LogUtil.Logger mLogger = LogUtil.getLogger("UnusedAppsFragment");

    // Drops an app from the list once it has been uninstalled outside of this screen's flow
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early for intents with no action, and for broadcasts that arrive before
            // loading finishes, because mAdapter is created only in MSG_GET_DATA_DONE.
            String action = intent == null ? null : intent.getAction();
            if (TextUtils.isEmpty(action) || mAdapter == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The data URI has the form package:<name>, so its scheme-specific part is the
                // bare package name.
                String updatePkgName = intent.getData().getSchemeSpecificPart();
                // Loops over a copy because onDeletedOneApp may remove the matched entry from the
                // adapter's list while the loop runs.
                List<UnusedAppInfo> tempList = new ArrayList(mAdapter.getUnusedAppInfoList());
                for (UnusedAppInfo info : tempList) {
                    if (!info.getPackageName().equals(updatePkgName)) {
                        continue;
                    }
                    // onDeletedOneApp returns without changes unless the app is still in
                    // mDeletingUnusedAppInfoList, so only queued apps are affected. If this
                    // broadcast comes before the uninstaller's activity result, the later result
                    // finds the app already dequeued and is dropped.
                    onDeletedOneApp(info, true);
                    // Also runs when onDeletedOneApp returned early. It restores the normal bar if
                    // nothing is selected and otherwise refreshes the counts.
                    updateActionBarState();
                    break;
                }
            }
        }
    };

    /**
     * Reapplies the package names checked before recreation to the new adapter; the handler calls
     * it before setAdapter. A non-empty set brings back the count bar with its numbers. A set as
     * large as the whole list flips the select-all text, so 5 saved out of 5 apps shows
     * UNSELECT_ALL_RES with tag true.
     */
    private void restoreStatus() {
        HashSet<String> checkedItemsHashSet = (HashSet) mBundle.getSerializable(SELECTED_APP_STATUS);
        if (checkedItemsHashSet == null) {
            return;
        }
        mAdapter.setRestoreStatus(checkedItemsHashSet);
        if (checkedItemsHashSet.size() != 0) {
            createCountActionBar();
            updateActionBarCount();
        }
        if (checkedItemsHashSet.size() == mUnusedAppInfo.size()) {
            mSelectedAllTv.setText(UNSELECT_ALL_RES);
            mSelectedAllTv.setTag(true);
        }
    }

    /**
     * Applies results produced by the load callback and the uninstall worker to the views.
     * Messages that arrive after the activity is gone or finishing are dropped, so no detached
     * views are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DATA_DONE: {
                    // With at least one app, the select-all row, the total size and the filter
                    // menu are shown. With none, only the empty layout is shown.
                    if (!mUnusedAppInfo.isEmpty()) {
                        mSelectAllLayout.setVisibility(View.VISIBLE);
                        // The total is cached so that updateTotalSize can later compare it with a
                        // fresh sum and report the freed bytes.
                        mTotalSize = getTotalSize();
                        mTotalSizeTv.setText(StorageResUtils.getFileSizeStr(mTotalSize, mContext));
                        // mMenuItem is null until onCreateOptionsMenu has run.
                        if (mMenuItem != null) {
                            mMenuItem.setVisible(true);
                        }
                    } else {
                        setEmptyLayout();
                    }
                    // Picks the reminder's plural form from the real count; init showed it with a
                    // count of 1 before loading.
                    updateAppRemind(mUnusedAppInfo.size());
                    // The only place the adapter is created, which is why the receiver,
                    // onSaveInstanceState and the select-all click depend on this message having
                    // been handled first.
                    mAdapter = new UnusedAppsAdapter(mContext, mUnusedAppInfo);
                    mAdapter.setSelectAllCheckBox(mSelectedAllTv);
                    mAdapter.setCallback(UnusedAppsFragment.this);
                    if (mIsRestore && mBundle != null) {
                        restoreStatus();
                    }
                    mUnusedApp.setAdapter(mAdapter);

                    // Scroll state is applied after setAdapter so the ListView has rows to
                    // position against.
                    if (mIsRestore && mBundle != null) {
                        Parcelable positionParcelable = mBundle.getParcelable(STATE_POSITION);
                        if (positionParcelable != null) {
                            mUnusedApp.onRestoreInstanceState(positionParcelable);
                        }
                    }
                    // Select-all becomes clickable only here, because its listener calls
                    // mAdapter.selectAll, and mAdapter is null before this point.
                    mSelectedAllTv.setClickable(true);
                    mSelectedAllTv.setOnClickListener(mOnClickListener);

                    mProgressBar.setVisibility(View.GONE);
                    getResources();
                    break;
                }
                case MSG_UNINSTALL_APP_DONE: {
                    // Dismisses the dialog opened by delUnusedApp. The worker has already removed
                    // the entries from the adapter's list, so notifyDataSetChanged redraws without
                    // them.
                    mProgressDialog.dismiss();
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getUnusedAppInfoList().isEmpty()) {
                        setEmptyLayout();
                    }
                    recoveryNomalActionBar();
                    mLogger.d("finish del unused apps");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Uses the tag as the current state. A false tag means not all are selected, so the click
     * selects all and switches to the unselect text. The adapter receives the inverse of the old
     * tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isSelectAll = (boolean)mSelectedAllTv.getTag();
            if (isSelectAll) {
                mSelectedAllTv.setText(SELECT_ALL_RES);
                mSelectedAllTv.setTag(false);
            } else {
                mSelectedAllTv.setText(UNSELECT_ALL_RES);
                mSelectedAllTv.setTag(true);
            }
            mAdapter.selectAll(!isSelectAll);
        }
    };

    /**
     * A tap anywhere on a row clicks that row's checkbox, so selection always goes through the
     * checkbox's own listener.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View checkBox = view.findViewById(R.id.app_checkbox);
            if (checkBox != null) {
                checkBox.performClick();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Context, activity and action bar are cached here; createCountActionBar and
        // showOrHideOverflow fetch them again if they are null.
        mContext = getContext();
        mActivity = (UnusedAppsActivity) getActivity();
        mActionBar = mActivity.getSupportActionBar();
        mPerformancePreference = new PerformancePreference(mContext);
        // A non-null saved state marks this instance as recreated. The bundle is kept until the
        // async load finishes, because the selection can only be restored onto the adapter built
        // then.
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
            mIsRestore = true;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this data scheme to
        // match them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the screen is in front, storage-card notification updates for apps are turned off;
        // onStop turns them back on.
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_APPS, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_APPS, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.pf_fragment_unused_apps, container, false);
       init(root);
       return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before loading finishes, because mAdapter is null until then; if the
        // screen is recreated at that point, it starts with no selection.
        if (mAdapter != null) {
            HashSet<String> checkedItemsHashSet = mAdapter.getCheckedItemsHashSet();
            Parcelable parcelable = mUnusedApp.onSaveInstanceState();
            outState.putSerializable(SELECTED_APP_STATUS, checkedItemsHashSet);
            outState.putParcelable(STATE_POSITION, parcelable);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pf_unused_filter_menu, menu);
        mMenuItem = menu.findItem(R.id.action_filter);
        // The filter item stays hidden until data with at least one app has loaded, or until
        // recoveryNomalActionBar shows it again.
        mMenuItem.setVisible(false);
        mPopupOverFlow = new PopupOverFlow(mContext);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // The popup is anchored to the menu item's view found in the activity; if that view is
            // not found, nothing is shown.
            View actionFilterView = getActivity().findViewById(R.id.action_filter);
            if (actionFilterView != null) {
                mPopupOverFlow.showOrHideOverflow(actionFilterView);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // Paired with the registerReceiver call on the same activity in onCreate.
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Sort menu with two options, by size and by last-used time. The mark next to the active
     * option is visible and the other is hidden. The by-size mark starts visible to match the size
     * sort in init.
     */
    public class PopupOverFlow extends PopupWindow implements View.OnClickListener,
            PopupWindow.OnDismissListener {
        private ImageView mByLastTimeIv;
        private ImageView mBySizeIv;
        private int mContentViewWidth;

        public PopupOverFlow(Context context) {
            super(context);
            View contentView = View.inflate(context, R.layout.pf_common_reading_overflow, null);
            setContentView(contentView);
            // measure(0, 0) passes unspecified measure specs, so the content reports its natural
            // width, which then becomes the popup's fixed width.
            contentView.measure(0, 0);
            mContentViewWidth = contentView.getMeasuredWidth();
            setWidth(mContentViewWidth);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setAnimationStyle(R.style.AnimTools);

            contentView.findViewById(R.id.overflow_filter_by_size).setOnClickListener(this);
            contentView.findViewById(R.id.overflow_filter_by_last_time).setOnClickListener(this);

            mByLastTimeIv = (ImageView) contentView.findViewById(R.id.by_last_time_iv);
            mBySizeIv = (ImageView) contentView.findViewById(R.id.by_size_iv);
            mBySizeIv.setVisibility(View.VISIBLE);
            setOnDismissListener(this);
        }

        /**
         * Toggles the popup and returns true when this call showed it and false when it dismissed
         * it. It appears at the top end corner (right in left-to-right layouts, left in
         * right-to-left), pushed down by the status bar height plus a padding dimension.
         */
        public boolean showOrHideOverflow(View anchor) {
            boolean isShowing = isShowing();
            if (!isShowing) {
                setElevation(10);
                if (mActivity == null) {
                    mActivity = (UnusedAppsActivity) getActivity();
                }
                int popup_bottom = mActivity.getStatusBarHeight() + mContext.getResources().
                        getDimensionPixelSize(R.dimen.pf_popwindow_padding_top);
                showAtLocation(anchor, Gravity.getAbsoluteGravity(Gravity.END,
                        mContext.getResources().getConfiguration().getLayoutDirection()) | Gravity.TOP,
                        0, popup_bottom);
            } else {
                dismiss();
            }
            return !isShowing;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.overflow_filter_by_size) {
                // The size sort goes with the by-size mark and setIsSortBySize(true), matching the
                // initial sort in init.
                mHelper.sort(mUnusedAppInfo, UnusedAppsAsyncHelper.SORT_TYPE_SIZE);
                mBySizeIv.setVisibility(View.VISIBLE);
                mByLastTimeIv.setVisibility(View.INVISIBLE);
                mAdapter.setIsSortBySize(true);
                mAdapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.overflow_filter_by_last_time) {
                // setIsSortBySize(false) tells the adapter the list is now ordered by last-used
                // time before notifyDataSetChanged redraws the rows.
                mHelper.sort(mUnusedAppInfo, UnusedAppsAsyncHelper.SORT_TYPE_LAST_TIME);
                mBySizeIv.setVisibility(View.INVISIBLE);
                mByLastTimeIv.setVisibility(View.VISIBLE);
                mAdapter.setIsSortBySize(false);
                mAdapter.notifyDataSetChanged();
            }
            // The popup closes after any tap that reaches this listener, whichever option was
            // chosen.
            dismiss();
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Binds the views from the fragment layout, taking the app bar from the activity, then starts
     * the async load. The select-all tag starts false, meaning not all are selected. The progress
     * bar stays visible until MSG_GET_DATA_DONE hides it.
     */
    private void init(View root) {
        mAppBar = (AppBarLayout) mActivity.findViewById(R.id.appbar);
        mSelectedAllTv = (TextView) root.findViewById(R.id.select_all_all_tv);
        mSelectedAllTv.setTag(false);
        mSelectAllLayout = (LinearLayout) root.findViewById(R.id.select_all_total_size_layout);
        mTotalSizeLayout = (LinearLayout) root.findViewById(R.id.total_size_layout);
        mTotalSizeTv = (TextView) root.findViewById(R.id.unused_app_total_size);
        mUnusedApp = (ListView) root.findViewById(R.id.unused_app_lv);
        mUnusedApp.setOnItemClickListener(mOnItemClickListener);
        mProgressBar = (ProgressBar) root.findViewById(R.id.unused_app_progress_bar);
        mEmptyLayout = (RelativeLayout) root.findViewById(R.id.empty_ui);
        mRemindLayout = (RelativeLayout) root.findViewById(R.id.remind_layout);
        mRemindTv = (TextView) root.findViewById(R.id.unused_app_remind_tv);
        // Shows the reminder with the plural form for 1 before the real count is known.
        updateAppRemind(1);
        mHelper = new UnusedAppsAsyncHelper(this);
        mHelper.startLoad(new AsyncHelper.HelpCallbacks<List<UnusedAppInfo>>() {
            @Override
            public void onDataReady(List<UnusedAppInfo> unusedAppInfo) {
                // The callback only sorts, stores the result and posts a message; all view work is
                // done in mHandler's handleMessage.
                mUnusedAppInfo = mHelper.sort(unusedAppInfo, UnusedAppsAsyncHelper.SORT_TYPE_SIZE);
                Message msg = new Message();
                msg.what = MSG_GET_DATA_DONE;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDataChanged(List<UnusedAppInfo> result) {
            }

            @Override
            public void onDataReset() {
            }
        });
    }

    /**
     * Picks the plural form from unusedAppSize and fills in the configured unused-days threshold,
     * formatted for the current locale. With 3 apps and a 30-day setting, it uses the form for 3
     * and inserts 30.
     */
    private void updateAppRemind(int unusedAppSize) {
        Integer date = getConfigAppUnusedDays();
        String remindInfo = getResources().getQuantityString(R.plurals.pf_unused_app_remind, unusedAppSize,
                NumberFormat.getInstance().format(date));
        mRemindTv.setText(remindInfo);
    }

    private void setEmptyLayout() {
        // Hides the select-all row and the reminder, shows the empty view, and lifts the app bar
        // with an elevation and translationZ of 10.
        mSelectAllLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mRemindLayout.setVisibility(View.GONE);
        if (mAppBar != null) {
            mAppBar.setElevation(10);
            mAppBar.setTranslationZ(10);
        }
    }


    /**
     * Falls back to the app's own configured value (the one the service reports) when the
     * storage manager is not bound yet or the remote call fails.
     */
    private Integer getConfigAppUnusedDays() {
        MayaStorageManager storageManager = MayaStorageManagerProxy.getInstance().getMayaStorageManager();
        // The resource value is read first, so a null manager or a failed remote call still yields
        // a number.
        Integer configAppUnusedDays = getResources().getInteger(R.integer.pf_config_app_unused_days);
        if (storageManager != null) {
            try {
                configAppUnusedDays = storageManager.getConfigAppUnusedDays();
            } catch (RemoteException e) {
                e.printStackTrace();
                mLogger.e("getConfigAppUnusedDays remoteException : " + e.getMessage());
            }
        }
        return configAppUnusedDays;
    }

    public void delUnusedApp() {
        // A bulk uninstall run. A worker thread moves every selected entry out of the adapter's
        // list and selection, passes them to mHelper.delUnusedAppInfos, then posts
        // MSG_UNINSTALL_APP_DONE. It returns at once if nothing is selected or a previous run's
        // thread is still set.
        if (mAdapter.getSelAppSet().size() == 0) {
            return;
        }

        if (mUninstallAppThread != null) {
            return;
        }
        // The dialog stays up until MSG_UNINSTALL_APP_DONE dismisses it.
        mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string
                .pf_wait_uninstall_apps));
        Runnable uninstallRunnable = new Runnable() {
            @Override
            public void run() {
                UnusedAppInfo info = null;
                List<UnusedAppInfo> needToUninstallApp = new ArrayList<UnusedAppInfo>();
                // Walks from the end so that removing entry i does not shift the indices still to
                // be visited.
                for (int i = mAdapter.getUnusedAppInfoList().size() - 1; i >= 0; i--) {
                    info = mAdapter.getUnusedAppInfoList().get(i);
                    if (mAdapter.getSelAppSet().contains(info)) {
                        needToUninstallApp.add(info);
                        mAdapter.getUnusedAppInfoList().remove(info);
                        mAdapter.getSelAppSet().remove(info);
                    }
                }
                mHelper.delUnusedAppInfos(needToUninstallApp);
                Message msg = new Message();
                msg.what = MSG_UNINSTALL_APP_DONE;
                mHandler.sendMessage(msg);
                // Cleared only after the done message is posted; from then on a new delUnusedApp
                // call can start another run.
                mUninstallAppThread = null;
            }
        };

        mUninstallAppThread = new Thread(uninstallRunnable);
        mUninstallAppThread.start();
    }

    @Override
    public void createCountActionBar() {
        if (mActionBar == null) {
            mActionBar = mActivity.getSupportActionBar();
        }
        View customView = null;
        if (mActionBar.getCustomView() == null) {
            customView = LayoutInflater.from(mContext).inflate(R.layout.pf_action_bar_layout, null);
            mSelectedCountTv = customView.findViewById(R.id.selected_count_tv);
            mSelectedSizeTv = customView.findViewById(R.id.select_size_tv);
            mDeleteImageBtn = (ImageButton) customView.findViewById(R.id.delete_image_btn);
            mCanelSelectedBtn = (ImageButton) customView.findViewById(R.id.cancel_seleted_btn);
        } else {
            customView = mActionBar.getCustomView();
        }

        mDeleteImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delAppOneByOne always returns true, so the delete button always takes the
                // one-by-one uninstall path and logs one check-in count event per tap.
                if (delAppOneByOne()) {
                    startDelOneByOne();
                    CheckinManager mCheckinManager = new CheckinManager(mContext, "Performance");
                    mCheckinManager.logEvent("ua", null, 1L, CheckinManager.ATTRIBUTE_COUNT);
                }
            }
        });

        mCanelSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the adapter's selection set directly, redraws, and resets the
                // select-all text if it showed the unselect option.
                recoveryNomalActionBar();
                mAdapter.getSelAppSet().clear();
                mAdapter.notifyDataSetChanged();

                boolean isSelectAll = (boolean)mSelectedAllTv.getTag();
                if (isSelectAll) {
                    mSelectedAllTv.setText(SELECT_ALL_RES);
                    mSelectedAllTv.setTag(false);
                }
            }
        });

        // Hides home, up and title so only the custom view shows; recoveryNomalActionBar reverses
        // each of these flags.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(customView, params);
        if (mToolBar == null) {
            // mToolBar is cached on the first call. Its parent is known only after setCustomView
            // has attached the view to the toolbar.
            mToolBar = (Toolbar) customView.getParent();
        }
        mToolBar.setBackgroundResource(R.color.pf_action_bar_multi_sel_bg);
        mToolBar.setContentInsetsAbsolute(0, 0);
        if (mMenuItem != null) {
            mMenuItem.setVisible(false);
        }
    }

    @Override
    public void recoveryNomalActionBar() {
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(false);
        if (mActionBar.getCustomView() != null) {
            mToolBar.setBackgroundResource(R.color.pf_bg_toolbar);
        }
        if (mMenuItem != null) {
            mMenuItem.setVisible(true);
        }
    }

    @Override
    public void updateActionBarCount() {
        int selCount = mAdapter.getSelAppSet().size();
        long selSize = mAdapter.getSelectedSize();
        String selCountStr = NumberFormat.getNumberInstance().format(selCount);
        mSelectedCountTv.setText(getContext().getResources().getQuantityString(R.plurals.pf_selected_count, selCount, selCountStr));
        String selSizeStr = StorageResUtils.getFileSizeStr(selSize, getContext());
        mSelectedSizeTv.setText(getContext().getString(R.string.pf_selected_size, selSizeStr));
    }

    private void updateActionBarState() {
        // Does nothing until the count bar has been built once. After that, an empty selection
        // brings back the normal bar and any other selection refreshes the counts.
        if (mSelectedCountTv == null || mSelectedSizeTv == null) {
            return;
        }
        int selCount = mAdapter.getSelAppSet().size();
        if (selCount == 0) {
            recoveryNomalActionBar();
        } else {
            updateActionBarCount();
        }
    }

    public static final boolean delAppOneByOne() {
        return true;
    }

    /**
     * Copies the selected apps, in list order, into the deletion queue and starts the first
     * uninstall; onDeletedOneApp then chains the rest. An empty selection does nothing.
     */
    public void startDelOneByOne() {
        UnusedAppInfo info;
        if (mAdapter.getSelAppSet().size() == 0) {
            return;
        }
        // Clearing first discards anything left in the queue from an earlier run.
        mDeletingUnusedAppInfoList.clear();
        for (int i = 0; i < mAdapter.getUnusedAppInfoList().size(); i++) {
            info = mAdapter.getUnusedAppInfoList().get(i);
            if (mAdapter.getSelAppSet().contains(info)) {
                mDeletingUnusedAppInfoList.add(info);
            }
        }
        delNextUnusedApp();
    }

    /**
     * Handles the outcome of one uninstall, reported by onActivityResult or by the package-removed
     * broadcast. An app no longer in the queue is ignored, so a second report for the same app
     * cannot advance the queue twice. A success removes the app's row and external data; a failure
     * only unchecks it. A null appInfo skips straight to advancing the queue. When no app is left
     * to launch, the run ends with a summary refresh, a cleared selection, the empty view if
     * needed, a select-all reset, the freed-size toast and the normal bar.
     */
    public synchronized void onDeletedOneApp(UnusedAppInfo appInfo, boolean deleteResult) {
        boolean isNeedRemove = false;
        if (appInfo != null) {
            isNeedRemove = mDeletingUnusedAppInfoList.remove(appInfo);
            if (!isNeedRemove) {
                return;
            }
            if (deleteResult) {
                removeUninstallAppData(appInfo);
            } else {
                mAdapter.getSelAppSet().remove(appInfo);
            }
        }

        updateActionBarCount();
        if (!delNextUnusedApp()) {
            mHelper.updateSummary();

            mAdapter.getSelAppSet().clear();
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getUnusedAppInfoList().isEmpty()) {
                setEmptyLayout();
            }
            boolean isSelectAll = (boolean)mSelectedAllTv.getTag();
            if (isSelectAll) {
                mSelectedAllTv.setText(SELECT_ALL_RES);
                mSelectedAllTv.setTag(false);
            }
            // Must run after the rows have been removed, so the fresh sum is lower than the cached
            // total by the amount freed.
            updateTotalSize();
            recoveryNomalActionBar();
        }
    }


    /**
     * Launches the system uninstaller for the queue head without removing it from the queue. It
     * also appends the app to mAwaitingResultList so the result can be matched to it. Returning
     * false means the queue is empty and the run is over.
     */
    private boolean delNextUnusedApp() {
        if (mDeletingUnusedAppInfoList.size() <= 0) {
            return false;
        }
        mDeletingUnusedAppInfo = mDeletingUnusedAppInfoList.get(0);
        mAwaitingResultList.add(mDeletingUnusedAppInfo);
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + mDeletingUnusedAppInfo.getPackageName()));
        // EXTRA_RETURN_RESULT makes the uninstaller report success or failure as the activity
        // result.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, REQUEST_UNINSTALL);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_UNINSTALL) {
            UnusedAppInfo resultAppInfo = mAwaitingResultList.isEmpty()
                    ? null : mAwaitingResultList.remove(0);
            if (resultCode == Activity.RESULT_OK) {
                onDeletedOneApp(resultAppInfo, true);
            } else {
                onDeletedOneApp(resultAppInfo, false);
            }
        }
    }

    /**
     * Deletes the app's leftover external data through mHelper, drops its row and its selection,
     * and refreshes the reminder with the remaining count.
     */
    private void removeUninstallAppData(UnusedAppInfo info) {
        mHelper.deleteAppExternalData(info.getPackageName());

        mAdapter.getUnusedAppInfoList().remove(info);
        mAdapter.getSelAppSet().remove(info);
        mAdapter.notifyDataSetChanged();
        updateAppRemind(mUnusedAppInfo.size());
    }

    /**
     * Sums getUsedSizeByte over mUnusedAppInfo, skipping null entries; an empty list gives 0.
     */
    private long getTotalSize() {
        long totalSize = 0;
        for (UnusedAppInfo info : mUnusedAppInfo) {
            if (info != null) {
                totalSize += info.getUsedSizeByte();
            }
        }
        return totalSize;
    }

    /**
     * Reports what a deletion run freed: the cached total minus a fresh sum. For example, a cached
     * 900 MB and a fresh 600 MB give 300 MB, so 600 MB becomes the shown total and 300 MB goes in
     * the toast. The toast's plural form comes from a count read back out of the formatted size
     * string.
     */
    private void updateTotalSize() {
        long oldTotalSize = mTotalSize;
        long sizeDiff = oldTotalSize - getTotalSize();
        mTotalSize = getTotalSize();
        mTotalSizeTv.setText(StorageResUtils.getFileSizeStr(mTotalSize, mContext));
        String sizeDiffStr = StorageResUtils.getFileSizeStr(sizeDiff, mContext);
        if (sizeDiffStr != null && !TextUtils.isEmpty(sizeDiffStr)) {
            String showText = mContext.getResources().getQuantityString(R.plurals.pf_uninstall_residues_toast,
                    StorageResUtils.getQuantityCntFromFileSizeStr(sizeDiffStr), sizeDiffStr);
            Toast toast = Toast.makeText(mActivity, showText, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for the current display metrics and
     * returns 0 if the theme does not resolve it.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources()
                    .getDisplayMetrics());
        }
        return actionBarHeight;
    }

}
