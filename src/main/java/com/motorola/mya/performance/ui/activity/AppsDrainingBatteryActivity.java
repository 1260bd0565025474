// Hosts the apps-draining-battery list and supplies the views its remove animation uses.
package com.motorola.mya.performance.ui.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.AppsDrainingBatteryFragment;

/**
 * The three views handed to the fragment are looked up in pf_activity_apps_draining_battery on
 * each call. They can only be found after setContentView has run in onCreate.
 */
public class AppsDrainingBatteryActivity extends BaseActivity
        implements AppsDrainingBatteryFragment.AppsDrainingBatteryFragmentProvider {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_apps_draining_battery);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the framework fragment manager has already restored the fragment into
        // R.id.content. Replacing it here would throw away its state.
        if (savedInstanceState == null) {
            initContent();
        }
    }

    private void initContent() {
        // The framework manager, not the support one, is used, because the transaction type comes
        // from android.app and takes the fragment the factory returns.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, AppsDrainingBatteryFragment.newInstance());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    public ViewGroup getAnimLayout() {
        // This is the container the fragment's remove animation runs in. findViewById returns null
        // if it is called before the layout is set.
        return findViewById(R.id.anim_layout);
    }

    @Override
    public View getBaseView() {
        // This is the base_layout view of this screen's layout, returned as found on each call.
        return findViewById(R.id.base_layout);
    }

    /**
     * The toolbar, which holds the do-not-remind menu item the removed rows fly to.
     */
    @Override
    public View getTargetView() {
        return findViewById(R.id.toolbar);
    }
}
