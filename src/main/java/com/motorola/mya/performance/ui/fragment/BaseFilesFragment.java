/*
 * Shows a selectable list of files loaded by a helper that the subclass supplies, lets the user
 * multi-select them, and deletes the selection in the background. Loaded data flows through
 * onDataReady, filterData and onDataFiltered into MSG_GET_DATA_DONE, where the handler builds or
 * refreshes the adapter and the header. Selection callbacks keep a running byte total in
 * mSelectedSizeByte and swap the action bar between its normal form and a custom count bar with
 * delete and cancel buttons. Deletion runs on DelFileThread, which posts the list removal to the
 * handler and then sends MSG_DEL_FINISHED to refresh the rest of the UI and show a toast.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.adapter.BaseFilesAdapter;
import com.motorola.mya.performance.ui.adapter.TwoLineWithCheckboxAdapter;
import com.motorola.mya.performance.ui.helper.AsyncHelper;
import com.motorola.mya.performance.ui.helper.BaseFileInfo;
import com.motorola.mya.performance.ui.helper.BaseFilesAsyncHelper;
import com.motorola.mya.performance.ui.helper.PerformancePreference;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilesFragment extends Fragment {
    private static LogUtil.Logger sLogger = LogUtil.getLogger("BaseFilesFragment");
    private static final int MSG_GET_DATA_DONE = 1;

    /**
     * Loader created by the subclass in init; it also reports the cleanable total and performs
     * deletions.
     */
    private BaseFilesAsyncHelper mHelper;
    private List<BaseFileInfo> mBaseFileList;
    private List<BaseFileInfo> mFilteredFileList;
    private TextView mTotalSizeView;
    private View mHeadView;
    private TextView mSelectedCountTv;
    private TextView mSelectedSizeTv;
    /**
     * Running sum of the sizes of the selected items, kept in step by the selection listeners and
     * the select-all checkbox.
     */
    private long mSelectedSizeByte = 0;
    private TextView mSelAllTextView;
    private CheckBox mSelAllCheckbox;
    private ListView mListView;
    /**
     * Non-null while a deletion runs; delSelList ignores requests until the thread clears it at
     * its end.
     */
    private Thread mDeleteThread;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mEmptyLayout;
    private ImageView mEmptyIconView;
    private TextView mEmptyTextView;
    /**
     * Cleanable total reported by the helper, reduced by each deletion; getTotalCanbeCleanSize
     * reports any negative value as zero.
     */
    private long mTotalCanBeCleanSizeByte;
    private View mSelectAllAndSpinnerLayout;
    private AppCompatActivity mActivity;
    private ActionBar mActionBar;
    private BaseFilesAdapter mAdapter;
    private Toolbar mToolBar;
    private ProgressBar mProgressBar;
    /**
     * Saved state kept from onCreate; it is read only when the adapter is first created, to
     * restore selection and scroll position.
     */
    private Bundle mBundle;
    private boolean mIsRestore;
    private PerformancePreference mPerformancePreference;
    private View mActivityAppBarLayout;

    private static final int MSG_DEL_FINISHED = 2;
    private static final String SAVED_LIST_VIEW_STATUS = "statePosition";
    private static final String SAVED_ADAPTER_STATUS = "selectedAppStatus";

    /**
     * Created with no looper argument, so messages run on the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped, so no view
            // is touched on a dead screen.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch(msg.what){
                case MSG_GET_DATA_DONE:
                    // Shows the list when the filtered data has items; otherwise shows the empty
                    // state with the subclass's icon and text.
                    if(!mFilteredFileList.isEmpty()){
                        mSelectAllAndSpinnerLayout.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        mSelectAllAndSpinnerLayout.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        updateEmptyContent();
                    }
                    // New data clears the select-all state.
                    mSelAllCheckbox.setChecked(false);
                    mSelAllTextView.setText(R.string.pf_select_all);

                    // The action bar is fetched in the same step that first creates the adapter,
                    // so it is already set when a row is selected and createCountActionBar runs.
                    mActivity = (AppCompatActivity) getActivity();
                    mActionBar = mActivity.getSupportActionBar();
                    // A later load reuses the adapter and only swaps its items, so saved state is
                    // applied only on first creation.
                    if (mAdapter != null) {
                        mAdapter.setItems(mFilteredFileList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new BaseFilesAdapter(getContext(), mFilteredFileList);
                        if (mIsRestore && mBundle != null) {
                            // Selection is restored before setAdapter, so the first render already
                            // shows the restored checkboxes.
                            restoreStatus();
                        }
                        mListView.setAdapter(mAdapter);
                        if (mIsRestore && mBundle != null) {
                            // Scroll state is applied after setAdapter because the list needs its
                            // adapter to place the saved position.
                            Parcelable state = mBundle.getParcelable(SAVED_LIST_VIEW_STATUS);
                            if (state != null) {
                                mListView.onRestoreInstanceState(state);
                            }
                        }
                        mAdapter.setOnItemSelectedListener(mOnItemSelectedListener);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    updateHeadView();
                    break;
                case MSG_DEL_FINISHED:
                    // The removal runnable was posted to this handler before this message was
                    // sent, so the adapter no longer holds the deleted items and getCount reflects
                    // the new list.
                    mProgressDialog.dismiss();
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getCount() == 0) {
                        mSelectAllAndSpinnerLayout.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        updateEmptyContent();
                    }
                    // The removal runnable cleared the selection, so the normal action bar comes
                    // back.
                    recoveryNomalActionBar();
                    updateHeadView();
                    // The message carries the formatted size of the deleted files, and the toast's
                    // plural quantity is derived from that string.
                    String size = (String)msg.obj;
                    Toast toast = Toast.makeText(getContext(), getResources()
                        .getQuantityString(R.plurals.pf_uninstall_residues_toast,
                        StorageResUtils.getQuantityCntFromFileSizeStr(size), size), Toast.LENGTH_SHORT);
                    toast.show();

                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mSelAllOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click has already toggled the box, so isChecked gives the new state.
            CheckBox self = (CheckBox) view;
            if (self.isChecked()) {
                mAdapter.selectAll();
                // The count bar is built before the size is summed; updateActionBarState below
                // fills in both the count and the size.
                createCountActionBar();
                // Select all makes the selected size the total of the files shown, which a type
                // filter may narrow, instead of a running sum.
                mSelectedSizeByte = 0;
                for (BaseFileInfo info : mFilteredFileList) {
                    mSelectedSizeByte += info.getSizeByte();
                }
                mSelAllTextView.setText(R.string.pf_unselect_all);
            } else {
                mAdapter.unSelectAll();
                mSelectedSizeByte = 0;
                mSelAllTextView.setText(R.string.pf_select_all);
            }
            // With nothing left selected this restores the normal action bar; otherwise it
            // refreshes the count and size.
            updateActionBarState();
            mAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            TwoLineWithCheckboxAdapter.ViewHolder holder = mAdapter.getChildItemViewHolder(v);
            // Row taps are routed through the checkbox, so they take the same selection path as
            // tapping the box itself.
            holder.mCheckBoxView.performClick();
        }
    };

    private TwoLineWithCheckboxAdapter.OnItemSelectedListener mOnItemSelectedListener =
                       new TwoLineWithCheckboxAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TwoLineWithCheckboxAdapter.ViewHolder holder, int position) {
            long sizeByte = ((BaseFileInfo) mAdapter.getItem(position)).getSizeByte();
            // When the count reaches one, the bar is being shown anew, so the size restarts from
            // this item instead of adding to a stale total. Example: selecting a 10 MB item and
            // then a 5 MB item gives 15 MB; unselecting the 10 MB item leaves 5 MB.
            if (mAdapter.getSelectedCount() == 1) {
                createCountActionBar();
                mSelectedSizeByte = sizeByte;
            } else {
                mSelectedSizeByte += sizeByte;
            }
            updateActionBarState();
            // Selecting the last unselected row turns the select-all box on.
            if (mAdapter.getSelectedCount() == mAdapter.getCount()) {
                mSelAllCheckbox.setChecked(true);
                mSelAllTextView.setText(R.string.pf_unselect_all);
            }
        }

        @Override
        public void onItemUnSelected(TwoLineWithCheckboxAdapter.ViewHolder holder, int position) {
            long sizeByte = ((BaseFileInfo) mAdapter.getItem(position)).getSizeByte();
            // When this leaves no selection, updateActionBarState restores the normal bar.
            mSelectedSizeByte -= sizeByte;
            updateActionBarState();
            // Any unselected row means not every row is selected.
            mSelAllCheckbox.setChecked(false);
            mSelAllTextView.setText(R.string.pf_select_all);
        }

        @Override
        public void onNothingSelected() {
            mSelectedSizeByte = 0;
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener =
                        new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                          int position, long id) {
            // Shows the file's name and full path. Returning true consumes the long press, so the
            // item click does not also toggle the row.
            String name = ((BaseFileInfo) mAdapter.getItem(position)).getFileName();
            String msg = ((BaseFileInfo) mAdapter.getItem(position)).getPath();
            new AlertDialog.Builder(getContext())
                    .setTitle(name)
                    .setMessage(msg)
                    .setPositiveButton(R.string.pf_got_it, null)
                    .show();
            return true;
        }
    };

    public abstract int getEmptyContentDrawableId();
    public abstract String getEmptyContentString();
    /**
     * Called in init each time the view is created; the returned helper drives loading, the total
     * size and deletion.
     */
    public abstract BaseFilesAsyncHelper createBaseFilesAsyncHelper();
    /**
     * Hooks called after the count bar is attached and after the normal bar is restored, so
     * subclasses can adjust the rest of the screen.
     */
    public abstract void onMultiSelCustomActionBarShow();
    public abstract void onMultiSelCustomActionBarHide();
    /**
     * Attribute logged to check-in each time a deletion starts.
     */
    public abstract String getCheckinAttribute();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPerformancePreference = new PerformancePreference(getContext());

        // A non-null bundle means the fragment is being recreated; it is kept so selection and
        // scroll can be restored once data arrives.
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
            mIsRestore = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pf_fragment_base_files, container, false);
        // init starts the load, so loading begins each time the view is created.
        init(view);
        // Looked up on the activity because the app bar lies outside this fragment's layout; it
        // may be null.
        mActivityAppBarLayout = getActivity().findViewById(R.id.appbar);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both are null-checked because state may be saved before the view or the first load has
        // created them.
        if (mListView != null) {
            outState.putParcelable(SAVED_LIST_VIEW_STATUS, mListView.onSaveInstanceState());
        }
        if (mAdapter != null) {
            outState.putSerializable(SAVED_ADAPTER_STATUS, mAdapter.onSaveInstanceState());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void restoreStatus() {
        Serializable serializable = mBundle.getSerializable(SAVED_ADAPTER_STATUS);
        // Nothing is restored when the earlier instance saved no adapter state.
        if (serializable != null && mAdapter != null) {
            mAdapter.onRestoreInstanceState(serializable);
        }
    }

    private void init(View view) {
        mHeadView = view.findViewById(R.id.head);
        mTotalSizeView = (TextView)view.findViewById(R.id.total_size);
        mSelAllTextView = (TextView)view.findViewById(R.id.select_all_all_tv);
        mSelAllCheckbox = (CheckBox)view.findViewById(R.id.select_all_all);
        mSelAllCheckbox.setOnClickListener(mSelAllOnClickListener);
        // Tapping the label clicks the checkbox, which toggles it and then runs the select-all
        // listener.
        mSelAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelAllCheckbox.performClick();
            }
        });
        mSelectAllAndSpinnerLayout = view.findViewById(R.id.filter_rule_layout);
        mListView = (ListView)view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        mEmptyLayout = (RelativeLayout)view.findViewById(R.id.empty_ui);
        mEmptyIconView = (ImageView)view.findViewById(R.id.empty_icon);
        mEmptyTextView = (TextView)view.findViewById(R.id.empty_text);

        // Only onDataReady acts on the helper's callbacks; changes and resets are ignored.
        mHelper = createBaseFilesAsyncHelper();
        mHelper.startLoad(new AsyncHelper.HelpCallbacks<List<BaseFileInfo>>() {
            @Override
            public void onDataChanged(List<BaseFileInfo> data) {
            }

            @Override
            public void onDataReady(List<BaseFileInfo> data) {
                mBaseFileList = data;
                // The total comes from the helper at load time and is afterwards only reduced by
                // deletions.
                mTotalCanBeCleanSizeByte = mHelper.getTotalSizeByte();
                filterData();
            }
            @Override
            public void onDataReset(){
            }
        });
    }

    public long getTotalCanbeCleanSize() {
        // Reports a negative total as zero, so the header never shows a negative size.
        if (mTotalCanBeCleanSizeByte < 0) {
            return 0;
        } else {
            return mTotalCanBeCleanSizeByte;
        }
    }

    public void updateHeadView() {
        // An empty list hides the header and raises the activity's app bar by 10 pixels to give it
        // a shadow; with items, the bar is flattened to zero so it sits flush with the header
        // showing the cleanable total.
        if (mAdapter.getCount() == 0) {
            mHeadView.setVisibility(View.GONE);
            if (mActivityAppBarLayout != null) {
                mActivityAppBarLayout.setElevation(10);
                mActivityAppBarLayout.setTranslationZ(10);
            }
        } else {
            mHeadView.setVisibility(View.VISIBLE);
            String size = StorageResUtils.getFileSizeStr(getTotalCanbeCleanSize(), getContext());
            mTotalSizeView.setText(size);
            if (mActivityAppBarLayout != null) {
                mActivityAppBarLayout.setElevation(0);
                mActivityAppBarLayout.setTranslationZ(0);
            }
        }
    }

    private void delSelList(){
        // Ignores the request when nothing is selected or a deletion is already running, so
        // repeated taps cannot start a second thread.
        if (mAdapter.getSelectedCount() == 0 || mDeleteThread != null) {
            return;
        }

        // The progress dialog stays up until MSG_DEL_FINISHED dismisses it.
        mProgressDialog = ProgressDialog.show(getContext(),
                null, getContext().getString(R.string.pf_wait_delete_file));
        mDeleteThread = new DelFileThread();
        mDeleteThread.start();
    }

    /**
     * Runs off the UI thread. The list and the adapter data are changed on the UI thread together
     * with their notification, so a layout pass never meets a list changed unannounced; the rest
     * of the UI is refreshed through MSG_DEL_FINISHED.
     */
    private class DelFileThread extends Thread {
        @Override
        public void run(){
            // Logs the check-in event before any file is touched.
            collectData();
            List<String> fullPathList = new ArrayList<>();
            long toatalSizeByte = 0;

            // Copies the selected set, so this loop and the UI-thread removal do not walk the
            // adapter's live set, which unSelectAll then clears.
            final List<BaseFileInfo> deleted = new ArrayList<>(mAdapter.getSelItemsSet());
            for (BaseFileInfo info : deleted) {
                fullPathList.add(info.getPath());
                toatalSizeByte += info.getSizeByte();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BaseFileInfo info : deleted) {
                        mAdapter.removetItem(info);
                        mBaseFileList.remove(info);
                    }
                    // Clearing the selection leaves the count at zero before MSG_DEL_FINISHED
                    // restores the action bar.
                    mAdapter.unSelectAll();
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Updated from this background thread; the header reads it after MSG_DEL_FINISHED
            // arrives.
            mTotalCanBeCleanSizeByte -= toatalSizeByte;
            // The files are deleted after the list removal has been queued, so the rows can
            // disappear while the deletion is still running.
            mHelper.delFiles(fullPathList);
            Message msg = new Message();
            msg.what = MSG_DEL_FINISHED;
            msg.obj = StorageResUtils.getFileSizeStr(toatalSizeByte, getContext());
            mHandler.sendMessage(msg);

            // Cleared last, so delSelList accepts a new deletion only after this one has sent its
            // message.
            mDeleteThread = null;
        }
    }

    private void createCountActionBar() {
        View view;
        // The custom bar is inflated and wired only once; later calls reuse the view already set
        // on the action bar.
        if (mActionBar.getCustomView() == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.pf_action_bar_layout, null);
            mSelectedCountTv = (TextView)view.findViewById(R.id.selected_count_tv);
            mSelectedSizeTv = (TextView)view.findViewById(R.id.select_size_tv);
            ImageButton deleteButton = (ImageButton)view.findViewById(R.id.delete_image_btn);
            ImageButton cancelButton = (ImageButton)view.findViewById(R.id.cancel_seleted_btn);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delSelList();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel restores the normal bar first, then clears the selection and the
                    // select-all box.
                    recoveryNomalActionBar();
                    mAdapter.unSelectAll();
                    mAdapter.notifyDataSetChanged();
                    if (mSelAllCheckbox.isChecked()) {
                        mSelAllCheckbox.setChecked(false);
                        mSelAllTextView.setText(R.string.pf_select_all);
                    }
                }
            });
        } else {
            view = mActionBar.getCustomView();
        }

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Leaves only the custom view enabled, which matches the individual flags set just above.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(view, params);

        // The toolbar becomes the custom view's parent only after setCustomView attaches it, so
        // this lookup must follow that call; the result is cached.
        if (mToolBar == null) {
            mToolBar = (Toolbar)view.getParent();
        }
        mToolBar.setBackgroundResource(R.color.pf_action_bar_multi_sel_bg);
        // Zero insets let the custom bar span the toolbar's full width.
        mToolBar.setContentInsetsAbsolute(0, 0);

        onMultiSelCustomActionBarShow();
    }

    private void recoveryNomalActionBar() {
        // Turns the home, up and title items back on and hides the custom view, which stays
        // attached for reuse.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(false);

        // The toolbar colour is reset only once a custom view exists; createCountActionBar
        // attaches that view and caches mToolBar.
        if ((mActionBar.getCustomView() != null)) {
            mToolBar.setBackgroundResource(R.color.pf_bg_toolbar);
        }

        onMultiSelCustomActionBarHide();
    }

    private void updateActionBarCount() {
        int count = mAdapter.getSelectedCount();
        // The count is formatted for the locale, while the plural form is chosen from the raw
        // number; for example, 1234 shows as 1,234 in an English locale.
        String strCount = NumberFormat.getNumberInstance().format(count);
        mSelectedCountTv.setText(getContext().getResources()
            .getQuantityString(R.plurals.pf_selected_count, count, strCount));
        String strSize = StorageResUtils.getFileSizeStr(mSelectedSizeByte, getContext());
        mSelectedSizeTv.setText(getContext().getString(R.string.pf_selected_size, strSize));
    }

    private void updateActionBarState() {
        // The count views exist only after the count bar was first built; before that, this does
        // nothing.
        if (mSelectedCountTv == null || mSelectedSizeTv == null) {
            return;
        }

        if (mAdapter.getSelectedCount() == 0) {
             recoveryNomalActionBar();
        } else {
             updateActionBarCount();
        }
    }

    private void updateEmptyContent() {
        mEmptyIconView.setImageResource(getEmptyContentDrawableId());
        mEmptyTextView.setText(getEmptyContentString());
    }

    public int getSelectedCount() {
        // Reports zero before the first load has created the adapter.
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getSelectedCount();
    }

    public void showLoadingView() {
        // Shows only the progress bar; MSG_GET_DATA_DONE hides it again when data arrives.
        mEmptyLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mSelectAllAndSpinnerLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the unfiltered list, which is null until the first load finishes; deletions remove
     * items from it.
     */
    public List<BaseFileInfo> getAllFileList() {
        return mBaseFileList;
    }

    private void filterData() {
        // No filtering is applied here; the whole list is passed on.
        onDataFiltered(mBaseFileList);
    }

    /**
     * Public so a caller can supply a narrowed list; the UI update goes through the handler, so it
     * runs on the handler's thread whichever thread calls this.
     */
    public void onDataFiltered(List<BaseFileInfo> data) {
        mFilteredFileList = data;
        Message msg = new Message();
        msg.what = MSG_GET_DATA_DONE;
        mHandler.sendMessage(msg);
    }

    private void collectData() {
        CheckinManager cim = new CheckinManager(getContext(), "Performance");
        // Logs a count of one under the "Performance" tag with the subclass's attribute.
        cim.logEvent(getCheckinAttribute(), null, 1L, CheckinManager.ATTRIBUTE_COUNT);
    }

}
