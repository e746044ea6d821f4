/*
 * Runs a fixed sequence of passes that rewrite an ICdfg in place, each gated by one bit of an int
 * control word. runFlow first lets _setUpControlWord widen the word from CuspProperties when the
 * DO_AS_PROPERTIES_SAY bit is set. It then tests the bits in its own order, which differs from the
 * order of the bit values, and after each pass that runs it calls CdfgDump.dumpDotty with the pass
 * name. Some passes run more than once under a single bit, and a CdfgChecker check closes every
 * run whatever bits are set.
 */
package com.torrazo.etc.cusp.analysis;

import com.torrazo.etc.cusp.analysis.attrib.AttributeScan;
import com.torrazo.etc.cusp.analysis.barrier.BarrierScan;
import com.torrazo.etc.cusp.analysis.consteval.ConstEvaluator;
import com.torrazo.etc.cusp.analysis.consteval.ConstantPropagation;
import com.torrazo.etc.cusp.analysis.controlflow.BlockMerger;
import com.torrazo.etc.cusp.analysis.controlflow.ConditionRemover;
import com.torrazo.etc.cusp.analysis.controlflow.FunctionHandler;
import com.torrazo.etc.cusp.analysis.controlflow.IfConverter;
import com.torrazo.etc.cusp.analysis.controlflow.LoopReorder;
import com.torrazo.etc.cusp.analysis.controlflow.LoopUnroller;
import com.torrazo.etc.cusp.analysis.controlflow.ModuloPrepare;
import com.torrazo.etc.cusp.analysis.dataflow.DataFlowAnalysis;
import com.torrazo.etc.cusp.analysis.dataflow.DeadCodeElimination;
import com.torrazo.etc.cusp.analysis.opconvert.AltEvaluate;
import com.torrazo.etc.cusp.analysis.opconvert.CompareConvert;
import com.torrazo.etc.cusp.analysis.opconvert.FUArrayConvert;
import com.torrazo.etc.cusp.analysis.opconvert.NegateConvert;
import com.torrazo.etc.cusp.analysis.opconvert.PrePostFixConvert;
import com.torrazo.etc.cusp.analysis.opconvert.WidthReducer;
import com.torrazo.etc.cusp.analysis.sequencing.SequenceEdger;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.check.CdfgChecker;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

public class AnalFlow {
    
    private CuspLogger _log;


    public AnalFlow () {
        // The logger is bound to the analysis package name from CANAL, not to this class.
        _log = CuspLogger.getLogger(CANAL.CANAL_PKG);
    }

    /**
     * The sign bit selects properties mode and is not itself a pass. Each other constant is a
     * single distinct bit, so they can be combined with OR.
     */
    public static final int DO_AS_PROPERTIES_SAY = 0x80000000;
    public static final int DO_CONST_EVALUATOR = 0x00000001;
    public static final int DO_ATTRIBUTE_SCAN = 0x00000002;
    public static final int DO_UNROLL_LOOPS = 0x00000004;
    public static final int DO_HANDLE_FUNCTIONS = 0x00000008;
    public static final int DO_MERGE_BLOCKS_1 = 0x00000020;
    public static final int DO_MODULO_PREPARE = 0x00000040;
    public static final int DO_MERGE_BLOCKS_2 = 0x00000080;
    public static final int DO_CONVERT_COMPARE_ZERO = 0x00000100;
    public static final int DO_CONVERT_PRE_POST_FIX = 0x00000200;
    public static final int DO_CREATE_SEQUENCING_EDGES = 0x00000400;
    public static final int DO_DATAFLOW_ANALYSIS = 0x00000800;
    public static final int DO_CONSTANT_PROPOGATION = 0x00001000;
    public static final int DO_DEAD_CODE_ELIMINATION = 0x00002000;
    public static final int DO_MERGE_BLOCKS_3 = 0x00004000;
    public static final int DO_CONVERT_NEGATE = 0x00008000;
    public static final int DO_FU_ARRAY_CONVERT = 0x00010000;
    public static final int DO_BARRIER_SCAN = 0x00020000;
    public static final int DO_WIDTH_REDUCTION = 0x00040000;
    public static final int DO_ALT_EVALUATE = 0x00080000;
    public static final int DO_LOOP_REORDER = 0x00100000;
    public static final int DO_CONDITION_REMOVAL = 0x00200000;
    public static final int DO_IF_CONVERT = 0x00400000;

    /**
     * Returns the word unchanged when the properties bit is clear, so explicit bits give exactly
     * those passes. Otherwise it only ORs bits in, so bits already set stay set and properties can
     * add passes but never remove one. Constant evaluation, attribute scan, barrier scan and
     * dataflow analysis are set unconditionally. The rest follow a boolean property of this class
     * that defaults to true, except ifConvert, which defaults to false. Example:
     * DO_AS_PROPERTIES_SAY | DO_IF_CONVERT with ifConvert unset still runs IfConverter.
     */
    private int _setUpControlWord (int ctrlWord) {

        if (0 == (ctrlWord & DO_AS_PROPERTIES_SAY)) {
            return ctrlWord;
        }
        else {
            ctrlWord |= DO_CONST_EVALUATOR;
            ctrlWord |= DO_ATTRIBUTE_SCAN;
            ctrlWord |= DO_BARRIER_SCAN;
            
            if (CuspProperties.getBool(getClass(),"unrollLoops",true)) {
                ctrlWord |= DO_UNROLL_LOOPS;
            }
            if (CuspProperties.getBool(getClass(),"handleFunctionCalls",true)) {
                ctrlWord |= DO_HANDLE_FUNCTIONS;
            }
            // The single mergeBlocks property drives all three block-merge bits, here and at the
            // two later checks, so properties cannot toggle them separately.
            if (CuspProperties.getBool(getClass(),"mergeBlocks",true)) {
            	ctrlWord |= DO_MERGE_BLOCKS_1;
            }
            if (CuspProperties.getBool(getClass(),"moduloPrepare",true)) {
            	ctrlWord |= DO_MODULO_PREPARE;
            }
            if (CuspProperties.getBool(getClass(),"mergeBlocks",true)) {
            	ctrlWord |= DO_MERGE_BLOCKS_2;
            }
            if (CuspProperties.getBool(getClass(),"convertCompareZero",true)) {
            	ctrlWord |= DO_CONVERT_COMPARE_ZERO;
            }
            if (CuspProperties.getBool(getClass(),"convertPrePostFix",true)) {
            	ctrlWord |= DO_CONVERT_PRE_POST_FIX;
            }
            if (CuspProperties.getBool(getClass(),"convertNegate",true)) {
            	ctrlWord |= DO_CONVERT_NEGATE;
            }
            if (CuspProperties.getBool(getClass(),"createSequencingEdges",true)) {
            	ctrlWord |= DO_CREATE_SEQUENCING_EDGES;
            }

            ctrlWord |= DO_DATAFLOW_ANALYSIS;

            // The property key is spelled constantPropogation, and a properties file must use that
            // exact key.
            if (CuspProperties.getBool(getClass(),"constantPropogation",true)) {
            	ctrlWord |= DO_CONSTANT_PROPOGATION;
            }
            if (CuspProperties.getBool(getClass(),"fuArrayConvert",true)) {
            	ctrlWord |= DO_FU_ARRAY_CONVERT;
            }
            if (CuspProperties.getBool(getClass(),"deadCodeElimination",true)) {
            	ctrlWord |= DO_DEAD_CODE_ELIMINATION;
            }
            if (CuspProperties.getBool(getClass(),"mergeBlocks",true)) {
            	ctrlWord |= DO_MERGE_BLOCKS_3;
            }
            if (CuspProperties.getBool(getClass(),"widthReduction",true)) {
            	ctrlWord |= DO_WIDTH_REDUCTION;
            }
            if (CuspProperties.getBool(getClass(),"altEvaluate",true)) {
            	ctrlWord |= DO_ALT_EVALUATE;
            }
            if (CuspProperties.getBool(getClass(),"loopReorder",true)) {
            	ctrlWord |= DO_LOOP_REORDER;
            }
            if (CuspProperties.getBool(getClass(),"conditionRemoval",true)) {
            	ctrlWord |= DO_CONDITION_REMOVAL;
            }
            if (CuspProperties.getBool(getClass(),"ifConvert",false)) {
            	ctrlWord |= DO_IF_CONVERT;
            }
            
            return ctrlWord;
        }
    }


    /**
     * Passes mutate cdfg in place, so each one sees the result of every earlier enabled pass, and
     * moving a block changes what later passes receive. The word returned by _setUpControlWord
     * replaces the argument before any bit is tested.
     */
    public void runFlow (ICdfg cdfg, int ctrlWord) {

		// Created up front but used only after the last pass, so the check covers the final graph.
		CdfgChecker cdfgChecker = new CdfgChecker();
        
        _log.fine("Starting analysis and synthesis");


        ctrlWord = _setUpControlWord(ctrlWord);

        if (0 != (ctrlWord & DO_CONST_EVALUATOR)) {
            ConstEvaluator CE = new ConstEvaluator();
            CE.evaluateConstants(cdfg);
	        CdfgDump.dumpDotty(cdfg,"ConstEvaluator");
        }
        
        // LoopReorder runs right after constant evaluation, ahead of the scans and unrolling,
        // though its bit value is among the highest. Run order comes from this method, not from
        // the constants.
        if (0 != (ctrlWord & DO_LOOP_REORDER)) {
			LoopReorder LR = new LoopReorder();
			LR.reorder(cdfg);
	        CdfgDump.dumpDotty(cdfg,"LoopReorder");
        }

        if (0 != (ctrlWord & DO_ATTRIBUTE_SCAN)) {
            AttributeScan attrScan = new AttributeScan();
            attrScan.scan(cdfg);
	        CdfgDump.dumpDotty(cdfg,"AttributeScan");
        }
        
        if (0 != (ctrlWord & DO_BARRIER_SCAN)) {
            BarrierScan barrierScan = new BarrierScan();
            barrierScan.scan(cdfg);
	        CdfgDump.dumpDotty(cdfg,"BarrierScan");
        }

        if (0 != (ctrlWord & DO_UNROLL_LOOPS)) {
            LoopUnroller loopUnroll = new LoopUnroller();
            loopUnroll.unroll(cdfg);
	        CdfgDump.dumpDotty(cdfg,"LoopUnroller");
        }
        
        if (0 != (ctrlWord & DO_HANDLE_FUNCTIONS)) {
            FunctionHandler funcHandler = new FunctionHandler();
            // allowFunctionCall defaults to false, so by default handleFunctions receives true.
            // Setting the property to true passes false instead.
            boolean inlineAllFunctionCalls =
                ! CuspProperties.getBool(this.getClass(),
                                         "allowFunctionCall",false);
            funcHandler.handleFunctions(cdfg,inlineAllFunctionCalls);
	        CdfgDump.dumpDotty(cdfg,"FunctionHandler");
        }
        
        if (0 != (ctrlWord & DO_MERGE_BLOCKS_1)) {
            BlockMerger blockMerge = new BlockMerger();
            blockMerge.merge(cdfg);
	        CdfgDump.dumpDotty(cdfg,"BlockMerger1");
        }

		if (0 != (ctrlWord & DO_CONVERT_COMPARE_ZERO)) {
			CompareConvert compareConvert = new CompareConvert();
			compareConvert.convert(cdfg);
	        CdfgDump.dumpDotty(cdfg,"CompareConvert");
		}
		
		if (0 != (ctrlWord & DO_CONVERT_PRE_POST_FIX)) {
			PrePostFixConvert prePostFixConvert = new PrePostFixConvert();
			prePostFixConvert.convert(cdfg);
	        CdfgDump.dumpDotty(cdfg,"PrePostFixConvert");
		}

        if (0 != (ctrlWord & DO_CONVERT_NEGATE)) {
            NegateConvert negateConvert = new NegateConvert();
            negateConvert.convert(cdfg);
	        CdfgDump.dumpDotty(cdfg,"NegateConvert");
        }
        
        // Constant propagation runs here and again after condition removal, both times under
        // DO_CONSTANT_PROPOGATION, with a fresh instance each time.
        if (0 != (ctrlWord & DO_CONSTANT_PROPOGATION)) {
        	ConstantPropagation cProp = new ConstantPropagation();
        	cProp.propogate(cdfg);
	        CdfgDump.dumpDotty(cdfg,"ConstantPropogation");
        }
        
		if (0 != (ctrlWord & DO_CONDITION_REMOVAL)) {
			ConditionRemover condRem = new ConditionRemover();
			condRem.removal(cdfg);
	        CdfgDump.dumpDotty(cdfg,"ConditionRemover");
		}

        // This second propagation pass works on what ConditionRemover produced. Its dump uses the
        // same name as the first, so the two outputs share a label.
        if (0 != (ctrlWord & DO_CONSTANT_PROPOGATION)) {
        	ConstantPropagation cProp = new ConstantPropagation();
        	cProp.propogate(cdfg);
	        CdfgDump.dumpDotty(cdfg,"ConstantPropogation");
        }
        
        if (0 != (ctrlWord & DO_FU_ARRAY_CONVERT)) {
			FUArrayConvert fuArrConv = new FUArrayConvert();
			fuArrConv.convert(cdfg);
	        CdfgDump.dumpDotty(cdfg,"FUArrayConvert");
        }
        
		if (0 != (ctrlWord & DO_IF_CONVERT)) {
			IfConverter ifConv = new IfConverter();
			ifConv.convert(cdfg);
	        CdfgDump.dumpDotty(cdfg,"IfConvert");
		}

        // The second block merge follows if-conversion and FU array conversion, and comes before
        // sequencing edges and dataflow analysis.
        if (0 != (ctrlWord & DO_MERGE_BLOCKS_2)) {
            BlockMerger blockMerge = new BlockMerger();
            blockMerge.merge(cdfg);
	        CdfgDump.dumpDotty(cdfg,"BlockMerger2");
        }

		if (0 != (ctrlWord & DO_CREATE_SEQUENCING_EDGES)) {
			SequenceEdger sequenceEdger = new SequenceEdger();
			sequenceEdger.addSequenceEdges(cdfg);
	        CdfgDump.dumpDotty(cdfg,"SequenceEdger");
		}
		
		// Dataflow analysis runs after sequencing edges are added and directly before the first
		// dead code elimination.
		if (0 != (ctrlWord & DO_DATAFLOW_ANALYSIS)) {
			DataFlowAnalysis DFA = new DataFlowAnalysis();
			DFA.analyseCdfg(cdfg);
	        CdfgDump.dumpDotty(cdfg,"DataFlowAnalysis");
		}

        if (0 != (ctrlWord & DO_DEAD_CODE_ELIMINATION)) {
        	DeadCodeElimination dcElim = new DeadCodeElimination();
        	dcElim.eliminate(cdfg);
	        CdfgDump.dumpDotty(cdfg,"DeadCodeElimination");
        }
        
        if (0 != (ctrlWord & DO_ALT_EVALUATE)) {
        	AltEvaluate aEval = new AltEvaluate();
        	aEval.evaluate(cdfg);
	        CdfgDump.dumpDotty(cdfg,"AltEvaluate");
        }

		// Dead code elimination runs a second time after AltEvaluate, under the same bit as the
		// first run.
		if (0 != (ctrlWord & DO_DEAD_CODE_ELIMINATION)) {
			DeadCodeElimination dcElim = new DeadCodeElimination();
			dcElim.eliminate(cdfg);
	        CdfgDump.dumpDotty(cdfg,"DeadCodeElimination");
		}

		if (0 != (ctrlWord & DO_MERGE_BLOCKS_3)) {
			BlockMerger blockMerge = new BlockMerger();
			blockMerge.merge(cdfg);
	        CdfgDump.dumpDotty(cdfg,"BlockMerger3");
		}

        // ModuloPrepare's bit is set next to the first block merge in _setUpControlWord, but the
        // pass runs here, near the end, after the third merge.
        if (0 != (ctrlWord & DO_MODULO_PREPARE)) {
        	ModuloPrepare moduloPrepare = new ModuloPrepare();
        	moduloPrepare.prepare(cdfg);
	        CdfgDump.dumpDotty(cdfg,"ModuloPrepare");
        }
        
        // Width reduction is the last pass before the check.
        if (0 != (ctrlWord & DO_WIDTH_REDUCTION)) {
        WidthReducer widthReducer = new WidthReducer();
        	widthReducer.reduce(cdfg);
	        CdfgDump.dumpDotty(cdfg,"WidthReducer");
        }
        
        // final check of the cdfg
        cdfgChecker.check(cdfg);
                
        _log.fine("Finished analysis and synthesis");
    }
}
