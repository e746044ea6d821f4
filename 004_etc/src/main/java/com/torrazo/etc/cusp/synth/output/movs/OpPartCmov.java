/*
 * Conditional move: a move that also names a condition socket, printed as "cmov target, source,
 * cond". It equals only another conditional move with the same three sockets. Its hash sums the
 * three socket hashes, so equal parts hash alike.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class OpPartCmov extends OpPartMov {
    private TtaSocket condSource;

    public OpPartCmov(TtaSocket target, TtaSocket source, TtaSocket condSource) { 
        super(target, source);
        this.condSource = condSource;
    }

    public void setCondSource(TtaSocket condSource) {
        this.condSource = condSource;
    }
    public TtaSocket getCondSource() { return condSource; }

    @Override
    public String toString() {
        return "cmov " + target.toString() + ", " + source.toString() + ", " + condSource.toString();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof OpPartCmov) {
            OpPartCmov other = (OpPartCmov) o;
            return source.equals(other.source) && target.equals(other.target) && condSource.equals(other.condSource);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return source.hashCode() + target.hashCode() + condSource.hashCode();
    }
}
