// Kind of the active network, for the policy engine's isMobileNetwork.
package com.motorola.mya.performance.service.accelerate.policy.dump;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkType {

    /**
     * getNetworkType returns these raw numbers. The constants are private, so callers compare the
     * values themselves.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_MOBILE = 1;
    private static final int NETWORK_WIFI = 2;
    private static final int NETWORK_OTHER = 3;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // A null capabilities object, for example when there is no active network to describe,
        // counts as no network.
        if (caps == null) {
            return NETWORK_NONE;
        }
        // Cellular is tested first, so a network that reports both cellular and Wi-Fi transports
        // counts as mobile. One with neither, such as Ethernet, counts as other.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_MOBILE;
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        return NETWORK_OTHER;
    }
}
