package com.torrazo.etc.util;

/**
 * An immutable pair of two values. Pairs are equal when both parts are equal, so a pair can be
 * used as a key of a hash map or an element of a hash set.
 *
 * @param <A> type of the first part
 * @param <B> type of the second part
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof keeps equals symmetric when a subclass is
        // involved.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return equal(first, other.first) && equal(second, other.second);
    }

    @Override
    public int hashCode() {
        // Scaling the first part keeps (a, b) and (b, a) apart in most cases. Null parts hash as
        // 0. A part changed while the pair is a hash key is no longer found.
        return 31 * hash(first) + hash(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
