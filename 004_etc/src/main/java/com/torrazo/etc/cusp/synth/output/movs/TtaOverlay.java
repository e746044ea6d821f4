/*
 * Holds a named overlay as an ordered list of basic blocks plus an instruction count.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A container for a piece of generated
 * assembly from a TTA program.
 */
public class TtaOverlay {
    private String overlayName;
    /**
     * Starts as an immutable empty list; setBasicBlocks keeps the caller's list.
     */
    private List<TtaBasicBlock> basicBlock = Collections.emptyList();
    /**
     * Stored as given; equals ignores it.
     */
    private int numInstrs;

    public TtaOverlay(String name) {
        overlayName = name;
    }

    public String getOverlayName() {
        return overlayName;
    }

    public void setBasicBlocks(List<TtaBasicBlock> basicBlock) {
        this.basicBlock = basicBlock;
    }
    public List<TtaBasicBlock> getBasicBlocks() {
        return basicBlock;
    }

    public void setNumInstrs(int numInstrs) {
        this.numInstrs = numInstrs;
    }
    public int getNumInstrs() {
        return numInstrs;
    }

   /**
    * Names must match first. Blocks are then compared pairwise in order using
    * TtaBasicBlock.equals, so the same blocks in another order are unequal.
    */
   public boolean equals(TtaOverlay other) {
        if(!overlayName.equals(other.overlayName))
            return false;
        if(basicBlock.size() != other.basicBlock.size())
            return false;
        Iterator<TtaBasicBlock> i = basicBlock.iterator();
        Iterator<TtaBasicBlock> j = other.basicBlock.iterator();
        while(i.hasNext()) {
            if(!i.next().equals(j.next()))
                return false;
        }
        return true;
    }
}
