/*
 * Walks a parsed module depth-first, from each thread through its overlays and basic blocks down
 * to every part of every op, and then over the module's transports. visitOpDecl sends each part to
 * the hook for its runtime type. Every hook is empty here, so a subclass overrides only the ones
 * it needs. Parts of none of the four listed types are passed over silently.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.List;

public class MovVisitor {
    public void visitModule(TtaModule module) {
        if(module.getThreads() != null) {
            for(TtaThread thread: module.getThreads())
                visitSubProgram(thread);
        }
        
        if(module.getTransports() != null) {
            for(TtaTransport transport: module.getTransports())
                visitTransport(transport);
        }

        // Errors are checked once, after the whole walk. Hooks that log through the shared logger
        // rather than throw therefore let every thread and transport be visited before the single
        // abort. Any nonzero count triggers the throw, whatever logged it.
        CuspLogger log = CuspLogger.getLogger();
        if(log.getErrorCount() > 0) 
            throw new CuspInternalError("There were errors when running " + 
                    getClass().getSimpleName() + 
                    " on the '" + module.getMachineName() + "' module.");
    }

    public void visitSubProgram(TtaThread subProgram) {
        if(subProgram.getOverlays() != null) {
            for(TtaOverlay overlay: subProgram.getOverlays()) {
                visitOverlay(overlay);
            }
        }
    }

    public void visitOverlay(TtaOverlay overlay) {
        if(overlay.getBasicBlocks() != null) {
            for(TtaBasicBlock bb: overlay.getBasicBlocks()) {
                visitBasicBlock(bb);
            }
        }
    }

    public void visitBasicBlock(TtaBasicBlock basicBlock) {
        // Unlike the levels above, this op list is not null-checked, so getOps must return a list.
        List<OpDecl> ops = basicBlock.getOps();
        for(OpDecl op: ops) 
            visitOpDecl(op);
    }
    
    public void visitOpDecl(OpDecl opDecl) {
        for(OpPart part: opDecl.getOpParts()) {
            // OpPartCmov extends OpPartMov, so it must be checked first
            if(part instanceof OpPartCmov) {
                OpPartCmov mov = (OpPartCmov) part;
                visitCmov(mov);
            } else if(part instanceof OpPartMov) {
                OpPartMov mov = (OpPartMov) part;
                visitMov(mov);
            } else if(part instanceof OpPartSet) {
                OpPartSet set = (OpPartSet) part;
                visitSet(set);
            } else if(part instanceof OpPartIdle) {
                OpPartIdle idle = (OpPartIdle) part;
                visitIdle(idle);
            }
        }
    }

    public void visitSet(OpPartSet set) {
    }

    public void visitCmov(OpPartCmov mov) {
    }

    public void visitMov(OpPartMov mov) {
    }

    public void visitIdle(OpPartIdle idle) {
    }


    public void visitTransport(TtaTransport transport) {
    }
}
