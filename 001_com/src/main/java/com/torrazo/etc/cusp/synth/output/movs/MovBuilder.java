/*
 * Turns per-block schedules into mov instruction lists and function unit instance declarations for
 * each CDFG module, using each FunctionUnit's parameter set as the scratch space that mov
 * templates are filled from. prepareDecls must run first: it creates one Module per CDFG module
 * and sets the _FU_, _ZERO and _ONE parameters that later name instances. addMovs then walks the
 * schedules, building a BasicBlock per block through _makeMovs and _makeOpPart, and groups the
 * blocks into threads and overlays. makeDecls comes last, because a PC unit's _NUM_INSTR parameter
 * is read from the instruction counts that addMovs stored.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FUDecl;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodMov;
import com.torrazo.etc.cusp.functionunit.FUMethodResource;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class builds the instruction and function unit declarations. It is
 * composed of two phases. The first phase creates a list of required function
 * unit instantiations. In the second phase, individual operations are
 * synthesized from the schedules.
 */
public class MovBuilder extends ErrorCollectedPass {
	/**
	 * Instance name of the builtin one-bit constant that _makeModule declares; its "q" output is
	 * wired to _COND for unconditional ops and to every FU's _ONE parameter.
	 */
	public static final String CONSTANT_ONE_NAME = "builtin_one";
	public static final String CONSTANT_ZERO_NAME = "builtin_zero";
	/**
	 * Static counter shared by every instance of this class; the constructor resets it to zero.
	 */
	static int block_id = 0;

	/**
	 * Read from the MakeIdleOps property, default true, at the start of each addMovs call; decides
	 * whether _makeMovs issues idle ops for units untouched on a step.
	 */
	private boolean _createIdleOps;

	public MovBuilder() {
		super("com.torrazo.etc.cusp.synth");

		block_id = 0;
	}

	public void checkErrors() {
		reportState("Mov Building");
	}

	/**
	 * Per-thread collector filled while addMovs walks the schedules; number equals the entry's
	 * index in threadsInfo.
	 */
	private static class ThreadInfo {
		public ThreadInfo(int _number) {
			number = _number;
			overlayList = new LinkedList<OverlayInfo>();
		}

		public int number;
		public LinkedList<OverlayInfo> overlayList;
	}

	/**
	 * Groups the basic blocks of functions that share one overlay string; the first function seen
	 * stands for the group and gives the overlay its name.
	 */
	private static class OverlayInfo {
		public OverlayInfo(ICdfgFunc func) {
			representativeFunc = func;
			basicBlockList = new LinkedList<BasicBlock>();
		}

		public ICdfgFunc representativeFunc;
		public LinkedList<BasicBlock> basicBlockList;
		/**
		 * Sum of the schedule steps of the group's blocks, since each block has one OpDecl per
		 * step.
		 */
		public int instructionCount = 0;
	}

	/**
	 * Add the Mov instructions to the Mov module. This specifically adds byte
	 * codes for each individual operation, into a Mov module.
	 */
	public void addMovs(TranslationUnit tUnit, ICdfgModule cdfgModule,
			ISchedule[] schedule, IVariableLife[] varLifes,
			IResourceUsage[] resUsages, SymbolTable st) {
		_createIdleOps = CuspProperties.getBool(getClass(), "MakeIdleOps", true);
		String moduleName = cdfgModule.getName();
		int numThreads = cdfgModule.getThreads().length;
		// With a single thread, thread-specific names are not used and _makeMovs receives -1, so
		// _getPC looks up fu_default_pc rather than a numbered PC.
		boolean createThreads = (numThreads > 1);

		for (int i = 0; i < tUnit.module.length; i++) {
			Module movModule = tUnit.module[i];
			// Only the Mov module whose machine declaration carries this CDFG module's name is
			// filled.
			if (!moduleName.equals(movModule.machineDecl.name)) {
				continue;
			}

			// The module scope stays pushed for the whole loop so that _getPC can find the
			// module's PC unit by name; it is popped at the end of the iteration.
			st.pushScope(moduleName);

			SymbolTableFUEntry[] allFUs = cdfgModule.getScope().findAllFus();

			ArrayList<ThreadInfo> threadsInfo = new ArrayList<ThreadInfo>(
					cdfgModule.getThreads().length);
			for (int j = 0; j < numThreads; j++) {
				threadsInfo.add(new ThreadInfo(j));
			}

			// schedule, varLifes and resUsages are parallel arrays indexed by block, so index j
			// selects the same block in all three; blocks whose function belongs to another module
			// are skipped.
			for (int j = 0; j < schedule.length; j++) {
				ISchedule blockSchedule = schedule[j];

				ICdfgFunc function = blockSchedule.getBlock().node.getFunc();
				if (function.getModule() != cdfgModule) {
					continue;
				}

				int threadNumber = function.getThread();
				String overlay = function.getOverlay();

				// A function without a thread or an overlay is reported through the log.
				if (threadNumber == -1) {
					log.upset("Function " + function.getName()
							+ " does not belong to any thread",
							function.getLocation());
				}

				if (overlay == null) {
					log.upset("Function " + function.getName()
							+ " does not belong to any overlay",
							function.getLocation());
				}

				IVariableLife blockVarLife = varLifes[j];
				IResourceUsage blockResUsage = resUsages[j];

				BasicBlock bb = _makeMovs(movModule, blockSchedule,
						blockVarLife, blockResUsage, allFUs, st, createThreads ? threadNumber
								: -1);

				/* Ensure we have an overlay entry */
				ThreadInfo tInfo = (ThreadInfo) threadsInfo.get(threadNumber);
				OverlayInfo oInfo = null;

				// Linear search over the thread's overlays, which stay in order of first
				// appearance.
				for (Iterator<OverlayInfo> iter = tInfo.overlayList.iterator(); iter
						.hasNext();) {
					OverlayInfo next = iter.next();
					// Overlays are matched by equality of the overlay string.
					if (Objects.equals(next.representativeFunc.getOverlay(), overlay)) {
						oInfo = next;
						break;
					}
				}

				if (oInfo == null) {
					oInfo = new OverlayInfo(function);
					tInfo.overlayList.add(oInfo);
				}

				oInfo.basicBlockList.add(bb);
				// Example: blocks of 4 and 6 steps in the same overlay give an instructionCount of
				// 10.
				oInfo.instructionCount += bb.op.length;
			}

			LinkedList<SubProgram> threads = new LinkedList<SubProgram>();

			for (int threadNumber = 0; threadNumber < threadsInfo.size(); threadNumber++) {
				ThreadInfo tInfo = (ThreadInfo) threadsInfo.get(threadNumber);
				if (tInfo != null) {
					SubProgram thread = new SubProgram();

					// Thread names follow the thread number; for thread 1 they are thread_1,
					// fu_default_pc1_main and decoder_thread_1. The threadPc string is the name
					// _getDeclName builds for the "main" decl of PC fu_default_pc1, which is what
					// _makeModule matches to find a thread.
					if (createThreads) {
						thread.threadName = "thread_" + threadNumber;
						thread.threadPc = "fu_default_pc" + threadNumber
								+ "_main";
						thread.threadDecoder = _decoderNameForThread(threadNumber);
					}

					thread.overlay = new Overlay[tInfo.overlayList.size()];
					for (int j = 0; j < tInfo.overlayList.size(); j++) {
						thread.overlay[j] = new Overlay();
					}

					int index = 0;
					for (Iterator<OverlayInfo> iter = tInfo.overlayList
							.iterator(); iter.hasNext();) {
						OverlayInfo next = iter.next();

						Overlay overlay = thread.overlay[index++];

						overlay.basicBlock = (BasicBlock[]) next.basicBlockList
								.toArray(new BasicBlock[next.basicBlockList
										.size()]);

						overlay.numInstrs = next.instructionCount;
						overlay.overlayName = next.representativeFunc.getName();

						// A thread's count is the largest overlay's count, not the sum; overlays
						// of 10 and 14 instructions give 14.
						if (overlay.numInstrs > thread.numInstrs) {
							thread.numInstrs = overlay.numInstrs;
						}
					}

					log.fine("Number of instructions in thread " + threadNumber
							+ " of module " + cdfgModule.getName() + " = "
							+ thread.numInstrs, ((OverlayInfo) (tInfo.overlayList
							.getFirst())).representativeFunc.getLocation());
					// PC_WIDTH of the thread's PC limits the instruction count to 2^width, so a
					// width of 8 allows 256 instructions and 300 stops the run; a width of -1
					// skips the check.
					int pc_width = _getPC(st, createThreads ? threadNumber : -1).getFU().findParameter("PC_WIDTH").getValue();
					if (pc_width != -1 && (thread.numInstrs > (1 << pc_width))) {
						log.die("There are more instructions ("
								+ thread.numInstrs + ") for module "
								+ moduleName
								+ " than the Program Counter will allow ("
								+ (1 << pc_width) + ")");
					}

					threads.add(thread);
				}
			}

			// The threads appear in thread-number order, which _makeModule relies on when it falls
			// back to thread 0.
			movModule.subProgram = (SubProgram[]) threads
					.toArray(new SubProgram[threads.size()]);

			log.fine("Module " + cdfgModule.getName() + " contains "
					+ movModule.subProgram.length + " threads",
					cdfgModule.getLocation());

			st.popScope();
		}
	}

	/**
	 * Makes the mov instructions for an individual basic block.
	 * 
	 * @param schedule
	 *            the schedule for this basic block
	 * @return a mov instruction list for this basic block
	 */
	private BasicBlock _makeMovs(Module movModule, ISchedule schedule,
			IVariableLife varLifes, IResourceUsage resUsage,
			SymbolTableFUEntry[] allFus, SymbolTable st, int threadNumber) {
		SchedulerBasicBlock block = schedule.getBlock();
		BasicBlock movBlock = new BasicBlock();
		// With no scheduler block the label stays "null" and the PC's control parameters are left
		// as they were.
		movBlock.label = "null";

		if (block != null) {
			movBlock.label = block.blockLabel;

			log.fine("Basic Block " + block.blockLabel);

			FunctionUnit pcfu = _getPC(st, threadNumber).getFU();
			// The old _CTRL_ parameters are cleared before this block's branch targets are stored,
			// so the PC's mov templates, filled in later by replaceParameterNames, see this
			// block's targets. A missing target becomes "0".
			pcfu.removeParameters("_CTRL_");

			pcfu.addParameter("_CTRL_ALWAYS",
					(block.targetAlways != null) ? block.targetAlways.blockLabel
							: "0");
			pcfu.addParameter("_CTRL_TRUE",
					(block.targetTrue != null) ? block.targetTrue.blockLabel
							: "0");
		}

		int numSteps = schedule.getScheduleLength();

		// One OpDecl per schedule step, including steps that end up with no parts.
		movBlock.op = new OpDecl[numSteps];
		for (int step = 0; step < numSteps; step++) {
			OpDecl stepOps = new OpDecl();
			LinkedList<OpPart> movsForStep = new LinkedList<OpPart>();

			SchedulerOp[] opsForStep = schedule.getOps(step);
			// Indexed in parallel with the ops of the step: entry opNum is the time to completion
			// of opsForStep[opNum].
			int timeToComplete[] = schedule.getTimeToCompletion(step);

			for (int opNum = 0; opNum < opsForStep.length; opNum++) {
				SchedulerOp op = opsForStep[opNum];

				OpPart[] opPart = _makeOpPart(op, timeToComplete[opNum]);
				if (opPart != null) {
					for (int i = 0; i < opPart.length; i++) {
						movsForStep.add(opPart[i]);
					}
				}
			}

			// Idle ops go to every unit that neither holds a still-needed value nor has an op
			// allocated on this step.
			if (_createIdleOps) {
				// / a place to record which FUs have been used
				HashSet<SymbolTableFUEntry> usedFus = new HashSet<SymbolTableFUEntry>();

				// / also look at the variables alive on this clock cycle.
				SymbolTableSSAEntry[] varsLive = varLifes.getLiveVars(step);
				// Indexed in parallel with varsLive.
				int[] varReadsLeft = varLifes.getReadsLeft(step);

				SchedulerOp[] resUsed = resUsage.getAllocatedOps(step);

				for (int i = 0; i < varsLive.length; i++) {
					if (varsLive[i] != null
							&& varReadsLeft[i] > 0
							&& varsLive[i].getVar().getBoundFU() != null) {
						// / this variable will still be read, so leave the FU
						// / that holds it alone, otherwise its data would get
						// / clobbered by an idle op
						usedFus.add(varsLive[i].getVar().getBoundFU());
					}
				}
				for (int i = 0; i < resUsed.length; i++) {
					if (resUsed[i] != null && resUsed[i].boundFU != null) {
						// / the FU has an op allocated on this step, so no
						// / idle op may be issued for it
						usedFus.add(resUsed[i].boundFU);
					}
				}

				// Each idle unit gets one OpPartIdle per idle name of each of its decls; with decl
				// instance "add1_main" and idle name "nop" the target is "add1_main.nop".
				for (int i = 0; i < allFus.length; i++) {
					if (usedFus.contains(allFus[i])) {
						continue;
					}

					SymbolTableFUEntry fue = allFus[i];
					String comment = "Unused op for " + fue.getEntryName();

					for (int decl = 0; decl < fue.getFU().getDeclCount(); decl++) {
						FUDecl fud = fue.getFU().getDecl(decl);
						FUParameter declParam = fue.getFU().findParameter(
								"_FU_" + fud.getName().toUpperCase());
						// prepareDecls sets an _FU_ parameter only for required decls, so decls
						// without one have no instance to idle.
						if (declParam == null) {
							continue;
						}

						String declName = declParam.getString();
						String[] idles = fud.getIdle();
						for (int id = 0; id < idles.length; id++) {
							OpPartIdle unusedOp = new OpPartIdle();
							unusedOp.comment = comment;
							unusedOp.target = declName + "." + idles[id];

							movsForStep.add(unusedOp);
						}
					}
				}
			}

			// The step's parts are the op movs first, in op order, followed by the idle ops.
			OpPart[] movs = (OpPart[]) movsForStep.toArray(new OpPart[movsForStep
					.size()]);
			stepOps.opPart = movs;
			movBlock.op[step] = stepOps;
		}
		return movBlock;
	}

	/**
	 * Makes a mov instruction for a given operation.
	 * 
	 * @param op
	 *            the operation
	 * @return a set of OpParts; empty if the operation produces no movs
	 */
	private OpPart[] _makeOpPart(SchedulerOp op, int timeToComplete) {
		// Opted-out ops produce no parts; consumers reach their proxyOp instead, as handled
		// further down.
		if (op.optOut)
			return new OpPart[] {};

		// Only ops of types 0, 7, 8 and 9 produce movs; any other type yields an empty array.
		if (op.type != 0 && op.type != 8
				&& op.type != 7
				&& op.type != 9) {
			return new OpPart[] {};
		}

		/* first set up parameters for this instruction from io nodes */
		FunctionUnit fu = (op.boundFU.getFU());
		if (fu == null) {
			log.upset("No FU bound to this Op", op.location);
		}

		// The FU's parameters are per-op scratch state, so the prefixes filled below are cleared
		// first; otherwise values left by an earlier op on the same unit would leak into this op's
		// substitutions.
		fu.removeParameters("_PARAM_");
		fu.removeParameters("_VALUE");
		fu.removeParameters("_LOCATION");
		fu.removeParameters("_TTC");

		fu.addParameter("_TTC", Integer.toString(timeToComplete));
		FUMethod fum = op.method;
		if (fum == null) {
			log.upset("No Method in Op", op.location);
		}

		if (op.boundResource == null) {
			log.upset(
					"No Resource bound to operation in FU "
							+ fu.getTypeName() + " method \"" + op.string + "\"", op.location);
		}

		// The movs at the end come from the method entry for the bound resource.
		FUMethodResource fuMR = fum.getMethodResource(op.boundResource);

		// A constant target passes its value as _VALUE. For a fixed-point type the value is
		// shifted left by output width minus type width, so an 8-bit fixed constant 3 on a 16-bit
		// output becomes 3 << 8 = 768.
		if (op.target != null && op.target.getVar().isConstant()) {
			BigInteger bigI = op.target.getVar().getValue().getBigInteger();
			if (op.target.getVar().getVarType() instanceof SymbolTableBasicTypeEntry) {
				BasicType B = ((SymbolTableBasicTypeEntry)op.target.getVar().getVarType()).getBasicType();
				if (B.isFixed()) {
					bigI = bigI.shiftLeft(fu.getOutputWidth() - B.getBitWidth());
				}

				if (fu.isImmed()) {
					// / issue a warning if the immediate width is too small
					int fuWidth = fu.findParameter("WIDTH").getValue();
					if (B.getBitWidth() > fuWidth) {
						warning(
								"Constant width (" + B.getBitWidth()
										+ ") is greater than immediate width ("
										+ fuWidth + ")", op.location);
					}
				}
			}

			fu.addParameter("_VALUE", bigI.toString());

		}

		// An explicit target location wins; otherwise _LOCATION comes from the FU location offset
		// of each MEM in-edge's value.
		if (op.targetLocation != null) {
			fu.addParameter("_LOCATION", Integer.toString(op.targetLocation.getOffset()));
		} else {
			Iterator<SchedulerEdge> edges = op.inEdges.iterator();
			while (edges.hasNext()) {
				SchedulerEdge edg = edges.next();
				// / MEM edge
				if (edg.type == 7) {
					if (edg.value == null) {
						log.upset("MEM edge must have a value", op.location);
					}
					if (edg.value.getFULocation() == null) {
						log.upset("MEM edge's value must have an FULocation");
					}

					fu.addParameter("_LOCATION", Integer.toString(edg.value
							.getFULocation().getOffset()));
				}
			}
		}

		// Type 9 ops skip input wiring, so neither _PARAM_ nor _COND parameters are set for them.
		if (op.type != 9) {
			int inputCount = fum.getMethodInputs();
			boolean haveCond = false;

			// p indexes the method inputs. A type 7 edge advances p before the filter skips it, so
			// it takes an input slot without a _PARAM_ entry. With edges [7, 0, 0] and three
			// inputs, the data edges fill inputs 1 and 2 and p ends at 3.
			int p = 0;
			Iterator<SchedulerEdge> edgeItr = op.inEdges.iterator();
			while (edgeItr.hasNext()) {
				SchedulerEdge sourceEdge = (SchedulerEdge) edgeItr.next();
				if (sourceEdge.type == 7) {
					p++;
				}

				// Only type 0 data edges and type 9 conditional edges with a maxIterDist of 0 are
				// wired; all other edges are skipped.
				if ((sourceEdge.type != 0 && 
						sourceEdge.type != 9)
						|| sourceEdge.maxIterDist != 0) {
					continue;
				}

				boolean condEdge = (sourceEdge.type == 9);

				if (!condEdge) {
					if (p >= inputCount) {
						log.upset("Too many TDATA edges for the parameters in this op ("
								+ op.string + ")", op.location);
					}
				} else {
					if (haveCond) {
						log.upset(
								"More than one TDATA conditional edge for this op ("
										+ op.string + ")", op.location);
					} else if (!fum.supportsConditional()) {
						log.upset("Conditional TDATA edge not supported by op '"
								+ op.string + "'", op.location);
					}
				}

				SymbolTableSSAEntry sste = sourceEdge.value;

				// The source unit is the one the edge's variable is bound to, or else the producer
				// op's bound unit.
				FunctionUnit sfu = null;
				if (sste != null) {
					if (sste.getVar().getBoundFU() == null) {
						log.upset("Variable "
								+ sste.getEntryName()
								+ " not bound to a function unit",
								sste.getLocation());
					} else {
						sfu = sste.getVar().getBoundFU().getFU();
					}
				}

				if (sfu == null && sourceEdge.prod != null) {
					sfu = sourceEdge.prod.boundFU.getFU();
				}

				if (sfu != null) {
					String src = "";
					
					// / the producing op may have been replaced by a proxy op
					SchedulerOp srcOp = sourceEdge.prod;
					// An opted-out producer is swapped for its proxy op when it has one, so the
					// output socket is read from the op that actually issues movs.
					if(srcOp != null)
					{
						// An opted-out producer is replaced by its proxy op.
						if(srcOp.optOut)
						{
							if (srcOp.proxyOp != null)
								srcOp = srcOp.proxyOp;
						}
					}
					
					// With a producing method, the source is that method's output socket for the
					// producer's resource, filled in with the source unit's parameters. Otherwise
					// it is the single output socket of the unit's "main" decl, written as the
					// _FU_MAIN value, a dot and the socket name.
					if (srcOp != null && srcOp.method != null) {
						FUMethodResource mthRes = srcOp.method.getMethodResource(srcOp.boundResource);
						if (mthRes == null) {
							log.upset("No method was found for the given bound resource ("
									+ srcOp.boundResource.getResourceName()
									+ ") for "
									+ srcOp.string
									+ " on "
									+ sfu.getTypeName(), srcOp.location);
						}

						// get this output's name. a string
						try {
							src = sfu.replaceParameterNames(mthRes.getOutputSocket());
						} catch(CuspInternalError e) {
							log.die("Error evaluating input to operation (" + e.getMessage() + ")", op.location);
						}
					} else {
						FUTemplate fut = sfu.getTemplate();
						FUDecl decl = fut.findDecl("main");
						FUSocket sock = null;
						if (decl != null) {
							sock = decl.findSingleOutputSocket();
						}

						if (sock != null) {
							FUParameter P = sfu.findParameter("_FU_MAIN");
							if (P == null) {
								log.upset("No parameter called _FU_MAIN for " + sfu.getTypeName(), op.location);
							}
							
							src = P.getString() + "." + sock.getSocketName();
						} else {
							log.upset(
									"Variable "
											+ sste.getEntryName()
											+ " does not have an Op with a method in this basic block, but the output needs to be found", op.location);
						}
					}

					if (src == null) {
						log.upset("Output Socket not specified for FU "
										+ srcOp.boundFU.getFU().getTypeName()
										+ " method " + srcOp.string
										+ " resource "
										+ srcOp.boundResource.getResourceName(), op.location);
					}

					// A conditional edge fills _COND; a data edge fills _PARAM_ plus the
					// upper-cased name of input p, for example _PARAM_A for input "a".
					String paramName = condEdge ? "_COND"
							: "_PARAM_" + fum.getMethodInput(p).getParamName().toUpperCase();
					fu.addParameter(paramName, src);
				} else {
					log.upset("Source edge's value is null", op.location);
				}

				if (!condEdge) {
					p++;
				} else {
					haveCond = true;
				}
			}

			if (p < inputCount) {
				log.upset("Too few TDATA edges for the parameters in op '" + op.string + "'", op.location);
			}

			// Ops with no conditional edge are gated by the builtin constant one's output.
			if (!haveCond) {
				/* unconditional op, use the builtin constant one */
				fu.addParameter("_COND", CONSTANT_ONE_NAME + ".q");
			}
		}

		FUMethodMov[] movs = fuMR.getMovs();
		List<OpPart> opp = new LinkedList<OpPart>();

		// A mov with an empty condition is emitted once, when timeToComplete equals length minus
		// one (or 0 for length 0); for an op of length 3 that is the step where TTC is 2. Other
		// movs are emitted on each step where their substituted condition, which can refer to
		// _TTC, comes out as "1".
		int opStartTTC = (op.length == 0) ? 0 : (op.length - 1);

		for (int p = 0; p < movs.length; p++) {
			// a mov without a condition is active at the op's start time;
			// otherwise its condition has to evaluate to 1
			if (!((movs[p].cond.equals("") && timeToComplete == opStartTTC)
					|| fu.replaceParameterNames(movs[p].cond).equals("1"))) {
				continue;
			}

			String source = "", dest = "";
			try {
				source = fu.replaceParameterNames(movs[p].source);
				dest = fu.replaceParameterNames(movs[p].dest);
			} catch(CuspInternalError e) {
				log.severe("Error While evaluating source/desination for " + op.boundFU.getEntryName(), op.location);
				// The error is logged with the unit's name and then thrown again, so the pass
				// stops here.
				throw e;
			}

			if (source.length() == 0) {
				log.upset(
						"Op's source socket name is empty (was "
								+ movs[p].source + ")", op.location);
			}
			if (dest.length() == 0) {
				log.upset(
						"Op's destination socket name is empty (was "
								+ movs[p].dest + ")", op.location);
			}

			// A source starting with "#" is a literal: the text after it becomes an OpPartSet
			// value, so "#5" sets the target to 5. Any other source becomes a register-to-register
			// OpPartMov.
			if (source.startsWith("#")) {
				OpPartSet op_set = new OpPartSet();
				op_set.target = dest;
				op_set.value = source.substring(1, source.length());
				Location loc = op.location;
				if (loc != null)
					op_set.comment = loc.toString();
				opp.add(op_set);
			} else {
				OpPartMov op_mov = new OpPartMov();
				op_mov.target = dest;
				op_mov.source = source;
				Location loc = op.location;
				if (loc != null)
					op_mov.comment = loc.toString();

				opp.add(op_mov);
			}
		}

		return (OpPart[]) opp.toArray(new OpPart[opp.size()]);
	}

	/**
	 * Prepares decls for all modules specified by the CDFG.
	 * 
	 * @param cdfg
	 *            the CDFG object
	 * @return a new TranslationUnit object for added decls
	 */
	public TranslationUnit prepareDecls(ICdfg cdfg, File sourceFile) {
		ICdfgModule[] cdfgModules = cdfg.getModules();
		// Module i corresponds to cdfg.getModules()[i]; makeDecls depends on that same order.
		Module[] movModules = new Module[cdfgModules.length];

		SymbolTable symbolTable = cdfg.getSymbolTable();
		SymbolTableScope rootScope = symbolTable.getRootScope();

		for (int i = 0; i < cdfgModules.length; i++) {
			ICdfgModule cdfgModule = cdfgModules[i];

			movModules[i] = _prepareModule(cdfgModule, rootScope, sourceFile);
		}

		TranslationUnit movTUnit = new TranslationUnit();
		movTUnit.module = movModules;

		return movTUnit;
	}

	/**
	 * Must run after addMovs, since _makeModule reads each PC thread's numInstrs from the module's
	 * subProgram array.
	 */
	public void makeDecls(TranslationUnit tu, ICdfg cdfg) {
		ICdfgModule[] cdfgModules = cdfg.getModules();
		SymbolTable symbolTable = cdfg.getSymbolTable();
		SymbolTableScope rootScope = symbolTable.getRootScope();
		for (int i = 0; i < cdfgModules.length; i++) {
			ICdfgModule cdfgModule = cdfgModules[i];
			_makeModule(tu.module[i], cdfgModule, rootScope, null);
		}
	}

	private Module _prepareModule(ICdfgModule cdfgModule,
			SymbolTableScope rootScope, File sourceFile) {
		Module movModule = new Module();

		int numThreads = cdfgModule.getThreads().length;
		boolean createThreads = (numThreads > 1);

		String moduleName = cdfgModule.getName();

		MachineDecl machineDecl = new MachineDecl();
		machineDecl.name = moduleName;
		movModule.machineDecl = machineDecl;
		movModule.sourceFile = sourceFile;
		// The test entity name comes from the testEntityName property of Main, defaulting to
		// "System".
		movModule.testEntity = CuspProperties.getProperty(Main.class, "testEntityName", "System");

		SymbolTableScope moduleScope = rootScope.findChildScope(moduleName);

		SymbolTableFUEntry[] FUs = moduleScope.findAllFus();
		for (int j = 0; j < FUs.length; j++) {
			SymbolTableFUEntry fuEntry = FUs[j];
			FunctionUnit fu = fuEntry.getFU();
			String fuName = fuEntry.getEntryName();
			
			// / Remove all names starting with "_" (reset them)
			fu.removeParameters("_");
			
			fu.addParameter("_ZERO", CONSTANT_ZERO_NAME + ".q");
			fu.addParameter("_ONE", CONSTANT_ONE_NAME + ".q");

			for (int i = 0; i < fu.getDeclCount(); i++) {
				FUDecl fud = fu.getDecl(i);

				if (!fud.isRequired(fu, fuName)) {
					continue;
				}

				String name = _getDeclName(createThreads, fuEntry, fud);
				fu.addParameter("_FU_" + fud.getName().toUpperCase(), name);
			}
		}

		return movModule;
	}

	private void _makeModule(Module movModule, ICdfgModule cdfgModule,
			SymbolTableScope rootScope, ISchedule[] schedule) {
		int numThreads = cdfgModule.getThreads().length;
		boolean createThreads = (numThreads > 1);

		String moduleName = cdfgModule.getName();

		SymbolTableScope moduleScope = rootScope.findChildScope(moduleName);

		// / find all FU's IN THIS MODULE
		SymbolTableFUEntry[] FUs = moduleScope.findAllFus();

		// / sort them based on line number so that code is generated in order.
		Comparator<SymbolTableEntry> byLocation = new SymbolTableEntry.CompareLocation();
		// Sorting by source location makes the declarations come out in source order.
		Arrays.sort(FUs, byLocation);

		// / a list of all the FUs used by this module. Required FU's, real ones
		// and constant FUs.
		LinkedList<MovFuInstance> fuDecls = new LinkedList<MovFuInstance>();

		for (int j = 0; j < FUs.length; j++) {
			SymbolTableFUEntry fuEntry = FUs[j];
			FunctionUnit fu = fuEntry.getFU();
			String fuName = fuEntry.getEntryName();
			String comment = "";

			// The comment lists the module-scope variables bound to this unit, each followed by a
			// space.
			SymbolTableEntry[] entries = moduleScope.getEntries();
			for (int i = 0; i < entries.length; i++) {
				if ((entries[i] instanceof SymbolTableVarEntry)
						&& (((SymbolTableVarEntry) entries[i]).getBoundFU() == fuEntry)) {
					comment = comment + entries[i].getEntryName() + " ";
				}
			}

			// A PC unit gets its thread's instruction count. With several threads the thread whose
			// threadPc equals "<entry>_main" is used; with one thread, or no match, thread 0 is
			// used.
			if (fu.isPC()) {
				SubProgram[] threads = movModule.subProgram;

				int threadNumber = 0;

				if (createThreads) {
					String mainDecl = fuEntry.getEntryName() + "_main";
					for (int i = 0; i < threads.length; i++) {
						if (mainDecl.equals(threads[i].threadPc)) {
							threadNumber = i;
							break;
						}
					}
				}

				fu.addParameter("_NUM_INSTR", Integer
						.toString(threads[threadNumber].numInstrs));
			}

			for (int i = 0; i < fu.getDeclCount(); i++) {
				FUDecl fud = fu.getDecl(i);

				if (!fud.isRequired(fu, fuName)) {
					// / FU not referenced by the this function so don't declare
					continue;
				}

				FUEntity entity = fud.getEntity();

				StringBuffer decl = new StringBuffer(120);
				decl.append(fud.getEntityName());

				Map<String, String> nameMap = new HashMap<String, String>();
				// #NAME maps to the entry name so that the decl's generic values can refer to the
				// unit's own name.
				nameMap.put("#NAME", fuEntry.getEntryName());
				Map<String, String> genericMap = fud.getGenericMap(fu, nameMap);

				// / add in generic map
				if (!genericMap.isEmpty()) {
					decl.append("(");
					for (Iterator<String> k = genericMap.keySet().iterator(); k
							.hasNext();) {
						String generic = (String) k.next();
						String value = (String) genericMap.get(generic);
						decl.append(generic + "=>" + value + ",");
					}
					decl.setLength(decl.length() - 1);
					decl.append(")");
				}

				MovFuInstance fuDecl = new MovFuInstance();
				fuDecl.name = _getDeclName(createThreads, fuEntry, fud);
				fuDecl.decl = decl.toString();
				fuDecl.comment = comment;
				fuDecl.deleteUnused = fud.deleteUnused();
				fuDecl.entity = entity;

				fuDecls.add(fuDecl);
			}
		}

		// Both builtin constants share the "constant" entity and are listed after every unit
		// declaration.
		FUEntity constantEntity = FUEntity.find("constant");

		{
			/*
			 * add in a builtin constant value of zero.
			 */
			MovFuInstance zero = new MovFuInstance();
			zero.name = CONSTANT_ZERO_NAME;
			zero.decl = "constant(WIDTH=>1,VALUE=>0)";
			zero.entity = constantEntity;

			fuDecls.add(zero);
		}

		{
			/*
			 * add in a builtin conditional value of one for unconditional
			 * assignments.
			 */
			MovFuInstance one = new MovFuInstance();
			one.name = CONSTANT_ONE_NAME;
			one.decl = "constant(WIDTH=>1,VALUE=>1)";
			one.entity = constantEntity;

			fuDecls.add(one);
		}

		// / add the decoder
		for (int i = 0; i < numThreads; i++) {
			MovFuInstance fud = new MovFuInstance();
			fud.name = (createThreads) ? _decoderNameForThread(i) : "decoder";
			fud.decl = (CuspProperties.getBool(getClass(), "useCompressedDecoder", true)) ? "compresseddecoder"
					: "basicdecoder";
			fud.comment = "Decodes the instruction word";
			fud.deleteUnused = false;

			fuDecls.add(fud);
		}

		movModule.fuDecl = (MovFuInstance[]) fuDecls
				.toArray(new MovFuInstance[fuDecls.size()]);
	}

	private String _getDeclName(boolean createThreads,
			SymbolTableFUEntry fuEntry, FUDecl fud) {
		// For an entry of "_default_pc" with decl "main" the name is "_default_pc_main", which
		// gets an "fu" prefix because it starts with "_".
		String name = fuEntry.getEntryName() + "_" + fud.getName();

		if (name.startsWith("_"))
			name = "fu" + name;

		/* ease of use */
		if (!createThreads && name.equals("fu_default_pc_main")) {
			name = "pc";
		}

		return name;
	}

	private String _decoderNameForThread(int threadNumber) {
		return "decoder_thread_" + threadNumber;
	}

	/**
	 * Returns the entry for fu_default_pc, or fu_default_pc<n> for thread n; the lookup goes
	 * through the current scope stack, which is why addMovs pushes the module scope first.
	 */
	private SymbolTableFUEntry _getPC(SymbolTable st, int threadNumber) {
		String pcFuName;
		if (threadNumber == -1) {
			pcFuName = "fu_default_pc";
		} else {
			pcFuName = "fu_default_pc" + threadNumber;
		}

		SymbolTableEntry ent = st.lookupScope(pcFuName);
		if (ent == null) {
			log.upset("No PC called " + pcFuName + " found");
		}

		if (!(ent instanceof SymbolTableFUEntry)) {
			log.upset("PC (" + pcFuName + ") is not a function unit");
		}

		return (SymbolTableFUEntry)ent;
	}
}
