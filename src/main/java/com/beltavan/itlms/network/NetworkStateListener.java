/*
 * Callback base with empty defaults, so subclasses override only the events they need.
 */
package com.beltavan.itlms.network;

public class NetworkStateListener {

    public void onConnected(NetWorkUtil.netType type) {
    }

    public void onDisconnected() {
    }
}
