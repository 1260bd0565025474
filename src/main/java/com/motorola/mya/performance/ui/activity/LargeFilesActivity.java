/*
 * Hosts LargeFilesFragment behind the same two storage permissions, with its own permission check
 * and a toolbar stretched under a translucent status bar. onCreate installs the fragment only when
 * both permissions are granted, and otherwise it prompts. onRequestPermissionsResult shows the
 * fragment, finishes, or opens the rationale dialog. The dialog's result comes back through
 * onActivityResult and is judged only on the current grant state.
 */
package com.motorola.mya.performance.ui.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.LargeFilesFragment;
import com.motorola.mya.performance.utils.LogUtil;

public class LargeFilesActivity extends BaseActivity {
    private static LogUtil.Logger sLogger =
            LogUtil.getLogger(LargeFilesActivity.class.getSimpleName());
    /**
     * Request code 1 tags the permission prompt and 2 tags the rationale dialog flow, keeping the
     * two callbacks apart.
     */
    private static final int REQUEST_WRITE_READ = 1;
    private static final String[] PERMISSION_WRITE_READ = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    private static final int REQUEST_PERMISSIONS_RATIONALE_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_large_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        setupToolBar();
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        if (checkPermission(PERMISSION_WRITE_READ)) {
            // Skipped on recreation, where the fragment manager brings back the existing fragment.
            if (savedInstanceState == null) {
                initContent();
            }
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_WRITE_READ, REQUEST_WRITE_READ);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the rationale-dialog code are handled. resultCode is ignored, and the
        // decision rests on whether both permissions are now granted.
        if (requestCode == REQUEST_PERMISSIONS_RATIONALE_DIALOG) {
            if (checkPermission(PERMISSION_WRITE_READ)) {
               initContent();
            } else {
               finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (requestCode == REQUEST_WRITE_READ) {
            // Both results must be granted; any other combination falls to the denial branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initContent();
                sLogger.i("user granted the permission!");
            } else {
                sLogger.i("user denied the permission!");
                // If any permission can no longer be prompted for (rationale flag false after a
                // denial), the dialog is shown and the activity stays open; otherwise it finishes.
                for (int i = 0, length = permissions.length; i < length; i++) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        new StoragePermissionsRationaleDialogBuild(this).build(
                                REQUEST_PERMISSIONS_RATIONALE_DIALOG, permissions).show();
                        return;
                    }
                }
                finish();
            }
        }
    }

    /**
     * Returns false at the first permission not granted and true when all are granted; an empty
     * array returns true.
     */
    private boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void initContent() {
        LargeFilesFragment largeFilesFragment = new LargeFilesFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, largeFilesFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    private int getStatusBarHeight() {
        Resources res = this.getResources();
        int result = 0;
        // Reads the framework's own status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, so the height falls back to 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * On KitKat and later, lets the window draw under the status bar. It then grows the toolbar by
     * the status bar height and pads its top by the same amount, keeping its contents below the
     * bar. Example: a 168 px toolbar with a 72 px status bar becomes 240 px tall with 72 px of top
     * padding.
     */
    private void setupToolBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags = (attr.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                this.setSupportActionBar(toolbar);
                ViewGroup.LayoutParams toolbarLayout = toolbar.getLayoutParams();
                toolbarLayout.height += getStatusBarHeight();
                toolbar.setLayoutParams(toolbarLayout);
                toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }
    }

}
