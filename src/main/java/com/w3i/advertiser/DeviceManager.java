package com.w3i.advertiser;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.w3i.common.Log;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

import java.lang.reflect.Field;

import org.OpenUDID.OpenUDID_manager;

/**
 * This class is responsible for retrieving the UDIDs for the device
 * and for managing the interaction with the
 * device.
 * 
 */
public class DeviceManager
{
	private final boolean IS_CHECKING_ROOTED = false;
	private static DeviceManager deviceManager = null;
	private static Device device = null;
    private static String w3iDeviceId = null;
	private Context context = null;
	
	private DeviceManager(Context context)
	{
		this.context = context;
	}

	// A test build may provide a fixed device id through com.test.TestMode.DEVICE_ID.
	static
	{
		// If the class is absent, has no usable no-arg constructor, lacks a static DEVICE_ID
		// String, or any step throws, the id stays null and is later read from shared preferences.
		try
		{
			Class<?> cls = Class.forName("com.test.TestMode");
			cls.newInstance();
			
			Field flds[] = cls.getDeclaredFields();
			
			boolean hasFieldFound = false; 
			for(Field f : flds)
			{
				if(f.getName().equals("DEVICE_ID"))
				{
					hasFieldFound = true;
					// Needed to read a private field. get(null) works only because the field is
					// static; an instance field throws, and the catch below resets the id.
					f.setAccessible(true);
					
					w3iDeviceId = (String) f.get(null);
					break;
				}
			}
			
			if(!hasFieldFound)
			{
				w3iDeviceId = null;
			}
		}
		catch(Exception ex)
		{
			w3iDeviceId = null;
		}
	}

	/**
	 * This will return the Device object.
	 * @param context The context of the application.
	 * @return A Device object that represents the device.
	 */
	public static synchronized Device getDeviceInstance(Context context)
	{
		// A null context falls back to the publisher's context. The manager keeps the first
		// non-null context it receives.
		if(context == null)
		{
			context = PublisherSharedDataManager.getContext();
		}
		
		if(deviceManager == null)
		{
			deviceManager = new DeviceManager(context);
		}
		else if(deviceManager.context == null)
		{
			deviceManager.context = context;
		}
		
		// The Device is built once per process. Later calls only fill a missing OpenUDID and
		// refresh the MAC address, so fields such as ANDROID_ID keep their first values, even null
		// ones.
		if(device == null)
		{
			device = new Device();
			
			device.setAndroidDeviceID(deviceManager.getDeviceId());
			device.setAndroidID(deviceManager.getAndroidId());
			device.setAndroidSerialNumber(deviceManager.getAndroidSerialNumber());
			device.setHacked(deviceManager.isHacked());
			device.setWlanMacAddress(deviceManager.getMacAddress());
			device.setW3iDeviceId(deviceManager.getW3iDeviceId());
			device.setDeviceName(Build.MODEL);
			device.setOsVersion(Build.VERSION.SDK);
			device.setUsingSdk(true);
		}
		// Re-check identifiers that may not have been available when the device was first created.
		else
		{
			if(device.getAndroidDeviceID() == null)
			{
				device.setAndroidDeviceID(deviceManager.getDeviceId());
			}
			device.setWlanMacAddress(deviceManager.getMacAddress());
		}
		
		return device;
	}

	protected Device getDeviceInstance(Device inDevice)
	{
		// Replaces the static cached Device used by every later getDeviceInstance(Context) call.
		device = inDevice;
		return device;
	}

	/**
	 * Rooted-device checking is disabled; always reports the device as not hacked.
	 * 
	 * @return Always false.
	 *
	 */
	private boolean isHacked()
	{		
		return false;
	}

	/**
	 * This method gets the device's MAC Address.
	 * @return The MAC Address if it can be found. Null, otherwise.
	 */
	private String getMacAddress()
	{

		return NetworkConnectionManager.getInstance(this.context).getMacAddress();
	}

	/**
	 * This method gets the device identifier from OpenUDID.
	 * @return The device identifier, or null on error.
	 */
	private String getDeviceId()
	{
		String deviceId = null;
		try
		{
			deviceId = OpenUDID_manager.getOpenUDID();
		}
		catch(Exception ex)
		{
			Log.d("DeviceManager: Unexpected exception caught in getDeviceId()");
			ex.printStackTrace();
		}
		
		return deviceId;
	}

	/**
	 * This method gets the Settings.Secure ANDROID_ID of the device.
	 */
	private String getAndroidId()
	{
		String androidId = null;
		try
		{
			// A null context throws here; that is caught and null is returned.
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception ex)
		{
			Log.d("DeviceManager: Unexpected exception caught in getAndroidId()");
			ex.printStackTrace();
		}
		
		return androidId;
	}

	/**
	 * This method gets the serial number through SerialNumberFactory.
	 */
	private String getAndroidSerialNumber()
	{
		String serialNumber = null;
		try
		{
			serialNumber = SerialNumberFactory.getSerialNumber();
		}
		catch(Exception ex)
		{
			Log.d("DeviceManager: Unexpected exception caught in getAndroidSerialNumber()");
			ex.printStackTrace();
		}
		
		return serialNumber;
	}

    private String getW3iDeviceId()
    {
      String id = null;
        try
        {
            // The id is cached in the static field, so a test-mode value overrides the stored
            // preference. Preferences are read again only while the result stays null.
            if(DeviceManager.w3iDeviceId == null)
            {
                SharedPreferenceManager mgr= new SharedPreferenceManager(context);
                DeviceManager.w3iDeviceId = mgr.getW3iDeviceId();
            }
                return DeviceManager.w3iDeviceId;
            }
            catch(Exception ex)
            {
                Log.d("DeviceManager: Unexpected exception caught in getW3iDeviceId()");
                ex.printStackTrace();
            }
            return id;
        }
}
