/*
 * Shows the unused-files screen only once both external storage read and write permissions are
 * granted, hosting UnusedFilesFragment below a toolbar that extends under a translucent status
 * bar. Missing permissions are requested in onCreate, and onRequestPermissionsResult then either
 * loads the fragment, shows the settings rationale dialog, or finishes. After a return from the
 * settings screen, onActivityResult rechecks and either loads the content or finishes.
 */
package com.motorola.mya.performance.ui.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.UnusedFilesFragment;
import com.motorola.mya.performance.utils.LogUtil;

public class UnusedFilesActivity extends BaseActivity {

    /**
     * Request code 1 tags the runtime permission prompt and code 2 tags the trip to the settings
     * screen from the rationale dialog; they arrive through different callbacks.
     */
    private static final int REQUEST_WRITE_READ = 1;
    private static final int REQUEST_PERMISSIONS_RATIONALE_DIALOG = 2;

    private LogUtil.Logger mLogger = LogUtil.getLogger(UnusedFilesActivity.class.getSimpleName());

    private final static String[] PERMISSION_WRITE_READ = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pf_activity_unused_files);

        setSupportActionBar((Toolbar) findViewById(R.id.unused_file_toolbar));
        setupToolBar();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // With permissions missing, content waits for the permission callback. On recreation the
        // framework restores the fragment already added, so content is added only on a fresh
        // start.
        if (!checkPermission(PERMISSION_WRITE_READ)) {
            ActivityCompat.requestPermissions(UnusedFilesActivity.this,
                    PERMISSION_WRITE_READ, REQUEST_WRITE_READ);
        } else if (savedInstanceState == null) {
            initContent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PERMISSIONS_RATIONALE_DIALOG) {
            // Permissions are read again because the settings screen returns no grant data; the
            // result code is ignored.
            if (checkPermission(PERMISSION_WRITE_READ)) {
                //Permissions granted from the settings screen
                initContent();
            } else {//Permissions still denied
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        if (requestCode == REQUEST_WRITE_READ) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initContent();
                mLogger.i("user granted the permission!");
            } else {
                mLogger.i("user denied the permission!");
                // shouldShowRequestPermissionRationale returns false once a permission has been
                // denied with "don't ask again". The first such permission sends the user to
                // settings through the dialog instead of prompting again. If every permission can
                // still be asked for, the activity simply finishes.
                for (String permission : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission)) {
                        new StoragePermissionsRationaleDialogBuild(this).build
                                (REQUEST_PERMISSIONS_RATIONALE_DIALOG, permissions).show();
                        return;
                    }
                }
                finish();
            }
        }
    }

    /**
     * Returns true only when every permission in the array is granted; an empty array yields true.
     */
    private boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void initContent() {
        UnusedFilesFragment fragment = new UnusedFilesFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.unused_file_fragment_content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Get the height of the status bar
     */
    private int getStatusBarHeight() {
        Resources resources = getResources();
        // Looks up the platform status_bar_height dimension by name. An identifier of 0 means it
        // was not found, so the height stays 0 and the toolbar keeps its size.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Setup ToolBar
     */
    private void setupToolBar() {
        // The translucent status bar lets the layout draw beneath it. The toolbar is made taller
        // by the status bar height and padded at the top by the same amount, which keeps its
        // content below the bar. Example: a 56 px toolbar with a 24 px status bar becomes 80 px
        // tall with 24 px top padding.
        getWindow().getAttributes().flags |= WindowManager
                .LayoutParams.FLAG_TRANSLUCENT_STATUS;
        Toolbar toolbar = (Toolbar) findViewById(R.id.unused_file_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            lp.height += getStatusBarHeight();
            toolbar.setLayoutParams(lp);
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }
}
