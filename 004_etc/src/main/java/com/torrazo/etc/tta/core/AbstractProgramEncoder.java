/*
 * Encodes a thread's instructions into uncompressed control words using one analysis pass and one
 * encode pass. During analysis, addSet records each socket whose idle field has nonzero width, in
 * first-use order, and endAnalysisPass lays those sockets out as fields of a DefaultPCW. During
 * encoding, startInstruction clears the word, addSet writes control bits, addIdle fills recorded
 * sockets with don't-care bits and endInstruction returns the bits. The decoder input map is the
 * identity because no packing is done. startAnalysisPass must run before any addIdle, since it
 * creates the socket set.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.LinkedHashSet;

public abstract class
    AbstractProgramEncoder implements IProgramEncoder
{

    private CuspLogger _log = CuspLogger.getLogger();

    private AutoSocketMap socketMap;

    private TtaThread _subProgram;

    private boolean _isAnalysis;

    private LinkedHashSet<TtaSocket> programmedSockets;

    private boolean _doneAnalysis;

    private boolean _doneEncoding;

    private IPCW _pcw;

    public int getNumberOfAnalysisPasses() {
        return 1;
    }

    @Override
    public void setThread(TtaThread thread) {
        _subProgram = thread;
    }

    public AbstractProgramEncoder(IMachine machine) {
        // The socket map comes once from the module attachment, and getSocket resolves every
        // TtaSocket through it, so the attachment must be set before the encoder is built.
        socketMap = (AutoSocketMap) machine.getModule().getAttachment(TtaModule.Info.SOCKMAP);
        _pcw = null;
        _doneAnalysis = false;
        _doneEncoding = false;
    }

    public void startAnalysisPass() {
        if (_doneAnalysis) {
            _log.warning("Calling analysis again on program encoder");
        }
        _isAnalysis = true;
        // A fresh set is made each pass. Its insertion order fixes the field order in the PCW, and
        // repeated sets of the same socket add nothing.
        programmedSockets = new LinkedHashSet<TtaSocket>();
        // Keeping the PCW null during analysis is what makes addIdle skip writing in this pass.
        _pcw = null;
    }

    public boolean endAnalysisPass() {
        _doneAnalysis = true;
        _isAnalysis = false;
        _pcw = new DefaultPCW(programmedSockets.toArray(new TtaSocket[0]), socketMap);
        _logPCW();
        return true;
    }

    private boolean _socketNeedsControlBits(ISocketInstance socket) {
        IBits fieldIdleBits = socket.getIdleFieldBits();
        boolean needsBits = ((fieldIdleBits != null) && (fieldIdleBits.getWidth() != 0));
        return (needsBits);
    }

    private void _logPCW() {
        IPCW pcw = _pcw;
        // Fields are listed from the MSB down in socket order. For a 12-bit word with sockets of
        // widths 4 and 8, the first prints 11..8 and the second 7..0.
        int MSB = pcw.getWidth() - 1;
        _log.fine("Instruction Encoding " + _subProgram.getThreadName() + ": (" + (MSB + 1) + " bits)");
        for (TtaSocket sock: pcw.getSockets()) {
            int bitWidth = sock.getWidth();
            int pcwStart = MSB;
            int pcwEnd = MSB - bitWidth + 1;
            MSB -= bitWidth;
            _log.fine("  " + pcwStart + ".." + pcwEnd + ": field " + sock.getName());
        }
    }

    public void startEncodePass() {
        if (_doneEncoding) {
            _log.warning("Calling encoding again on program encoder");
        }
        // The PCW built by endAnalysisPass is reused rather than rebuilt, so the analysis pass
        // must have ended first.
        _isAnalysis = false;
    }

    public void endEncodePass() {
        _doneEncoding = true;
    }

    public void startInstruction() {
        if (_isAnalysis) {
            // analysis:
            return;
        }
        // code:
        _pcw.setNull();
    }

    public void addMove(TtaSocket source, TtaSocket sink) {
        // Don't care about moves
    }

    public void addSet(TtaSocket sock, IBits control) {
        // Record any controlled field that is used
        ISocketInstance socket = getSocket(sock);
        if (_socketNeedsControlBits(socket)) {
            if (_isAnalysis) {
                // log (only added once)
                programmedSockets.add(sock);
            } else {
                // code
                _pcw.setPart(sock, control);
            }
        }
    }

    public void addIdle(TtaSocket sock) {
        // Mark sticky bits (with don't cares)
        ISocketInstance socket = getSocket(sock);
        // Only sockets seen in an addSet during analysis have a field in the PCW, so only they
        // receive don't-care bits.
        if (programmedSockets.contains(sock)) {
            // Programmed sticky sockets:
            if (_pcw == null) {
                //analysis: no stickies present yet
            }
            else {
                // code: set don't care bits
                IBits dontCare = new DontCareBits(socket.getIdleFieldBits().getWidth());
                _pcw.setPart(sock, dontCare);
            }
        } else {
            // idle sockets do not need codes:
            return;
        }
    }

    private ISocketInstance getSocket(TtaSocket socket) {
        return socketMap.get(socket);
    }

    public IBits endInstruction() {
        if (_isAnalysis) {
            return null;
        }
        return _pcw.getBits();
    }

    @Override
    public IPCW getPCW() {
        return _pcw;
    }

    public int[] getDecoderIOMap() {
        // Each PCW bit drives the decoder input of the same index; for example, width 3 gives {0,
        // 1, 2}.
        int[] map = new int[_pcw.getWidth()];
        for (int i = 0; i < map.length; i++) {
            map[i] = i;
        }
        return map;
    }

    public int getDecoderInWidth() {
        return _pcw.getWidth();
    }

}
