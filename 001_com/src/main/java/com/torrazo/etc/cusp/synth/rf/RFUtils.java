/*
 * Keeps one sizing record per memory function unit, created on first lookup and cached by its
 * symbol table entry. The record starts from the unit's DATA_WIDTH and DEPTH parameters, or -1
 * when one is absent. RFSize adds to each record's bounds while walking the variables. It then
 * reads every record back through getFuRecs and writes chosen widths into the unit with
 * setFuWidth. getTypeWidth and getTypeDepth reduce a variable's type to a bit width and a word
 * count for that walk.
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RFUtils {
    /**
     * Maps each SymbolTableFUEntry to its FuWidth record; filled only by getFuRec.
     */
    private Hashtable _fuEntryToWidth;
    private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
    
    /**
     * Mutable sizing record shared by reference, so changes made by callers persist in the cache.
     */
    public static class FuWidth {
        public SymbolTableFUEntry fuEntry;
        public FunctionUnit fu;
        
        //Sizing
        public int initialWidth;
        /**
         * initialWidth and initialDepth hold the unit's parameter values at first lookup, or -1 if
         * the parameter was missing.
         */
        public int initialDepth;
        /**
         * Widest variable width bound to the unit, raised by RFSize as it visits variables; starts
         * at 0.
         */
        public int maxWidthBound;
        /**
         * Sum of the depths of all variables bound to the unit; starts at 0.
         */
        public int totalDepthBound;
        /**
         * Start equal to the initial values, so -1 here means no width or depth has been fixed
         * yet; the setters overwrite them.
         */
        public int currentWidth;
        public int currentDepth;
    }
    
    /**
     * Copies the cached records into an array sized to the table; the order follows the
     * Hashtable's iteration and is not fixed.
     */
    public FuWidth[] getFuRecs() {
        FuWidth[] recs = new FuWidth[_fuEntryToWidth.size()];
        Set entrySet = _fuEntryToWidth.entrySet();
        Iterator i = entrySet.iterator();
        int j = 0;
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            recs[j++] = (FuWidth) e.getValue();
        }
        
        return recs;
    }
    
    /**
     * Fetches or creates the record, which adds DATA_WIDTH to the unit when it lacked one. It then
     * stores the width as a decimal string and mirrors it in currentWidth.
     */
    public void setFuWidth(int width, SymbolTableFUEntry fuEntry) {
        FuWidth w = getFuRec(fuEntry);
        
        FunctionUnit fu = w.fu;
        FUParameter param = fu.findParameter("DATA_WIDTH");
        param.setString(String.valueOf(width));
        w.currentWidth = width;
    }
    
    /**
     * Same as setFuWidth but for the DEPTH parameter and currentDepth.
     */
    public void setFuDepth(int depth, SymbolTableFUEntry fuEntry) {
        FuWidth w = getFuRec(fuEntry);
        
        FunctionUnit fu = w.fu;
        FUParameter param = fu.findParameter("DEPTH");
        param.setString(String.valueOf(depth));
        w.currentDepth = depth;
    }
    
    /**
     * Lazily builds the record on the first request for a unit; later calls return the same cached
     * object.
     */
    public FuWidth getFuRec(SymbolTableFUEntry fuEntry) {
        FuWidth w = (FuWidth) _fuEntryToWidth.get(fuEntry);
        
        if (w == null) {
            w = new FuWidth();
            w.fuEntry = fuEntry;
            w.fu = fuEntry.getFU();
        
            //Get the initial width of the RF
            FunctionUnit fu = fuEntry.getFU();
            FUParameter param = fu.findParameter("DATA_WIDTH");
            if (param == null) {
                
                // A missing parameter is written back to the unit as -1, so the unit has
                // DATA_WIDTH from here on.
                w.initialWidth = -1;
                fu.addParameter("DATA_WIDTH", String.valueOf(w.initialWidth));
                
                
                _log.severe("Function unit " + fuEntry.getEntryName() + " of type " + fu.getTypeName() + " has no "
                              + "DATA_WIDTH" + " specified so using default: " + w.initialWidth);
            }
            else w.initialWidth = param.getValue();
                        
            param = fu.findParameter("DEPTH");
            if (param == null) {
                
                w.initialDepth = -1;
                fu.addParameter("DEPTH", String.valueOf(w.initialDepth));
                
                
                _log.severe("Function unit " + fuEntry.getEntryName() + " of type " + fu.getTypeName() + " has no "
                              + "DEPTH" + " specified so using default: " + w.initialDepth);
            }
            else w.initialDepth = param.getValue();
            
                        
            // Bounds start at zero so the first bound variable always raises maxWidthBound.
            w.maxWidthBound = 0;
            w.totalDepthBound = 0;    
        
            w.currentDepth = w.initialDepth;
            w.currentWidth = w.initialWidth;
            

            _fuEntryToWidth.put(fuEntry, w);
        }
        
        return w;
    }
    
    
    public RFUtils() {
        
        _fuEntryToWidth = new Hashtable();
    }
    
    /**
     * Number of words a type occupies: a basic type is one word and an array multiplies its count
     * by its element's depth. For example, an array of 4 arrays of 8 basic values gives 8 * 4 =
     * 32.
     */
    public int getTypeDepth(SymbolTableTypeEntry t) {
        
        if (t instanceof SymbolTableArrayTypeEntry) {
            SymbolTableArrayTypeEntry at = (SymbolTableArrayTypeEntry) t;    
            int count = at.getCount();
            int subWidth = getTypeDepth(at.getSubType());
            int ret =  subWidth * count;
            return ret;
        }
        else if (t instanceof SymbolTableBasicTypeEntry) {
            return 1;
        }
        else {
            // Only arrays and basic types are understood; any other type kind stops compilation
            // through die.
            _log.die("New kind of type found and I don't know the width: " + t.getClass().toString());
        }
        
        return -1;
    }
    
    /**
     * Bit width of one word: arrays are unwrapped to their innermost basic type. For example, a
     * 16-element array of a 12-bit basic type gives width 12, while its depth is 16.
     */
    public int getTypeWidth(SymbolTableTypeEntry t) {
        if (t instanceof SymbolTableArrayTypeEntry) {
            SymbolTableArrayTypeEntry at = (SymbolTableArrayTypeEntry) t;    
            return getTypeWidth(at.getSubType());
        }
        else if (t instanceof SymbolTableBasicTypeEntry) {
            SymbolTableBasicTypeEntry bt = (SymbolTableBasicTypeEntry) t;
            BasicType basicType = bt.getBasicType();
            return basicType.getBitWidth();
        }
        else {
            _log.die("New kind of type found and I don't know the width: " + t.getClass().toString());
        }
        
        return -1;
    }
}
