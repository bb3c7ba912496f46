/*
 * Stands in for a Throwable that cannot be Java-serialized, keeping its message and rebuilding its
 * cause chain so that Error can write its cause to a Parcel with writeSerializable. isSerializable
 * test-writes an object to an in-memory stream. The constructor runs that test on each cause and
 * wraps only the links that fail it.
 */
package com.ralnevan.global.android.lang;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;

@PublicAPI
public class SurrogateSerializableThrowable extends Throwable {

    private static final long serialVersionUID = 1L;

    protected SurrogateSerializableThrowable() {
        super();
    }

    // Keeps the message and replaces a non-serializable cause chain with surrogates
    public SurrogateSerializableThrowable(Throwable throwable) {
        // Only the message survives; the original's class and stack trace are not copied.
        super(throwable.getMessage());
        Throwable cause = throwable.getCause();
        if (cause != null) {
            if (!isSerializable(cause))
                this.initCause(new SurrogateSerializableThrowable(cause));
            else
                this.initCause(cause);
        }
    }

    static boolean isSerializable(Throwable throwable) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        boolean isSerializable = true;
        try {
            out = new ObjectOutputStream(bytes);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            throw new RuntimeException("ObjectOutputStream could not be created.", ioException);
        }
        try {
            out.writeObject(throwable);
        } catch (NotSerializableException nse) {
            // Only NotSerializableException counts as not serializable; any other I/O error
            // becomes a RuntimeException.
            isSerializable = false;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            throw new RuntimeException("Throwable could not be tested if it is serializable.",
                ioException);
        }
        return isSerializable;
    }
}
