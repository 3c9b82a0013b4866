/*
 * Static helpers that read the system ConnectivityManager: one reports whether any network is
 * connected, the other classifies the active network as Wi-Fi, one of two mobile kinds, or none.
 */
package com.beltavan.itlms.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	public enum netType {
		wifi, CMNET, CMWAP, noneNet
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns true as soon as any network reports CONNECTED, even if it is not the active one.
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public static netType getNetType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		if (networkinfo == null) {
			return netType.noneNet;
		}
		int nType = networkinfo.getType();
		// Mobile networks split on the extra info: "cmnet" in any letter case gives CMNET, and
		// anything else, including null, gives CMWAP. Other types, such as Ethernet, fall through
		// to noneNet.
		if (nType == ConnectivityManager.TYPE_MOBILE) {

			String extraInfo = networkinfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				return netType.CMNET;
			} else {
				return netType.CMWAP;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			return netType.wifi;
		}
		return netType.noneNet;
	}

}
