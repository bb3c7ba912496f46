package com.ralnevan.global.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.ArrayList;
import java.util.List;

@PublicAPI
public class UserData implements Parcelable {
    private String uid;
    private String username;
    private String name;
    private String email;
    private String picture;

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
    
    /**
     * Every field starts as "" so that the length checks in getDataStringArray work on a default
     * instance.
     */
    public UserData()
    {
    	uid = "";
        username = "";
        name = "";
        email = "";
        picture = "";
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    private UserData(Parcel in) {
        uid = in.readString();
        username = in.readString();
        name = in.readString();
        email = in.readString();
        picture = in.readString();
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return this.picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match UserData(Parcel).
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(picture);
    }

    /**
     * Returns a string that contains this object's uid, username, full name, email, picture.
     *
     * @return a string that contains this object's properties
     */
    public String toString() {
        return "{uid:" + uid +
                ", username:" + username +
                ", name:" + name +
                ", email:" + email +
                ", picture:" + picture + "}";
    }
    
    /**
     * Returns a flat list of alternating key and value, so its size is always even. A pair is
     * added only for a non-empty field, in the fixed order id, fullname, gamertag, photo_url,
     * email. Keys differ from field names: name maps to fullname, username to gamertag, and
     * picture to photo_url. For example, uid "7" and email "a@b" give ["id","7","email","a@b"].
     */
    public List<String> getDataStringArray()
    {
    	List<String> stringArray = new ArrayList();
        
        if (uid.length() != 0)
        {
        	stringArray.add("id");
        	stringArray.add(uid);
        }
        
        if (name.length() != 0)
        {
        	stringArray.add("fullname");
        	stringArray.add(name);
        }
        
        if (username.length() != 0)
        {
        	stringArray.add("gamertag");
        	stringArray.add(username);
        }
        
        if (picture.length() != 0)
        {
        	stringArray.add("photo_url");
        	stringArray.add(picture);
        }
        
        if (email.length() != 0)
        {
        	stringArray.add("email");
        	stringArray.add(email);
        }
        
        return stringArray;
    }
    
}
