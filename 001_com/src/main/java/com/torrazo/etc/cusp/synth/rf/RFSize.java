package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**Loop through the entries in the symbol table. For each RF variable found, record its
 * width. 
 * 
 *         TODO - if a struct/tuple of different widths is found (i.e. (bit [4], bit [8])) then
 *              - this code will not catch this. Need to go one level deeper.
 */
public class RFSize {

    private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
    private RFUtils _utils;

        private int _errorCount;
    private int _warnCount;
    
    public RFSize(RFUtils utils) {
        _utils = utils;
    }
    
    /**
     * Entry point for one design. Counters are reset here so a reused instance does not carry
     * errors over from an earlier run; any error or warning recorded makes the run die after
     * sizing.
     */
    public void sizeRegisterFiles(ICdfg c) {
        
        _errorCount = 0;
        _warnCount = 0;
        _log.fine("Starting sizing register files for variables assigned");
        
        SymbolTableScope s = c.getSymbolTable().getRootScope();
        _computeSizes(s);
        
        // Sizing runs only after every scope has been walked, because maxWidthBound and
        // totalDepthBound must already hold the totals over all variables bound to each memory.
        _sizeFiles();
        _log.fine(_errorCount + " errors and " + _warnCount + " warnings during Register File Sizing");
        if (_errorCount > 0) _log.die("Abandoning compilation as there were errors during Register File Layout");
        // Warnings are treated as fatal just like errors, though nothing shown in this class
        // increments _warnCount.
        if (_warnCount > 0) _log.die("Abandoning compilation as there were warnings during Register File Layout");
    }
    
    /**Go through the RFs info structures and set the sizes of the memories using
     * recorded info.
     *
     */
    private void _sizeFiles() {
        // Records exist only for memories that had at least one variable bound, since getFuRec
        // creates them on first use in _computeSizes.
        RFUtils.FuWidth[] recs = _utils.getFuRecs();
        for (int i = 0; i < recs.length; i++) {
            RFUtils.FuWidth rec = recs[i];
            
            //Test if we need to set the RFs width. If currentWidth is -1 then that means that
            //   we do need to set it
            
            
            if (rec.currentWidth == -1) {
                
                //If the maxWidthBound is 0 then no variables were found bound to this
                //memory so we set it to the minimum of 2 bits
                if (rec.maxWidthBound < 2) {
                    // A memory is never sized below 2 bits, so a recorded width of 0 or 1 is
                    // raised to 2.
                    rec.maxWidthBound = 2;
                }
                
                
                // setFuWidth also updates rec.currentWidth, so the comparison below sees the width
                // just written.
                _utils.setFuWidth(rec.maxWidthBound, rec.fuEntry);
                
                _log.fine("Setting width of memory " + rec.fuEntry.getEntryName() + " to " + rec.maxWidthBound);
            }
            
            // This only logs at fine level and does not count an error; after a width was set
            // above it cannot be true, because currentWidth then equals maxWidthBound.
            if (rec.maxWidthBound > rec.currentWidth) {
                _log.fine("Cannot continue as memory " + rec.fuEntry.getEntryName() + " of width " + 
                      rec.currentWidth + " has variables bound of width " + rec.maxWidthBound);
            }
            
            
            //TODO any other depth checks?
            _log.fine("The total number of words assigned to memory " + rec.fuEntry.getEntryName() + " is "
                    + rec.totalDepthBound);
        }
    }
    
    /**
     * Walks the scope tree depth first, children before the scope's own entries. Child scopes are
     * visited from the highest index down.
     */
    private void _computeSizes(SymbolTableScope s) {
        
        //First recurse and do the child scopes
        for (int i = s.getChildScopes() - 1; i >= 0; i--) {
            SymbolTableScope c = s.getChildScope(i);
            _computeSizes(c);
        }
        
        //Now recurse through the current scopes entries checking for RF variables
        SymbolTableEntry[] entries = s.getEntries();
        for (int i = 0; i < entries.length; i++) {
            SymbolTableEntry entry = entries[i];
            if (entry instanceof SymbolTableVarEntry) {
                SymbolTableVarEntry var = (SymbolTableVarEntry) entry;
                // Only variables bound to a function unit whose FU reports isMem are counted;
                // other entries are skipped.
                SymbolTableFUEntry e = var.getBoundFU();
                
                //If this is RF variable
                if ((e != null) && (e.getFU().isMem())) {
                    // Creates the record on first sight of this memory, reading its DATA_WIDTH and
                    // DEPTH parameters once.
                    RFUtils.FuWidth rec = _utils.getFuRec(e);
                    
                    //From the the variable:
                    //-----------------------
                    SymbolTableTypeEntry varTypeEntry = var.getVarType();
                    
                    //Record the width
                    int width = _utils.getTypeWidth(varTypeEntry);
                    // Depth is the number of words the variable takes: 1 for a basic type, the
                    // product of the counts for arrays, e.g. bit[8][4][3] gives 12.
                    int depth = _utils.getTypeDepth(varTypeEntry);
                    
                    //If the width is the widest yet found
                    if (width > rec.maxWidthBound) {
                        rec.maxWidthBound = width;
                    }
                    
                    //Check the memory isn't too small
                    if (rec.initialWidth != -1) {
                        // When DATA_WIDTH was given, every bound variable must fit; e.g. a 16-bit
                        // variable on an 8-bit memory counts one error. With -1 (unset) no check
                        // is made and the width is chosen later.
                        if (!(width <= rec.initialWidth)) {
                            _errorCount++;
                            _log.severe("Cannot bind variable " + var.getEntryName() + 
                                    " to memory as type too wide (" + width + " > " + rec.initialWidth + ")",
                                    var.getLocation());
                        }
                    }
                    
                    //Record the depth
                    rec.totalDepthBound = rec.totalDepthBound + depth; 
                }
            }
        }
        
        
    }
    
}
