/*
 * Stamps each event with the app's id, version, name and store. The four values are fixed when the
 * processor is built and shared by every event it stamps.
 */
package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/** Stamps every event with the app it comes from. */
public final class AppInfoProcessor implements EventProcessor
{
    public AppInfoProcessor(String appId, String version, String name, String store) {
        this.appId = appId;
        this.version = version;
        this.name = name;
        this.store = store;
    }

    @Override
    public final void process(JSONObject event) throws Exception {
        // Each put replaces any value the event already had under that key.
        event.put("appid", this.appId);
        event.put("appver", this.version);
        event.put("appname", this.name);
        event.put("appstore", this.store);
    }

    private final String appId;
    private final String version;
    private final String name;
    private final String store;
}
