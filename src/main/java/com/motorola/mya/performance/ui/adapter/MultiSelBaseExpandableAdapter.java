/*
 * Tracks checked children in an expandable list as a map from group position to the set of checked
 * child indices. A group can be selected whole, filled with indices 0 to
 * getChildrenCount(groupPosition)-1, or one child at a time. Removing a group's last child removes
 * the group's entry. As a result, the checked group count covers groups with something checked,
 * plus any group with no children that was selected whole.
 */
package com.motorola.mya.performance.ui.adapter;

import android.util.SparseArray;
import android.widget.BaseExpandableListAdapter;

import java.util.HashSet;
import java.util.Set;

public abstract class MultiSelBaseExpandableAdapter extends BaseExpandableListAdapter {

    protected SparseArray<Set<Integer>> mSelected = new SparseArray<>();

    public MultiSelBaseExpandableAdapter() {
    }

    public int getCheckedGroupCount() {
        return mSelected.size();
    }

    public void selectGroup(int groupPosition) {
        int childrenCount = getChildrenCount(groupPosition);
        Set<Integer> set = new HashSet<>();
        for (int i = 0; i < childrenCount; i++) {
            set.add(i);
        }
        // Replaces any existing set for the group. SparseArray.append falls back to a normal put
        // when the key is not larger than every existing key.
        mSelected.append(groupPosition, set);
    }

    public void unSelectGroup(int groupPosition) {
        mSelected.remove(groupPosition);
    }

    protected void unSelectAll() {
        mSelected.clear();
    }

    public void selectChild(int groupPosition, int childPosition) {
        Set<Integer> set = mSelected.get(groupPosition);
        if (set != null) {
            set.add(childPosition);
        } else {
            set = new HashSet<>();
            set.add(childPosition);
            mSelected.append(groupPosition, set);
        }
    }

    public void unSelectChild(int groupPosition, int childPosition) {
        Set<Integer> set = mSelected.get(groupPosition);
        if (set != null) {
            set.remove(childPosition);
            if (set.isEmpty()) {
                // Dropping the empty group keeps getCheckedGroupCount from counting a group whose
                // children were all unchecked one by one.
                mSelected.delete(groupPosition);
            }
        }
    }

    public boolean isGroupAllChecked(int groupPosition, int childNum) {
        Set<Integer> set = mSelected.get(groupPosition);
        if (set != null && !set.isEmpty()) {
            // Example: selectGroup on a group of three children and childNum 3 gives true; after
            // unSelectChild of one child, the size is 2 and the result is false.
            return set.size() == childNum;
        } else {  //if the group children num is 0, we do not need consider it as checked
            return false;
        }
    }

    public boolean isGroupHaveChildChecked(int groupPosition) {
        Set<Integer> set = mSelected.get(groupPosition);
        return set != null && !set.isEmpty();
    }

    public boolean isChildChecked(int groupPosition, int childPosition) {
        Set<Integer> set = mSelected.get(groupPosition);
        if (set != null && !set.isEmpty()) {
            return set.contains(childPosition);
        }
        return false;
    }

}
