/*
 * Keeps two independent selections for list adapters: a set of checked row positions used while
 * multi-select mode is on, and a set of checked file names or paths. Positions are toggled and
 * queried by index. The name set changes only when the requested state differs from the current
 * one.
 */
package com.motorola.mya.performance.ui.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

public abstract class MultiSelBaseAdapter extends BaseAdapter {

    protected HashSet<Integer> mSelectedHashSet = new HashSet<>();

    protected HashSet<String> mSelectedFile = new HashSet<>();

    protected boolean mIfMultiSelMode = false;

    public int getCheckedCount() {
        return mSelectedHashSet.size();
    }

    public void setCheckMode(boolean ifCheckModel) {
        // Switching mode in either direction clears the position set but leaves the name set
        // untouched.
        mSelectedHashSet.clear();
        mIfMultiSelMode = ifCheckModel;
    }

    public void changeItemCheckStatus(View view, int pos) {
        if (mSelectedHashSet.contains(pos)) {
            mSelectedHashSet.remove(pos);
        } else {
            mSelectedHashSet.add(pos);
        }
    }

    /**
     * Checking a name that is already present, or unchecking one that is absent, changes nothing.
     */
    public void changeItemCheckStatus(boolean checked, String fileName) {
        if (mSelectedFile.contains(fileName)) {
            if (!checked) {
                mSelectedFile.remove(fileName);
            }
        } else {
            if (checked) {
                mSelectedFile.add(fileName);
            }
        }
    }

    public Set<Integer> getCheckedItems() {
        // Returns the live set, so a caller that modifies it changes this adapter's selection.
        return mSelectedHashSet;
    }

    public void setSelectedFile(HashSet<String> pathSet) {
        // Keeps the caller's set itself, so later changes on either side are shared.
        mSelectedFile = pathSet;
    }

    public HashSet<String> getCheckedItemsHashSet() {
        return mSelectedFile;
    }

    public boolean isChecked(int pos) {
        return mSelectedHashSet.contains(pos);
    }
}
