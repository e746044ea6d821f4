/*
 * Removes module instances that are flagged for deletion when unused and that no mov, cmov or set
 * part references as target, source or condition source. CollectUsed starts from the set of
 * flagged instances and clears the flag on each one it sees referenced. IdleRemover then drops
 * idle parts that target instances still in that set. Last, the instance list is rebuilt without
 * the instances that are still flagged. The two visitors share one set, so collection must finish
 * before idle removal starts.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DeleteUnusedEntities implements IMachinePass {

    private CuspLogger _log = CuspLogger.getLogger();

    @Override
    public void runPass(TtaModule module) {
        
        CollectUsed cu = new CollectUsed();
        
        // Only flagged instances become candidates; unflagged instances are never removed, whether
        // or not they are referenced.
        for (TtaInstance instance : module.getInstances()) {
            if (instance.isDeleteUnused())
                cu.unused.add(instance);
        }
        
        // After this visit, the set and the flags hold only the flagged instances that nothing
        // references.
        cu.visitModule(module);
        
        IdleRemover ir = new IdleRemover(cu.unused);
        ir.visitModule(module);
        
        LinkedList<TtaInstance> newDecls = new LinkedList<TtaInstance>();
        // Any instance whose flag is still set at this point is dropped, so idle parts must
        // already be gone from the op declarations.
        for (TtaInstance instance : module.getInstances()) {
            if (!instance.isDeleteUnused()) {
                newDecls.add(instance);
            } else
                _log.fine("Removing unused entity " + instance.getName());
        }
        
        module.setInstances(newDecls);
    }
    
    private class CollectUsed extends MovVisitor {
        
        Set<TtaInstance> unused = new HashSet<TtaInstance>();
        
        @Override
        public void visitCmov(OpPartCmov mov) {
            _visitSocket(mov.getTarget());
            _visitSocket(mov.getSource());
            _visitSocket(mov.getCondSource());
        }

        @Override
        public void visitMov(OpPartMov mov) {
            _visitSocket(mov.getTarget());
            _visitSocket(mov.getSource());
        }

        @Override
        public void visitSet(OpPartSet set) {
            _visitSocket(set.getTarget());
        }
        
        /**
         * Clearing the flag and the set entry together keeps them in step, and a repeated
         * reference is a no-op. For example, an instance used only as a cmov condition source is
         * kept.
         */
        private void _visitSocket(TtaSocket sock) {
            TtaInstance instance = sock.getInstance();
            if (unused.contains(instance)) {
                instance.setDeleteUnused(false);
                unused.remove(instance);
            }
        }
    }
        
    private class IdleRemover extends MovVisitor {

        Set<TtaInstance> unused;
        
        public IdleRemover(Set<TtaInstance> unused) {
            this.unused = unused;
        }
        
        @Override
        public void visitOpDecl(OpDecl opDecl) {
            List<OpPart> parts = opDecl.getOpParts();
            
            List<OpPart> newParts = new ArrayList<OpPart>(parts.size());
            // Non-idle parts are copied unchanged and stay in their original order.
            for (OpPart part : parts) {
                if (part instanceof OpPartIdle) {
                    OpPartIdle idle = (OpPartIdle) part;
                    TtaSocket sock = idle.getTarget();
                    if (!unused.contains(sock.getInstance()))
                        newParts.add(part);
                } else
                    newParts.add(part);
            }
            
            opDecl.setOpParts(newParts);
        }
    }
}
