/*
 * Builds an alert dialog explaining why storage permissions are needed, for a host activity whose
 * permission request can no longer prompt the user. Continue opens this app's system details
 * screen through startActivityForResult with the caller's request code. The result therefore comes
 * back to the host's onActivityResult, which must recheck the permissions itself. No thanks
 * finishes the host activity.
 */
package com.motorola.mya.performance.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.motorola.mya.common.R;
import com.motorola.mya.common.ui.RequestPermissionsActivity;

public class StoragePermissionsRationaleDialogBuild {

    private Activity mActivity;
    private String[] mRequestPermissions;

    public StoragePermissionsRationaleDialogBuild(Activity activity) {
        this.mActivity = activity;
    }

    public Dialog build(final int requestCode, String[] requestPermissions) {
        mRequestPermissions = requestPermissions;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(RequestPermissionsActivity.buildRationaleMessage(mActivity,
                requestPermissions, true));
        builder.setPositiveButton(R.string.cm_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI takes the form package:<this app's package name>, which the details
                // settings action uses to pick the app.
                intent.setData(Uri.fromParts(
                        "package", mActivity.getPackageName(), null));
                mActivity.startActivityForResult(intent, requestCode);
            }
        });
        builder.setNegativeButton(R.string.cm_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        return builder.create();
    }
}
