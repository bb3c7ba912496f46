/*
 * Holds one leaderboard's settings as plain fields that start as "", 0 or false, and moves them
 * between three forms. setFromJson and toJson handle a JSON object keyed by Field. writeToParcel
 * and the private Parcel constructor handle a Parcel. The tunnel string wraps toJson under
 * "GameLeaderboard" and is read back through setFromJson. The JSON constructor runs setFromJson on
 * a fresh instance, so it shares the same defaults. getId/setId and getUid/setUid are two names
 * for the same uid field.
 */
package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class GameLeaderboard implements Parcelable, TunnelTransmittable {
	public enum Field {
		UID("uid"),
		APP_ID("appId"),
		TITLE("title"),
		SCORE_FORMAT("scoreFormat"),
		SCORE_PRECISION("scorePrecision"),
		ICON_URL("iconUrl"),
		ALLOW_LOWER_SCORE("allowLowerScore"),
		REVERSE("reverse"),
		ARCHIVED("archived"),
		DEFAULT_SCORE("defaultScore"),
		PUBLISHED("published"),
		UPDATED("updated");
		
		private String mKey;
		
		private Field(String key){
			mKey = key;
		}
		
		public final String getKey(){
			return mKey;
		}
	}
	
	private String uid = "";
	private String appId = "";
	private String title = "";
	private String scoreFormat = "";
	private int scorePrecision = 0;
	private String iconUrl = "";
	private boolean allowLowerScore = false;
	private boolean reverse = false;
	private boolean archived = false;
	private double defaultScore = 0;
	private String published = "";
	private String updated = "";
	
	public GameLeaderboard() {
	}
	
	public GameLeaderboard(JSONObject json) {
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
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getScoreFormat() {
		return scoreFormat;
	}
	
	public void setScoreFormat(String scoreFormat) {
		this.scoreFormat = scoreFormat;
	}
	
	public int getScorePrecision() {
		return scorePrecision;
	}
	
	public void setScorePrecision(int scorePrecision) {
		this.scorePrecision = scorePrecision;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public boolean getAllowLowerScore() {
		return allowLowerScore;
	}
	
	public void setAllowLowerScore(boolean allowLowerScore) {
		this.allowLowerScore = allowLowerScore;
	}
	
	public boolean getReverse() {
		return reverse;
	}
	
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
	
	public boolean getArchived() {
		return archived;
	}
	
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	
	public double getDefaultScore() {
		return defaultScore;
	}
	
	public void setDefaultScore(double defaultScore) {
		this.defaultScore = defaultScore;
	}
	
	public String getPublished() {
		return published;
	}
	
	public void setPublished(String published) {
		this.published = published;
	}
	
	public String getUpdated() {
		return updated;
	}
	
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	
	/**
	 * Every key is optional. Missing strings become "", missing numbers 0 and missing booleans
	 * false.
	 */
	public void setFromJson(JSONObject json) {
		// uid prefers the "uid" key, falls back to "id", and then to "". For example, {"id":"lb7"}
		// gives uid "lb7", while {"uid":"a","id":"b"} gives "a".
		this.uid = json.optString( Field.UID.getKey(), json.optString("id") );
		this.appId = json.optString( Field.APP_ID.getKey() );
		this.title = json.optString( Field.TITLE.getKey() );
		this.scoreFormat = json.optString( Field.SCORE_FORMAT.getKey() );
		this.scorePrecision = json.optInt( Field.SCORE_PRECISION.getKey() );
		this.iconUrl = json.optString( Field.ICON_URL.getKey() );
		this.allowLowerScore = json.optBoolean( Field.ALLOW_LOWER_SCORE.getKey() );
		this.reverse = json.optBoolean( Field.REVERSE.getKey() );
		this.archived = json.optBoolean( Field.ARCHIVED.getKey() );
		// The explicit 0 fallback keeps a missing key at 0 instead of optDouble's NaN default.
		this.defaultScore = json.optDouble( Field.DEFAULT_SCORE.getKey(), 0 );
		this.published = json.optString( Field.PUBLISHED.getKey() );
		this.updated = json.optString( Field.UPDATED.getKey() );
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(Field.UID.getKey(), uid);
			json.put(Field.APP_ID.getKey(), appId);
			json.put(Field.TITLE.getKey(), title);
			json.put(Field.SCORE_FORMAT.getKey(), scoreFormat);
			json.put(Field.SCORE_PRECISION.getKey(), scorePrecision);
			json.put(Field.ICON_URL.getKey(), iconUrl);
			json.put(Field.ALLOW_LOWER_SCORE.getKey(), allowLowerScore);
			json.put(Field.REVERSE.getKey(), reverse);
			json.put(Field.ARCHIVED.getKey(), archived);
			json.put(Field.DEFAULT_SCORE.getKey(), defaultScore);
			json.put(Field.PUBLISHED.getKey(), published);
			json.put(Field.UPDATED.getKey(), updated);
		} catch (JSONException e) {
			// Failures are only printed, and the caller still gets the keys put so far. Here put
			// throws only for a NaN or infinite defaultScore, which leaves out "defaultScore",
			// "published" and "updated".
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
		// The write order is the wire format. The Parcel constructor must read the same types in
		// the same sequence, or every later field is taken from the wrong position.
		out.writeString(uid);
		out.writeString(appId);
		out.writeString(title);
		out.writeString(scoreFormat);
		out.writeInt(scorePrecision);
		out.writeString(iconUrl);
		// Each flag travels as a one-element boolean array, which Parcel writes as a length
		// followed by the value.
		out.writeBooleanArray(new boolean[] { allowLowerScore });
		out.writeBooleanArray(new boolean[] { reverse });
		out.writeBooleanArray(new boolean[] { archived });
		out.writeDouble(defaultScore);
		out.writeString(published);
		out.writeString(updated);
	}
	
	/**
	 * Parcel rebuilds instances through this creator and the private constructor below.
	 */
	public static final Parcelable.Creator<GameLeaderboard> CREATOR =
		new Parcelable.Creator() {
			public GameLeaderboard createFromParcel(Parcel in) {
				return new GameLeaderboard(in);
			}
			
			public GameLeaderboard[] newArray(int size) {
				return new GameLeaderboard[size];
			}
		};
	
	private GameLeaderboard(Parcel in) {
		// One length-1 array is reused for all three flags, because readBooleanArray needs a
		// destination of the same length as the one written.
		boolean[] array = new boolean[1];
		uid = in.readString();
		appId = in.readString();
		title = in.readString();
		scoreFormat = in.readString();
		scorePrecision = in.readInt();
		iconUrl = in.readString();
		in.readBooleanArray(array);
		// Each flag is copied out before the next readBooleanArray overwrites array[0].
		allowLowerScore = array[0];
		in.readBooleanArray(array);
		reverse = array[0];
		in.readBooleanArray(array);
		archived = array[0];
		defaultScore = in.readDouble();
		published = in.readString();
		updated = in.readString();
	}
	
	@Override
	public String toJsonStringForTunnel() {
		return TunnelEnvelope.wrap("GameLeaderboard", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		setFromJson(jsonObject);
	}
}
