// Hosts the APK files list once both storage permissions are granted.
package com.motorola.mya.performance.ui.activity;

import android.app.Fragment;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.ApkFilesFragment;

public class ApkFilesActivity extends StorageListActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.pf_activity_apk_files;
    }

    @Override
    protected Fragment newListFragment() {
        return new ApkFilesFragment();
    }
}
