/*
 * Holds one score's uid, user id, numeric value, display text and rank, which start at "" or 0.
 * The score moves between three forms: a JSON object keyed by Field, a Parcel, and the tunnel
 * string. The tunnel string wraps toJson under "Score" and is read back by setFromJson. The JSON
 * constructor runs setFromJson, so it shares those defaults. getId/setId and getUid/setUid address
 * the same uid field.
 */
package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class Score implements Parcelable, TunnelTransmittable {
	public enum Field {
		UID("uid"),
		USER_ID("userId"),
		SCORE_VALUE("value"),
		DISPLAY_VALUE("displayValue"),
		RANK("rank");
		
		private String mKey;
		
		private Field(String key){
			mKey = key;
		}
		
		public final String getKey(){
			return mKey;
		}
	}
	
	private String uid = "";
	private String userId = "";
	private double scoreValue = 0;
	private String displayValue = "";
	private int rank = 0;
	
	public Score() {
	}
	
	public Score(JSONObject json) {
		setFromJson(json);
	}
	
	public String getId() {
		return uid;
	}
	
	public void setId(String id) {
		uid = id;
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public double getScoreValue() {
		return scoreValue;
	}
	
	public void setScoreValue(double scoreValue) {
		this.scoreValue = scoreValue;
	}
	
	public String getDisplayValue() {
		return displayValue;
	}
	
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
	
	public int getRank() {
		return rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	/**
	 * Missing keys give "" or 0.
	 */
	public void setFromJson(JSONObject json) {
		this.uid = json.optString( Field.UID.getKey() );
		this.userId = json.optString( Field.USER_ID.getKey() );
		// The 0 fallback replaces optDouble's NaN default for a missing "value".
		this.scoreValue = json.optDouble( Field.SCORE_VALUE.getKey(), 0 );
		this.displayValue = json.optString( Field.DISPLAY_VALUE.getKey() );
		// optInt also converts numeric strings, e.g. "rank":"4" gives 4. It gives 0 when the key
		// is missing or the value cannot be read as a number.
		this.rank = json.optInt( Field.RANK.getKey() );
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put( Field.UID.getKey(), uid );
			json.put( Field.USER_ID.getKey(), userId );
			json.put( Field.SCORE_VALUE.getKey(), scoreValue );
			json.put( Field.DISPLAY_VALUE.getKey(), displayValue );
			json.put( Field.RANK.getKey(), rank );
		} catch (JSONException e) {
			// Errors are only printed. Here JSONObject.put throws only for a NaN or infinite
			// scoreValue, and then "value", "displayValue" and "rank" are missing from the
			// returned object.
			e.printStackTrace();
		}
		
		return json;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the Parcel constructor's read order field by field, or later
		// values are read from the wrong position.
		out.writeString(uid);
		out.writeString(userId);
		out.writeDouble(scoreValue);
		out.writeString(displayValue);
		out.writeInt(rank);
	}
	
	public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator() {
			public Score createFromParcel(Parcel in) {
				return new Score(in);
			}
			
			public Score[] newArray(int size) {
				return new Score[size];
			}
		};
	
	private Score(Parcel in) {
		uid = in.readString();
		userId = in.readString();
		scoreValue = in.readDouble();
		displayValue = in.readString();
		rank = in.readInt();
	}
	
	@Override
	public String toJsonStringForTunnel() {
		return TunnelEnvelope.wrap( "Score", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		setFromJson(jsonObject);
	}
}
