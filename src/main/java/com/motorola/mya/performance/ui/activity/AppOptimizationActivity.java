// Lists the optimized apps with their block rules, as TempBlackListActivity does.
package com.motorola.mya.performance.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.CommonListFragment;

/**
 * Screen showing the app block rules list. The toolbar becomes the support action bar with an up
 * arrow, and a CommonListFragment of type TYPE_APP_BLOCK_RULES is placed in R.id.content.
 */
public class AppOptimizationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_app_optimization);
        // The toolbar has to be installed as the action bar before getSupportActionBar can return
        // it. The home item it then shows is what BaseActivity turns into back.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        CommonListFragment fragment =
                CommonListFragment.newInstance(CommonListFragment.TYPE_APP_BLOCK_RULES);
        // The support manager is used because CommonListFragment goes into a support
        // FragmentTransaction. Commit is scheduled, so the fragment attaches after onCreate
        // returns.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
