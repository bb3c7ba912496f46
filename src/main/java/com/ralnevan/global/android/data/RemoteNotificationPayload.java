/*
 * Carries a notification's message, collapse key, style and icon URL, plus a string-to-string
 * extras map; sound and badge are stored as extras entries, not as fields. The message is held
 * URL-encoded: setMessage encodes it and getMessage decodes it, while toJsonObject and the tunnel
 * form carry the stored encoded text. fromJSON builds an instance from a JSON object, and the
 * tunnel pair moves the fields and the extras through TunnelEnvelope.
 */
package com.ralnevan.global.android.data;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class RemoteNotificationPayload implements TunnelTransmittable {

    private String message;
    private String collapseKey;
    private String style;
    private String iconUrl;
    private Map<String, String> extras;
    
    public RemoteNotificationPayload() {
    	extras = new HashMap<String, String>();    	
    }
    
    public String getMessage() {
        // Null stays null; otherwise the stored form is decoded, e.g. a stored "hi+there" returns
        // "hi there".
        return message == null ? null : URLDecoder.decode(message);
    }

    public void setMessage(String message) {
        // URLEncoder.encode needs a non-null message. It turns spaces into "+", e.g. "hi there" is
        // stored as "hi+there".
        this.message = URLEncoder.encode(message);
    }

    public String getSound() {
        return extras.get("sound");
    }

    public void setSound(String sound) {
        extras.put("sound", sound);
    }

    public int getBadge() {
        // Parses the "badge" extra. With none stored, Integer.parseInt(null) throws
        // NumberFormatException, and a non-numeric value set through putExtra fails the same way.
        return Integer.parseInt(extras.get("badge"));
    }

    public void setBadge(int badge) {
        extras.put("badge", badge + "");
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getExtrasKeys() {
        return Collections.list(Collections.enumeration(extras.keySet()));
    }

    public List<String> getExtrasValues() {
        return Collections.list(Collections.enumeration(extras.values()));
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void removeExtra(String key) {
        extras.remove(key);
    }

    /**
     * Returns the live map, so edits made through it change this payload.
     */
    public Map<String, String> getExtras() {
        return extras;
    }
    
    public JSONObject toJsonObject() throws JSONException
    {
    	JSONObject json = new JSONObject();
    	
        // The extras node is added only when there is at least one entry, so an empty map leaves
        // no "extras" key.
        if (extras != null && extras.size() > 0) {
            JSONObject extrasNode = new JSONObject();
            
            Iterator<Map.Entry<String, String>> iterator = extras.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                extrasNode.put(entry.getKey(), entry.getValue());
            }

            json.put("extras", extrasNode);
        }

        // Null fields are skipped, and message goes out in its stored URL-encoded form.
        if (message != null) {
        	json.put("message", message);
        }
        if (collapseKey != null) {
        	json.put("collapseKey", collapseKey);
        }
        if (style != null) {
        	json.put("style", style);
        }
        if (iconUrl != null) {
        	json.put("iconUrl", iconUrl);
        }   
        
        return json;
    }
    
    public static RemoteNotificationPayload fromJSON(JSONObject parsed) { 	
    	if ( parsed == null ) {
    		return null;
    	}
    	
        RemoteNotificationPayload payload = new RemoteNotificationPayload();
        // message defaults to "" because setMessage cannot take null. The other strings come back
        // as "" when missing, not null.
        payload.setMessage( parsed.optString("message", "") );
        payload.setCollapseKey( parsed.optString("collapseKey") );
        payload.setStyle( parsed.optString("style") );
        payload.setIconUrl( parsed.optString("iconUrl") );

        JSONObject extras = parsed.optJSONObject("extras");
    	if (extras != null) {
    		Iterator<String> i = extras.keys();
    		while(i.hasNext()) {
    			String key = i.next();
    			String value = extras.optString(key);
    			payload.putExtra(key, value);
    		}
    	}

        return payload;
    }

	@Override
	public String toJsonStringForTunnel() {
		HashMap<String,Object> values = new HashMap<String,Object>();
		
		values.put("message", message);
        values.put("collapseKey", collapseKey);
        values.put("style", style);
        values.put("iconUrl", iconUrl);
        // badge and sound are always sent as -1 and null here, whatever the extras hold. The
        // stored values go only inside the extras handed to putExtras.
        values.put("badge", -1);
        values.put("sound", null);
        
        TunnelEnvelope.putExtras(extras, values, "extraKeys", "extraValues");
        
		return TunnelEnvelope.wrap("RemoteNotificationPayload", values);
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		// The received message is stored as is, not passed through setMessage, which matches
		// toJsonStringForTunnel sending the stored encoded text. Missing keys give "".
		message = jsonObject.optString("message");
        collapseKey = jsonObject.optString("collapseKey");
        style = jsonObject.optString("style");
        iconUrl = jsonObject.optString("iconUrl");
        
        // The extras map is replaced, not merged, using the same list key names that
        // toJsonStringForTunnel passes to putExtras.
        extras = TunnelEnvelope.readExtras(jsonObject, "extraKeys", "extraValues");
	}
}
