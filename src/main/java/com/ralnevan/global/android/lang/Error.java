package com.ralnevan.global.android.lang;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class Error extends Exception implements Parcelable, TunnelTransmittable {
    private static final long serialVersionUID = 8080274150881311178L;

    /**
     * With no separate localized text, the localized description starts out equal to the
     * description.
     */
    protected Error(int code, String description) {
        this.code = code;
        this.description = description;
        this.localizedDescription = description;
    }

    protected Error(int code, String description, Throwable cause) {
        this.code = code;
        this.description = description;
        this.localizedDescription = description;
        setCause(cause);

    }

    /**
     * The map's localized text is null until ErrorMap.Init runs, and getLocalizedDescription then
     * falls back to the description.
     */
    public Error(ErrorMap errorMap) {
        this.code = errorMap.getCode();
        this.description = errorMap.getDescription();
        this.localizedDescription = errorMap.getLocalizedDescription();
    }

    public Error(ErrorMap errorMap, Throwable cause) {
        this.code = errorMap.getCode();
        this.description = errorMap.getDescription();
        this.localizedDescription = errorMap.getLocalizedDescription();
        setCause(cause);
    }

    ///
    /// Overriding Parcelable code ///
    ///
    public static final Parcelable.Creator<Error> CREATOR
            = new Parcelable.Creator() {
        public Error createFromParcel(Parcel parcel) {
            return new Error(parcel);
        }

        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * @return int
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     * @param parcel Parcel, int
     */
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match Error(Parcel). The cause goes through writeSerializable,
        // which is why setCause stores only a serializable Throwable.
        parcel.writeInt(this.code);
        parcel.writeString(this.description);
        parcel.writeString(this.localizedDescription);
        parcel.writeArray(getStackTrace());
        parcel.writeSerializable(getCause());
    }

    /**
     * Leaves code at 0 and the description null.
     */
    public Error() {
        super();
    }

    /**
     * Constructor
     * @param in Parcel
     */
    private Error(Parcel in) {
        this.code = in.readInt();
        this.description = in.readString();
        this.localizedDescription = in.readString();
        // StackTraceElement is a core class, so the system class loader can resolve it.
        Object[] elements = in.readArray(ClassLoader.getSystemClassLoader());
        StackTraceElement[] stack = new StackTraceElement[elements.length];
        for (int i = 0; i < elements.length; i++) {
            stack[i] = (StackTraceElement) elements[i];
        }
        setStackTrace(stack);
        this.setCause((Throwable) in.readSerializable());
    }

    private int code;
    private String description;
    private String localizedDescription;
    /**
     * Held separately from Throwable's own cause, and both getCause and the Parcel code use this
     * field.
     */
    private Throwable cause;

    /**
     * The error code for this Error.
     * @return int
     */
    public int getCode() {
        return code;
    }

    /**
     * This method is overriden to return the description() of this Error.
     * @return String
     */
    @Override
    public String getMessage() {
        return getDescription();
    }

    /**
     * This method returns the identifier string that this Error represents.
     * @return String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the localized description, or the description if there is none.
     * @return String
     */
    public String getLocalizedDescription() {
        String desc = localizedDescription;
        if (desc == null)
            desc = description;

        return desc;
    }

    /**
     * Returns the String domain associated with this Error.
     * @return String
     */
    public String getDomain() {
        return "AndroidNDK";
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    /**
     * A null cause passes the serialization test and stays null. Any other non-serializable cause
     * is replaced by a surrogate that keeps its message.
     */
    public void setCause(Throwable throwable) {
        if (SurrogateSerializableThrowable.isSerializable(throwable))
            this.cause = throwable;
        else
            this.cause = new SurrogateSerializableThrowable(throwable);
    }

    /**
     * This method returns a string representation of the Error.
     * @return String
     */
    @Override
    public String toString() {
        // For example, code 401 with "Unauthorized" gives "401:Unauthorized".
        return Integer.toString(getCode()) + ":" + getDescription();
    }

    ///
    /// Overriding TunnelTransmittable code ///
    ///
    public String toJsonStringForTunnel() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("code", getCode());
            jobj.put("description", getDescription());
            jobj.put("localizedDescription", getLocalizedDescription());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return TunnelEnvelope.wrap("Error", jobj);
    }

    public void updateWithJsonObjectFromTunnel(JSONObject jobj) {
        // A missing "code" becomes 0 and a missing "description" becomes "". A missing
        // "localizedDescription" falls back to the description.
        this.code = jobj.optInt("code");
        this.description = jobj.optString("description");
        this.localizedDescription = jobj.optString("localizedDescription", this.description);
    }
}
