// Picker of apps to add to the do-not-remind list; the fragment sets the result and finishes.
package com.motorola.mya.performance.ui.activity;

import android.support.v4.app.FragmentTransaction;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.RemindAppsFragment;

public class AddDoNotRemindAppsActivity extends DoNotRemindListActivity {
    /**
     * Replaces whatever is in R.id.content with a new picker fragment each time this runs.
     */
    @Override
    protected void initContent() {
        RemindAppsFragment fragment = RemindAppsFragment.newInstance(RemindAppsFragment.TYPE_ADD);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
