/*
 * Lists apps with their state for one permission type queried from AndroidPlusManagerProxy, each
 * row showing the app's icon and label, a summary and a switch. For the block-rules type, the list
 * is cut to apps with some rule set and a record in AbnormalAppOptimizeHistoryDao, sorted newest
 * first. Those rows describe the blocked features and the record time, and show no switch. Other
 * types are sorted by status, and their switch flips the item's status through setStatus. In the
 * base class's multi-select mode the switch is hidden and checked rows show a mask icon.
 */
package com.motorola.mya.performance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.common.reflection.PermissionInfoProxy;
import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.AbnormalAppOptimizeHistory;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PermissionSwitchListAdapter extends MultiSelBaseAdapter {

    /**
     * Application context, used here to obtain the inflater.
     */
    private final Context mContext = PerformanceApp.getApplication();
    private final LayoutInflater mInflater;
    private final List<PermissionInfoProxy> mItemList;
    /**
     * Filled only for the block-rules type; pairs each item with its history time.
     */
    private final List<PermissionInfoProxyWithTime> mItemListWithTime;
    /**
     * Chooses which of the two lists backs getCount, getItem and getView.
     */
    private final boolean mIsHistoryType;
    private final int mPermissionType;
    /**
     * Key for the holder tag on the switch, while the plain tag holds the item. setTag(int,
     * Object) requires an application resource id as its key.
     */
    private static final int KEY_TAG_VIEW_HOLDER = R.id.switch_view;

    public PermissionSwitchListAdapter(int permissionType) {
        mPermissionType = permissionType;
        mItemListWithTime = new ArrayList<>();
        mItemList = AndroidPlusManagerProxy.queryPermissionInfosByType(
            mPermissionType);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (AndroidPlusManagerProxy.PERMISSION_TYPE_BLOCK_RULES == mPermissionType && mItemList != null) {
            // Walks backwards so that removing an entry does not shift entries not yet visited.
            for (int i = mItemList.size() - 1; i >= 0; i--) {
                if (mItemList.get(i).getStatus() == AndroidPlusManagerProxy.BLOCK_RULE_NONE) {
                    mItemList.remove(i);
                }
            }
        }

        // The block-rules ordering has to run after the filtering above, because the history list
        // is built from the filtered mItemList.
        if (mPermissionType == AndroidPlusManagerProxy.PERMISSION_TYPE_BLOCK_RULES) {
            sortItemListWithTimeByTime();
            mIsHistoryType = true;
        } else {
            sortItemList();
            mIsHistoryType = false;
        }
    }

    @Override
    public int getCount() {
        if (mIsHistoryType) {
            return mItemListWithTime.size();
        }
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mIsHistoryType) {
            return mItemListWithTime.get(position);
        } else {
            return mItemList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Inflates only when no recycled view is given. The click listener is attached once here,
        // because the switch's tags are refreshed on every bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.pf_two_line_list_item_with_switch, parent, false);
            holder = new ViewHolder();
            holder.mIconView = view.findViewById(R.id.icon);
            holder.mTitleView = view.findViewById(R.id.title);
            holder.mSummaryView = view.findViewById(R.id.summary);
            holder.mSwitchView = view.findViewById(R.id.switch_view);
            holder.mMaskIcon = view.findViewById(R.id.icon_mask);
            view.setTag(holder);
            holder.mSwitchView.setOnClickListener(mSwitchViewOnClickListener);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PermissionInfoProxy info;
        if (mIsHistoryType) {
            info = mItemListWithTime.get(position).mPerInfo;
        } else {
            info = mItemList.get(position);
        }
        ApplicationInfoUtils.AppInfo appInfo = ApplicationInfoUtils.getInstance().getAppInfo(
            info.getPackageName());
        holder.mIconView.setImageDrawable(appInfo.mIcon);
        holder.mTitleView.setText(appInfo.mLabel);

        if (AndroidPlusManagerProxy.PERMISSION_TYPE_BLOCK_RULES == mPermissionType) {
            String summary = "";
            if (info.getStatus() == AndroidPlusManagerProxy.BLOCK_RULE_NONE) {
                summary = "Block none";
            } else {
                // Each set bit appends a segment that begins with a separator. For example, with
                // the auto-start and mobile-network bits set, the text reads " | Block AutoStart |
                // Block Cell data". The network-all mask must match in full to add both WiFi and
                // cell data; otherwise only the mobile bit is checked.
                if ((info.getStatus() & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START)
                    != 0) {
                    summary = summary + "" + " | Block AutoStart";
                }
                if ((info.getStatus() & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION)
                    != 0) {
                    summary = summary + " | Block GPS";
                }
                if ((info.getStatus() & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK) != 0) {
                    summary = summary + " | Block Wakelock";
                }
                if ((info.getStatus() & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL)
                    == AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL) {
                    summary = summary + " | Block WIFI" + " | Block Cell data";
                } else if ((info.getStatus() & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_MOBILE)
                    != 0) {
                    summary = summary + " | Block Cell data";
                }
            }
            AbnormalAppOptimizeHistoryDao dao = AbnormalAppOptimizeHistoryDao.getInstance();
            AbnormalAppOptimizeHistory historyInfo = dao.getByPackageName(info.getPackageName());
            if (historyInfo != null) {
                // The record time goes on a second line after a CRLF.
                summary += "\r\n" + TimeUtil.getFormattedTime(historyInfo.time);
            }
            holder.mSummaryView.setText(summary);
        } else {
            holder.mSummaryView.setText(
                info.getStatus() == AndroidPlusManagerProxy.PERMISSION_STATUS_ENABLE
                    ? R.string.pf_app_more_setting_btn_allowed
                    : R.string.pf_app_more_setting_btn_profibited);
        }

        holder.mSwitchView
            .setChecked(info.getStatus() == AndroidPlusManagerProxy.PERMISSION_STATUS_ENABLE);

        // Both tags are reset on every bind, so a recycled switch acts on the current row's item
        // and holder.
        holder.mSwitchView.setTag(info);
        holder.mSwitchView.setTag(KEY_TAG_VIEW_HOLDER, holder);

        //for manage mode
        if (mIfMultiSelMode) {
            holder.mSwitchView.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.pf_leac_action_mode_item_selector_bg);

            // The mask marks positions checked through the base class's position set.
            if (isChecked(position)) {
                holder.mMaskIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mMaskIcon.setVisibility(View.GONE);
            }
        } else {
            holder.mSwitchView.setVisibility(View.VISIBLE);
            holder.mMaskIcon.setVisibility(View.GONE);
            // Clears the selector background that multi-select mode may have left on a recycled
            // view.
            if (view.getBackground() != null) {
                view.setBackground(null);
            }
        }

        // Applied last so that it overrides the visibility set by either mode branch.
        if (AndroidPlusManagerProxy.PERMISSION_TYPE_BLOCK_RULES == mPermissionType) {
            //no any switch
            holder.mSwitchView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * It will change a none sorted list to sorted
     */
    private void sortItemList() {
        if (mItemList == null || mItemList.isEmpty()) {
            return;
        }
        Comparator<PermissionInfoProxy> cpr = new Comparator<PermissionInfoProxy>() {
            @Override
            public int compare(PermissionInfoProxy o1, PermissionInfoProxy o2) {
                // Sorts by status in descending order; for example, statuses 1, 0, 1 become 1, 1,
                // 0. Collections.sort is stable, so equal statuses keep their query order.
                int temp = o1.getStatus() - o2.getStatus();
                if (temp > 0) {
                    return -1;
                } else if (temp < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
        Collections.sort(mItemList, cpr);
    }

    private void sortItemListWithTimeByTime() {
        AbnormalAppOptimizeHistoryDao dao = AbnormalAppOptimizeHistoryDao.getInstance();
        for (PermissionInfoProxy info : mItemList) {
            // Apps without a history record are left out, so they never appear for this type.
            AbnormalAppOptimizeHistory historyInfo = dao.getByPackageName(info.getPackageName());
            if (historyInfo != null) {
                PermissionInfoProxyWithTime newInfo = new PermissionInfoProxyWithTime(info,
                    historyInfo.time);
                mItemListWithTime.add(newInfo);
            }
        }

        if (mItemListWithTime == null || mItemListWithTime.isEmpty()) {
            return;
        }

        Comparator<PermissionInfoProxyWithTime> cpr =
            new Comparator<PermissionInfoProxyWithTime>() {
                @Override
                public int compare(PermissionInfoProxyWithTime o1,
                    PermissionInfoProxyWithTime o2) {
                    // Newest first: times 100 and 200 put 200 before 100. Only the sign of the
                    // difference is used.
                    long temp = o1.mOptimizeTime - o2.mOptimizeTime;
                    if (temp > 0) {
                        return -1;
                    } else if (temp < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        Collections.sort(mItemListWithTime, cpr);
        // After the clear, mItemListWithTime is the only source of rows for this type.
        mItemList.clear();
    }

    private View.OnClickListener mSwitchViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set in getView. Enable becomes disable, and any other status becomes
            // enable. The row's summary is then redrawn with the allowed or prohibited string from
            // the holder's keyed tag.
            PermissionInfoProxy viewInfo = (PermissionInfoProxy) view.getTag();
            viewInfo.setStatus(
                viewInfo.getStatus() == AndroidPlusManagerProxy.PERMISSION_STATUS_ENABLE
                    ? AndroidPlusManagerProxy.PERMISSION_STATUS_DISABLE
                    : AndroidPlusManagerProxy.PERMISSION_STATUS_ENABLE);
            ViewHolder holder = (ViewHolder) view.getTag(KEY_TAG_VIEW_HOLDER);
            holder.mSummaryView.setText(
                viewInfo.getStatus() == AndroidPlusManagerProxy.PERMISSION_STATUS_ENABLE
                    ? R.string.pf_app_more_setting_btn_allowed
                    : R.string.pf_app_more_setting_btn_profibited
            );
        }
    };

    private static class ViewHolder {

        public ImageView mIconView;
        public ImageView mMaskIcon;
        public Switch mSwitchView;
        public TextView mSummaryView;
        public TextView mTitleView;
    }

    /**
     * Pairs an item with the history time used for sorting and display.
     */
    private class PermissionInfoProxyWithTime {
        private PermissionInfoProxy mPerInfo;

        private long mOptimizeTime;

        public PermissionInfoProxyWithTime(PermissionInfoProxy perInfo, long time) {
            mPerInfo = perInfo;
            mOptimizeTime = time;
        }
    }
}
