package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A wrapper class for activity life cycle methods. Notifies interested parties about the
 * corresponding events. Or to say it straight - broadcaster for the events.
 * Developers just need to forward the life cycle events to this object.
 * <br>
 * Note: This class is not meant to be publicly used directly except to obtain
 * an emitter object for the android activity structure.
 *
 */
@PublicAPI
public class ActivityLifeCycleEmitter
{
	/**
	 * Dispatch iterates over a snapshot, so a listener may add or remove listeners, including
	 * itself, while it is being notified. Such changes apply from the next event onward.
	 */
	private List<ActivityLifeCycleListener> listeners = new CopyOnWriteArrayList<ActivityLifeCycleListener>();
	/**
	 * Emitters are held per component name for the whole process. Nothing here removes an entry,
	 * so a lookup keeps returning an emitter until another one registers under the same name.
	 */
	private static Map<ComponentName,ActivityLifeCycleEmitter> emitters =
		new HashMap<ComponentName,ActivityLifeCycleEmitter>();
	
	/**
	 * Populates the emitter object with the host activity.
	 * @param hostActivity the host activity
	 */
	public ActivityLifeCycleEmitter (Activity hostActivity) 
	{
		// Registration happens in the constructor, so just creating an emitter makes it the one
		// that lookups return for that component.
		register(hostActivity.getComponentName(),this);
	}
	
	/**
	 * Populates the emitter object with the host activity.
	 * @param hostActivityComponentName the component name of the host activity
	 */
	public ActivityLifeCycleEmitter(ComponentName hostActivityComponentName)
	{
		register(hostActivityComponentName,this);
	}
	
	/**
	 * A method that notifies the emitter object when the host activitys onCreate method
	 * is being called.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 * @param savedInstanceState Bundle that contains the last state of the running instance.
	 * @param caller The Activity that called <code>onCreate</code>.
	 */
	public synchronized void onCreate(Bundle savedInstanceState, Activity caller)
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onCreate(savedInstanceState, caller);
		}
	}
	/**
	 * A method that notifies the emitter object when the onSaveInstanceState is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 * @param outState The pass through <code>outState</code> bundle from the android
	 * life cycle methods.
	 */
	public synchronized void onSaveInstanceState(Bundle outState)
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onSaveInstanceState(outState);
		}
	}
	/**
	 * A method that notifies the emitter object when the onRestoreInstanceState is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 * @param savedInstanceState Bundle that contains the last state of the running instance.
	 */
	public synchronized void onRestoreInstanceState(Bundle savedInstanceState)
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onRestoreInstanceState(savedInstanceState);
		}
	}
	/**
	 * A method that notifies the emitter object when the onPostCreate is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 * @param savedInstanceState Bundle that contains the last state of the running instance.
	 */
	public void onPostCreate(Bundle savedInstanceState)
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onPostCreate(savedInstanceState);
		}
	}
	/**
	 * A method that notifies the emitter object when the onStart is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 */
	public synchronized void onStart()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onStart();
		}
	}
	
	/**
	 * A method that notifies the emitter object when the onResume is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 */
	public synchronized void onResume()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onResume();
		}
	}

	public synchronized void onPostResume()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onPostResume();
		}
	}
	
	/**
	 * A method that notifies the emitter object when the onRestart is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 */
	public synchronized void onRestart()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onRestart();
		}
	}
	
	/**
	 * A method that notifies the emitter object when the onPause is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 */
	public synchronized void onPause()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onPause();
		}
	}
	/**
	 * A method that notifies the emitter object when the onStop is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 */
	public synchronized void onStop()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onStop();
		}
	}
	/**
	 * A method that notifies the emitter object when the onDestroy is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 */
	public synchronized void onDestroy()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onDestroy();
		}
	}
	
	/**
	 * A method that notifies the emitter object when the onUserLeaveHint is being called
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 */
	public synchronized void onUserLeaveHint()
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			entity.onUserLeaveHint();
		}
	}
	
	
	/**
	 * A method that notifies the emitter object when the new intent is received
	 * on the host activity.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 * @param newIntent
	 */
	public synchronized void onNewIntent(Intent newIntent)
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			// The intent is passed through unchanged.
			entity.onNewIntent(newIntent);
		}
	}
	
	
	/**
	 * A method that notifies the emitter object when an activity calls back on the host activity
	 * through <code>startActivityForResult</code>.
	 * <br>
	 * Do not call this method yourself. It is meant to be programmatically called only.
	 * @param requestCode The <code>requestCode</code> given to <code>startActivityForResult</code>.
	 * @param resultCode The <code>resultCode</code> given through <code>setResult</code> by
	 * the activity on which <code>startActivityForResult</code> was called with this
	 * instance's host activity.
	 * @param data The data returned through the <code>intent</code> by the activity on which
	 * <code>startActivityForResult</code> was called with this instance's host activity.
	 */
	public synchronized void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (ActivityLifeCycleListener entity : listeners)
		{
			// All three arguments are passed through unchanged to every listener.
			entity.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Adds an interested listener.
	 * @param entity The entity implementing <code>ActivityLifeCycleListener</code> that is to
	 * be registered as a listener of this emitter.
	 */
	
	public synchronized void addListener(ActivityLifeCycleListener entity)
	{
		// A null entity throws here before anything is added, so the list never holds null.
		Logger.info("ActivityLifeCycleEmitter",
				"Adding listener of class "+entity.getClass().getSimpleName());
		// Duplicates are not checked. A listener added twice is notified twice for each event.
		listeners.add(entity);
	}
	
	/**
	 * Removes an activity life cycle listener.
	 * @param entity Entity that implements <code>ActivityLifeCycleListener</code>.
	 */
	public synchronized void removeListener(ActivityLifeCycleListener entity)
	{
		Logger.info("ActivityLifeCycleEmitter",
				"Removing listener of class "+entity.getClass().getSimpleName());
		// This removes only the first matching occurrence, so a listener added twice stays
		// registered after one removal.
		listeners.remove(entity);
	}
	
	/**
	 * Static synchronized methods lock on the class and guard the shared map. Instance methods
	 * lock on each emitter, which is a separate lock.
	 */
	private static synchronized void register(ComponentName activityComponent,
								 ActivityLifeCycleEmitter emitterEntity) 
	{
		// A second registration under the same name is logged and still goes ahead. The earlier
		// emitter keeps working for anyone holding it, but lookups no longer find it.
		if(emitters.containsKey(activityComponent))
		{
			Logger.error("ActivityLifeCycleEmitter","Activity ("+activityComponent.flattenToString()+") already registered " +
					"as host activity. Use getEmitter instead!");
		}
        
        emitters.put(activityComponent, emitterEntity);
	}
	
	/**
	 * Gets the emitter object for the specific host activity.
	 * @param hostActivity The activity whose emitter is desired.
	 * @return An <code>ActivityLifeCycleEmitter</code> previously created to the activity;
	 * otherwise <code>null</code>.
	 */
	public synchronized static ActivityLifeCycleEmitter getEmitterForHostActivity(Activity hostActivity)
	{
		// Lookup is by component name, so a new instance of the same activity class finds the same
		// emitter. Returns null if none was ever created for it.
		return emitters.get(hostActivity.getComponentName()); 
	}
	/**
	 * Returns the emitter object associated with the host activity specified by the component name.
	 * @param hostActivityComponentName The component name of the activity whose emitter
	 * is desired.
	 * @return An <code>ActivityLifeCycleEmitter</code> previously created to the activity;
	 * otherwise <code>null</code>.
	 */
	public synchronized static ActivityLifeCycleEmitter getEmitterForComponentName(ComponentName hostActivityComponentName)
	{
		return emitters.get(hostActivityComponentName);
	}

}
