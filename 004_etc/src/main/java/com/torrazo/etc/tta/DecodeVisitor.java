package com.torrazo.etc.tta;

import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.parse.AddressedASTNode;
import com.torrazo.etc.tta.parse.IProgramWalker;

import java.util.List;
import java.util.Map;

/**
 * This visitor will decode the instructions for a single overlay and send these
 * instructions to an IProgramWalker.
 *
 */
public class DecodeVisitor extends MovVisitor {

    /**
     * Iterate over the instructions in the overlay using the provide program walker.
     * <p>NOTE :</p> At the end, the module will be left in the state it was in
     *  when passed in.
     * @param machine A machine whose program is to be decoded
     * @param overlay A overlay whose instructions are to be decoded
     * @param walker The walker receiving the instructions
     */
    public static void visitOverlay(IMachine machine, TtaOverlay overlay, IProgramWalker walker)
    {
        visitOverlay(machine, overlay, new IProgramWalker[]{walker});
    }
    
    /**
     * @see #visitOverlay(IMachine, TtaOverlay, IProgramWalker)
     */    
    public static void visitOverlay(IMachine machine, TtaOverlay overlay,
            IProgramWalker[] walkers)
    {
        // The program attachment on the module must map each overlay to its addressed nodes.
        TtaModule module = machine.getModule();
        
        Map<TtaOverlay, List<AddressedASTNode>> program = 
            (Map<TtaOverlay, List<AddressedASTNode>>) 
                module.getAttachment(TtaModule.Info.PROGRAM);
        // holding thread
        TtaThread currentThread = null;

        // find the thread holding the overlay
        for (TtaThread thread : module.getThreads()) {
            for (TtaOverlay ov : thread.getOverlays()) {
                if (ov == overlay) {
                    currentThread = thread;
                    // Every walker is started before any of them processes ops, and each walker
                    // receives the whole node list in turn.
                    for (IProgramWalker walker : walkers) {
                        walker.startProgram(currentThread, null, null);
                        walker.startOverlay(overlay.getOverlayName());
                    }

                    List<AddressedASTNode> nodes =
                        program.get(ov);

                    for (IProgramWalker walker : walkers) {
                        for (AddressedASTNode aNode : nodes) {
                            walker.processOp(aNode);
                        }
                    }
                    
                    for (IProgramWalker walker : walkers) {
                        walker.endOverlay(overlay.getOverlayName());
                        walker.endProgram(currentThread, null, null);
                    }

                    // Only the first thread containing the overlay is visited. If no thread
                    // contains it, no walker is called at all.
                    return;
                }
            }
        }
    }

}
