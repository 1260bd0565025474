/*
 * Shows a completion screen whose second line of text is hidden for TYPE_FIRST, with a toolbar
 * action that opens DoNotRemindListActivity. The type is read once from the launching intent's
 * extras in onCreate, before initContent uses it. The screen closes itself on any resume while
 * power optimization is off, including the first resume after creation.
 */
package com.motorola.mya.performance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;

/**
 * Shows the optimization done screen and provides access into
 * DoNotRemindListActivity
 */
public class OptimizeDoneActivity extends BaseActivity {
    /**
     * Key and values for the intent extra that picks the layout variant; any value other than
     * TYPE_FIRST keeps the second text visible.
     */
    public static final String TYPE = "TYPE";
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    /**
     * Item id for the toolbar action, matched in onOptionsItemSelected.
     */
    private static final int MENU_WHITE_LIST = 2;
    private int mType;
    private ImageView mImageView;
    private TextView mFirstTextView;
    private TextView mSecondTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_optimize_done);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so launchers must supply them.
        // A bundle without TYPE reads as 0, which is TYPE_FIRST.
        mType = bundle.getInt(TYPE);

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
        mImageView = findViewById(R.id.optimize_done_iv);
        mFirstTextView = findViewById(R.id.optimize_done_tv);

        mSecondTextView = findViewById(R.id.optimize_done_second_tv);
        if (mType == TYPE_FIRST) {
            mSecondTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group and order are both 0. SHOW_AS_ACTION_IF_ROOM puts the item in the toolbar when
        // space allows and in the overflow menu otherwise.
        MenuItem menuItem = menu.add(0, MENU_WHITE_LIST, 0,
                getString(R.string.pf_do_not_remind_add));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setIcon(R.drawable.pf_ic_white_list_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_WHITE_LIST:
            Intent intent = new Intent(this, DoNotRemindListActivity.class);
            startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
