/*
 * Pairs a response id and a published timestamp with an optional RemoteNotificationPayload.
 * fromJSON reads the keys "id", "published" and "payload". The tunnel pair instead uses
 * "responseId", "publishedTimestamp" and a nested payload object, so one form cannot be fed to the
 * other's reader. getId, getUid and getResponseId, and their setters, all use the same responseId
 * field.
 */
package com.ralnevan.global.android.data;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class RemoteNotificationResponse implements TunnelTransmittable {

    private String responseId;
    private RemoteNotificationPayload payload;
    private String publishedTimestamp;

    public RemoteNotificationResponse() {
    }

    public RemoteNotificationResponse(String responseId, RemoteNotificationPayload payload, String publishedTimestamp) {
        this.responseId = responseId;
        this.payload = payload;
        this.publishedTimestamp = publishedTimestamp;
    }

    public String getId() {
        return responseId;
    }

    public void setId(String id) {
        responseId = id;
    }
    
    public String getUid() {
        return responseId;
    }

    public void setUid(String uid) {
        this.responseId = uid;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public RemoteNotificationPayload getPayload() {
        return payload;
    }

    public void setPayload(RemoteNotificationPayload payload) {
        this.payload = payload;
    }

    public String getPublishedTimestamp() {
        return publishedTimestamp;
    }

    public void setPublishedTimestamp(String publishedTimestamp) {
        this.publishedTimestamp = publishedTimestamp;
    }

    public static RemoteNotificationResponse fromJSON(JSONObject json) throws JSONException {
        // A missing or non-object "payload" gives a null payload, since
        // RemoteNotificationPayload.fromJSON returns null for null input. "id" and "published" are
        // required, and their absence throws JSONException.
        RemoteNotificationPayload payload = RemoteNotificationPayload.fromJSON( json.optJSONObject("payload") );
        return new RemoteNotificationResponse(json.getString("id"), payload, json.getString("published"));        
    }

	@Override
	public String toJsonStringForTunnel() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put( "responseId", responseId );
		values.put( "publishedTimestamp", publishedTimestamp );
		
		// The payload is nested as the value of its own tunnel form, the object that
		// updateWithJsonObjectFromTunnel reads back, and is omitted when null.
		if (payload != null) {
			try {
				values.put("payload", new JSONObject(payload.toJsonStringForTunnel()).getJSONObject("value"));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		
		return TunnelEnvelope.wrap( "RemoteNotificationResponse", values );
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		try {
			// Fields are assigned as they are read, so a missing "publishedTimestamp" throws after
			// responseId has already changed.
			responseId = jsonObject.getString( "responseId" );
			publishedTimestamp = jsonObject.getString( "publishedTimestamp" );
			
			JSONObject payloadJsonObject = jsonObject.optJSONObject( "payload" );
			// An absent payload clears any earlier one instead of keeping it. A present one is
			// rebuilt on a fresh instance through the payload's own tunnel reader.
			if ((payloadJsonObject != null)) {
				payload = new RemoteNotificationPayload();
				payload.updateWithJsonObjectFromTunnel(payloadJsonObject);
			} else {
				payload = null;
			}
		} 
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
