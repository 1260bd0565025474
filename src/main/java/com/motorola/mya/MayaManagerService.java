/*
 * Bound service that keeps a registry mapping names to binders for other components, with access
 * guarded by a permission. When a bind arrives and MayaFeatureConfig reports the full or lite
 * feature, onBind first starts the storage manager service and the flavor services, then returns
 * the registry binder. Otherwise it returns null, so the binder is not handed out. Binder calls
 * can run on several threads, so every access to the shared map synchronizes on the map itself.
 * dump copies the map under that lock and then dumps each registered binder without holding the
 * lock.
 */
package com.motorola.mya;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.mya.common.utils.MayaFeatureConfig;
import com.motorola.mya.performance.service.storage.StorageServiceConstants;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class MayaManagerService extends Service {
    /**
     * Both addService and getService require the caller, or this process, to hold this permission.
     */
    public static final String PERMISSION_MAYA_SERVICE = "com.motorola.maya.permission.MAYA_SERVICE";
    private static final String TAG = "MayaManagerService";

    /**
     * enable Debug logs on non-user build
     */
    private final Boolean Debug = !"user".equals(Build.TYPE);

    private final int DEFAULT_COMMDB_PERIOD_DAYS = 1;

    /**
     * Shared by all binder threads; reads and writes happen only inside synchronized
     * (mMayaServices).
     */
    private final HashMap<String, IBinder> mMayaServices  = new HashMap<String, IBinder>();
    IMayaManager.Stub mMayaManagerBinder = new IMayaManager.Stub() {
        @Override
        public int addService(String name, IBinder b)
                throws RemoteException {
            // enforceCallingOrSelfPermission throws a SecurityException when the permission is
            // missing, before any state is touched.
            enforceCallingOrSelfPermission(PERMISSION_MAYA_SERVICE, "add service need permission " + PERMISSION_MAYA_SERVICE);
            // A null or empty name is rejected with -1, and nothing is stored.
            if (TextUtils.isEmpty(name)) {
                Log.w(TAG, "ignore maya service w/ empty name");
                return -1;
            }
            synchronized (mMayaServices) {
                // A null binder unregisters the name; for example, addService("x", null) removes
                // "x" if it is present and still returns 0.
                if (b == null) {
                    mMayaServices.remove(name);
                } else {
                    mMayaServices.put(name, b);
                }
            }
            return 0;
        }

        @Override
        public IBinder getService(String name) throws RemoteException {
            enforceCallingOrSelfPermission(PERMISSION_MAYA_SERVICE, "get service need permission " + PERMISSION_MAYA_SERVICE);
            synchronized (mMayaServices) {
                // An unknown name returns null.
                return mMayaServices.get(name);
            }
        }

        @Override
        public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
            Map<String, IBinder> services;
            synchronized (mMayaServices) {
                // The copy lets dumping, which may call into other processes, run without holding
                // the registry lock.
                services = new HashMap<String, IBinder>(mMayaServices);
            }
            for (Map.Entry<String, IBinder> entry : services.entrySet()) {
                writer.print("Maya service:" + entry.getKey() + "\n");
                writer.flush();
                IBinder b = entry.getValue();
                if (b != null) {
                    try {
                        // Each registered binder receives the same file descriptor and arguments;
                        // a RemoteException is printed and the loop continues with the next entry.
                        b.dump(fd, args);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void  startMayaService(){
        if (Debug == true)
            Log.i(TAG, "starting maya services");
        startMayaStorageManagerService();
        MayaFlavorStarter flavorStarter = new MayaFlavorStarter(this);
        flavorStarter.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind that passes this check runs the start sequence again.
        if (MayaFeatureConfig.isMaya(this) || MayaFeatureConfig.isMayaLite(this)) {
            startMayaService();
        } else {
            return null;
        }
        return mMayaManagerBinder;
    }

    private void startMayaStorageManagerService() {
       // The explicit component makes the intent reach only the storage manager service, while the
       // action tells that service why it was started.
       Intent mayaStorageService = new Intent("com.motorola.maya.action.BOOT_STORAGEMANAGE");
       mayaStorageService.setComponent(StorageServiceConstants.MAYA_STORAGE_MANAGER_SERVICE_NAME);
       startService(mayaStorageService);
    }
}
