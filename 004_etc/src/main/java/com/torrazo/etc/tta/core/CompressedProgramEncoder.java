/*
 * Encodes a thread's instructions into compressed control words using two analysis passes and one
 * encode pass, tracked by a START, ANAL1, ANAL2, CODE state machine. Pass one only records which
 * sockets need control bits, then builds the PCW and an instruction packer sized to it. Pass two
 * fills the PCW for each instruction, logs it and feeds it to the packer; at its end the packer
 * yields the decoder input map and the compressed width. The encode pass packs each full PCW
 * through that map. A third analysis pass, or an encode pass before both analyses, throws an
 * Error.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IInstructionPacker;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.LinkedHashSet;
import java.util.Set;

public class
    CompressedProgramEncoder implements IProgramEncoder
{

    private CuspLogger _log = CuspLogger.getLogger();

    private AutoSocketMap socketMap;

    private enum State { START, ANAL1, ANAL2, CODE };

    private State _state;

    /**
     * Instruction counter used for log lines. It is reset to -1 at each analysis pass and
     * incremented by startInstruction, so the first instruction is numbered 0.
     */
    private int _pc;

    private TtaThread _subProgram;

    private Set<TtaSocket> programmedSockets;

    private IPCW _pcw;

    private IInstructionPacker _instPacker;

    /**
     * Holds one entry per PCW bit, naming the compressed bit that drives it, an inverted bit
     * offset by NOT, or a stuck-at constant.
     */
    private int[] decoderIOMap;

    private int compressedWidth;


    public CompressedProgramEncoder(IMachine machine) {
        socketMap = (AutoSocketMap) machine.getModule().getAttachment(TtaModule.Info.SOCKMAP);
        _pcw = null;
        _state = State.START;
    }

    @Override
    public void setThread(TtaThread thread) {
        _subProgram = thread;
    }

    public int getNumberOfAnalysisPasses() {
        return 2;
    }

    public void startAnalysisPass() {
        switch (_state) {
        case START:
            programmedSockets = new LinkedHashSet<TtaSocket>();
            _state = State.ANAL1;
            break;
        case ANAL1:
            _state = State.ANAL2;
            // log packing results of first analysis
            _log.fine("Uncompressed instruction word");
            break;
        default:
            String errorMessage = "Program Encoder run too many times";
            _log.severe(errorMessage);
            throw new Error(errorMessage);
        }

        _pc = -1;
    }

    public boolean endAnalysisPass() {

        switch (_state) {
        case ANAL1:
            // The PCW is built only here because its fields are the sockets pass one recorded.
            // Since _pcw stays null through pass one, addSet and addIdle write nothing in that
            // pass.
            _pcw = new DefaultPCW(programmedSockets.toArray(new TtaSocket[0]), socketMap);
            _instPacker = new DefaultInstructionPacker();
            _instPacker.startInstructionPacker(_pcw.getWidth());
            break;

        case ANAL2:
            // The packer's constant, equal and inverse bit findings from pass two decide the
            // decoder map.
            _instPacker.buildDecoderIOMap( _instPacker.getStuckAtZero(),
                _instPacker.getStuckAtOne(), _instPacker.getSameAs(),
                _instPacker.getOppositeOf()
            );

            decoderIOMap = _instPacker.getDecoderIOMap();
            compressedWidth = _instPacker.getInstLength();

            logDecoderIOMap(decoderIOMap, compressedWidth);

            // Every PCW bit needs a map entry; otherwise encoding aborts with a CuspError.
            if (decoderIOMap.length != _pcw.getWidth()) {
                CuspError error = new CuspError("Bad width for decoder map");
                throw error;
            }
            break;
        }

        return true;
    }

    /**
     * Prints the map in five staggered rows, one per bit position modulo 5, under a top row
     * holding only separators. Each five-wide entry shows the compressed bit, counted from the
     * compressed MSB, that drives that PCW bit, with '!' if inverted or LO/HI for a constant. The
     * padding puts bit msb at column 1 and each lower bit one column further right. With width 12,
     * row 1 holds bits 11, 6, 1 after one space, and row 0 holds bits 10, 5, 0 after two.
     */
    private void logDecoderIOMap(int[] decoderMap, int encWidth) {
        int length = decoderMap.length;
        int msb = length - 1;
        int encMsb = encWidth - 1;

        for (int row = 5; row >= 0 ; row--) {
            StringBuffer sb = new StringBuffer();
            sb.append("         ");
            sb.setLength( 1 + (length + 4 - row)%5 );
            int last = row%5;
            int first = last;
            while (first + 5 < length ) {
                first += 5;
            }

            for ( int i = first; i >= 0; i -= 5 ) {
                if (row < 5 && i <= msb) {
                    int id = decoderMap[msb - i];
                    String source;
                    if (id == IInstructionPacker.StuckAtZERO ) {
                        source = "LO";
                    } else if ( id == IInstructionPacker.StuckAtONE ) {
                        source = "HI";
                    } else if ( id >= IInstructionPacker.NOT ) {
                        source = "!" + Integer.toString(encMsb - (id -IInstructionPacker.NOT));
                    } else {
                        source = Integer.toString(encMsb - id);
                    }
                    sb.append(String.format("%5s", source));
                } else {
                    sb.append("     ");
                }
            }
            sb.append("     ");
            // Every fifth column that is still blank becomes '|' to draw guides between entries.
            for (int i = length + 4; i >= 5 ; i -= 5) {
                if (sb.charAt(i) == ' ') {
                    sb.setCharAt(i,'|');
                }
            }
            _log.fine(sb.toString());
        }
    }

    private void _logPCW(IPCW pcw) {
        int msb = pcw.getWidth() - 1;
        _log.fine("Instruction Encoding " + _subProgram.getThreadName() + ": (" + (msb + 1) + " bits)");
        for (TtaSocket sock: pcw.getSockets()) {
            int bitWidth = sock.getWidth();
            int pcwStart = msb;
            int pcwEnd = msb - bitWidth + 1;
            msb -= bitWidth;
            String bits = Integer.toString(pcwStart);
            // One-bit fields print a single index instead of a range.
            if (bitWidth > 1) {
                bits += ".." + pcwEnd;
            }
            _log.fine(String.format("  %6s: %s", bits, sock.getName()));
        }
    }


    public void startEncodePass() {
        switch (_state) {
        case ANAL2:
            _state = State.CODE;
            break;
        default:
            String errorMessage = "Encode pass started without completing " + getNumberOfAnalysisPasses() + " analysis passes";
            _log.severe(errorMessage);
            throw new Error(errorMessage);
        }
    }

    public void endEncodePass() {
        // Releasing the set and packer makes the encoder single-use. addIdle, and endInstruction
        // in CODE, cannot run after this.
        programmedSockets = null;
        _instPacker = null;
    }

    public void startInstruction() {
        _pc++;
        if (_pcw != null) {
            // code: reset instruction bits
            _pcw.setNull();
        }
    }

    public void addMove(TtaSocket source, TtaSocket sink) {
        // Don't care about moves
    }

    public void addSet(TtaSocket sock, IBits control) {
        // Record any controlled field that is used
        ISocketInstance socket = getSocket(sock);
        IBits fieldIdleBits = socket.getIdleFieldBits();
        // In pass one _pcw is null, so the socket is only recorded. Adding it again later changes
        // nothing because the set ignores duplicates.
        if (fieldIdleBits != null && fieldIdleBits.getWidth() != 0) {
            // log
            programmedSockets.add(sock);
            if (_pcw != null) {
                // code only:
                _pcw.setPart(sock, control);
            }
        }
    }

    public void addIdle(TtaSocket sock) {
        // Mark sticky bits (with don't cares)
        if (programmedSockets.contains(sock)) {
            // Programmed sticky sockets:
            if (_pcw == null) {
                //analysis: no stickies present yet
            }
            else {
                // code: set don't care bits
                ISocketInstance socket = getSocket(sock);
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
        IBits bits;
        switch (_state) {
        case ANAL1:
            return null;
        case ANAL2:
            // log instruction word
            bits = _pcw.getBits();
            StringBuffer sb = new StringBuffer();
            sb.append(String.format("%4d ", _pc));
            // The instruction number is printed first, and don't-care bits appear as '-'.
            sb.append(bits.getThreeValueString().replace('X', '-'));
            _log.fine(sb.toString());
            // collect information for packer
            _instPacker.analyseInstruction(bits);
            return null;
        case CODE:
            bits = _instPacker.compressInstruction(decoderIOMap, _pcw.getBits(), compressedWidth);

            return bits;
        }

        // Reached only in START, before any analysis pass has begun.
        throw new Error("Your program reaches the parts of the code that other programs don't reach");
    }

    @Override
    public IPCW getPCW() {
        return _pcw;
    }

    public int[] getDecoderIOMap() {
        return decoderIOMap;
    }

    public int getDecoderInWidth() {
        return compressedWidth;
    }

    private static final boolean DBG = false;

}
