/*
 * Generates a VHDL decoder from the module's PROGRAM parameter, a comma-separated list with one
 * word per program-counter value. getProgram parses the words into bit and wildcard masks.
 * reduceInputLoading transposes them into per-output columns, optimises each column with
 * WildBitSet and transposes them back. writeInlineHDL then emits a clocked process that delays pcf
 * through LATENCY-1 register stages and registers the decoded pcw word while step is high. Each
 * case row is printed beside its original pattern and flagged if the optimised word disagrees with
 * any specified bit.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;
import com.torrazo.etc.util.WildBitSet;

import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Decoder entity extensions call IEntityExtensionProvider to create an
 * IModuleGenerateInline subclass which can generate appropriate inline
 * VHDL.
 */
public class DecoderExtensions
    implements IEntityExtensionProvider
{
    @Override
    public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
        // Only inline generation is offered; other extension types get null.
        if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
            Inliner inliner = new Inliner(module);

            // This is safe because we have ensured that inliner value is an
            // IModuleGenerateInline.
            return extension.cast(inliner);
        }
        return null;
    }

    @Override
    public List<Class> getAvailableExtensions() {
        return Collections.singletonList(IModuleGenerateInline.class);
    }

    private static class Inliner
        extends CuspInliner
        implements IModuleGenerateInline
    {
        public Inliner(IMutableModule module) {
            super(module);
        }

        @Override
        public boolean writeInlineHDL(PrintWriter pw, FileType language,
                                      WriterHelper helper)
        {
            StringBuffer sb = new StringBuffer();

            String fuName = module.getName();

            IPort pcfPort = getPortByName("pcf");
            ISignal pcfSignal = helper.getSignalForPort(pcfPort);
            if (pcfSignal == null)
                return false;
            String pcfName = pcfSignal.getName();

            IPort pcwPort = getPortByName("pcw");
            ISignal pcwSignal = helper.getSignalForPort(pcwPort);
            String pcwName = pcwSignal.getName();

            IPort stepPort = getPortByName("step");
            ISignal stepSignal = helper.getSignalForPort(stepPort);
            String stepName = stepSignal.getName();

            // PC_WIDTH sizes the case selector, PCW_WIDTH sizes the decoded word and sets the
            // number of program columns, and LATENCY sets the register stages.
            int pcWidth  = module.getValue("PC_WIDTH", Integer.class);
            int pcwWidth = module.getValue("PCW_WIDTH", Integer.class);
            int latency  = module.getValue("LATENCY", Integer.class);
            List<ProgramWord> origProg = getProgram();

            // reduceInputLoading fills bitsUsed with one dependency count per pcw column, starting
            // at bit 0.
            List<Integer> bitsUsed = new ArrayList<Integer>(pcwWidth);
            List<ProgramWord> program = reduceInputLoading(origProg, pcwWidth, bitsUsed);

            // LATENCY 3 gives two local pcf stages plus the registered pcw, three cycles from pcf
            // to pcw. LATENCY 1 cases on pcf directly. LATENCY 0 or less generates the same logic
            // as 1 and also emits a failing assertion.
            int pcfStages =  latency >= 1 ? latency-1 : 0;
            int pcwStages =  latency >= 1 ? 1 : 0;

            String[] pcfNames = new String[pcfStages+1];
            for (int i = 0; i < pcfStages; ++i) {
                ISignal signal = helper.createLocalSignal(fuName + "_pcf" + i, IPort.VhdlType.STD_LOGIC_VECTOR, pcWidth, null);
                pcfNames[i] = signal.getName();
            }
            // The last slot is the pcf input itself, so the shift below moves pcf into stage
            // pcfStages-1 and then down to stage 0.
            pcfNames[pcfStages] = pcfName;


            if (pcwStages == 0) {
                sb.append("\tassert false report \"Decoder latency 0 is not supported\" severity error;");
                sb.append("\n");
            }

            sb.append("\t").append(fuName).append(" : process (clock, reset)\n");
            sb.append("\tbegin\n");
            // reset is tested before the clock edge, so it clears the stages and pcw
            // asynchronously.
            sb.append("\t\tif reset = '1' then\n");
            // This case is the reset state
            for (int i = pcfStages - 1; i >= 0; --i)
                sb.append("\t\t\t" + pcfNames[i] + " <= (others=>'0');\n");
            sb.append("\t\t\t" + pcwName + "   <= (others=>'0');\n");

            sb.append("\t\telsif clock'event and clock = '1' then\n");
            // The registers advance only while step is '1'; otherwise every stage and pcw hold
            // their values.
            sb.append("\t\t\tif (" + stepName + " = '1') then\n");

            // This case is the run state
            if (pcfStages > 0) {
                for (int i = pcfStages - 1; i >= 0; --i)
                    sb.append("\t\t\t\t" + pcfNames[i] + " <= " + pcfNames[i+1] + ";\n");

                sb.append("\n");
            }

            // The selector is the oldest stage, or pcf itself when there are no stages.
            sb.append("\t\t\t\tcase " + pcfNames[0] + " is\n");
            sb.append("\t\t\t\t--");
            // The padding depends on pcWidth and the length of the pcw name.
            appendSpaces(sb, pcWidth + pcwName.length() - 3);
            sb.append("LUT inputs used: ");
            // Each digit is pcWidth minus that column's dependency count, printed as '*' when
            // above 9; for example, pcWidth 6 with 2 dependencies prints 4.
            for (Integer bu : bitsUsed) {
                int lb = pcWidth - bu.intValue();
                sb.append(lb > 9 ? '*' : Character.forDigit(lb, 10));
            }
            sb.append("\n");

            boolean allMatch = true;
            for (int i = 0; i < program.size(); ++i) {
                String optString = program.get(i).toHardString(pcwWidth);
                String origString = origProg.get(i).toWildString(pcwWidth);

                // A row matches when both strings have the same length and every position the
                // original specifies, that is not '-', holds the same bit in the optimised word;
                // an optimised string that is longer never matches.
                boolean match = optString.length() == origString.length();
                for (int j = 0; j < optString.length() && match; ++j) {
                    if (origString.charAt(j) != '-') {
                        match = optString.charAt(j) == origString.charAt(j);
                    }
                }

                // Row i is selected by i written as pcWidth binary digits, and assigns the
                // optimised word with the original pattern as a trailing comment.
                sb.append("\t\t\t\twhen \"").append(binary(BigInteger.valueOf(i), pcWidth));
                sb.append("\" => " + pcwName + " <= \"").append(optString);
                sb.append("\"; --   ").append(origString);
                if (!match)
                    sb.append(" << error");
                sb.append("\n");

                allMatch &= match;
            }
            sb.append("\t\t\t\twhen others");
            appendSpaces(sb, pcWidth - 4);
            sb.append(" => " + pcwName + " <= \"" + multiX(pcwWidth) + "\";\n");
            sb.append("\t\t\t\tend case;\n");
            sb.append("\t\t\tend if;\n");
            sb.append("\t\tend if;\n");
            sb.append("\tend process;\n");
            if (!allMatch) {
                sb.append("\n");
                sb.append("  assert false report \"Compressed program does not match original program\" severity error;");
            }

            pw.print(sb.toString());
            return true;
        }

        private void appendSpaces(StringBuffer sb, int n) {
            for (int i = 0; i < n; ++i) {
                sb.append(' ');
            }
        }

        /**
         * In a program word, bit i of bits is output bit i, and a set bit i of wild marks that bit
         * as don't-care.
         */
        private class ProgramWord {
            final BigInteger bits;
            final BigInteger wild;

            ProgramWord(BigInteger bits, BigInteger wild) {
                this.bits = bits;
                this.wild = wild;
            }

            public ProgramWord(String value) {
                // Parses '1', '0' and 'X' characters with the first character most significant;
                // any other character counts as 0 and not wild. A leading byte stays zero so both
                // BigIntegers are non-negative. For 10 characters, bytes is 3: byte 1 takes the
                // first 2 characters because n starts at (10-1)&7 = 1, and byte 2 takes the last
                // 8.
                int bytes = (value.length() + 15) / 8;
                byte[] b = new byte[bytes];
                byte[] w = new byte[bytes];

                // Topmost byte is zero, always (in case BigInteger has to add extra byte on front)
                w[0] = 0;
                b[0] = 0;

                int n = (value.length() - 1) & 7;
                for (int i = 1, k = 0; i < bytes; ++i) {
                    byte bb = 0;
                    byte ww = 0;
                    for (int j = 0; j <= n; ++j) {
                        char c = value.charAt(k++);
                        bb <<= 1;
                        if (c == '1') {
                            bb |= 1;
                        }
                        ww <<= 1;
                        if (c == 'X') {
                            ww |= 1;
                        }
                    }
                    n = 7;
                    b[i] = bb;
                    w[i] = ww;
                }

                this.bits = new BigInteger(b);
                this.wild = new BigInteger(w);
            }

            public String toHardString(int width) {
                return binary(bits, width);
            }

            public String toWildString(int width) {
                return binary(bits, wild, width);
            }

            /**
             * The width is that of the wider mask. The all-wild word has wild -1, whose bit length
             * is 0, so it prints as an empty string.
             */
            @Override
            public String toString() {
                int bitsWidth = bits.bitLength();
                int wildWidth = wild.bitLength();
                return binary(bits, wild, bitsWidth > wildWidth ? bitsWidth : wildWidth);
            }
        }

        @SuppressWarnings("unchecked")
        private List<ProgramWord> getProgram() {
            String[] rawProgram = module.getValue("PROGRAM", String.class).split(",");
            List<ProgramWord> program = new ArrayList<ProgramWord>(rawProgram.length);
            // One instance is shared by every "x" entry: bits is zero and wild is -1, which has
            // every bit set, so all pcw bits are don't-care.
            ProgramWord allWild = new ProgramWord(BigInteger.ZERO,
                                                  BigInteger.ONE.negate());

            for (String node : rawProgram) {
                if (node.equals("x")) {
                    program.add(allWild);
                }
                else {
                    program.add(new ProgramWord(node));
                }
            }

            return program;
        }


        /*
         * Compress the program input loading to eliminate LUT inputs which have no impact to the
         * truth-table.
         */

        private List<ProgramWord> reduceInputLoading(List<ProgramWord> program,
                                                     int pcwWidth, List<Integer> bitsUsed)
        {
            // Transposes the program into pcwWidth columns, each a depth-bit mask over the program
            // rows.
            int depth = program.size();
            List<ProgramWord> columns = reverse(program, pcwWidth);
            List<ProgramWord> newCols = new ArrayList<ProgramWord>(pcwWidth);

            for (ProgramWord word : columns) {
                WildBitSet bitSet = new WildBitSet(depth);
                // Rows that are wild in this column are left unassigned in the set; only specified
                // rows are set.
                for (int i = 0; i < depth; ++i) {
                    if (!word.wild.testBit(i)) {
                        bitSet.set(i, word.bits.testBit(i));
                    }
                }
                bitSet = bitSet.getOptimisedBitSet();
                int lutBits = bitSet.getLutMaskDependencies().cardinality();
                // The optimised column replaces the original with no wild bits, so every row's
                // output bit is now fixed.
                word = new ProgramWord(bitSet.toBigInteger(), BigInteger.ZERO);
                newCols.add(word);
                bitsUsed.add(lutBits);
            }

            // Transposes back into depth rows of pcwWidth bits each.
            program = reverse(newCols, depth);
            return program;
        }

        /**
         * Transposes words: output word col has bit j equal to bit col of input word j. Byte 0 of
         * both buffers is never written and stays zero as a sign byte. The buffers are reused
         * across columns because every other byte is rewritten on each pass.
         */
        private List<ProgramWord> reverse(List<ProgramWord> input, int width) {
            int depth = input.size();
            List<ProgramWord> output = new ArrayList<ProgramWord>(width);
            int bytes = (depth + 15) / 8;
            byte[] b = new byte[bytes];
            byte[] w = new byte[bytes];

            // Topmost byte is zero, always (in case BigInteger has to add extra byte on front)
            w[0] = 0;
            b[0] = 0;

            for (int col = 0; col < width; ++col) {
                // Each chunk of 8 rows fills one byte, and the last byte holds rows 0 to 7;
                // shifting right as rows arrive leaves row i at bit 0 and row i+7 at bit 7.
                for (int i = 0, k = bytes - 1; i < depth; i += 8, --k) {
                    int bb = 0;
                    int ww = 0;
                    for (int j = i; j < i+8 && j < depth; ++j) {
                        bb >>= 1;
                        if (input.get(j).bits.testBit(col)) {
                            bb |= 0x80;
                        }
                        ww >>= 1;
                        if (input.get(j).wild.testBit(col)) {
                            ww |= 0x80;
                        }
                    }
                    // A short final chunk is shifted down to start at bit 0: with depth 3, rows 0
                    // to 2 sit at bits 5 to 7, and a shift of 5 moves them to bits 0 to 2.
                    if (depth < i+8) {
                        int remain = i + 8 - depth;
                        bb >>= remain;
                        ww >>= remain;
                    }
                    b[k] = (byte)bb;
                    w[k] = (byte)ww;
                }
                ProgramWord word = new ProgramWord(new BigInteger(b), new BigInteger(w));
                output.add(word);
            }

            return output;
        }
    }
}
