/*
 * Holds one user profile read from the server and converts it to and from JSON. It adds game,
 * level, privacy and notification fields to the shared User. fromJson builds an instance through
 * setFromJson, which lets the base class read the object first and then overwrites id, display
 * name, nickname and the remaining fields from the keys listed in Field. toJson and toJsonForUnity
 * write those fields back under the same keys, but differ in which optional keys they include.
 * Getters and setters read and write the fields directly, with no checks.
 */
package com.ralnevan.us.android.data;

import com.ralnevan.global.android.data.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MBUUser extends User
{
    /**
     * String fields start as "" so a fresh instance returns non-null values and toJson can call
     * gamertag.length() before any JSON has been read. Keep them non-null when using the setters.
     */
    private String gamertag = "";
    private String firstName = "";
    private String lastName = "";
    private String addresses = "";
    private String birthday = "";
    private String badgeId = "";
    private String spareTextG = "";
    private String spareTextH = "";
    private String spareTextI = "";
    private String spareTextJ = "";
    private String description = "";
    private String uuid = "";
    private boolean optIn = false;
    private String photoUrl = "";
    private String email = "";
    private String gender = "";
    /**
     * Numeric and flag fields keep Java's defaults of 0 and false, which are the same values
     * optInt and optBoolean return for a missing key. An absent key and a never-loaded field
     * therefore look alike.
     */
    private int unreadWallPostCount;
    private int gamerscore;
    private int levelNumber;
    private String levelName = "";
    private int nextLevelScore;
    private boolean filterWallPostsToFriendsOnly;
    private boolean onlyShowFriendNotifications;
    private boolean ignoreFriendRequests;
    /**
     * Filled from the "validated" key and written back under that key by both JSON writers.
     */
    private boolean mIsValidated;
    private boolean hidePresence;
    private boolean privacyFlag;
    private int sessionCount;
    private boolean nuxComplete;
    private boolean ralnevanUser;
    private boolean gamehubUser;
    private boolean mutualFriends;
    private int levelPoints;
    private boolean newBuddy;

    /**
     * Birthday is set only through setBirthday, because the JSON methods in this class neither
     * read nor write it. It does not survive a toJson and setFromJson round trip made by this
     * class.
     */
    @Override
    public String getBirthday()
    {
        return birthday;
    }

    @Override
    public void setBirthday(String _birthday)
    {
        birthday = _birthday;
    }

    public final String getGender()
    {
        return gender;
    }

    public final void setGender(String _gender)
    {
        gender = _gender;
    }

    public final boolean isValidated()
    {
        return mIsValidated;
    }

    public final void setValidated(boolean _isValidated)
    {
        mIsValidated = _isValidated;
    }

    /**
     * Fills the fields through setFromJson, then hands the same JSONObject to setJsonObject. Every
     * key missing from the input leaves its field at "", 0 or false.
     */
    public static MBUUser fromJson(JSONObject _userAsJsonFromServer)
    {
        MBUUser user = new MBUUser();
        user.setFromJson(_userAsJsonFromServer);
        user.setJsonObject(_userAsJsonFromServer);
        return user;
    }


    /**
     * Maps each property to its JSON key, and the same key is used for reading and for both
     * writers. Renaming a key therefore changes the input and output formats together. Constant
     * names do not always match keys: LEVEL_NUMBER uses "level_position" and ABOUT_ME uses
     * "motto".
     */
    public enum Field
    {
        ID("id"),
        USER_ID("user_id"),
        DISPLAY_NAME("displayName"),
        NICKNAME("nickname"),
        THUMBNAIL_URL("thumbnailUrl"),
        ABOUT_ME("motto"),
        HAS_APP("hasApp"),
        AGE_RESTRICTED("ageRestricted"),
        AGE("age"),
        MUTUAL_FRIENDS("mutual_friends"),
        PENDING_FRIEND_REQUESTS("pendingFriendRequests"),
        ADDRESSES("addresses"),
        GAMERTAG("gamertag"),
        BADGE_ID("badge_id"),
        FIRST_NAME("first_name"),
        LAST_NAME("last_name"),
        DESCRIPTION("description"),
        VALIDATED("validated"),
        UUID("uuid"),
        OPTIN("opt_in"),
        PHOTO_URL("photo_url"),
        EMAIL("email"),
        GENDER("gender"),
        UNREAD_WALL_POST_COUNT("unread_wall_count"),
        GAMERSCORE("gamerscore"),
        LEVEL_NUMBER("level_position"),
        LEVEL_NAME("level_name"),
        LEVEL_POINTS("level_points"),
        NEXT_LEVEL_SCORE("level_next_points"),
        SESSION_COUNT ("num_session"),
        IS_NUX_COMPLETE ("new_user_experience_complete"),
        IS_RALNEVAN_USER ("ralnevan_user"),
        IS_GAMEHUB_USER ("gamehub_user"),
        IS_NEW_BUDDY ("new_buddy"),
        PRIVACY_FLAG ("fullname_privacy"),
        HIDE_PRESENCE_FLAG ("hide_presence"),
        IGNORE_FRIEND_REQUESTS_FLAG ("ignore_friend_requests"),
        ONLY_SHOW_FRIEND_NOTIFICATIONS ("friend_only_notification"),
        FILTER_WALL_POSTS_TO_FRIENDS_ONLY ("friend_only_wallpost"),
        RELATION("relation");


        /**
         * Set once by the constructor and returned unchanged by getKey.
         */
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
     * Every field is assigned on each call, so values from an earlier load are replaced and
     * missing keys reset to defaults instead of being kept. The base class reads first, and the
     * assignments below win for any property it also sets, such as id or display name.
     */
    @Override
    public void setFromJson( JSONObject _userAsJsonFromServer )
    {
        super.setFromJson(_userAsJsonFromServer);
        // Prefers "user_id" and falls back to "id" only when the first gives an empty string. For
        // example, {"user_id":"7","id":"42"} gives "7", {"id":"42"} gives "42", and neither key
        // gives "".
        setId(_userAsJsonFromServer.optString(Field.USER_ID.getKey()));
        if(getId() == null || getId().length() == 0)
        {
            setId(_userAsJsonFromServer.optString(Field.ID.getKey()));
        }
        gamertag = _userAsJsonFromServer.optString(Field.GAMERTAG.getKey());
        // The display name is always rebuilt from first_name and last_name, joined by a space. For
        // example, "Ann" and "Lee" give "Ann Lee", and two missing names give "".
        setDisplayName((_userAsJsonFromServer.optString(Field.FIRST_NAME.getKey()) + " " + _userAsJsonFromServer.optString(Field.LAST_NAME.getKey())).trim());
        // First and last names are stored raw and untrimmed, while the display name above is their
        // trimmed join.
        firstName = _userAsJsonFromServer.optString(Field.FIRST_NAME.getKey());
        lastName = _userAsJsonFromServer.optString(Field.LAST_NAME.getKey());
        // The gamertag is used only when the "nickname" key is absent. A present but empty
        // nickname stays "". For example, {"gamertag":"Zed"} gives the nickname "Zed".
        setNickname(_userAsJsonFromServer.optString(Field.NICKNAME.getKey(), _userAsJsonFromServer.optString(Field.GAMERTAG.getKey())));
        setThumbnailUrl(_userAsJsonFromServer.optString(Field.THUMBNAIL_URL.getKey()));
        badgeId = _userAsJsonFromServer.optString(Field.BADGE_ID.getKey());
        mIsValidated = _userAsJsonFromServer.optBoolean(Field.VALIDATED.getKey());
        addresses = _userAsJsonFromServer.optString(Field.ADDRESSES.getKey());
        setAboutMe( _userAsJsonFromServer.optString( Field.ABOUT_ME.getKey() ));
        // optInt returns 0 when "age" is missing, so an unknown age reads as 0.
        setAge( _userAsJsonFromServer.optInt( Field.AGE.getKey() ) );
        gender = _userAsJsonFromServer.optString(Field.GENDER.getKey());
        setHasApp(_userAsJsonFromServer.optBoolean(Field.HAS_APP.getKey()));
        description = _userAsJsonFromServer.optString(Field.DESCRIPTION.getKey());
        uuid = _userAsJsonFromServer.optString(Field.UUID.getKey());
        optIn = _userAsJsonFromServer.optBoolean(Field.OPTIN.getKey());
        photoUrl = _userAsJsonFromServer.optString(Field.PHOTO_URL.getKey());
        email = _userAsJsonFromServer.optString(Field.EMAIL.getKey());
        gender = _userAsJsonFromServer.optString(Field.GENDER.getKey());
        setAgeRestricted(_userAsJsonFromServer.optBoolean(Field.AGE_RESTRICTED.getKey()));
        // Count and level values all default to 0 when their keys are missing.
        unreadWallPostCount = _userAsJsonFromServer.optInt(Field.UNREAD_WALL_POST_COUNT.getKey());
        gamerscore = _userAsJsonFromServer.optInt(Field.GAMERSCORE.getKey());
        levelNumber = _userAsJsonFromServer.optInt(Field.LEVEL_NUMBER.getKey());
        levelName = _userAsJsonFromServer.optString(Field.LEVEL_NAME.getKey());
        levelPoints = _userAsJsonFromServer.optInt(Field.LEVEL_POINTS.getKey());
        nextLevelScore = _userAsJsonFromServer.optInt(Field.NEXT_LEVEL_SCORE.getKey());

        // The remaining flags and the session count come straight from their keys. Each flag is
        // false when its key is absent.
        sessionCount = _userAsJsonFromServer.optInt(Field.SESSION_COUNT.getKey());
        nuxComplete = _userAsJsonFromServer.optBoolean(Field.IS_NUX_COMPLETE.getKey());
        ralnevanUser = _userAsJsonFromServer.optBoolean(Field.IS_RALNEVAN_USER.getKey());
        gamehubUser = _userAsJsonFromServer.optBoolean(Field.IS_GAMEHUB_USER.getKey());
        privacyFlag = _userAsJsonFromServer.optBoolean(Field.PRIVACY_FLAG.getKey());
        hidePresence = _userAsJsonFromServer.optBoolean(Field.HIDE_PRESENCE_FLAG.getKey());
        ignoreFriendRequests = _userAsJsonFromServer.optBoolean(Field.IGNORE_FRIEND_REQUESTS_FLAG.getKey());
        onlyShowFriendNotifications = _userAsJsonFromServer.optBoolean(Field.ONLY_SHOW_FRIEND_NOTIFICATIONS.getKey());
        filterWallPostsToFriendsOnly = _userAsJsonFromServer.optBoolean(Field.FILTER_WALL_POSTS_TO_FRIENDS_ONLY.getKey());
        mutualFriends = _userAsJsonFromServer.optBoolean(Field.MUTUAL_FRIENDS.getKey());
        newBuddy = _userAsJsonFromServer.optBoolean(Field.IS_NEW_BUDDY.getKey());
    }

    /**
     * The id is written under "user_id", which setFromJson reads first, so a round trip keeps it.
     * The display name is written too, but setFromJson ignores it on the way back and rebuilds it
     * from first_name and last_name.
     */
    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put( Field.USER_ID.getKey(), this.getId() );
            json.put( Field.DISPLAY_NAME.getKey(), this.getDisplayName() );
            json.put( Field.FIRST_NAME.getKey(), firstName);
            json.put( Field.LAST_NAME.getKey(), lastName);
            // The nickname is omitted when empty. Read back, an omitted nickname becomes the
            // gamertag. For example, nickname "" with gamertag "Zed" produces no "nickname" key,
            // and setFromJson then sets the nickname to "Zed".
            if(getNickname().length() > 0)
            {
                json.put(Field.NICKNAME.getKey(), getNickname());
            }
            json.put( Field.THUMBNAIL_URL.getKey(), this.getThumbnailUrl() );
            json.put( Field.VALIDATED.getKey(), mIsValidated );
            json.put(Field.HAS_APP.getKey(), this.isHasApp());
            json.put( Field.THUMBNAIL_URL.getKey(), this.getThumbnailUrl() );
            json.put(Field.BADGE_ID.getKey(), badgeId);
            json.put(Field.AGE_RESTRICTED.getKey(), this.isAgeRestricted());
            json.put(Field.VALIDATED.getKey(), mIsValidated);
            json.put(Field.ADDRESSES.getKey(), addresses);
            json.put(Field.ABOUT_ME.getKey(), this.getAboutMe());
            json.put(Field.AGE.getKey(), this.getAge());
            json.put(Field.GENDER.getKey(), gender);
            json.put(Field.DESCRIPTION.getKey(), description);
            json.put(Field.UUID.getKey(), uuid);
            json.put(Field.OPTIN.getKey(), optIn);
            json.put(Field.PHOTO_URL.getKey(), photoUrl);
            // The gamertag is likewise written only when non-empty. If both are empty, the
            // reloaded nickname is "".
            if(gamertag.length() > 0)
            {
                json.put(Field.GAMERTAG.getKey(), gamertag);
            }
            json.put(Field.EMAIL.getKey(), email);

            json.put(Field.UNREAD_WALL_POST_COUNT.getKey(), unreadWallPostCount);
            json.put(Field.GAMERSCORE.getKey(), gamerscore);
            json.put(Field.LEVEL_NUMBER.getKey(), levelNumber);
            json.put(Field.LEVEL_NAME.getKey(), levelName);
            json.put(Field.LEVEL_POINTS.getKey(), levelPoints);
            json.put(Field.NEXT_LEVEL_SCORE.getKey(), nextLevelScore);

            json.put(Field.SESSION_COUNT.getKey(), sessionCount);
            json.put(Field.IS_NUX_COMPLETE.getKey(), nuxComplete);
            json.put(Field.IS_RALNEVAN_USER.getKey(), ralnevanUser);
            json.put(Field.IS_GAMEHUB_USER.getKey(), gamehubUser);
            json.put(Field.PRIVACY_FLAG.getKey(), privacyFlag);
            json.put(Field.HIDE_PRESENCE_FLAG.getKey(), hidePresence);
            json.put(Field.IGNORE_FRIEND_REQUESTS_FLAG.getKey(), ignoreFriendRequests);
            json.put(Field.ONLY_SHOW_FRIEND_NOTIFICATIONS.getKey(), onlyShowFriendNotifications);
            json.put(Field.FILTER_WALL_POSTS_TO_FRIENDS_ONLY.getKey(), filterWallPostsToFriendsOnly);
            json.put(Field.MUTUAL_FRIENDS.getKey(), mutualFriends);
            json.put(Field.IS_NEW_BUDDY.getKey(), newBuddy);
        }
        catch( JSONException e )
        {
            // JSONException is checked, so it is printed and rethrown unchecked. Callers get
            // either a complete object or an exception, never a partly filled object.
            e.printStackTrace();
            throw new RuntimeException( e );
        }

        return json;
    }


    /**
     * Writes the same keys as toJson with two differences. The nickname and gamertag are always
     * written, even when empty, and badge_id is never written.
     */
    @Override
    public JSONObject toJsonForUnity()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( Field.USER_ID.getKey(), this.getId() );
            json.put( Field.DISPLAY_NAME.getKey(), this.getDisplayName() );
            json.put( Field.FIRST_NAME.getKey(), firstName);
            json.put( Field.LAST_NAME.getKey(), lastName);
            json.put(Field.NICKNAME.getKey(), this.getNickname());
            json.put(Field.THUMBNAIL_URL.getKey(), this.getThumbnailUrl());
            json.put(Field.VALIDATED.getKey(), mIsValidated);
            json.put(Field.HAS_APP.getKey(), this.isHasApp());
            json.put(Field.THUMBNAIL_URL.getKey(), this.getThumbnailUrl());
            json.put(Field.AGE_RESTRICTED.getKey(), this.isAgeRestricted());
            json.put(Field.VALIDATED.getKey(), mIsValidated);
            json.put(Field.ADDRESSES.getKey(), addresses);
            json.put(Field.ABOUT_ME.getKey(), this.getAboutMe());
            json.put(Field.AGE.getKey(), this.getAge());
            json.put(Field.GENDER.getKey(), gender);
            json.put(Field.HAS_APP.getKey(), super.isHasApp());
            json.put(Field.DESCRIPTION.getKey(), description);
            json.put(Field.UUID.getKey(), uuid);
            json.put(Field.OPTIN.getKey(), optIn);
            json.put(Field.PHOTO_URL.getKey(), photoUrl);
            json.put(Field.GAMERTAG.getKey(), gamertag);
            json.put(Field.EMAIL.getKey(), email);
            json.put(Field.AGE_RESTRICTED.getKey(), this.isAgeRestricted());

            json.put(Field.UNREAD_WALL_POST_COUNT.getKey(), unreadWallPostCount);
            json.put(Field.GAMERSCORE.getKey(), gamerscore);
            json.put(Field.LEVEL_NUMBER.getKey(), levelNumber);
            json.put(Field.LEVEL_NAME.getKey(), levelName);
            json.put(Field.LEVEL_POINTS.getKey(), levelPoints);
            json.put(Field.NEXT_LEVEL_SCORE.getKey(), nextLevelScore);

            json.put(Field.SESSION_COUNT.getKey(), sessionCount);
            json.put(Field.IS_NUX_COMPLETE.getKey(), nuxComplete);
            json.put(Field.IS_RALNEVAN_USER.getKey(), ralnevanUser);
            json.put(Field.IS_GAMEHUB_USER.getKey(), gamehubUser);
            json.put(Field.PRIVACY_FLAG.getKey(), privacyFlag);
            json.put(Field.HIDE_PRESENCE_FLAG.getKey(), hidePresence);
            json.put(Field.IGNORE_FRIEND_REQUESTS_FLAG.getKey(), ignoreFriendRequests);
            json.put(Field.ONLY_SHOW_FRIEND_NOTIFICATIONS.getKey(), onlyShowFriendNotifications);
            json.put(Field.FILTER_WALL_POSTS_TO_FRIENDS_ONLY.getKey(), filterWallPostsToFriendsOnly);
            json.put(Field.MUTUAL_FRIENDS.getKey(), mutualFriends);
            json.put(Field.IS_NEW_BUDDY.getKey(), newBuddy);
        }
        catch( JSONException e )
        {
            e.printStackTrace();
            throw new RuntimeException( e );
        }

        return json;
    }


    /**
     * Returns the addresses as the raw string read from the server JSON.
     */
    public final String getAddresses()
    {
        return addresses;
    }

    public final void setAddresses(String _addresses)
    {
        addresses = _addresses;
    }

    public final String getFirstName()
    {
        return firstName;
    }

    /**
     * Changing the first or last name does not update the display name. Only setFromJson rebuilds
     * it from the two names.
     */
    public final void setFirstName(String _firstName)
    {
        firstName = _firstName;
    }

    public final String getLastName()
    {
        return lastName;
    }

    /**
     * Like setFirstName, this leaves the display name as it was.
     */
    public final void setLastName(String _lastName)
    {
        lastName = _lastName;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String _description)
    {
        description = _description;
    }

    public final String getUuid()
    {
        return uuid;
    }

    public final void setUuid(String _uuid)
    {
        uuid = _uuid;
    }

    public final boolean isOptIn()
    {
        return optIn;
    }

    public final void setOptIn(boolean _optIn)
    {
        optIn = _optIn;
    }

    public final String getPhotoUrl()
    {
        return photoUrl;
    }

    public final void setPhotoUrl(String _photoUrl)
    {
        photoUrl = _photoUrl;
    }

    public final String getEmail()
    {
        return email;
    }

    public final void setEmail(String _email)
    {
        email = _email;
    }

    public final String getGamertag()
    {
        return gamertag;
    }

    /**
     * Keep the gamertag non-null, because toJson calls gamertag.length(). Changing it does not
     * update the nickname; only setFromJson falls back from one to the other.
     */
    public final void setGamertag(String _gamertag)
    {
        gamertag = _gamertag;
    }

    public final String getBadgeId()
    {
        return badgeId;
    }

    public final void setBadgeId(String _badgeId)
    {
        badgeId = _badgeId;
    }

    public final int getUnreadWallPostCount()
    {
        return unreadWallPostCount;
    }

    public final void setUnreadWallPostCount(int _unreadWallPostCount)
    {
        unreadWallPostCount = _unreadWallPostCount;
    }

    public final int getGamerscore()
    {
        return gamerscore;
    }

    public final void setGamerscore(int _gamerscore)
    {
        gamerscore = _gamerscore;
    }

    public final int getLevelNumber()
    {
        return levelNumber;
    }

    public final void setLevelNumber(int _levelNumber)
    {
        levelNumber = _levelNumber;
    }

    public final String getLevelName()
    {
        return levelName;
    }

    public final void setLevelName(String _levelName)
    {
        levelName = _levelName;
    }

    /**
     * Read from "level_next_points" and written back under the same key; it is stored as given,
     * with no check against the other level values.
     */
    public final int getNextLevelScore()
    {
        return nextLevelScore;
    }

    public final void setNextLevelScore(int _nextLevelScore)
    {
        nextLevelScore = _nextLevelScore;
    }

    public final boolean isFilterWallPostsToFriendsOnly()
    {
        return filterWallPostsToFriendsOnly;
    }

    public final void setFilterWallPostsToFriendsOnly(boolean _filterWallPostsToFriendsOnly)
    {
        filterWallPostsToFriendsOnly = _filterWallPostsToFriendsOnly;
    }

    public final boolean isOnlyShowFriendNotifications()
    {
        return onlyShowFriendNotifications;
    }

    public final void setOnlyShowFriendNotifications(boolean _onlyShowFriendNotifications)
    {
        onlyShowFriendNotifications = _onlyShowFriendNotifications;
    }

    public final boolean isIgnoreFriendRequests()
    {
        return ignoreFriendRequests;
    }

    public final void setIgnoreFriendRequests(boolean _ignoreFriendRequests)
    {
        ignoreFriendRequests = _ignoreFriendRequests;
    }

    public final boolean isHidePresence()
    {
        return hidePresence;
    }

    public final void setHidePresence(boolean _hidePresence)
    {
        hidePresence = _hidePresence;
    }

    public final boolean isPrivacyFlag()
    {
        return privacyFlag;
    }

    public final void setPrivacyFlag(boolean _privacyFlag)
    {
        privacyFlag = _privacyFlag;
    }

    public final boolean isGamehubUser()
    {
        return gamehubUser;
    }

    public final void setGamehubUser(boolean _gamehubUser)
    {
        gamehubUser = _gamehubUser;
    }

    public final int getSessionCount()
    {
        return sessionCount;
    }

    public final void setSessionCount(int _sessionCount)
    {
        sessionCount = _sessionCount;
    }

    public final boolean isNuxComplete()
    {
        return nuxComplete;
    }

    public final void setNuxComplete(boolean _nuxComplete)
    {
        nuxComplete = _nuxComplete;
    }

    public final boolean isRalnevanUser()
    {
        return ralnevanUser;
    }

    public final void setRalnevanUser(boolean _ralnevanUser)
    {
        ralnevanUser = _ralnevanUser;
    }

    public final boolean isMutualFriends()
    {
        return mutualFriends;
    }

    public final void setMutualFriends(boolean _mutualFriends)
    {
        mutualFriends = _mutualFriends;
    }

    public final int getLevelPoints()
    {
        return levelPoints;
    }

    public final void setLevelPoints(int _levelPoints)
    {
        levelPoints = _levelPoints;
    }

    public final boolean isNewBuddy()
    {
        return newBuddy;
    }

    public final void setNewBuddy(boolean _newBuddy)
    {
        newBuddy = _newBuddy;
    }

}
