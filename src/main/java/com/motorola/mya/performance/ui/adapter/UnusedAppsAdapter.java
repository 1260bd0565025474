/*
 * Lists unused apps, each row showing the icon, the label and either the storage used or the days
 * since last use or install, chosen by mIsSortBySize. Selection is tracked twice: mSelAppSet holds
 * UnusedAppInfo objects, and changeItemCheckStatus and setSelectedFile in the base adapter record
 * package names. Checkbox clicks and selectAll drive UpdateUiCallback: the first selection creates
 * the count action bar, emptying the selection restores the normal bar, and each click updates the
 * count. They also flip the optional select-all label. setCallback has to be called before any
 * click or selectAll, since the callback is used without a null check.
 */
package com.motorola.mya.performance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.UnusedAppsFragment;
import com.motorola.mya.performance.ui.helper.UnusedAppsAsyncHelper.UnusedAppInfo;
import com.motorola.mya.performance.utils.ApplicationInfoUtils.AppInfo;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;

public class UnusedAppsAdapter extends MultiSelBaseAdapter {

    private final LayoutInflater mInflater;

    private Context mContext;

    private List<UnusedAppInfo> mUnusedAppInfo;

    /**
     * Selected apps, kept alongside the package-name selection in the base adapter.
     */
    private HashSet<UnusedAppInfo> mSelAppSet;

    /**
     * Optional select-all label; its tag is expected to already hold a Boolean that tells whether
     * it currently reads as unselect-all.
     */
    private TextView mSelectAllTv;

    private UpdateUiCallback mUpdateUiCallBack;

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private final long MS_TO_DAY_SCALING = 24 * 60 * 60 * 1000;
    
    /**
     * true shows the size used; false shows the days since last use; defaults to size.
     */
    private boolean mIsSortBySize = true;

    public UnusedAppsAdapter(Context context, List<UnusedAppInfo> appInfo) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUnusedAppInfo = appInfo;
        mSelAppSet = new HashSet<UnusedAppInfo>();
    }

    @Override
    public int getCount() {
        return mUnusedAppInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        UnusedAppInfo unUsedItem = mUnusedAppInfo.get(index);
        AppInfo item = unUsedItem.getAppInfo();
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pf_unused_apps_item, parent, false);
            holder = new ViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon_iv);
            holder.appNameTv = (TextView) convertView.findViewById(R.id.app_name_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
            holder.fileSizeTv = (TextView) convertView.findViewById(R.id.file_size_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null icon clears the ImageView.
        if (item.mIcon != null) {
            holder.appIcon.setImageDrawable(item.mIcon);
        } else {
            holder.appIcon.setImageDrawable(null);
        }

        holder.appNameTv.setText(item.mLabel);
        long usedSizeByte = unUsedItem.getUsedSizeByte();
        
        if(mIsSortBySize) {
            String usedSize = StorageResUtils.getFileSizeStr(usedSizeByte, mContext);
            holder.fileSizeTv.setText(usedSize);
        } else {
            // Uses the later of last use and install time, so an app never used counts from its
            // install. Integer division truncates, e.g. 3.5 days ago gives 302,400,000 /
            // 86,400,000 = 3.
            long time = Math.max(unUsedItem.getLastUsedTime(), unUsedItem.getInstallTime());
            int timeDay = (int) ((System.currentTimeMillis() - time)/ MS_TO_DAY_SCALING);
            holder.fileSizeTv.setText(mContext.getString(R.string.pf_unused_app_last_used_time, 
                    NumberFormat.getInstance().format(timeDay)));
        }

        // The listener reads the app from this tag at click time, so a recycled row acts on the
        // app now bound to it.
        holder.checkBox.setTag(unUsedItem);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                UnusedAppInfo unUsedItem = (UnusedAppInfo) view.getTag();
                if (checkBox.isChecked()) {
                    // Checked before adding so createCountActionBar runs only on the first
                    // selection.
                    if (mSelAppSet.isEmpty()) {
                        mUpdateUiCallBack.createCountActionBar();
                    }
                    mSelAppSet.add(unUsedItem);
                    changeItemCheckStatus(true, unUsedItem.getPackageName());
                    if (mSelectAllTv != null) {
                        // Once every app is selected, the label switches to unselect-all and its
                        // tag to true, unless it already shows that.
                        if (mSelAppSet.size() == mUnusedAppInfo.size()
                                && !((Boolean) mSelectAllTv.getTag()).booleanValue()) {
                            mSelectAllTv.setText(UnusedAppsFragment.UNSELECT_ALL_RES);
                            mSelectAllTv.setTag(true);
                        }
                    }
                } else {
                    if (mSelectAllTv != null) {
                        // The size is compared before the removal below, so equality here means
                        // every app was selected until this click.
                        if (mSelAppSet.size() == mUnusedAppInfo.size()
                                && ((Boolean)mSelectAllTv.getTag()).booleanValue()) {
                            mSelectAllTv.setText(UnusedAppsFragment.SELECT_ALL_RES);
                            mSelectAllTv.setTag(false);
                        }
                    }
                    mSelAppSet.remove(unUsedItem);
                    changeItemCheckStatus(false, unUsedItem.getPackageName());
                    if (mSelAppSet.isEmpty()) {
                        mUpdateUiCallBack.recoveryNomalActionBar();
                    }
                }
                // Runs on every click, checked or not.
                mUpdateUiCallBack.updateActionBarCount();
            }
        });

        // Set after the listener; setChecked from code does not fire it, so rebinding leaves the
        // selection unchanged.
        holder.checkBox.setChecked(mSelAppSet.contains(unUsedItem));

        return convertView;
    }

    private static class ViewHolder {
        public ImageView appIcon;

        public TextView appNameTv;

        public TextView fileSizeTv;

        public CheckBox checkBox;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        return;
    }

    /**
     * Returns the live set.
     */
    public HashSet<UnusedAppInfo> getSelAppSet() {
        return mSelAppSet;
    }

    public List<UnusedAppInfo> getUnusedAppInfoList() {
        return mUnusedAppInfo;
    }

    /**
     * Selecting all adds every app to both selections and shows the count bar; clearing empties
     * both and restores the normal bar. The select-all label is not touched here.
     */
    public void selectAll(boolean selectAll) {
        if (selectAll) {
            for (UnusedAppInfo info : mUnusedAppInfo) {
                mSelAppSet.add(info);
                changeItemCheckStatus(true, info.getPackageName());
            }
            mUpdateUiCallBack.createCountActionBar();
            mUpdateUiCallBack.updateActionBarCount();
        } else {
            mSelAppSet.clear();
            mSelectedFile.clear();
            mUpdateUiCallBack.recoveryNomalActionBar();
        }
        this.notifyDataSetChanged();
    }

    public void setSelectAllCheckBox(TextView selectAll) {
        mSelectAllTv = selectAll;
    }

    public void setCallback(UpdateUiCallback callback) {
        mUpdateUiCallBack = callback;
    }

    /**
     * Sums the used bytes of every selected app; zero when nothing is selected.
     */
    public long getSelectedSize() {
        long size = 0;
        for (UnusedAppInfo unUsedAppInfo : mSelAppSet) {
            size =  size + unUsedAppInfo.getUsedSizeByte();
        }
        return size;
    }

    /**
     * Rebuilds mSelAppSet by matching package names from the given set. It calls no
     * UpdateUiCallback method and does not refresh the list.
     */
    public void setRestoreStatus(HashSet<String> selectFiles) {
        setSelectedFile(selectFiles);
        for (int i = 0; i < mUnusedAppInfo.size(); i++) {
            if (selectFiles.contains(
                    mUnusedAppInfo.get(i).getPackageName())) {
                mSelAppSet.add(mUnusedAppInfo.get(i));
            }
        }
    }
    
    public void setIsSortBySize(boolean isSortSize) {
        mIsSortBySize = isSortSize;
    }
}
