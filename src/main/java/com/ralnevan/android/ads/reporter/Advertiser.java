package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * Defines an advertising service provider's (advertiser) "reporter", or an
 * implementation of an object responsible for reporting report usage tracking
 * to that advertiser via an SDK or custom implementation.
 * 
 * Independent of the SDK being used, the a Reporter can be implemented in two
 * parts: a mandatory base section concerning common events, and
 * optional/situational sections covering specific, one-off advertiser integration points.
 * 
 * <h2>Baseline Advertiser</h2>
 * Advertiser APIs generally have to report one or more of the following  
 * for proper operation, so these integration points should be implemented
 * to as general of a degree as possible. They should always be called.
 * 
 * <ol>
 * <li>Initial SDK interaction or first launch of an identified game,
 * or the "launch" signal. This signal signifies that whatever advertising is
 * associated with the game launched has begun serving to the end user.</li>
 * <li>Pause/Resume, the "session" signal(s). This interaction point is
 * generally called in the later Activity lifecycle calls, such as
 * <code>Activity.onResume()</code> in order to create the granular
 * time-stamped signals advertisers are accustomed to seeing.</li>
 * <li>Installation of Ralnevan, the "install" signal. Generally performed via a
 * <code>BroadcastReceiver</code> (not to be confused with {@link TrackingReceiver})
 * which a given Advertiser or integrated object wants to consume in order for tracking software 
 * to receive install attributions.</li>
 * </ol>
 * 
 * <h2>Situational Advertiser</h2>
 * Many advertisers provide more granular integration points; for instance,
 * purchase. For these APIs, individual methods should be added to this class
 * on an as-needed basis to encompass those concerns.
 */
public interface Advertiser {
    
    /**
     * Default for sendLaunchEventOnFirstLaunchOnly(), so by default a launch event goes out only
     * on the first run. Reporters that must report every launch return false directly instead of
     * this constant. Changing it changes every implementation that returns it.
     */
    public static final boolean SEND_LAUNCH_EVENT_ON_FIRST_LAUNCH_ONLY_DEFAULT =
            true;
    
    /**
     * Reads the application or tracking code and other custom metadata,
     * then prepares the SDK for execution.
     * @param context an instance of any class derived from <code>Context</code> (e.g. <code>Activity</code>)
     * @return <code>true</code> if SDK was configured successfully
     */
    public boolean configure(Context context);
    
    /**
     * Determine whether or not logging verbisity specific to the Advertiser 
     * SDK should be included in the developer logs 
     * @param yesOrNo <code>true</code> enables logging (not all 
     *        Advertiser SDKs support logging); <code>false</code> otherwise.
     * @return <code>true</code> if the Advertiser SDK supports and successfully enabled logging to
     *         satisfy <code>yesOrNo</code>. Otherwise, <code>false</code> if logging is not supported
     *         by the Advertiser SDK or if logging could not be set to the desired state. This return 
     *         value should not be taken as the state of host application logging.
     */
    public boolean enableAdvertiserLoggingIfAvailable(boolean yesOrNo);
    
    /**
     * A hint from the <code>Advertiser</code>'s implementation whether or not
     * this <code>Advertiser</code> SDK should send its launch event on only the first application
     * launch or just on all application launches.
     * @return <code>true</code> if a launch event should be sent only on first run;
     *         otherwise <code>false</code> if a launch event should always be sent
     */
    public boolean sendLaunchEventOnFirstLaunchOnly();
    
    /**
     * Returns information regarding the the embedded SDK, such as some sort
     * of version identifier.
     */
    public String getInfoString();
    
}
