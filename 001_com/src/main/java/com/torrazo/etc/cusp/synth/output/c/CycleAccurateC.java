/*
 * Writes a C program that simulates the scheduled design one clock cycle at a time. Each time step
 * of each block schedule becomes a C function. Each thread has a pointer to the step it runs next,
 * and each step moves that pointer on. doReset points every thread at step 0 of its root block,
 * and doClock runs the FU clock snippets and then the current step of each thread. FU behaviour
 * comes from CSim text snippets whose placeholders (_FU_, _TYPE_, parameter names) are filled in
 * here. Problems are gathered through the ErrorCollectedPass base and reported once at the end of
 * _output.
 */
package com.torrazo.etc.cusp.synth.output.c;

import com.torrazo.etc.cusp.cdfg.io.WireConverter;
import com.torrazo.etc.cusp.cdfg.io.WireNodes;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.util.JarResource;
import com.torrazo.etc.cusp.functionunit.FUCSim;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Generates Cycle Accurate Bit-True C code
 **/

public class CycleAccurateC extends ErrorCollectedPass
{
  public CycleAccurateC ()
  { super("com.torrazo.etc.cusp.synth"); }

  /**
   * Uses a fresh instance per call, so no collected state carries over from an earlier call, and
   * closes the writer when done.
   */
  static public void output (Writer out, ISchedule[] scheds)
  {
    PrintWriter pw = new PrintWriter(out);
    CycleAccurateC cac = new CycleAccurateC();
    cac._output(pw, scheds);
    pw.flush();
    pw.close();
  }

  /**
   * Places the model between two jar resources. The pre-wrapper is written before the model's own
   * #ifndef PARAM_* defaults, so any definitions it makes take precedence.
   */
  static public void outputSimulink (Writer out, ISchedule[] scheds)
  {
    PrintWriter pw = new PrintWriter(out);
    CycleAccurateC cac = new CycleAccurateC();

    insertFile(pw, "simulink_wrap_pre.c");
    
    cac._output(pw, scheds);

    insertFile(pw, "simulink_wrap_post.c");
    
    pw.flush();
    pw.close();
  }

  // ---------------------------------------------------------------------------
  // Read a resource from the jar & insert it into the generated C file

  static private void insertFile (Writer out, String file)
  {
    // Copies the resource in 256-char chunks until read returns a non-positive count. Any
    // exception, including a missing resource, is rethrown as CuspInternalError.
    try {
      InputStream inStream = JarResource.getJarResource(CSimulationPackage.class, file);
      Reader read = new InputStreamReader(inStream);
      char[] buf = new char[256];
      int n = 0;
      do  {
	n = read.read(buf);
	if(n>0)
          out.write(buf,0,n);	
      } while(n > 0);
    } catch(Exception e) {
      throw new CuspInternalError(e);
    }
  } 

  /**
   * Prints two blank lines and then a three-line banner around the given text.
   */
  private void outputHeader (PrintWriter out, String text)
  {
    out.println();
    out.println();
    out.println("// ---------------------------------------------------------------------------");
    out.println("//                                            "+text);
    out.println("// ---------------------------------------------------------------------------");
  }
    
  public void _output (PrintWriter out, ISchedule[] scheds)
  {
    resetCounters();
    // An empty array writes nothing at all, not even the includes. The CDFG is taken from the
    // first schedule, so all schedules are expected to share it.
    if(scheds.length==0)
      return;
    ICdfg cdfg = scheds[0].getBlock().cdfg;

    ICdfgModule[] mods = cdfg.getModules();
    List threads = new LinkedList();
    for(int m=0; m<mods.length; m++ ) {
      ICdfgThread[] threadArray = mods[m].getThreads();
      for(int f=0; f<threadArray.length; f++ ) {
	threads.add(threadArray[f]);
      }
    }
    
    // Maps each function to the schedule whose block is that function's root node; doReset looks
    // up step 0 here. If the same root appears twice, Hashtable.put keeps the later schedule.
    Hashtable startForThread = new Hashtable();
    for(int i=0; i<scheds.length; i++)
      if(scheds[i].getBlock().node==scheds[i].getBlock().node.getFunc().getRootNode())
        startForThread.put(scheds[i].getBlock().node.getFunc(), scheds[i]);

    // ---------------------------------------------------------------------------
    // Outer wrapper

    out.println("#include <stdlib.h>");
    out.println("#include <stdio.h>");
    out.println("#include <string.h>");

    // ---------------------------------------------------------------------------
    // Header

    out.println("// ---------------------------------------------------------------------------");
    out.println("// CusP Automatically generated C simulation file");
      Calendar rightNow = Calendar.getInstance();
    out.println("// Created   : "+rightNow.getTime().toString());
    out.println("// ---------------------------------------------------------------------------");
    out.println();
    // CLIP keeps the low BITS bits, e.g. CLIP(0x1FF,8) gives 0xFF. SIGNED sign-extends from bit
    // BITS-1, e.g. SIGNED(0xFF,8) has bit 7 set and gives 0xFF-0x100 = -1.
    out.println("#define CLIP(X,BITS) ((X)&((1<<(BITS))-1))");
    out.println("#define SIGNED(X,BITS) (((X)&(1<<(BITS-1)))?((X)-(1<<BITS)):(X))");
    out.println("#ifdef __GNUC__");
    out.println("typedef signed long long v64;");
    out.println("#else");
    out.println("typedef signed _int64 v64;");
    out.println("#endif");
    out.println("typedef signed long v32;");
    out.println("typedef signed short v16;");
    out.println();
    out.println("// Generate Dummy Matlab macros if none have already been set");
    out.println("#ifndef PARAM_READ");
    out.println("  #define PARAM_READ(DATA,ID)");
    out.println("#endif");
    out.println("#ifndef PARAM_WRITE");
    out.println("  #define PARAM_WRITE(DATA,ID)");
    out.println("#endif");
    out.println("#ifndef PARAM_INIT");
    out.println("  #define PARAM_INIT(ID,READ_OR_WRITE)");
    out.println("#endif");
    out.println("");
    out.println("#define MODULE_COUNT "+mods.length);
    for(int m=0; m<mods.length; m++ ) {
      out.println("#define MODULE_"+m+"_NAME "+mods[m].getName());
    }

    // ---------------------------------------------------------------------------
    // FUs

    outputHeader(out, "FU Data Declarations");
    _outputFUs(out, cdfg);
    
    // ---------------------------------------------------------------------------
    // Thread pointers

    out.println("");
    outputHeader(out, "Thread pointers");
    
    // Each thread gets a current-step pointer plus a three-deep return stack (_a, _b, _c) and a
    // depth counter; only the call and return ops in outputOp use the stack.
    Iterator itr = threads.iterator();
    while (itr.hasNext())
    {
      ICdfgThread thread = (ICdfgThread) itr.next();
      ICdfgFunc func = thread.defaultOverlay();
      String funcPtr = _getFunctionPtr(func);
      out.println("void (*"+funcPtr+")();");
      out.println("void (*"+funcPtr+"_a)(); // Stack level 1");
      out.println("void (*"+funcPtr+"_b)(); // Stack level 2");
      out.println("void (*"+funcPtr+"_c)(); // Stack level 3");
      out.println("int "+funcPtr+"_cnt;  // Stack level count");
    }    
    
    // ---------------------------------------------------------------------------
    // Hex File Reading
    
    outputHeader(out, "Hex file reader");

    insertFile(out, "csim_hexread.c");
    
    // ---------------------------------------------------------------------------
    // Function decl section

    outputHeader(out, "Function Declarations");
    
    // Prototypes for every step come first, so any step function can take the address of any
    // other, whatever order the definitions follow.
    for(int i=0; i<scheds.length; i++) {
      for(int t=0; t<scheds[i].getScheduleLength(); t++) {
        out.println("  void "+_getFunctionName(scheds[i].getBlock(),t)+"();");
      }
    }
    
    // ---------------------------------------------------------------------------
    // Function section

    outputHeader(out, "Function Definitions");
    
    // Each schedule gets the next one in the array as its fall-through, so the array order decides
    // control flow between blocks. The last schedule has no fall-through, and its final step sets
    // the pointer to 0.
    for(int i=0; i<scheds.length-1; i++) {
      outputSchedule(out,scheds[i],scheds[i+1]);
    }
    outputSchedule(out,scheds[scheds.length-1],null);

    // ---------------------------------------------------------------------------
    // Reset Control
    
    outputHeader(out, "Reset function");

    out.println("void doReset() {");
    Iterator itr1 = threads.iterator();
    while (itr1.hasNext())
    {
      ICdfgThread thread = (ICdfgThread) itr1.next();
      ICdfgFunc func = thread.defaultOverlay();
      out.println("  "+_getFunctionPtr(func)+" = "+_getFunctionName(((ISchedule)startForThread.get(func)).getBlock(),0)+";");
    }
    out.println("}");
    
    // ---------------------------------------------------------------------------
    // Write out initialisation & clock sections

    SymbolTableFUEntry[] fus = cdfg.getSymbolTable().getRootScope().findAllFus();

    outputHeader(out, "Initialisation function");
    
    out.println("void doInit() {");
    for(int i=0; i<fus.length; i++) {
      if(fus[i].getFU().getCSim().getInit()!=null) {
	out.println("  // "+fus[i].getEntryName());
	String initCode = fus[i].getFU().getCSim().getInit();
	initCode = initCode.replaceAll("_FU_", getFUName(fus[i]));
	initCode = initCode.replaceAll("_TYPE_", getCorrectType(fus[i]));
	initCode = fus[i].getFU().replaceParameterNames(initCode);
	outputFormatted(out,initCode,"  ");
      }
    }
      
    out.println("}");
    
    outputHeader(out, "Clock function");
    
    out.println("void doClock() {");
    for(int i=0; i<fus.length; i++) {
      if(fus[i].getFU().getCSim().getClock()!=null) {
	out.println("  // "+fus[i].getEntryName());
	String clock = fus[i].getFU().getCSim().getClock();
	clock = clock.replaceAll("_FU_", getFUName(fus[i]));
	clock = clock.replaceAll("_TYPE_", getCorrectType(fus[i]));
	clock = fus[i].getFU().replaceParameterNames(clock);
	outputFormatted(out,clock,"  ");
      }
    }
    
    // FU clock code runs before any thread step. A thread whose pointer is 0, because it finished
    // or has no successor, is skipped.
    Iterator itr2 = threads.iterator();
    while (itr2.hasNext())
    {
      ICdfgThread thread = (ICdfgThread) itr2.next();
      ICdfgFunc func = thread.defaultOverlay();
      String funcPtr = _getFunctionPtr(func);
      out.println("   if ("+funcPtr+") "+funcPtr+"();");
    }
    out.println("}");

    // ---------------------------------------------------------------------------
    // Entrypoint
    
    outputHeader(out, "Program Entrypoint");
    
    // The loop has no exit condition; the generated code leaves only through exit() in the stack
    // checks.
    out.println("void main() {");
    out.println("   doInit();");
    out.println("   doReset();");
    out.println("   while (1) doClock();");
    out.println("}");
    
    reportState("Cycle Accurate C Model", false, false);
  }

  /**
   * For every FU with non-empty CSim vars, declares a struct variable named after the FU that
   * holds its state. FUs with empty vars emit nothing here.
   */
  private void _outputFUs(PrintWriter out, ICdfg cdfg)
  {
    SymbolTableFUEntry[] fus = cdfg.getSymbolTable().getRootScope().findAllFus();

    for(int i=0; i<fus.length; i++) {
      SymbolTableFUEntry fu = fus[i];
      String vars = fu.getFU().getCSim().getVars();
      if(vars!=null && vars.length()>0) {
	String type = getCorrectType(fu);
	String fuName = getFUName(fu);
        vars = vars.replaceAll("_TYPE_", type);
        vars = fu.getFU().replaceParameterNames(vars);
	out.println("  // "+fu.getQualifiedName() + " ("+fu.getFU().getTypeName()+")");
	out.println("  struct st_" + fuName + " {");
	outputFormatted(out,vars,"    ");
	out.println("  } " + fuName + ";");
        if (fu.getFU().isWire())
        {
          WireNodes wires = WireConverter.toWireNodes(fu);
          // Wire width parameters give the number of inputs to the wire
          int cnt = 0;
          // The wire's arity is set by the last of these checks that passes. For example,
          // WIDTH_A=8, WIDTH_B=0, WIDTH_C=4, WIDTH_D=0 gives cnt 3, so the function takes a, b and
          // c.
          if(fu.getFU().findParameter("WIDTH_A").getValue()>0)
            cnt = 1;
          if(fu.getFU().findParameter("WIDTH_B").getValue()>0)
            cnt = 2;
          if(fu.getFU().findParameter("WIDTH_C").getValue()>0)
            cnt = 3;
          if(fu.getFU().findParameter("WIDTH_D").getValue()>0)
            cnt = 4;
          out.print("  "+type+" " + fuName + "_wire(");
          if(cnt>=1)
            out.print(type+" a");
          if(cnt>=2)
            out.print(", "+type+" b");
          if(cnt>=3)
            out.print(", "+type+" c");
          if(cnt>=4)
            out.print(", "+type+" d");
          out.println(") {");
          out.println("    return "+wires.getCString()+";");
          out.println("  }");
        }
	out.println("");
      }
    }
  }

  /**
   * Step t of a block becomes <label>_step<t>. That function first points the thread at the next
   * step, e.g. for length 3: step0→step1, step1→step2, step2→step 0 of nextSch (or 0 when nextSch
   * is null). Control ops printed later in the step can overwrite this default.
   */
  private void outputSchedule(PrintWriter out, ISchedule sch, ISchedule nextSch)
  {
    SchedulerBasicBlock bb = sch.getBlock();
    out.println("// Basic Block "+bb.blockLabel);
    if(bb.node!=null)
      out.println("//   from Node "+bb.node.getId());
    for(int t=0; t<sch.getScheduleLength(); t++) {
      out.println("  void "+_getFunctionName(sch.getBlock(),t)+"() {");
      out.println("    // Time Step "+t);
      out.print("    "+_getFunctionPtr(sch.getBlock().node.getFunc())+" = ");
      if(t<sch.getScheduleLength()-1) {
	out.println("&"+_getFunctionName(sch.getBlock(),t+1)+";");
      } else if (nextSch!=null) {
	out.println("&"+_getFunctionName(nextSch.getBlock(),0)+";");
      } else {
	out.println("0;");
      }

      SchedulerOp[] ops = sch.getOps(t);
      int[] ttc = sch.getTimeToCompletion(t);
      outputStep(out,sch,ops,ttc,t);
      out.println("  }");
      out.println("");
    }
  }

  /**
   * Zero-length (wire) ops are combinational: they are emitted first, producers before consumers,
   * with ttc 0, and each is ticked right away so later ops see their results. The remaining ops
   * follow with their own time-to-completion and are ticked last. ops and ttc are parallel arrays.
   */
  private void outputStep(PrintWriter out, ISchedule sch, SchedulerOp[] ops, int[] ttc, int timeSlot)
  {
    // Collect the zero-length (wire) ops so they are output first
    List wireOps = new LinkedList();
    for(int o=0; o<ops.length; o++)
    {
      if(ops[o].length==0)
        wireOps.add(ops[o]);
    }

    // Wire op ordering
    boolean changed = true;
    // Repeats until a full pass moves nothing. If the op at opIndex has a producer later in the
    // list, that producer is moved to opIndex, ahead of the op. For example, [C, P] with C reading
    // P: P is at index 1 > 0, so it moves to 0, giving [P, C], and the next pass finds no change.
    while(changed)
    {
      changed = false;
      // The iterator gives no position, so opIndex tracks the current op's index in wireOps by
      // hand.
      int opIndex = 0;

      // Find a wire op which is not after all its inputs
      Iterator wireItr = wireOps.iterator();
      while(!changed && wireItr.hasNext())
      {
        SchedulerOp op = (SchedulerOp)wireItr.next();
        Iterator inEdgeItr = op.inEdges.iterator();
        while(inEdgeItr.hasNext())
        {
          SchedulerEdge schEdge = (SchedulerEdge)inEdgeItr.next();
          if(schEdge.prod!=null)
          {
            // Only producers that are themselves wire ops in this step matter. Any other producer
            // gives -1 and imposes no order.
            int index = wireOps.indexOf(schEdge.prod);
            if(index>=0)
            {
              if(index>opIndex)
              {
                // Test fails, move op to where it's supposed to be
                wireOps.remove(schEdge.prod);
                // it's okay to use the same index it's been shuffled up already
                wireOps.add(opIndex, schEdge.prod);
                changed = true;
              }
            }
          }
        }
        // Once changed is set, the outer loop stops before calling next() on its iterator, which
        // the move has invalidated, and the scan starts again from the top.
        opIndex++;
      }
    }

    // Output re-ordered wire ops and keep tick list
    Set tickedFUs = new HashSet();
    Iterator wireItr = wireOps.iterator();
    while(wireItr.hasNext())
    {
      SchedulerOp wireOp = (SchedulerOp)wireItr.next();
      outputOp(out,wireOp,sch,0,timeSlot);
      outputTick(out,wireOp,tickedFUs);
    }

    // wireOps.contains finds the wire ops by list search, so they are not emitted or ticked twice.
    for(int o=0; o<ops.length; o++)
    {
      // Output the remaining non-wire ops
      if(!wireOps.contains(ops[o]))
        outputOp(out,ops[o],sch,ttc[o],timeSlot);
    }

    out.println("    // (tick)");
    for(int o=0; o<ops.length; o++)
    {
      // Tick the remaining non-wire ops
      if(!wireOps.contains(ops[o]))
        outputTick(out,ops[o],tickedFUs);
    }
  }

  /**
   * Emits an FU's tick snippet at most once per step. The FU is recorded even when it has no tick
   * code, so later ops bound to it skip the lookup.
   */
  private void outputTick(PrintWriter out, SchedulerOp op, Set tickedFUs)
  {
    if(op.boundFU!=null) {
      if(tickedFUs.contains(op.boundFU))
	return;
      String tick = op.boundFU.getFU().getCSim().getTick();
      if(tick!=null) {
        tick = tick.replaceAll("_FU_", getFUName(op.boundFU));
        tick = op.boundFU.getFU().replaceParameterNames(tick);
	outputFormatted(out,tick,"    ");
      }
      tickedFUs.add(op.boundFU);
    }
  }

  private void outputOp(PrintWriter out, SchedulerOp op, ISchedule sch, int ttc, int timeSlot)
  {
    // Various virtual operations produce no code
    if(op.type==3)
      return;
    // Ops of types 2, 3, 4 and 10 emit nothing.
    if(op.type==2)
      return;
    if(op.type==4)
      return;
    if(op.type==10)
      return;
    
    // Ops bound to the PC FU change the thread pointer, and only in their completing cycle (ttc
    // 0). nextBlockPtr holds the thread's pointer name, not a block.
    if(op.boundFU!=null && op.boundFU.getFU().isPC()) {
      String nextBlockPtr = _getFunctionPtr(sch.getBlock().node.getFunc());
      if("goto".equals(op.string) && ttc==0) {
	// A goto with no target ends the thread: it prints a message and sets the pointer to 0, so
	// doClock stops calling it.
	if(sch.getBlock().targetAlways==null) {
	  out.println("    printf(\""+nextBlockPtr+" execution finished.\\n\");");
	  out.println("    "+nextBlockPtr+" = 0;");
	} else {
	  out.println("    "+nextBlockPtr+" = &"+_getFunctionName(sch.getBlock().targetAlways,0)+";");
	}
      }
      if("goto_if".equals(op.string) && ttc==0) {
        SchedulerEdge[] inEdges = op.getOpInEdges();
	// The first input edge is the condition, and only its bit 0 is tested. When that bit is clear,
	// the pointer keeps the fall-through value set at the top of the step.
	String condition = getOutputFor(inEdges[0]);
	out.println("    if ("+condition+"&1) "+nextBlockPtr+" = &"+_getFunctionName(sch.getBlock().targetTrue,0)+";");
      }
      if("hold".equals(op.string) && ttc==0) {
        SchedulerEdge[] inEdges = op.getOpInEdges();
	String condition = getOutputFor(inEdges[0]);
	out.println("    if ("+condition+"&1) "+nextBlockPtr+" = &"+_getFunctionName(sch.getBlock().targetTrue,0)+";");
      }
      if("call".equals(op.string) && ttc==0) {
	// The post-increment tests the old depth. Depths 0, 1 and 2 pass, and a fourth nested call
	// sees 3 > 2 and exits. The push shifts _b into _c and _a into _b, stores step 0 of
	// targetAlways as the return address, and jumps to targetTrue.
	out.println("    if ("+nextBlockPtr+"_cnt++ > 2) { printf(\"Stack Overflow for "+nextBlockPtr+"\\n\"); exit(1); }");
	// Push the return address onto the stack
	out.println("    "+nextBlockPtr+"_c = "+nextBlockPtr+"_b;");
	out.println("    "+nextBlockPtr+"_b = "+nextBlockPtr+"_a;");
	out.println("    "+nextBlockPtr+"_a = &"+_getFunctionName(sch.getBlock().targetAlways,0)+";");
	out.println("    "+nextBlockPtr+" = &"+_getFunctionName(sch.getBlock().targetTrue,0)+";");
      }
      if("return".equals(op.string) && ttc==0) {
	// Pop address from the stack (and jump to that address)
	out.println("    if ("+nextBlockPtr+"_cnt-- < 0) { printf(\"Stack Underflow for "+nextBlockPtr+"\\n\"); exit(1); }");
	// The pop jumps to _a and shifts _b and _c up one level. _c keeps its old value.
	out.println("    "+nextBlockPtr+" = "+nextBlockPtr+"_a;");
	out.println("    "+nextBlockPtr+"_a = "+nextBlockPtr+"_b;");
	out.println("    "+nextBlockPtr+"_b = "+nextBlockPtr+"_c;");
      }
    } else {
      // For other FUs, the C model gives step text for this ttc, i.e. the cycle of a multi-cycle
      // op. A null step only leaves a marker comment.
      FUCSim.FUCSimOp model = getModel(op);
      if(model!=null) {
	FunctionUnit fu = op.boundFU.getFU();
	String step = model.getStep(ttc,fu);
	if(step!=null) {
	  String fuName = getFUName(op.boundFU);
	  
	  // Parameters live on the shared FunctionUnit object, so the per-op _PARAM, _LOCATION and
	  // _VALUE entries are cleared first. Otherwise a previous op on the same FU would leak its
	  // values into this substitution.
	  fu.removeParameters("_PARAM");
	  fu.removeParameters("_LOCATION");
	  fu.removeParameters("_VALUE");

	  String cond = "";
	  
          // A constant target is passed as _VALUE, written as a decimal BigInteger string.
          if(op.target!=null && op.target.getVar().isConstant())
            fu.addParameter("_VALUE",op.target.getVar().getValue().getBigInteger().toString());

	  if(op.type!=9)
	  {
	    SchedulerEdge[] inEdges = op.getOpInEdges();
	    // Check that we have the correct number of arguments.
	    // TDATA ports and normal operator inputs are counted the same way.
	    int tdataCount = 0;
	    // Edges of type 7 and type 0 both count as method inputs. A mismatch is logged, but code
	    // is still generated.
	    for(int i=0; i<inEdges.length; i++)
	    {
	      if(inEdges[i].type==7 || inEdges[i].type==0)
		tdataCount++;
	    }
	    if(tdataCount!=op.method.getMethodInputs())
	      log.upset("Number of TDATA/MEM edges and number of method inputs disagrees (op "+op.string+")",op.location);

	    // A type 7 edge sets _LOCATION from its FU offset. A type 0 edge binds _PARAM_<NAME> using
	    // method input i, the edge's own index; e.g. a parameter named a becomes _PARAM_A. A type
	    // 9 edge wraps the step in "if (x) " through _IF_COND.
	    for(int i=0; i<inEdges.length; i++)
	    {
	      if(inEdges[i].type==7) {
		fu.addParameter("_LOCATION",Integer.toString(inEdges[i].value.getFULocation().getOffset()));
	      } else if(inEdges[i].type==0) {
		String source = getOutputFor(inEdges[i]);
		fu.addParameter("_PARAM_"+op.method.getMethodInput(i).getParamName().toUpperCase(),source);
	      } else if(inEdges[i].type==9) {
		cond = "if (" + getOutputFor(inEdges[i]) + ") ";
	      }
	    }
	  }
	  // A target location adds _LOCATION after any set from the input edges.
	  if(op.targetLocation!=null)
	    fu.addParameter("_LOCATION",Integer.toString(op.targetLocation.getOffset()));

	  // The fixed placeholders are replaced before the FU parameter names. "_THISBLOCK_" does not
	  // match inside "_THISBLOCKPTR_", because P follows the K there, so the two replacements
	  // don't clash.
	  step = step.replaceAll("_FU_",fuName);
	  step = step.replaceAll("_THISBLOCK_",_getFunctionName(sch.getBlock(),timeSlot));
	  step = step.replaceAll("_THISBLOCKPTR_",_getFunctionPtr(sch.getBlock().node.getFunc()));
          step = step.replaceAll("_TYPE_", getCorrectType(op.boundFU));
	  step = step.replaceAll("_IF_COND", cond);
	  step = fu.replaceParameterNames(step);
	  outputFormatted(out,step,"    ");
	} else {
	  out.println("      // step "+ttc+" is null for "+op.string);
	}
      } else {
	warning("couldn't find CSim model for op "+op.string, op.location);
      }
    }
  }

  /**
   * Prints each '\n'-separated line with the pad, recursing on the rest. An empty string prints
   * nothing, and a trailing newline adds no extra line. "a\n\nb" prints "a", a pad-only line and
   * then "b".
   */
  private void outputFormatted(PrintWriter out, String s, String pad)
  {
    if(s.length()==0)
      return;
    int eol = s.indexOf('\n');
    if(eol<0)
      eol = s.length();
    String pre = s.substring(0,eol);
    out.println(pad+pre);
    if(eol!=s.length())
      outputFormatted(out, s.substring(eol+1,s.length()),pad);
  }

  /**
   * Names the C socket that holds an edge's value. This is the producer's model output if it has
   * one, otherwise the default output of the FU bound to the edge's variable, e.g.
   * "<fuName>.<out>". If neither exists, it reports a severe error and returns "?".
   */
  private String getOutputFor(SchedulerEdge edg)
  {
    FUCSim.FUCSimOp model = getModel(edg.prod);
    if(model!=null) {
      return getFUName(edg.prod.boundFU) + "." + model.out;
    } else if (edg.value!=null && edg.value.getVar().getBoundFU()!=null) {
      SymbolTableFUEntry fu = edg.value.getVar().getBoundFU();
      return getFUName(fu) + "." + fu.getFU().getCSim().getDefaultOut();
    } else {
      severe("No output socket could be found for this edge",edg.location);
      return "?";
    }
  }

  private FUCSim.FUCSimOp getModel(SchedulerOp op)
  {
    // Returns null when the op is missing, any binding (FU, method or resource) is missing, or the
    // method resource names no CSim model.
    if(op==null)
      return null;
    if(op.boundFU==null || op.method==null || op.boundResource==null)
      return null;
    FUMethodResource fumr = op.method.getMethodResource(op.boundResource);
    if(fumr.getCSim().length()>0)
      return op.boundFU.getFU().getCSim().getModel(fumr.getCSim());
    else
     return null;
  }
  
  private String _getFunctionName(SchedulerBasicBlock block, int timeStep)
  {
    if(block==null)
    {
      severe("SchedulerBasicBlock is null for _getFunctionName",null);
      return "null";
    }
    // Appends the step number to the block label, e.g. label bb3 and step 2 give "bb3_step2". A
    // null block is reported and gives "null".
    return block.blockLabel + "_step"+timeStep;
  }

  private String make_c (String v)
  {
   // [.] is a regex for a literal dot, so "top.adder" becomes "top_adder".
   return v.replaceAll("[.]","_");
  }
  
  private String _getFunctionPtr(ICdfgFunc func)
  {
    // The thread pointer is named <module>_<thread name>. A function with a negative thread index
    // is reported and gets "?".
    ICdfgThread[] threads = func.getModule().getThreads();
    if(func.getThread()<0) {
      severe("Function "+func.getName() + " does not belong to a thread of execution", func.getLocation());
      return "?";
    } else {
      return func.getModule().getName()+"_"+threads[func.getThread()].name();
    }
  }

  private String getFUName(SymbolTableFUEntry fu)
  {
    if(fu==null)
      return "?";
    // IO FUs are named by their entry name, and all other FUs by their qualified name, in both
    // cases with dots made C-safe.
    if(fu.getFU().isIO())
      return make_c(fu.getEntryName());
    else
      return make_c(fu.getQualifiedName());
  }

  private String getCorrectType (SymbolTableFUEntry fu)
  {
    int width = fu.getFU().getOutputWidth();
    // Every width maps to v64; widths above 64 only add a warning.
    if(width<=64)
      return "v64";
    else
      warning("CusP CSim doesn't currently support FUs of width >64 bits ("+fu.getFU().getTypeName()+" has "+width+")",
        fu.getLocation());
    return "v64";
  }
}
