package com.garvario.aghanisaudi2016;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Questions about the network the device is on now.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/**
	 * True when the device is connected to a network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when downloads may start in the background: connected over Wi-Fi or Ethernet, not
	 * over mobile data.
	 */
	public static boolean isDownloadAllowed(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}
}
