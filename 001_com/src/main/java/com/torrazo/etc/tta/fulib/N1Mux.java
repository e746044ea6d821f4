/*
 * Models an N-to-1 multiplexer as a functional unit. Its input and output sockets are held by a
 * DefaultMux, and its only own socket is a select field named sel. The number of sources and the
 * width of the first sink choose one of five forms: a plain wire for one input, a one-bit wire
 * mux, a fast mux for 3 to 8 inputs, a big mux above MAX_SPECIAL_MUXx inputs, or a plain mux
 * otherwise. MuxSelect encodes the select field for a chosen input, and VHDLInstance picks the
 * matching component and resource file, so both must follow the choice made by _useFastMux and
 * _useBigMux. Every decision reads the current source and sink lists, so results change as inputs
 * and outputs are added.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.DefaultMux;
import com.torrazo.etc.tta.IMux;
import com.torrazo.etc.tta.core.DefaultFUInstance;
import com.torrazo.etc.tta.core.DefaultSocketInstance;
import com.torrazo.etc.tta.core.LongLongBits;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;
import com.torrazo.etc.tta.sim.IFUInstance_CSim;
import com.torrazo.etc.tta.sim.NullFUInstance_CSim;
import com.torrazo.etc.tta.vhdl.DefaultFU_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.math.BigInteger;
import java.util.logging.Logger;

/** A General purpose Multiplexer
 *
 */
public class N1Mux extends DefaultFUInstance implements IMux
{
    /**
     * Type name set in the constructor and returned by getTypeName.
     */
    public static final String N1MUX = "n1mux";
    /**
     * Name of the VHDL generic that carries the data width, or the input count for one-bit wire
     * muxes.
     */
    public static final String  WIDTH = "WIDTH";
    /**
     * Owns the source and sink sockets; the add, get and contains methods below all forward to it,
     * and newAdapter falls back to its adapters.
     */
    private DefaultMux _mux;
    Logger _log;

    /**
     * @return true if this mux must never use the fast mux implementation.
     */
    public boolean getIsAlwaysNoddy() {
	return _isAlwaysNoddy;
    }
    public void setIsAlwaysNoddy(boolean isNoddy) {
	_isAlwaysNoddy=isNoddy;
    }

    /**
     * When true, _useFastMux is always false, so 3 to 8 inputs go to the plain mux, or to the big
     * mux above MAX_SPECIAL_MUXx inputs.
     */
    private boolean _isAlwaysNoddy;

    /**
     * True when there are more than MAX_SPECIAL_MUXx sources and the fast mux is not used.
     * Example: 6 inputs of width 16 use the fast mux, so this is false; the same 6 inputs with the
     * noddy flag set make it true; 9 inputs make it true in every case.
     */
    private boolean _useBigMux()
    {
        ISocketInstance[] inputs = getSources();
        boolean useBig = inputs.length > MAX_SPECIAL_MUXx & !_useFastMux();
        return useBig;
    }
    /**
     * The fast mux is chosen only when there is no sink or the first sink is wider than one bit,
     * there are 3 to 8 sources, and the noddy flag is clear.
     */
    private boolean _useFastMux() {
        ISocketInstance[] outputs = getSinks();
        ISocketInstance[] inputs = getSources();
        boolean result = true;
        result &= outputs.length == 0 || outputs[0].getWidth() > 1;
        result &= inputs.length >= 3 && inputs.length <= 8;

	result &= ! getIsAlwaysNoddy();

        return result;
    }
    /**
     * Rounds the source count up to a fast mux size: up to 4 inputs give 4, 5 to 8 give 8, and
     * more throws; _useFastMux already limits the count to 3 to 8 before callers get here.
     */
    private int _getFastMuxWidth()
    {
        ISocketInstance[] inputs = getSources();
        int fastMuxWidth = 0;
        switch (inputs.length) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                fastMuxWidth = 4;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                fastMuxWidth = 8;
                break;
            default:
                String errMessage = "No fast mux supports " + inputs.length + " to 1 !!";
                _log.severe(errMessage);
                throw new Error(errMessage);
        }
        return fastMuxWidth;
    }
    /**
     * Select field width for each fast mux size, 2 bits for the 4-way and 5 bits for the 8-way;
     * the same width is used for idle bits and for coded selections, so both stay aligned.
     */
    private int _getNumSelectBitsForFastMux()
    {
        int fastWidth = _getFastMuxWidth();
        int numSelectBits = 0;
        switch (fastWidth)
        {
            case 4:
                numSelectBits = 2;
                break;
            case 8:
                numSelectBits = 5;
                break;
            default:
                String errMessage = "No fast mux supports " + fastWidth + " to 1 !!";
                _log.severe(errMessage);
                throw new Error(errMessage);
        }
        return numSelectBits;
    }
    /**
     * Maps an input index to its fast-mux select code: the 4-way mux takes the index itself, the
     * 8-way mux looks it up in a fixed table, and an index outside 0 to 7 throws.
     */
    private long _fastSelect(int input)
    {
        int fastMuxWidth = _getFastMuxWidth();
        long coding;
        switch (fastMuxWidth) {
            case 4:
                coding = input;
                break;
            case 8:
                switch (input)
                {
                    case 0:
                        coding = 0x2;
                        break;
                    case 1:
                        coding = 0x3;
                        break;
                    case 2:
                        coding = 0x4;
                        break;
                    case 3:
                        coding = 0x5;
                        break;
                    case 4:
                        coding = 0x8;
                        break;
                    case 5:
                        coding = 0x9;
                        break;
                    case 6:
                        coding = 0x10;
                        break;
                    case 7:
                        coding = 0x11;
                        break;
                    default:
                        String errMessage = "Cannot code option " + input + " using fast mux";
                        _log.severe(errMessage);
                        throw new Error(errMessage);
                }
                break;
            default:
                String errMessage = "Do not know the coding convention for a fast "+ fastMuxWidth + " to 1 !!";
                _log.severe(errMessage);
                throw new Error(errMessage);
        }
        return coding;
    }

    /**
     * The sel socket; its field bits are how a transport routed through this mux tells the
     * hardware which input to pass.
     */
    private class MuxSelect extends DefaultSocketInstance
    {
        /**
         * Select bits are left undefined when idle.
         */
        public IBits getIdleFieldBits()
        {
            // The idle width must match the coded width of the same mux form: zero bits for one
            // input, the fast select width, one bit for two inputs, otherwise one bit per input.
            ISocketInstance[] inputs = N1Mux.this.getSources();
            if (inputs.length <= 1)
            {
                return new LongLongBits(0, 'X');
            }
            if (_useFastMux())
            {
                return new LongLongBits(_getNumSelectBitsForFastMux(), 'X');
            }
            if (inputs.length == 2)
            {
                return new LongLongBits(1, 'X');
            }
            return new LongLongBits(N1Mux.this.getSources().length, 'X');
        }

        /** Return the value contribution from this routed transport. */
        public IBits getCodedFieldBits(Object o)
        {
            // Anything that is not a socket gets the no-trigger bits instead of a selection.
            if (!(o instanceof ISocketInstance))
            {
                return getNoTriggerBits();
            }
            ISocketInstance s = (ISocketInstance) o;
            ISocketInstance[] inputs = N1Mux.this.getSources();
            if (inputs.length <= 1)
            {
                // Single input muxes have no select field.
                return null;
            }

            int inputNumber;
            {
                inputNumber = -1;
                // Finds the index of s by identity; with no break, a socket listed twice resolves
                // to its later index, and a socket not among the sources throws.
                for (int i = 0; i < inputs.length; i++)
                {
                    if (inputs[i] == s)
                    {
                        inputNumber = i;
                    }
                }
                if (inputNumber == -1)
                {
                    String errorMessage = "mux " + N1Mux.this.getName() + " cannot supply " + s.getFU().getName() + "." +
                            s.getName();
                    N1Mux.this._log.severe(errorMessage);
                    throw new Error(errorMessage);
                }
            }
            IBits coding;
            // Three encodings: the fast mux uses its code table, two inputs use a one-bit binary
            // index, otherwise a one-hot word as wide as the input count. Example: 4 inputs with
            // the noddy flag set and input 2 give the 4-bit value 0100; the same input on a 4-way
            // fast mux gives the 2-bit value 2.
            if (_useFastMux())
            {
                coding = new LongLongBits(_getNumSelectBitsForFastMux(), _fastSelect(inputNumber));
            } else if (inputs.length == 2)
            {
                coding = new LongLongBits(1, inputNumber);
            } else {
                coding = new LongLongBits(N1Mux.this.getSources().length, (BigInteger.ONE).shiftLeft(inputNumber));
            }
            return coding;
        }
    }
    /**
     * Creates the backing DefaultMux and points it back at this unit, then adds sel as the unit's
     * own socket; the mux starts with no sources or sinks.
     */
    public N1Mux() {
        setTypeName(N1MUX);
        _log = Logger.getLogger("com.torrazo.etc.tta");
        _mux = new DefaultMux();
        _mux.setAssociatedFU(this);
	// Dummy select socket standing in for the multiple inputs
        // of the mux.
        ISocketInstance select = new MuxSelect();
        select.setName("sel");
        select.setFU(this);
        addSocket(select);
    }
    /**
     * Sources beyond this count go to the big mux unless the fast mux applies.
     */
    public static final int MAX_SPECIAL_MUXx = 5;

    /**
     * VHDL generation for the mux.
     */
    public class VHDLInstance extends DefaultFU_VHDL {
        public VHDLInstance(IFUInstance fu) {
            super(fu);
        }

        /**
         * The mux has no enable, clock or reset, so these names are all null.
         */
        public String getSignalNameForEnable(ISocketInstance socket) {
            return null;
        }

        public String getSignalNameForClock() {
            return null;
        }

        public String getSignalNameForReset() {
            return null;
        }
        /**
         * Returns an expression for signalName sized to finalWidth. Equal widths use the whole
         * signal; a wider source keeps its low bits, or bit 0 alone when one bit is wanted; a
         * narrower source is combined with a quoted run of zeros into a new intermediate signal
         * named after the mux and the source, declared in body. Example: an 8-bit source for a
         * 16-bit output gets eight zeros and a 16-bit intermediate. Any mismatch is logged as a
         * warning.
         */
        private AST cropSignal(String finalName, int finalWidth, String signalName, int signalWidth, AST body) {
            VHDLGrammar g = VHDLGrammar.getGrammar();
            AST /* slice */ croppedSignal = null;
            if (finalWidth == signalWidth) {
                croppedSignal = g.newSlice(signalName);
            } else if (finalWidth < signalWidth) {
                N1Mux.this._log.warning("port size mismatch between " + finalName + " (" + finalWidth + ") and " + signalName + " (" + signalWidth + ")");
                if (finalWidth == 1) {
                    croppedSignal = g.newSlice(signalName, "0");
                } else {
                    croppedSignal = g.newSlice(signalName, String.valueOf(finalWidth - 1), "0");
                }
            } else if (finalWidth > signalWidth) {
                N1Mux.this._log.warning("port size mismatch between " + finalName + " (" + finalWidth + ") and " + signalName + " (" + signalWidth + ")");
                StringBuffer sb = new StringBuffer();
                sb.append("\"");
                for (int i = signalWidth; i < finalWidth; i++) {
                    sb.append("0");
                }
                sb.append("\"");
                AST/* slice */ paddedSignal = g.newX('/', g.newSlice(sb.toString()), g.newSlice(signalName));
                String intermediateSignal = N1Mux.this.getName() + "_" + signalName;
                g.addComponentSignal(body, g.newSignal(intermediateSignal, "std_logic_vector", String.valueOf(finalWidth - 1), "0"));
                g.addSignalAssign(body, intermediateSignal, paddedSignal);

                croppedSignal = g.newSlice(intermediateSignal);
            }
            return croppedSignal;
        }

        public AST instantiateComponent(IMachine_VHDL machine, AST file, AST entity, AST body, AST tb_body,
                                        AST tb_comp_decl, AST tb_comp_inst) {
            VHDLGrammar g = VHDLGrammar.getGrammar();
            ISocketInstance[] inputs = N1Mux.this.getSources();
            ISocketInstance[] outputs = N1Mux.this.getSinks();
            // Every form drives the first sink's signal, so a mux without sinks cannot be emitted.
            if (outputs.length == 0) {
                System.err.println(N1Mux.this.getName());
                throw new Error("Mux " + N1Mux.this.getName() + " has no outputs !");
            }
            ISocketInstance out = outputs[0];
            IMachine_VHDL vm = (IMachine_VHDL) machine;
            String outSignal = vm.getSignalNameForSocket(out);
            int width = out.getWidth();

            AST ci;
            if(inputs.length>1) {
                // One-bit outputs pack all inputs into a data vector of inputs.length bits and use
                // a wire mux whose WIDTH generic is the input count, matching the one-hot or
                // one-bit select from MuxSelect.
                if (width == 1) {
                    String dataSignal = N1Mux.this.getName() + "_data";

                    AST signal = g.newSignal(dataSignal,
                            "std_logic_vector",
                            String.valueOf(inputs.length - 1), "0");
                    g.addComponentSignal(body, signal);
                    AST[] input_vector = new AST[inputs.length];
                    for (int n = 0; n < inputs.length; n++) {
                        ISocketInstance in = inputs[n];
                        // Stored in reverse so input 0 is the last element of the aggregate and so
                        // the rightmost bit of the descending data vector.
                        input_vector[inputs.length - 1 - n] = cropSignal(outSignal, width, vm.getSignalNameForSocket(in), in.getWidth(),
                                body);
                    }
                    g.addSignalAssign(body, dataSignal, g.newAggregate(input_vector, null));
                    String componentType = (inputs.length == 2) ? "TTA_X_mux2_wire" : "TTA_X_mux_wire";
                    ci = g.newComponentInst(N1Mux.this.getName(), componentType);
                    g.addGenericAssociation(ci, WIDTH, "" + inputs.length);
                    g.addPortAssociation(ci, "data", dataSignal);
                } else {
                    // The big, fast and plain branches here must choose exactly as getResources
                    // does, or the instantiated component would have no matching VHDL file.
                    if (_useBigMux()) {
                        if (inputs.length > 80) {
                            String errorMessage = "No Multiplexer supports >80 inputs";
                            N1Mux.this._log.severe(errorMessage);
                            throw new Error(errorMessage);
                        }
                        String componentType = "TTA_X_mux_x80";
                        // The smallest big mux that fits is picked: up to 20 inputs x20, up to 40
                        // x40, up to 80 x80, and above 80 has already thrown.
                        if(inputs.length <= 40) {
                            componentType = "TTA_X_mux_x40";
                        }
                        if (inputs.length <= 20) {
                            componentType = "TTA_X_mux_x20";
                        }
                        ci = g.newComponentInst(N1Mux.this.getName(), componentType);
                        g.addGenericAssociation(ci, "PORTS", "" + inputs.length);
                    } else if (_useFastMux()) {
                        // The fast component name carries the rounded size, so 6 inputs
                        // instantiate TTA_X_muxfast8.
                        String componentType = "TTA_X_muxfast" + _getFastMuxWidth();
                        ci = g.newComponentInst(N1Mux.this.getName(), componentType);
                    } else {
                        String componentType = "TTA_X_mux" + inputs.length;
                        ci = g.newComponentInst(N1Mux.this.getName(), componentType);
                    }
                    g.addGenericAssociation(ci, WIDTH, "" + width);
                    // Each input drives port dataN at its source index, the same index MuxSelect
                    // encodes.
                    for (int n = 0; n < inputs.length; n++) {
                        ISocketInstance in = inputs[n];
                        g.addPortAssociation(ci, "data" + n, cropSignal(outSignal, width, vm.getSignalNameForSocket(in), in.getWidth(), body));
                    }
                }
                g.addPortAssociation(ci, "q", g.newSlice(outSignal));
            } else {
                // Simple wire !!
                ISocketInstance in = inputs[0];
                // With one source the mux becomes a plain assignment of the cropped input to the
                // output signal, needing no component or select field.
                ci = g.newSignalAssign(outSignal, cropSignal(outSignal, width, vm.getSignalNameForSocket(in), in.getWidth(), body));
            }
            g.addArchitectureStmt(body, ci);
            return ci;
        }

        /**
         * Lists the VHDL files for the component instantiateComponent emits, using the same
         * choice. With no sink the width is taken as 16, so a sinkless mux is routed to the files
         * for widths above one bit.
         */
        public String[] getResources() {
            int numInputs = N1Mux.this.getSources().length;

            ISocketInstance[] sinks = N1Mux.this.getSinks();
            int width

                    = (sinks.length == 0) ? 16 : sinks[0].getWidth();

            String[] resources;
            if (numInputs == 1) {
                resources = new String[0];
            } else if (width == 1) {
                if (numInputs == 2) {
                    resources = new String[]{"com.torrazo.etc.tta.fulib.vhd/TTA_X_mux2_wire.vhd"};
                } else {
                    resources = new String[]{"com.torrazo.etc.tta.fulib.vhd/TTA_X_mux_wire.vhd"};
                }
            } else {
                if (_useBigMux()) {
                    if (numInputs <= 20) {
                        resources = new String[]{"com.torrazo.etc.tta.fulib.vhd/TTA_X_mux_x20.vhd"};
                    } else if(numInputs <= 40) {
                        resources = new String[]{"com.torrazo.etc.tta.fulib.vhd/TTA_X_mux_x40.vhd"};
                    } else {
                        resources = new String[]{"com.torrazo.etc.tta.fulib.vhd/TTA_X_mux_x80.vhd"};
                    }
                } else if (_useFastMux()) {
                    resources = new String[]{"com.torrazo.etc.tta.fulib.vhd/TTA_X_muxfast" +
                            _getFastMuxWidth() + ".vhd"};
                } else {
                    resources = new String[]{"com.torrazo.etc.tta.fulib.vhd/TTA_X_mux" + numInputs + ".vhd"};
                }
            }
            return resources;
        }
    }
    /**
     * Checks run in order, and each asks whether the requested class is a supertype of a known
     * adapter, so a request for Object gets the VHDL instance. The C simulation gets a null model.
     * Anything the parent does not supply comes from the backing DefaultMux.
     */
    public Object newAdapter(Class<?> c, Object inst) {
        if (c.isAssignableFrom(VHDLInstance.class)) {
            return new VHDLInstance(this);
        }
        if (c.isAssignableFrom(IFUInstance_CSim.class)) {
            return new NullFUInstance_CSim();
        }
        Object adapter = super.newAdapter(c, inst);
        if (adapter == null) {
            adapter = _mux.getAdapter(c);
        }
        return adapter;
    }

    public String getTypeName() {
        return N1MUX;
    }

    public void addInput(ISocketInstance o) {
        _mux.addInput(o);
    }

    public void addOutput(ISocketInstance o) {
        _mux.addOutput(o);
    }

    public ISocketInstance[] getSources() {
        return _mux.getSources();
    }

    public ISocketInstance[] getSinks() {
        return _mux.getSinks();
    }

    public boolean contains(ITransport subTransport) {
        return _mux.contains(subTransport);
    }

    public IFUInstance getAssociatedFU() {
        return _mux.getAssociatedFU();
    }

}
