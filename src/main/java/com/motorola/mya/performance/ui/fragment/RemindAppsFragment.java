/*
 * Shows a checkbox list of installed apps for one of four modes, lets the user multi-select
 * entries, and moves them in or out of either an app-status "remind" setting or a boost-up
 * whitelist. The list is built on a background thread, which stores it in a shared field and then
 * posts a message to a main-thread handler; the handler creates or refreshes the adapter and
 * switches between the list and an empty-state view. Selecting the first row swaps the action bar
 * for a custom count bar whose right button applies the mode's action to every selected app. The
 * list is also reloaded when a package is installed or when the add screen this fragment opens
 * returns.
 */
package com.motorola.mya.performance.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.AppStatusMappingSys;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingUser;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.dao.AppStatusMappingSysDao;
import com.motorola.mya.performance.database.dao.AppStatusMappingUserDao;
import com.motorola.mya.performance.database.dao.BoostUpWhiteDao;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.ui.activity.AddDoNotAutoOptimizeActivity;
import com.motorola.mya.performance.ui.activity.AddDoNotRemindAppsActivity;
import com.motorola.mya.performance.ui.adapter.TwoLineWithCheckboxAdapter;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemindAppsFragment extends Fragment {
    /**
     * Argument key that carries the mode from newInstance into onCreate.
     */
    private static final String KEY_TYPE = "KEY_TYPE";
    /**
     * Message codes posted by LoadRemindAppsThread. Both rebuild the adapter, but only
     * MSG_UPDATE_DATA_DONE also restores the list view after an empty state.
     */
    private static final int MSG_LOAD_DATA_DONE = 2;
    private static final int MSG_UPDATE_DATA_DONE = 3;
    private static final int REQUST_CODE_ADD_DONOT_REMIND_APP = 1;
    private static final int MENU_ADD = 1;

    /**
     * Fragment modes. The two remove modes list apps already in a setting and offer an add menu
     * item. The two add modes list apps not yet in it and close the host activity after applying.
     */
    public static final int TYPE_REMOVE = 0;
    public static final int TYPE_ADD = 1;
    public static final int TYPE_BOOST_UP_REMOVE = 2;
    public static final int TYPE_BOOST_UP_ADD = 3;

    /**
     * Mode read from the arguments in onCreate; it chooses the hint texts, the data source in
     * loadListItems and the action in onCustomActionBarRightButtomClick.
     */
    private int mAddOrRemovedType;
    private ListView mListView;
    private RemindAppsListAdapter mAdapter;
    /**
     * Written by LoadRemindAppsThread off the main thread and read by mHandler once the thread's
     * message arrives, so the handler must only read it after that message.
     */
    private List<ListItemData> mItemList;
    private ImageView mEmptyIv;
    private TextView mEmptyTv;
    private LinearLayout mNoEmptyLayuout;
    /**
     * Set when the empty-state view is showing, so an update can switch back to the list once
     * items reappear.
     */
    private boolean mIsEmpty = false;
    /**
     * The app-status type that the TYPE_REMOVE and TYPE_ADD modes read and write; the boost-up
     * modes do not use it.
     */
    private AppStatusMappingType mRemindType =
                                AppStatusMappingType.TYPE_REMIND_APP_TO_USER;

    private Context mContext;
    private ActionBar mActionBar;

    private TextView mSelectedCountTv;
    private TextView mSelectedSizeTv;
    private Toolbar mToolBar;

    /**
     * Factory that stores the mode in the arguments; onCreate reads those arguments, so the
     * fragment must be created this way.
     */
    public static RemindAppsFragment newInstance(int type) {
        RemindAppsFragment fragment = new RemindAppsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance.
        mAddOrRemovedType = getArguments().getInt(KEY_TYPE);
        setHasOptionsMenu(true);
        mContext = getContext();

        // Watches package installs with the "package" data scheme, which ACTION_PACKAGE_ADDED
        // intents carry, so a newly installed app can appear in the list. The receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mContext.registerReceiver(mReceiver, filter);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The cast requires the host to be an AppCompatActivity; the count bar later replaces and
        // restores this action bar.
        mActionBar = activity.getSupportActionBar();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pf_fragment_remind_apps, container, false);
        mListView = (ListView) view.findViewById(R.id.remind_apps_list);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mEmptyIv = (ImageView) view.findViewById(R.id.empty_app_iv);
        mEmptyTv = (TextView) view.findViewById(R.id.empty_app_tv);
        mNoEmptyLayuout = (LinearLayout) view.findViewById(R.id.app_not_empty_view);
        // Sets the hint, empty text and empty image per mode. TYPE_ADD and TYPE_BOOST_UP_ADD share
        // the same texts and image.
        switch (mAddOrRemovedType) {
            case TYPE_REMOVE:
                TextView removeHintTv = (TextView) view.findViewById(R.id.hintView);
                removeHintTv.setText(R.string.pf_do_not_remind_list_hint);

                TextView removeEmptyTv = (TextView) view.findViewById(R.id.empty_app_tv);
                removeEmptyTv.setText(R.string.pf_remove_done);

                ImageView removeEmptyIv = (ImageView) view.findViewById(R.id.empty_app_iv);
                removeEmptyIv.setImageResource(R.drawable.pf_ic_empty_app);
                break;
            case TYPE_ADD:
            case TYPE_BOOST_UP_ADD:
                TextView addHintTv = (TextView) view.findViewById(R.id.hintView);
                addHintTv.setText(R.string.pf_add_do_not_remind_list_hint);

                TextView addEmptyTv = (TextView) view.findViewById(R.id.empty_app_tv);
                addEmptyTv.setText(R.string.pf_remove_done);

                ImageView addEmptyIv = (ImageView) view.findViewById(R.id.empty_app_iv);
                addEmptyIv.setImageResource(R.drawable.pf_ic_empty_add_app);
                break;
            case TYPE_BOOST_UP_REMOVE:
                TextView boostUpRemoveHintTv = (TextView) view.findViewById(R.id.hintView);
                boostUpRemoveHintTv.setText(R.string.pf_do_not_auto_optimize_summary);

                TextView boostUpRemoveEmptyTv = (TextView) view.findViewById(R.id.empty_app_tv);
                boostUpRemoveEmptyTv.setText(R.string.pf_do_not_optimize_list_summary);

                ImageView boostUpRemoveEmptyIv = (ImageView) view.findViewById(R.id.empty_app_iv);
                boostUpRemoveEmptyIv.setImageResource(R.drawable.pf_ic_empty_app);
                break;
         }
        // First load, which posts MSG_LOAD_DATA_DONE; the view fields set above must exist before
        // the handler runs.
        new LoadRemindAppsThread().start();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the remove modes get the add item, because the add modes are the screens that this
        // item opens.
        if (mAddOrRemovedType == TYPE_REMOVE || mAddOrRemovedType == TYPE_BOOST_UP_REMOVE) {
            MenuItem item = menu.add(Menu.NONE, MENU_ADD, Menu.NONE,
                    getString(R.string.pf_do_not_remind_add));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(R.drawable.pf_ic_playlist_add);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mAddOrRemovedType == TYPE_REMOVE || mAddOrRemovedType == TYPE_BOOST_UP_REMOVE) {
            // Hides the add item while any row is selected; onMultiSelCustomActionBarShow and Hide
            // invalidate the menu so this runs again.
            menu.findItem(MENU_ADD).setVisible(getSelectedCount() == 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MENU_ADD == item.getItemId()) {
            // Both branches use the same request code, so onActivityResult handles both add
            // screens the same way.
            if (mAddOrRemovedType == TYPE_BOOST_UP_REMOVE) {
                startActivityForResult(new Intent(mContext, AddDoNotAutoOptimizeActivity.class),
                        REQUST_CODE_ADD_DONOT_REMIND_APP);
            } else if (mAddOrRemovedType == TYPE_REMOVE) {
                startActivityForResult(new Intent(mContext, AddDoNotRemindAppsActivity.class),
                        REQUST_CODE_ADD_DONOT_REMIND_APP);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Reloads on any result code, including a cancel, with the update path so that an empty
        // view can switch back to the list.
        if (requestCode == REQUST_CODE_ADD_DONOT_REMIND_APP) {
            new LoadRemindAppsThread(true).start();
        }
    }

    /**
     * Returns 0 before the first load has created the adapter.
     */
    private int getSelectedCount() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getSelectedCount();
    }

    /**
     * Inflates the custom count bar only the first time and reuses the action bar's existing
     * custom view afterwards, so the button listeners are attached once. It then hides the home,
     * title and up elements and shows the custom view at full width.
     */
    private void createCountActionBar() {
        View customActionBarView;
        if (mActionBar.getCustomView() == null) {
            LayoutInflater actionBarLayout = LayoutInflater.from(getContext());
            customActionBarView = actionBarLayout.inflate(R.layout.pf_action_bar_layout, null);
            mSelectedCountTv = (TextView) customActionBarView.findViewById(R.id.selected_count_tv);
            mSelectedSizeTv = (TextView) customActionBarView.findViewById(R.id.select_size_tv);

            // The size text is hidden; only the count text is filled, in updateActionBarCount.
            mSelectedSizeTv.setVisibility(View.GONE);
            ImageButton deleteButton = (ImageButton) customActionBarView.findViewById(
                                                     R.id.delete_image_btn);
            // In the add modes the right button shows an add icon; it calls the same handler in
            // every mode.
            if (mAddOrRemovedType == RemindAppsFragment.TYPE_ADD
                    || mAddOrRemovedType == RemindAppsFragment.TYPE_BOOST_UP_ADD) {
                deleteButton.setImageResource(R.drawable.pf_ic_add_24px);
            }
            ImageButton cancelButton = (ImageButton) customActionBarView.findViewById(
                                                   R.id.cancel_seleted_btn);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCustomActionBarRightButtomClick();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel restores the normal bar first, then clears every selection and
                    // redraws the rows so their checkboxes clear.
                    recoveryNomalActionBar();
                    mAdapter.unSelectAll();
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            customActionBarView = mActionBar.getCustomView();
        }

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams action = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                                                               ActionBar.LayoutParams.MATCH_PARENT);
        action.gravity = Gravity.CENTER_HORIZONTAL;
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(customActionBarView, action);
        // The toolbar is taken once as the parent of the custom view, which relies on
        // setCustomView having attached that view to a Toolbar.
        if (mToolBar == null) {
            mToolBar = (Toolbar) customActionBarView.getParent();
        }
        mToolBar.setBackgroundResource(R.color.pf_action_bar_multi_sel_bg);
        // Zero insets let the custom bar span the whole toolbar width.
        mToolBar.setContentInsetsAbsolute(0, 0);
        onMultiSelCustomActionBarShow();
    }

    /**
     * Undoes createCountActionBar's display options and redraws the options menu.
     */
    private void recoveryNomalActionBar() {
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(false);
        // A custom view exists only after createCountActionBar, which is also the method that sets
        // mToolBar, so this check keeps mToolBar from being used before it is set.
        if (mActionBar.getCustomView() != null){
            mToolBar.setBackgroundResource(R.color.pf_bg_toolbar);
        }
        onMultiSelCustomActionBarHide();
    }

    /**
     * Formats the count for the locale and picks the plural form. For example, 3 selected gives
     * "3", and the "other" quantity string is filled with it.
     */
    private void updateActionBarCount() {
        int selectedCount = mAdapter.getSelectedCount();
        String countStr = NumberFormat.getNumberInstance().format(selectedCount);
        mSelectedCountTv.setText(
            getContext().getResources().getQuantityString(R.plurals.pf_selected_count,
                    selectedCount, countStr));
    }

    private void updateActionBarState() {
        // These views exist only after createCountActionBar has run, so before that nothing is
        // updated.
        if (mSelectedCountTv == null || mSelectedSizeTv == null) {
            return;
        }

        // Dropping to zero selections restores the normal bar; any other count just refreshes the
        // text.
        if (mAdapter.getSelectedCount() == 0) {
            recoveryNomalActionBar();
        } else {
            updateActionBarCount();
        }
    }

    private TwoLineWithCheckboxAdapter.OnItemSelectedListener mOnItemSelectedListener =
            new TwoLineWithCheckboxAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TwoLineWithCheckboxAdapter.ViewHolder vh, int position) {
            // A count of 1 right after a selection means the selection went from 0 to 1, so the
            // count bar is shown; later selections only update the text.
            if (mAdapter.getSelectedCount() == 1) {
                createCountActionBar();
            }
            updateActionBarState();
        }

        @Override
        public void onItemUnSelected(TwoLineWithCheckboxAdapter.ViewHolder vh, int position) {
            updateActionBarState();
        }

        @Override
        public void onNothingSelected() {
        }
    };

    public void onMultiSelCustomActionBarShow() {
        getActivity().invalidateOptionsMenu();
    }

    public void onMultiSelCustomActionBarHide() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * A row tap clicks the row's checkbox, so taps take the same selection path as checkbox clicks
     * and reach mOnItemSelectedListener.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TwoLineWithCheckboxAdapter.ViewHolder vh = mAdapter.getChildItemViewHolder(view);
            vh.mCheckBoxView.performClick();
        }
    };

    /**
     * One list row. Only the package name is set at load time, and the app info is filled in
     * lazily when the row is first drawn.
     */
    private class ListItemData {
        public ApplicationInfoUtils.AppInfo mAppInfo;
        public String mPkgName;
    }

    private class RemindAppsListAdapter extends TwoLineWithCheckboxAdapter<ListItemData> {

        public RemindAppsListAdapter(Context context, List<ListItemData> items) {
            super(context, items);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.pf_two_line_list_item_with_checkbox_56dp;
        }

        @Override
        public String getTitle(int position) {
            // Looks up the label and icon on first use and caches them on the item, so rows that
            // are never shown are never looked up.
            ListItemData itemData = (ListItemData) getItem(position);
            if (itemData.mAppInfo == null) {
                itemData.mAppInfo = ApplicationInfoUtils.getInstance().getAppInfo(itemData.mPkgName);
            }
            return itemData.mAppInfo.mLabel;
        }

        @Override
        public String getSummary(int position) {
            return null;
        }

        @Override
        public void bindIconView(int position, ImageView iconView) {
            // Same lazy lookup as getTitle; whichever of the two runs first fills the cache.
            ListItemData itemData = (ListItemData) getItem(position);
            if (itemData.mAppInfo == null) {
                itemData.mAppInfo = ApplicationInfoUtils.getInstance().getAppInfo(itemData.mPkgName);
            }
            iconView.setImageDrawable(itemData.mAppInfo.mIcon);
        }

        @Override
        public Serializable onSaveInstanceState() {
            return null;
        }

        @Override
        public void onRestoreInstanceState(Serializable state) {
        }
    }

    /**
     * Any package install triggers a full reload through the update path.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                new LoadRemindAppsThread(true).start();
            }
        }
    };

    /**
     * Background loader. The no-argument form is used for the first load and posts
     * MSG_LOAD_DATA_DONE; the update form posts MSG_UPDATE_DATA_DONE.
     */
    private class LoadRemindAppsThread extends Thread {
        private boolean mIsUpdate = false;
        public LoadRemindAppsThread() {
        }

        public LoadRemindAppsThread(boolean isUpdate) {
            mIsUpdate = isUpdate;
        }

        @Override
        public void run() {
            // loadListItems queries the databases and the package manager here, off the main
            // thread; the result is handed over only through mItemList.
            mItemList = loadListItems();
            if (mIsUpdate) {
                mHandler.sendEmptyMessage(MSG_UPDATE_DATA_DONE);
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_DONE);
            }
        }
    };

    /**
     * Hides the list and shows the empty image and text, recording this in mIsEmpty.
     */
    private void changeToEmptyAppView() {
        mIsEmpty = true;
        mNoEmptyLayuout.setVisibility(View.GONE);
        mEmptyIv.setVisibility(View.VISIBLE);
        mEmptyTv.setVisibility(View.VISIBLE);
    }

    private void recoveryAppView() {
        mIsEmpty = false;
        mNoEmptyLayuout.setVisibility(View.VISIBLE);
        mEmptyIv.setVisibility(View.GONE);
        mEmptyTv.setVisibility(View.GONE);
    }

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper; all adapter
     * and view changes happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_DONE:
                    // The first load creates the adapter and connects the selection listener. A
                    // later load replaces the items and reattaches the adapter if the list view
                    // holds another one.
                    if (mAdapter == null) {
                        mAdapter = new RemindAppsListAdapter(mContext, mItemList);
                        mAdapter.setOnItemSelectedListener(mOnItemSelectedListener);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setItems(mItemList);
                        mAdapter.notifyDataSetChanged();
                        if (mListView.getAdapter() != mAdapter) {
                            mListView.setAdapter(mAdapter);
                        }
                    }

                    // The load path only switches to the empty view and never back to the list;
                    // switching back is left to the update path.
                    if (mAdapter.getCount() <= 0) {
                        changeToEmptyAppView();
                    }
                    break;

                case MSG_UPDATE_DATA_DONE:
                    if (mAdapter == null) {
                        mAdapter = new RemindAppsListAdapter(mContext, mItemList);
                        mAdapter.setOnItemSelectedListener(mOnItemSelectedListener);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setItems(mItemList);
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mAdapter.getCount() <= 0) {
                        changeToEmptyAppView();
                    } else if (mIsEmpty) {
                            recoveryAppView();
                    }
                    break;
            }
        }
    };

    /**
     * Applies the mode's action to each selected app, removes each applied item from the adapter,
     * updates the empty and action-bar state, then shows a toast.
     */
    private void onCustomActionBarRightButtomClick() {
        // The count is read before items are removed, because it sizes the toast message.
        int removedCount = mAdapter.getSelectedCount();
        ApplicationInfoUtils.AppInfo appInfo = null;
        Set<ListItemData> selectedItems = mAdapter.getSelItemsSet();
        Iterator<ListItemData> iter = selectedItems.iterator();
        while(iter.hasNext()) {
            ListItemData itemData = iter.next();
            // TYPE_REMOVE sets the remind status to ENABLED and TYPE_ADD sets it to DISABLED. The
            // boost-up modes delete the package from, or insert it into, the whitelist table.
            switch (mAddOrRemovedType) {
                case TYPE_REMOVE:
                    BatteryPerformanceManager.getInstance().updateAppStatus(
                            mRemindType.value(), itemData.mPkgName,
                            AppStatusMappingValue.ENABLED.value());
                    break;
                case TYPE_ADD:
                    BatteryPerformanceManager.getInstance().updateAppStatus(
                            mRemindType.value(), itemData.mPkgName,
                            AppStatusMappingValue.DISABLED.value());
                    break;
                case TYPE_BOOST_UP_REMOVE:
                    BoostUpWhiteDao.getInstance().delete(itemData.mPkgName);
                    break;
                case TYPE_BOOST_UP_ADD:
                     BoostUpWhite boostUpWhite = new BoostUpWhite();
                     boostUpWhite.packageName = itemData.mPkgName;
                     BoostUpWhiteDao.getInstance().insert(boostUpWhite);
                     break;
            }
            mAdapter.removetItem(itemData);
            // Ends holding the last item's app info, which the toast uses when exactly one app was
            // handled.
            appInfo = itemData.mAppInfo;
        }
        mAdapter.unSelectAll();
        mAdapter.notifyDataSetChanged();

        // Removing the last rows switches straight to the empty view, without waiting for a
        // reload.
        if (mAdapter.getCount() == 0) {
            changeToEmptyAppView();
        }

        recoveryNomalActionBar();
        switch (mAddOrRemovedType) {
            case TYPE_REMOVE:
            case TYPE_BOOST_UP_REMOVE:
                // One app gets a named message, shown only if its label was loaded; two or more
                // get a count message. For example, removedCount 4 formats "4" into the remove or
                // boost-up count string.
                if (removedCount == 1) {
                    if (appInfo != null && !TextUtils.isEmpty(appInfo.mLabel)) {
                        String applicationName = (mAddOrRemovedType == TYPE_REMOVE) ?
                                mContext.getString(R.string.pf_remove_app_message_name,
                                appInfo.mLabel)
                                : mContext.getString(R.string.pf_boost_up_remove_app_message_name,
                                appInfo.mLabel);
                        Toast.makeText(mContext, applicationName, Toast.LENGTH_SHORT).show();
                    }
                } else if (removedCount > 1) {
                    String applicationNum = (mAddOrRemovedType == TYPE_REMOVE)?
                        mContext.getString(R.string.pf_remove_app_message_num,
                                NumberFormat.getInstance().format(removedCount))
                                : mContext.getString(R.string.pf_boost_up_remove_app_message_num,
                                NumberFormat.getInstance().format(removedCount));
                    Toast.makeText(mContext, applicationNum, Toast.LENGTH_SHORT).show();
                }
                break;
            case TYPE_ADD:
            case TYPE_BOOST_UP_ADD:
                String applicationNum = mContext.getResources().getQuantityString
                        (R.plurals.pf_add_app_message, removedCount,
                        NumberFormat.getInstance().format(removedCount));
                Toast.makeText(mContext, applicationNum, Toast.LENGTH_SHORT).show();
                // The add modes return RESULT_OK and close, so the calling remove screen reloads
                // in onActivityResult.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the rows for the current mode. The boost-up modes defer to loadBoostUpListItems and
     * fall back to an empty list when it returns null.
     */
    private List<ListItemData> loadListItems() {
        List<ListItemData> items = new ArrayList<ListItemData>();
        if (mAddOrRemovedType != TYPE_BOOST_UP_REMOVE && mAddOrRemovedType != TYPE_BOOST_UP_ADD) {
            // The remove screen lists apps whose remind status is DISABLED, and the add screen
            // lists those that are ENABLED.
            int status = (mAddOrRemovedType == TYPE_REMOVE)
                ? AppStatusMappingValue.DISABLED.value()
                : AppStatusMappingValue.ENABLED.value();
            List<AppStatusMappingUser> userMappings = AppStatusMappingUserDao.getInstance(
                    mContext).query("type=" + mRemindType.value());
            // Each map is keyed by package name, so a later row for the same package replaces an
            // earlier one.
            Map<String, AppStatusMappingUser> userTypeMap = new HashMap<String, AppStatusMappingUser>();
            if (userMappings != null) {
                for (AppStatusMappingUser user: userMappings) {
                    userTypeMap.put(user.packageName, user);
                }
            }
            List<AppStatusMappingSys> sysMappings =
            new AppStatusMappingSysDao(mContext).query("type = " + mRemindType.value());
            Map<String, AppStatusMappingSys> sysTypeMap = new HashMap<String, AppStatusMappingSys>();
            if (sysMappings != null) {
                for (AppStatusMappingSys sys: sysMappings) {
                    sysTypeMap.put(sys.packageName, sys);
                }
            }
            List<PackageInfo> installedPackages =
                mContext.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info: installedPackages) {
                String packageName = info.packageName;
                // Skips system apps unless they are in the controllable set; this same filter is
                // used in loadBoostUpListItems.
                if (ApplicationInfoUtils.isSystemApp(info)
                        && !ApplicationInfoUtils.isInControllableSystemApps(packageName)) {
                    continue;
                } else {
                    boolean showInResultList = false;
                    // Status precedence is user mapping first, then system mapping, then the
                    // manager's default for this type. For example, a package with a user mapping
                    // is judged only by that mapping, even if a system mapping also exists.
                    if (userTypeMap.containsKey(packageName)) {
                        AppStatusMappingUser user = userTypeMap.get(packageName);
                        showInResultList = user.status == status;
                    } else if (sysTypeMap.containsKey(packageName)) {
                        AppStatusMappingSys sys = sysTypeMap.get(packageName);
                        showInResultList = sys.status == status;
                    } else {
                        int undefinedStatus = BatteryPerformanceManager.getInstance().
                                getAppUndefinedStatus(mRemindType.value());
                        showInResultList = undefinedStatus == status;
                    }
                    if (showInResultList) {
                        ListItemData itemData = new ListItemData();
                        itemData.mPkgName = packageName;
                        items.add(itemData);
                    }
                }
            }
        } else {
            List<ListItemData> boostUpWhiteListItems = loadBoostUpListItems();
            return boostUpWhiteListItems != null ? boostUpWhiteListItems : items;
        }
        return items;
    }

    /**
     * Splits the filtered installed packages into whitelisted and other apps, and returns the
     * whitelisted ones for TYPE_BOOST_UP_REMOVE and the others otherwise. It returns null when
     * either the whitelist query or the package list is null.
     */
    private List<ListItemData> loadBoostUpListItems() {
        List<BoostUpWhite> boostUpWhileAllApps = BoostUpWhiteDao.getInstance().query(null);
        List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(0);
        List<ListItemData> boostUpWhiteListItems = new ArrayList<ListItemData>();
        List<ListItemData> boostUpNormalListItems = new ArrayList<ListItemData>();
        if (boostUpWhileAllApps != null && packageInfos != null) {
            for (PackageInfo info: packageInfos) {
                String packageName = info.packageName;
                if (ApplicationInfoUtils.isSystemApp(info)
                        && !ApplicationInfoUtils.isInControllableSystemApps(packageName)) {
                    continue;
                } else {
                    ListItemData itemData = new ListItemData();
                    itemData.mPkgName = packageName;
                    boolean isInWhiteList = false;
                    // Linear scan of the whitelist for each package; a match ends the scan early.
                    for (BoostUpWhite boostUpWhite: boostUpWhileAllApps) {
                        if (boostUpWhite.packageName.equals(packageName)) {
                            isInWhiteList = true;
                            break;
                        }
                    }
                    if (isInWhiteList) {
                        boostUpWhiteListItems.add(itemData);
                    } else {
                        boostUpNormalListItems.add(itemData);
                    }
                }
            }
        } else {
            return null;
        }

        return TYPE_BOOST_UP_REMOVE == mAddOrRemovedType
                ? boostUpWhiteListItems : boostUpNormalListItems;
    }
}
