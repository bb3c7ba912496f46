package com.ralnevan.global.android.util;

/**
 * <p>Container to ease passing around a tuple of two objects. This could be
 * used to return two objects from a function, instead of allocating a new
 * class.</p>
 * 
 * @param <A> the first object in the tuple
 * @param <B> the second object in the tuple
 */
public final class Pair<A, B> {

    /**
     * The first element of this Pair.
     */
    public A first;

    /**
     * The second element of this Pair.
     */
    public B second;

    /**
     * Constructs a new Pair instance with the two object elements specified.
     * 
     * @param first
     *            the first object in the Pair.
     * @param second
     *            the second object in the Pair.
     */
    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns a string representation of the object in the form
     * {@code Pair[first,second]}.
     * 
     * @return a printable representation for this object.
     */
    @Override
    public final String toString() {
        return "Pair[" + first + "," + second + "]";
    }
    
    /**
     * Checks the two objects for equality: both null, or the first one's
     * {@link Object#equals(Object)} accepts the second.
     * 
     * @param a
     *            the first value
     * @param b
     *            the second value
     * @return true if the two values are considered equal
     */
    private static boolean valuesEqual(Object a, Object b) {
        // The result follows a.equals(b). If a's equals is not symmetric, swapping the arguments
        // can change the answer.
        return (a == null && b == null) || (a != null && a.equals(b));
    }
    
    /**
     * Compares the specified object to this Pair for equality. Returns
     * {@code true} if and only if the specified object is also a Pair, and both
     * values are equal to the ones from this Pair. Two values a and b are equal
     * if
     * {@code a == null ? b == null : a.equals(b)}.
     * @param o the object to compare this instance with.
     * @return {@code true} if the specified object is equal to this Pair;
     *         {@code false} otherwise.
     */
    @Override
    public final boolean equals(Object o) {
        // Only the runtime class is checked, not the type arguments. A Pair<String, String> and a
        // Pair<Object, Object> holding equal values compare equal. A null argument fails the
        // instanceof test and returns false.
        return (o instanceof Pair) &&
            valuesEqual(first, ((Pair<?, ?>) o).first) && 
            valuesEqual(second, ((Pair<?, ?>) o).second);
            
    }
    
    /**
     * Returns an integer hash code representing this Pair.
     * @return this Pair's hash code.
     */
    @Override
    public final int hashCode() {
        // The offsets +1 and +2 keep (null, x) and (x, null) from colliding when x's hash is h:
        // they hash to h+1 and h+2. Two non-null hashes 3 and 5 give 3*17+5 = 56. Large hashes
        // wrap around in int arithmetic. Because first and second are public and mutable, changing
        // them while the Pair sits in a hash-based collection breaks later lookups.
        return (first == null ? 
            (second == null ? 0 : second.hashCode() + 1) :
                (second == null ? first.hashCode() + 2 : (first.hashCode() * 17 + second.hashCode())));
    }
    
    /**
     * Make a Pair out of a singleton element, the second element will be null
     * @param <A> the first object in the tuple
     * @param <B> the second object in the tuple
     * @param value The value to use as the first element of the Pair
     * @return a new Pair object
     */
    public static <A, B> Pair<A, B> of(A value) {
        // The result compares equal to new Pair(value, null).
        return new Pair<A, B>(value, null);
    }

}
