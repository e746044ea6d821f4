package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;

// A functional unit entry together with its per-timestep cell contents
class FuWithData implements Comparable {
    String[] active;
    SymbolTableFUEntry fu;

    FuWithData(String[] active, SymbolTableFUEntry fu) {
        this.active = active;
        this.fu = fu;
    } // constructor

    public int compareTo(Object o) {
        // Ordering and equality come from the FU entry, so a null fu throws here; the placeholder
        // column with a null fu is never sorted.
        return fu.compareTo(((FuWithData)o).fu);
    } // compareTo
    
    @Override
    public boolean equals(Object o) {
        // hashCode is not overridden to match, so these objects do not behave correctly as hash
        // keys.
        return fu.equals(((FuWithData)o).fu);
    } // equals

} // class
