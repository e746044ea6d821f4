package com.torrazo.etc.util;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A partly specified truth table of a one-bit function of an index: entry i holds the value of
 * the function at index i, and entries never set are "wild" (don't care). Used to find on which
 * index bits a table output really depends, i.e. how many LUT inputs it needs.
 */
public class WildBitSet {

    private final BitSet values = new BitSet();
    private final BitSet defined = new BitSet();
    /** Number of entries of the table; grows when a later entry is set. */
    private int size;

    /**
     * @param size number of entries the table is expected to hold (it grows as entries are set)
     */
    public WildBitSet(int size) {
        // A negative size is taken as 0.
        this.size = Math.max(size, 0);
    }

    /**
     * Defines entry index of the table as value.
     */
    public void set(int index, boolean value) {
        // Setting an entry defines it even when value is false.
        defined.set(index);
        values.set(index, value);
        if (index >= size) {
            size = index + 1;
        }
    }

    /**
     * The index bits the function depends on, choosing the wild entries so that as few bits as
     * possible are needed: bit b is set when the defined entries cannot be told apart without
     * index bit b. Entries beyond the highest defined one are wild as well.
     */
    public BitSet getLutMaskDependencies() {
        // E.g. a highest defined index of 5 gives length 6 and 3 bits. With no defined entry there
        // are 0 bits and an empty result.
        int bits = bitsFor(defined.length());
        // 1 << 31 would overflow, so 31 bits take every bit.
        int mask = (bits >= 31) ? -1 : (1 << bits) - 1;
        // Greedy from the highest bit down: bit b is dropped when the defined entries stay
        // consistent without it. For example, with 0→0, 1→1, 2→0, 3→1, bit 1 is dropped and bit 0
        // stays, giving {0}.
        for (int b = bits - 1; b >= 0; b--) {
            int reduced = mask & ~(1 << b);
            if (representatives(reduced) != null) {
                mask = reduced;
            }
        }
        BitSet result = new BitSet();
        for (int b = 0; b < bits; b++) {
            if ((mask & (1 << b)) != 0) {
                result.set(b);
            }
        }
        return result;
    }

    /**
     * A fully specified table of the same size that agrees with every defined entry and depends
     * only on the index bits of {@link #getLutMaskDependencies()}; entries no defined entry
     * decides are 0.
     */
    public WildBitSet getOptimisedBitSet() {
        BitSet deps = getLutMaskDependencies();
        int mask = 0;
        for (int b = deps.nextSetBit(0); b >= 0; b = deps.nextSetBit(b + 1)) {
            mask |= 1 << b;
        }
        // Never null here, because getLutMaskDependencies only accepts masks that pass this check.
        Map<Integer, Boolean> reps = representatives(mask);
        WildBitSet result = new WildBitSet(size);
        for (int i = 0; i < size; i++) {
            // A class with no defined entry gives 0.
            Boolean value = reps.get(i & mask);
            result.set(i, value != null && value);
        }
        return result;
    }

    /**
     * The table as a non-negative number: bit i is entry i (wild entries are 0).
     */
    public BigInteger toBigInteger() {
        BigInteger result = BigInteger.ZERO;
        // Wild entries were never set in values, so they read as 0.
        for (int i = values.nextSetBit(0); i >= 0; i = values.nextSetBit(i + 1)) {
            result = result.setBit(i);
        }
        return result;
    }

    /**
     * The value of each class of defined entries that agree on the index bits of mask, or null
     * when two entries of one class differ (the bits of mask do not suffice).
     */
    private Map<Integer, Boolean> representatives(int mask) {
        Map<Integer, Boolean> reps = new HashMap<Integer, Boolean>();
        for (int i = defined.nextSetBit(0); i >= 0; i = defined.nextSetBit(i + 1)) {
            Boolean value = Boolean.valueOf(values.get(i));
            // Entries are in one class when they agree on the bits of mask, i.e. have equal i &
            // mask.
            Boolean old = reps.put(i & mask, value);
            if (old != null && !old.equals(value)) {
                return null;
            }
        }
        return reps;
    }

    /** Index bits needed to address entries 0 .. length-1. */
    private static int bitsFor(int length) {
        int bits = 0;
        // Capped at 31 so the shift stays within int. E.g. length 6 gives 3, and length 0 or 1
        // gives 0.
        while (bits < 31 && (1 << bits) < length) {
            bits++;
        }
        return bits;
    }
}
