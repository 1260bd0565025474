// Picker of apps to add to the do-not-remind list; the fragment sets the result and finishes.
package com.motorola.mya.performance.ui.activity;

import com.motorola.mya.performance.ui.fragment.RemindAppsFragment;

public class AddDoNotRemindAppsActivity extends DoNotRemindListActivity {
    @Override
    protected void initContent() {
        showList(RemindAppsFragment.TYPE_ADD);
    }
}
