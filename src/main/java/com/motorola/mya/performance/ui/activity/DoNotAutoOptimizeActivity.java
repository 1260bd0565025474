/*
 * Reuses the parent do-not-remind list screen, but fills R.id.content with a RemindAppsFragment
 * instead of the parent's content.
 */
package com.motorola.mya.performance.ui.activity;

import android.support.v4.app.FragmentTransaction;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.RemindAppsFragment;

public class DoNotAutoOptimizeActivity extends DoNotRemindListActivity {
    @Override
    protected void initContent() {
        // The argument 2 is handed straight to newInstance; its meaning is defined by
        // RemindAppsFragment.
        RemindAppsFragment mNotificationAppsFragment = RemindAppsFragment.newInstance(2);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, mNotificationAppsFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
