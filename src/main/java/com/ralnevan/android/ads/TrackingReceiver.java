/*
 * Receives the install-referrer broadcast and passes install, launch and session events to a fixed
 * set of reporter classes, and also stores the referrer and a count of install broadcasts.
 * configure must run first. It reads one enable flag per reporter class into sAdvertiserStates,
 * and getAdvertisers only builds reporters whose class is a key there, so before configure every
 * dispatch finds no reporters. getAdvertisers creates, configures and caches each enabled reporter
 * on first use. It subscribes the receiver to any reporter that is Observable, which routes their
 * callbacks into update. First-launch state, the counter and the referrer are kept in two private
 * preference files and in app-private files.
 */
package com.ralnevan.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ralnevan.android.ads.reporter.Advertiser;
import com.ralnevan.android.ads.reporter.AppRedeemReporter;
import com.ralnevan.android.ads.reporter.ChartBoostReporter;
import com.ralnevan.android.ads.reporter.FiksuReporter;
import com.ralnevan.android.ads.reporter.FlurryReporter;
import com.ralnevan.android.ads.reporter.GreyStripeReporter;
import com.ralnevan.android.ads.reporter.InMobiReporter;
import com.ralnevan.android.ads.reporter.InstallReporter;
import com.ralnevan.android.ads.reporter.JumpTapReporter;
import com.ralnevan.android.ads.reporter.KochavaReporter;
import com.ralnevan.android.ads.reporter.LaunchReporter;
import com.ralnevan.android.ads.reporter.LeadboltReporter;
import com.ralnevan.android.ads.reporter.LifeStreetReporter;
import com.ralnevan.android.ads.reporter.MdotmUSDKReporter;
import com.ralnevan.android.ads.reporter.MillennialReporter;
import com.ralnevan.android.ads.reporter.SessionReporter;
import com.ralnevan.android.ads.reporter.SponsorPayReporter;
import com.ralnevan.android.ads.reporter.TapjoyReporter;
import com.ralnevan.android.ads.reporter.W3iReporter;
import com.ralnevan.android.ads.util.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class TrackingReceiver extends BroadcastReceiver implements Observer {

	/**
	 * Lets the host app learn of each install broadcast, with the running total after it was
	 * counted.
	 */
	public interface ICallback {
		public void onInstallIntent(int receivedCount);
	}

	/**
	 * Held in a static field, so one listener serves every receiver instance; passing null stops
	 * the callback.
	 */
	public static void setCallback(ICallback listener) {
		mCallback = listener;
	}

	/**
	 * The system builds a new receiver for each broadcast, so the static instance ends up as the
	 * most recently constructed receiver, not necessarily the one getInstance first created.
	 */
	public TrackingReceiver() {
		mTrackingReceiver = this;
	}

	private static TrackingReceiver mTrackingReceiver = null;
	
	/**
	 * Lazily creates a receiver when none has been constructed yet; this instance is what
	 * getAdvertisers registers as observer of Observable reporters.
	 */
	public static TrackingReceiver getInstance() {
		if (mTrackingReceiver == null) {
			mTrackingReceiver = new TrackingReceiver();
		}
		return mTrackingReceiver;
	}
	
	private static boolean mAdsLibLoggingEnabled = false;
	private static boolean mAdvertiserLoggingEnabled = false;
	private static ICallback mCallback = null;
	public static boolean adsLibLoggingEnabled() { return mAdsLibLoggingEnabled; }
	public static void enableAdsLibLogging(boolean enable) { mAdsLibLoggingEnabled = enable; }
	private static boolean mConfigured = false;
	/**
	 * Filled only by configure, and its key set is the full list of reporter classes
	 * getAdvertisers can ever return; a class missing from it counts as disabled.
	 */
	private static final HashMap<Class<? extends Advertiser>, Boolean> sAdvertiserStates = new HashMap<Class<? extends Advertiser>, Boolean>();
	/**
	 * Holds only reporters whose configure returned true, and entries are never removed, so each
	 * such reporter is created and configured at most once per process.
	 */
	private static HashMap<Class<? extends Advertiser>, Advertiser> mCachedAdvertisers = new HashMap<Class<? extends Advertiser>, Advertiser>();
	
	/**
	 * Returns false both for a class switched off in the manifest and for any class before
	 * configure has run.
	 */
	public static boolean adNetworkIsEnabled(Class<? extends Advertiser> advertiser) {
		if (sAdvertiserStates.containsKey(advertiser)) return sAdvertiserStates.get(advertiser);
		return false;
	}
	
	public static void configure(Context context) {
		configure(context, mAdsLibLoggingEnabled, mAdvertiserLoggingEnabled);
	}
	/**
	 * Only the first call has any effect, including its logging flags; later calls, such as the
	 * one in onReceive with both flags true, leave the earlier settings in place.
	 */
	public static void configure(Context context, boolean adsLibLoggingEnabled, boolean advertiserLoggingEnabled) {
		
		if (!mConfigured) {
			
			// Set logging
			enableAdsLibLogging(adsLibLoggingEnabled);
			mAdvertiserLoggingEnabled = advertiserLoggingEnabled;
			
			// Mark things as configured to prevent this from getting called over and over again
			mConfigured = true;
			
			// Determine whether individual ad networks are enabled
			// by default, reporters are put in the enabled state.  
			// Adding the "_enable" boolean meta-data to your manifest
			// and setting it to false will override this behavior.
			// For example: <meta-data android:name="_enable_TapJoy" android:value="false" />
			sAdvertiserStates.put(FlurryReporter.class, Util.getBoolean(context, "_enable_Flurry", true));
			sAdvertiserStates.put(ChartBoostReporter.class, Util.getBoolean(context, "_enable_ChartBoost", true));
			sAdvertiserStates.put(GreyStripeReporter.class, Util.getBoolean(context, "_enable_GreyStripe", true));
			sAdvertiserStates.put(LeadboltReporter.class, Util.getBoolean(context, "_enable_Leadbolt", true));
			sAdvertiserStates.put(MdotmUSDKReporter.class, Util.getBoolean(context, "_enable_MdotmUSDK", true));
			sAdvertiserStates.put(SponsorPayReporter.class, Util.getBoolean(context, "_enable_SponsorPay", true));
			sAdvertiserStates.put(MillennialReporter.class, Util.getBoolean(context, "_enable_Millennial", true));
			sAdvertiserStates.put(TapjoyReporter.class, Util.getBoolean(context, "_enable_TapJoy", true));
			sAdvertiserStates.put(FiksuReporter.class, Util.getBoolean(context, "_enable_Fiksu", true));
			sAdvertiserStates.put(LifeStreetReporter.class, Util.getBoolean(context, "_enable_Lifestreet", true));
			sAdvertiserStates.put(AppRedeemReporter.class, Util.getBoolean(context, "_enable_AppRedeem", true));
			sAdvertiserStates.put(W3iReporter.class, Util.getBoolean(context, "_enable_W3i", true));
			sAdvertiserStates.put(InMobiReporter.class, Util.getBoolean(context, "_enable_InMobi", true));
			sAdvertiserStates.put(JumpTapReporter.class, Util.getBoolean(context, "_enable_Jumptap", true));
			sAdvertiserStates.put(KochavaReporter.class, Util.getBoolean(context, "_enable_Kochava", true));
			
			checkIntentReceiverSetup(context);
		}
	}
	
	/**
	 * Returns enabled reporters assignable to typeFilter, in HashMap iteration order rather than
	 * the order configure added them.
	 */
	private static ArrayList<Advertiser> getAdvertisers(Context context, Class<?> typeFilter) {
		ArrayList<Advertiser> list = new ArrayList<Advertiser>();
		for (Class<? extends Advertiser> cls : sAdvertiserStates.keySet()) {
			if (typeFilter.isAssignableFrom(cls)) {
				try {
					if (adNetworkIsEnabled(cls)) {
						if (mCachedAdvertisers.containsKey(cls)) {
							list.add(mCachedAdvertisers.get(cls));
						}
						else {
							// Needs a public no-argument constructor; any failure here or in
							// configure is caught below and the class is skipped for this call
							// only.
							Advertiser advertiser = cls.newInstance();
							advertiser.enableAdvertiserLoggingIfAvailable(mAdvertiserLoggingEnabled);
						    // A reporter whose configure returns false is neither returned nor
						    // cached, so the next call tries to create and configure it again.
						    if (advertiser.configure(context)) {
								list.add(advertiser);
								mCachedAdvertisers.put(cls, advertiser);
								if (Observable.class.isAssignableFrom(cls)) {
									((Observable)advertiser).addObserver(getInstance());
								}
							}
						}
					}
				} catch (Throwable e) {
					// An advertiser that can't be created is skipped
				}
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public void update(Observable observable, Object data) {

		if (adsLibLoggingEnabled()) {
			
			// Assumes each Observable reporter passes a HashMap with String keys; other data would
			// throw a ClassCastException here.
			HashMap<String, Object> map = (HashMap<String, Object>) data;
			StringBuilder s = new StringBuilder();
			List<String> fields = Arrays.asList("status", "url", "name", "error");
			s.append("Advertiser callback from ").append(observable.getClass().getSimpleName());
			Set<Map.Entry<String, Object>> set = map.entrySet();			
			for (Map.Entry<String, Object> entry : set) {
				String key = entry.getKey(); 
				// Only the status, url, name and error keys are written out; error gets a marked
				// line so failures stand out, for example "!! error: timeout".
				if (fields.contains(key)) {
					if ("error".equals(key)) s.append("\n   !! error: ").append(entry.getValue()); 
					else s.append("\n      ").append(key).append(": ").append(entry.getValue());
				}
			}
		}
	}

	/**
	 * Read-modify-write on the stored count, for example a stored 2 is written back as 3 and 3 is
	 * returned; commit writes it synchronously.
	 */
	private static int incInstallIntentsReceivedCount(Context context) {
		int oldInstallIntentsReceivedCount = getInstallIntentsReceivedCount(context);
		int newInstallIntentsReceivedCount = oldInstallIntentsReceivedCount + 1;
		
		// This preference file name is built from the class name and package, separate from the
		// getPrefsPackage file that holds first-launch state.
		SharedPreferences settings = 
				context.getSharedPreferences(TrackingReceiver.class.getName() + "." + context.getPackageName(), 
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("installIntentsReceived", newInstallIntentsReceivedCount);
		editor.commit();
		
		return newInstallIntentsReceivedCount;
		
	}

	public static int getInstallIntentsReceivedCount(Context context) {
		return context.getSharedPreferences(TrackingReceiver.class.getName() + "." + context.getPackageName(), 
				Context.MODE_PRIVATE).getInt("installIntentsReceived", 0);
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if("com.android.vending.INSTALL_REFERRER".equals(action)) {

			// The application context is passed because configure's context flows into every
			// reporter that getAdvertisers creates and caches for the rest of the process.
			configure(context.getApplicationContext(), true, true);
			
			// Counting comes before any reporter work, so the callback total includes this
			// broadcast even if reporters fail.
			int receivedCount = incInstallIntentsReceivedCount(context);
				
			// Writes the raw, still-encoded referrer to a file named referrer and overwrites it on
			// each broadcast, unlike setInstallReferrer, which keeps the first decoded value.
			onInstall(context, intent);
			
			String referrer = intent.getStringExtra("referrer");
			// URLDecoder throws IllegalArgumentException on a bad escape such as "%zz".
			try {
				if (referrer != null) setInstallReferrer(context, URLDecoder.decode(referrer));
			} catch (IllegalArgumentException e) {
				// A referrer that can't be decoded is not kept; the reporters still get the intent
			}
			
			// For packages whose name starts with this prefix, the broadcast is still counted and
			// its referrer stored, but no reporter or callback is run.
			if (!context.getPackageName().startsWith("jp.obdelor.portal")) {

				List<Advertiser> list = getAdvertisers(context, InstallReporter.class);
				for (Advertiser advertiser : list) {
					if (advertiser instanceof InstallReporter) {
						((InstallReporter)advertiser).sendTrackingOnInstall(context, intent);
					}
				}
				
				if (mCallback != null) mCallback.onInstallIntent(receivedCount);
				
			}
				
		}
		
	}

	private static final String INSTALL_REFERRER_FILENAME = "installreferrer";
	private static final String INSTALL_TRACKED = "INSTALL_TRACKED";
	private static final String PREFS_PACKAGE_PREFIX = "com.ralnevan.ads.";
	private static String mPrefsPackage = null;

	private void onInstall(Context context, Intent intent) {
		try {
			String referrer = intent.getStringExtra("referrer");
			// The files directory path is used directly, so this file sits beside the
			// installreferrer file but is read by nothing in this class.
			FileWriter file = new FileWriter(context.getFilesDir().getAbsolutePath() + "/referrer");
			try {
				file.write(referrer);
			} finally {
				file.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * An open failure of any kind is taken as meaning no stored referrer; a failure while writing
	 * is swallowed, leaving no referrer stored.
	 */
	private static void setInstallReferrer(Context context, String referrer) {
		try {
			// A referrer that is already stored is kept
			FileInputStream file = context.openFileInput(INSTALL_REFERRER_FILENAME);
			file.close();
		} catch (Exception e) {
			try {				
				FileOutputStream file = context.openFileOutput(INSTALL_REFERRER_FILENAME, Context.MODE_PRIVATE);
				file.write(referrer.getBytes());
				file.close();				
			} catch (Exception e2) {}
		}
	}
	public static String getInstallReferrer(Context context) {
		String referrer = null;
		try {
			FileInputStream file = context.openFileInput(INSTALL_REFERRER_FILENAME);
			byte [] buffer = new byte[1024];
			// At most 1023 bytes are read, so a longer referrer comes back cut short; an empty
			// file gives -1, which makes the String constructor throw, so null is returned.
			int nRead = file.read(buffer, 0, 1023);
			file.close();
			referrer = new String(buffer, 0, nRead);
		} catch (Exception e) {
			// No referrer stored yet
		}		
		return referrer;		
	}

	public static void sendTrackingOnLaunch(final Context context, Intent intent) {
		// Must be read before setHasLaunched, which would otherwise make every launch look like a
		// repeat launch.
		final boolean isFirstLaunch = isFirstLaunch(context);
		setHasLaunched(context);
		// Reporters are gathered on the calling thread, and only their send calls are posted to
		// the main looper, so they run later and off the caller's stack.
		final ArrayList<Advertiser> launchReporters = getAdvertisers(context, LaunchReporter.class);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run(){
				for (Advertiser advertiser : launchReporters) {
					if (advertiser instanceof LaunchReporter) {
						// A reporter limited to the first launch only sends when isFirstLaunch was
						// true at the time of the call; every other reporter sends on each launch.
						if (!advertiser.sendLaunchEventOnFirstLaunchOnly() || isFirstLaunch) {
							LaunchReporter launchReporter = (LaunchReporter)advertiser; 
							try {
								launchReporter.sendTrackingOnLaunch(context);
							} catch (Throwable e) {
								// A failing reporter must not stop the others
							}
							
						}
					}
				}
			}
		});
		
	}

	/**
	 * Matches the exact class, so a subclass is not found; also false when the reporter is
	 * disabled, not configured or not a LaunchReporter.
	 */
	public static boolean reporterSendsLaunchEventOnFirstLaunchOnly(Context context, Class<? extends Advertiser> trackingReporter) {
		List<Advertiser> launchReporters = getAdvertisers(context, LaunchReporter.class);
		for (Advertiser advertiser : launchReporters) {
			if (advertiser.getClass() == trackingReporter) {
				return advertiser.sendLaunchEventOnFirstLaunchOnly();
			}
		}
		return false;
	}
	public static boolean isFirstLaunch(Context context) {
		Context applicationContext = context.getApplicationContext();
		SharedPreferences prefs = applicationContext.getSharedPreferences(getPrefsPackage(context), Context.MODE_PRIVATE);
		String installTracked = prefs.getString(INSTALL_TRACKED, null);
		// Any stored string counts as launched; only a missing key means first launch.
		return installTracked == null;
	}
	public static void setHasLaunched(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(getPrefsPackage(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(INSTALL_TRACKED, Boolean.TRUE.toString());
		editor.commit();
	}
	/**
	 * Removing the key makes the next sendTrackingOnLaunch count as a first launch again.
	 */
	public static void wipeFirstLaunchInformation(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(getPrefsPackage(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(INSTALL_TRACKED);
		editor.commit();
	}

	/**
	 * Each reporter's start is run in its own try block, so one failure does not skip the rest;
	 * the intent is not passed on.
	 */
	public static void startSession(Context context, Intent intent) {
		List<Advertiser> list = getAdvertisers(context, SessionReporter.class);
		for (Advertiser advertiser : list) {
			if (advertiser instanceof SessionReporter) {
				SessionReporter sessionReporter = (SessionReporter)advertiser;
				try {
					sessionReporter.start(context);
				} catch (Throwable e) {
					// A failing reporter must not stop the others
				}
			}
		}
		
	}

	public static void stopSession(Context context) {
		List<Advertiser> list = getAdvertisers(context, SessionReporter.class);
		for (Advertiser advertiser : list) {
			if (advertiser instanceof SessionReporter) {
				try {
					((SessionReporter)advertiser).stop(context);
				} catch (Throwable e) {
					// A failing reporter must not stop the others
				}
			}
		}
		
	}

	private static String getPrefsPackage(Context context) {
		// The name is cached on first use, so later calls with a different context still get the
		// first package's file.
		if (mPrefsPackage == null) mPrefsPackage = PREFS_PACKAGE_PREFIX + context.getPackageName();
		return mPrefsPackage;
	}

	public static void sendTapjoyActionEvent(String eventId) {
		// Before configure the flag is absent, so no action event is sent.
		if (adNetworkIsEnabled(TapjoyReporter.class)) {
			TapjoyReporter.sendActionEvent(eventId);
		}
	}

	static private void checkIntentReceiverSetup(Context context) {
		PackageManager pm = context.getPackageManager();
		// Runs once from configure, for a broadcast addressed to this package only.
		if (pm != null) {
			Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
			intent.setPackage(context.getPackageName());
			// Looks up the receivers registered for INSTALL_REFERRER in this package
			pm.queryBroadcastReceivers(intent, 0);
		}
	}
	
}
