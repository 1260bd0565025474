// Picker of apps to add to the do-not-auto-optimize list (RemindAppsFragment, boost-up add mode).
package com.motorola.mya.performance.ui.activity;

import android.support.v4.app.FragmentTransaction;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.RemindAppsFragment;

public class AddDoNotAutoOptimizeActivity extends DoNotRemindListActivity {
    @Override
    protected void initContent() {
        RemindAppsFragment fragment =
                RemindAppsFragment.newInstance(RemindAppsFragment.TYPE_BOOST_UP_ADD);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
