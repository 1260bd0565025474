// Hosts the do-not-remind list; subclasses swap the list through initContent().
package com.motorola.mya.performance.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.RemindAppsFragment;

public class DoNotRemindListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_do_not_remind_list);
        // The fragment reads the support action bar in its onCreate, so it is set first.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initContent();
    }

    /**
     * Replaces whatever is in R.id.content with a new list fragment each time this runs.
     */
    protected void initContent() {
        showList(RemindAppsFragment.TYPE_REMOVE);
    }

    /**
     * Puts a new list fragment of the given RemindAppsFragment type in R.id.content.
     */
    protected void showList(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, RemindAppsFragment.newInstance(type));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
