/*
 * Fetches the reward campaigns now running for the initialized app and gives them to a callback in
 * one of two shapes: success with a non-empty list, or error with null. The request is a GET on
 * the app's campaigns with active=true. The answer is read as a paged result, and each entry fills
 * one RewardCampaign. Network errors and JSON reading errors are routed through a small handler
 * that only forwards onError.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsEntry;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.us.android.data.RewardCampaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's reward campaigns running now, with their codes per viral channel. */
public final class Reward {
    private Reward() {
    }

    public interface IGetActiveCampaignsCallback {
        /** On success campaigns holds at least one campaign; on error it is null. */
        void onComplete(SimpleAPIStatus status, Error error, List<RewardCampaign> campaigns);
    }

    /** GET campaigns/{appKey}?active=true; none running is NO_ACTIVE_CAMPAIGNS. */
    public static void getActiveCampaigns(final IGetActiveCampaignsCallback callback) {
        // Without an initialized SDK there is no app key, server config or credentials to read, so
        // the callback hears RALNEVAN_NOT_INITIALIZED at once, before this method returns.
        if (!Ralnevan.isInitialized()) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED), null);
            return;
        }
        // Bridges SocialRequest's error path to the three-argument callback; only onError is
        // needed, because successes are answered from onJson below.
        IRalnevanHttpResponseHandler onError = new IRalnevanHttpResponseHandler() {
            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        };
        String appKey = Ralnevan.getInstance().getAppKey();
        // SocialRequest.query("active", true) adds "?active=true", so the path becomes
        // "campaigns/<encoded app key>?active=true".
        SocialRequest.send(Ralnevan.__private.getServerConfig(), Ralnevan.__private.getCredentials(), "GET",
                "campaigns/" + SocialRequest.segment(appKey) + SocialRequest.query("active", true), null,
                new SocialRequest.JsonHandler(onError) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                List<RewardCampaign> campaigns = new ArrayList<RewardCampaign>();
                for (PageOptionsEntry entry : new PageOptionsResult(json).getEntries()) {
                    RewardCampaign campaign = new RewardCampaign();
                    campaign.setFromJson(entry.getValue());
                    campaigns.add(campaign);
                }
                // An empty page is reported as the error NO_ACTIVE_CAMPAIGNS, so a success always
                // carries at least one campaign.
                if (campaigns.isEmpty()) {
                    callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NO_ACTIVE_CAMPAIGNS), null);
                } else {
                    callback.onComplete(SimpleAPIStatus.success, null, campaigns);
                }
            }
        });
    }
}
