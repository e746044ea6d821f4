/*
 * Pairs one clock port with one reset port to form a clock domain, ordered first by clock and then
 * by reset so domains can key a sorted map.
 */
package com.torrazo.etc.cusp.language.entity;

public class ScEntityDomain implements Comparable {
    private ScEntityPort clock;
    private ScEntityPort reset;
    private boolean mainDomain;

    public ScEntityDomain(ScEntityPort clock, ScEntityPort reset, boolean mainDomain) {
        this.clock = clock;
        this.reset = reset;
        this.mainDomain = mainDomain;
    }

    @Override
    public int compareTo(Object o) {
        // The cast makes comparison with any other type throw ClassCastException, and mainDomain
        // is ignored, so domains with equal clock and reset compare equal whatever their flag.
        ScEntityDomain other = (ScEntityDomain) o;
        int rc = clock.compareTo(other.clock);
        if (rc == 0)
            rc = reset.compareTo(other.reset);
        return rc;
    }

    public ScEntityPort getClock() {
        return clock;
    }

    public ScEntityPort getReset() {
        return reset;
    }

    public boolean isMainDomain() {
        return mainDomain;
    }

    @Override
    public String toString() {
        return clock + "/" + reset;
    }
}
