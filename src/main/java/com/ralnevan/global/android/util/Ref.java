package com.ralnevan.global.android.util;

/**
 * Simple container class for wrapping a mutable A.
 * 
 * This class exists so that multiple references can exist to an object
 * containing a value of type A where that value can be changed by one
 * of the references.
 */
public final class Ref<A> {
    public A value = null;

    public Ref() { }

    /**
     * Generate a string representation of this object: "Ref[" + value + "]"
     * @return a printable representation for this object.
     */
    @Override
    public final String toString() {
        return "Ref[" + value + "]";
    }
    
    @Override
    public final boolean equals(Object o) {
        // Two Refs holding null are equal. Otherwise the comparison follows this.value.equals.
        return ((o instanceof Ref<?>) && 
            ((this.value == null && ((Ref<?>)o).value == null) ||
            (this.value != null && this.value.equals(((Ref<?>)o).value))));
    }
    
    @Override
    public final int hashCode() {
        // Consistent with equals: equal Refs hold equal values and so have equal hashes. Since
        // value is public and mutable, a Ref's hash changes whenever value is reassigned.
        return value == null ? 0 : value.hashCode();
    }
}
