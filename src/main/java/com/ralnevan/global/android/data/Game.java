/*
 * Holds the strings and flags of one game entry, plus two ints. setFromJson loads the strings and
 * flags from a JSON object, and toJson writes them back, both using the key names in Field. The
 * tunnel pair reuses that form: toJsonStringForTunnel wraps toJson under "Game", and
 * updateWithJsonObjectFromTunnel passes the received object to setFromJson.
 */
package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Game implements Parcelable, TunnelTransmittable {
	/**
	 * Some key strings differ from the constant names, e.g. TITLE reads "name" and UID reads "id",
	 * so JSON producers must follow the keys, not the names.
	 */
	public enum Field {
		UID("id"),
		PUBLISHER_NAME("publisher"),
		INSTALLED("installed"),
		TITLE("name"),
		DESCRIPTION("description"),
		PACKAGE_NAME("package_name"),		
		FEATURED_IMAGE_URL("promotion_image_url"),
		ICON_URL("icon_url"),
		APP_KEY("app_key"),
		FEATURED("featured");
		
		private String mKey;
		
		private Field(String key){
			mKey = key;
		}
		
		public final String getKey(){
			return mKey;
		}
	}

	
	private String uid;
	private String publisherName;
	private boolean installed;
	private String title;
	private String description;
	private String packageName;
	private String featuredImageUrl;
	private String iconUrl;
	private String appKey;
	private boolean featured;
	
	/**
	 * displayOrder and sortOrder are never read from or written to JSON or a Parcel; they exist
	 * only in this instance, through their accessors.
	 */
	private int displayOrder;
	private int sortOrder;
	
	
	public final String getTitle() {
		return title;
	}
	public final String getDescription() {
		return description;
	}
	public final String getPackageName() {
		return packageName;
	}
	public final String getIconUrl() {
		return iconUrl;
	}
	
	/**
	 * True only when featured is set and featuredImageUrl is non-empty. For example, featured true
	 * with a missing "promotion_image_url" (read as "") gives false.
	 */
	public final boolean isFeaturedWithImage() {
		if (featured && featuredImageUrl.length() != 0) {
			return true;
		}
		return false;
	}
	
	public final String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	public final String getAppKey() {
		return appKey;
	}
	
	public final void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	public final int getDisplayOrder() {
		return displayOrder;
	}
	
	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public final int getSortOrder() {
		return sortOrder;
	}

	
	/**
	 * getString and getBoolean throw on the first missing key, and the exception is rethrown
	 * unchecked. Only "installed" and "promotion_image_url" are optional; they default to false
	 * and "".
	 */
	public final void setFromJson(JSONObject json) {
		try {
	     	this.uid = json.getString( Field.UID.getKey() );
	       	this.publisherName = json.getString( Field.PUBLISHER_NAME.getKey() );
	       	this.installed = json.optBoolean( Field.INSTALLED.getKey() );
	       	this.description = json.getString( Field.DESCRIPTION.getKey() );
	       	this.title = json.getString( Field.TITLE.getKey() );
	       	this.packageName = json.getString( Field.PACKAGE_NAME.getKey() );
	       	this.iconUrl = json.getString( Field.ICON_URL.getKey() );
	       	this.featured = json.getBoolean( Field.FEATURED.getKey() );
	       	this.featuredImageUrl = json.optString( Field.FEATURED_IMAGE_URL.getKey() );
	       	this.appKey = json.getString( Field.APP_KEY.getKey() );	
		} 
		catch (JSONException e) {
			throw new RuntimeException( e );
		}
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nothing is written; an unparcelled Game is empty.
	}
	
	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator() {
		public Game createFromParcel(Parcel in) {
			return new Game(in);
		}
		public Game[] newArray(int size) {
			return new Game[size];
		}
	};
	
	/**
	 * Reads nothing, matching writeToParcel, so the Parcel position stays where the writer left
	 * it.
	 */
	private Game(Parcel in) {
		
	}
	
	public Game() {
		
	}
	
	/**
	 * On a Game that never went through setFromJson, the String fields are null, and
	 * JSONObject.put with a null value stores no key, so those keys are absent from the result;
	 * the two booleans appear as false.
	 */
	public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
        	json.put( Field.UID.getKey(), this.uid );
        	json.put( Field.PUBLISHER_NAME.getKey(), this.publisherName );
        	json.put( Field.INSTALLED.getKey(), this.installed );
        	json.put( Field.APP_KEY.getKey(), this.appKey );
        	json.put( Field.DESCRIPTION.getKey(), this.description );
        	json.put( Field.PACKAGE_NAME.getKey(), this.packageName );
        	json.put( Field.FEATURED.getKey(), this.featured );
        	json.put( Field.FEATURED_IMAGE_URL.getKey(), this.featuredImageUrl );
        	json.put( Field.ICON_URL.getKey(), this.iconUrl );
        	json.put( Field.TITLE.getKey(), this.title );
 		 }
 		 catch ( JSONException e ) {
 			 throw new RuntimeException( e );
			}
	        return json;
	    }
	
	@Override
	public String toJsonStringForTunnel() {
		return com.ralnevan.global.android.data.tunnel.TunnelEnvelope.wrap("Game", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject)  {
		setFromJson( jsonObject );
 
		}
	}
