/*
 * Declares two ordered tables of analysis passes over a CDFG and hands one of them to the
 * inherited runPasses, which runs the passes in table order against a single shared ICdfg. Each
 * table entry pairs a property gate with one or more pass classes. When no explicit pass list is
 * given, a named gate is read as a boolean property of AnalFlow that defaults to true. A
 * multi-class entry, such as the unroll group of LoopUnroller, BlockMerger and
 * ValueNumbering$NonSSA, reruns as a group until no member reports a change. runFlow drives the
 * full table with caller options, and runSupersetFlow drives the shorter superset table with fixed
 * defaults.
 */
package com.torrazo.etc.cusp.analysis;

import com.torrazo.etc.cusp.analysis.consteval.ArithmeticSimplification;
import com.torrazo.etc.cusp.analysis.consteval.ConstEvaluator;
import com.torrazo.etc.cusp.analysis.controlflow.BlockMerger;
import com.torrazo.etc.cusp.analysis.controlflow.BoundFunctionHandler;
import com.torrazo.etc.cusp.analysis.controlflow.ConditionRemover;
import com.torrazo.etc.cusp.analysis.controlflow.IfConverter;
import com.torrazo.etc.cusp.analysis.controlflow.LoopGenerator;
import com.torrazo.etc.cusp.analysis.controlflow.LoopIndexReversal;
import com.torrazo.etc.cusp.analysis.controlflow.LoopReorder;
import com.torrazo.etc.cusp.analysis.controlflow.LoopUnroller;
import com.torrazo.etc.cusp.analysis.controlflow.ModuloPrepare;
import com.torrazo.etc.cusp.analysis.controlflow.SwitchConverter;
import com.torrazo.etc.cusp.analysis.controlflow.ThreadFinder;
import com.torrazo.etc.cusp.analysis.controlflow.ThreadRunner;
import com.torrazo.etc.cusp.analysis.controlflow.UnreachableRemover;
import com.torrazo.etc.cusp.analysis.controlflow.UserFunctionHandler;
import com.torrazo.etc.cusp.analysis.ctor.SupersetCtorSimplifier;
import com.torrazo.etc.cusp.analysis.ctor.SupersetParamApplier;
import com.torrazo.etc.cusp.analysis.ctor.SupersetParamTidier;
import com.torrazo.etc.cusp.analysis.dataflow.DataFlowAnalysis;
import com.torrazo.etc.cusp.analysis.dataflow.DeadCodeElimination;
import com.torrazo.etc.cusp.analysis.dataflow.OriginalVariableMerger;
import com.torrazo.etc.cusp.analysis.dataflow.OriginalVariableRemover;
import com.torrazo.etc.cusp.analysis.dataflow.SSABuilder;
import com.torrazo.etc.cusp.analysis.opconvert.AltEvaluate;
import com.torrazo.etc.cusp.analysis.opconvert.ApplyTypesToCdfg;
import com.torrazo.etc.cusp.analysis.opconvert.ArrayDimensionReducer;
import com.torrazo.etc.cusp.analysis.opconvert.AssertProcessor;
import com.torrazo.etc.cusp.analysis.opconvert.CastCollapser;
import com.torrazo.etc.cusp.analysis.opconvert.CommaConvert;
import com.torrazo.etc.cusp.analysis.opconvert.CompareConvert;
import com.torrazo.etc.cusp.analysis.opconvert.FUArrayConvert;
import com.torrazo.etc.cusp.analysis.opconvert.LogicalAndOrConvert;
import com.torrazo.etc.cusp.analysis.opconvert.NegateConvert;
import com.torrazo.etc.cusp.analysis.opconvert.PrePostFixConvert;
import com.torrazo.etc.cusp.analysis.opconvert.ReapplyTypesToCdfg;
import com.torrazo.etc.cusp.analysis.opconvert.RedundantInitialisationRemover;
import com.torrazo.etc.cusp.analysis.opconvert.VolatileFinder;
import com.torrazo.etc.cusp.analysis.opconvert.WidthReducer;
import com.torrazo.etc.cusp.analysis.sequencing.SequenceBuiltinVars;
import com.torrazo.etc.cusp.analysis.sequencing.SequenceEdger;
import com.torrazo.etc.cusp.analysis.valuenumbering.ValueNumbering;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;

import java.io.File;

/**
 * Class that controls which analysis passes are performed on the CDFG
 * 
 */
public class AnalFlow extends CdfgFlow {
	
	/**
	 * The list of all passes that Cusp normally supports
	 */
	private static final Pass[] allPasses = {
		// The first pass is the bound function handler
		new Pass(null, BoundFunctionHandler.class),
		new Pass("processAssert",         AssertProcessor.class, true),
		new Pass("convertLogical",        LogicalAndOrConvert.class, true),
		new Pass("convertComma",          CommaConvert.class, true),
		new Pass("convertNegate",         NegateConvert.class, true),
		new Pass("convertPrePostFix",     PrePostFixConvert.class, true),
		new Pass(null,                    ApplyTypesToCdfg.class, true), // Apply the types to the CDFG
		new Pass(null,                    ThreadFinder.class, true),
		new Pass("runThreads",            ThreadRunner.class),
		new Pass("handleFunctionCalls",   UserFunctionHandler.class),
		new Pass(null,                    ConstEvaluator.class),
		new Pass("arrayDimensionReduce",  ArrayDimensionReducer.class),
		new Pass("loopReorder",           LoopReorder.class),
		new Pass(null,                    UnreachableRemover.class),
		new Pass("findVolatiles",         VolatileFinder.class),
		new Pass("removeRedundantInit",   RedundantInitialisationRemover.class),
		new Pass("generateLoops",         LoopGenerator.class),
		new Pass("multiUnrollLoops",
				 LoopUnroller.class, BlockMerger.class, ValueNumbering.NonSSA.class),
		new Pass(null,                    ReapplyTypesToCdfg.class),
		new Pass("conditionRemoval",      ConditionRemover.class),
		new Pass("convertSwitch",         SwitchConverter.class),
		new Pass("loopIndexReversal",     LoopIndexReversal.class),
		new Pass("arithSimplify",         ArithmeticSimplification.class),
		new Pass("conditionRemoval",      ConditionRemover.class),
		new Pass("convertCompareZero",    CompareConvert.class),
		new Pass("fuArrayConvert",        FUArrayConvert.class),
		new Pass("conditionRemoval",      ConditionRemover.class),
		new Pass("mergeBlocks",           BlockMerger.class),
		new Pass("ifConvert",             IfConverter.class),
		new Pass("mergeBlocks",           BlockMerger.class),
		new Pass("createSequencingVars",  SequenceBuiltinVars.class),
		new Pass("createSequencingEdges", SequenceEdger.class),
		new Pass("doInterBlockSSA",       DataFlowAnalysis.class),
		new Pass("deadCodeElimination",   DeadCodeElimination.class),
		new Pass("doInterBlockSSA",       SSABuilder.class),
		new Pass("doInterBlockSSA",       DataFlowAnalysis.class),
		new Pass("valueNumbering",        ValueNumbering.SSA.class),
		new Pass("altEvaluate",           AltEvaluate.class),
		new Pass("deadCodeElimination",   DeadCodeElimination.class),
		new Pass("mergeBlocks",           BlockMerger.class),
		new Pass("deadCodeElimination",   DeadCodeElimination.class),
		new Pass("moduloPrepare",         ModuloPrepare.class),
		new Pass("castCollapser",         CastCollapser.class),
		new Pass("widthReduction",        WidthReducer.class),
		new Pass("removeSSA",             OriginalVariableRemover.class),
		new Pass("mergeVariables",        OriginalVariableMerger.class)
	};
	
	/**
	 * The passes run for the superset flow
	 */
	private static final Pass[] supersetPasses = {
		// The first pass is the bound function handler
		new Pass(null, BoundFunctionHandler.class),
		new Pass("processAssert",         AssertProcessor.class),
		new Pass("convertLogical",        LogicalAndOrConvert.class),
		new Pass("convertComma",          CommaConvert.class),
		new Pass("convertNegate",         NegateConvert.class),
		new Pass("convertPrePostFix",     PrePostFixConvert.class),
		new Pass(null,                    SupersetCtorSimplifier.class),
		new Pass(null,                    ApplyTypesToCdfg.class), // Apply the types to the CDFG
		new Pass("handleFunctionCalls",   UserFunctionHandler.class),
		new Pass(null,                    UnreachableRemover.class),
		new Pass(null, 					  SupersetParamApplier.class),
		new Pass(null,                    ValueNumbering.NonSSA.class),
		new Pass("generateLoops",         LoopGenerator.class),
		new Pass("multiUnrollLoops",       new Class[] {LoopUnroller.class, ValueNumbering.NonSSA.class} ),
		new Pass("conditionRemoval",      ConditionRemover.class),
		new Pass(null,                    BlockMerger.class), 
		new Pass(null,                    ConstEvaluator.class),
		new Pass(null,                    DataFlowAnalysis.class),
		new Pass("altEvaluate",           AltEvaluate.class),
		new Pass(null,                    SupersetParamTidier.class),
		new Pass(null,                    DeadCodeElimination.class),
	};

	/**
	 * Constants for some properties
	 */
	public static final String DO_APPLY_TYPES = "ApplyTypesToCdfg";
	/**
	 * Each value matches a friendly name as runPasses builds it: the class name after its last
	 * dot, so a nested class keeps its binary '$' form, plus a counter from 1 when the class
	 * occurs more than once in the table. Only a caller-supplied pass list is matched against
	 * these names. The "_1", "_2" suffixes added on repeat runs are used for instrumentation and
	 * dumps, not for matching.
	 */
	public static final String DO_THREAD_FINDER = "ThreadFinder";
	/**
	 * ConstEvaluator occurs once in the full table, so its name carries no counter.
	 */
	public static final String DO_CONST_EVALUATOR = "ConstEvaluator";
	/**
	 * LoopUnroller occurs only inside the multiUnrollLoops group. With an explicit pass list that
	 * group is split into single passes, so this name selects the unroller alone, run once,
	 * without the merge and numbering steps that follow it in the group.
	 */
	public static final String DO_UNROLL_LOOPS = "LoopUnroller";
	public static final String DO_HANDLE_BOUND_FUNCTIONS = "BoundFunctionHandler";
	/**
	 * Counting the split unroll group, BlockMerger occurs four times in the full table.
	 * BlockMerger1 is therefore the member inside multiUnrollLoops, and BlockMerger2 is the first
	 * mergeBlocks entry, just before ifConvert.
	 */
	public static final String DO_MERGE_BLOCKS_1 = "BlockMerger1";
	public static final String DO_MERGE_BLOCKS_2 = "BlockMerger2";
	public static final String DO_MODULO_PREPARE = "ModuloPrepare";
	public static final String DO_CONVERT_COMPARE_ZERO = "CompareConvert";
	public static final String DO_CONVERT_PRE_POST_FIX = "PrePostFixConvert";
	public static final String DO_CREATE_SEQUENCING_EDGES = "SequenceEdger";
	/**
	 * DataFlowAnalysis occurs twice, both under the doInterBlockSSA gate. Number 1 runs before the
	 * first deadCodeElimination, and number 2 runs straight after SSABuilder.
	 */
	public static final String DO_DATAFLOW_ANALYSIS_1 = "DataFlowAnalysis1";
	public static final String DO_DATAFLOW_ANALYSIS_2 = "DataFlowAnalysis2";
	public static final String DO_CONSTANT_PROPAGATION_1 = "ConstantPropagation1";
	public static final String DO_CONSTANT_PROPAGATION_2 = "ConstantPropagation2";
	public static final String DO_CONSTANT_PROPAGATION_3 = "ConstantPropagation3";
	/**
	 * The '$' comes from Class.getName on a nested class. This class occurs once in the full
	 * table, so it has no counter.
	 */
	public static final String DO_VALUE_NUMBERING_NONSSA = "ValueNumbering$NonSSA";
	public static final String DO_CONVERT_NEGATE = "NegateConvert";
	public static final String DO_FU_ARRAY_CONVERT = "FUArrayConvert";
	public static final String DO_WIDTH_REDUCTION = "WidthReducer";
	public static final String DO_LOOP_REORDER = "LoopReorder";
	public static final String DO_BUILD_SSA = "SSABuilder";
	public static final String DO_ARITH_SIMPLIFICAION = "ArithmeticSimplification";
	/**
	 * ConditionRemover occurs three times under the conditionRemoval gate. Number 1 follows
	 * ReapplyTypesToCdfg, number 2 follows ArithmeticSimplification, and number 3 follows
	 * FUArrayConvert.
	 */
	public static final String DO_CONDITION_REMOVE_1 = "ConditionRemover1";
	public static final String DO_CONDITION_REMOVE_2 = "ConditionRemover2";
	public static final String DO_GENERATE_LOOPS = "LoopGenerator";
	public static final String DO_REMOVE_INITIALISATION = "RedundantInitialisationRemover";

	/**
	 * With runQuick true, only entries built with the quick flag run; in the full table these are
	 * the seven passes from AssertProcessor through ThreadFinder. A non-null anal_passes overrides
	 * every gate, and only listed friendly names run. osf, sourceFile and outputName are used only
	 * to write an empty-schedule report when a pass throws CuspError.
	 */
	public void runFlow(ICdfg cdfg, boolean runQuick, String[] anal_passes, final OutputStreamFactory osf, final File sourceFile, final String outputName) {
		// maxPassRuns, default 30, caps the reruns of a multi-class group. A group still changing
		// after that many runs ends compilation through log.die.
		runPasses(allPasses, cdfg, runQuick, anal_passes, osf, sourceFile, outputName);
	}
	
	/**
	 * Every superset entry is built through the varargs constructor, which sets quick to false.
	 * For that reason runQuick is passed as false, so that no entry is skipped.
	 */
	public void runSupersetFlow(ICdfg cdfg) {
		// With a null pass list, every gate is read from AnalFlow properties. With a null osf, a
		// CuspError from any pass is rethrown without writing a report.
		runPasses(supersetPasses, cdfg, false, null, null, null, null);
	}
}
