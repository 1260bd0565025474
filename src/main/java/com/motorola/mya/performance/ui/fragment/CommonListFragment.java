/*
 * A list screen that, for the block-rules type, shows per-app permission switches and offers a
 * multi-select mode. A long press on a row puts the adapter into check mode, switches the ListView
 * to multiple choice and starts a support action mode. While that mode is active, taps toggle rows
 * and a popup offers select-all and clear-all. Each change refreshes the selection title through
 * the callback. Ending the action mode, by any route, runs onMultiSelectExit to clear the choices
 * and leave check mode. mHandler applies posted results only while the fragment is still alive and
 * attached.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.adapter.MultiSelBaseAdapter;
import com.motorola.mya.performance.ui.adapter.PermissionSwitchListAdapter;
import com.motorola.mya.performance.ui.view.ActionModeMenuPopupWindow;

import java.util.Set;

public class CommonListFragment extends ListFragment {

    /**
     * Message codes handled by mHandler: one installs the adapter and shows the list, the other
     * closes the action mode and the progress dialog.
     */
    private static final int MSG_SET_ADAPTER = 0;
    private static final int MSG_MULTI_OPERATE_FINISH = 1;
    private static final String KEY_TYPE = "key_type";
    /**
     * Read from the arguments in onCreate and chooses which adapter onViewCreated builds; only
     * TYPE_APP_BLOCK_RULES builds one here.
     */
    private int mType = TYPE_INVAILD;
    public static final int TYPE_INVAILD = -1;
    public static final int TYPE_APP_ALERT_SETTINGS = 5; // App通知权限设置页面
    public static final int TYPE_APP_BLOCK_RULES = 8; // App广播接受，唤醒拦截权限

    /**
     * Set in onDestroy so that messages still queued in mHandler after teardown are dropped
     * instead of touching dead views.
     */
    private boolean mIsDestoryed = false;
    /**
     * True from entrySelectionActionMode until onMultiSelectExit; it decides whether a tap toggles
     * a row and whether a long press starts a new mode.
     */
    private boolean mMultiSelMode = false;

    private ActionMode mMultiSelActionMode;
    private SelectionActionModeCallback mActionModeCallback;
    private AppCompatActivity mAppCompatActivity;
    private ProgressDialog mProgressDialog;
    private ListView mListView;

    private MultiSelBaseAdapter mListAdapter;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener
            = new AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            // Already selecting: returning false leaves the long press unconsumed, so the list can
            // handle it as an ordinary click, which toggles the row.
            if (mMultiSelMode) {
                return false;
            }
            // The mode is entered first so that the adapter is in check mode and the list is in
            // CHOICE_MODE_MULTIPLE before the first row is marked; setItemChecked only records
            // state in a choice mode.
            entrySelectionActionMode();
            mListAdapter.changeItemCheckStatus(view, position);
            mListView.setItemChecked(position, true);
            updateSelCountText();
            return true;
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Outside multi-select mode a tap does nothing in this fragment.
            if (mMultiSelMode) {
                mListAdapter.changeItemCheckStatus(view, position);
                updateSelCountText();
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // isDetached and isRemoving also cover the window between removal and onDestroy.
            if (mIsDestoryed || isDetached() || isRemoving()) return;
            switch (msg.what) {
                case MSG_SET_ADAPTER:
                    setListAdapter(mListAdapter);
                    try {
                        // Any exception from setListShown is swallowed, so the adapter stays set
                        // even if the list cannot be revealed.
                        setListShown(true);
                    } catch (Exception e) {
                        ;
                    }
                    break;

                case MSG_MULTI_OPERATE_FINISH:
                    // Finishing the action mode reaches onDestroyActionMode, which resets
                    // selection state, before the blocking dialog is closed.
                    exitSelectionActionMode();
                    mProgressDialog.cancel();
                    break;
            }
        }
    };

    /**
     * The type goes into the arguments rather than a field, so it survives the fragment being
     * recreated by the framework.
     */
    public static CommonListFragment newInstance(int listType) {
        CommonListFragment fragment = new CommonListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing, which matches neither type constant.
        mType = getArguments().getInt(KEY_TYPE);
        switch (mType) {
            case CommonListFragment.TYPE_APP_ALERT_SETTINGS:
                break;

            default:
                ;
        }
        // The host must be an AppCompatActivity, because startSupportActionMode is called on it
        // later.
        mAppCompatActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestoryed = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Other types leave mListAdapter null.
        switch (mType) {
            case CommonListFragment.TYPE_APP_BLOCK_RULES:
                mListAdapter = new PermissionSwitchListAdapter(AndroidPlusManagerProxy
                        .PERMISSION_TYPE_BLOCK_RULES);
                setListAdapter(mListAdapter);
                setListShown(true);
                break;

            default:
                break;
        }
        mListView = getListView();
        getListView().setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        // Neither back nor an outside touch closes the dialog; only MSG_MULTI_OPERATE_FINISH
        // cancels it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns whether the caller should end the action mode. A null or empty selection returns
     * true at once, and every path through the method returns true.
     */
    private boolean multiOperate(final int status) {
        Set<Integer> checkItems = mListAdapter.getCheckedItems();
        if (checkItems == null || checkItems.size() <= 0) {
            return true;
        }

        switch (mType) {
            case CommonListFragment.TYPE_APP_BLOCK_RULES:
                break;

            default:
                ;
        }

        return true;
    }

    private void entrySelectionActionMode() {
        mMultiSelMode = true;
        mListAdapter.setCheckMode(true);
        mListAdapter.notifyDataSetChanged();
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mActionModeCallback = new SelectionActionModeCallback();
        // startSupportActionMode calls onCreateActionMode synchronously, which creates the popup
        // that updateSelCountText relies on.
        mMultiSelActionMode = mAppCompatActivity.startSupportActionMode(mActionModeCallback);
    }

    /**
     * The reference is cleared after finish, so a second call does nothing.
     */
    public void exitSelectionActionMode() {
        if (mMultiSelActionMode != null) {
            mMultiSelActionMode.finish();
            mMultiSelActionMode = null;
        }
    }

    /**
     * Example: 3 of 10 rows checked gives allSelected false, so both popup options are enabled and
     * the title is formatted with 3.
     */
    private void updateSelCountText() {
        if (mActionModeCallback != null) {
            mActionModeCallback.setActionModeTitle(mListAdapter.getCheckedCount(),
                    (mListAdapter.getCheckedCount() == mListAdapter.getCount()),
                    getString(R.string.pf_perm_select_count,
                            mListAdapter.getCheckedCount()));
        }
    }

    private void onMultiSelectExit() {
        mMultiSelMode = false;
        // Choices are cleared while still in multiple-choice mode so that no stale checked
        // positions remain when the mode becomes CHOICE_MODE_NONE.
        mListView.clearChoices();
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mListAdapter.setCheckMode(false);
        mListAdapter.notifyDataSetChanged();
    }

    private class SelectionActionModeCallback implements ActionMode.Callback {
        private ActionModeMenuPopupWindow mMenuPopupWindow;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The enable and disable ids are matched in onActionItemClicked.
            menu.add(0, R.id.enable, 0, R.string.pf_allow)
                    .setIcon(R.drawable.pf_ic_check_circle_white)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, R.id.disable, 1, R.string.pf_forbid)
                    .setIcon(R.drawable.pf_ic_forbidden_white)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mMenuPopupWindow = new ActionModeMenuPopupWindow(getActivity(), mode);
            mMenuPopupWindow.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    switch (id) {
                        // Clear-all is wired to android.R.id.empty, and select-all to
                        // android.R.id.selectAll.
                        case android.R.id.empty:
                            selectAll(false);
                            break;

                        case android.R.id.selectAll:
                            selectAll(true);
                            break;
                    }
                    mMenuPopupWindow.dismiss();
                }
            });
            return true;
        }

        /**
         * changeItemCheckStatus flips a row, so only rows whose state differs from the target are
         * flipped. Example: 5 rows with 2 checked and select true flips the 3 unchecked rows. A
         * null view is passed because no row view is at hand.
         */
        private void selectAll(boolean select) {
            for (int i = 0; i < mListAdapter.getCount(); i++) {
                if (select == mListAdapter.isChecked(i)) {
                    continue;
                }
                mListAdapter.changeItemCheckStatus(null, i);
                mListView.setItemChecked(i, select);
            }
            mListAdapter.notifyDataSetChanged();
            updateSelCountText();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Allow and forbid pass the matching status to multiOperate; any other item just
            // closes the mode.
            if (item.getItemId() == R.id.enable) {
                if (multiOperate(AndroidPlusManagerProxy.PERMISSION_STATUS_ENABLE)) {
                    mode.finish();
                }
            } else if (item.getItemId() == R.id.disable) {
                if (multiOperate(AndroidPlusManagerProxy.PERMISSION_STATUS_DISABLE)) {
                    mode.finish();
                }
            } else {
                mode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            onMultiSelectExit();
        }

        /**
         * Zero selected enables only select-all; all selected enables only clear-all; otherwise
         * both are enabled. An empty list (0 of 0) takes the zero branch because it is tested
         * first.
         */
        void setActionModeTitle(int selCount, boolean allSelected, String title) {
            if (selCount == 0) {
                mMenuPopupWindow.setSelectedAllEnable(true);
                mMenuPopupWindow.setCancelSelectedAllEnable(false);
            } else if (allSelected) {
                mMenuPopupWindow.setSelectedAllEnable(false);
                mMenuPopupWindow.setCancelSelectedAllEnable(true);
            } else {
                mMenuPopupWindow.setSelectedAllEnable(true);
                mMenuPopupWindow.setCancelSelectedAllEnable(true);
            }
            mMenuPopupWindow.setActionModeTitle(title);
        }
    }
}
