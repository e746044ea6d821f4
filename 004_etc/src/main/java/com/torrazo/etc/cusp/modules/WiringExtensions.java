package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.cusp.cdfg.io.WireConverter;
import com.torrazo.etc.cusp.cdfg.io.WireNode;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extension providers for the wiring module.
 */
public class WiringExtensions implements IEntityExtensionProvider {

    @Override
    public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {

        if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
            WiringInline inliner = new WiringInline(module);
                return extension.cast(inliner);
        }

        return null;
    }

    @Override
    public List<Class> getAvailableExtensions() {
        return Collections.singletonList((Class)IModuleGenerateInline.class);
    }

    /**
     * Handles inline VHDL emission for the wiring module.  The output is driven from the expressions
     * encoded in the WIRES generic, applied to the a..d inputs.
     */
    static class WiringInline extends CuspInliner implements IModuleGenerateInline {
        public WiringInline(IMutableModule module) {
            super(module);
        }
        
        @Override
        public boolean writeInlineHDL(PrintWriter pw, FileType language, WriterHelper helper) {
            String fuName = module.getName();
            
            IPort qPort = getPortByName("q");
            ISignal qSignal = helper.getSignalForPort(qPort);
            // An output with no signal means nothing reads q, so a placeholder comment is written
            // and generation still reports success.
            if (qSignal == null)
            {
                CuspLogger.getLogger().fine("Wiring entity " + fuName + " is not used");
                pw.println("  -- " + fuName + " is not used by this machine");
                return true;
            }
            
            List<WireNode.VhdlInput> sigNames = new ArrayList<>();
            for (int n = 0; n < 4; ++n) {
                String port = Character.toString((char)('a' + n));
                String genericName = "WIDTH_" + port.toUpperCase();
                // Inputs a..d are taken in order and a zero width ends the list, so a later input
                // is ignored once an earlier one has width zero.
                int inputWidth = module.getValue(genericName, Integer.class);
                if (inputWidth == 0) {
                    break;  // no more wiring ports
                }
                IPort dPort = getPortByName(port);
                ISignal dSignal = helper.getSignalForPort(dPort);
                sigNames.add(new WireNode.VhdlInput(dSignal.getName(), dSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR));
            }
             // Prepare an array of expressions from the input(s)
            // These can be reused if the generated statements all inline
            WireNode.VhdlInput[] signalNames = sigNames.toArray(new WireNode.VhdlInput[sigNames.size()]);

            StringBuffer sb = new StringBuffer();
            if (canInline()) {
                sb.append("\t").append(fuName).append(" : ");
                sb.append(qSignal.getName());
                // A one-bit output typed as a vector must be indexed, since a std_logic value
                // cannot be assigned to it directly.
                if (getParameterIntValue("WIDTH_Q") == 1 && qSignal.getVHDLType() == IPort.VhdlType.STD_LOGIC_VECTOR) {
                    // VHDL doesn't coerce 1bit std_logic_vectors to std_logic
                    sb.append("(0)");
                }
                sb.append(" <= ");
                appendSignalExpression(sb, signalNames);
                sb.append(";\n");
            } else {
                // One assignment per contiguous range of driven output bits
                String[] exprs = makeWireExpressions(signalNames);
                // Walk from the top index down, remembering the msb of the pending range; each
                // non-null entry closes a range from msb down to itself, so null entries between
                // are covered by the next non-null entry below them.
                int lsb = exprs.length-1;
                int msb = exprs.length-1;
                for (; lsb >= 0; --lsb) {
                    if (exprs[lsb] != null) {
                        sb.append("\t").append(qSignal.getName());
                        if (msb == lsb)
                            sb.append(String.format("(%d)", lsb));
                        else
                            sb.append(String.format("(%d downto %d)", msb, lsb));
                        sb.append(" <= ").append(exprs[lsb]).append(";\n");
                        // The next range starts just below this one, so a run of nulls above a
                        // driven entry is absorbed into that entry's slice.
                        msb = lsb-1;
                    }
                }
            }
            
            pw.print(sb.toString());
            return true;
        }

        private int getParameterIntValue(String name) {
            return module.getValue(name, Integer.class);
        }

        private String getParameterValue(String name) {
            return module.getValue(name, String.class);
        }

                // example input used only for testing expression lengths
        private static WireNode.VhdlInput[] exampleInputs = { new WireNode.VhdlInput("exampleSignal", true) };

        /**
         * Test if the generated expression is inlineable.  Prepare an example version substituting signal names with
         * invented ones, then count the resulting expressions total length.
         * 
         * @return true if the expression is inlineable - ie. emitted on a single line of the generated file
         */
        private boolean canInline() {
            // Only 1 input is allowed for inlining
            for (int i = 1; i < 4; ++i) {
                String port = Character.toString((char)('a' + i));
                String genericName = "WIDTH_" + port.toUpperCase();
                if (getParameterIntValue(genericName) > 0)
                    return false;
            }
            // Not inlineable if there's no WIRES generic either
            if (getParameterValue("WIRES").length() == 0)
                return false;

            // Create an example expression and see if it will fit onto a line
            StringBuffer sb = new StringBuffer();
            appendSignalExpression(sb, exampleInputs);
            // The length test uses a placeholder signal name, not the real ones, so the
            // single-line decision is independent of actual signal names.
            if (sb.length() > 80)
                return false;
            return true;
        }

        /**
         * Extract VHDL expressions from the generic encoding and select inputs and append the resulting expression
         * to the provided StringBuffer.  Append concatenated set of signal expressions if more than 1 is required.
         * @param sb StringBuffer to extend with the expression(s)
         * @param signalNames vector of input signals in format expected by wires
         */
        private void appendSignalExpression(StringBuffer sb, WireNode.VhdlInput[] signalNames) {
            String[] exprs = makeWireExpressions(signalNames);
            // Concatenate the expressions
            int count = 0;
            for (int lsb = exprs.length-1; lsb >= 0; --lsb) {
                if (exprs[lsb] != null) {
                    sb.append(exprs[lsb]).append(" & ");
                    ++count;
                }
            }
            // delete last " & "
            sb.setLength(sb.length() - 3);
            // Brackets are only stripped when a single expression was emitted; with several parts
            // the first '(' and last ')' may belong to different expressions.
            if (count == 1 && sb.charAt(0) == '(' && sb.charAt(sb.length()-1) == ')') {
                // strip out redundant brackets
                sb.delete(0, 1);
                sb.setLength(sb.length() - 1);
            }
        }

        /**
         * Generate the expressions required to drive each bit of the output.
         * @param inputInfo signal names of zero or more inputs to the wiring
         * @return array of expressions required for each bit of the output
         *        or null if the bit doesn't need synthesising
         */
        private String[] makeWireExpressions(WireNode.VhdlInput[] inputInfo) {
            int qWidth = getParameterIntValue("WIDTH_Q");
            String wireParam = getParameterValue("WIRES");
            String[] wireExpressions = wireParam.split(",");
            // Convert each WIRES entry into a wire node, msb first
            WireNode[] wires = new WireNode[qWidth];
            for (int i = 0; i < wireExpressions.length && i < qWidth; ++i)
                wires[qWidth-1-i] = WireConverter.toWireNode(wireExpressions[i]);
            // WIRES lists msb first, so entry 0 lands at qWidth-1; when fewer entries than qWidth
            // are given, the untouched low bits are filled with constant zeros.
            if (wireExpressions.length != qWidth) {
                // Remaining low bits are driven with '0'
                for (int i = qWidth-1-wireExpressions.length; i >= 0; --i)
                    wires[i] = WireNode.createImmed(false);
            }

            // Merging before the expressions are built lets adjacent nodes collapse into one
            // expression, leaving null slots for the bits they absorbed.
            WireNode.mergeAdjacent(wires);

            // Assign bits to VHDL expressions
            String[] exprs = new String[qWidth];
            for (int lsb = qWidth-1; lsb >= 0; --lsb) {
                if (wires[lsb] != null) {
                    StringBuffer sb = new StringBuffer();
                    wires[lsb].appendVHDLString(sb, inputInfo);
                    String expr = sb.toString();
                    exprs[lsb] = expr;
                }
            }

            // Merge together contiguous bits - must be relative to a contiguous range of inputs 
            for (int lsb = 0; lsb < qWidth; ++lsb) {
                if (wires[lsb] == null || !wires[lsb].isWire())
                    continue;
                int msb = lsb + 1;
                // Only wire nodes with identical expression text are grouped, e.g. bits 0..3 all
                // rendering the same slice become "(3 downto 0 => expr)".
                while (msb < qWidth && wires[msb] != null && wires[msb].isWire() && exprs[lsb].equals(exprs[msb])) {
                    ++msb;
                }
                if ((msb - lsb) > 1) {
                    // leave lsb element but mark as range
                    StringBuffer sb = new StringBuffer();
                    sb.append("(").append(msb-1);
                    sb.append(" downto ").append(lsb);
                    sb.append(" => ").append(exprs[lsb]);
                    sb.append(")");
                    // Clear others
                    for (int i = lsb+1; i < msb; ++i) {
                        wires[i] = null;
                        exprs[i] = null;
                    }
                    exprs[lsb] = sb.toString();
                }
                // Skips the bits just folded into this range; the loop increment then moves to
                // msb.
                lsb = msb-1;
            }

            return exprs;
        }
    }
}
