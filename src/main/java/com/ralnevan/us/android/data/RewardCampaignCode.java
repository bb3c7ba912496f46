/*
 * Holds one code of a reward campaign and converts it to and from a flat JSON object. It stores a
 * uid, a code string, a channel, marketing copy, an icon URL and a redemption count. setFromJson
 * reads each key with org.json's opt defaults and falls back to a second key for the copy text.
 * toJson writes all six keys. The tunnel methods wrap toJson's output and route incoming objects
 * back through setFromJson.
 */
package com.ralnevan.us.android.data;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class RewardCampaignCode implements TunnelTransmittable
{
    /**
     * "copy" is not listed here because it is only a fallback for reading. toJson always writes
     * "marketing_copy", so reloaded output uses the primary key.
     */
    public enum Field
    {
        UID ("uid"),
        CODE ("code"),
        CHANNEL ("channel"),
        MARKETING_COPY ("marketing_copy"),
        ICON_URL ("icon_url"),
        REDEMPTIONS ("redemptions");

        private String mKey;

        private Field( String key )
        {
            mKey = key;
        }

        public final String getKey()
        {
            return mKey;
        }

    }

    /**
     * The strings are null until loaded. After setFromJson they are never null, because optString
     * returns "" for a missing key.
     */
    private String uid = null;
    private String code = null;
    private String channel = null;
    private String marketingCopy = null;
    private String iconUrl = null;
    private int redemptions = 0;

    public String getUid()
    {
        return uid;
    }

    public void setUid( String uid )
    {
        this.uid = uid;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode( String code )
    {
        this.code = code;
    }

    public String getMarketingCopy()
    {
        return marketingCopy;
    }

    public void setMarketingCopy( String marketingCopy )
    {
        this.marketingCopy = marketingCopy;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel( String channel )
    {
        this.channel = channel;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl( String iconUrl )
    {
        this.iconUrl = iconUrl;
    }

    public int getRedemptions()
    {
        return redemptions;
    }

    public void setRedemptions( int redemptions )
    {
        this.redemptions = redemptions;
    }

    /**
     * Every field is overwritten on each call. Missing strings become "" and a missing
     * "redemptions" becomes 0.
     */
    public void setFromJson( JSONObject json )
    {
        uid = json.optString( Field.UID.getKey() );
        code = json.optString( Field.CODE.getKey() );
        channel = json.optString( Field.CHANNEL.getKey() );
        marketingCopy = json.optString( Field.MARKETING_COPY.getKey() );

        // If "marketing_copy" is empty, fall back to the field "copy".
        if ( marketingCopy.length() == 0 )
        {
            // For example, {"copy":"Win"} gives the copy "Win". With neither key present, it stays
            // "".
            marketingCopy = json.optString( "copy" );
        }

        iconUrl = json.optString( Field.ICON_URL.getKey() );
        redemptions = json.optInt( Field.REDEMPTIONS.getKey() );
    }

    /**
     * org.json drops a key whose value is put as null. A code that was never loaded therefore
     * serializes with only "redemptions".
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( Field.UID.getKey(), uid );
            json.put( Field.CODE.getKey(), code );
            json.put( Field.CHANNEL.getKey(), channel );
            json.put( Field.MARKETING_COPY.getKey(), marketingCopy );
            json.put( Field.ICON_URL.getKey(), iconUrl );
            json.put( Field.REDEMPTIONS.getKey(), redemptions );
            return json;
        }
        catch ( JSONException ex )
        {
            throw new RuntimeException( ex );
        }
    }

    /**
     * Wraps exactly what toJson returns under the name "RewardCampaignCode".
     */
    @Override
    public String toJsonStringForTunnel()
    {
        return TunnelEnvelope.wrap( "RewardCampaignCode", toJson() );
    }

    /**
     * Any field absent from the incoming object resets to "" or 0 rather than keeping its previous
     * value.
     */
    @Override
    public void updateWithJsonObjectFromTunnel( JSONObject json )
    {
        setFromJson( json );
    }

}
