package com.w3i.advertiser;

/**
 * The version of this Advertiser SDK.
 */
public class Version
{
	private static final String SDK_VERSION = "2.1.0";

	public static String getSdkVersion()
	{
		return SDK_VERSION;
	}
}
