// Hosts the leftover files of uninstalled apps once both storage permissions are granted.
package com.motorola.mya.performance.ui.activity;

import android.app.Fragment;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.UninstallResiduesFragment;

public class UninstallResiduesActivity extends StorageListActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.pf_activity_uninstall_residues;
    }

    @Override
    protected Fragment newListFragment() {
        return new UninstallResiduesFragment();
    }
}
