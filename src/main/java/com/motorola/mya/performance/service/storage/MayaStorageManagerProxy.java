/*
 * Binds to an external storage-manager service, wraps the returned binder in a MayaStorageManager
 * and registers itself as that manager's listener. Each category summary callback (similar photos,
 * downloads, unused apps, large files, APKs, uninstall residues) is forwarded to StorageCardHelper
 * under the matching type constant. getInstance creates the shared proxy on the application
 * context, and init must then be called to start binding. getMayaStorageManager returns null until
 * the service connects, and again after a disconnect, when the connection clears its state and
 * binds again.
 */
package com.motorola.mya.performance.service.storage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.List;

public class MayaStorageManagerProxy implements MayaStorageManager.MayaStorageListener {
    private LogUtil.Logger      logger = LogUtil.getLogger("MayaStorageManagerProxy");
    /**
     * True on every build type except "user"; only the callback log lines depend on it.
     */
    private static final boolean DEBUG  = !"user".equals(Build.TYPE);

    private Context                      mContext;
    private MayaStorageManager           mMayaStorageManager;
    private IMayaStorageManager          mMayaStorageSvc;
    /**
     * Set true when the service connects and false when it disconnects.
     */
    private boolean                      mBoundToManager;
    private static MayaStorageManagerProxy _INSTANCE;

    private MayaStorageManagerProxy(Context context) {
        mContext = context;
    }

    public void init() {
        // BIND_AUTO_CREATE starts the service if it is not running, and the explicit component
        // sends the intent to that one service; the result arrives later, asynchronously, through
        // the connection below.
        mContext.bindService(new Intent("com.motorola.maya.action.BIND_STORAGEMANAGER").setComponent(StorageServiceConstants.MAYA_STORAGE_MANAGER_SERVICE_NAME), mMayaStorageManagerServiceConnection, Context.BIND_AUTO_CREATE);
        // Runs right after the bind call returns, without waiting for the service to connect.
        UninstallAppResiduesHelper.getInstance().initInstalledAppsIfNeed();
    }

    /**
     * Synchronized so two threads making the first call at the same time still create only one
     * instance, built on the application context.
     */
    public static synchronized MayaStorageManagerProxy getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new MayaStorageManagerProxy(PerformanceApp.getApplication());
        }

        return _INSTANCE;
    }

    public MayaStorageManager getMayaStorageManager() {
        return mMayaStorageManager;
    }

    /**
     * Must run only after mMayaStorageManager is assigned; on a RemoteException the trace is
     * printed and no callbacks arrive until the next successful connection.
     */
    private void registerListener() {
        try {
            mMayaStorageManager.registerListener(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSimilarPhotosSummaryChanged(long totalSize, List<String> files) {
        if (DEBUG) logger.d("onSimilarPhotosSummaryChanged totalSize：" + totalSize + ";count:"
                + (files == null ? 0 : files.size()));
        StorageCardHelper.getInstance().updateSummary(StorageCardHelper.TYPE_PHOTOS, totalSize, files);
    }

    @Override
    public void onDownloadsFilesSummaryChanged(long totalSize, List<String> files) {
        if (DEBUG) logger.d("onDownloadsFilesSummaryChanged totalSize：" + totalSize + ";count:"
                + (files == null ? 0 : files.size()));
        StorageCardHelper.getInstance().updateSummary(StorageCardHelper.TYPE_FILES, totalSize, files);
    }

    @Override
    public void onUnusedAppsSummaryChanged(long totalSize, List<String> files) {
        if (DEBUG) logger.d("onUnusedAppsSummaryChanged totalSize：" + totalSize + ";count:"
                + (files == null ? 0 : files.size()));
        StorageCardHelper.getInstance().updateSummary(StorageCardHelper.TYPE_APPS, totalSize, files);
    }

    @Override
    public void onLargeFilesSummaryChanged(long totalSize, List<String> files) {
        if (DEBUG) logger.d("onLargeFilesSummaryChanged totalSize：" + totalSize + ";count:"
                + (files == null ? 0 : files.size()));
        StorageCardHelper.getInstance().updateSummary(StorageCardHelper.TYPE_LARGE, totalSize, files);
    }

    @Override
    public void onApkFilesSummaryChanged(long totalSize, List<String> files) {
        if (DEBUG) logger.d("onApkFilesSummaryChanged totalSize：" + totalSize + ";count:"
                + (files == null ? 0 : files.size()));
        StorageCardHelper.getInstance().updateSummary(StorageCardHelper.TYPE_APK, totalSize, files);
    }

    @Override
    public void onUninstallAppResiduesSummaryChanged(long totalSize, List<String> files) {
        if (DEBUG) logger.d("onUninstallAppResiduesSummaryChanged totalSize：" + totalSize + ";count:"
                + (files == null ? 0 : files.size()));
        StorageCardHelper.getInstance().updateSummary(StorageCardHelper.TYPE_RESIDUAL, totalSize, files);
    }

    private ServiceConnection mMayaStorageManagerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMayaStorageSvc = IMayaStorageManager.Stub.asInterface(service);
            // A new manager is built on every connection, so a reconnect replaces the old
            // instance.
            mMayaStorageManager = new MayaStorageManager(mContext, mMayaStorageSvc);
            mBoundToManager = true;
            // Called last because it dereferences the manager assigned two lines above.
            registerListener();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so getMayaStorageManager returns null instead of a manager whose binder has
            // died.
            mMayaStorageManager = null;
            mMayaStorageSvc = null;
            mBoundToManager = false;
            // Rebind so the storage manager comes back after the service dies
            mContext.bindService(new Intent("com.motorola.maya.action.BIND_STORAGEMANAGER").setComponent(StorageServiceConstants.MAYA_STORAGE_MANAGER_SERVICE_NAME), mMayaStorageManagerServiceConnection, Context.BIND_AUTO_CREATE);

        }
    };

}
