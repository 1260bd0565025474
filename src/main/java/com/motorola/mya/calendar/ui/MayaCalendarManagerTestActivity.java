/*
 * Activity that exercises the calendar manager service end to end: it handles the calendar read
 * and write permissions, binds to the service, then runs a short scripted sequence of queries and
 * a meeting delay, logging the results. onCreate registers a receiver for the service's
 * account-changed and first-meeting-time broadcasts, then starts the permission check. That check
 * ends in testJob, either directly or through onRequestPermissionsResult, unless the user declines
 * the rationale dialog, which finishes the activity. testJob binds; the connection callback stores
 * the binder and schedules mRunnable, which re-posts itself on mHandler as mStep advances and
 * finishes the activity when the sequence ends.
 */
package com.motorola.mya.calendar.ui;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.motorola.mya.calendar.IMayaCalendarManager;
import com.motorola.mya.calendar.MayaCalendarManager;
import com.motorola.mya.calendar.MayaCalendarUtils;
import com.motorola.mya.calendar.MayaMeetingInfo;
import com.motorola.mya.common.R;
import com.motorola.mya.common.reflection.SystemPropertiesProxy;
import com.motorola.mya.common.utils.MayaPermissionDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/*
*
*  Run activity to test MaySvc service running in phone
*
* */
public class MayaCalendarManagerTestActivity extends Activity{

    private static final boolean DEBUG = SystemPropertiesProxy.getInt("ro.debuggable", 0) == 1;
    private final String TAG = "MayaCalendarServiceTest";
    /**
     * The request code passed to requestPermissions; onRequestPermissionsResult refreshes
     * MayaPermissionDisplay only when a result carries this code.
     */
    private final int REQUEST_CODE = 1;

    /**
     * Set in onServiceConnected and cleared on disconnect or in onDestroy; mRunnable hands it to
     * MayaCalendarManager.getInstance on every run.
     */
    private IMayaCalendarManager mService;
    private boolean mBound;
    private String[] mRequestPermissions = {Manifest.permission.READ_CALENDAR
            , Manifest.permission.WRITE_CALENDAR};

    /**
     * Private preferences file holding REQUEST_FIRST, which reads as true until the first
     * permission request has been made.
     */
    private static final String FILE_PREF = "calendar_request_permissions";
    private static final String REQUEST_FIRST = "request_first";

    private SharedPreferences mSharedPreferences;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before needsPermission runs, because needsPermission reads REQUEST_FIRST through
        // it.
        mSharedPreferences  = getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.motorola.mya.calendar.account_changed");
        intentFilter.addAction("com.motorola.mya.calendar.first_meeting_time_changed");
        // Registered before anything binds, so broadcasts sent as soon as the service starts are
        // logged; onDestroy unregisters it.
        this.registerReceiver(mReceiver, intentFilter);
        needsPermission();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        // mBound is set once bindService has been called, so the binding is released either way.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        mService = null;
        super.onDestroy();
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted or
     * the array is null or empty.
     */
    private boolean checkPermissionGranted(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (MayaCalendarUtils.CALENDAR_DEBUG)
                        Log.d(TAG, "checkPermissionGranted: " +permission +" false");
                    return false;
                }
            }
        }
        return true;
    }

    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this,
                permissions,
                REQUEST_CODE);
        if (MayaCalendarUtils.CALENDAR_DEBUG)
            Log.d(TAG, "Permissions Requested for " + Arrays.toString(permissions));
    }

    /**
     * True as soon as the system advises a rationale for any one permission; false for null or
     * empty input.
     */
    private boolean shouldShowRequestPermission(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    if (MayaCalendarUtils.CALENDAR_DEBUG)
                        Log.d(TAG, "shouldShowRequestPermission: " + permission + " true");
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Calls testJob whatever the grant results are, so the test runs even after a denial; only the
     * display refresh depends on the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            MayaPermissionDisplay.getInstance().updatePermission(this);
        }
        testJob();
    }


    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IMayaCalendarManager.Stub.asInterface(service);
            // The 2000 ms delay gives the service time before the first step runs; after that, the
            // runnable schedules its own later runs.
            mHandler.postDelayed(mRunnable, 2000);
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Created when the activity object is built on the main thread, so mRunnable and the service
     * calls inside it run on the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Counts runs of mRunnable that found meetings within a day: step 0 logs everything and delays
     * a meeting, steps 1 to 3 only re-query, and step 4 finishes.
     */
    private int mStep = 0;

    /**
     * Targets the service by explicit component name,
     * MayaCalendarManager.MAYA_CALENDAR_SERVICE_NAME; the binder arrives later in
     * onServiceConnected.
     */
    private void testJob() {
        Intent intent = new Intent("com.motorola.maya.calendar.BIND_CALENDAR_MGR");
        intent.setComponent(MayaCalendarManager.MAYA_CALENDAR_SERVICE_NAME);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    private Runnable mRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "Executing test step: " + mStep);
            MayaCalendarManager calendarManager = MayaCalendarManager.getInstance(mService) ;
            List<Account> accounts = calendarManager.getAccounts();
            Log.d(TAG, "get accounts: " + accounts);
            // Each run re-reads the accounts and the first meeting time first, so the log shows
            // any change that the previous step's delay produced.
            long firstmeetingtime = calendarManager.getFirstMeetingTime(null);
            Log.d(TAG, "get first meeting time: " + MayaCalendarUtils.getDate(firstmeetingtime, "dd/MM/yyyy HH:mm:ss.SSS", new Locale
                    ("us")));
            //Test case one:  get meetings with no constraint
            if(mStep == 0){
                // Null accounts and a window of -1 make the unconstrained query, which only step 0
                // logs.
                List<MayaMeetingInfo> infos = calendarManager.getMeetings(null, (long)-1);
                if(infos.size() > 0) {
                    for (MayaMeetingInfo info : infos) {
                        if (MayaCalendarUtils.CALENDAR_DEBUG) {
                            Log.d(TAG, "get meetings with no constraint: " + info.toString());
                        }
                    }
                }
            }
            //Test case two: get meetings within one day
            List<MayaMeetingInfo> infos = calendarManager.getMeetings(accounts, (long)24*60*60*1000);
            // The one-day window is 24*60*60*1000 = 86,400,000 ms. An empty result finishes the
            // activity at any step without advancing mStep.
            if(infos.size() > 0) {
                MayaMeetingInfo info = infos.get(0);
                info.getEventId();
                if (mStep == 0) {
                    for (MayaMeetingInfo i : infos) {
                        if (MayaCalendarUtils.CALENDAR_DEBUG) {
                            Log.d(TAG, "get meetings within 1 day: " + i.toString());
                        }
                    }
                    // Pushes the first meeting in the one-day list back by 5*60*1000 = 300,000 ms,
                    // five minutes; the later steps re-query so the effect can be observed.
                    calendarManager.delayMeeting(info, 5 * 60 * 1000L);
                    //delay 1 second to get result
                    mHandler.postDelayed(mRunnable, 1000);
                } else if (mStep == 1){
                    mHandler.postDelayed(mRunnable, 1000);
                }else if (mStep == 2){
                    mHandler.postDelayed(mRunnable, 1000);
                }else if (mStep == 3){
                    mHandler.postDelayed(mRunnable, 1000);
                }else{
                    finish();
                }
                // Incremented after the branch, so the run that sees mStep 4 finishes. While
                // meetings keep being found, the runnable executes five times, steps 0 through 4.
                mStep++;
            }else {
                finish();
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions added in onCreate are delivered here, and each one is only
            // logged.
            if (action.equals("com.motorola.mya.calendar.account_changed")) {
                Log.d(TAG, "Got account changed event.");
            } else if (action.equals("com.motorola.mya.calendar.first_meeting_time_changed")) {
                // -1 stands in when the extra is missing, and it is formatted like any other time.
                long firstMeetingTime = intent.getLongExtra("com.motorola.mya.calendar.first_meeting_time_changed_extra", -1);
                Log.d(TAG, "Got first meeting time changed event " +MayaCalendarUtils.
                        getDate(firstMeetingTime, "dd/MM/yyyy HH:mm:ss.SSS", new Locale("us")));
            }
        }
    };


    /**
     * Defaults to true when the key has never been written, that is, before the first request.
     */
    private boolean getRequestFirst() {
        boolean requestFirst = mSharedPreferences.getBoolean(REQUEST_FIRST, true);
        if (MayaCalendarUtils.CALENDAR_DEBUG)
            Log.d(TAG, "getRequestFirst: " + requestFirst);
        return requestFirst;
    }

    private void putRequestFirst(boolean requestFirst) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(REQUEST_FIRST, requestFirst);
        editor.apply();
    }

    /**
     * The request branch runs only when a permission is missing and either no request has been
     * made yet or the system advises a rationale. Otherwise, whether everything is granted or a
     * denied permission has no rationale to offer, it refreshes the permission display and binds
     * straight away.
     */
    private void needsPermission() {
        if (!checkPermissionGranted(mRequestPermissions)
                && (getRequestFirst() || shouldShowRequestPermission(mRequestPermissions))) {
            if (shouldShowRequestPermission(mRequestPermissions)) { //showRequest
                showRequestPermissionRationale();
            } else {//request
                requestPermission(mRequestPermissions);
            }
            // Cleared after the first attempt, so a later launch with a missing permission and no
            // rationale goes straight to testJob.
            if (getRequestFirst())
                putRequestFirst(false);
        } else {
            if (MayaCalendarUtils.CALENDAR_DEBUG)
                Log.d(TAG, "don't need show request permission dialog.");
            MayaPermissionDisplay.getInstance().updatePermission(this);
            testJob();
        }
    }

    /**
     * Yes launches the system request, whose answer returns through onRequestPermissionsResult; No
     * finishes the activity without binding.
     */
    private void showRequestPermissionRationale() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(buildRationaleMessage(this, mRequestPermissions));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(mRequestPermissions);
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
     * Collects one AppPermissionGroup per distinct permission group among the permissions not yet
     * granted, joins their labels with the divider string, and formats them together with this
     * app's label into the rationale text.
     */
    public static String buildRationaleMessage(Context context, String[] permissions) {
        final PackageManager pm = context.getPackageManager();
        final List<AppPermissionGroup> groups = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                boolean found = false;
                // Skips a permission already covered by a collected group. When READ_CALENDAR and
                // WRITE_CALENDAR share a group, they therefore add one label, not two.
                for (AppPermissionGroup group : groups) {
                    if (group.hasPermission(permission)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    List<PermissionInfo> groupPermissions = null;
                    PermissionInfo permissionInfo;
                    PermissionGroupInfo groupInfo = null;
                    try {
                        permissionInfo = pm.getPermissionInfo(permission, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // Permission names the PackageManager does not know are skipped.
                        continue;
                    }
                    // Masking with PROTECTION_MASK_BASE drops the flag bits so that only the base
                    // level is compared; permissions that are not dangerous never appear in the
                    // message.
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                        continue;
                    }
                    if (permissionInfo.group != null) {
                        try {
                            groupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                    // Even if the group lookup fails, a group is still added: it uses the group's
                    // label when the group was found, and otherwise the permission's own label.
                    if (groupInfo != null) {
                        try {
                            groupPermissions = pm.queryPermissionsByGroup(groupInfo.name, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        groups.add(new AppPermissionGroup(pm, groupInfo, groupPermissions, permissionInfo));
                    } else {
                        groups.add(new AppPermissionGroup(pm, null, null, permissionInfo));
                    }
                }
            }
        }

        int groupsSize = groups.size();
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < groupsSize; i++) {
            AppPermissionGroup group = groups.get(i);
            // The divider goes only between labels: two labels give label, divider, label, and a
            // single label gets no divider.
            if (i == 0) {
                message.append(group.getLabel());
            } else {
                message.append(context.getString(R.string.cm_rationale_pemission_divided_symbols));
                message.append(group.getLabel());
            }
        }
        return context.getString(R.string.cm_permissions_rationale, getThisPackageLabel(context), message.toString());
    }

    /**
     * Returns an empty string when this package's application info cannot be found.
     */
    private static String getThisPackageLabel(Context context) {
        String thisPackageLabel ="";
        // get this app packageLabel
        try {
            PackageManager packageManager = context.getPackageManager();
            thisPackageLabel = packageManager.getApplicationLabel(packageManager.
                    getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return thisPackageLabel;
    }

    /**
     * A label plus the set of permission names it covers; buildRationaleMessage uses it only to
     * merge duplicates and supply display labels.
     */
    private static class AppPermissionGroup {
        private CharSequence mLabel;
        private Set<String> mPermissions = new HashSet<>();

        public AppPermissionGroup(PackageManager pm, PermissionGroupInfo groupInfo
                , List<PermissionInfo> groupPermissions, PermissionInfo permissionInfo) {
            if (groupInfo != null) {
                mLabel = groupInfo.loadLabel(pm);
                // Only the group's dangerous members are kept. If listing the group failed, the
                // set holds just the permission that created the group.
                if (groupPermissions != null) {
                    for (PermissionInfo info : groupPermissions) {
                        if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                            continue;
                        }
                        mPermissions.add(info.name);
                    }
                } else mPermissions.add(permissionInfo.name);
            } else {
                mLabel = permissionInfo.loadLabel(pm);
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
