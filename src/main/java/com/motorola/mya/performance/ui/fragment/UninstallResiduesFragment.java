/*
 * Shows leftover folders of uninstalled apps, grouped per app, and lets the user select and delete
 * them. onCreate queues a start message on mHandler, startLoadData asks UninstallResiduesHelper
 * for the groups, and onDataReady stores them in mResidueGroups and queues the done message.
 * onDataLoadDoneUpdateUi then builds the adapter and registers mDataSetObserver. After that, every
 * adapter change queues one update that picks the system or the custom selection action bar and
 * refreshes counts and sizes. All view work therefore runs through mHandler's callback on the
 * thread whose looper created it.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.ui.adapter.UninstallResiduesAdapter;
import com.motorola.mya.performance.ui.helper.AsyncHelper;
import com.motorola.mya.performance.ui.helper.UninstallResiduesHelper;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.text.NumberFormat;
import java.util.List;

public class UninstallResiduesFragment extends Fragment {

    private final LogUtil.Logger logger = LogUtil.getLogger("UninstallResiduesFragment");
    private LinearLayout mSelectAllLl;
    private Button mSelleAllBtn;
    private ExpandableListView mUninstallResidues;
    private UninstallResiduesAdapter mAdapter;
    private ProgressBar mProgressBar;
    private AppCompatActivity mActivity;
    private RelativeLayout mEmptyLayout;

    /**
     * Message codes for mHandler; each maps to one UI step in the callback below.
     */
    private static final int WHAT_LOAD_DATA_DONE = 1;
    private static final int WHAT_ADAPTER_DATA_CHANGED = 2;
    private static final int WHAT_START_LOAD_DATA = 3;

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread constructing the
     * fragment. Unknown codes return false and are left unhandled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case WHAT_LOAD_DATA_DONE: {
                    onDataLoadDoneUpdateUi();
                    return true;
                }
                case WHAT_ADAPTER_DATA_CHANGED: {
                    onAdapterDataChanged();
                    return true;
                }
                case WHAT_START_LOAD_DATA: {
                    startLoadData();
                    return true;
                }
            }
            return false;
        }
    });
    /**
     * List<UninstallResiduesHelper.UninstallResidueGroup> for UninstallResidue
     */
    List<UninstallResiduesHelper.UninstallResidueGroup> mResidueGroups;
    UninstallResiduesHelper mResidueHelper;
    private ActionBar mActionBar;
    private AppBarLayout mAppBar;
    private Toolbar mToolBar;
    private TextView mSelectedCountTv;
    private TextView mSelectedSizeTv;
    private ImageButton mDeleteImageBtn;
    private LinearLayout mPicLl;
    private TextView mPicTitleTv;
    private ImageButton mCanelSelectedBtn;
    /**
     * Stays 0 until a non-empty list has been shown; showEmpty restores it only when it is
     * non-zero.
     */
    private float mDefautAppBarElevation;
    private View mListHeaderDivider;


    /**
     * Removing any pending update before sending means a burst of adapter changes collapses into a
     * single onAdapterDataChanged run.
     */
    DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            mHandler.removeMessages(WHAT_ADAPTER_DATA_CHANGED);
            mHandler.sendEmptyMessage(WHAT_ADAPTER_DATA_CHANGED);
        }
    };

    /**
     * Intent extra holding a package name; after loading, every group with that package is
     * expanded and preselected.
     */
    public static final String EXTRA_DELETE_RESIDUES_PACKAGE = "delete_residues_package";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // startLoadData uses mResidueHelper, which init() only creates in onCreateView, so the
        // load is queued here rather than run directly.
        mHandler.sendEmptyMessage(WHAT_START_LOAD_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pf_fragment_uninstall_residues, container, false);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turned off while this screen is resumed and back on in onStop(); both calls must use the
        // same TYPE_RESIDUAL.
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_RESIDUAL, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_RESIDUAL, true);
    }

    private void init(View view) {
        mSelectAllLl = view.findViewById(R.id.select_all_ll);
        mSelleAllBtn = view.findViewById(R.id.select_all_all_btn);
        mUninstallResidues = view.findViewById(R.id.uninstall_residues_lv);
        mProgressBar = view.findViewById(R.id.unused_app_progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_ui);
        mPicLl = view.findViewById(R.id.pf_pic);
        mPicTitleTv = view.findViewById(R.id.pf_pic_title);
        mListHeaderDivider = view.findViewById(R.id.pf_list_header_divider);
        // Toggles: when every group is selected this clears all, otherwise it selects all; the
        // notify reaches mDataSetObserver, which updates the button text and action bar.
        mSelleAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.selectAll(!mAdapter.isAllSelected());
                mAdapter.notifyDataSetChanged();
            }
        });
        // Only group rows open a dialog listing that app's residue folders; for child rows the
        // cast check fails and the click is not consumed.
        mUninstallResidues.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(mAdapter == null) {
                    return false;
                }
                Object item = parent.getItemAtPosition(position);
                UninstallResiduesHelper.UninstallResidueGroup group = null;
                if(item instanceof UninstallResiduesHelper.UninstallResidueGroup) {
                    group = (UninstallResiduesHelper.UninstallResidueGroup)item;
                }
                if(group != null) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                    adb.setTitle(group.getAppLable());
                    List<String> folderPathList = group.getFolderPathList();
                    if((folderPathList != null) && (!folderPathList.isEmpty())) {
                        StringBuilder sb = new StringBuilder();
                        int count = folderPathList.size();
                        // Joins paths one per line with no trailing newline, e.g. two paths a and
                        // b become "a\nb".
                        for(int i = 0 ; i < count ; i++) {
                            sb.append(folderPathList.get(i));
                            if(i < (count - 1)) {
                                sb.append("\n");
                            }
                        }
                        adb.setMessage(getContext().getString(R.string.pf_uninstall_residues_app_detail, sb.toString()));
                    } else {
                        // A group with no paths still gets a dialog, with an empty path list in
                        // the message.
                        adb.setMessage(getContext().getString(R.string.pf_uninstall_residues_app_detail, ""));
                    }
                    adb.setNegativeButton(R.string.pf_uninstall_residues_dialog_btn, null);
                    adb.create().show();
                }
                // A shown dialog consumes the long click, so the release does not also click the row.
                return group != null;
            }
        });
        // Clicking a child row flips its checked state and returns true so the list treats the
        // click as handled.
        mUninstallResidues.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if(mAdapter == null) {
                    return false;
                }
                if(mAdapter.isChildChecked(groupPosition, childPosition)) {
                    mAdapter.unSelectChild(groupPosition, childPosition);
                } else {
                    mAdapter.selectChild(groupPosition, childPosition);
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        // Requires the host to be an AppCompatActivity with a support action bar and a view with
        // id appbar; the action bar methods below use mActionBar without a null check.
        mActivity = (AppCompatActivity) getActivity();
        mActionBar = mActivity.getSupportActionBar();
        mAppBar = mActivity.findViewById(R.id.appbar);
        mResidueHelper = new UninstallResiduesHelper(this);
    }

    private void onDataLoadDoneUpdateUi() {
        // A missing context, meaning the fragment is no longer attached, also falls back to the
        // empty screen.
        if((mResidueGroups == null) || (mResidueGroups.isEmpty()) || (getContext() == null)) {
            showEmpty();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mSelectAllLl.setVisibility(View.VISIBLE);
            mPicLl.setVisibility(View.VISIBLE);
            mListHeaderDivider.setVisibility(View.VISIBLE);
            /**
             * Set the AppBar elevation to 0 so no shadow shows above the list.
             * The default AppBar elevation is saved to restore it later
             * when the list is empty.
             */
            mDefautAppBarElevation = mAppBar.getElevation();
            mAppBar.setElevation(0);
            // The adapter wraps the same mResidueGroups list.
            mAdapter = new UninstallResiduesAdapter(getContext(), mResidueGroups);
            mUninstallResidues.setAdapter(mAdapter);
            mAdapter.registerDataSetObserver(mDataSetObserver);
            updatePicBar();
            // Runs after the observer is registered so its notifyDataSetChanged switches to the
            // custom action bar for the preselected group.
            selectedFromIntent();
        }
    }

    /**
     * Hides the list and its header and shows the empty layout; also reached later when the last
     * group is removed.
     */
    private void showEmpty() {
        mProgressBar.setVisibility(View.GONE);
        mSelectAllLl.setVisibility(View.GONE);
        mUninstallResidues.setVisibility(View.GONE);
        mPicLl.setVisibility(View.GONE);
        mListHeaderDivider.setVisibility(View.GONE);
        /**
         * we need restore the AppBar elevation if it had been set 0
         */
        if(mDefautAppBarElevation != 0) {
            mAppBar.setElevation(mDefautAppBarElevation);
        }
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void selectedFromIntent() {
        Intent intent = getActivity().getIntent();
        if(intent == null) {
            return;
        }

        // select group by package name from intent extra
        String packageAndNameString = intent.getStringExtra(EXTRA_DELETE_RESIDUES_PACKAGE);
        boolean notifyDataSetIsChanged = false;
        if(!TextUtils.isEmpty(packageAndNameString) && (mResidueGroups != null) && (!mResidueGroups.isEmpty())) {
            int count = mResidueGroups.size();
            // The loop does not stop at the first match, so every group with that package is
            // selected; one notify follows at the end.
            for(int i = 0 ; i < count ; i++) {
                if(packageAndNameString.equals(mResidueGroups.get(i).getPackageName())) {
                    mUninstallResidues.expandGroup(i);
                    mAdapter.selectGroup(i);
                    notifyDataSetIsChanged = true;
                }
            }
        }
        if(notifyDataSetIsChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs once per batch of adapter changes. For example, with 3 groups checked it shows the
     * custom bar with a count of 3, and with 0 it restores the system bar.
     */
    private void onAdapterDataChanged() {
        int checkedGroupCount = mAdapter.getCheckedGroupCount();
        if(checkedGroupCount == 0) {
            showSystemActionBar();
        } else {
            showUpdateCustomActionBar(checkedGroupCount);
        }

        if(mAdapter.isAllSelected()) {
            mSelleAllBtn.setText(R.string.pf_unselect_all);
        } else {
            mSelleAllBtn.setText(R.string.pf_select_all);

        }
        // After a delete the list may be empty, which switches to the empty screen instead of
        // refreshing the total.
        if((mResidueGroups == null) || (mResidueGroups.isEmpty())) {
            showEmpty();
        } else {
            updatePicBar();
        }
    }

    /**
     * Sums the sizes of all groups, not just the selected ones; e.g. groups of 1000 and 2500 bytes
     * give 3500 bytes, formatted by StorageResUtils.
     */
    private void updatePicBar() {
        if((mResidueGroups == null) || (mResidueGroups.isEmpty())) {
            return;
        }
        long totalSize = 0;
        for(UninstallResiduesHelper.UninstallResidueGroup group : mResidueGroups) {
            totalSize += group.getTotalSizeBytes();
        }

        String totalSizeStr = StorageResUtils.getFileSizeStr(totalSize, getContext());
        mPicTitleTv.setText(totalSizeStr);
    }

    public void showUpdateCustomActionBar(int selectedCount) {
        // The custom view is set up only while the options differ from exactly
        // DISPLAY_SHOW_CUSTOM. Later calls only refresh the count, and showSystemActionBar changes
        // the options so the next selection goes through here again.
        if (mActionBar.getDisplayOptions() != ActionBar.DISPLAY_SHOW_CUSTOM) {
            View actionBarView;
            // The custom view is inflated once and reused, so its listeners and the count and size
            // TextView fields are set only on first inflation.
            if(mActionBar.getCustomView() == null) {
                actionBarView  = LayoutInflater.from(getContext()).inflate
                        (R.layout.pf_action_bar_layout, null);
                mSelectedCountTv = actionBarView.findViewById(R.id.selected_count_tv);
                mSelectedSizeTv = actionBarView.findViewById(R.id.select_size_tv);
                mDeleteImageBtn = actionBarView.findViewById(R.id.delete_image_btn);
                mCanelSelectedBtn = actionBarView.findViewById(R.id.cancel_seleted_btn);
                mDeleteImageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteResidues();
                    }
                });
                mCanelSelectedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every selection; the notify then hands the bar back to the system
                        // layout through onAdapterDataChanged.
                        mAdapter.selectAll(false);
                        mAdapter.notifyDataSetChanged();
                        mSelleAllBtn.setText(R.string.pf_select_all);
                    }
                });
            } else {
                actionBarView = mActionBar.getCustomView();
            }
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT
            );
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(actionBarView, lp);
            if(mToolBar == null) {
                // Caches the Toolbar holding the custom view once; zeroed insets let the custom
                // view span the full width.
                mToolBar = (Toolbar) actionBarView.getParent();
            }
            mToolBar.setContentInsetsAbsolute(0, 0);
        }
        updateActionBarCount(selectedCount);
    }

    /**
     * Logs a check-in event, then reads the selected paths and size before the helper deletes the
     * files and the adapter updates its data, so the toast reports the deleted amount.
     */
    private void deleteResidues() {
        new CheckinManager(getContext(), "Performance").logEvent
                ("ur", null, 1L, CheckinManager.ATTRIBUTE_COUNT);
        List<String> fileList = mAdapter.getSelectedPathList();
        String fileSizeStr = StorageResUtils.getFileSizeStr(mAdapter.getSelectedSize(), getContext());
        mResidueHelper.deleteUninstallResidueFiles(fileList);
        mAdapter.changeDataSetDeleted();
        // The plural form is picked from a count derived from the size string, which is also the
        // text shown.
        Toast.makeText(getContext(), getContext().getResources().
                        getQuantityString(R.plurals.pf_uninstall_residues_toast,
                        StorageResUtils.getQuantityCntFromFileSizeStr(fileSizeStr), fileSizeStr),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores the home, up and title elements and hides the custom view without removing it.
     */
    public void showSystemActionBar() {
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(false);
        // change tool bar background color.
        if(mActionBar.getCustomView() != null) {
            mToolBar.setBackgroundResource(R.color.pf_bg_toolbar);
        }
    }

    public void updateActionBarCount(int count) {
        // Formats with locale grouping, e.g. 1234 becomes "1,234" in a US locale, while the raw
        // count picks the plural form.
        String s = NumberFormat.getNumberInstance().format(count);
        mSelectedCountTv.setText(getContext().getResources().getQuantityString(R.plurals.pf_selected_count, count, s));
        String fileSizeStr = StorageResUtils.getFileSizeStr(mAdapter.getSelectedSize(), getContext());
        mSelectedSizeTv.setText(getContext().getString(R.string.pf_selected_size, fileSizeStr));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null when no data was loaded or the list was empty, and then no observer
        // was registered.
        if(mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
    }

    private void startLoadData() {
        // Only onDataReady acts; it posts to mHandler so view updates run on the handler's thread
        // whichever thread delivers the data. Changes and resets from the helper are ignored.
        mResidueHelper.startLoad(new AsyncHelper.HelpCallbacks<List<UninstallResiduesHelper.UninstallResidueGroup>>() {
            @Override
            public void onDataReady(List<UninstallResiduesHelper.UninstallResidueGroup> data) {
                mResidueGroups = data;
                mHandler.sendEmptyMessage(WHAT_LOAD_DATA_DONE);
            }

            @Override
            public void onDataChanged(List<UninstallResiduesHelper.UninstallResidueGroup> data) {
            }

            @Override
            public void onDataReset() {

            }
        });
    }
}
