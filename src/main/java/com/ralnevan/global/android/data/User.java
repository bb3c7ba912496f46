/*
 * Holds a social user's profile and moves it between JSON, Android Parcels and the tunnel
 * envelope. createFromJson fills the fields through setFromJson and keeps the source object, which
 * toString then prints as is. toJson and toJsonForUnity rebuild JSON from the fields under
 * different id keys. writeToParcel and the private Parcel constructor must write and read the same
 * fields in the same order. Tunnel updates rename the incoming uid to id and reuse setFromJson, so
 * both JSON entry points share one parser.
 */
package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a User in social relationships.
 *
 */
@PublicAPI
public class User implements Parcelable, TunnelTransmittable {

	/**
	 * Field enumerator that keeps track of the Json fields mapping.
	 *
	 */
	public static enum Field {
		/**
		 * Each constant carries the key used on the JSON wire, and this class reads or writes only
		 * some of them. ID and USER_ID are separate keys: setFromJson tries USER_ID first and
		 * falls back to ID.
		 */
		ID("id"),
		USER_ID("user_id"),
		DISPLAY_NAME("displayName"),
		NICKNAME("nickname"),
		THUMBNAIL_URL("thumbnailUrl"),
		ABOUT_ME("aboutMe"),
		HAS_APP("hasApp"),
		AGE_RESTRICTED("ageRestricted"),
		AGE("age"),
		MUTUAL_FRIENDS("mutualFriends"),
		PENDING_FRIEND_REQUESTS("pendingFriendRequests"),
		ADDRESSES("addresses"),
		BIRTHDAY("birthday"),
		GAMERTAG("gamertag"),
		BADGE_ID("badge_id"),
		OAUTH2_TOKEN("oauth2_token"),
		OAUTH_TOKEN("oauth_token"),
		AUTH_TOKEN("auth_token"),
		OAUTH_SECRET("oauth_secret"),
		RECORDID("recordId"),

		FIRST_NAME("first_name"),
		LAST_NAME("last_name"),
		DESCRIPTION("description"),

		MESSAGES("messages"),

		VALIDATED("validated"),
		UUID("uuid"),
		OPTIN("optin"),
		PHOTO_URL("photo_url"),

		EMAIL("email"),
		GENDER("gender"),
		JOB_TYPE("jobType"),
		BLOOD_TYPE("bloodType"),
		IS_VERIFIED("isVerified");

		private String mKey;

		private Field(String key) {
			mKey = key;
		}

		public final String getKey() {
			return mKey;
		}
	}

	/**
	 * Rebuilds a User through the private Parcel constructor, so that constructor's read order is
	 * the contract for anything writeToParcel writes.
	 */
	public final static Parcelable.Creator<User> CREATOR
		= new Parcelable.Creator() {
			public Object createFromParcel(Parcel parcel) {
				return new User(parcel);
			}

			public Object[] newArray(int size) {
				return new User[size];
			}
		};

	// Define class members
	private String id = "";

	private String password = ""; // password is not read from response json object
	
	private String displayName = "";
	private String nickname = "";

	private String thumbnailUrl = "";
	private String aboutMe = "";
	private boolean hasApp = false;
	private boolean ageRestricted = false;
	private int age = 0;
	private String birthday = "";

	// Social reationship
	private String mutualFriends;
	/**
	 * Unlike the other strings these start as null rather than empty; setFromJson replaces them
	 * with an empty string when the key is missing.
	 */
	private String pendingFriendRequests;

	// json response object
	private JSONObject jsonObject;

	public User() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; birthday and password are not carried, so
	 * they stay empty on the copy.
	 */
	private User(Parcel parcel) {
		setId(parcel.readString());
		setDisplayName(parcel.readString());
		setNickname(parcel.readString());
		setThumbnailUrl(parcel.readString());
		setAboutMe(parcel.readString());
		// The array size must equal the two booleans written (hasApp, then ageRestricted) for
		// readBooleanArray to accept it.
		boolean[] booleanArray = new boolean[2];
		parcel.readBooleanArray(booleanArray);
		setHasApp(booleanArray[0]);
		setAgeRestricted(booleanArray[1]);
		setAge(parcel.readInt());

		setMutualFriends(parcel.readString());
		setPendingFriendRequests(parcel.readString());
	}

	static public JSONArray fieldsToJsonArray(Field[] fields) {
		JSONArray jsonArray = new JSONArray();
		// A null selection falls back to four default keys, and an empty array yields an empty
		// JSONArray. Example: {Field.AGE} gives ["age"].
		if (fields == null) {
			fields = new Field[] {
				Field.ID,
				Field.DISPLAY_NAME,
				Field.HAS_APP,
				Field.THUMBNAIL_URL
			};
		}
		for (Field f : fields) {
			jsonArray.put(f.getKey());
		}
		return jsonArray;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Alias of getId; both read the same id field.
	 */
	public String getUid() {
		return id;
	}

	public void setUid(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public boolean isHasApp() {
		return hasApp;
	}

	public boolean getHasApp() {
		return hasApp;
	}

	public void setHasApp(boolean hasApp) {
		this.hasApp = hasApp;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public boolean isAgeRestricted() {
		return ageRestricted;
	}

	public void setAgeRestricted(boolean ageRestricted) {
		this.ageRestricted = ageRestricted;
	}

	public static User createFromJson(JSONObject jsonObject) {
		User newUser = new User();
		newUser.setFromJson(jsonObject);
		newUser.setJsonObject(jsonObject);
		return newUser;
	}

	public String getMutualFriends() {
		return mutualFriends;
	}

	public void setMutualFriends(String mutualFriends) {
		this.mutualFriends = mutualFriends;
	}

	public String getPendingFriendRequests() {
		return pendingFriendRequests;
	}

	public void setPendingFriendRequests(String pendingFriendRequests) {
		this.pendingFriendRequests = pendingFriendRequests;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/*
	 It is the caller's responsibility to update the JSON representation if any
	 of the modifiable fields above are changed.
	 */
	public void setFromJson(JSONObject jsonObject) {
		// user_id wins over id. optString returns an empty string for a missing key, which
		// triggers the fallback. Example: {"id":"42"} gives id 42, while {"user_id":"7","id":"42"}
		// gives 7.
		setId(jsonObject.optString(User.Field.USER_ID.getKey()));
		if (getId() == null || getId().length() == 0) {
			setId(jsonObject.optString(User.Field.ID.getKey()));
		}
		
		// Missing keys reset these fields to empty, false or 0 rather than leaving the old values.
		// aboutMe and birthday are not read and keep theirs, and the stored jsonObject is not
		// changed here.
		setDisplayName(jsonObject.optString(User.Field.DISPLAY_NAME.getKey()));
		setNickname(jsonObject.optString(User.Field.NICKNAME.getKey()));
		setThumbnailUrl(jsonObject.optString(User.Field.THUMBNAIL_URL.getKey()));
		setHasApp(jsonObject.optBoolean(User.Field.HAS_APP.getKey()));
		setAgeRestricted(jsonObject.optBoolean(User.Field.AGE_RESTRICTED.getKey()));
		setAge(jsonObject.optInt(User.Field.AGE.getKey()));
		setMutualFriends(jsonObject.optString(User.Field.MUTUAL_FRIENDS.getKey()));
		setPendingFriendRequests(jsonObject.optString(User.Field.PENDING_FRIEND_REQUESTS.getKey()));
	}

	/*
	 This function converts this User to a JSON representation.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Writes the id under user_id, which setFromJson reads first, so toJson output parses
			// back to the same id; aboutMe is left out.
			jsonObject.put(User.Field.USER_ID.getKey(), getId());
			jsonObject.put(User.Field.DISPLAY_NAME.getKey(), getDisplayName());
			jsonObject.put(User.Field.NICKNAME.getKey(), getNickname());
			jsonObject.put(User.Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
			jsonObject.put(User.Field.HAS_APP.getKey(), isHasApp());
			jsonObject.put(User.Field.AGE_RESTRICTED.getKey(), isAgeRestricted());
			jsonObject.put(User.Field.AGE.getKey(), getAge());
			jsonObject.put(User.Field.MUTUAL_FRIENDS.getKey(), getMutualFriends());
			jsonObject.put(User.Field.PENDING_FRIEND_REQUESTS.getKey(), getPendingFriendRequests());

		} catch (JSONException e) {
			e.printStackTrace();
			// JSON failures are rethrown unchecked, so callers never receive a partly filled
			// object.
			throw new RuntimeException(e);
		}
		return jsonObject;
	}

	/*
	 This function converts this User to a JSON representation for Unity,
	 using the "id" key and including aboutMe.
	 */
	public JSONObject toJsonForUnity() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Because this uses id instead of user_id, setFromJson still accepts it through its
			// fallback, but the aboutMe written here is not read back.
			jsonObject.put(User.Field.ID.getKey(), getId());
			jsonObject.put(User.Field.DISPLAY_NAME.getKey(), getDisplayName());
			jsonObject.put(User.Field.NICKNAME.getKey(), getNickname());
			jsonObject.put(User.Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
			jsonObject.put(User.Field.ABOUT_ME.getKey(), getAboutMe());
			jsonObject.put(User.Field.HAS_APP.getKey(), isHasApp());
			jsonObject.put(User.Field.AGE_RESTRICTED.getKey(), isAgeRestricted());
			jsonObject.put(User.Field.AGE.getKey(), getAge());
			jsonObject.put(User.Field.MUTUAL_FRIENDS.getKey(), getMutualFriends());
			jsonObject.put(User.Field.PENDING_FRIEND_REQUESTS.getKey(), getPendingFriendRequests());

		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return jsonObject;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// A User not built from JSON (new, from a parcel or a tunnel update) shows its toJson form.
		return (this.jsonObject != null ? this.jsonObject : toJson()).toString();
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(getId());
		parcel.writeString(getDisplayName());
		parcel.writeString(getNickname());
		parcel.writeString(getThumbnailUrl());
		parcel.writeString(getAboutMe());
		// The two booleans go out as one array; the Parcel constructor reads them back with a
		// two-element array in the same order.
		boolean[] booleanArray = new boolean[]{isHasApp(), isAgeRestricted()};
		parcel.writeBooleanArray(booleanArray);
		parcel.writeInt(getAge());
		parcel.writeString(getMutualFriends());
		parcel.writeString(getPendingFriendRequests());
	}

	@Override
	public String toJsonStringForTunnel() {
		// Tags the toJson form with the type name User for the tunnel envelope.
		return TunnelEnvelope.wrap("User", toJson());
	}

	@Override
	public void updateWithJsonObjectFromTunnel(JSONObject jsonFromCore) {
		
		try{
			// Copies uid into id so setFromJson finds it when user_id is absent. This changes the
			// caller's object, and a missing uid overwrites any existing id key with an empty
			// string. Example: {"uid":"7"} ends with id 7.
			jsonFromCore.put(User.Field.ID.getKey(), jsonFromCore.optString("uid"));
		}catch (JSONException e){
			//not needed for failure
		}
		
		// Updates the fields only; jsonObject is untouched, so toString keeps printing any JSON
		// this User was created from.
		setFromJson(jsonFromCore);
	}
}
