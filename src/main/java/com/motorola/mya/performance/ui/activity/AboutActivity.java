// Hosts the About preferences (AboutFragment, a framework PreferenceFragment).
package com.motorola.mya.performance.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.AboutFragment;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_about);
        // The Toolbar comes from the layout set just above, so setContentView must run first.
        // Before it, findViewById would find no toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the FragmentManager restores AboutFragment by itself. Adding it again
        // would put a second copy in R.id.content.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new AboutFragment())
                    .commit();
        }
    }
}
