package com.motorola.mya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import com.motorola.mya.calendar.MayaCalendarService;
import com.motorola.mya.common.MayaServiceManager;
import com.motorola.mya.common.utils.MayaLocalServices;
import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.ui.activity.AboutActivity;
import com.motorola.mya.performance.ui.activity.AppsDrainingBatteryActivity;
import com.motorola.mya.performance.ui.activity.BoostUpActivity;
import com.motorola.mya.performance.ui.activity.DoNotRemindListActivity;
import com.motorola.mya.performance.ui.activity.StorageActivity;
import com.motorola.mya.performance.ui.activity.UninstallResiduesActivity;
import com.motorola.mya.performance.ui.activity.test.DemoActivity;
import com.motorola.mya.performance.ui.activity.test.TempBlackListActivity;
import com.motorola.mya.performance.receiver.MayaCardReceiver;
import com.motorola.mya.performance.receiver.StorageMountReceiver;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's start, as a phone runs it: App is created, the assist app binds MayaManagerService, and what that starts
 * runs, and the hub (the MAIN screen) opens the screens. The README's start command runs {@link #start()}, which
 * prints what started and writes a PNG of each screen it opens under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    public static IMayaManager bindMayaManager() {
        IBinder binder = Host.bind(MayaServiceManager.ACTION_BIND_MAYAMANAGER,
                MayaServiceManager.MAYA_MANAGER_SERVICE_NAME);
        Host.settle();
        return IMayaManager.Stub.asInterface(binder);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        IMayaManager manager = bindMayaManager();
        assertNotNull(manager);

        // Performance start-up: the system database copied for the threshold loader, the storage service bound,
        // the card receivers registered.
        assertSame(app, PerformanceApp.getApplication());
        assertTrue(app.getDatabasePath("battery_sys.db").exists());
        assertNotNull(MayaStorageManagerProxy.getInstance().getMayaStorageManager());
        Set<String> receivers = new HashSet<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass().getName());
        }
        assertTrue(receivers.contains(MayaCardReceiver.class.getName()));
        assertTrue(receivers.contains(StorageMountReceiver.class.getName()));

        // What binding MayaManagerService starts: the storage service with its daily job, and the calendar service.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(0));
        assertNotNull(MayaLocalServices.getService(MayaCalendarService.class));

        // The hub opens, and its buttons open the screens they name.
        Activity hub = Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(hub instanceof DemoActivity);
        Host.screenshot(hub, "DemoActivity");
        int[] buttons = {R.id.storage_btn, R.id.draining_battery_apps_btn, R.id.btn_app_abnormal_power_reminder,
                R.id.btn_temp_black_list, R.id.btn_uninstall_residues, R.id.boost_up_btn, R.id.btn_about};
        Class<?>[] screens = {StorageActivity.class, AppsDrainingBatteryActivity.class,
                DoNotRemindListActivity.class, TempBlackListActivity.class, UninstallResiduesActivity.class,
                BoostUpActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            Activity screen = Host.open(shadowOf(app).getNextStartedActivity());
            assertEquals(screens[i], screen.getClass());
            Host.screenshot(screen, screens[i].getSimpleName());
            System.out.println("Opened: " + screens[i].getSimpleName());
        }

        System.out.println("Started: " + Host.started());
        System.out.println("Receivers: " + receivers);
        System.out.println("Jobs: " + jobs.getAllPendingJobs());
    }
}
