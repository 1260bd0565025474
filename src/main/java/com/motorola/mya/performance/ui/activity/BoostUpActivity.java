// Hosts the boost-up screen (BoostUpFragment) under its toolbar.
package com.motorola.mya.performance.ui.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.BoostUpFragment;

/**
 * Screen showing BoostUpFragment under a toolbar that serves as the support action bar. Its up
 * arrow is mapped to back by BaseActivity.
 */
public class BoostUpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_boost_up);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only the first creation adds the fragment. After recreation the framework fragment
        // manager restores it, and replacing it would discard its state.
        if (savedInstanceState == null) {
            // BoostUpFragment goes into a framework transaction, so the framework manager hosts it
            // rather than the support one.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content, new BoostUpFragment());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }
}
