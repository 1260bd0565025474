package com.motorola.mya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;

import com.motorola.assist.provider.SuggestionProvider;
import com.motorola.mya.calendar.MayaCalendarManager;
import com.motorola.mya.common.MayaServiceManager;
import com.motorola.mya.performance.service.accelerate.AccelerateServiceConstants;
import com.motorola.mya.performance.service.battery.BatteryServiceConstants;
import com.motorola.mya.performance.service.storage.StorageServiceConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The host's part that Robolectric does not do by itself: binds the app's services to their real instances (one per
 * service, created on first use, as the system does), runs the services the app starts, grants what a user would
 * grant, puts the other apps' providers and the device's keyboard and battery state in place, and lets the main looper run.
 */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static int sStartId;

    private Host() {
    }

    /** Called before App.onCreate. */
    static void install(Application app) {
        sServices.clear();
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions(
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
                "android.permission.GET_ACCOUNTS", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE",
                "android.permission.PACKAGE_USAGE_STATS", "android.permission.POST_NOTIFICATIONS",
                MayaServiceManager.PERMISSION_MAYA_SERVICE, Manifest.permission.COMMON_PROVIDER);
        // The assist app's provider, which receives the cards.
        ProviderInfo assist = new ProviderInfo();
        assist.authority = "com.motorola.assist.provider.SuggestionProvider";
        assist.packageName = "com.motorola.assist";
        SuggestionProvider suggestions = new SuggestionProvider();
        suggestions.attachInfo(app, assist);
        ShadowContentResolver.registerProviderInternal(assist.authority, suggestions);
        // The device's keyboard.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        // The device's battery state, which a phone always has as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        bindable(shadow, MayaServiceManager.ACTION_BIND_MAYAMANAGER, MayaServiceManager.MAYA_MANAGER_SERVICE_NAME);
        bindable(shadow, StorageServiceConstants.ACTION_BIND_STORAGEMANAGER,
                StorageServiceConstants.MAYA_STORAGE_MANAGER_SERVICE_NAME);
        bindable(shadow, MayaCalendarManager.ACTION_BIND_CALENDAR_MGR, MayaCalendarManager.MAYA_CALENDAR_SERVICE_NAME);
        bindable(shadow, AccelerateServiceConstants.ACTION_BIND_ACCELERATE_SERVICE,
                AccelerateServiceConstants.ACCELERATE_MANAGER_SERVICE_NAME);
        bindable(shadow, BatteryServiceConstants.ACTION_BIND_BATTERYMANAGER,
                BatteryServiceConstants.MAYA_BATTERY_MANAGER_SERVICE_NAME);
    }

    private static void bindable(ShadowApplication shadow, String action, ComponentName name) {
        Intent intent = new Intent(action).setComponent(name);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent, name, new ServiceBinder(intent));
    }

    /** The running instance of a service of the app, created on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = sServices.get(cls.getName());
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            sServices.put(cls.getName(), controller);
        }
        return (T) controller.get();
    }

    /** Opens the activity an intent resolves to, as the system would, and lets it settle. */
    public static Activity open(Intent intent) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalArgumentException("no activity for " + intent);
        }
        try {
            Class<? extends Activity> cls =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws an activity's window into target/screens/<name>.png (needs graphics mode NATIVE). */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The services running now. */
    public static Set<String> started() {
        return new TreeSet<>(sServices.keySet());
    }

    /** Binds one of the app's services as another app would, and returns its binder. */
    public static IBinder bind(String action, ComponentName name) {
        Intent intent = new Intent(action).setComponent(name);
        return service(serviceClass(name)).onBind(intent);
    }

    /** Runs the main looper and every service start the app asked for, until nothing is left. */
    public static void settle() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadow.getNextStartedService();
            if (started == null) {
                return;
            }
            Service service = service(serviceClass(started.getComponent()));
            service.onStartCommand(started, 0, ++sStartId);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName name) {
        try {
            return (Class<? extends Service>) Class.forName(name.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name.flattenToShortString(), e);
        }
    }

    /** The binder a bind returns: the real service's, created when the client first uses it. */
    private static final class ServiceBinder extends Binder {
        private final Intent mIntent;
        private IBinder mTarget;

        ServiceBinder(Intent intent) {
            mIntent = intent;
        }

        private IBinder target() {
            if (mTarget == null) {
                mTarget = service(serviceClass(mIntent.getComponent())).onBind(mIntent);
            }
            return mTarget;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            IBinder target = target();
            return target == null ? null : target.queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target().transact(code, data, reply, flags);
        }
    }
}
