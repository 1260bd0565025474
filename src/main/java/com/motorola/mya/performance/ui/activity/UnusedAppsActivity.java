// Hosts the unused-apps list once both storage permissions are granted.
package com.motorola.mya.performance.ui.activity;

import android.app.Fragment;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.UnusedAppsFragment;

public class UnusedAppsActivity extends StorageListActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.pf_activity_unused_apps;
    }

    @Override
    protected Fragment newListFragment() {
        return new UnusedAppsFragment();
    }
}
