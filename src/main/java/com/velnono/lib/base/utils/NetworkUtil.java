package com.velnono.lib.base.utils;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Network callback whose state all instances share: the screens and the application each register
 * one of their own; remembers whether the network was lost.
 */
public class NetworkUtil extends ConnectivityManager.NetworkCallback {
    private static final NetworkUtil instance = new NetworkUtil();
    private static volatile NETWORK_STATUS networkStatus = NETWORK_STATUS.NS_AVAILABLE;

    public static NetworkUtil getInstance() {
        return instance;
    }

    public NETWORK_STATUS getNetworkStatus() {
        return networkStatus;
    }

    @Override
    public void onAvailable(Network network) {
        networkStatus = NETWORK_STATUS.NS_AVAILABLE;
    }

    @Override
    public void onLost(Network network) {
        networkStatus = NETWORK_STATUS.NS_LOST;
    }

    public enum NETWORK_STATUS {
        NS_AVAILABLE, NS_LOST
    }
}
