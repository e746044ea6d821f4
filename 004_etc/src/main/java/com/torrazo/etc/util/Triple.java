package com.torrazo.etc.util;

/**
 * An immutable triple of values. Triples are equal when all three parts are equal, so a triple can
 * be used as a hash map key.
 *
 * @param <A> type of the first part
 * @param <B> type of the second part
 * @param <C> type of the third part
 */
public class Triple<A, B, C> {

    private final A first;
    private final B second;
    private final C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes means a subclass never equals a plain Triple, which keeps equals
        // symmetric.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Triple<?, ?, ?> other = (Triple<?, ?, ?>) o;
        return equal(first, other.first) && equal(second, other.second) && equal(third, other.third);
    }

    @Override
    public int hashCode() {
        // Null parts hash to 0. E.g. part hashes 1, 2, 3 give (31·1 + 2)·31 + 3 = 1026.
        return (31 * hash(first) + hash(second)) * 31 + hash(third);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
