package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.ConstEvaluator;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.valuenumbering.ValueNumbering;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Changes accesses to arrays of function units into direct access of function
 * units
 * - removes inedges
 * - binds the op to a single function unit
 * or
 * - creates a separate variable
 */
public class FUArrayConvert extends ErrorCollectedPass implements ICdfgPass {

	CdfgTyper typer;
	boolean changed;

	private Map<CdfgVariable, Map<Integer, CdfgVariable>> _arrayToScalarMap;

	/**
	 * Control whether array accesses in multidimensional array indirections
	 * are bound to the innermost array or the outermost array. Read from the
	 * bindFuToInnermost property.
	 */
	private final boolean bindToInnermost = CuspProperties.getBool(FUArrayConvert.class, "bindFuToInnermost", false);
	private final ConstEvaluator constEval = new ConstEvaluator();

	@Override
	public boolean runPass(ICdfg cdfg)
	{
		log.fine("Starting FU Array Conversion");
		changed = false;

		typer = new CdfgTyper(cdfg.getSymbolTable().getBuiltinFu()); // TODO, get the FU's real type, not just the builtin type.

		_arrayToScalarMap = new HashMap<CdfgVariable, Map<Integer, CdfgVariable>>();

		for (ICdfgModule cdfgModule : cdfg.getModules()) {


			for (FunctionUnit fu : cdfgModule.getFUs()) {
				if (fu.isIO()) {
					for (int i =0; i < fu.getArraySize(); i++) {
						// Each element of an IO FU array is requested once up front, so
						// per-element FUs exist before any op is rebound to them.
						fu.getArrayComponent(i);
					}
				}
			}

			OpVisitor opVis = new OpVisitor();
			opVis.visitCdfgModule(cdfgModule);

			// After doing the conversions, get rid of the function units
			for (FunctionUnit fu : cdfgModule.getFUs()) {
				// Array FUs are removed only after every op in the module has been moved to an
				// element FU.
				if (fu.getArraySize() >= 0) {
					fu.remove();
				}
			}

		}

		if (changed) {
			// Because new CdfgVariables were created but many old ones were
			// transformed away, do a full recompute of the single-static
			// property.

			// need to also run valuenumbering to close out consts declared only in a setRegister
			(new ValueNumbering.NonSSA()).runPass(cdfg);
		}


		log.fine("Finished FU Array Conversion");
		return changed;
	}

	/**
	 * Class to pick out the ops that should be changed
	 */
	class OpVisitor extends DefaultCdfgVisitor
	{
		public Object visitCdfgOp(ICdfgOp op)
		{
			//FIXME: do we need to handle other ops like SET_CONST?
			switch (op.getClangOp()) {
			case ARRAY_ASSIGN:
			case ARRAY_READ:
			case ARRAY_INIT:
				_changeFuArrayAccess(op);
				break;
			default:
				_changeFuBoundOp(op);
				break;
			}

			return null;
		}
	}

	/**
	 * Change FU Array accesses to accesses of vars bound to specific functionunits.
	 * @param op
	 */
	private void _changeFuArrayAccess(ICdfgOp op)
	{

		ClangOpKind clangOp = op.getClangOp();
		boolean isArrayRead = (clangOp == ClangOpKind.ARRAY_READ);

		// This transformation will cause ops to get removed that the op
		// visitor then wants to call, so skip ops that are no longer in
		// their stmt.
		if (!op.getStmt().contains(op)) return;


		// look for the meminedge and variable being read from/written to
		ICdfgEdge memEdge = null;
		for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
			if (inEdge.getKind() == ICdfgEdgeKind.MEM) {
				memEdge = inEdge;
				break;
			}
		}
		// log.upset does not return here, so a missing MEM edge leads to the dereference below.
		if (memEdge == null) {
			log.upset("Expecting array access op to have a MEMEDGE ("+op.getString()+")", op.getLocation());
		}
		CdfgVariable arrayVar = memEdge.getOriginalVariable();

		FunctionUnit boundFU = arrayVar.getBoundFU();
		// if the target variable is bound to a function unit, then it should be an array of fu's (actually pseudo FUS)
		// else if the target variable corresponds to a wire, then we're OK and also unbound (bound == null)
		// else the target variable is assumed to be a normal data variable (e.g. an index into an array of struct)
		if ((boundFU != null && boundFU.getArraySize() > 0) || arrayVar.isWire()) {
			// For ARRAY_READ all operands but the first count as index levels; for writes the
			// value operand is excluded too. A value of 1 or less means this subscript reaches a
			// scalar element.
			int indirection = op.getMethod().getArgs() - (isArrayRead ? 1 : 2);
			// The index is the second in-edge, or the innermost index edge
			// when binding to the innermost array
			ICdfgEdge indexEdge = op.getInEdges()[bindToInnermost ? op.getInEdges().length - (isArrayRead ? 1 : 2) : 1];

			VariantNumber constantValue = indexEdge.getConstantValue();
			if ((constantValue == null) && (indexEdge.getProducer() != null)) {
				constantValue = constEval.getValueOfOp(indexEdge.getProducer());
			}

			if (constantValue == null) {
				severe("An array bound to an FU Array exists, but its index could not be calculated", op.getLocation());
				return;
			}
			// The constant is narrowed to int; a negative index passes the range check below and
			// is handed to _findArrayVariable unchanged.
			int index = (int) constantValue.longValue();
			// Wire arrays have no bound FU, so their index is not range checked here.
			if (boundFU != null) {
				if (index >= boundFU.getArraySize()) {
					severe("Subscript "+ index +" is out of range 0 to " +
							(boundFU.getArraySize() - 1) + " of function unit array "+boundFU.getExtName()+"["+
							boundFU.getArraySize()+"]", op.getLocation());
					return;
				}
			}

			// If no function unit exists for this element, just leave this op alone.
			CdfgVariable newVar = _findArrayVariable(arrayVar, index);
			if (newVar == null) return;

			this.changed = true;

			// remove the inedge for chopping into a scalar
			CdfgHelper.removeOperand(indexEdge);

			if (isArrayRead) {

				// A single-level read becomes a plain use of the element variable: consumers take
				// newVar directly and the read op is deleted.
				if (indirection <= 1) {
					for (ICdfgEdge outEdges : op.getOutEdges()) {
						outEdges.setOriginalVariable(newVar);
						outEdges.changeProducer(null);
					}
					CdfgHelper.removeOp(op);
				} else {

					// For deeper reads the op stays an array read, but on the element variable,
					// with one index fewer.
					memEdge.setOriginalVariable(newVar);

					op.setBoundFU(newVar.getBoundFU());
					op.setMethod(null);
					this.typer.applyTypeToTree(op);
				}


			} else {

				// If the whole array carries a constant, only the element at this index is kept
				// for the new target.
				VariantNumber constant = memEdge.getConstantValue();
				if (constant != null) {
					constant = constant.getArray()[index];
				}

				// A single-level write turns into a scalar assign or init of newVar; the memory
				// edge is detached because the array is no longer read.
				if (indirection <= 1) {
					memEdge.changeConsumer(null);
					op.setClangOp(clangOp == ClangOpKind.ARRAY_INIT ? ClangOpKind.SCALAR_INIT : ClangOpKind.ASSIGN);
					op.setBoundFU(newVar.getBoundFU());
					op.setOriginalTarget(newVar);
					for (ICdfgEdge outEdge : op.getOutEdgesIterable()) {
						outEdge.setOriginalVariable(newVar);
						outEdge.setConstantValue(constant);
					}
				} else {
					memEdge.setOriginalVariable(newVar);
					memEdge.setConstantValue(constant);
					op.setBoundFU(newVar.getBoundFU());


				}
				op.setMethod(null);
				this.typer.applyTypeToTree(op);

			}
		}
	}

	/**
	 * Change ops bound to a function unit array to ops bound to an element
	 * of the array.
	 *
	 * @param op
	 */
	private void _changeFuBoundOp(ICdfgOp op) {
		FunctionUnit fu = op.getBoundFU();

		if (fu == null) return;

		int arraySize = fu.getArraySize();
		if (arraySize <= 0) return;

		// look for the fuArray index (if it exists)
		List<ICdfgEdge> numEdges = new LinkedList<ICdfgEdge>();
		for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
			if (inEdge.getKind() == ICdfgEdgeKind.FU_NUMBER) {
				numEdges.add(inEdge);
			}
		}

		int fuNumber = 0;
		if (!numEdges.isEmpty()) {
			// Ensure that there's one FU dimension per array index
			List<Integer> dimensionSizes = fu.getArrayDimensions();
			if (dimensionSizes.size() != numEdges.size()) {
				severe("Number of FU_NUMBER edges does not match dimension of FU Array", op.getLocation());
				return;
			}

			// FUs prolly shouldn't be a scalar... if it is somehow, just assume that
			// it's fine.
			if (dimensionSizes != null) {

				// Convert a dimensional index into a linear FU number
				for (int i = 0; i < numEdges.size(); i++ ) {
					ICdfgEdge numEdge = numEdges.get(i);

					VariantNumber constantValue = numEdge.getConstantValue();
					if ((constantValue == null) && (numEdge.getProducer() != null)) {
						constantValue = constEval.getValueOfOp(numEdge.getProducer());
					}
					if (constantValue == null) {
						severe("Op bound to an FU Array exists, but its index could not be calculated",
								numEdge.getLocation(), true);
						return;
					}
					int index = (int) constantValue.longValue();

					int size = dimensionSizes.get(i).intValue();
					// Row-major flattening: with dimensions [3][4] and indices (2,1), fuNumber =
					// (0*3+2)*4+1 = 9.
					fuNumber = (fuNumber*size) + index;
				}

			}
		}

		// Only the upper bound is checked; a negative index is not caught here.
		if (fuNumber >= arraySize) {
			severe("Trying to access array "+fu+" with index "+fuNumber+", but the maximum allowable index is "+(arraySize-1), op.getLocation());
			return;
		}

		// THE OP IS DEFINITELY GETTING CHANGED
		this.changed = true;

		// The op counts as changed even when no element FU is returned and the op is left bound to
		// the array.
		FunctionUnit arrayFU = fu.getArrayComponent(fuNumber);
		if (arrayFU == null) return;

		op.setBoundFU(arrayFU);
		// They also need to get the right target!
		CdfgVariable[] targets = op.getTargets();
		if (targets.length == 1) {
			// This assumes that getFULocations()[] is never null or empty
			targets[0].setFULocation(arrayFU.getFULocations()[0]);
		}

		// After binding the op we remove the FU Numbers
		for (ICdfgEdge numEdge : numEdges) {
			if (numEdge.getKind() == ICdfgEdgeKind.FU_NUMBER) {
				CdfgHelper.removeOperand(numEdge);
			}
		}

	}

	/**
	 * Creates new variables that can stand in for single array dereferences
	 */
	private CdfgVariable _findArrayVariable(CdfgVariable array, int index)
	{

		// Element variables are named <entry>_<index>, so an array "a" yields "a_2" for index 2.
		String varName = array.getEntryName()+"_"+index;

		// Find the map that involes CdfgVariables
		Map<Integer, CdfgVariable> scalarMap = _arrayToScalarMap.get(array);
		if (scalarMap == null) {
			// If none exists then make one.
			scalarMap = new Hashtable<Integer, CdfgVariable>();
			_arrayToScalarMap.put(array, scalarMap);
		}

		// reuse the variable already created for this index
		CdfgVariable newVar = scalarMap.get(index);
		if (newVar == null) {
			CdfgArrayType arrayVarType = (CdfgArrayType) array.getType();
			CdfgType varType = arrayVarType.getComponent();
			if (varType instanceof CdfgArrayType && bindToInnermost) {
				varType = arrayVarType.stripInnermostDimension();
			}

			newVar = new CdfgVariable(varName, varType);
			newVar.setVolatile(array.isVolatile());

			scalarMap.put(index, newVar);

			if (array.isWire()) {
				// If this is a Wire array then there should be no FU, just wires
				// FIXME: do we need to copy the wire prefix over to the name of the component var?
				newVar.setWire(true);
				newVar.setBoundFU(null);
			}
			else {
				FunctionUnit newFU = array.getBoundFU().getArrayComponent(index);
				// This null return comes after the variable is cached, so a later lookup of the
				// same index returns that variable without an FU.
				if (newFU == null) return null;
				newVar.setBoundFU(newFU);
			}
		}

		return newVar;
	}

}
