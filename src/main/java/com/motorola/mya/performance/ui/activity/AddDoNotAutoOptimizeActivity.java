// Picker of apps to add to the do-not-auto-optimize list (RemindAppsFragment, boost-up add mode).
package com.motorola.mya.performance.ui.activity;

import com.motorola.mya.performance.ui.fragment.RemindAppsFragment;

public class AddDoNotAutoOptimizeActivity extends DoNotRemindListActivity {
    @Override
    protected void initContent() {
        showList(RemindAppsFragment.TYPE_BOOST_UP_ADD);
    }
}
