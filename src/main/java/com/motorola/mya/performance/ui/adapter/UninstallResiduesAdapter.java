/*
 * Backs an expandable list in which each group is an app's uninstall residue (an
 * UninstallResidueGroup) and each child is a SecondGroup of files shown as images, videos or
 * others with a total size. The selection state mSelected comes from the base adapter and is read
 * as a map from group position to a set of selected child positions. Group rows show the app
 * label, falling back to the package name, with the total size, plus the selected size when any
 * child is checked. getSelectedPathList and getSelectedSize report the current selection, and
 * changeDataSetDeleted then strips the selected children and any groups left empty, clears the
 * selection and refreshes the list.
 */
package com.motorola.mya.performance.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.helper.UninstallResiduesHelper;
import com.motorola.mya.performance.ui.helper.UninstallResiduesHelper.SecondGroup;
import com.motorola.mya.performance.ui.helper.UninstallResiduesHelper.UninstallResidueGroup;
import com.motorola.mya.performance.utils.StorageResUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UninstallResiduesAdapter extends MultiSelBaseExpandableAdapter {

    private final LayoutInflater mInflater;

    private Context mContext;

    private List<UninstallResiduesHelper.UninstallResidueGroup> mResidueGroups;

    public UninstallResiduesAdapter(Context context,
            List<UninstallResiduesHelper.UninstallResidueGroup> resList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResidueGroups = resList;
    }

    /**
     * All lookups here use positions, so selected children are resolved against the lists before
     * anything is removed.
     */
    public void changeDataSetDeleted() {
        if (mSelected == null || mSelected.size() == 0) {
            return;
        }
        int size = mSelected.size();
        // Groups are not removed in this loop, so the group positions held as keys in mSelected
        // stay valid while it runs.
        for (int i = 0; i < size; i++) {
            int groupId = mSelected.keyAt(i);
            UninstallResidueGroup group = mResidueGroups.get(groupId);
            if (group != null) {
                Set<Integer> children = mSelected.get(groupId);
                Iterator<Integer> it = children.iterator();
                // Children are collected first and removed in one removeAll call because removing
                // by index one at a time would shift later indices: with selected children {0, 2}
                // out of three, removing index 0 first would leave index 2 out of range.
                List<SecondGroup> childList = new ArrayList<>();
                while (it.hasNext()) {
                    Integer childId = it.next();
                    childList.add(group.mSecondGroup.get(childId));
                }
                group.mSecondGroup.removeAll(childList);
            }
        }
        // Iterates a copy because removing from mResidueGroups while iterating it directly would
        // throw ConcurrentModificationException.
        List<UninstallResidueGroup> tempGroups = new ArrayList<>();
        tempGroups.addAll(mResidueGroups);

        for (UninstallResidueGroup uninstallResidueGroup : tempGroups) {
            // Only groups whose child list exists and is now empty are dropped; a group with a
            // null list is kept.
            if (uninstallResidueGroup.mSecondGroup != null
                    && uninstallResidueGroup.mSecondGroup.isEmpty()) {
                mResidueGroups.remove(uninstallResidueGroup);
            }
        }

        // Cleared because the stored positions no longer match the pruned lists.
        mSelected.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Flattens the path lists of every selected child across all groups into one list; empty when
     * nothing is selected.
     */
    public List<String> getSelectedPathList() {
        List<String> result = new ArrayList<String>();
        if (mSelected == null || mSelected.size() == 0) {
            return result;
        }
        int size = mSelected.size();
        for (int i = 0; i < size; i++) {
            int groupId = mSelected.keyAt(i);
            Set<Integer> children = mSelected.get(groupId);
            for (Integer integer : children) {
                SecondGroup secondGroup = getChild(groupId, integer);
                result.addAll(secondGroup.getPathList());
            }
        }
        return result;
    }

    /**
     * Sums totalSizeBytes over every selected child in every group.
     */
    public long getSelectedSize() {
        long size = 0;
        if (mSelected == null || mSelected.size() == 0) {
            return size;
        }
        int groupSize = mSelected.size();
        for (int i = 0; i < groupSize; i++) {
            int groupId = mSelected.keyAt(i);
            Set<Integer> children = mSelected.get(groupId);
            for (Integer integer : children) {
                SecondGroup secondGroup = getChild(groupId, integer);
                size = size + secondGroup.totalSizeBytes;
            }
        }
        return size;
    }

    /**
     * Single-group form used by getGroupView; it is reached only after isGroupHaveChildChecked, so
     * the group is expected to have an entry in mSelected.
     */
    private long getSelectedSize(int groupId) {
        long size = 0;
        if (mSelected == null || mSelected.size() == 0) {
            return size;
        }
        Set<Integer> children = mSelected.get(groupId);
        for (Integer integer : children) {
            SecondGroup secondGroup = getChild(groupId, integer);
            size = size + secondGroup.totalSizeBytes;
        }
        return size;
    }

    @Override
    public int getGroupCount() {
        if (mResidueGroups != null) {
            return mResidueGroups.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mResidueGroups != null && mResidueGroups.get(groupPosition) != null
                && mResidueGroups.get(groupPosition).mSecondGroup != null) {
            return mResidueGroups.get(groupPosition).mSecondGroup.size();
        }
        return 0;
    }

    @Override
    public UninstallResidueGroup getGroup(int groupPosition) {
        if (mResidueGroups != null) {
            return mResidueGroups.get(groupPosition);
        }
        return null;
    }

    @Override
    public SecondGroup getChild(int groupPosition, int childPosition) {
        if (mResidueGroups != null && mResidueGroups.get(groupPosition) != null
                && mResidueGroups.get(groupPosition).mSecondGroup != null) {
            return mResidueGroups.get(groupPosition).mSecondGroup.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, e.g. group 2, child 5 gives 2005.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are built from positions, which shift when changeDataSetDeleted removes entries, so
        // they are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pf_uninstall_residues_item, parent, false);
            holder = new ViewHolder();
            holder.appNameTv = (TextView) convertView.findViewById(R.id.app_name_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
            holder.fileSizeTv = (TextView) convertView.findViewById(R.id.file_size_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mResidueGroups != null) {
            UninstallResidueGroup group = mResidueGroups.get(groupPosition);
            if (group != null) {
                // Uses the package name when the label is null or empty.
                String appAble = (TextUtils.isEmpty(group.getAppLable()) ? group
                        .getPackageName() : group.getAppLable());
                holder.appNameTv.setText(appAble);
                String totalSize = StorageResUtils.getFileSizeStr(group.getTotalSizeBytes(),mContext);
                String totalSizeStr = mContext.getString(
                        R.string.pf_uninstall_residues_total, totalSize);
                // With children checked, the selected-size text is appended after the total, e.g.
                // the total string followed by the selected string.
                if(isGroupHaveChildChecked(groupPosition)){
                    String selectedSize = StorageResUtils.getFileSizeStr(getSelectedSize(groupPosition),mContext);
                    String selectedSizeStr = mContext.getString(
                                R.string.pf_uninstall_residues_selected, selectedSize);
                    totalSizeStr  = totalSizeStr + selectedSizeStr;
                    holder.fileSizeTv.setText(totalSizeStr);
                }else{
                holder.fileSizeTv.setText(totalSizeStr);
                }
            }
            // Set again on every bind so the final groupPosition captured matches the group now
            // shown in a recycled row.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked()) {
                        // Ticking the group checkbox selects or clears the whole group, and the
                        // refresh redraws the children and the size text.
                        selectGroup(groupPosition);
                    } else {
                        unSelectGroup(groupPosition);
                    }
                    notifyDataSetChanged();
                }
            });
            // The group box is ticked only when isGroupAllChecked holds for the group's full child
            // count, so a partly selected group shows unticked.
            holder.checkBox.setChecked(isGroupAllChecked(groupPosition,getChildrenCount(groupPosition)));
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView appNameTv;

        public CheckBox checkBox;

        public TextView fileSizeTv;
    }

    private static class ExpandViewHolder {
        public LinearLayout lastDivideLl;
        
        public TextView fileTypeNameTv;

        public CheckBox checkBox;

        public TextView fileSizeTv;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ExpandViewHolder convertViewHolder = null;
        SecondGroup childItem = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pf_uninstall_residues_item_expand, parent, false);
            convertViewHolder = new ExpandViewHolder();
            convertViewHolder.fileTypeNameTv = (TextView) convertView.findViewById(R.id.expand_name_tv);
            convertViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.expand_checkbox);
            convertViewHolder.fileSizeTv = (TextView) convertView.findViewById(R.id.expand_size_tv);
            convertViewHolder.lastDivideLl = (LinearLayout) convertView.findViewById(R.id.pf_last_child_divide);
            convertView.setTag(convertViewHolder);
        } else {
            convertViewHolder = (ExpandViewHolder) convertView.getTag();
        }
        if (childItem != null) {
            // type 3 shows the images label, type 2 the videos label, and any other value the
            // others label.
            if(childItem.type == 3){
                convertViewHolder.fileTypeNameTv.setText(R.string.pf_apps_uninstall_residues_images);
            }else if(childItem.type == 2){
                convertViewHolder.fileTypeNameTv.setText(R.string.pf_apps_uninstall_residues_videos);
            }else{
                convertViewHolder.fileTypeNameTv.setText(R.string.pf_apps_uninstall_residues_others);
            }
            String totalSize = StorageResUtils.getFileSizeStr(childItem.totalSizeBytes,mContext);
            String totalSizeStr = mContext.getString(
                    R.string.pf_uninstall_residues_total, totalSize);
            convertViewHolder.fileSizeTv.setText(totalSizeStr);
        }
                
        // Set before the listener is replaced; setChecked from code does not fire an
        // OnClickListener anyway.
        convertViewHolder.checkBox.setChecked(isChildChecked(groupPosition, childPosition));
        convertViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    selectChild(groupPosition, childPosition);
                } else {
                    unSelectChild(groupPosition, childPosition);
                }
                notifyDataSetChanged();
                
            }
        });
        
        // The divider follows the last child of every group except the final one, e.g. with three
        // groups only groups 0 and 1 show it.
        if(isLastChild && groupPosition < mResidueGroups.size()-1){
            convertViewHolder.lastDivideLl.setVisibility(View.VISIBLE);
        }else{
            convertViewHolder.lastDivideLl.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * true selects every group through selectGroup; false clears everything through unSelectAll;
     * both refresh the list.
     */
    public void selectAll(boolean canSelect) {
        if (canSelect) {
            int groupCount = getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                selectGroup(i);
            }
        } else {
            unSelectAll();
        }
        this.notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // Fewer groups in mSelected than in the list means at least one group has nothing
        // selected.
        if(mSelected == null || mSelected.size() == 0 || 
                mSelected.size() < getGroupCount()){
            return false;
        }
        // Each group's selected set must hold exactly as many entries as the group has children.
        for(int i = 0; i < mSelected.size(); i++) {
            int groupId = i; 
            int childCount = getChildrenCount(groupId); 
            if(!(mSelected.get(groupId).size() == childCount)) {
                return false;
            }
        }
        return true;
    }
}
