/*
 * Makes the user record Parcelable so it can be passed between Android components. writeToParcel
 * flattens the values in a fixed order as strings, a single array of 14 flags and ints, and the
 * private Parcel constructor reads them back in exactly that order through the inherited setters.
 * Outside code obtains instances only through createFromJson or CREATOR. The two methods must
 * change together: adding, removing or reordering one value on either side shifts every later read
 * onto the wrong field.
 */
package com.ralnevan.us.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * MBUParcelableUser
 */
public class MBUParcelableUser extends MBUUser {
    /**
     * creates a user from JSON data
     * 
     * @param userData
     *            user data
     * @return user
     */
    public static MBUParcelableUser createFromJson(final JSONObject userData) {
        // setFromJson runs first to fill the fields, then the same input object is handed to
        // setJsonObject.
        MBUParcelableUser user = new MBUParcelableUser();
        user.setFromJson(userData);
        user.setJsonObject(userData);
        return user;
    }

    /**
     * Private, so instances come only from createFromJson or from CREATOR.
     */
    private MBUParcelableUser() {
    }

    /**
     * creator
     */
    public static final Parcelable.Creator<MBUUser> CREATOR = new Parcelable.Creator() {

        // CREATOR is raw-typed, so this returns Object; the parcel framework calls it to rebuild
        // an instance from written data.
        @Override
        public Object createFromParcel(final Parcel parcel) {
            return new MBUParcelableUser(parcel);
        }

        @Override
        public Object[] newArray(final int size) {
            // The element type is MBUUser to match CREATOR's declared type, so the array can also
            // hold other MBUUser objects.
            return new MBUUser[size];
        }

    };

    @Override
    public int describeContents() {
        // 0 means the flattened data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The first seven values are strings, read back in the same order by the Parcel
        // constructor.
        dest.writeString(this.getId());
        dest.writeString(this.getDisplayName());
        dest.writeString(this.getNickname());
        dest.writeString(this.getFirstName());
        dest.writeString(this.getLastName());
        dest.writeString(this.getThumbnailUrl());
        dest.writeString(this.getBadgeId());
        // The flags travel as one array, and their position is the only link to each field: for
        // example isRalnevanUser sits at index 5 and must be read back as flags[5].
        dest.writeBooleanArray(new boolean[] {
                this.isValidated(),
                this.isHasApp(),
                this.isAgeRestricted(),
                this.isOptIn(),
                this.isNuxComplete(),
                this.isRalnevanUser(),
                this.isGamehubUser(),
                this.isPrivacyFlag(),
                this.isHidePresence(),
                this.isIgnoreFriendRequests(),
                this.isOnlyShowFriendNotifications(),
                this.isFilterWallPostsToFriendsOnly(),
                this.isMutualFriends(),
                this.isNewBuddy() });
        dest.writeString(this.getAddresses());
        dest.writeString(this.getAboutMe());
        dest.writeInt(this.getAge());
        dest.writeString(this.getGender());
        dest.writeString(this.getDescription());
        dest.writeString(this.getUuid());
        dest.writeString(this.getPhotoUrl());
        dest.writeString(this.getGamertag());
        dest.writeString(this.getEmail());
        dest.writeInt(this.getUnreadWallPostCount());
        dest.writeInt(this.getGamerscore());
        dest.writeInt(this.getLevelNumber());
        dest.writeString(this.getLevelName());
        dest.writeInt(this.getLevelPoints());
        dest.writeInt(this.getNextLevelScore());
        dest.writeInt(this.getSessionCount());
    }

    /**
     * constructor
     * 
     * @param parcel
     *            object from parcel
     */
    private MBUParcelableUser(Parcel parcel) {
        this.setId(parcel.readString());
        this.setDisplayName(parcel.readString());
        this.setNickname(parcel.readString());
        this.setFirstName(parcel.readString());
        this.setLastName(parcel.readString());
        this.setThumbnailUrl(parcel.readString());
        this.setBadgeId(parcel.readString());
        // This size must equal the 14 values written, because Parcel.readBooleanArray throws when
        // the lengths differ; adding a flag means growing both the written array and this one.
        boolean[] flags = new boolean[14];
        parcel.readBooleanArray(flags);
        this.setValidated(flags[0]);
        this.setHasApp(flags[1]);
        this.setAgeRestricted(flags[2]);
        this.setOptIn(flags[3]);
        this.setNuxComplete(flags[4]);
        this.setRalnevanUser(flags[5]);
        this.setGamehubUser(flags[6]);
        this.setPrivacyFlag(flags[7]);
        this.setHidePresence(flags[8]);
        this.setIgnoreFriendRequests(flags[9]);
        this.setOnlyShowFriendNotifications(flags[10]);
        this.setFilterWallPostsToFriendsOnly(flags[11]);
        this.setMutualFriends(flags[12]);
        this.setNewBuddy(flags[13]);

        // From here on, strings and ints are interleaved, so each read must use the same type as
        // the write at that position.
        this.setAddresses(parcel.readString());
        this.setAboutMe(parcel.readString());
        this.setAge(parcel.readInt());
        this.setGender(parcel.readString());
        this.setDescription(parcel.readString());
        this.setUuid(parcel.readString());
        this.setPhotoUrl(parcel.readString());
        this.setGamertag(parcel.readString());
        this.setEmail(parcel.readString());
        // Example of that interleaving: three ints, then the level name string, then three more
        // ints, exactly as writeToParcel emits them.
        this.setUnreadWallPostCount(parcel.readInt());
        this.setGamerscore(parcel.readInt());
        this.setLevelNumber(parcel.readInt());
        this.setLevelName(parcel.readString());
        this.setLevelPoints(parcel.readInt());
        this.setNextLevelScore(parcel.readInt());
        this.setSessionCount(parcel.readInt());
    }

}
