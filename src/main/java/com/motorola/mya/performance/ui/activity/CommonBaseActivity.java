// Base of the storage screens: translucent status bar, grown toolbar, permission check.
package com.motorola.mya.performance.ui.activity;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Subclasses call setupToolBar after setContentView and checkPermission before showing content
 * that needs the given permissions.
 */
public class CommonBaseActivity extends BaseActivity {

    /**
     * Stops at the first permission not granted; an empty array gives true.
     */
    protected boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks the platform's status_bar_height dimension up by name; getIdentifier returns 0 when it
     * is missing, so the result is then 0 pixels.
     */
    public int getStatusBarHeight() {
        Resources res = getResources();
        int result = 0;
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * With a translucent status bar the content draws under it, so the toolbar is made taller by
     * the status bar height and padded down by the same amount to keep its items below the bar.
     * Without a toolbar of that id, no action bar is set.
     */
    protected void setupToolBar(int toolbarId) {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        Toolbar toolbar = findViewById(toolbarId);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            lp.height += getStatusBarHeight();
            toolbar.setLayoutParams(lp);
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }
}
