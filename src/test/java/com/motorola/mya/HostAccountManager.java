package com.motorola.mya;

import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The host's AccountManager: as on a device, the first update of a new listener is posted to its handler rather than
 * delivered inside the registering call.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler,
            boolean updateImmediately, String[] accountTypes) {
        super.addOnAccountsUpdatedListener(listener, handler, false, accountTypes);
        if (updateImmediately) {
            Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
            target.post(() -> listener.onAccountsUpdated(getAccounts()));
        }
    }
}
