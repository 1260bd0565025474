/*
 * A test screen of buttons that each trigger one piece of the performance features. They copy the
 * battery database to external storage, post a battery notification, open the feature activities,
 * refresh cloud thresholds, toggle debug logging, show threshold values, add a launcher shortcut
 * and flip discovery visibility flags. Any text result is written to a single scrolling status
 * view. Discovery button labels are read from DiscoveryPreference at start and redrawn after every
 * toggle, so they follow the stored values.
 */
package com.motorola.mya.performance.ui.activity.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.BatteryCardController;
import com.motorola.mya.performance.card.StorageCardController;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.discovery.DiscoveryPreference;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.provider.SystemDatabaseUpdateHelp;
import com.motorola.mya.performance.ui.activity.AboutActivity;
import com.motorola.mya.performance.ui.activity.AppsDrainingBatteryActivity;
import com.motorola.mya.performance.ui.activity.BoostUpActivity;
import com.motorola.mya.performance.ui.activity.DoNotRemindListActivity;
import com.motorola.mya.performance.ui.activity.StorageActivity;
import com.motorola.mya.performance.ui.activity.UninstallResiduesActivity;
import com.motorola.mya.performance.ui.remind.NotificationHelper;
import com.motorola.mya.performance.utils.FileUtils;
import com.motorola.mya.performance.utils.LogUtil;

public class DemoActivity extends Activity {

    private static final String TAG = "DemoActivity";

    /**
     * Application context from PerformanceApp, used to build some of the explicit intents that
     * this activity then starts.
     */
    private Context mContext;
    private TextView mShowStatusTV;
    BatteryInfoDao mDb;

    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Extra key telling the launcher not to create a second shortcut when one with the same name
     * already exists.
     */
    private static final String ADDSHORTCUT_DUPLICATE = "duplicate";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = PerformanceApp.getApplication();

        setContentView(R.layout.pf_activity_demo);

        initData(savedInstanceState);
        initView();
    }

    private void initData(Bundle savedInstanceState) {
        mDb = BatteryInfoDao.getInstance(this);
    }

    private void initView() {
        mShowStatusTV = (TextView) findViewById(R.id.tv_battery_status);
        // Lets the status view scroll when long output, such as the threshold list, is taller than
        // the view.
        mShowStatusTV.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button btnCopy = (Button) findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source is the parent of the files directory, which is the app data
                // directory, plus databases/battery.db. The copy goes to the root of external
                // storage, and the status view shows success or failed from copyFile's boolean.
                String path = getFilesDir().getParent() + "/databases/battery.db";
                boolean result = FileUtils.copyFile(path, Environment.getExternalStorageDirectory() + "/battery.db");
                if (result) {
                    mShowStatusTV.setText("success!!!");
                } else {
                    mShowStatusTV.setText("failed!!!");
                }
            }
        });

        findViewById(R.id.btn_abnormal_app_headup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper helper = new NotificationHelper(DemoActivity.this);
                NotificationHelper.NotificationEntry entry = new NotificationHelper.NotificationEntry();
                // Builds a notification entry by hand, with a fixed action string and the battery
                // notification title and message strings, so the notification can be posted on
                // demand.
                entry.action = "com.lenovo.androidplus.DRAINING_BATTERY_HEADUP";
                entry.title = getResources().getString(R.string.pf_battery_notification_title);
                entry.message = getResources().getString(R.string.pf_battery_notification_msg);
                helper.notifyBattery(entry, false);
            }
        });

        findViewById(R.id.btn_app_abnormal_power_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemoActivity.this, DoNotRemindListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.storage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemoActivity.this, StorageActivity.class);
                startActivity(intent);

            }
        });

        findViewById(R.id.draining_battery_apps_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemoActivity.this,
                        AppsDrainingBatteryActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_temp_black_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemoActivity.this,
                        TempBlackListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_update_cloud_threhold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the system database threshold update through the shared helper; nothing
                // is shown here when it completes.
                SystemDatabaseUpdateHelp.getInstance().startSystemDBUpdate();
            }
        });

        Button logDebug = (Button) findViewById(R.id.btn_log_debug);
        // The label names the action the next tap performs: disable while logging is on, enable
        // while it is off.
        logDebug.setText((LogUtil.DEBUG) ? R.string.pf_log_debug_disable :
                R.string.pf_log_debug_enable);
        logDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                TestPreference pref = new TestPreference(
                        DemoActivity.this.getApplicationContext());
                // Stores the inverse of the current flag, and setLogDebug also passes it to
                // LogUtil. The label is then read from LogUtil.DEBUG again. Example: with DEBUG
                // true, false is stored and LogUtil.setDebugForLog(false) runs before the label is
                // set.
                pref.setLogDebug(!LogUtil.DEBUG);
                button.setText((LogUtil.DEBUG) ? R.string.pf_log_debug_disable :
                        R.string.pf_log_debug_enable);
                Toast toast = Toast.makeText(DemoActivity.this.getApplicationContext(),
                        R.string.pf_log_debug_info, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        findViewById(R.id.btn_show_threshold).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each resource format string takes one threshold value, and the seven results are
                // appended into one string shown at once. The " " arguments go to the getters that
                // take a parameter.
                String threhold = String.format(getString(R.string.app_bg_alert_mah), AbnormalThresholdHelp.getAppBgAlertMah());
                threhold += String.format(getString(R.string.app_bg_total_mah), AbnormalThresholdHelp.getAppBgTotalMAh(" "));
                threhold += String.format(getString(R.string.time_app_id_less_second), AbnormalThresholdHelp.getTimeAppIdleSecond(" "));
                threhold += String.format(getString(R.string.time_app_useless_second_for_kill), AbnormalThresholdHelp.getTimeAppUselessSecondForKill());
                threhold += String.format(getString(R.string.time_revies_interval_second), AbnormalThresholdHelp.getTimeReviesIntervalSecond());
                threhold += String.format(getString(R.string.time_revies_length_second), AbnormalThresholdHelp.getTimeReviesLengthSecond());
                threhold += String.format(getString(R.string.wake_lock_time_ms), AbnormalThresholdHelp.getWakeLockTimeMs(" "));

                mShowStatusTV.setText(threhold);
            }
        });

        findViewById(R.id.btn_show_hide_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addShortcut();
            }
        });

        findViewById(R.id.btn_uninstall_residues).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built with the application context, but startActivity is called on this
                // activity, so the new screen opens from it as usual.
                Intent intent = new Intent(mContext, UninstallResiduesActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.boost_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BoostUpActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemoActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        updateDiscoveryBtns();
    }

    private void addShortcut() {
        // Broadcasts the launcher's install-shortcut action with a name, an icon and the intent to
        // launch; the receiving launcher decides whether a shortcut is created.
        Intent intent = new Intent(ACTION_ADD_SHORTCUT);
        intent.putExtra(ADDSHORTCUT_DUPLICATE, false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.mipmap.pf_ic_launcher);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // The shortcut's intent is MAIN with the LAUNCHER category aimed at this activity, so
        // tapping the shortcut opens this test screen directly.
        Intent proxyIntent = new Intent(Intent.ACTION_MAIN);
        proxyIntent.setClass(this, DemoActivity.class);
        proxyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, proxyIntent);

        sendBroadcast(intent);
    }


    /**
     * These public (View) handlers are not attached in initView; their signature matches handlers
     * declared with android:onClick in a layout. This one shows the storage card for photos and
     * the battery card.
     */
    public void onClickMayaCard(View view) {
        StorageCardController.getInstance().show(getApplicationContext(), StorageCardHelper.TYPE_PHOTOS);
        BatteryCardController.getInstance().showInMoto(getApplicationContext(), BatteryCardController.TYPE_BATTERY);
    }

    /**
     * Toggles one stored visibility key and then redraws both labels; the photos key sits under
     * the discovery key, separated by a slash.
     */
    public void onClickDiscovery(View view) {
        updateDiscoveryPreference("myacontainer");
        updateDiscoveryBtns();
    }

    public void onClickPhotos(View view) {
        updateDiscoveryPreference("myacontainer/duplicatephotos");
        updateDiscoveryBtns();
    }

    private void updateDiscoveryPreference(String key) {
        DiscoveryPreference pref = DiscoveryPreference.getInstance();
        // Toggle between the two visibility states 1 and 2
        int visible = (pref.getVisible(key) == 1) ? 2 : 1;
        pref.setVisible(key, visible);
    }

    private void updateDiscoveryBtns() {
        Button btnDiscovery = (Button) findViewById(R.id.btn_discovery);
        DiscoveryPreference pref = DiscoveryPreference.getInstance();
        // Only the value 2 selects the visible label; 1 or any other value shows the invisible
        // label, matching the toggle that writes only 1 or 2.
        if (pref.getVisible("myacontainer") == 2) {
            btnDiscovery.setText(R.string.discovery_visible);
        } else {
            btnDiscovery.setText(R.string.discovery_invisible);
        }
        Button btnPhotos = (Button) findViewById(R.id.btn_photos);
        if (pref.getVisible("myacontainer/duplicatephotos") == 2) {
            btnPhotos.setText(R.string.photos_visible);
        } else {
            btnPhotos.setText(R.string.photos_invisible);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "on destory");
    }
}
