package com.ralnevan.global.android.activity;

import android.os.Bundle;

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
 * public class MyRalnevanMainTabActivity extends RalnevanMainTabActivity {
 *
 *  protected void onCreate( android.os.Bundle savedInstanceState) {
 *      super.onCreate(savedInstanceState);
 *  }
 * }
 * </pre>
 *
 */
public class RalnevanMainTabActivity extends RalnevanTabActivity {

	/**{@inheritDoc} */
	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		// The extra is set to false before super.onCreate so checkNetworkAndFinish skips the
		// no-network dialog here. The intent is changed in place and keeps this value.
		getIntent().putExtra(
				"RalnevanActivityCheckNetwork",
				false);
		super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so init data is already restored. An instance that is not the
        // task root finishes instead of staying open.
        RalnevanActivity.finishIfNotTaskRoot(this);
	}
}
