package com.ralnevan.global.android.activity;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

import com.ralnevan.global.android.Ralnevan;

/**
 * This class should be used by the developers to provide consistency across the apps<br><br>
 * It is used along with {@link com.ralnevan.global.android.Ralnevan} class to
 * automatically initialize {@code Ralnevan} and re-initialize the static data Ralnevan
 * might need. It is also used to handle Ralnevan UI events.<br><br>
 * It is recommended that you use this Activity when you want your TabActivity
 * to be able to use Ralnevan and its features.<br><br>
 * <p>
 * -------------------------------------<br><br>
 * If you need to override a method such as <code>onCreate</code>, <br><br>
 * Something like this:<br>
 *
 * <pre class="prettyprint">
 * public class MyRalnevanTabActivity extends RalnevanTabActivity {
 *
 *  protected void onCreate( android.os.Bundle savedInstanceState) {
 *      super.onCreate(savedInstanceState);
 *  }
 * }
 * </pre>
 *
 */
public class RalnevanTabActivity extends TabActivity {

	/** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// The framework call comes first. Restoring before the network check ensures the check
    	// sees Ralnevan initialized when the saved data allows it.
    	super.onCreate(savedInstanceState);
        RalnevanActivity.restoreInitData(this, savedInstanceState);
        RalnevanActivity.checkNetworkAndFinish(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the encrypted init data so onCreate can re-initialize Ralnevan when this bundle
        // comes back and Ralnevan is not initialized.
        RalnevanActivity.saveInitData(this, outState);
    }

    /**
	 * Overrides the onPause() and calls Ralnevan.onPause()
	 */
    @Override
    protected void onPause() {
        super.onPause();
        // Ralnevan is notified after the framework has paused the activity.
        Ralnevan.getInstance().onPause();
    }

    /**
	 * Overrides the onResume() and calls Ralnevan.onResume()
	 */
    @Override
    protected void onResume() {
        super.onResume();
        // Ralnevan is notified after the framework has resumed the activity.
        Ralnevan.getInstance().onResume();
    }
}
