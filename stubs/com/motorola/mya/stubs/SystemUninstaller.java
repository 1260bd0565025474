// Stand-in of the system package installer's uninstall screen (Intent.ACTION_UNINSTALL_PACKAGE
// with EXTRA_RETURN_RESULT): it removes the package named in the request from the device and
// answers the caller with RESULT_OK.
package com.motorola.mya.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.shadows.ShadowActivity;

/** The user confirms the uninstall the caller asked for. */
public final class SystemUninstaller {

    private SystemUninstaller() {
    }

    /** Uninstalls the package of the caller's pending request and answers it. */
    public static void confirm(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller.getPackageManager()).deletePackage(request.intent.getData().getSchemeSpecificPart());
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, null);
    }
}
