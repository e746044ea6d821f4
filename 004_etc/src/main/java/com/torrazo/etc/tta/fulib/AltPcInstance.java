/*
 * Program-counter function unit that also takes a thread's program. setProgram stores the thread,
 * checks or fills in PC_WIDTH and PC_NUM_WORDS from the instruction count, maps LATENCY to
 * DECODE_LATENCY and names the hex and trace files. The stored thread is shared with the inner
 * VHDL adapter. That adapter repeats the width and depth check when it is built. At instantiation
 * it copies the thread's decoder input width into PCW_WIDTH, and produces no instance when that
 * width is not positive.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class AltPcInstance extends ParameterisedFUInstance implements IProgramSupplier
{
    public static final String USENEXTPC = "usenextpc";
    private static final String PCW_WIDTH = "PCW_WIDTH";
    private static final String PC_WIDTH = "PC_WIDTH";
    private static final String PC_NUM_WORDS = "PC_NUM_WORDS";
    private static final String LATENCY = "LATENCY";
    private static final String DECODE_LATENCY = "DECODE_LATENCY";
    private static final String INFER_MEMORY = "INFER_MEMORY";
    private static final String PROGRAM_FILE = "PROGRAM_FILE";
    private static final String PROGRAM_TRACE = "PROGRAM_TRACE";
    /**
     * Lower bound for the derived address width, so a program of zero or one instruction still
     * gets a one-bit counter.
     */
    private static final int MIN_ADDR_WIDTH = 1;
    /**
     * Set by setProgram or setSubProgram and read by the VHDL adapter for thread info lookups;
     * null until one of them runs.
     */
    private TtaThread _thread;

    public AltPcInstance(FUEntity entity) {
        super(entity);
    }

    @Override
    public <T> T newAdapter(Class<T> c, Object inst) {
        if (c == IFUInstance_VHDL.class) {
            return c.cast(new FU_VHDL(this));
        }
        return super.newAdapter(c, inst);
    }

    /**
     * The thread must be non-null, because _updateProgramName dereferences it and reads its first
     * overlay; the width and depth check on its own tolerates a null thread.
     */
    @Override
    public void setProgram(TtaThread thread, boolean provideProgram) {
        _thread = thread;
        _updateDepthWidth();
        _updateLatency();
        _updateProgramName();
    }
    /**
     * Only swaps the stored thread; PC_WIDTH, PC_NUM_WORDS, DECODE_LATENCY and the file names keep
     * their previous values.
     */
    public void setSubProgram(TtaThread thread){
    	_thread=thread;
    }

    /**
     * Decides whether _updateProgramName sets PROGRAM_FILE; any INFER_MEMORY value other than 0
     * makes this false.
     */
    @Override
    public boolean containsProgram() {
        return getParameterIntValue(INFER_MEMORY) == 0;
    }

    /**
     * A parameter value of -1 is treated as unset and replaced by what the thread needs; a fixed
     * size below that need logs and throws Error, one above it only warns. Both parameters are
     * written back at the end, even when unchanged or when no thread is set.
     */
    private void _updateDepthWidth() {
        CuspLogger _log = CuspLogger.getLogger();
        int width = getParameterIntValue(PC_WIDTH);
        int depth = getParameterIntValue(PC_NUM_WORDS);

        // Check program
        int actualDepth = -1, actualWidth = -1;
        if (_thread != null) {
            // The loop below picks the smallest width w, starting at MIN_ADDR_WIDTH, with 2^w at
            // least the instruction count: 5 instructions try 1 (2<5), then 2 (4<5), and stop at 3
            // (8); 4 instructions give 2.
            actualDepth = _thread.getNumInstrs();
            // calc needed width.
            for (actualWidth = MIN_ADDR_WIDTH; 1 << actualWidth < actualDepth; ++actualWidth); //empty body
        }

        // Check width
        if (actualWidth == -1) { // Is not inferred default.
            // Any width is ok.
        } else {
            if (width == -1) {
                width = actualWidth;
            }
            if (width == -1) {
                String errorMessage = "Program " + getName() + " does not have " + PC_WIDTH + " defined !";
                _log.severe(errorMessage);
                throw new Error(errorMessage);
            }
            // Example: PC_WIDTH fixed to 2 with a 5-instruction program, which needs 3, throws;
            // fixed to 4 it only warns below.
            if (width < actualWidth) {
                String errorMessage = "Program " + getName() + " has width (" + PC_WIDTH + ") fixed to " + width + " but program requires " + actualWidth + "!";
                _log.severe(errorMessage);
                throw new Error(errorMessage);
            }
            if (width > actualWidth) {
                String warnMessage = "Program " + getName() + " has width (" + PC_WIDTH + ") fixed to " + width + " but program only requires " + actualWidth + "!";
                _log.warning(warnMessage);
            }
        }

        // Check depth
        if (actualDepth == -1) { // Is not inferred default.
            // Any depth + width is ok.
        } else {
            if (depth == -1) {
                depth = actualDepth;
            }
            if (depth == -1) {
                depth = (int) (Math.pow(2, width));
            }
            if (depth == -1) {
                String errorMessage = "Program " + getName() + " does not have " + PC_NUM_WORDS + " defined !";
                _log.severe(errorMessage);
                throw new Error(errorMessage);
            }
            if (depth < actualDepth) {
                String errorMessage = "Program " + getName() + " has depth (" + PC_NUM_WORDS + ") fixed to " + depth + " but program requires " + actualDepth + "!";
                _log.severe(errorMessage);
                throw new Error(errorMessage);
            }
            if (depth > actualDepth) {
                String warnMessage = "Program " + getName() + " has depth (" + PC_NUM_WORDS + ") fixed to " + depth + " but program only requires " + actualDepth + "!";
                _log.warning(warnMessage);
            }
        }

        // Update fields.
        setParameter(PC_NUM_WORDS, String.valueOf(depth));
        setParameter(PC_WIDTH, String.valueOf(width));
    }

    private void _updateLatency() {
        int latency = getParameterIntValue(LATENCY);
        // Update decode latency
        int decode_latency;
        // LATENCY 1 gives decoder latency 1, 2 and 3 both give 2, 4 gives 3, and any other value
        // gives -1.
        switch (latency) {
            case 1: decode_latency = 1; break;
            case 2: decode_latency = 2; break;
            case 3: decode_latency = 2; break;
            case 4: decode_latency = 3; break;
            default: decode_latency = -1; break;
        }
        setParameter(DECODE_LATENCY, String.valueOf(decode_latency));
        
    }

    private void _updateProgramName() {
        // Only the thread's first overlay names the files, so machine m, thread t and overlay o
        // give m_t_o.hex and m_t_o.trace; the trace name is always set, the program file only when
        // containsProgram holds.
        String threadName = _thread.getThreadName();
        String overlayName = _thread.getOverlays()[ 0 ].getOverlayName();
        String programName = getMachine().getName() + '_' + threadName + '_' + overlayName + ".hex";
        final String traceName = getMachine().getName() + '_' + threadName + '_' + overlayName + ".trace";
        
        setParameter(PROGRAM_TRACE, traceName);
        if (containsProgram()) {
            setParameter(PROGRAM_FILE, programName);
        }
    }

    private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
        public FU_VHDL(IFUInstance fu) {
            super(fu);
            // Re-runs the width and depth check with whatever thread is stored at this moment;
            // with none it just writes the current values back.
            _updateDepthWidth();
        }

        /**
         * A decoder input width of 0 or less makes this return false for the thread's component.
         */
        @Override
        public boolean prepareComponent(IMachine_VHDL machine, EntityInfo info) {
            int pcwWidth = getMachine().getThreadInfo(_thread).getDecoderInWidth();
            return pcwWidth > 0;
        }

        @Override
        public AST createInstantiation(IMachine_VHDL machine, AST entity, AST body, String componentName) {
            int pcwWidth = getMachine().getThreadInfo(_thread).getDecoderInWidth();
            if (pcwWidth <= 0) {
                return null;
            }
            // Set before delegating, so PCW_WIDTH holds the thread's decoder width by the time the
            // superclass builds the instantiation.
            setParameter(PCW_WIDTH, pcwWidth);
            return super.createInstantiation(machine, entity, body, componentName);

        }
    }

}
