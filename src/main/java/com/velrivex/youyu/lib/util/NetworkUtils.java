/*
 * Reports connectivity from ConnectivityManager's active network: whether it is connected, and
 * whether it is Wi-Fi.
 */
package com.velrivex.youyu.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 网络可用？
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// A null context returns false.
		if (context == null)
		{
			return false;
		}

		ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected())
			{
				// Both isConnected and the CONNECTED state must hold for true.
				if (info.getState() == NetworkInfo.State.CONNECTED)
				{
					return true;
				}
			}
		}
		return false;
	}

    /**
     * wifi可用？
     */
    public static boolean isWifi(Context context) {
        // Unlike isNetworkAvailable, a null context throws here, and an active Wi-Fi network
        // counts whether or not it is connected yet.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }
}
