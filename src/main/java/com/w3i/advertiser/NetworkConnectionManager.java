package com.w3i.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Answers whether the device has a network connection, and its Wi-Fi MAC address.
 */
public class NetworkConnectionManager
{
	private final Context context;

	private NetworkConnectionManager(Context context)
	{
		this.context = context;
	}

	public static NetworkConnectionManager getInstance(Context context)
	{
		return new NetworkConnectionManager(context);
	}

	@SuppressWarnings("deprecation")
	public boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return the Wi-Fi MAC address, or null without Wi-Fi or the permission to read it
	 */
	@SuppressWarnings("deprecation")
	public String getMacAddress()
	{
		try
		{
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}
