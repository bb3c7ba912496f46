package com.w3i.advertiser;

import android.os.Build;

/**
 * The hardware serial number the system reports.
 */
public class SerialNumberFactory
{
	@SuppressWarnings("deprecation")
	public static String getSerialNumber()
	{
		return Build.SERIAL;
	}
}
