/*
 * Hosts the Facebook sign-on flow. On first creation it starts FacebookSession authorization with
 * request code 12345, then forwards the returned result to FacebookSession and finishes. When
 * re-created from saved state it reports a cancelled result rather than starting authorization
 * again. Callers use finishIfNotHandled to close it when no result ever arrived.
 */
package com.ralnevan.global.android.social.common;

import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.global.android.util.Logger;

/**
 * Helper activity that hosts the Facebook SSO authorization flow.
 */
@PrivateAPI
public class FacebookInitActivity extends RalnevanActivity {
        
    /**
     * Set only in onActivityResult, so finishIfNotHandled does nothing once a result has been
     * handled.
     */
    private boolean resultReceived = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState == null) {
        	FacebookSession.authorize(this, 12345);
        }
        else {
	        // Don't start authorization again, report a cancelled result instead
	        Logger.info("FacebookInitActivity", "Re-created after being destroyed - skip auth");
	        // Uses the same request code as the authorize call, with null data.
	        FacebookSession.handleActivityResult(12345, RESULT_CANCELED, null);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Set before forwarding so a later finishIfNotHandled call does not finish again.
        resultReceived = true;
        FacebookSession.handleActivityResult(requestCode, resultCode, data);
        finish();
    }
    
    public void finishIfNotHandled() {
        if (!resultReceived) {
            Logger.debug("FacebookInitActivity", "No FB app installed or SSO not enabled - manually finishing FacebookInitActivity");
            finish();
        }
    }
}
