/*
 * Puts a duplicated-photos screen behind both storage permissions. onCreate installs
 * DuplicatedPhotosFragment only when both are already granted, and otherwise asks for them. The
 * answer reaches onRequestPermissionsResult, which shows the fragment, finishes, or opens the
 * rationale dialog. The dialog's outcome comes back through onActivityResult under its own request
 * code, where the grant state is checked again.
 */
package com.motorola.mya.performance.ui.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.fragment.DuplicatedPhotosFragment;
import com.motorola.mya.performance.utils.LogUtil;

public class DuplicatedPhotosActivity extends CommonBaseActivity {
    private static LogUtil.Logger logger =
            LogUtil.getLogger(DuplicatedPhotosActivity.class.getSimpleName());
    /**
     * Request code 1 tags the runtime permission prompt and 2 tags the rationale dialog flow, so
     * each callback can pick out its own results.
     */
    private static final int REQUEST_WRITE_READ = 1;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] and [1] as these two
     * entries.
     */
    private static final String[] PERMISSION_WRITE_READ = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    private static final int REQUEST_PERMISSIONS_RATIONALE_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_duplicated_photos);
        setSupportActionBar((Toolbar) findViewById(R.id.duplicate_photo_toolbar));
        setupToolBar(R.id.duplicate_photo_toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager has already restored the fragment, so it is installed
        // only on a fresh start.
        if (checkPermission(PERMISSION_WRITE_READ)) {
            if (savedInstanceState == null) {
                initContent();
            }
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_WRITE_READ, REQUEST_WRITE_READ);
        }
    }

    /**
     * replace clears whatever sits in fragment_content before adding, so repeated calls leave a
     * single instance. The framework fragment manager is used here, not the support one.
     */
    private void initContent() {
        DuplicatedPhotosFragment duplicatedPhotosFragment =
                DuplicatedPhotosFragment.newInstance();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, duplicatedPhotosFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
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
            // Both entries must be granted; granting only one counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initContent();
                logger.i("user granted the permission!");
            } else {
                logger.i("user denied the permission!");
                // Stops at the first permission whose rationale flag is false, which after a
                // denial means the system will not prompt for it again, and shows the dialog
                // instead. If every permission can still be prompted for, the activity just
                // closes.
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

}
