/*
 * Holds the parts issued together as one instruction. It starts with an immutable empty list, and
 * setOpParts keeps the list it is given.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpDecl  {
    private List<OpPart> opParts;

    public OpDecl() {
        this.opParts = Collections.emptyList();
    }

    public void setOpParts(List<OpPart> opPart) {
        opParts = opPart;
    }

    public List<OpPart> getOpParts() { return opParts; }

    @Override
    public String toString() {
        if(opParts == null || opParts.size() == 0) 
            return "nop";

        StringBuffer sb = new StringBuffer();
        for(OpPart part: opParts)
            sb.append(part.toString()).append(" || ");
        // Drops the trailing " || ", so two parts print as "mov a, b || idle c".
        sb.setLength(sb.length()-4);
        return sb.toString();
    }

    /**
     * Ignores order: both must have the same size, and each part must be found, by its own equals
     * and hashCode, among the other's parts.
     */
    boolean equals(OpDecl other) {
        if(opParts.size() != other.opParts.size())
            return false;

        Set<OpPart> otherParts = new HashSet<OpPart>(other.opParts);
        for(OpPart part: opParts) {
            if(!otherParts.contains(part))
                return false;
        }
        return true;
    }
}
