/*
 * Turns the per-block schedules of one CDFG module into a TtaModule of function-unit instances,
 * threads, overlays and per-step move lists. build first creates an instance for each required FU
 * declaration plus two constant instances, then places every block of this module in its thread
 * and overlay and gives it a start offset. Only after all offsets are known does it convert each
 * block's steps into op parts, because jump targets and the indirection table refer to other
 * blocks' offsets. It then optionally adds idle ops, sizes each thread against its program
 * counter, writes PC name-map entries, and finally sets instance generics. The per-FU name maps in
 * fuNameMap are shared by every stage and grow as the build proceeds.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.functionunit.FUDecl;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodPart;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgMultiType;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;
import com.torrazo.etc.cusp.synth.scheduler.model.VariableLifeStep;
import com.torrazo.etc.util.Pair;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Convert a scheduled CDFG module (ISchedule) to a Synthesizable TTA Module
 * (TtaModule).
 *
 */
public class MovBuilder extends ErrorCollectedPass {

   /**
    * Holds, for each FU, the map returned by its getNameMap; build adds _ZERO, _ONE, _FU_<DECL>,
    * the PC entries and per-block control targets, and _makeOpPart reads a copy of it for each op.
    */
   private Map<FunctionUnit,Map<String,String>> fuNameMap = new HashMap();

   /**
    * A LinkedHashMap keeps the module's thread order, so build_threads emits the TtaThreads in
    * that same order.
    */
   private Map<ICdfgThread,ThreadInfo> threadMap = new LinkedHashMap();

   /**
    * The module under construction; _makeOpPart and _addIdles resolve socket names through it, so
    * it must be set before any block is converted.
    */
   private TtaModule movModule;

   /**
    * Filled during block attachment and read by jumpTarget, which turns a target block into its
    * start offset.
    */
   private Map<SchedulerBasicBlock,BlockInfo> blockInfoMap;

   /**
    * Per-thread state collected across all of that thread's blocks; usedSockets gathers every
    * socket named by a mov in the thread, and _addIdles emits idle ops only on sockets in this
    * set.
    */
   private static class ThreadInfo {
      ThreadInfo(ICdfgThread cdfgThread, TtaThread movThread) {
         this.cdfgThread = cdfgThread;
         this.movThread = movThread;
      }
      Collection<OverlayInfo> overlays = new LinkedList();
      ICdfgThread cdfgThread;
      TtaThread movThread;
      public Set<TtaSocket> usedSockets = new HashSet();
   }

   /**
    * One overlay of a thread; the first function seen for the overlay supplies its name, and
    * instructionCount is the running total of its blocks' schedule lengths, which gives the next
    * block's start offset.
    */
   private static class OverlayInfo {
      OverlayInfo(ICdfgFunc func) {
         representativeFunc = func;
         basicBlockList = new LinkedList();
      }
      int instructionCount = 0;
      ICdfgFunc representativeFunc;
      LinkedList<TtaBasicBlock> basicBlockList;
      /**
       * Indirection table indexed by slot number; slots that no block claims stay null and print
       * as "x" in the PC's _INDIRECT list.
       */
      public ArrayList<SchedulerBasicBlock> indirect;
   }

   /**
    * Links a scheduled block to its thread and overlay; start is the block's first instruction
    * offset within the overlay.
    */
   private static class BlockInfo {
      BlockInfo(ThreadInfo tInfo, OverlayInfo oInfo) {
         this.tInfo = tInfo;
         this.oInfo = oInfo;
      }
      TtaBasicBlock block;
      ThreadInfo tInfo;
      OverlayInfo oInfo;
      int start;
   }

   /**
    * @param cdfgModule  The cdfg module
    * @param sourceFile  The cdfg source file
    * @param schedule    The schedule of each basic block
    * @param varLifes    The variable lifetimes of each basic block
    * @param resUsages   The resource usage of each basic block
    */
   public TtaModule build(ICdfgModule cdfgModule, File sourceFile, ISchedule[] schedule, IVariableLife[] varLifes, IResourceUsage[] resUsages) {

      // A fresh module is made for each call, but fuNameMap and threadMap are fields and keep
      // whatever entries earlier calls added.
      movModule = new TtaModule();

      movModule.setMachineName(cdfgModule.getName());
      movModule.setSourceFile(sourceFile);
      // When the testEntityName property is not set, the test entity is "System".
      movModule.setTestEntity(CuspProperties.getProperty(Main.class, "testEntityName", "System"));

      FunctionUnit[] fus = getFUList(cdfgModule);

      Map<String,TtaInstance> instances = new LinkedHashMap();

      FUEntity constantEntity = FUEntity.find("@constant");

      // A one-bit constant instance with value 0 that is never deleted, because every FU's name
      // map points _ZERO at its q output.
      TtaInstance zero = new TtaInstance("@builtin_zero", constantEntity);
      zero.generics = new HashMap();
      zero.generics.put("WIDTH", "1");
      zero.generics.put("VALUE", "0");
      zero.setDeleteUnused(false);
      instances.put("@builtin_zero", zero);

      // The matching constant with value 1, kept for the same reason; _ONE and the default _COND
      // both refer to its q output.
      TtaInstance one = new TtaInstance("@builtin_one", constantEntity);
      one.generics = new HashMap();
      one.generics.put("WIDTH", "1");
      one.generics.put("VALUE", "1");
      one.setDeleteUnused(false);
      instances.put("@builtin_one", one);

      Set<FunctionUnit> softFus = new HashSet();

      // FUs bound to soft threads are collected so their instances are kept even when their
      // declaration allows unused deletion.
      for (ICdfgThread thread : cdfgModule.getThreads()) {
         if (thread.isSoft()) {
            softFus.addAll(thread.getBoundFus());
         }
      }

      // fu zero and fu one are handled like all other
      // "builtin" functions. fuNameMap contains the
      // declaration names, so 1 and 0 must be in there.
      //
      CuspInstrumentation inst = CuspInstrumentation.getInstrumentation();

      inst.start("create_fu_instances");
      for (FunctionUnit fu : fus) {
         Map<String,String> nameMap = fu.getNameMap();
         fuNameMap.put(fu, nameMap);
         nameMap.put("_ZERO", "@builtin_zero.q");
         nameMap.put("_ONE", "@builtin_one.q");

         // The instance comment lists the names of the FU's bound variables, separated by single
         // spaces.
         StringBuffer comment = new StringBuffer();

         CdfgVariable[] boundVars = fu.getBoundVars();

         for (CdfgVariable var : boundVars) {
            comment.append(var.getEntryName());
            comment.append(" ");
         }

         // Drops the trailing space, so variables a and b give "a b"; with no bound variables the
         // comment stays empty.
         if (boundVars.length > 0) {
            comment.setLength(comment.length() - 1);
         }

         boolean mustKeep = softFus.contains(fu);

         for (FUDecl fud : fu.getDecls()) {
            // Only declarations that are required under the current name map get an instance; each
            // new instance adds its own _FU_ key to nameMap before the next declaration is tested.
            if (fud.isRequired(nameMap)) {
               // For example, an FU named "_t" with declaration "main" yields instance "fu_t" and
               // the key "_FU_MAIN".
               String instanceName = makeInstanceName(fu, fud.getName());
               nameMap.put("_FU_" + fud.getName().toUpperCase(), instanceName);

               TtaInstance instance = new TtaInstance(instanceName, fud.getEntity());
               instances.put(instanceName, instance);

               instance.setDeleteUnused(fud.deleteUnused() && !mustKeep);
               instance.setComment(comment.toString());
            }
         }
      }
      inst.end("create_fu_instances");

      // The instances are handed over now, and their generics are filled in on the same objects at
      // the end of build.
      movModule.setInstances(instances.values());

      for (ICdfgThread cdfgThread : cdfgModule.getThreads()) {
         ThreadInfo tInfo = new ThreadInfo(cdfgThread, new TtaThread(cdfgThread.getName()));
         threadMap.put(cdfgThread, tInfo);
      }

      // rawBlocks runs parallel to the schedule array, so index j also selects varLifes[j] and
      // resUsages[j]; blocks of functions in other modules keep a null slot.
      List<BlockInfo> rawBlocks = new ArrayList(schedule.length);
      blockInfoMap = new HashMap(schedule.length);

      inst.start("attach_blocks");
      for (ISchedule blockSchedule : schedule) {
         ICdfgFunc function = blockSchedule.getBlock().node.getFunc();
         if (function.getModule() == cdfgModule) {
            ICdfgThread thread = function.getThread();
            String overlay = function.getOverlay();

            if (thread == null) {
               log.upset("Function " + function.getName() + " does not belong to any thread", function.getLocation());
            }

            if (overlay == null) {
               log.upset("Function " + function.getName() + " does not belong to any overlay", function.getLocation());
            }

            ThreadInfo tInfo = threadMap.get(thread);
            OverlayInfo oInfo = null;
            // Linear search for the thread's overlay whose representative function reports the
            // same overlay as this function.
            for (OverlayInfo i : tInfo.overlays) {
               if (i.representativeFunc.getOverlay() == overlay) {
                  oInfo = i;
                  break;
               }
            }

            if (oInfo == null) {
               oInfo = new OverlayInfo(function);
               tInfo.overlays.add(oInfo);
            }

            BlockInfo blockInfo = new BlockInfo(tInfo, oInfo);
            rawBlocks.add(blockInfo);
            blockInfoMap.put(blockSchedule.getBlock(),blockInfo);
            // Offsets are per overlay: two blocks in one overlay with schedule lengths 3 and 5 get
            // starts 0 and 3, and the overlay count becomes 8.
            blockInfo.start = oInfo.instructionCount;
            oInfo.instructionCount += blockSchedule.getScheduleLength();

         } else {
            rawBlocks.add(null); // Blocks for functions of a different module are null
         }
      }
      inst.end("attach_blocks");

      inst.start("convert_to_instructions");
      // This second pass over the blocks needs every start offset, since a block may jump to a
      // block that appears later in the schedule array.
      for (int j = 0; j < schedule.length; j += 1) {
         BlockInfo binfo = rawBlocks.get(j);
         if (binfo != null) {
            ISchedule blockSchedule = schedule[j];
            ThreadInfo threadInfo = binfo.tInfo;
            ICdfgThread thread = threadInfo.cdfgThread;
            // The conversion also records every socket it touches in the thread's usedSockets,
            // which the idle pass reads later.
            TtaBasicBlock bb = _makeMovs(movModule, blockSchedule, thread, threadInfo.usedSockets);
            // _makeMovs adds one OpDecl per step, so the block must end up with exactly as many
            // instructions as its schedule length.
            if (bb.getOps().size() != blockSchedule.getScheduleLength())
               log.upset("Number of instructions in TtaBasicBlock does not match schedule");
            binfo.block = bb;
            OverlayInfo oInfo = binfo.oInfo;
            oInfo.basicBlockList.add(bb);
            Map<Integer,SchedulerBasicBlock> indirect = blockSchedule.getBlock().targetIndirect;
            if (indirect != null) {
               if (oInfo.indirect == null) {
                  oInfo.indirect = new ArrayList();
               }
               // The table is padded with nulls up to slot i; for example, size 2 and slot 4 give
               // extend 3 and size 5, and a slot claimed by two different blocks is reported.
               for (int i : indirect.keySet()) {
                  int extend = i + 1 - oInfo.indirect.size();
                  if (extend > 0) {
                     oInfo.indirect.addAll(Collections.nCopies(extend, null));
                  }
                  SchedulerBasicBlock ibb = indirect.get(i);
                  SchedulerBasicBlock existIbb = oInfo.indirect.get(i);
                  if (existIbb != null && existIbb != ibb) {
                     log.upset("More than one value in the same location in indirection rom (" + i + ")");
                  }
                  oInfo.indirect.set(i, ibb);
               }
            }
         }
      }
      inst.end("convert_to_instructions");

      // Idle ops are added unless the MakeIdleOps property is false.
      boolean createIdleOps = CuspProperties.getBool(this.getClass(), "MakeIdleOps", true);
      if ( createIdleOps ) {

         inst.start("create_idle_ops");
         // This runs only after every block is converted, so each thread's usedSockets set is
         // complete before any idle op is filtered against it.
         for (int j = 0; j < schedule.length; j += 1) {
            BlockInfo binfo = rawBlocks.get(j);
            if (binfo != null) {
               TtaBasicBlock bb = binfo.block;
               Set<TtaSocket> threadSocks = binfo.tInfo.usedSockets;
               ISchedule blockSchedule = schedule[j];
               IVariableLife blockVarLife = varLifes[j];
               IResourceUsage blockResUsage = resUsages[j];

               _addIdles(bb, blockSchedule, blockVarLife, blockResUsage, fus, threadSocks);

            }
         }
         inst.end("create_idle_ops");

      }

      List<TtaThread> movThreads = new ArrayList(threadMap.size());

      inst.start("build_threads");

      for (ICdfgThread cdfgThread : threadMap.keySet()) {
         ThreadInfo tInfo = threadMap.get(cdfgThread);
         TtaThread thread = tInfo.movThread;
         thread.setPcName(cdfgThread.getPc().getEntryName());
         // The decoder is named after the PC; a PC named "pc" gives "pc_decoder".
         thread.setDecoderName(thread.getPcName() + "_decoder");

         thread.setOverlays(new TtaOverlay[tInfo.overlays.size()]);
         int index = 0;
         for (OverlayInfo next : tInfo.overlays) {
            String overlayName = next.representativeFunc.getName();
            TtaOverlay overlay = new TtaOverlay(overlayName);
            thread.getOverlays()[index++] = overlay;
            overlay.setBasicBlocks(next.basicBlockList);
            overlay.setNumInstrs(next.instructionCount);
            // The thread's instruction count is raised to its largest overlay, since every
            // overlay's offsets start at 0.
            if (overlay.getNumInstrs() > thread.getNumInstrs()) {
               thread.setNumInstrs(overlay.getNumInstrs());
            }
         }

         // The first overlay's representative function supplies the location for the log message.
         Location location = tInfo.overlays.iterator().next().representativeFunc.getLocation();
         
         log.fine("Number of instructions in thread " + cdfgThread.getName() +
                  " of module " + cdfgModule.getName() + " = " + thread.getNumInstrs(), location);
         
         int pc_width = cdfgThread.getPc().findParameter("PC_WIDTH").getValue();
         // A PC_WIDTH of -1 skips the check; otherwise a width of 8 allows 256 instructions, and
         // 257 stops the build.
         if (pc_width != -1 && thread.getNumInstrs() > (1 << pc_width)) {

            log.die("There are more instructions (" + thread.getNumInstrs() + ")" +
                    " for module " + cdfgModule.getName() +
                    " than the Program Counter will allow (" + (1 << pc_width) + ')');
         }
         movThreads.add(thread);
      }
      inst.end("build_threads");

      movModule.setThreads(movThreads);

      log.fine("Module " + cdfgModule.getName() + " contains " + movThreads.size() + " threads",
              cdfgModule.getLocation());

      inst.start("configure_pcs");
      for (ICdfgThread cdfgThread : cdfgModule.getThreads()) {
         ThreadInfo tInfo = threadMap.get(cdfgThread);
         FunctionUnit pc = cdfgThread.getPc();
         Map<String,String> pcNameMap = fuNameMap.get(pc);
         TtaThread subProgram = tInfo.movThread;
         // These PC entries are written after all blocks are converted, so only the generics set
         // at the end of build see them.
         pcNameMap.put("_NUM_INSTR", Integer.toString(subProgram.getNumInstrs()));

         pcNameMap.put("_CALL_DEPTH", Integer.toString(cdfgThread.getCallDepth()));

         // Only the thread's first overlay supplies the indirection table for the PC.
         OverlayInfo oInfo = tInfo.overlays.iterator().next();

         if (oInfo.indirect != null) {
            pcNameMap.put("_NUM_INDIRECT", Integer.toString(oInfo.indirect.size()));
            StringBuffer sb = new StringBuffer();
            // Each slot becomes its block's start offset or "x"; a table of the block at offset 0,
            // an empty slot and the block at offset 12 gives "0,x,12" once the trailing comma is
            // cut.
            for (SchedulerBasicBlock indBlock : oInfo.indirect) {
               if (indBlock != null) {
                  sb.append(jumpTarget(indBlock)).append(',');
               } else {
                  sb.append("x,");
               }
            }
            sb.setLength(sb.length() - 1);
            pcNameMap.put("_INDIRECT", sb.toString());
         } else {
            pcNameMap.put("_NUM_INDIRECT", "0");
            pcNameMap.put("_INDIRECT", "");
         }

      }
      inst.end("configure_pcs");

      // Output Instantiations inside the System
      //
      inst.start("output_instantiations");
      // Generics are computed last so that the name maps include the instance names, the PC
      // entries and the control targets added above.
      for (FunctionUnit fu : fus) {
         Map<String,String> nameMap = fuNameMap.get(fu);
         for (FUDecl fud : fu.getDecls()) {
            if (fud.isRequired(nameMap)) {
               TtaInstance instance = instances.get(makeInstanceName(fu, fud.getName()));

               Map<String,String> genericMap = fud.getGenericMap(fu, nameMap, true);

               Set<String> ignoredGenerics = new HashSet();
               Collection<Pair<String,String>> shareClocks = fud.getShareClock();
               // Each share-clock pair holds a clock name and an expression; when the expression
               // evaluates to "1", a SHARE_CLOCK$ generic of 1 is added and passed as ignored.
               for (Pair<String,String> share : shareClocks) {
                  if (CuspMiniEval.eval(share.getSecond(), nameMap).equals("1")) {
                     String genericName = "SHARE_CLOCK$" + share.getFirst();
                     genericMap.put(genericName, "1");
                     ignoredGenerics.add(genericName);
                  }
               }

               // A generic error is logged as severe, and the build moves on to the next instance.
               try {
                  instance.setGenerics(genericMap, ignoredGenerics);
               } catch (CuspInternalError e) {
                  log.severe(e.getMessage());
               }

            }
         }
      }
      inst.end("output_instantiations");
      return movModule;
   }

   /**
    * @param movModule the MOV module being built
    * @param schedule The scheduler's schedule for this block
    * @param thread   The thread that this block belongs to
    * @param threadSockets collects the sockets used by the thread
    */
   private TtaBasicBlock _makeMovs(TtaModule movModule,
                                 ISchedule schedule,
                                 ICdfgThread thread,
                                 Set<TtaSocket> threadSockets) {

      SchedulerBasicBlock block = schedule.getBlock();
      TtaBasicBlock movBlock = new TtaBasicBlock();
      // The label stays "null" when the schedule has no block.
      movBlock.setLabel("null");

      if (block != null) {
         movBlock.setLabel(block.blockLabel);
         log.fine("Basic Block " + block.blockLabel);
         FunctionUnit pcfu = thread.getPc();
         Map<String,String> pcNameMap = fuNameMap.get(pcfu);
         // The targets go into the PC's shared name map before this block's ops are converted, so
         // the PC movs of this block see its own always and true targets; a missing target becomes
         // "@@ERROR@@".
         pcNameMap.put("_CTRL_ALWAYS", jumpTarget(block.targetAlways));
         pcNameMap.put("_CTRL_TRUE", jumpTarget(block.targetTrue));
      }

      int numSteps = schedule.getScheduleLength();
      List<OpDecl> blockOps = new ArrayList(numSteps);
      movBlock.setOps(blockOps);

      // Every step gets an OpDecl, even an empty one, so the step index matches the OpDecl index
      // that _addIdles uses later.
      for (int step = 0; step < numSteps ; step += 1) {

         OpDecl stepOps = new OpDecl();
         blockOps.add(stepOps);

         // Put the movs together into a list
         LinkedList<OpPart> movsForStep = new LinkedList();

         for (ISchedule.ScheduleNode node : schedule.getNodes(step)) {

            OpPart[] opParts = _makeOpPart(node.op, node.timeToComplete, threadSockets);

            // There may be no instruction set for optimized out instructions.
            // This is normal.
            if (opParts != null) {
               for (OpPart opPart : opParts) {
                  movsForStep.add(opPart);
               }
            }
         }

         stepOps.setOpParts(movsForStep);
      }

      return movBlock;
   }

   private String jumpTarget(SchedulerBasicBlock target) {
      // Returns the target's start offset within its overlay as a decimal string; it relies on
      // build having filled blockInfoMap before any block is converted.
      return target != null ? Integer.toString(blockInfoMap.get(target).start) : "@@ERROR@@";
   }

   private void _addIdles(TtaBasicBlock movBlock,
                         ISchedule schedule,
                         IVariableLife varLifes,
                         IResourceUsage resUsage,
                         FunctionUnit[] fus,
                         Set<TtaSocket> threadSocks) {

      log.fine("Building idles for block " + schedule.getBlock().blockLabel);

      List<OpDecl> blockOps = movBlock.getOps();

      int numSteps = schedule.getScheduleLength();

      // For each step, an FU counts as in use if a variable bound to it still has reads left, if
      // its op is allocated in the resource usage, or if one of its ops is scheduled in that step.
      for (int step = 0; step < numSteps ; step += 1) {

         OpDecl stepOps = blockOps.get(step);

         List<OpPart> movsForStep = stepOps.getOpParts();

         HashSet<FunctionUnit> usedFus = new HashSet();

         boolean minimize = true; // aggressive slug optim
         // With minimize false, the FU bound to the variable's original variable is the one marked
         // as in use.
         minimize = false;

         for (VariableLifeStep vls : varLifes.getVars(step)) {
            if (vls.var != null && vls.readsLeft > 0) {
               FunctionUnit fue = minimize ? vls.var.getBoundFU() : vls.var.getOriginalVar().getBoundFU();
               if (fue != null)
                  usedFus.add(fue);
            }
         }

         for (SchedulerOp res : resUsage.getAllocatedOps(step)) {

            // A null operation is when an operation is off schedule... we may
            // have left an allocated hole in the schedule for it.
            if (res != null && res.boundFU != null) {
               usedFus.add(res.boundFU);
            }
         }

         for (ISchedule.ScheduleNode node : schedule.getNodes(step)) {

            usedFus.add(node.op.boundFU); 
               
         }

         // Every FU that is not in use and has no volatile bound variable gets an idle op on each
         // idle socket of its declarations.
         for (FunctionUnit fu : fus) {

            if (!usedFus.contains(fu)) {

               boolean hasVolatile = false;

               for (CdfgVariable var : fu.getBoundVars()) {
                  if (var.isVolatile()) {
                     hasVolatile = true;
                     break;
                  }
               }

               if (!hasVolatile) {

                  Map<TtaSocket,OpPartIdle> unusedOpMap = new HashMap();

                  for (FUDecl fud : fu.getDecls()) {
                     // The socket is looked up through the instance name that build stored under
                     // _FU_<DECL>.
                     String declName = fuNameMap.get(fu).get("_FU_" + fud.getName().toUpperCase());
                     String[] idles = fud.getIdle();

                     // The idle can be mentioned more than once for different instances,
                     // so the same idle op is reused for each socket.
                     for (String idle : idles) {
                        TtaSocket idleSock = movModule.getSocket(declName, idle);
                        // Sockets the thread never moves to or from get no idle op.
                        if (threadSocks.contains(idleSock)) {
                           OpPartIdle unusedOp = unusedOpMap.get(idleSock);
                           if (unusedOp == null) {
                              unusedOp = new OpPartIdle(idleSock);
                              unusedOpMap.put(idleSock, unusedOp);
                           }
                           movsForStep.add(unusedOp);
                        }
                     }
                  }
               }
            }
         }

         stepOps.setOpParts(movsForStep);
      }
   }

   /**
    * Returns the op parts one scheduler op contributes to the current step, or an empty array when
    * it contributes none.
    */
   private OpPart[] _makeOpPart(SchedulerOp op, int timeToComplete, Set<TtaSocket> threadSockets) {

      // If the op is optimized out, then a NULL op may be
      // scheduled here.  Thus the method will be null.
      if (op.optOut || op.boundResource == null) {
         // An optimized-out op or an op without a bound resource yields an empty array, which
         // _makeMovs adds as nothing.
         return new OpPart[0];
      }

      // Actual data/control flows from Loads, Constants, CDFG Wires, and the READ ops
      // into the methods for the arithmetic resources and into the conditional control
      // inputs for the FUNCTION_UNITS.
      if (op.type != ICdfgOpStyle.LOAD
             && op.type != ICdfgOpStyle.VALUE
             && op.type != ICdfgOpStyle.WIRE
             && op.type != ICdfgOpStyle.READ) {

         return new OpPart[0];
      }

      FunctionUnit fu = op.boundFU;
      if (fu == null) {
         log.upset("No FU bound to this Op", op.location);
      }

      // A copy is used so the per-op keys _TTC, _VALUE, _LOCATION, _PARAM_ and _COND never leak
      // into the FU's shared map or into other ops.
      Map<String,String> nameMap = new HashMap(fuNameMap.get(fu));
      nameMap.put("_TTC", Integer.toString(timeToComplete));

      FUMethod fum = op.method;
      if (fum == null) {
         log.upset("No Method in Op", op.location);
      }

      FUMethodResource fuMR = fum.getMethodResource(op.boundResource);

      // for the immediate values
      // get the constant.
      if (op.cOp != null && op.cOp.getOutEdgeCount() == 1) {
         ICdfgEdge outEdge = op.cOp.getOutEdgesIterable().iterator().next();
         if (outEdge.getConstantValue() != null) {
            if (op.cOp == null) {
               log.die("Scheduler Op does not have a CDFG Op.");
            }
            BasicType B = (BasicType) op.cOp.getMethod().getReturnType();
            // The bits are built from the method's return type and the hardware output width, and
            // _VALUE gets them as a decimal string.
            BigInteger bigI = outEdge.getConstantValue().getBits(B, op.method.getHardwareOutputWidth());

            if (fu.isImmed()) {
               int fuWidth = fu.findParameter("WIDTH").getValue();

               // Warn if the constant is wider than the immediate FU.
               if (B.getBitWidth() > fuWidth) {
                  // This is only a warning; the full constant is still written into _VALUE.
                  warning("Constant width (" + B.getBitWidth() + ") is greater than immediate width (" + fuWidth + ")", op.location);
               }
            }

            nameMap.put("_VALUE", bigI.toString());
         }
      }

      // Set the memory location used by this op.
      if (op.targetLocations.length == 1) {
         // target[0] might be an array, we specify the address of the first word.
         nameMap.put("_LOCATION", Integer.toString(op.targetLocations[0].getOffset()));
      } else {
         // The address location is usually found in a Varable which has
         // a FU location bound.
         //
         for (SchedulerEdge edg : op.inEdges) {
            if (edg.type == ICdfgEdgeKind.MEM) {
               nameMap.put("_LOCATION", Integer.toString(edg.value.getFULocation().getOffset()));
            }
         }
      }

      String src;


      // Deal with _PARAM_XXX values.
      //
      // READ ops don't have any inputs, so skip them.
      if (op.type != ICdfgOpStyle.READ) {

         int inputCount = fum.getMethodParams().length;
         boolean haveCond = false;
         int p = 0;

         // p is the method parameter slot for the next data input; conditional edges do not
         // advance it, but MEM edges do.
         for (SchedulerEdge sourceEdge : op.inEdges) {

            // MEM edges take up a parameter number (used for _PARAM_).
            if (sourceEdge.type == ICdfgEdgeKind.MEM) {
               p += 1;
            }

            // Only data edges with an iteration distance of 0 are mapped to sockets.
            if (sourceEdge.type.isDataEdge() && sourceEdge.maxIterDist == 0) {

               boolean condEdge = sourceEdge.type == ICdfgEdgeKind.TCOND;

               if (!condEdge) {
                  if (p >= inputCount) {
                     log.upset("Too many TDATA edges for the parameters in op '" + op.string + "'.", op.location);
                  }
               } else if (haveCond) {
                  log.upset("More than one TDATA conditional edge for op '" + op.string + "'." , op.location);
               } else if (!fum.supportsConditional()) {
                  log.upset("Conditional TDATA edge not supported by op '" + op.string + "'", op.location);
               }

               // The op's inputs may be a wire.
               // Look through it to find the 'real' source.
               sourceEdge = sourceEdge.lookThroughWires();

               CdfgVariable sste = sourceEdge.value;

               FunctionUnit sfu = null;

               if (sste != null) {

                  // The source FU comes from the original variable's binding, then from the
                  // producer op, and is replaced by the proxy op's FU when the producer was
                  // optimized out.
                  sfu = sste.getOriginalVar().getBoundFU();

                  if (sfu == null) {
                     log.upset("Variable " + sste.getEntryName() + " not bound to a function unit", sste.getLocation());
                  }
               }

               if (sfu == null && sourceEdge.prod != null) {
                  sfu = sourceEdge.prod.boundFU;
               }

               // If a producer op was optimized out, there will be no encoding for
               // the instruction and so we need to use the source of the timing
               // op instead.
               if (sourceEdge.prod != null && sourceEdge.prod.optOut) {
                  if (sourceEdge.prod.proxyOp != null) {
                     sfu = sourceEdge.prod.proxyOp.boundFU;
                  }
               }

               if (sfu != null) {

                  Map<String,String> sfuNameMap = fuNameMap.get(sfu);

                  // Need to determine the "output socket" of whatever generated this op.
                  //
                  src = "";

                  // Use the proxy op if the producer was optimized out.
                  SchedulerOp srcOp = sourceEdge.prod;
                  if (srcOp != null && srcOp.optOut && srcOp.proxyOp != null)
                     srcOp = srcOp.proxyOp;

                  // Internal variables have their own output socket.
                  if (sste != null && sste.getInternalName() != null) {

                     String outputSocket = sfu.getInternalVarOutputSocket(sste);

                     try {
                        src = CuspMiniEval.replace(outputSocket, sfu, sfuNameMap, null);
                     } catch (CuspInternalError e) {
                        log.die("Error evaluating input to operation (" + e.getMessage() + ")", op.location);
                     }

                  } else if (srcOp != null && (srcOp.method != null || sste.getInternalName() != null)) {

                     String outputSocket;

                     // A producer whose CDFG method returns the multi type is read from the
                     // variable's internal output socket rather than from the method resource.
                     if (srcOp.cOp != null && srcOp.cOp.getMethod().getReturnType() == CdfgMultiType.MULTI) {
                        outputSocket = sfu.getInternalVarOutputSocket(sste);
                     } else {

                        FUMethodResource mthRes = srcOp.method.getMethodResource(srcOp.boundResource);

                        if (mthRes == null) {
                           log.upset("No method was found for the given bound resource (" + srcOp.boundResource.getResourceName()
                                           + ") for " + srcOp.string + " on " + sfu.getTypeName(),  srcOp.location);
                        }

                        outputSocket = mthRes.getOutputSocket();
                     }

                     try {
                        src = CuspMiniEval.replace(outputSocket, sfu, sfuNameMap, null);
                     } catch (CuspInternalError e) {
                        log.die("Error evaluating input to operation (" + e.getMessage() + ")", op.location);
                     }

                  } else {

                     // other control "wires" go here.
                     FUTemplate fut = sfu.getTemplate();
                     FUDecl decl = fut.findDecl("main");

                     FUSocket sock = decl != null ? decl.findSingleOutputSocket(): null;

                     if (sock != null) {
                        String main = sfuNameMap.get("_FU_MAIN");
                        if (main == null) {
                           log.upset("No parameter called _FU_MAIN for " + sfu.getTypeName(), op.location);
                        }
                        // For example, a main instance "alu" with output socket "q" gives "alu.q".
                        src = main + '.' + sock.getSocketName();
                     } else {

                        // We didn't find an output naming convention.
                        log.upset("Variable " + sste.getEntryName()
                                     + " does not have an Op with a method in this basic block, but the output needs to be found"
                                  , op.location);
                     }
                  }

                  if (src == null) {
                     log.upset("Output Socket not specified for FU " + srcOp.boundFU.getTypeName()
                               + " method " + srcOp.string + " resource " + srcOp.boundResource.getResourceName(), op.location);

                  }

                  // A method parameter named "a" is stored under "_PARAM_A"; the conditional edge
                  // is stored under _COND.
                  String paramName = condEdge ? "_COND" : "_PARAM_" + fum.getMethodParams()[p].getParamName().toUpperCase();
                  nameMap.put(paramName, src);

               } else {

                  log.upset("Source edge's value is null", op.location);

               }

               if (!condEdge) {
                  p += 1;
               } else {
                  haveCond = true;
               }
            }
         }

         // Any parameter left without an input edge is reported once the edges are used up.
         if (p < inputCount) {
            // flag an error here since conditionals are automatically tied high, so input counts
            //  differing here is always an error.
            log.upset("Too few TDATA edges for the parameters in op '" + op.string + "'", op.location);
         }

         // Without a conditional edge, _COND is tied to the constant 1, and a CMOV with that
         // condition is emitted below as a plain mov.
         if (!haveCond) {
            nameMap.put("_COND", "@builtin_one.q");
         }
      }

      FUMethodPart[] movs = fuMR.getMovs();

      List<OpPart> opp = new LinkedList();

      // Moves are emitted only in the step where timeToComplete equals length minus one, or 0 when
      // the length is 0; for an op of length 3 only the step with 2 gets them, and the others
      // return an empty array.
      int opStartTTC = (op.length == 0) ? 0 : (op.length - 1);

      for (FUMethodPart mov : movs) {

         if (timeToComplete == opStartTTC) {

            String source = "";
            String dest = "";
            String cond = null;

            try {
               // Each template is filled in from the op's copied name map; an evaluation error is
               // logged and then rethrown to the caller.
               source = CuspMiniEval.replace(mov.source, fu, nameMap, null);
               dest = CuspMiniEval.replace(mov.dest, fu, nameMap, null);
               cond = mov.cond != null ? CuspMiniEval.replace(mov.cond, fu, nameMap, null) : null;
            } catch (CuspInternalError e) {
               log.severe("Error While evaluating source/desination for " + op.boundFU.getEntryName(), op.location);
               throw e;
            }

            if (source.length() == 0) {
               log.upset("Op's source socket name is empty (was " + mov.source + ")", op.location);
            }

            if (dest.length() == 0) {
               log.upset("Op's destination socket name is empty (was " + mov.dest + ")", op.location);
            }

            TtaSocket destSock = movModule.getSocket(dest);
            // Recording the destination here is what makes this socket eligible for idle ops in
            // _addIdles.
            threadSockets.add(destSock);

            // A source starting with "#" is a literal, so "#5" becomes a set of 5; a SET part
            // keeps its source text as it is.
            if (source.startsWith("#") || mov.kind == FUMethodPart.Kind.SET) {
               if (mov.kind != FUMethodPart.Kind.SET)
                  source = source.substring(1);

               OpPartSet part = new OpPartSet(destSock, source);
               part.setComment(op.cOp == null ? null : op.cOp.getId());
               opp.add(part);
            } else {
               TtaSocket sourceSock = movModule.getSocket(source);
               threadSockets.add(sourceSock);

               OpPartMov part;
               // A CMOV becomes a conditional move only when its condition is not the always-one
               // constant; otherwise it is a plain move.
               if (mov.kind == FUMethodPart.Kind.CMOV && !cond.equals("@builtin_one.q"))
                  part = new OpPartCmov(destSock, sourceSock, movModule.getSocket(cond));
               else
                  part = new OpPartMov(destSock, sourceSock);

               // The comment is the CDFG op's id followed by its location when one exists, or the
               // scheduler op's location when there is no CDFG op.
               if (op.cOp != null) {
                  Location location = op.cOp.getLocation();
                  part.setComment(op.cOp.getId() + (location == null ? "" : " " + location.toString()));
               } else if (op.location != null) {
                  part.setComment(op.location.toString());
               }

               opp.add(part);
            }
         }
      }

      return opp.toArray(new OpPart[opp.size()]);
   }

   /**
    * Get the list of functions units used in the given module.
    * This method sorts the list so that function units are
    * declared nicely.
    * @param module the module which we want the function units from.
    */
   public static FunctionUnit[] getFUList(ICdfgModule module) {
      FunctionUnit[] fus = module.getFUs();
      // Sorts the array returned by getFUs in place, by location, and returns that same array.
      Arrays.sort(fus, new FunctionUnit.CompareLocation());
      return fus;
   }

   /**
    * Builds an instance name from the FU's entry name, prefixing "fu" when it starts with "_" and
    * adding "_" plus the declaration name unless that name is "main"; "alu" with "acc" gives
    * "alu_acc".
    */
   public static String makeInstanceName(FunctionUnit fu, String declName) {
      String name = fu.getEntryName();

      if ( name.startsWith("_") ) {
         name = "fu" + name;
      }

      boolean mainDecl = declName.equals("main");

      if (declName != null && !mainDecl) {
         name = name + '_' + declName;
      }

      return name;

   }
}
