/*
 * Removes each module FU that no op is bound to and no soft thread has bound, but keeps IO and PC
 * units whatever their use. An FUFinder visit first fills usedFus from op bindings, and
 * soft-thread bindings are added next. Only then are module FUs compared against the set, so all
 * collection must finish before any removal. Returns true when at least one FU was removed.
 */
package com.torrazo.etc.cusp.synth.binder;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes FUs that are bound neither to an op nor to a soft thread.
 */
public class UnusedFURemoval extends ErrorCollectedPass implements ICdfgPass
{
    static final boolean DBG = false;

    // IO and PC units are always kept
    private boolean canRemove(FunctionUnit fu)
    {
        return (!fu.isIO() && !fu.isPC());

    }

    /**
     * Filled by both the visitor and runPass and never cleared there, so a unit found used in an
     * earlier run on the same instance stays kept.
     */
    public Set<FunctionUnit> usedFus = new HashSet<FunctionUnit>();

    @Override
    public boolean runPass(ICdfg cdfg)
    {
        log.fine("Starting Unused FU Removal");
        FUFinder fuf = new FUFinder();
        fuf.visitCdfg(cdfg);

        boolean changed = false;
        for (ICdfgModule cdfgModule : cdfg.getModules())
        {
            for (ICdfgThread thread : cdfgModule.getThreads())
            {
                // Only the bound FUs of soft threads count as uses here, so a unit bound only to
                // other threads can be removed.
                if (thread.isSoft())
                {
                    for (FunctionUnit fu : thread.getBoundFus())
                    {
                        usedFus.add(fu);
                    }
                }
            }
        }

        for (ICdfgModule cdfgModule : cdfg.getModules())
        {
            for (FunctionUnit fu : cdfgModule.getFUs())
            {
                if (!usedFus.contains(fu)
                        && canRemove(fu))
                {
                    log.fine("Removing FU " + fu.getEntryName()
                            + " because it is unused", fu.getLocation());
                    fu.remove();
                    changed = true;
                }
            }
        }
        return changed;

    }

    class FUFinder extends DefaultCdfgVisitor
    {

        @Override
        public Object visitCdfgOp(ICdfgOp op)
        {
            if (op.getBoundFU() != null)
                usedFus.add(op.getBoundFU());
            return null;
        }
    }

}
