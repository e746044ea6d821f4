/*
 * Part naming only a target socket, printed as "idle target". Equality and hash depend on that
 * socket alone, and getComment always returns null.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class OpPartIdle extends OpPart {
    private TtaSocket target;

    public OpPartIdle(TtaSocket target) {
        this.target = target;
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
    public TtaSocket getTarget() { return target; }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String toString() {
        return "idle " + target.toString();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof OpPartIdle) {
            OpPartIdle other = (OpPartIdle) o;
            return target.equals(other.target);
        }
        return false;
    }
}
