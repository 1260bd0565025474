/*
 * Adapts the shared file-list screen to APK files. It supplies the APK loader, the empty-state
 * icon and text, and the check-in attribute. It also turns off the storage card's APK notification
 * updates while the screen is resumed and turns them back on when it stops.
 */
package com.motorola.mya.performance.ui.fragment;

import android.os.Bundle;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.ui.helper.ApkFilesAsyncHelper;
import com.motorola.mya.performance.ui.helper.BaseFilesAsyncHelper;

public class ApkFilesFragment extends BaseFilesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turned off while visible and re-enabled in onStop, so the two calls must stay paired
        // across the lifecycle.
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_APK, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        StorageCardHelper.getInstance().setIfUpdateNotification(StorageCardHelper.TYPE_APK, true);
    }

    @Override
    public int getEmptyContentDrawableId() {
        return R.drawable.pf_ic_empty_apk;
    }

    @Override
    public String getEmptyContentString() {
        return getString(R.string.pf_no_apks_found);
    }

    @Override
    public BaseFilesAsyncHelper createBaseFilesAsyncHelper() {
        return new ApkFilesAsyncHelper(this);
    }

    @Override
    public String getCheckinAttribute() {
        return "pf";
    }

    /**
     * No extra screen changes are needed when the multi-select bar appears or disappears.
     */
    @Override
    public void onMultiSelCustomActionBarShow() {
    }

    @Override
    public void onMultiSelCustomActionBarHide() {
    }

}
