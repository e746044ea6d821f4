/*
 * Plain move from a source socket to a target socket, printed as "mov target, source"; the
 * constructor also takes the target first.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class OpPartMov extends OpPart {
    protected TtaSocket target, source;

    /**
     * Free text for output only. It takes no part in equals or hashCode, so two moves that differ
     * only in comment are equal.
     */
    private String comment;

    public OpPartMov(TtaSocket target, TtaSocket source) {
        this.source = source;
        this.target = target;
    }

    public void setSource(TtaSocket source) {
        this.source = source;
    }
    public TtaSocket getSource() { return source; }

    public void setTarget(TtaSocket target) {
        this.target = target;
    }
    public TtaSocket getTarget() { return target; }

    public void setComment(String comment) {
        this.comment = comment;
    }
    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "mov " + target.toString() + ", " + source.toString();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof OpPartMov) {
            OpPartMov other = (OpPartMov) o;
            return source.equals(other.source) && target.equals(other.target);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A sum does not depend on order, so a move and its reverse hash the same but stay
        // unequal.
        return source.hashCode() + target.hashCode();
    }
}
