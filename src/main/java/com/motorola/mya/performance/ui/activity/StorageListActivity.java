// Base of the storage screens that host one list: it shows the list once both storage permissions are granted.
package com.motorola.mya.performance.ui.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.utils.LogUtil;

/**
 * onCreate either shows the list at once or asks for storage permissions. The answer arrives in
 * onRequestPermissionsResult, and the return from settings arrives in onActivityResult. Each path
 * ends in initContent or finish, so the list appears only while both permissions are granted.
 */
public abstract class StorageListActivity extends CommonBaseActivity {
    private static LogUtil.Logger sLogger =
            LogUtil.getLogger(StorageListActivity.class.getSimpleName());
    private static final int REQUEST_WRITE_READ = 1;
    /**
     * onRequestPermissionsResult reads grantResults[0] and [1], so this array must keep exactly
     * these two entries.
     */
    private static final String[] PERMISSION_WRITE_READ = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    /**
     * Passed to the rationale dialog, and matched again in onActivityResult when the user comes
     * back.
     */
    private static final int REQUEST_PERMISSIONS_RATIONALE_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolBar(R.id.toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // A recreated activity gets its fragment back from the fragment manager, so a new one is
        // added only on a fresh start.
        if (checkPermission(PERMISSION_WRITE_READ)) {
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
        // Back from the settings screen the rationale dialog opened: only the grant state counts.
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
            // Both permissions must be granted; one alone still counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initContent();
                sLogger.i("user granted the permission!");
            } else {
                sLogger.i("user denied the permission!");
                for (String permission : permissions) {
                    // shouldShowRequestPermissionRationale is false once the user chose "never ask
                    // again". The system will not ask again, so the dialog offers the settings
                    // screen and the activity stays open.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        new StoragePermissionsRationaleDialogBuild(this).build(
                                REQUEST_PERMISSIONS_RATIONALE_DIALOG, permissions).show();
                        return;
                    }
                }
                // Every denied permission can still be asked for later, so the screen just closes.
                finish();
            }
        }
    }

    /** The screen's layout, with a toolbar and a fragment_content container. */
    protected abstract int getLayoutId();

    /** The list the screen shows, a framework fragment. */
    protected abstract Fragment newListFragment();

    /**
     * newListFragment returns a framework Fragment, so the framework FragmentManager is used, not
     * the support one. Each call replaces whatever fragment_content already holds.
     */
    private void initContent() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, newListFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }
}
