/*
 * Hosts PowerIntensiveAppsFragment in R.id.content and acts as its provider of the toolbar, the
 * animation layout and the base layout. Unlike the storage screens, initContent runs on every
 * onCreate, so after recreation a new fragment replaces the restored one. onResume closes the
 * screen whenever power optimization is off.
 */
package com.motorola.mya.performance.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.ui.fragment.PowerIntensiveAppsFragment;

public class PowerIntensiveAppsActivity extends BaseActivity
        implements PowerIntensiveAppsFragment.PowerIntensiveAppsFragmentProvider {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_power_intensive_apps);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish the activity if user has turned off the setting.
        if (!BatteryPerformanceManager.getInstance().isPowerOptimizationOn()) {
            finish();
        }
    }

    private void initContent() {
        PowerIntensiveAppsFragment powerIntensiveAppsFragment = PowerIntensiveAppsFragment
                .newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in R.id.content, so recreation still ends with a
        // single instance.
        ft.replace(R.id.content, powerIntensiveAppsFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * The provider getters return views from this activity's layout, looked up by id on each call
     * instead of cached.
     */
    @Override
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public ViewGroup getAnimLayout() {
        return findViewById(R.id.anim_layout);
    }

    @Override
    public View getBaseView() {
        return findViewById(R.id.base_layout);
    }
}
