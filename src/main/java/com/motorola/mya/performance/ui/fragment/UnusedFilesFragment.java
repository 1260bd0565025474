/*
 * Unused-files screen on top of BaseFilesFragment. It supplies UnusedFilesAsyncHelper as the
 * loader, the empty-state drawable and text, and the "uf" check-in attribute, and leaves the
 * multi-select action bar hooks empty. Like the residues screen, it turns storage-card TYPE_FILES
 * notification updates off from onResume until onStop.
 */
package com.motorola.mya.performance.ui.fragment;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.ui.helper.BaseFilesAsyncHelper;
import com.motorola.mya.performance.ui.helper.UnusedFilesAsyncHelper;

public class UnusedFilesFragment extends BaseFilesFragment {
    @Override
    public void onResume() {
        super.onResume();
        // Off while resumed and back on in onStop(); both calls use TYPE_FILES.
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_FILES, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_FILES, true);
    }

    @Override
    public void onMultiSelCustomActionBarShow() {

    }

    @Override
    public void onMultiSelCustomActionBarHide() {

    }

    @Override
    public BaseFilesAsyncHelper createBaseFilesAsyncHelper() {
        // A new helper bound to this fragment on each call.
        return new UnusedFilesAsyncHelper(this);
    }

    @Override
    public int getEmptyContentDrawableId() {
        return R.drawable.pf_ic_empty_files;
    }

    @Override
    public String getEmptyContentString() {
        return getString(R.string.pf_no_file_found);
    }

    @Override
    public String getCheckinAttribute() {
        return "uf";
    }
}
