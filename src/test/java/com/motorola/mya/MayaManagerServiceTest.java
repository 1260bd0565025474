/*
 * Binds MayaManagerService through StartTest.bindMayaManager and checks its registry of binders by
 * name. Adding under a name that is already taken replaces the binder, and adding null clears it,
 * so the lookup returns null. An empty name is refused with -1. Once the app's MAYA_SERVICE
 * permission is denied, getService throws SecurityException.
 */
package com.motorola.mya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;

import com.motorola.mya.common.MayaServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MayaManagerServiceTest {

    @Test
    public void registryKeepsBindersUnderTheMayaPermission() throws Exception {
        IMayaManager manager = StartTest.bindMayaManager();
        IBinder first = new Binder();
        IBinder second = new Binder();
        assertEquals(0, manager.addService("du_event", first));
        assertSame(first, manager.getService("du_event"));
        assertEquals(0, manager.addService("du_event", second));
        assertSame(second, manager.getService("du_event"));
        assertEquals(0, manager.addService("du_event", null));
        assertNull(manager.getService("du_event"));
        assertEquals(-1, manager.addService("", first));

        // The permission is denied only after the registry checks, so every earlier call runs with
        // it granted.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .denyPermissions(MayaServiceManager.PERMISSION_MAYA_SERVICE);
        try {
            manager.getService("du_event");
            fail("getService without MAYA_SERVICE");
        } catch (SecurityException expected) {
        }
    }
}
