/*
 * Holds one reward campaign, with an id, a redemption count, three integer time values, a payload
 * string and a list of codes, and converts it to and from JSON. setFromJson fills every field and
 * builds a RewardCampaignCode for each element of "codes", after copying that element's "code"
 * value into its "uid". toJson and toJsonStringForTunnel write the same keys back, and the tunnel
 * version passes the object to TunnelEnvelope.wrap. updateWithJsonObjectFromTunnel reuses
 * setFromJson.
 */
package com.ralnevan.us.android.data;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class RewardCampaign implements TunnelTransmittable
{
    /**
     * These keys are shared by the reader and both writers. "uid" is also the key into which
     * setFromJson copies each code's "code" value.
     */
    public enum Field
    {
        UID ("uid"),
        REDEMPTIONS ("redemptions"),
        STARTS_AT ("starts_at"),
        ENDS_AT ("ends_at"),
        EXPIRES_AT ("expires_at"),
        PAYLOAD ("payload"),
        CODES ("codes");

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
     * uid, payload and codes are null until setFromJson or a setter fills them. Both writers
     * iterate codes, so it must be non-null before toJson or toJsonStringForTunnel is called.
     */
    private String uid = null;
    private int redemptions = 0;
    /**
     * Time values are plain ints read with optInt, so each missing key gives 0.
     */
    private int startsAt = 0;
    private int endsAt = 0;
    private int expiresAt = 0;
    private String payload = null;
    private List<RewardCampaignCode> codes = null;

    public String getUid()
    {
        return uid;
    }

    public void setUid( String uid )
    {
        this.uid = uid;
    }

    /**
     * Alias for the uid. getId and getUid, and setId and setUid, share one field.
     */
    public String getId()
    {
        return uid;
    }

    public void setId( String uid )
    {
        this.uid = uid;
    }

    public int getRedemptions()
    {
        return redemptions;
    }

    public void setRedemptions( int redemptions )
    {
        this.redemptions = redemptions;
    }

    public int getStartsAt()
    {
        return startsAt;
    }

    public void setStartsAt( int startsAt )
    {
        this.startsAt = startsAt;
    }

    public int getEndsAt()
    {
        return endsAt;
    }

    public void setEndsAt( int endsAt )
    {
        this.endsAt = endsAt;
    }

    public int getExpiresAt()
    {
        return expiresAt;
    }

    public void setExpiresAt( int expiresAt )
    {
        this.expiresAt = expiresAt;
    }

    public String getPayload()
    {
        return payload;
    }

    public void setPayload( String payload )
    {
        this.payload = payload;
    }

    public List<RewardCampaignCode> getCodes()
    {
        return codes;
    }

    public void setCodes( List<RewardCampaignCode> codes )
    {
        this.codes = codes;
    }

    /**
     * Replaces codes with a new list on every call, even when "codes" is absent. Earlier codes are
     * dropped, and the result is an empty list, never null.
     */
    public void setFromJson( JSONObject json )
    {
        uid = json.optString( Field.UID.getKey() );
        redemptions = json.optInt( Field.REDEMPTIONS.getKey() );
        startsAt = json.optInt( Field.STARTS_AT.getKey() );
        endsAt = json.optInt( Field.ENDS_AT.getKey() );
        expiresAt = json.optInt( Field.EXPIRES_AT.getKey() );
        payload = json.optString( Field.PAYLOAD.getKey() );
        codes = new ArrayList<RewardCampaignCode>();
        JSONArray jsonCodes = json.optJSONArray( Field.CODES.getKey() );
        if ( jsonCodes == null )
        {
            return;
        }
        try
        {
            for ( int count = 0; count < jsonCodes.length(); ++count )
            {
                // The server sends the UID in the field "code", so copy it to our UID field.
                JSONObject code = jsonCodes.getJSONObject( count );
                code.put( Field.UID.getKey(), code.get( "code" ) );

                RewardCampaignCode campaignCode = new RewardCampaignCode();
                campaignCode.setFromJson( jsonCodes.getJSONObject( count ) );
                codes.add( campaignCode );
            }
        }
        catch ( JSONException ex )
        {
            // The list keeps the codes added before the failure, and the other fields are already
            // set.
            throw new RuntimeException( ex );
        }
    }

    /**
     * Each code is written through its own toJson, so entries carry both "uid" and "code". Reading
     * them back replaces "uid" with "code": an entry {"uid":"a","code":"X"} reloads with the uid
     * "X".
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( Field.UID.getKey(), uid );
            json.put( Field.REDEMPTIONS.getKey(), redemptions );
            json.put( Field.STARTS_AT.getKey(), startsAt );
            json.put( Field.ENDS_AT.getKey(), endsAt );
            json.put( Field.EXPIRES_AT.getKey(), expiresAt );
            json.put( Field.PAYLOAD.getKey(), payload );
            JSONArray jsonCodes = new JSONArray();
            for ( RewardCampaignCode code : codes )
            {
                jsonCodes.put( code.toJson() );
            }
            json.put( Field.CODES.getKey(), jsonCodes );
            return json;
        }
        catch ( JSONException ex )
        {
            throw new RuntimeException( ex );
        }
    }

    /**
     * Builds the same object as toJson, then returns the string that TunnelEnvelope.wrap produces
     * for it under the name "RewardCampaign".
     */
    @Override
    public String toJsonStringForTunnel()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( Field.UID.getKey(), uid );
            json.put( Field.REDEMPTIONS.getKey(), redemptions );
            json.put( Field.STARTS_AT.getKey(), startsAt );
            json.put( Field.ENDS_AT.getKey(), endsAt );
            json.put( Field.EXPIRES_AT.getKey(), expiresAt );
            json.put( Field.PAYLOAD.getKey(), payload );
            // As in toJson, each entry is the code's own object, which setFromJson reads back.
            JSONArray jsonCodes = new JSONArray();
            for ( RewardCampaignCode code : codes )
            {
                jsonCodes.put( code.toJson() );
            }
            json.put( Field.CODES.getKey(), jsonCodes );
        }
        catch ( JSONException ex )
        {
            throw new RuntimeException( ex );
        }
        return TunnelEnvelope.wrap( "RewardCampaign", json );
    }

    /**
     * Incoming objects are read by setFromJson, so each code entry needs a "code" key. Fields
     * whose keys are missing reset to their defaults instead of keeping old values.
     */
    @Override
    public void updateWithJsonObjectFromTunnel( JSONObject json )
    {
        setFromJson( json );
    }

}
