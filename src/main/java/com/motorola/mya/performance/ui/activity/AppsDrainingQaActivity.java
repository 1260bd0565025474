// Static questions-and-answers page about apps draining battery: a toolbar over a scrolling text.
package com.motorola.mya.performance.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.motorola.mya.performance.R;

public class AppsDrainingQaActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text comes from the layout (pf_apps_draining_qa_text).
        setContentView(R.layout.pf_activity_apps_draining_qa);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
