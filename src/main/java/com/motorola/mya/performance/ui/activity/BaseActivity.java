// Base of the performance screens: an AppCompatActivity whose toolbar home (up) button closes it.
package com.motorola.mya.performance.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class BaseActivity extends AppCompatActivity {

    /**
     * Every screen turns on home-as-up, and the up button simply leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
