/*
 * Decoder function unit whose VHDL adapter writes an architecture that turns the fetched
 * program-counter value into a program control word through a registered case table. writeEntity
 * feeds writeProgramEntity, which reads the first overlay's program from the machine module and
 * fixes its don't-care bits column by column, transposing with reverse. It then emits one case
 * line per address, with the original word and a mismatch check. setThread must run first, since
 * name and program lookups dereference the thread. A PCW_WIDTH of 0 or less turns component,
 * entity and architecture generation off.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.IEncoder_VHDL;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.parse.AddressedASTNode;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.util.WildBitSet;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoderFUInstance extends ParameterisedFUInstance {

    public DecoderFUInstance(FUEntity entity) {
        super(entity);
    }

    @Override
    public <T> T newAdapter(Class<T> c, Object inst) {
        // Any supertype of Decoder_VHDL, including interfaces it implements, gets a fresh adapter.
        if (c.isAssignableFrom(Decoder_VHDL.class)) {
            return c.cast(new Decoder_VHDL(this));
        }
        return super.newAdapter(c, inst);
    }

    public class Decoder_VHDL extends ParameterisedFUInstance.FU_VHDL
    implements IEncoder_VHDL
    {
        protected static final String DECODER_TYPE_NAME = "decoder_";

        private IMachine        _m;

        /**
         * Null until setThread runs; the component name and program lookups below dereference it.
         */
        protected TtaThread thread;

        @Override
        public void setThread(TtaThread thread) {
            this.thread = thread;
        }

        public Decoder_VHDL(ParameterisedFUInstance fu) {
            super(fu);

            _m = fu.getMachine();
        }

        /**
         * With PCW_WIDTH 0 or less this reports success without building anything, matching
         * writeEntity and createEntity, which also skip.
         */
        @Override
        public boolean createComponent(IMachine_VHDL machine, EntityInfo info) {
            int pcwWidth = getParameterIntValue("PCW_WIDTH");
            if (pcwWidth > 0) {
                return super.createComponent(machine, info);
            } else {
                return true;
            }
        }

        /**
         * Returns null instead of architecture text when PCW_WIDTH is not positive; the thread
         * info is looked up before that check.
         */
        @Override
        public String writeEntity(String outputName) {
            int pcWidth = getParameterIntValue("PC_WIDTH");
            int pcwWidth = getParameterIntValue("PCW_WIDTH");
            IPCW pcw = _m.getThreadInfo(thread).getPCW();
            if (pcwWidth > 0) {
                return writeProgramEntity(outputName, pcWidth, pcwWidth, pcw);
            } else {
                return null;
            }
        }

        @Override
        public void createEntity(IMachine_VHDL machine, AST file, String componentName) {
            // Write component
            int pcwWidth = getParameterIntValue("PCW_WIDTH");
            if (pcwWidth > 0) {
                VHDLGrammar g = VHDLGrammar.getGrammar();
                boolean writeChildrenFirst = CuspProperties.getBool(Vhdl.class, "writeChildrenFirst", false);
                // The entity node is created in the file first and then given ports and generics;
                // the writeChildrenFirst property, false unless set, is passed to the grammar.
                AST decoderEntity = g.newEntity(
                        getVHDLComponentName(),
                        new String[] { "IEEE", "altera" },
                        new String[] { "IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all",
                                "altera.alt_cusp90_package.all" }, file,
                        writeChildrenFirst);

                addPortsAndGenerics(decoderEntity);

                super.createEntity(machine, file, componentName);
            }
        }

        /**
         * The name is built from the machine and thread names, so it is not fixed.
         */
        @Override
        public boolean isVHDLComponentNameFixed() {
            return false;
        }

        /**
         * The type name map is ignored.
         */
        @Override
        public String getVHDLComponentName(Map<String, String> typeNameMap) {
            return getVHDLComponentName();
        }

        private String getVHDLComponentName() {
            return _m.getName() + '_' + DECODER_TYPE_NAME + thread.getThreadName();
        }

        /**
         * Only DATA sockets get a port, named after the socket; every other role returns null.
         */
        @Override
        public String getPortNameForRole(ISocketInstance socket, ESocketRole role) {
            if (role == ESocketRole.DATA) {
                return socket.getName();
            } else {
                return null;
            }
        }




        /**
         * The address pcf passes through pcfStages registers (LATENCY-1, at least 0), and the case
         * result is registered into pcw, so LATENCY 1 or more gives LATENCY clock stages.
         * Registers only advance when step is '1', and reset clears them. Example: LATENCY 3
         * declares pcf_1 and pcf_0, clocks pcf_0 <= pcf and pcf_1 <= pcf_0, and switches on pcf_1.
         */
        protected String writeProgramEntity(String outputName,
                int pcWidth, int pcwWidth, IPCW pcw) {
            final List<ProgramWord> origProg = getProgram(thread.getOverlays()[ 0 ]);
            final List<Integer> bitsUsed = new ArrayList<Integer>(pcwWidth);
            // reduceInputLoading fills bitsUsed with one count per control-word bit, starting at
            // bit 0, and returns as many words as origProg, so both lists are indexed by address
            // below.
            final List<ProgramWord> program = reduceInputLoading(origProg, pcwWidth, bitsUsed);

            final int latency = getParameterIntValue("LATENCY");
            final int pcfStages = latency>=1?latency-1:0;
            final int pcwStages = latency>=1?1:0;

            final StringBuffer sb = new StringBuffer();

            sb.append("architecture generated of " + outputName + " is\n");

            // pcfN signal decl
            for (int i = pcfStages > 0 ? pcfStages-1 : 0; i >= 0; i--) {
                // The loop starts at 0 when pcfStages is 0, so pcf_0 is always declared; the
                // direct assignment used at latency 1 needs it.
                sb.append("  signal pcf_" + i + " : std_logic_vector(" + (pcWidth-1) + " downto 0);\n");
            }
            sb.append("\n");

            // Body
            sb.append("begin\n");

            if (pcwStages == 0) {
                sb.append("  assert false report \"Decoder latency 0 is not supported\" severity error;");
                sb.append("\n");
            }
            
            // At latency 1 there are no fetch registers, so pcf_0 is wired straight to pcf.
            if (pcfStages == 0) {
                sb.append("  pcf_0 <= pcf;\n");
                sb.append("\n");
            }

            // Process
            sb.append("  process(clock, reset)\n");
            sb.append("  begin\n");
            sb.append("    if reset = '1' then\n");
            for (int i = pcfStages-1; i >= 0; i--) {
                sb.append("      pcf_" + i + " <= (others=>'0');\n");
            }
            sb.append("      pcw   <= (others=>'0');\n");
            sb.append("    elsif clock'event and clock = '1' then\n");
            sb.append("      if (step = '1') then\n");
            if (pcfStages > 0) {
                for (int i = pcfStages-1; i >= 0; i--) {
                    sb.append("        pcf_" + i + " <= pcf" + (i>0 ? "_"+(i-1) : "") + ";\n");
                }
                sb.append("\n");
            }

            sb.append("        case pcf_" + (pcfStages > 0 ? pcfStages-1 : 0) + " is\n");
            sb.append("          --");
            // After pcWidth spaces, one character per control-word bit follows, from bit 0 upward:
            // pcWidth minus that column's count, or '*' above 9; pcWidth 4 with count 1 prints 3.
            appendSpaces(sb, pcWidth);
            sb.append("LUT inputs used: ");
            for (Integer bu : bitsUsed) {
                int lb = pcWidth - bu;
                sb.append(lb > 9 ? '*' : Character.forDigit(lb, 10));
            }
            sb.append("\n");
            boolean allMatch = true;
            for (int i = 0; i < program.size(); ++i) {
                String optString = program.get(i).toHardString(pcwWidth);
                String origString = origProg.get(i).toWildString(pcwWidth);

                // A position matches when the original shows '-' or both characters agree:
                // original 1-0 accepts 110 and 100 but flags 010, which marks the line << error
                // and adds the assertion at the end.
                boolean match = optString.length() == origString.length();
                for (int j = 0; j < optString.length() && match; ++j) {
                    if (origString.charAt(j) != '-') {
                        match = optString.charAt(j) == origString.charAt(j);
                    }
                }
                // Address 5 with pcWidth 4 is written as when "0101".
                sb.append("          when \"").append(binary(BigInteger.valueOf(i), pcWidth));
                sb.append("\" => pcw <= \"").append(optString);
                sb.append("\"; --   ").append(origString);
                if (!match) {
                    sb.append(" << error");
                }
                sb.append("\n");
                allMatch &= match;
            }
            sb.append("          when others");
            // A when clause with a literal is pcWidth+2 characters wide, and others plus pcWidth-4
            // spaces is the same width; unused addresses get an all-X word.
            appendSpaces(sb, pcWidth - 4);
            sb.append(" => pcw <= \"" + multiX(pcwWidth) + "\";\n");
            sb.append("        end case;\n");
            sb.append("      end if;\n");
            sb.append("    end if;\n");
            sb.append("  end process;\n");
            sb.append("\n");

            if (!allMatch) {
                sb.append("  assert false report \"Compressed program does not match original program\" severity error;");
                sb.append("\n");
            }

            sb.append("end architecture;");


            return sb.toString();
        }

        private void appendSpaces(StringBuffer sb, int n) {
            for (int i=0; i<n; ++i) {
                sb.append(' ');
            }
        }

        /**
         * Negatives become two's complement by adding 2^width, then the result is zero-padded on
         * the left to width, and longer values are not cut. With width 4: 5 gives 0101, 0 gives
         * 0000 (bitLength 0 is raised to 1), and -1 gives 1111.
         */
        private String binary(BigInteger value, int width) {
            if (value.signum() < 0) {
                value = value.add(BigInteger.ONE.shiftLeft(width));
            }
            int msb = value.bitLength();
            if (msb < 1) msb = 1;
            StringBuffer sb = new StringBuffer(width);

            for (int i = width; i > msb; i--) {
                sb.append('0');
            }
            sb.append(value.toString(2));

            return sb.toString();
        }
        /**
         * Writes exactly width characters from the top bit down and drops higher bits; a set wild
         * bit prints '-' whatever the value. A negative wild such as -1 tests set at every
         * position, so it prints all '-' at any width.
         */
        private String binary(BigInteger value, BigInteger wild, int width) {
            if (value.signum() < 0) {
                value = value.add(BigInteger.ONE.shiftLeft(width));
            }
            StringBuffer sb = new StringBuffer(width);
            for(int i = width-1 ; i >= 0 ; --i) {
                sb.append(wild.testBit(i) ? '-' : value.testBit(i)?'1':'0');
            }
            return sb.toString();
        }

        private String multiX(int width) {
            StringBuffer sb = new StringBuffer(width);
            for (int i=0; i<width; ++i) {
                sb.append('X');
            }
            return sb.toString();
        }



        /**
         * Each set bit in wild marks a don't-care position; words built from a string hold 0 in
         * bits there.
         */
        private class ProgramWord {
            final BigInteger bits;
            final BigInteger wild;

            ProgramWord(BigInteger bits, BigInteger wild) {
                this.bits = bits;
                this.wild = wild;
            }

            /**
             * First character becomes the most significant bit: '1' sets a bits bit, 'X' sets a
             * wild bit, anything else leaves both 0. bytes is ceil(len/8)+1, and the first data
             * byte takes len mod 8 characters, or 8 when len is a multiple of 8. Example: 10
             * characters give 3 bytes, with 2 characters in byte 1 and 8 in byte 2.
             */
            public ProgramWord(IBits val) {
                String value = val.getThreeValueString();

                // Leading byte stays zero so the values are non-negative
                int bytes = (value.length()+15)/8;
                byte[] b = new byte[bytes];
                byte[] w = new byte[bytes];
                w[0] = 0;
                b[0] = 0;
                int n = (value.length()-1) & 7;
                for (int k = 0, i = 1; i < bytes; i++) {
                    byte bb=0, ww=0;
                    for (int j = 0; j <= n; j++, k++) {
                        char c = value.charAt(k);
                        bb <<= 1;
                        if (c == '1') {
                            bb = (byte) (bb | 1);
                        }
                        ww <<= 1;
                        if(c == 'X'){
                            ww = (byte) (ww | 1);
                        }
                    }
                    n = 7;
                    b[i] = bb;
                    w[i] = ww;
                }

                bits = new BigInteger(b);
                wild = new BigInteger(w);
            }

            public String toHardString(int width) {
                return binary(bits,width);
            }

            public String toWildString(int width) {
                return binary(bits,wild,width);
            }

            @Override
            public String toString() {
                int bitsWidth = bits.bitLength();
                int wildWidth = wild.bitLength();
                return binary(bits, wild, bitsWidth>wildWidth?bitsWidth:wildWidth);
            }
        }

        /**
         * The list has highest address + 1 entries, and gaps share one all-wild word (wild -1). A
         * node at a repeated address replaces the earlier one. Example: addresses 0, 1 and 4 give
         * 5 words with 2 and 3 all wild, and no nodes give an empty program.
         */
        @SuppressWarnings("unchecked")
        private List<ProgramWord> getProgram(TtaOverlay overlay) {
            TtaModule module = _fu.getMachine().getModule();
            Map<TtaOverlay, List<AddressedASTNode>> allPrograms = (Map) module.getAttachment(TtaModule.Info.PROGRAM);
            List<AddressedASTNode> rawProgram = allPrograms.get(overlay);
            int size = 0;
            for (AddressedASTNode node : rawProgram) {
                if (size <= node.address) {
                    size = (int) node.address+1;
                }
            }

            List<ProgramWord> program = new ArrayList<ProgramWord>(size);
            ProgramWord allWild = new ProgramWord(BigInteger.ZERO, BigInteger.ONE.negate());
            for (int i=0; i<size; ++i) {
                program.add(allWild);
            }
            for (AddressedASTNode node : rawProgram) {
                program.set((int) node.address, new ProgramWord(node.bits));
            }

            return program;
        }
        /**
         * Transposes into pcwWidth columns, where bit i of column c is bit c of address i. Wild
         * positions are left unset in the WildBitSet. Each column is replaced by the optimised set
         * with no wild bits, and its getLutMaskDependencies count is recorded, before transposing
         * back to depth fully specified words.
         */
        private List<ProgramWord> reduceInputLoading(List<ProgramWord> program, int pcwWidth, List<Integer> bitsUsed) {
            final int depth = program.size();
            List<ProgramWord> columns = reverse(program, pcwWidth);
            List<ProgramWord> newCols = new ArrayList<ProgramWord>(pcwWidth);

            for (ProgramWord word : columns) {
                WildBitSet bitSet = new WildBitSet(depth);
                for (int i=0; i<depth; ++i) {
                    if (!word.wild.testBit(i)) {
                        bitSet.set(i,word.bits.testBit(i));
                    }
                }
                WildBitSet optSet = bitSet.getOptimisedBitSet();
                int lutBits = optSet.getLutMaskDependencies().cardinality();
                word = new ProgramWord(optSet.toBigInteger(), BigInteger.ZERO);
                newCols.add(word);
                bitsUsed.add(lutBits);
            }

            program = reverse(newCols, depth);
            return program;
        }

        /**
         * Output word col takes bit col of every input word, with input j at bit j, for both bits
         * and wild. Bytes fill from the least significant end, eight inputs per byte, and every
         * data byte is rewritten for each column while byte 0 stays zero, so the shared arrays
         * carry nothing over.
         */
        private List<ProgramWord> reverse(List<ProgramWord> input, int width) {
            final int depth = input.size();

            List<ProgramWord> output = new ArrayList<ProgramWord>(width);

            // Leading byte stays zero so the values are non-negative
            int bytes = (depth+15)/8;
            byte[] b = new byte[bytes];
            byte[] w = new byte[bytes];
            w[0] = 0;
            b[0] = 0;
            for (int col = 0; col < width; ++col) {
                for (int bb,ww,i = 0, k=bytes-1; i < depth; i+=8) {
                    bb=ww=0;
                    for (int j = i; j < i+8 && j < depth; j++) {
                        // Each new bit enters at 0x80 and earlier ones move down, so after a full
                        // group input i sits at bit 0 and input i+7 at bit 7.
                        bb >>= 1;
                        if (input.get(j).bits.testBit(col)) {
                            bb = bb | 0x80;
                        }
                        ww >>= 1;
                        if(input.get(j).wild.testBit(col)){
                            ww = ww | 0x80;
                        }
                    }
                    // Shift a partial last byte down to bit 0
                    if (depth < i+8) {
                        // Example: with depth 10, the second group leaves inputs 8 and 9 at 0x40
                        // and 0x80, remain is 6, and the shift puts them at bits 0 and 1 of byte
                        // 1, which are bits 8 and 9 of the word.
                        int remain = i+8-depth;
                        bb >>= remain;
                        ww >>= remain;
                    }
                    b[k] = (byte) bb;
                    w[k] = (byte) ww;
                    --k;
                }

                ProgramWord word = new ProgramWord(new BigInteger(b), new BigInteger(w));
                output.add(word);
            }

            return output;
        }





    }


}
