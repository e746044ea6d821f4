package com.torrazo.etc.cusp.synth.output.movs;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A labelled basic block of TTA code: one instruction (OpDecl) per time step, in order.
 */
public class TtaBasicBlock {
    private String label;
    /**
     * Starts as the shared immutable empty list, so a new block has no instructions rather than a
     * null list.
     */
    private List<OpDecl> ops = Collections.emptyList();

    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }

    public void setOps(List<OpDecl> ops) {
        this.ops = ops;
    }
    public List<OpDecl> getOps() {
        return ops;
    }

   /**
    * Compares the label and the instructions position by position.
    */
   public boolean equals(TtaBasicBlock other) {
        // A null label equals only a null label.
        if(label == null ? other.label != null : !label.equals(other.label))
            return false;
        // Sizes are compared first, so j.next() in the loop never runs past the end of the other
        // block's list.
        if(ops.size() != other.ops.size())
            return false;
        Iterator<OpDecl> i = ops.iterator();
        Iterator<OpDecl> j = other.ops.iterator();
        while(i.hasNext()) {
            if(!i.next().equals(j.next()))
                return false;
        }
        return true;
    }
}
