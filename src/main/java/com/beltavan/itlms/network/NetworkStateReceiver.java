/*
 * Receives connectivity broadcasts and records the current network type and connection state in
 * static fields shared by all instances. It then passes the change to every listener registered
 * through the static addListener; removeListener takes a listener back out.
 */
package com.beltavan.itlms.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static BroadcastReceiver receiver = null;
    /**
     * False until the first accepted broadcast arrives.
     */
    private static Boolean connected = false;
    private static NetWorkUtil.netType currentNetType;

    private static ArrayList<NetworkStateListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        receiver = this;

        // Only the system connectivity action and one custom action are handled; any other action
        // leaves the state and the listeners untouched.
        if (!intent.getAction().equalsIgnoreCase(
                android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                && !intent.getAction().equalsIgnoreCase(
                "cjh.android.net.conn.CONNECTIVITY_CHANGE"))
            return;
        // The type reflects only the active network, while the connection state below counts any
        // connected network.
        currentNetType = NetWorkUtil.getNetType(context);

        boolean currentConnectionState = NetWorkUtil.isNetworkConnected(context);


        if (!currentConnectionState) {

            connected = false;
        } else {
            connected = true;
        }
        notifyListeners();
    }

    public static void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    public static Boolean isConnected() {
        return connected;
    }

    /**
     * Null entries are skipped; every other listener gets onConnected with the current type, or
     * onDisconnected.
     */
    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            NetworkStateListener listener = listeners.get(i);
            if (listener == null)
                continue;

            if (isConnected()) {
                listener.onConnected(currentNetType);
            } else {
                listener.onDisconnected();
            }
        }
    }
}
