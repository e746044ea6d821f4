/*
 * Collects every FU entry that some op in the CDFG is bound to, then checks each FU entry found
 * from the root scope of the symbol table. An entry that no op uses and that is neither IO nor PC
 * is removed from its scope, together with its variables and SSA variables. The finder visitor
 * must run over the whole CDFG before any removal, because its set is the only record of which FUs
 * are in use.
 */
package com.torrazo.etc.cusp.synth.binder;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.HashSet;

public class UnusedFURemoval extends ErrorCollectedPass {
    
    static final boolean DBG = false;
    
    public UnusedFURemoval(){
	    super("com.torrazo.etc.cusp.synth");
    }

    /**
     * Returns false for IO or PC units, so these are kept even when no op is bound to them.
     */
    private boolean canRemove(SymbolTableFUEntry stfu){
	    FunctionUnit fu = stfu.getFU();
	    return (!fu.isIO() && !fu.isPC());
    }

    public void removeFUs(ICdfg cdfg){
	    log.fine("Starting Unused FU Removal");
	    FUFinder fuf = new FUFinder();
	    fuf.visitCdfg(cdfg);

	    SymbolTableScope scope = cdfg.getSymbolTable().getRootScope();
	    SymbolTableFUEntry[] allFUs = scope.findAllFus();
	    for (int i = 0; i<allFUs.length; i++) {
			SymbolTableFUEntry fu = allFUs[i];

			// An FU counts as unused only if no visited op had it as its bound FU.
			if (!fuf.FUs.contains(fu)) {
			    if (canRemove(fu)) {
				// remove the fu
				
				// remove its variables
				SymbolTableVarEntry[] vars = scope.findAllFUVars(fu);
					for (int j = 0; j<vars.length; j++) {
					    vars[j].getScope().remove(vars[j].getEntryName());
					}
				
				// remove its SSA variables
				SymbolTableSSAEntry[] ssas = scope.findAllSSAVars(fu);
					for (int j = 0; j<ssas.length; j++) {
					    ssas[j].getScope().remove(ssas[j].getEntryName());
					}
				
				// finally remove itself
				fu.getScope().remove(fu.getEntryName());
			    }
		    }
	    }

	    reportState("Unused FU Removal");
    }

    class FUFinder extends DefaultCdfgVisitor {
	    public HashSet FUs = new HashSet();
    
	    /**
	     * Ops with no bound FU add nothing, and an FU bound to several ops is stored once, since
	     * the set ignores duplicates.
	     */
	    public Object visitCdfgOp(ICdfgOp op) {
	    	if (op.getBoundFU()!=null) {
	    		SymbolTableFUEntry FU = op.getBoundFU();
	    		FUs.add(FU);
	    	}
	    		return null;
	    }
    }
}
