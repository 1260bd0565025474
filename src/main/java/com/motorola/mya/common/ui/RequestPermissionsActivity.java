/*
 * Decides from the launching intent's action which dangerous permissions to handle, then prompts
 * for them, explains them first, offers the app's settings screen, or finishes at once. onCreate
 * opens a private preferences file and calls needsPermission. needsPermission weighs three inputs:
 * the grant state, a per-permission "first request" flag stored in that file, and whether the
 * system still allows a rationale. Prompts end in onRequestPermissionsResult, which refreshes
 * MayaPermissionDisplay and finishes. When permissions are missing, no rationale is possible and
 * no first request is pending, a dialog built by buildRationaleMessage offers this app's details
 * page in system settings. Two storage actions only gate entry to separate activities in this
 * package.
 */
package com.motorola.mya.common.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;

import com.motorola.mya.common.R;
import com.motorola.mya.common.reflection.SystemPropertiesProxy;
import com.motorola.mya.common.utils.MayaPermissionDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RequestPermissionsActivity extends Activity {
    private final String TAG = "RequestPermissions";
    /**
     * Read once at class load; it falls back to 0, so logging is off when the property cannot be
     * read.
     */
    private static final boolean DEBUG = SystemPropertiesProxy.getInt("ro.debuggable", 0) == 1;
    /**
     * String array extra used only when the action matches none of the known ones; a missing or
     * empty array keeps the default list.
     */
    public static final String EXTRA_REQUEST_PERMISSIONS_NAMES =
            "com.lenovo.androidplus.EXTRA_REQUEST_PERMISSIONS_NAMES";
    /**
     * When true and permissions are still missing with no prompt possible, the settings dialog is
     * shown instead of finishing silently.
     */
    public static final String EXTRA_GOTO_SETTINGS_DENIED_NEVER_ASK_AGAIN =
            "EXTRA_GOTO_SETTINGS_DENIED_NEVER_ASK_AGAIN";
    /**
     * Each gating action leads to its _REAL counterpart, which is started inside this package once
     * the storage check passes.
     */
    private static final String ACTION_SIMILAR_PHOTOS =
            "com.lenovo.androidplus.SIMILAR_PHOTOS";
    private static final String ACTION_SIMILAR_PHOTOS_REAL =
            "com.lenovo.androidplus.SIMILAR_PHOTOS_REAL";
    private static final String ACTION_UNUSED_FILES =
            "com.lenovo.androidplus.UNUSED_FILES";
    private static final String ACTION_UNUSED_FILES_REAL =
            "com.lenovo.androidplus.UNUSED_FILES_REAL";
    private static final String ACTION_REQUEST_PERMISSIONS =
            "com.motorola.mya.performance.REQUEST_PERMISSIONS";
    /**
     * Only results carrying this code refresh MayaPermissionDisplay.
     */
    private final int REQUEST_CODE = 1;

    private SharedPreferences mSharedPreferences;
    private final String FILE_PREF = "request_permissions";
    /**
     * Key prefix; the stored key is "request_first_" followed by the permission name.
     */
    private final String REQUEST_FIRST = "request_first";

    /**
     * Default set, used unless the action selects storage or location or the extra supplies names.
     */
    private String[] mRequestPermissions = MayaPermissionDisplay.NEED_MOTO_REQUEST_DANGEROUS_PERMISSIONS;
    private static final String ACTION_REQUEST_STORAGE_PERMISSIONS =
            "com.motorola.mya.performance.REQUEST_STORAGE_PERMISSIONS";
    private final String[] mRequestPermissionsForStorage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String ACTION_REQUEST_LOCATION_PERMISSIONS =
            "com.motorola.mya.context.REQUEST_LOCATION_PERMISSIONS";
    private final String[] mRequestPermissionsForLocation = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        needsPermission();
    }

    /**
     * Stops at the first missing permission. A null or empty array counts as all granted.
     */
    private boolean checkPermissionGranted(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (DEBUG) {
                        Log.d(TAG, "checkPermissionGranted: " + permission + " false");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        if (DEBUG) {
            Log.d(TAG, "Permissions Requested for " + Arrays.toString(permissions));
        }
    }

    /**
     * True as soon as one permission still allows a rationale; a null or empty array yields false.
     */
    private boolean shouldShowRequestPermission(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permission)) {
                    if (DEBUG) {
                        Log.d(TAG, "shouldShowRequestPermission: " + permission + " true");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The refresh depends on the request code, but finish always runs, so any result ends the
        // activity.
        if (requestCode == REQUEST_CODE) {
            MayaPermissionDisplay.getInstance().updatePermission(this);
        }
        finish();
    }

    /**
     * True while any of the permissions has not been prompted for yet. The system also reports no
     * rationale for a permission that was never asked, so this flag tells "never asked" apart from
     * "denied with never ask again".
     */
    private boolean getRequestFirst(String[] permissions) {
        boolean requestFirst = false;
        for (String permission : permissions) {
            // A key that was never stored defaults to true, and the values are ORed. Example: FINE
            // stored false and COARSE never stored gives true for the pair.
            requestFirst |= mSharedPreferences.getBoolean(REQUEST_FIRST + "_" + permission, true);
        }
        if (DEBUG) {
            Log.d(TAG, "getRequestFirst: " + requestFirst);
        }
        return requestFirst;
    }
    /**
     * Writes the same value for every permission in one asynchronous apply.
     */
    private void putRequestFirst(String[] permissions, boolean requestFirst) {
        Editor editor = mSharedPreferences.edit();
        for (String permission : permissions) {
            editor.putBoolean(REQUEST_FIRST + "_" + permission, requestFirst);
        }
        editor.apply();
    }

    /**
     * Chooses the permission set from the intent, then uses grant state, first-request flags and
     * rationale state to pick one outcome: prompt, settings dialog, or refresh and finish.
     */
    private void needsPermission() {
        final String action = getIntent().getAction();

        // Forwards even while storage is still missing, as long as it is granted, a first request
        // is pending or a rationale is possible. Only the denied-with-no-prompt case shows the
        // settings dialog.
        if (ACTION_UNUSED_FILES.equals(action)) {
            if (checkPermissionGranted(mRequestPermissionsForStorage)
                    || getRequestFirst(mRequestPermissionsForStorage)
                    || shouldShowRequestPermission(mRequestPermissionsForStorage)) {
                Intent intent = new Intent(ACTION_UNUSED_FILES_REAL);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
            } else {
                showRequestPermissionRationaleForNeverAskAgain(mRequestPermissionsForStorage);
            }
            // Returning keeps the gating actions out of the shared request flow below.
            return;
        } else if (ACTION_SIMILAR_PHOTOS.equals(action)) {
            if (checkPermissionGranted(mRequestPermissionsForStorage)
                    || getRequestFirst(mRequestPermissionsForStorage)
                    || shouldShowRequestPermission(mRequestPermissionsForStorage)) {
                Intent intent = new Intent(ACTION_SIMILAR_PHOTOS_REAL);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
            } else {
                showRequestPermissionRationaleForNeverAskAgain(mRequestPermissionsForStorage);
            }
            return;
        } else if (ACTION_REQUEST_STORAGE_PERMISSIONS.equals(action)) {
            // Storage and location short-circuit to the settings dialog only when denied after an
            // earlier request with no rationale possible. Otherwise they fall through to the shared
            // request flow below.
            mRequestPermissions = mRequestPermissionsForStorage;
            // Example: storage denied, both flags already false and no rationale gives the
            // settings dialog and no request is made.
            if (!checkPermissionGranted(mRequestPermissions)
                    && !getRequestFirst(mRequestPermissions)
                    && !shouldShowRequestPermission(mRequestPermissions)) {
                showRequestPermissionRationaleForNeverAskAgain(mRequestPermissions);
                return;
            }
        } else if (ACTION_REQUEST_LOCATION_PERMISSIONS.equals(action)) {
            mRequestPermissions = mRequestPermissionsForLocation;
            if (!checkPermissionGranted(mRequestPermissions)
                    && !getRequestFirst(mRequestPermissions)
                    && !shouldShowRequestPermission(mRequestPermissions)) {
                showRequestPermissionRationaleForNeverAskAgain(mRequestPermissions);
                return;
            }
        } else {
            // Unknown or missing actions use the names from the extra, if any.
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (permissions != null && permissions.length > 0) {
                mRequestPermissions = permissions;
            }
        }

        boolean isGotoSettingsDeineyNeverAskAgain =
                getIntent().getBooleanExtra(EXTRA_GOTO_SETTINGS_DENIED_NEVER_ASK_AGAIN, false);
        // Computed once and reused in both branches below.
        boolean checkPermissionGranted = checkPermissionGranted(mRequestPermissions);
        // Prompt when something is missing and is either asked for the first time or the system
        // still allows a rationale.
        if (!checkPermissionGranted
                && (getRequestFirst(mRequestPermissions)
                        || shouldShowRequestPermission(mRequestPermissions))) {
            // if first request, system shouldShowRequestPermission is false.
            if (shouldShowRequestPermission(mRequestPermissions)) {
                // The rationale comes before the system prompt; its Yes button calls
                // requestPermission.
                showRequestPermissionRationale(mRequestPermissions);
            } else {
                // Reached on a first request, where the system reports no rationale.
                requestPermission(mRequestPermissions);
            }

            // Cleared for these permissions after their first prompt, so a later "no rationale"
            // result means the user chose never ask again.
            if (getRequestFirst(mRequestPermissions)) {
                // This runs right after the prompt or dialog starts, not after the user answers.
                // The flag is cleared even if the user taps No in the rationale dialog.
                putRequestFirst(mRequestPermissions, false);
            }
        } else if (!checkPermissionGranted && isGotoSettingsDeineyNeverAskAgain) {
            // Example: location denied earlier, flags false, no rationale, and the extra set to
            // true gives the settings dialog.
            showRequestPermissionRationaleForNeverAskAgain(mRequestPermissions);
        } else {
            if (DEBUG) {
                Log.d(TAG, "don't need show request permission dialog.");
            }
            // Reached when everything is granted, or when it is missing but no prompt is possible
            // and the extra is false; the activity then ends without any dialog.
            MayaPermissionDisplay.getInstance().updatePermission(this);
            finish();
        }
    }

    /**
     * Yes hands the same permissions to the system prompt, whose result finishes the activity; No
     * finishes directly.
     */
    private void showRequestPermissionRationale(final String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(buildRationaleMessage(this, permissions, false),
                Html.FROM_HTML_MODE_LEGACY));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(permissions);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Continue opens this app's details page in system settings through a package URI and
     * finishes; No thanks just finishes.
     */
    private void showRequestPermissionRationaleForNeverAskAgain(final String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(buildRationaleMessage(this, permissions, true),
                Html.FROM_HTML_MODE_LEGACY));
        builder.setPositiveButton(R.string.cm_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cm_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Groups the ungranted dangerous permissions, joins the group labels with a divider string,
     * and puts the app label and that list into one of two format strings. Example: READ and WRITE
     * external storage both missing and in one group give a single group label.
     */
    public static String buildRationaleMessage(Context context, String[] permissions,
            boolean isGotoSettingsDeineyNeverAskAgain) {
        final PackageManager packageManager = context.getPackageManager();
        final List<AppPermissionGroup> permissionGroups = new ArrayList<AppPermissionGroup>();
        for (String permission : permissions) {
            // Granted permissions are left out of the message entirely.
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                boolean found = false;

                // A permission already covered by an earlier group adds no second label.
                for (AppPermissionGroup existingGroup : permissionGroups) {
                    if (existingGroup.hasPermission(permission)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    PermissionInfo permissionInfo;
                    try {
                        permissionInfo = packageManager.getPermissionInfo(permission, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // Permission names the package manager does not know are skipped.
                        continue;
                    }

                    // only dangerous permissions are shown
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                        continue;
                    }

                    PermissionGroupInfo groupInfo = null;
                    // If the group is null or its lookup fails, the permission forms its own group
                    // labeled with the permission's own label.
                    if (permissionInfo.group != null) {
                        try {
                            groupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }

                    if (groupInfo != null) {
                        List<PermissionInfo> groupPermissionInfos = null;
                        try {
                            // If this query fails, the list stays null and the group holds only
                            // this permission.
                            groupPermissionInfos = packageManager.queryPermissionsByGroup(groupInfo.name, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        permissionGroups.add(new AppPermissionGroup(packageManager, groupInfo,
                                groupPermissionInfos, permissionInfo));
                    } else {
                        permissionGroups.add(new AppPermissionGroup(packageManager, null,
                                null, permissionInfo));
                    }
                }
            }
        }
        final int groupCount = permissionGroups.size();
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < groupCount; i++) {
            AppPermissionGroup group = permissionGroups.get(i);
            // Labels A, B and C become "A", divider, "B", divider, "C".
            if (i == 0) {
                message.append(group.getLabel());
            } else {
                message.append(context.getString(R.string.cm_rationale_pemission_divided_symbols));
                message.append(group.getLabel());
            }
        }

        // Empty when this package's own info cannot be found.
        final String appLabel = getThisPackageLabel(context);
        // The never-ask-again variant uses the settings wording; otherwise the plain rationale
        // wording is used.
        if (isGotoSettingsDeineyNeverAskAgain) {
            return context.getString(R.string.cm_permissions_rationale_to_detail,
                    appLabel, message.toString());
        }
        return context.getString(R.string.cm_permissions_rationale,
                appLabel, message.toString());
    }

    private static String getThisPackageLabel(Context context) {
        String label = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            label = packageManager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Holds one display label and the permission names it covers, so that buildRationaleMessage
     * can skip later members of the same group.
     */
    private static class AppPermissionGroup {
        private CharSequence mLabel;
        private Set<String> mPermissions = new HashSet<String>();

        public AppPermissionGroup(PackageManager packageManager, PermissionGroupInfo groupInfo,
                List<PermissionInfo> groupPermissionInfos, PermissionInfo permissionInfo) {
            if (groupInfo != null) {
                mLabel = groupInfo.loadLabel(packageManager);
                // Only the group's dangerous members are recorded, which matches the filter
                // applied to the triggering permission.
                if (groupPermissionInfos != null) {
                    for (PermissionInfo pi : groupPermissionInfos) {
                        // only dangerous permissions are shown
                        if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                            continue;
                        }
                        mPermissions.add(pi.name);
                    }
                } else {
                    mPermissions.add(permissionInfo.name);
                }
            } else {
                // With no group info, the permission's own label stands in for a group label.
                mLabel = permissionInfo.loadLabel(packageManager);
                mPermissions.add(permissionInfo.name);
            }
        }

        public CharSequence getLabel() {
            return mLabel;
        }

        public boolean hasPermission(String permission) {
            return mPermissions.contains(permission);
        }
    }
}
