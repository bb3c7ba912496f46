/*
 * Converts the user fields inherited from UserData to and from a flat JSON object keyed by the
 * strings in Field. The tunnel pair reuses that form: toJsonStringForTunnel wraps toJson under the
 * type name "FacebookUser", and updateWithJsonObjectFromTunnel passes the received object straight
 * to setFromJson.
 */
package com.ralnevan.global.android.data;

import com.ralnevan.annotations.proguard.PublicAPI;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class FacebookUser extends UserData implements TunnelTransmittable {
	public enum Field {
		UID("uid"),
		USERNAME("username"),
		NAME("name"),
		EMAIL("email"),
		PICTURE("picture");
		private String mKey;
		
		private Field(String key){
			mKey = key;
		}
		
		public final String getKey(){
			return mKey;
		}
	}
	
	/**
	 * optString turns each missing key into "", so a partial object clears the absent fields
	 * rather than keeping their old values.
	 */
	public void setFromJson(JSONObject json) {
    	setUid( json.optString(Field.UID.getKey()) );
    	setUsername( json.optString(Field.USERNAME.getKey()) );
    	setName( json.optString(Field.NAME.getKey()) );
    	setEmail( json.optString(Field.EMAIL.getKey()) );
    	setPicture( json.optString(Field.PICTURE.getKey()) );
    }

	public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
	        json.put(Field.UID.getKey(), getUid());
	        json.put(Field.USERNAME.getKey(), getUsername());
	        json.put(Field.NAME.getKey(), getName());
	        json.put(Field.EMAIL.getKey(), getEmail());
	        json.put(Field.PICTURE.getKey(), getPicture());
        }
        catch (JSONException e) {
        	// Any JSONException is rethrown unchecked, so a caller never receives a partly filled
        	// object.
        	throw new RuntimeException(e);
        }
        return json;
    }

	@Override
	public String toJsonStringForTunnel() {
		return com.ralnevan.global.android.data.tunnel.TunnelEnvelope.wrap("FacebookUser", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		setFromJson(jsonObject);
	}
	
}
