/*
 * Builds a TTA module by hand from a register r and two constant instances holding 5 and 9, plus
 * one thread with two overlays. Each overlay's only instruction moves a different constant's q to
 * r.d. After ConstantMuxOptimiser.runPass, each overlay's instruction must contain an OpPartSet
 * carrying that overlay's own value: 5 in the first and 9 in the second, even though both moves
 * sit in the same block and instruction position and share a destination.
 */
package com.torrazo.etc.tta.passes;

import static org.junit.Assert.assertEquals;

import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The optimiser replaces the constants moved to a socket by one immediate set per move. */
public class ConstantMuxOptimiserTest
{
    /**
     * generics alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException at
     * generics[i + 1]. A repeated name keeps its last value, and the LinkedHashMap keeps the
     * generics in the order given.
     */
    private static TtaInstance instance(String name, String entity, String... generics)
    {
        TtaInstance instance = new TtaInstance(name, FUEntity.find(entity));
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < generics.length; i += 2) {
            map.put(generics[i], generics[i + 1]);
        }
        instance.setGenerics(map);
        return instance;
    }

    /** An overlay of one instruction, moving source to dest. */
    private static TtaOverlay overlay(String name, TtaSocket dest, TtaSocket source)
    {
        OpDecl op = new OpDecl();
        // The single move is copied into a modifiable ArrayList, which, unlike the singleton list,
        // lets the op's parts be added to or replaced.
        op.setOpParts(new ArrayList<OpPart>(Collections.singletonList(new OpPartMov(dest, source))));
        TtaBasicBlock block = new TtaBasicBlock();
        block.setOps(Collections.singletonList(op));
        TtaOverlay overlay = new TtaOverlay(name);
        overlay.setBasicBlocks(Collections.singletonList(block));
        return overlay;
    }

    /**
     * Looks only at the first op of the first block, which is all overlay builds. It returns the
     * first set part's value, or null when the pass left no set, which makes the assertions fail
     * showing null.
     */
    private static String setValue(TtaOverlay overlay)
    {
        for (OpPart part : overlay.getBasicBlocks().get(0).getOps().get(0).getOpParts()) {
            if (part instanceof OpPartSet) {
                return ((OpPartSet) part).getValue();
            }
        }
        return null;
    }

    @Test
    public void overlaysKeepTheirOwnConstants()
    {
        CuspFlowState.prepareForRegtest();
        // a logger of its own, so errors logged by earlier tests do not stop the pass
        CuspFlowState.setLogger(null, null, null);
        // r is an 8-bit register. Both constants are 8 wide and differ only in VALUE, so a shared
        // set would show up as the same value in both overlays.
        TtaInstance reg = instance("r", "alt_reg", "WIDTH", "8");
        TtaInstance five = instance("five", "@constant", "WIDTH", "8", "VALUE", "5");
        TtaInstance nine = instance("nine", "@constant", "WIDTH", "8", "VALUE", "9");
        TtaModule module = new TtaModule();
        module.setInstances(new ArrayList<TtaInstance>(Arrays.asList(reg, five, nine)));
        // the same instruction of each overlay moves a different constant to r.d
        TtaOverlay first = overlay("first", reg.getSocket("d"), five.getSocket("q"));
        TtaOverlay second = overlay("second", reg.getSocket("d"), nine.getSocket("q"));
        TtaThread thread = new TtaThread("thread_0", "pc", "dec");
        thread.setOverlays(new TtaOverlay[] { first, second });
        module.setThreads(Collections.singletonList(thread));

        // The pass gets the whole module and reaches the overlays through the module's single
        // thread.
        new ConstantMuxOptimiser().runPass(module);
        assertEquals("5", setValue(first));
        assertEquals("9", setValue(second));
    }
}
