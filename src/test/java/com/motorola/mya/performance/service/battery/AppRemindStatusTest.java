package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Whether the user is reminded of an app (the "do not remind" list), through the battery service's binder: the
 * user's choice holds over the system database's default, which holds over the default of the type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class AppRemindStatusTest {
    private static final int REMIND = AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value();
    private static final int ENABLED = AppStatusMappingValue.ENABLED.value();
    private static final int DISABLED = AppStatusMappingValue.DISABLED.value();

    @Test
    public void usersChoiceHoldsOverTheSystemDefault() throws Exception {
        PrePDevice.settle();
        PrePDevice.updateSystemDb("INSERT INTO pkg_setting_sys(packageName, type, status) VALUES (?, ?, ?)",
                new Object[] {"com.example.quiet", REMIND, DISABLED});
        BatteryPerformanceManager manager = BatteryPerformanceManager.getInstance();
        assertEquals(ENABLED, manager.getAppUndefinedStatus(REMIND));
        // "Enabled" here means left out of the reminders.
        assertTrue(manager.isAppStatusEnabled(REMIND, "com.example.quiet"));
        assertFalse(manager.isAppStatusEnabled(REMIND, "com.example.plain"));

        manager.updateAppStatus(REMIND, "com.example.quiet", ENABLED);
        manager.updateAppStatus(REMIND, "com.example.plain", DISABLED);
        assertFalse(manager.isAppStatusEnabled(REMIND, "com.example.quiet"));
        assertTrue(manager.isAppStatusEnabled(REMIND, "com.example.plain"));
        manager.updateAppStatus(REMIND, "com.example.plain", ENABLED);
        assertFalse(manager.isAppStatusEnabled(REMIND, "com.example.plain"));

        // An update of the app keeps the user's choice; its removal drops it.
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.quiet"));
        app.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        PrePDevice.settle();
        assertFalse(manager.isAppStatusEnabled(REMIND, "com.example.quiet"));
        app.sendBroadcast(removed);
        PrePDevice.settle();
        assertTrue(manager.isAppStatusEnabled(REMIND, "com.example.quiet"));

        // The other type has no mapping: the service refuses it and the user's choices stay.
        manager.updateAppStatus(AppStatusMappingType.TYPE_POP_ALERT_DIALOG.value(), "com.example.plain", DISABLED);
        assertFalse(manager.isAppStatusEnabled(AppStatusMappingType.TYPE_POP_ALERT_DIALOG.value(), "com.example.plain"));
        assertFalse(manager.isAppStatusEnabled(REMIND, "com.example.plain"));
    }
}
