package com.w3i.advertiser;

/**
 * Told when a call to the Advertiser Service has completed, with whether it succeeded.
 */
public interface W3iAdvertiser
{
	public void onActionComplete(Boolean success);
}
