/*
 * Hosts CommonListFragment in its app block rules mode below a toolbar, loaded in onCreate through
 * the support fragment manager.
 */
package com.motorola.mya.performance.ui.activity.test;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.CommonListFragment;

public class TempBlackListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pf_activity_temp_black_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        initContent();
    }

    private void initContent() {
        CommonListFragment fragment = CommonListFragment.newInstance(CommonListFragment.TYPE_APP_BLOCK_RULES);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment already occupies the content container before adding
        // the list, which opens with the fragment-open transition.
        transaction.replace(R.id.content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
}
