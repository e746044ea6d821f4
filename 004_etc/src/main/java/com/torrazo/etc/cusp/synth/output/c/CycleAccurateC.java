/*
 * Writes a cycle-accurate SystemC model of a scheduled transport-triggered module to a
 * .csim_cycle.cpp file, and also writes an idle-cycles dump and a read-cycles dump. output opens
 * the three writers and runs _output on a fresh instance. _output first builds an EntityInfo for
 * every non-constant instance. A CondCountVisitor pass over each thread's first overlay then
 * collects condition variables, delayed updates, PC deltas and the ring size indexMax. After that
 * the SC_MODULE text is emitted, with one switch per thread whose cases are produced by an
 * OutputVisitor. The counting pass must finish before any output is written, because the struct
 * declarations and the OutputVisitor both read the indexMax, condVars, updates and pcDeltas that
 * it fills.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FUAction;
import com.torrazo.etc.cusp.functionunit.FUCSim;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSimBlock;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.etc.util.ReservedWords;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class CycleAccurateC extends ErrorCollectedPass
{

    /**
     * Appended to the module name to form the generated class name, so a module "fir" yields the
     * SC_MODULE "fir_ccycle".
     */
    public static final String CCYCLE_SUFFIX = "_ccycle"; 

    /**
     * In the trace CSV header, each thread gets one cell made of this prefix, the thread name, a
     * comma and TRACE_PC_IDENTIFIER. That cell covers the enable and pc value columns that the
     * body rows print for the thread.
     */
    public static final String TRACE_THREAD_PREFIX = "thread:";  
    public static final String TRACE_PC_IDENTIFIER = "pc:pc";

    static final boolean DEBUG = false;

    /**
     * Length of every ring buffer that holds delayed values and stored conditions.
     * CondCountVisitor raises it to the largest offset+1 or action length it sees, and _output
     * then rounds it up to a power of two so that "& (indexMax - 1)" wraps ring indices.
     */
    private int indexMax;
    /**
     * Produces collision-free C++ identifiers. Reserved words, extra names and port names are
     * added to it before any instance or PC name is decorated.
     */
    private NameDecorator decorator;
    private Map<TtaSocket,String> constants;

    /**
     * One EntityInfo per non-constant instance, in instance iteration order. Struct declarations,
     * init, reset, clock and trace columns all follow this order.
     */
    private List<EntityInfo> entities;
    /**
     * Lookup from instance to its EntityInfo. Constant instances have no entry, which is why
     * decorateSocket falls back to the raw socket name.
     */
    private Map<TtaInstance,EntityInfo> fuInfo;
    /**
     * Per-thread results of the counting pass. The output pass reads pcDeltas from it and adds
     * idle cycles, which outputIdles writes last.
     */
    private Map<TtaThread,ThreadInfo> threadInfo;

    private TtaSocket builtinOne;


    /**
     * Per-instance data shared by both visitors: the decorated name, the delayed updates and
     * condition variables found by the counting pass, and the tag table used to evaluate generics
     * and substitute tags in simulation code.
     */
    class EntityInfo
    {
        TtaInstance inst;
        String decName;
        FUEntity entity;
        /**
         * Keyed by target socket name, so a second delayed update to the same socket replaces the
         * first. Only updates whose offset is greater than zero are entered here.
         */
        Map<String,FUCSim.FUCSimUpdate> updates;
        /**
         * Names of the form "_cond_<action>" for actions that matched only conditionally. Each one
         * becomes a bool array of indexMax entries in the struct and is cleared on every reset.
         */
        public Set<String> condVars;
        /**
         * Tag table holding #NAME, NAME, the instance generics and one _TYPEOF_ entry per socket.
         * While code is emitted, OutputVisitor also writes _CURRENT_PC, _SOCK_ and _SOCKU_ entries
         * into this same map.
         */
        Map<String,String> nameMap;

        public EntityInfo(TtaInstance inst)
        {
            this.updates = new HashMap<String,FUCSim.FUCSimUpdate>();
            this.condVars = new HashSet<String>();
            this.inst = inst;
            // Uses the enclosing pass's decorator, so _output must create and fill the decorator
            // before the first EntityInfo is built.
            this.decName = decorator.decorate(inst.getName() + "[inst]");
            this.entity = inst.getEntity();
            // Called last because makeNameMap reads entity, inst and decName.
            makeNameMap();
        }

        private void makeNameMap()
        {
            this.nameMap = new HashMap<String,String>();
            // Entries put later override earlier ones, so a generic named NAME would replace the
            // decorated name set just above.
            nameMap.put("#NAME",inst.getName());
            nameMap.put("NAME", decName);
            if (inst.getGenerics() != null)
                nameMap.putAll(inst.getGenerics());
            // The generics are already in the map at this point, so a width expression that names
            // a generic resolves here. For example, width "W" with W=16 gives "_TYPEOF_DATA" =
            // "ALT_CDFG_UINT<16>" for a socket named data.
            for (FUSocket sock : entity.getSockets())
                nameMap.put("_TYPEOF_" + sock.getSocketName().toUpperCase(), getCorrectType(sock));
        }

        /**
         * Evaluates the socket width through the tag table and returns an unsigned CDFG type of
         * that width. It returns null when the evaluated width is not a plain integer.
         */
        String getCorrectType(FUSocket sock)
        {
            try
            {
                String widthStr = eval(sock.getWidth());
                int width = Integer.parseInt(widthStr);
                return "ALT_CDFG_UINT<" + width + ">"; 
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        
        /**
         * Delegates to CuspMiniEval with this instance's tag table. Callers treat a result of
         * exactly "0" as switching the conditional item off.
         */
        public String eval(String expr)
        {
            return CuspMiniEval.eval(expr, nameMap);
        }

        /**
         * Substitutes this instance's tags into a piece of simulation code text.
         */
        String replaceTags(String code)
        {
            return CuspMiniEval.replace(code, nameMap, null);
        }
    }

    /**
     * Per-thread results of the counting and output passes.
     */
    static class ThreadInfo {
        String name;
        /**
         * Each pc at which a program-counter unit's update lands. Duplicates are possible, and the
         * list is only searched with contains.
         */
        List<Integer> pcDeltas;
        /**
         * Maps a pc to the socket names that are indeterminate there. As a TreeMap it yields pcs
         * in ascending order when the idle file is written.
         */
        Map<Integer,Set<String>> idleCycles;

        public ThreadInfo(String name)
        {
            this.pcDeltas = new Vector<Integer>();
            this.idleCycles = new TreeMap<Integer,Set<String>>();
            this.name = name;
        }
    }
    
    /**
     * Opens the cycle model as a report writer and the idle and read lists as dump writers, runs
     * one pass, and closes all three writers. It returns false if an IOException is raised while
     * getting the writers or writing.
     */
    public static boolean output(OutputStreamFactory osf,
                                 String outputName,
                                 TtaModule module,
                                 IModule cuspModule)
    {
        try {
            Writer cacWriter = osf.getReportWriter(outputName + ".csim_cycle.cpp");
            Writer idleCycleWriter = osf.getDumpWriter(outputName + ".idle_cycles.txt");
            Writer validReadWriter = osf.getDumpWriter(outputName + ".read_cycles.txt");
            PrintWriter pw = new PrintWriter(cacWriter);
            PrintWriter idle = new PrintWriter(idleCycleWriter);
            PrintWriter read = new PrintWriter(validReadWriter);
            // A new instance per call, because every field holds state for a single run.
            CycleAccurateC cac = new CycleAccurateC();
            cac._output(pw, idle, read, cuspModule, module);
            read.close();
            pw.close();
            idle.close();
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * All state is rebuilt here, in this order: names, then instances, then the counting pass,
     * then the text. Each step depends on the one before it.
     */
    public void _output(PrintWriter pw, PrintWriter idleWriter, PrintWriter readWriter, IModule module,
                        TtaModule ttaModule)
    {
        String moduleName = module.getElementClass().getName();
        log.fine("Writing Cycle Accurate C model for " + moduleName);
                                                  
        // Created fresh so that the reservations below and the later decorations start from an
        // empty name set.
        decorator = new NameDecorator(true);

        // Supplies the port list now, and later writes the port fields and the wrapper class.
        SystemCWrapper scw = new SystemCWrapper(module);

        for (String word : ReservedWords.cxxReservedWords)
            decorator.add(word);

        // Reserve further identifiers that generated names must not use.
        for (String word : cxxIdentifiersToAvoid)
            decorator.add(word);

        
        Collection<TtaThread> threads = ttaModule.getThreads();
        Collection<TtaInstance> insts = ttaModule.getInstances();
            
        // Reset for every run, because EntityInfo and both visitors read these fields.
        constants = new HashMap<TtaSocket,String>();

        entities = new LinkedList<>();
        threadInfo = new HashMap<TtaThread,ThreadInfo>();
        fuInfo = new HashMap<TtaInstance,EntityInfo>();

        // Port names are reserved before any instance is decorated, so a generated instance struct
        // can never share a port field's name.
        for (IPort port : scw.getPorts())
            decorator.add(port.getName());

        // Instances of this entity are not modelled as units; their value is folded into the
        // places they feed.
        FUEntity constantEntity = FUEntity.find("@constant");

        for (TtaInstance inst : insts)
        {
            if (inst.getEntity() == constantEntity)
            {
                // For example, a constant with VALUE "5" makes a later mov from its q socket read
                // as the literal 5.
                constants.put(inst.getSocket("q"), inst.getGenerics().get("VALUE"));
                if (inst.getName().equals("@builtin_one"))
                    builtinOne = inst.getSocket("q");
                // Constants get no EntityInfo, so they appear in neither entities nor fuInfo.
                continue;
            }
            
            EntityInfo info = new EntityInfo(inst);
            entities.add(info);

            fuInfo.put(inst, info);
        }

        // Work out PC deltas field in threadInfo by walking threads.

        // Work out indexMax by walking each thread.

        for (TtaThread thread : threads)
        {
            // Only the first overlay of a thread is walked, both here and in the output pass.
            TtaOverlay overlay = thread.getOverlays()[0];
            ThreadInfo ti = new ThreadInfo(thread.getPcName());

            threadInfo.put(thread, ti);
            // The counting pass fills ti.pcDeltas, each unit's condVars and updates, and raises
            // indexMax. It emits no text.
            CondCountVisitor ccv = new CondCountVisitor(ti);
            ccv.visitThread(overlay, thread.getPcName());

            log.fine("Thread \"" + thread.getThreadName() + "\" has PC deltas at " + ti.pcDeltas);
        }

        // Rounds up to a power of two so that masking with indexMax-1 wraps ring indices. For
        // example, 5 becomes 1, 2, 4, then 8, giving mask 7. A value of 0 or 1 stays 1, giving
        // mask 0, so every ring index is 0.
        int newIndexMax = 1;
        while (newIndexMax < indexMax)
            newIndexMax = newIndexMax << 1;
        indexMax = newIndexMax;

        // Fixed signal names. The generated thread is sensitive to both, and its loops poll
        // reset.read().
        String clockName = "clock";
        String resetName = "reset";

        pw.println("// " + moduleName + ".csim_cycle.cpp");
        pw.println();
        pw.println("// This file provides a cycle accurate C implementation of the input file, a");
        pw.println("// wrapper around this provides the same behavioural interface as the original");
        pw.println("// input file so it can be used with the original testbench.");
        pw.println();
        pw.println("// This file should not be analysed by CusP as it is not synthesisable.");
        pw.println("//#pragma cusp_config allowAnalyseFile = no");
        pw.println();
        pw.println("// This file sets some options and includes <systemc.h>");
        pw.println("#define SC_INCLUDE_FX");
        pw.println("#include <alt_cusp.h>");
        pw.println();
        pw.println("//--------------------------------------------------------------------------");
        // Name of the cycle model class. The SC_MODULE, the MTI export and the wrapper all use it.
        String logicName = moduleName + CCYCLE_SUFFIX;
        pw.println("// This class is a cycle accurate C model which should exactly match the");
        pw.println("// generated HDL.");
        pw.println("SC_MODULE(" + logicName + ")");
        pw.println("{");
        pw.println("public:");
        scw.writePortFields(pw);
        SystemCHelper.writeConstructor(pw, module, logicName);
        pw.println("    {");
        pw.println("        SC_THREAD(behaviour);");
        pw.println("        sensitive_pos << " + clockName + ";");
        pw.println("        sensitive_pos << " + resetName + ";");
        pw.println("    }");
        pw.println();
        // Emits helper definitions into the private section. A 64-bit type and the LL literal
        // macro serve the values that decorateValue wraps. CLIP and SIGNED map to templates that
        // narrow a value to W bits. sc_signed and sc_unsigned are narrowed through range(W-1, 0),
        // while other types go through implicit conversion.
        pw.println("private:\n" +
"\n" +
"#ifdef __GNUC__\n" +
"typedef signed long long v64;\n" +
"#define LL(x) x ## ll\n" +
"#else\n" +
"typedef signed _int64 v64;\n" +
"#define LL(x) x\n" +
"#endif\n" +
"\n" +
"#define CLIP(X,BITS) alt_clip<BITS>(X)\n" +
"#define SIGNED(X,BITS) alt_signed<BITS>(X)\n" +
"\n" +
"template<int W, typename T>\n" +
"struct __alt_cast_down_small {\n" +
"    static ALT_CDFG_UINT<W> zeromask(const T& x) { return x; }\n" +
"    static ALT_CDFG_SINT<W> signmask(const T& x) { return x; }\n" +
"};\n" +
"\n" +
"template<int W, typename T>\n" +
"struct __alt_cast_down_big {\n" +
"    static ALT_CDFG_UINT<W> zeromask(const T& x) {\n" +
"        return ALT_CDFG_UINT<W>(x.range(W - 1, 0));\n" +
"    }\n" +
"    static ALT_CDFG_SINT<W> signmask(const T& x) {\n" +
"        return ALT_CDFG_SINT<W>(x.range(W - 1, 0));\n" +
"    }\n" +
"};\n" +
"\n" +
"template<int W, typename T>\n" +
"struct __alt_cast_down : public __alt_cast_down_small<W, T> { };\n" +
"\n" +
"#define CAST_DOWN_BIG(T) template<int W> struct __alt_cast_down<W, T> : __alt_cast_down_big<W, T> { };\n" +
"\n" +
"CAST_DOWN_BIG(sc_signed)\n" +
"CAST_DOWN_BIG(sc_unsigned)\n" +
"\n" +
"template<int W, typename T>\n" +
"ALT_CDFG_UINT<W> alt_clip(const T& x) { return __alt_cast_down<W, T>::zeromask(x); }\n" +
"\n" +
"template<int W, typename T>\n" +
"ALT_CDFG_SINT<W> alt_signed(const T& x) { return __alt_cast_down<W, T>::signmask(x); }\n" +
"\n");
        // The unit structs and their methods are written ahead of behaviour(), whose code refers
        // to them.
        outputEntities(pw, entities);
        pw.println("    unsigned int _cycle;");
        pw.println();
        pw.println("    void behaviour()");
        pw.println("    {");
        // The trace stream and its header row are emitted once, before the units are initialised.
        outputDebug(LineType.HEADER,pw, moduleName, threads, insts);
        pw.println("        // Initialise cycle count");
        pw.println("        _cycle = 0;");
        pw.println();
        pw.println("        // Initialise function units");
        // "init" sections run once, outside the reset loop.
        for (EntityInfo info : entities)
            outputCode(pw, info, "init", 8, true);
        // For units whose simulation model has the update flag set, every slot of each
        // _next<socket>_active ring is cleared. The loop over indexMax is unrolled into separate
        // statements.
        for (EntityInfo info : entities) {
           if ((info.entity.getCsim() != null) && (info.entity.getCsim().getUpdate())) {
                outputFormatted(pw,"// initilise the valid variable that are used for delayed operations\n","        ");
                for (FUCSim.FUCSimUpdate update : info.updates.values())
                {
                    pw.println("        //" + info.decName);
                    for (int i = 0; i < indexMax; i++)
                        pw.println("        " + info.decName + "._next" + update.to + "_active[" + i + "]=false;");
                    pw.println("        ");            
                }
           }
        }
        // Each pass of this endless loop resets the units, waits for reset to drop, and then runs
        // clocked cycles until reset rises again.
        pw.println("        for ( ; ; )");
        pw.println("        {");
        pw.println("            // Reset function units");
        // Runs each unit's "reset" code, then clears every slot of its condition rings. Braces are
        // written only when the loop body holds more than one statement.
        for (EntityInfo info : entities)
        {
            boolean found = outputCode(pw, info, "reset", 12, true);
            if (!info.condVars.isEmpty())
            {
                // Prints the instance-name heading only when outputCode printed nothing, so the
                // heading never appears twice.
                if (!found)
                    pw.println("            // " + info.decName);
                pw.println("            for (int i = 0 ; i < " + indexMax + " ; i++)");
                if (info.condVars.size() > 1)
                    pw.println("            {");
                for (String condVar : info.condVars)
                    pw.println("                " + info.decName + "." + condVar + "[i] = false;");
                if (info.condVars.size() > 1)
                    pw.println("            }");
                pw.println();
            }
        }
        // Every thread's PC is enabled on reset.
        for (TtaThread thread : threads)
        {
            String pcName = decorator.decorate(thread.getPcName() + "[inst]");
            pw.println("            " + pcName + ".enable = true;");
        }
        pw.println("            // Wait for reset to be released");
        // Waits at least one clock edge, then keeps waiting while reset is high.
        pw.println("            do {");
        pw.println("                wait();");
        pw.println("            } while (reset.read() == true);");
        pw.println();
        // One iteration of this loop models one clock cycle.
        pw.println("            while (reset.read() == false)");
        pw.println("            {");
        pw.println("                unsigned int current_pc;");
        pw.println();
        outputDebug(LineType.BODY,pw, moduleName, threads, insts);

        // Every unit's "clock" code runs at the start of each cycle, before any thread's switch.
        for (EntityInfo info : entities)
            outputCode(pw, info, "clock", 16, true);

        // For each thread, the PC is read, then enabled and incremented, and the switch uses the
        // value read before the increment. A stall later undoes the increment.
        for (TtaThread thread : threads)
        {
            TtaOverlay overlay = thread.getOverlays()[0];

            String pcName = decorator.decorate(thread.getPcName() + "[inst]");

            pw.println("                current_pc = " + pcName + ".pc.to_uint();");
            pw.println("                " + pcName + ".enable = true;");
            pw.println("                " + pcName + ".pc++;");
            pw.println();

            pw.println("                switch (current_pc)");
            pw.println("                {");

            // A new visitor per thread. Its action list carries multi-cycle actions forward from
            // one case label to the next, in pc order.
            OutputVisitor ov = new OutputVisitor(threadInfo.get(thread), pw, readWriter);
            ov.visitThread(overlay, pcName);

            pw.println("                default:");
            pw.println("                    break;");
            pw.println("                }");
            pw.println();
            // Advances the ring index once per cycle. With indexMax 8 the mask is 7, so index 7
            // wraps to 0. A value stored at index+offset is therefore read back after offset more
            // cycles.
            pw.println("                " + pcName + ".index = (" + pcName + ".index + 1) & " + (indexMax - 1) + ";");
            // The label is written only when some stall in this thread emitted a goto to it. That
            // goto skips the rest of the switch and the index advance for this thread only.
            if ( ov.getHasStall())
                pw.println("            " + pcName + "_stall:");

            pw.println();

        }

        pw.println("                _cycle++;");
        pw.println();
        pw.println("                wait();");
        pw.println("            }");
        pw.println("        }");
        pw.println("    }");
        pw.println();

        // Appends the contents of the resource csim_hexread.c inside the class body.
        FileCopier.copyWithReplace(pw, CycleAccurateC.class, "csim_hexread.c", null);

        pw.println("};");
        pw.println();
        pw.println("#ifdef MTI_SYSTEMC");
        pw.println("SC_MODULE_EXPORT(" + logicName + ");");
        pw.println("#endif");
        pw.println();
        pw.println("//--------------------------------------------------------------------------");

        // Writes the wrapper class that exposes the original interface around the cycle model.
        scw.writeWrapper(pw, logicName);

        HashMap<String,String> nameMap = new HashMap<String,String>();
        nameMap.put("#MODNAME", moduleName);

        // Runs last because OutputVisitor fills idleCycles while emitting the switches.
        outputIdles(idleWriter);
    }

    /**
     * HEADER writes column names, FLAGS writes a "t" for trigger sockets, and BODY writes one row
     * of values per cycle.
     */
    enum LineType { HEADER, FLAGS, BODY};

    /**
     * Writes a trace statement guarded by CUSP_CYCLE_TRACE. Each thread contributes two columns,
     * enable and pc, followed by one column per output socket of each traceable unit that is not a
     * decoder. All three line types walk threads and entities in the same order, so header and
     * rows line up.
     */
    private void outputDebug(LineType type,PrintWriter pw, String moduleName, Collection<TtaThread> threads,
                             Collection<TtaInstance> insts) 
    {
        // BODY lines sit inside the clocked loop, which is nested deeper than the header and
        // therefore indented further.
        String indent = type != LineType.BODY  ? "        " : "                ";
        pw.println("#ifdef CUSP_CYCLE_TRACE");
        if (type == LineType.HEADER) {
          // For HEADER, the output stream to <module>.csim_trace.csv is declared here as well.
          pw.println("#include<fstream>\n"+
                       indent + "std::ofstream alt_cycle_trace(\"" + moduleName + ".csim_trace.csv\");");
        }
        pw.println(indent + "alt_cycle_trace");
        
        for (TtaThread thread: threads) {
            String pcName =  decorator.decorate(thread.getPcName() + "[inst]") + ".pc";
            String enableName =  decorator.decorate(thread.getPcName() + "[inst]") + ".enable";
            switch (type) {
                case HEADER:
                    // A single header string spans two CSV columns, matching the enable and pc
                    // values written by BODY.
                    pw.println(indent + "    << \"" + TRACE_THREAD_PREFIX +
                               thread.getThreadName() + "," + TRACE_PC_IDENTIFIER + ",\"");
                    break;
                case FLAGS:
                    pw.println(indent + "    << \",\" " + "<< \",\"");
                    break;
                case BODY:
                    pw.println(indent + "    << " + enableName + " << \",\" << " + 
                               pcName + " << \",\"");
                    break;
            }
        }
        // Same entity order as the struct declarations, so the header and the body agree.
        for (EntityInfo info: entities) {
            if (!info.entity.isTraceable())
                continue;
            String vhdlInstName = info.decName;
            // Units of the two decoder entities are left out of the trace.
            if ((info.entity.getName().equals("@basicdecoder")) ||
                 (info.entity.getName().equals("@compresseddecoder")))
                continue;
            for (FUSocket sock : info.entity.getSockets()) {
                if (sock.isOutput()) {
                    String fullName = vhdlInstName + "." + sock.getSocketName();
                    switch (type) {
                        case HEADER:
                            pw.println(indent + "    << \"" + fullName + ",\"");
                            break;
                        case FLAGS:
                            String flags = sock.isTrigger () ? "t" : "" ;
                            pw.println(indent + "    << \"" + flags + 
                                       ",\"");
                            break;
                        case BODY:
                            pw.println(indent + "    << " + fullName + " << \",\"");
                            break;                      
                    }
                }
            }
        }
        pw.println(indent + "    << endl;\n");
        pw.println("#endif\n");        
    }

    /**
     * For each unit, writes a comment naming it, then a struct holding output socket fields,
     * enabled simulation variables, delayed-update rings and condition rings, followed by its
     * "methods" code. A unit without a simulation model gets only a #warn line.
     */
    private void outputEntities(PrintWriter pw, Collection<EntityInfo> fuInfoValues)
    {
        for (EntityInfo info : fuInfoValues)
        {
            FUEntity entity = info.entity;

            pw.println("    // " + info.decName + " (" + entity.getName() + ")");

            FUCSim csim = entity.getCsim();
            if (csim == null)
            {
                FUAction[] actions = entity.getActions();
                // A unit whose only action is a noop needs no model, so no warning is written for
                // it.
                if (actions == null ||
                    actions.length != 1 ||
                    !(actions[0].isNoop()))
                    pw.println("    #warn No simulation model found for " + entity.getName());
                pw.println();
                continue;
            }

            boolean hasOutputSocks = false;

            for (FUSocket sock : entity.getSockets())
            {
                if (sock.isOutput())
                    hasOutputSocks = true;
            }

            FUCSim.FUCSimVar[] vars = csim.getSimVars();
            boolean hasVars = false;

            for (FUCSim.FUCSimVar var : vars)
            {
                // A variable counts when it has no condition or its condition evaluates to
                // something other than "0". The same test is repeated when the variable is
                // declared.
                if (var.condition == null ||
                    !info.eval(var.condition).equals("0"))
                    hasVars = true;
            }

            // Add structure for results.
            if (hasOutputSocks ||
                    hasVars ||
                    info.condVars.size() > 0 ||
                    info.updates.size() > 0)
            {
                // The struct type is _ALT_CLASS_<name>, and its single instance takes the
                // decorated unit name.
                pw.println("    struct _ALT_CLASS_" + info.decName + " {");

                for (FUSocket sock : entity.getSockets())
                {
                if (sock.isOutput())
                    {
                        String code = info.getCorrectType(sock) + " " + sock.getSocketName() + ";";
                        outputFormatted(pw, code, "        ");
                    } 
                }

                for (FUCSim.FUCSimVar var : vars)
                {
                    if (var.condition == null ||
                            !info.eval(var.condition).equals("0"))
                    {
                        String code = info.replaceTags(var.type + " " + var.name + ";");
                        outputFormatted(pw, code, "        ");

                    }
                }

                for (FUCSim.FUCSimUpdate update : info.updates.values())
                {
                    // Declares two rings for each delayed update: _next<socket>_active flags and
                    // _next<socket> values, each with indexMax slots. getStoreName indexes into
                    // them.
                    FUSocket sock = entity.findSocket(update.to);
                    String updType = info.getCorrectType(sock);

                    pw.println("        bool _next" + update.to + "_active[" + indexMax + "];");

                    pw.println("        " + updType + " " + "_next" + update.to + "[" + indexMax + "];");
                }

                // One bool ring per conditional action, indexed by getCondName.
                for (String condVar : info.condVars)
                    pw.println("        bool " + condVar + "[" + indexMax + "];");

                pw.println("    } " + info.decName + ";");
                // Output methods.
                outputCode(pw, info, "methods", 4, false);
            }
            pw.println();
        }
    }

    /**
     * Each line has the form <thread>,<pc>,<sockets>. Pcs are in ascending order within a thread,
     * but threads follow HashMap order and sockets follow HashSet order.
     */
    private void outputIdles(PrintWriter idleWriter)
    {
        idleWriter.println("# This file lists the cycles on which output socket values are indeterminate");
        idleWriter.println("# because their corresponding input sockets were earlier idled.");
        idleWriter.println("# The format is <threadname>,<pcvalue>,<list of socket names>.");

        for (TtaThread thread : threadInfo.keySet())
        {
            ThreadInfo info = threadInfo.get(thread);

            for (Integer pc : info.idleCycles.keySet())
            {
                Set<String> idles = info.idleCycles.get(pc);

                StringBuffer sb = new StringBuffer();

                sb.append(thread.getThreadName()).append(",").append(pc);

                for (String idle: idles)
                {
                    sb.append(",").append(idle);
                }
                idleWriter.println(sb.toString());
            }
        }

    }

    /**
     * Walks an overlay's basic blocks and gives ops consecutive pc numbers from 0. For each op it
     * works out which sockets are written, with literal values where known, and which triggers
     * fire. It matches these against each touched unit's actions and reports matches through
     * newAction, then calls visitOp and checkIdles. Both subclasses number pcs the same way.
     */
    abstract class DefaultThreadVisitor
    {
        protected ThreadInfo ti;

        public DefaultThreadVisitor(ThreadInfo ti)
        {
            this.ti = ti;
        }

        void visitThread(TtaOverlay overlay, String pcName)
        {
            // The pc continues across blocks. Blocks of 3 and 2 ops get pcs 0 to 2 and 3 to 4.
            int pc = 0;

            for (TtaBasicBlock bb : overlay.getBasicBlocks())
            {
                pc = visitBlock(pcName, bb, pc);
            }
        }

        /**
         * threadName receives whatever name visitThread was given; _output passes the thread's PC
         * name for the counting pass and the decorated PC instance name for the output pass. It
         * returns the pc following the block's last op.
         */
        protected int visitBlock(String threadName, TtaBasicBlock bb, int pc)
        {
            // Find the ops affected by this instruction.
            for (OpDecl op : bb.getOps())
            {
                internalVisitOp(threadName, pc, op);
                pc++;
            }

            return pc;
        }

        // Decide what actions are affected by the current op.

        private void internalVisitOp(String threadName, int pc, OpDecl op)
        {
            // An OpPartSet loads an immediate into an instance. The value is keyed by that
            // instance's q socket, so a mov from it in the same op reads the literal.
            Map<TtaSocket, String> immeds = new HashMap<TtaSocket, String>();

            // Build imm value map

            for (OpPart part : op.getOpParts())
            {
                if (part instanceof OpPartSet)
                {
                    OpPartSet set = (OpPartSet) part;
                    immeds.put(set.getTarget().getInstance().getSocket("q"), set.getValue());
                }
            }

            // socketMap holds, per instance, strings such as "a", "a=3" or "a`trigger=1", which
            // FUAction matches against. idleMap uses the same form for idled triggers. sourceMap
            // maps each target socket to either a literal String or the source TtaSocket.
            Map<TtaInstance, Set<String>> socketMap = new HashMap<TtaInstance, Set<String>>();
            Map<TtaInstance, Set<String>> idleMap = new HashMap<TtaInstance, Set<String>>();
            Map<TtaSocket, Object> sourceMap = new HashMap<TtaSocket, Object>();

            for (OpPart part : op.getOpParts())
            {
                if (part instanceof OpPartMov)
                {
                    OpPartMov mov = (OpPartMov) part;
                    TtaSocket source = mov.getSource();
                    TtaSocket cond;

                    // Cmov is tested inside the mov branch, so a conditional move takes its own
                    // condition source instead of builtinOne.
                    if (part instanceof OpPartCmov)
                    {
                        OpPartCmov cmov = (OpPartCmov) part;
                        cond = cmov.getCondSource();
                    }
                    else
                    {
                        // Not a cmov, so the condition is the builtin constant one.
                        cond = builtinOne;
                    }

                    // The target data socket is recorded with the source, and the target's trigger
                    // with the condition. For a plain mov the condition is builtinOne, so the
                    // trigger is recorded with that constant's value.
                    String value = addSocketAndSource(immeds, socketMap, sourceMap, mov.getTarget(), source);

                    String condValue = addSocketAndSource(immeds, socketMap, sourceMap, mov.getTarget().getTrig(), cond);

                    // The condition is also recorded on the trigger of the source's own instance,
                    // so actions on the unit producing the data can match too.
                    if (value == null)
                    {
                        // If the data itself is conditional then mark the condition too.

                        addSocketAndSource(immeds, socketMap, sourceMap, source.getTrig(), cond);
                    }
                    // A condition that is not a literal is itself a socket, so that socket's
                    // trigger is recorded as driven by builtinOne.
                    if (condValue == null)
                    {
                        addSocketAndSource(immeds, socketMap, sourceMap, cond.getTrig(), builtinOne);
                    }
                }
                else if (part instanceof OpPartIdle)
                {
                    OpPartIdle idle = (OpPartIdle) part;

                    // An idled trigger has no value, so it is recorded by socket name alone.
                    addSocket(idleMap, idle.getTarget().getTrig(), null);

                }
            }

            // Filter opcodes by contents of inputs

            for (TtaInstance inst : socketMap.keySet())
            {
                // Instances reached here are targets of movs, so each is expected to have an
                // EntityInfo.
                Set<String> triggers = socketMap.get(inst);
                EntityInfo info = fuInfo.get(inst);

                for (FUAction action : info.entity.getActions())
                {
                    if (action.isNoop())
                    {
                        continue;
                    }

                    // A full match starts the action unconditionally. Otherwise condMatch may
                    // return "socket=value" strings, which become runtime comparisons guarding the
                    // action.
                    if (action.match(triggers))
                    {
                        newAction(info, action, null, pc);
                    }
                    else
                    {
                        Collection<String> conds = action.condMatch(triggers);

                        if (conds != null)
                        {
                            newAction(info, action, conds, pc);
                        }
                    }
                }
            }

            // do our stuff with our actions.
            visitOp(threadName, pc, sourceMap);

            // check for idles.
            checkIdles(pc, idleMap);
        }

        /**
         * Resolves the source to a literal, checking constants first and immediates second. A
         * constant with VALUE 3 makes the target recorded as "sock=3" and stores "3" in sourceMap.
         * Any other source is stored as the socket itself. Returns the literal, or null.
         */
        private String addSocketAndSource(Map<TtaSocket, String> immeds, Map<TtaInstance, Set<String>> socketMap, Map<TtaSocket, Object> sourceMap, TtaSocket target, TtaSocket source)
        {
            String value = null;

            if (constants.containsKey(source))
            {
                // Swap the constant for the actual value being passed in.
                value = constants.get(source);
            }
            else if (immeds.containsKey(source))
            {
                value = immeds.get(source);
            }

            addSocket(socketMap, target, value);

            if (value != null)
                sourceMap.put(target, value);
            else
                sourceMap.put(target, source);
            return value;
        }

        /**
         * Adds one entry to the instance's set, creating the set on first use. Trigger sockets get
         * the "`trigger" suffix, so trigger a with value 1 becomes "a`trigger=1".
         */
        private void addSocket(Map<TtaInstance, Set<String>> socketMap, TtaSocket part, String value)
        {
            TtaInstance inst = part.getInstance();
            String sockName = part.getSockName();

            // The suffix keeps a trigger entry apart from a data entry on a socket of the same
            // name.
            if (part.isTrig())
                sockName = sockName + "`trigger";

            Set<String> sockets = socketMap.get(inst);

            if (sockets == null)
            {
                sockets = new HashSet<String>();
                socketMap.put(inst, sockets);
            }

            if (value != null)
                sockets.add(sockName + "=" + value);
            else
                sockets.add(sockName);
        }

        protected abstract void newAction(EntityInfo info, FUAction action, Collection<String> conds, int pc);

        protected abstract void visitOp(String threadName, int pc, Map<TtaSocket, Object> sourceMap);

        protected abstract void checkIdles(int pc, Map<TtaInstance, Set<String>> idleMap);

    }

    /**
     * First pass. It emits no text; it only sizes the rings and records condition variables,
     * delayed updates and PC deltas.
     */
    class CondCountVisitor extends DefaultThreadVisitor
    {
        public CondCountVisitor(ThreadInfo ti)
        {
            super(ti);
        }

        protected void checkIdles(int pc, Map<TtaInstance, Set<String>> idleMap)
        {

        }

        @Override
        protected void newAction(EntityInfo info, FUAction action, Collection<String> conds, int pc)
        {
            // Action length in cycles. A non-integer expression counts as 0, which Action treats
            // as a wire.
            String lengthStr = action.getLength();
            int length = 0;
            try
            {
                length = Integer.parseInt(info.eval(lengthStr));
            }
            catch (NumberFormatException e)
            {
                // Can't deal with this so just default to 0
            }

            // The name added here is the same base that getCondName uses for the condition ring.
            if ((conds != null))
            {
                info.condVars.add("_cond_" + action.getName());
                // The condition is stored up to length-1 slots ahead, so indexMax must be at
                // least the action length.
                if (indexMax < length)
                    indexMax = length;
            }

            // Find the index sizes from the csim

            FUCSim csim = info.entity.getCsim();
            if (csim == null)
                return;

            // Actions without a simulation model contribute nothing further.
            FUCSim.FUCSimOp model = csim.getModel(action.getName());

            if (model == null)
                return;

            // Map the update map
            for (FUCSim.FUCSimUpdate update : model.getUpdates())
            {
                if (update.condition != null)
                {
                    // If there is a condition then we drop the
                    // state if the update expression
                    // result value is 0.
                    String result = info.eval(update.condition);
                    if (result.equals("0"))
                        continue;
                }

                // offset is the number of cycles between reading an update's source and writing
                // its target. With cycleFrom 0 and cycleTo 2 the offset is 2: the update is
                // recorded, and indexMax is raised to at least 3 so that slots index, index+1 and
                // index+2 stay distinct.
                int cycleTo = update.getCycleTo(length);
                int offset = cycleTo - update.cycleFrom;
                if (offset > 0)
                    info.updates.put(update.to,update);
                if (indexMax <= offset)
                    indexMax = offset + 1;

                // For a program-counter unit, pc+offset is the pc at which its new value lands.
                // This is added for every enabled update, including those with offset 0.
                if (info.entity.isProgramCounter())
                    ti.pcDeltas.add(pc + offset);
            }
        }

        @Override
        protected void visitOp(String threadName, int pc, Map<TtaSocket, Object> sourceMap)
        {
            // This class not interested in this call.
        }

    }

    /**
     * Second pass, writing one case per pc. actions holds activations still running from earlier
     * pcs, each with its current step. Per case it emits sorted wires, then stalls, then the read
     * steps of all registered actions, then all their writes, and finally drops finished actions.
     */
    class OutputVisitor extends DefaultThreadVisitor
    {
        private PrintWriter pw;
        private PrintWriter readWriter;

        private List<Action> actions;
        private String tag;
        /**
         * Whether a brace block was opened for the current case, so its locals are scoped and the
         * block is closed before break.
         */
        private boolean hasLocals;
        /**
         * Set once any stall goto is written. _output then emits the matching label.
         */
        private boolean hasStall = false;
        /**
         * Wire temporaries already declared in the current case, so each one is declared only
         * once.
         */
        private Set<String> tempVars;

        public OutputVisitor(ThreadInfo ti, PrintWriter pw,
                             PrintWriter readWriter)
        {
            super(ti);
            this.actions = new Vector<Action>();

            this.pw = pw;
            this.readWriter = readWriter;
        }

        @Override
        protected int visitBlock(String threadName, TtaBasicBlock bb, int pc)
        {
            // Adds a comment naming the block before the block's cases.
            pw.println("                // Basic Block " + bb.getLabel());
            return super.visitBlock(threadName, bb, pc);
        }

        /**
         * For each idled trigger that an action's idleMatch accepts, marks that action's update
         * targets as indeterminate at the cycle after their write, and also at pc 0 when the idle
         * happens at pc 0. Length is parsed as in newAction.
         */
        @Override
        protected void checkIdles(int pc, Map<TtaInstance, Set<String>> idleMap)
        {
            for (TtaInstance inst : idleMap.keySet())
            {
                Set<String> triggers = idleMap.get(inst);
                EntityInfo info = fuInfo.get(inst);

                for (FUAction action : info.entity.getActions())
                {
                    if (action.isNoop())
                    {
                        continue;
                    }

                    if (action.idleMatch(triggers))
                    {
                        // Output the idled cycles - much of this mirrors outputOp.
                        int length = 0;

                        try
                        {
                            length = Integer.parseInt(info.eval(action.getLength()));
                        }
                        catch (NumberFormatException e)
                        {
                            // Can't deal with this so just default to 0
                        }

                        FUCSim csim = info.entity.getCsim();
                        if (csim == null)
                            continue;

                        FUCSim.FUCSimOp csimOp = csim.getModel(action.getName());

                        if (csimOp == null)
                            continue;

                        for (FUCSim.FUCSimUpdate update : csimOp.getUpdates())
                        {
                            int cycleTo = update.getCycleTo(length);

                            // Don't compare the first cycle of the next instruction,
                            // idling happens too late to deal with that. The flag
                            // added to the instruction is added at the end of the preceding
                            // instruction, so checks done on the flag during that instruction
                            // do not have it in place.
                            int dontCompare = pc + cycleTo + 1;

                            String sockName = info.decName + "." + update.to;

                            // With pc 4 and cycleTo 2 the socket is marked at pc 7.
                            markIdle(dontCompare, sockName);
                            if (pc == 0)
                            {
                                // Also mark as indeterminate for the reset
                                // case when cur_pc==0.
                                markIdle(0, sockName);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Creates the set for a pc on first use. A socket marked twice for the same pc is stored
         * once.
         */
        private void markIdle(int dontCompare, String sockName)
        {
            Set<String> idleSet = ti.idleCycles.get(dontCompare);

            if (idleSet == null)
            {
                idleSet = new HashSet<String>();
                ti.idleCycles.put(dontCompare, idleSet);
            }

            idleSet.add(sockName);
        }

        /**
         * An action crosses a delta when a PC update lands at any pc from pc to pc+length-2. With
         * pc 10 and length 3 the pcs checked are 10 and 11. An action of length 0 or 1 never
         * crosses. Only actions that do not cross get a values map, so their literal results can
         * bypass the rings.
         */
        @Override
        protected void newAction(EntityInfo info, FUAction action, Collection<String> conds, int pc)
        {
            Action act = new Action(info, action, conds);
            boolean crossesDelta = false;

            for (int i = pc; i < pc + act.getLength() - 1; i++)
            {
                if (ti.pcDeltas.contains(i))
                    crossesDelta = true;
            }
            act.setCrossesDelta(crossesDelta);
            actions.add(act);
        }

        @Override
        protected void visitOp(String threadName, int pc, Map<TtaSocket, Object> sourceMap)
        {
            // Code for actions still running from earlier pcs is also written under this label.
            pw.println("                case " + pc + ":");

            hasLocals = false;

            // Check for loops in combinatorial logic and barf.
            Collection<Action> wireOps = new HashSet<Action>();
            // Wires are length-0 actions, which are evaluated combinationally within the cycle.
            for (Action action : actions)
                if (action.isWire())
                    wireOps.add(action);
            Collection<Action> sortedOps = sortWireOps(wireOps, sourceMap);
            tempVars = new HashSet<String>();

            if (sortedOps == null)
            {
                // Can't do this.
                pw.println("#error Loop in combinatorial logic");
            }
            else
            {
                // The brace block is opened only when actions exist, which leaves an empty case
                // free of locals.
                if (!actions.isEmpty())
                    startLocals();
                tag = "wires";

                // Each wire's read and its write are emitted together, so its result is ready for
                // the next wire in sorted order.
                for (Action action : sortedOps)
                {
                    outputOp(threadName, pc, action, sourceMap, false);
                    outputOp(threadName, pc, action, sourceMap, true);
                }
            }

            // Look for stalls and emit code for any that we find.

            for (Action action : actions)
            {
                EntityInfo info = action.info;

                FUCSim csim = info.entity.getCsim();
                if (csim == null)
                    continue;

                FUCSim.FUCSimOp model = csim.getModel(action.getAction().getName());
                if (model == null)
                    continue;

                FUCSim.FUCSimStall[] stalls = model.getStalls();
                if (stalls.length == 0)
                    continue;


                tag = "stalls";

                // A stall is checked only on the step that getCycle reports for the action's
                // length. When it fires, the PC increment is undone and enable cleared, and the
                // goto skips this thread's remaining code and its index advance.
                for (FUCSim.FUCSimStall stall : stalls)
                {
                    if (stall.getCycle(action.getLength()) != action.getStep())
                        continue;

                    if (stall.condition != null)
                    {
                        // If there is a condition then we drop the
                        // stall if the condition expression
                        // result value is 0.
                        String result = info.eval(stall.condition);
                        if (result.equals("0"))
                            continue;
                    }

                    String expr = info.replaceTags(stall.expr);

                    // Builds the runtime guard from the "socket=value" strings. ["op=2"] with op
                    // fed from socket x of unit u becomes "(u.x == 2)". setLength strips the
                    // trailing " && ".
                    if (action.conds != null)
                    {
                        // Consider conditional part of stall condition
                        StringBuffer conds = new StringBuffer();

                        for (String cv : action.conds)
                        {
                            int equalsIndex = cv.indexOf('=');
                            conds.append("(");

                            Object v = sourceMap.get(info.inst.getSocket(cv.substring(0, equalsIndex)));

                            conds.append(decorateValue(v));
                            conds.append(" == ");
                            conds.append(cv.substring(equalsIndex + 1));
                            conds.append(") && ");

                        }

                        conds.setLength(conds.length() - 4);

                        expr = conds.toString() + " && (" + expr + ")";
                    }

                    printTag();
                    pw.println("                    if (" + expr + ")");
                    pw.println("                    {");
                    pw.println("                        " + threadName + ".pc--;");
                    pw.println("                        " + threadName + ".enable = false;");
                    pw.println("                        goto " + threadName + "_stall;");
                    pw.println("                    }");

                    hasStall = true;
                }
            }

            if (sortedOps != null)
            {
                // Registered actions are handled in two sweeps, all reads first and all writes
                // second, so every action reads its sources before any of them is overwritten this
                // cycle.
                tag = "registered";
                for (Action action : actions)
                {
                    if (!sortedOps.contains(action))
                    {
                        action.setRegisterred(true);
                        outputOp(threadName, pc, action, sourceMap, false);
                    }
                }

                tag = "update";
                for (Action action : actions)
                {
                    if (!sortedOps.contains(action))
                        outputOp(threadName, pc, action, sourceMap, true);
                }
            }

            // Closes the block opened by startLocals.
            if (hasLocals)
                pw.println("                  }");

            pw.println("                    break;");

            // moveOn advances each action by one step and drops it once its step reaches its
            // length. A wire lasts one case; a length-3 action appears in the cases for pc, pc+1
            // and pc+2.
            List<Action> alive = new Vector<Action>();

            for (Action act : actions)
                if (!act.moveOn())
                    alive.add(act);

            actions = alive;

            pw.println();
        }

        /**
         * Opens the brace block at most once per case.
         */
        private void startLocals()
        {
            if (!hasLocals)
                pw.println("                  {");
            hasLocals = true;
        }

        /**
         * Prints the current section comment before that section's first output only, then clears
         * it.
         */
        private void printTag()
        {
            if (tag != null)
            {
                pw.println("                    // (" + tag + ")");
                tag = null;
            }
        }

        // Verify the wire ops for loops and return a sorted version.

        private List<Action> sortWireOps(Collection<Action> wireOps, Map<TtaSocket, Object> sourceMap)
        {
            // A wire depends on another wire when one of its inputs is sourced from that wire's
            // instance. The loop below repeatedly takes any wire whose dependencies have all been
            // taken. It empties the wireOps collection it is given and returns null when no wire
            // can be taken, meaning the wires form a cycle.
            Map<Action, Set<Action>> dependsMap = new HashMap<Action, Set<Action>>();

            for (Action wire : wireOps)
            {
                EntityInfo info = wire.getInfo();
                FUAction fua = wire.getAction();

                Set<Action> depends = new HashSet<Action>();

                for (String sock : fua.getInputs())
                {
                    Object s = sourceMap.get(info.inst.getSocket(sock));
                    if (s instanceof TtaSocket)
                    {
                        TtaSocket source = (TtaSocket) s;
                        TtaInstance sourceInst = source.getInstance();

                        // Only the first wire found on a source instance is taken as the
                        // dependency for that input.
                        for (Action j : wireOps)
                            if (sourceInst == j.getInfo().inst)
                            {
                                depends.add(j);
                                break;
                            }
                    }
                }
                dependsMap.put(wire, depends);
            }

            List<Action> sortedWires = new Vector<Action>(wireOps.size());

            // If wire A reads B's output and B reads a constant, B is taken first and then A. If A
            // and B read each other, neither can be taken and null is returned.
            while (!wireOps.isEmpty())
            {
                boolean changed = false;
                for (Action wire : wireOps)
                {
                    // If all the depends are no longer in wireOps
                    // then this one will work.
                    boolean cantUse = false;
                    for (Action depend : dependsMap.get(wire))
                    {
                        if (wireOps.contains(depend))
                        {
                            cantUse = true;
                            break;
                        }
                    }

                    if (!cantUse)
                    {
                        sortedWires.add(wire);
                        // Removing inside the loop is allowed only because of the break that
                        // follows, which restarts iteration over the set.
                        wireOps.remove(wire);
                        changed = true;
                        break; // Start stepping through the list again.
                    }


                }
                if (!changed)
                    return null;
            }

            return sortedWires;

        }

        /**
         * Called twice for each action on each cycle. With writeUpdate false it emits the model's
         * step code and stores the sources of updates that start on this step. With writeUpdate
         * true it writes the targets of updates that finish on this step. A conditional action's
         * code is wrapped in its stored condition.
         */
        private void outputOp(String threadName, int pc, Action action, Map<TtaSocket, Object> sourceMap, boolean writeUpdate)
        {
            EntityInfo info = action.getInfo();

            FUCSim csim = info.entity.getCsim();

            FUCSim.FUCSimOp model = csim != null ? csim.getModel(action.getAction().getName()) : null;

            if (model == null)
            {
                printTag();
                pw.println("#error No CSim model for action " + info.entity.getName() + ":" + action.getAction().getName());
                return;
            }

            // This is the unit's shared tag table, so entries added here are visible to every
            // later replaceTags call for the unit.
            Map<String, String> nameMap = info.nameMap;

            // Lets a program-counter model refer to the pc of the current case.
            if (info.entity.isProgramCounter())
                nameMap.put("_CURRENT_PC", Integer.toString(pc));

            // Input socket tags are set only for the read half of step 0, the one cycle in which
            // sourceMap describes this action's own op.
            boolean firstStep = action.getStep() == 0 && !writeUpdate;

            if (firstStep)
            {
                for (String sockName : action.getAction().getInputs())
                {
                    TtaSocket inputSock = info.inst.getSocket(sockName);
                    Object v = sourceMap.get(inputSock);

                    // _SOCK_ holds the decorated source, or "0" when the socket is not driven.
                    // _SOCKU_ holds "1" or "0" to say whether it is driven.
                    nameMap.put("_SOCK_" + sockName.toUpperCase(), v != null ? decorateValue(v) : "0");
                    nameMap.put("_SOCKU_" + sockName.toUpperCase(), v != null ? "1" : "0");
                }
            }

            StringBuffer vars = new StringBuffer();
            StringBuffer sb = new StringBuffer();

            if (action.getAction().getActionClass() == FUAction.ActionClass.EXIT &&
                    !writeUpdate) {
              sb.append("#ifdef CUSP_CYCLE_TRACE\n");
              String threadID;
              // A thread named "pc" gets id 0; any other name uses the text after its first two
              // characters.
              if (threadName.equals("pc")) threadID = "0";
              else  threadID=threadName.substring(2);                   
              sb.append( "alt_cycle_trace << \"Exit\" << \",\" << " + threadID + "<< endl;\n");                          
              sb.append("#endif\n");
            }
            
            int cycle = action.getStep();

            // Appends the model's code for this step, given the action length and the tag table.
            if (!writeUpdate)
                model.getStep(sb, cycle, action.getLength(), nameMap);

            for (FUCSim.FUCSimUpdate update : model.getUpdates())
            {
                if (update.condition != null)
                {
                    // If there is a condition then we drop the
                    // state if the update expression
                    // result value is 0.
                    String result = info.eval(update.condition);
                    if (result.equals("0"))
                        continue;
                }

                int cycleTo = update.getCycleTo(action.getLength());

                // At the source cycle, a literal result of an action with a values map is kept in
                // that map and written directly at cycleTo. Any other result goes into storage.
                if (update.cycleFrom == cycle && !writeUpdate)
                {
                    String from = info.replaceTags(update.from);

                    if (action.values != null && isConstant(from))
                    {
                        action.values.put(update, from);
                    }
                    else
                    {
                        // An offset of 0 names a case-local wire variable. A positive offset names
                        // the ring slot index+offset.
                        String storeVar = getStoreName(info.decName, update.to, threadName, cycleTo - update.cycleFrom, true);

                        // Must be a wire.
                        if (cycleTo == update.cycleFrom && !tempVars.contains(storeVar))
                        {
                            // The wire temporary is declared with the target socket's type, once
                            // per case.
                            FUSocket sock = info.entity.findSocket(update.to);
                            String updType = info.getCorrectType(sock);
                            vars.append(updType + " " + storeVar + ";\n");
                            tempVars.add(storeVar);
                        }

                        sb.append(storeVar + " = " + from + ";\n");
                        
                        // For units whose model has the update flag set, the matching active slot
                        // is set as well. "_active" goes before the first '[', so
                        // "u._nextq[(pc.index+2)&7]" becomes "u._nextq_active[(pc.index+2)&7]".
                        if ((info.entity.getCsim() != null) && (info.entity.getCsim().getUpdate())) {
                            String active;
                            if (storeVar.contains("[")) {
                                int startOfArray = storeVar.indexOf('[');
                                active = storeVar.substring(0,startOfArray);
                                active += "_active";
                                active += storeVar.substring(startOfArray);
                            } else  {
                                active = storeVar + "_active";
                            }
                            sb.append(active + "=true;");
                        }
                    }
                }

                // At the target cycle, the socket is written from the stored literal or from the
                // ring slot at the current index, which was filled offset cycles earlier.
                if ((cycleTo == cycle) && writeUpdate)
                {

                    // Write the value from wherever we told the read to come from.

                    String value = null;
                    String guard = null;

                    if (action.values != null)
                        value = action.values.get(update);

                    if (value == null)
                    {
                        value = getStoreName(info.decName, update.to, threadName, cycleTo - update.cycleFrom, false);

                        // Logs "pc,<unit>.<port>" lines to the read-cycles file for certain read
                        // actions, naming the socket that holds valid read data.
                        if (info.entity.getName().contains("alt_avalon_mm_mem_slave") 
                                && action.action.getName().equals("read"))
                            readWriter.println( pc + cycleTo 
                                    + "," + info.decName.toLowerCase() + ".rdata");
                        else if (info.entity.getName().contains("alt_mem") 
                                && action.action.getName().contains("read"))
                        {
                            // The port prefix is the single character that follows "read" in the
                            // action name.
                            int index = action.action.getName().indexOf("read"); 
                            String port = action.action.getName().substring(index + 4, index + 5);
                            readWriter.println(pc + cycleTo 
                                    + "," + info.decName.toLowerCase() + "." + port +   "rdata");
                        } else if (info.entity.getName().contains("alt_gpi") 
                                && action.action.getName().contains("read"))
                        {
                            readWriter.println(pc + cycleTo
                                    + "," + info.decName.toLowerCase() + ".q");
                        } else if (info.entity.getName().equals("alt_mult"))
                        {
                            // For alt_mult, the logged cycle is always pc+1 and does not depend on
                            // cycleTo.
                            readWriter.println(pc + 1 
                                    + "," + info.decName.toLowerCase() + ".q");
                        }
                        // For update-flag units, the write is guarded by the slot's active flag,
                        // and the guard clears that flag once the write is done.
                        if (info.entity.getCsim().getUpdate()) {

                            // The value was registered, so only update it while its active flag is set.
                            if (value.contains("[")) {
                                int startOfArray = value.indexOf('[');
                                guard = value.substring(0,startOfArray);
                                guard += "_active";
                                guard += value.substring(startOfArray);
                            } else {
                                guard = value + "_active";                          
                            }
                        }
                    }

                    
                    if (guard != null){
                        sb.append("if (" + guard + ") {\n    ");
                    }
                    sb.append(info.decName + "." + update.to + " = " + value);
                    sb.append(";\n");
                    if (guard != null) {
                        sb.append("    " + guard + "=false;\n");
                        sb.append("}");
                    }

                }

            }

            // Output is emitted when there is code, or on the read half of step 0, so that the
            // condition can be evaluated even when there is no code.
            if (sb.length() > 0 ||
                    (cycle == 0 && !writeUpdate))
            {
                if (vars.length() > 0)
                {
                    startLocals();
                    printTag();
                    outputFormatted(pw, vars.toString(), "                    ");
                }

                String cond = null;

                if (action.conds != null)
                {
                    // Consider conditional part of the action
                    StringBuffer conds = new StringBuffer();

                    for (String cv : action.conds)
                    {
                        int equalsIndex = cv.indexOf('=');
                        conds.append("(");

                        Object v = sourceMap.get(info.inst.getSocket(cv.substring(0, equalsIndex)));

                        conds.append(decorateValue(v));
                        conds.append(" == ");
                        conds.append(cv.substring(equalsIndex + 1));
                        conds.append(") && ");

                    }

                    conds.setLength(conds.length() - 4);

                    cond = conds.toString();
                }

                // A condition for an action of length 1 or less lives in a case-local bool. A
                // longer action uses its condition ring, so later steps in later cases can read
                // it.
                boolean simpleCond = action.getLength() <= 1;

                if (cond != null)
                {
                    // The condition is evaluated on the first cycle and
                    // stored so later cycles of the operation can use it.

                    printTag();

                    // The condition is evaluated only on the read half of step 0, from that op's
                    // sources. Later steps reuse the stored value.
                    if (cycle == 0 && !writeUpdate)
                    {
                        String condVar = getCondName(info.decName, threadName, action);

                        // The local bool is declared only here, so later lines in the same case
                        // can refer to it.
                        if (simpleCond)
                            pw.println("                    bool " + condVar + ";");
                        pw.println("                    " + condVar + " = " + cond + ";");

                    }
                }

                // Tags are replaced after the code is assembled, so store names and generated
                // guards pass through substitution too.
                if (sb.length() > 0)
                {
                    printTag();

                    String code = info.replaceTags(sb.toString());

                    if (cond == null)
                    {
                        outputFormatted(pw, code, "                    ");
                    }
                    else
                    {
                        pw.println("                    if (" + getCondName(info.decName, threadName, action) + ")");
                        pw.println("                    {");
                        outputFormatted(pw, code, "                        ");
                        pw.println("                    }");
                    }
                }
            }

            // End of CSIM model output section

            if (firstStep)
            {
                // Only the _SOCK_ tags are removed here; the _SOCKU_ tags stay in the map.
                for (String sockName : action.getAction().getInputs())
                    nameMap.remove("_SOCK_" + sockName.toUpperCase());
            }
        }

        /**
         * True when every character is a decimal digit, so "-5" or "0x1" go through storage rather
         * than the values map.
         */
        private boolean isConstant(String value)
        {
            for (int i = 0; i < value.length(); i++)
            {
                if (!Character.isDigit(value.charAt(i)))
                    return false;
            }
            return true;
        }

        boolean getHasStall()
        {
            return hasStall;
        }

    }

    /**
     * One running activation of a unit action in one thread. Its length is parsed from the
     * action's length expression, with 0 meaning a wire; step counts the cycles already emitted.
     */
    class Action
    {
        private EntityInfo info;
        private FUAction action;
        private Collection<String> conds;
        private int length;
        private int step;
        private boolean registered;

        /**
         * Maps an update to its literal result. It is non-null only when setCrossesDelta reported
         * no crossing.
         */
        public Map<FUCSim.FUCSimUpdate, String> values = null;

        public Action(EntityInfo info, FUAction action, Collection<String> conds)
        {
            this.info = info;

            this.action = action;
            this.conds = conds;
            this.registered = false;

            try
            {
                this.length = Integer.parseInt(info.eval(action.getLength()));
            }
            catch (NumberFormatException e)
            {
                this.length = 0;
            }

            this.step = 0;
        }

        /**
         * Without a crossing the map is created, which lets outputOp fold literal results.
         */
        public void setCrossesDelta(boolean crossesDelta)
        {
            if (!crossesDelta)
                values = new HashMap<FUCSim.FUCSimUpdate, String>();
        }

        /**
         * Advances to the next step and reports whether the action has now finished.
         */
        public boolean moveOn()
        {
            step++;
            return step >= length;
        }

        public FUAction getAction()
        {
            return action;
        }

        public Collection<String> getConds()
        {
            return conds;
        }

        public EntityInfo getInfo()
        {
            return info;
        }

        public int getLength()
        {
            return length;
        }

        /**
         * A length-0 action is combinational and is ordered by sortWireOps.
         */
        public boolean isWire()
        {
            return length == 0;
        }

        public boolean isRegisterred()
        {
            return registered;
        }

        public void setRegisterred(boolean register)
        {
            this.registered = register;
        }

        public int getStep()
        {
            return step;
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append(info.decName).append(':');
            sb.append(action.getName());
            return sb.toString();
        }
    }

    /**
     * With unit "u", socket "q", thread "pt", offset 2 and indexMax 8, the write side gives
     * "u._nextq[(pt.index+2)&7]" and the read side gives "u._nextq[pt.index]". Because index rises
     * by one each cycle, the read happens 2 cycles after the write. Offset 0 gives the local
     * "u__nextq".
     */
    private String getStoreName(String instName, String sock, String threadName, int offset, boolean in)
    {
        String indexName = threadName + ".index";
        String base = "_next" + sock;

        if (offset == 0)
            return instName + "_" + base;

        String storeVar = instName + "." + base;

        if (in)
            storeVar = storeVar + "[(" + indexName + "+" + offset + ")&" + (indexMax - 1) + "]";
        else
            storeVar = storeVar + "[" + indexName + "]";

        return storeVar;
    }

    /**
     * Returns true only when Long.valueOf cannot parse the value, whether because it is an
     * expression or out of range.
     */
    private boolean itsALong(String value)
    {
        boolean returnCode = false;
        try
        {
            if (Long.valueOf(value) < Integer.MAX_VALUE)
                returnCode = false;
        }
        catch (NumberFormatException err)
        {
            returnCode = true;
        }

        return returnCode;
    }

    /**
     * A literal string is wrapped in LL(...) when itsALong holds, and in parentheses when it
     * starts with '-', so "-3" becomes "(-3)". A socket becomes its decorated field. Any other
     * object, including null, gives null.
     */
    private String decorateValue(Object v)
    {
        if (v instanceof String)
        {
            String value = (String) v;

            if (itsALong(value))
                value = "LL(" + value + ")";

            if (value.startsWith("-"))
                value = "(" + value + ")";

            return value;
        }
        if (v instanceof TtaSocket)
        {
            return decorateSocket((TtaSocket) v);
        }
        return null;
    }

    /**
     * Gives "<unit>.<socket>". Instances without an EntityInfo, such as constants, use the
     * socket's own name.
     */
    private String decorateSocket(TtaSocket socket)
    {
        EntityInfo info = fuInfo.get(socket.getInstance());

        if (info == null)
            return socket.getName();

        return info.decName + "." + socket.getSockName();
    }

    /**
     * A length of 1 or less gives a local name. Otherwise step s uses the slot at
     * index+(length-1-s). For length 3, step 0 writes index+2; one cycle later index has risen by
     * 1, so step 1 at index+1 and step 2 at index both reach the same slot.
     */
    private String getCondName(String fuName, String threadName, Action action)
    {
        int length = action.getLength();
        int cycle = action.getStep();

        String indexName = threadName + ".index";
        String base = "_cond_" + action.getAction().getName();

        if (length <= 1)
            return fuName + "_" + base;

        String condVar = fuName + "." + base;
        int ttc = length - 1 - cycle;

        if (ttc > 0)
            condVar = condVar + "[(" + indexName + "+" + ttc + ")&" + (indexMax - 1) + "]";
        else
            condVar = condVar + "[" + indexName + "]";

        return condVar;

    }

    /**
     * Emits every simulation block of the given section whose condition is absent or not "0", with
     * tags replaced and the given indentation. When comment is set, it prints the instance name
     * before the first block and a blank line after the last. Returns whether anything was
     * written, and false when the unit has no model.
     */
    private boolean outputCode(PrintWriter pw, EntityInfo info, String section, int indent, boolean comment)
    {
        // The indentation is cut from a 32-space string, so indent must not exceed 32.
        String iString = "                                ".substring(0, indent);
        TtaInstance entityInst = info.inst;
        FUCSim csim = info.entity.getCsim();
        if (csim == null)
            return false;

        FUSimBlock sims[] = csim.getSimBlocks();

        boolean found = false;

        for (FUSimBlock sim : sims)
        {
            if (sim.getSection().equals(section))
            {
                String condition = sim.getCondition();
                if ((condition == null) || (!info.eval(condition).equals("0")))
                {
                    if (!found && comment)
                        pw.println(iString + "// " + entityInst.getName());
                    found = true;
                    String code = info.replaceTags(sim.getCode());
                    outputFormatted(pw, code, iString);
                }
            }
        }
        if (found && comment)
            pw.println();
        return found;
    }

    /**
     * Splits the text on '\n', skips lines that are blank after trimming, and prefixes each
     * remaining line with pad. A final line without a newline is printed as well.
     */
    private void outputFormatted(PrintWriter pw, String s, String pad)
    {
        while (s.length() > 0)
        {
            int eol = s.indexOf('\n');
            String line = eol < 0 ? s : s.substring(0, eol);
            if (line.trim().length() > 0)
                pw.println(pad + line);
            if (eol < 0)
                break;
            s = s.substring(eol + 1);
        }
    }
    
    // Identifiers the generated code must not use as names
    private static String[] cxxIdentifiersToAvoid = {"exit"};
}
