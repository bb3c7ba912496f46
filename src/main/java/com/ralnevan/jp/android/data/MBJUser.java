/*
 * Holds one user's profile values and sign-in tokens and converts them to and from org.json
 * objects. setFromJson fills the fields from an incoming payload, toJson writes a compact record
 * of the identifier, names, thumbnail and tokens, and toJsonForUnity writes a profile view under a
 * different set of key names. All three methods take their key strings from the nested Field enum.
 * Every field starts as an empty string, zero or false, so a getter returns that default until a
 * setter or setFromJson replaces it.
 */
package com.ralnevan.jp.android.data;

import com.ralnevan.global.android.data.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MBJUser
 */
public class MBJUser extends User {
    /**
     * Filled by setFromJson from user_id, or from id when user_id is missing or empty; toJson
     * writes it back as user_id and toJsonForUnity writes it as id.
     */
    private String id = "";
    /**
     * Read from the validated key; toJson writes it under validated and toJsonForUnity writes it
     * under isVerified.
     */
    private boolean validated = false;
    /**
     * The token and secret fields are assigned only in setFromJson and read only in toJson; this
     * class declares no accessor for them.
     */
    private String oauth2Token = "";
    private String oauthToken = "";

    private String authToken = "";

    private String oauthSecret = "";
    private String displayName = "";
    private String nickname = "";
    private String aboutMe = "";
    private int age = 0;
    private String birthday = "";
    private String gender = "";
    private boolean hasApp = false;

    /**
     * setFromJson stores the badge_id value here, and both writers emit it under thumbnailUrl.
     */
    private String thumbnailUrl = "";
    private String jobType = "";
    private String bloodType = "";
    private boolean ageRestricted = false;

    /**
     * JSON key names shared by the readers and the writers, so changing a spelling here changes
     * both what is parsed and what is produced.
     */
    public enum Field {
        /**
         * id
         */
        ID("id"),

        /**
         * aboutMe
         */
        ABOUT_ME("aboutMe"),

        /**
         * addresses
         */
        ADDRESSES("addresses"),

        /**
         * age
         */
        AGE("age"),

        /**
         * ageRestricted
         */
        AGE_RESTRICTED("ageRestricted"),

        /**
         * birthday
         */
        BIRTHDAY("birthday"),

        /**
         * The preferred identifier key in setFromJson and the key toJson writes the identifier
         * under; toJsonForUnity uses ID instead.
         */
        USER_ID("user_id"),

        /**
         * One gamertag value is copied into both the display name and the nickname.
         */
        GAMERTAG("gamertag"),

        /**
         * Its value is stored as the thumbnail.
         */
        BADGE_ID("badge_id"),

        /**
         * The four token keys are read and written under the same names, so their values carry
         * through a setFromJson then toJson pass unchanged.
         */
        OAUTH2_TOKEN("oauth2_token"),

        OAUTH_TOKEN("oauth_token"),

        AUTH_TOKEN("auth_token"),

        OAUTH_SECRET("oauth_secret"),

        /**
         * recordId
         */
        RECORDID("recordId"),

        /**
         * first_name
         */
        FIRST_NAME("first_name"),

        /**
         * last_name
         */
        LAST_NAME("last_name"),

        /**
         * description
         */
        DESCRIPTION("description"),

        /**
         * messages
         */
        MESSAGES("messages"),

        /**
         * Read as a boolean by setFromJson; the same value is written under IS_VERIFIED in the
         * Unity view.
         */
        VALIDATED("validated"),

        /**
         * uuid
         */
        UUID("uuid"),

        /**
         * optin
         */
        OPTIN("optin"),

        /**
         * photo_url
         */
        PHOTO_URL("photo_url"),

        /**
         * email
         */
        EMAIL("email"),

        /**
         * displayName
         */
        DISPLAY_NAME("displayName"),

        /**
         * nickname
         */
        NICKNAME("nickname"),

        /**
         * gender
         */
        GENDER("gender"),

        /**
         * hasApp
         */
        HAS_APP("hasApp"),

        /**
         * thumbnailUrl
         */
        THUMBNAIL_URL("thumbnailUrl"),

        /**
         * jobType
         */
        JOB_TYPE("jobType"),

        /**
         * bloodType
         */
        BLOOD_TYPE("bloodType"),

        IS_VERIFIED("isVerified");

        /**
         * constructor
         * 
         * @param key
         *            key string
         */
        Field(final String key) {
            // Set once here; nothing in the class reassigns it afterwards.
            this.mKey = key;
        }

        /**
         * get the field name string
         * 
         * @return field name
         */
        public final String getKey() {
            return this.mKey;
        }

        /**
         * field name
         */
        private String mKey;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getNickname() {
        return this.nickname;
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getAboutMe() {
        return this.aboutMe;
    }

    @Override
    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    @Override
    public int getAge() {
        return this.age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String getBirthday() {
        return this.birthday;
    }

    @Override
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public boolean isHasApp() {
        return this.hasApp;
    }

    @Override
    public void setHasApp(boolean hasApp) {
        this.hasApp = hasApp;
    }

    @Override
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Override
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public boolean isAgeRestricted() {
        return this.ageRestricted;
    }

    @Override
    public void setAgeRestricted(boolean ageRestricted) {
        this.ageRestricted = ageRestricted;
    }

    @Override
    public void setFromJson(JSONObject json) {
        // optString returns an empty string for an absent key, so each missing field overwrites
        // the previous value with "" rather than keeping it.
        this.setId(json.optString(Field.USER_ID.getKey()));
        // Example: {"id":"42"} gives "" for user_id, so this branch takes "42" from id; when both
        // keys are present, user_id wins.
        if (this.getId() == null || this.getId().length() == 0) {
            this.setId(json.optString(Field.ID.getKey()));
        }
        // The same gamertag value feeds both names, so they are always equal right after this
        // method.
        this.setDisplayName(json.optString(Field.GAMERTAG.getKey()));
        this.setNickname(json.optString(Field.GAMERTAG.getKey()));
        // Stored as the thumbnail even though the key is badge_id.
        this.setThumbnailUrl(json.optString(Field.BADGE_ID.getKey()));
        // optBoolean yields false when the key is absent.
        this.validated = json.optBoolean(Field.VALIDATED.getKey());
        this.oauth2Token = json.optString(Field.OAUTH2_TOKEN.getKey());
        this.oauthToken = json.optString(Field.OAUTH_TOKEN.getKey());
        this.authToken = json.optString(Field.AUTH_TOKEN.getKey());
        this.oauthSecret = json.optString(Field.OAUTH_SECRET.getKey());
    }

    @Override
    public JSONObject toJson() {
        // Names and thumbnail go out under displayName, nickname and thumbnailUrl, which
        // setFromJson does not read, so passing this output back through setFromJson sets those
        // three to empty strings.
        JSONObject json = new JSONObject();
        try {
            json.put(Field.USER_ID.getKey(), this.getId());
            json.put(Field.DISPLAY_NAME.getKey(), this.getDisplayName());
            json.put(Field.NICKNAME.getKey(), this.getNickname());
            json.put(Field.THUMBNAIL_URL.getKey(), this.getThumbnailUrl());
            json.put(Field.VALIDATED.getKey(), this.validated);
            json.put(Field.OAUTH2_TOKEN.getKey(), this.oauth2Token);
            json.put(Field.OAUTH_SECRET.getKey(), this.oauthSecret);
            json.put(Field.AUTH_TOKEN.getKey(), this.authToken);
            json.put(Field.OAUTH_TOKEN.getKey(), this.oauthToken);
        } catch (JSONException e) {
            // If any put throws, the trace is printed and the partly filled object is returned, so
            // callers receive no error signal.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the profile view with camelCase keys, writing the identifier under id rather than
     * user_id.
     */
    @Override
    public JSONObject toJsonForUnity() {
        JSONObject json = new JSONObject();
        try {
            json.put(Field.ID.getKey(), this.getId());
            json.put(Field.DISPLAY_NAME.getKey(),
                    this.getDisplayName());
            json.put(Field.NICKNAME.getKey(), this.getNickname());
            json.put(Field.ABOUT_ME.getKey(), this.getAboutMe());
            json.put(Field.AGE.getKey(), this.getAge());
            json.put(Field.BIRTHDAY.getKey(), this.getBirthday());
            json.put(Field.GENDER.getKey(), this.gender);
            json.put(Field.HAS_APP.getKey(), this.isHasApp());
            json.put(Field.THUMBNAIL_URL.getKey(),
                    this.getThumbnailUrl());
            json.put(Field.JOB_TYPE.getKey(), this.jobType);
            json.put(Field.BLOOD_TYPE.getKey(), this.bloodType);
            json.put(Field.AGE_RESTRICTED.getKey(), this.isAgeRestricted());
            // The validated flag appears here only as isVerified.
            json.put(Field.IS_VERIFIED.getKey(), this.validated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
