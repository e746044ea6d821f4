/*
 * Part that loads a literal into a target socket, printed as "set target, value".
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class OpPartSet extends OpPart {
    private TtaSocket target;
    /**
     * Kept as unparsed text, and equals compares the strings, so values "0x1" and "1" make
     * different parts. It must be non-null before equals or hashCode is called, since both
     * dereference it.
     */
    private String value;
    /**
     * Output-only note, left out of equals and hashCode.
     */
    private String comment;

    public OpPartSet(TtaSocket target, String value) {
        this.target = target;
        this.value = value;
    }

    public void setTarget(TtaSocket target) {
        this.target = target;
    }
    public TtaSocket getTarget() { return target; }

    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() { return value; }

    public void setComment(String comment) {
        this.comment = comment;
    }
    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "set " + target.toString() + ", " + value;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof OpPartSet) {
            OpPartSet other = (OpPartSet) o;
            return value.equals(other.value) && target.equals(other.target);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return value.hashCode() + target.hashCode();
    }
}
