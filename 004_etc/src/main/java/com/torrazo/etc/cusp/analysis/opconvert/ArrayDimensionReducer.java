package com.torrazo.etc.cusp.analysis.opconvert;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This pass handles conversion required when an array is bound to an FU with fewer dimensions than
 * the array. For example passing a boolean[10][10] to a sreg of size 100.
 * 
 * E.g, given:
 * 
 * bool arr[800];
 * bool FU sreg[100];
 * 
 * arr = sreg; //offsets 0..99
 * x = arr[8]; //offset 8
 * y = arr[i]; //offset i*8
 * z = arr[i][j]; //offset i*8+j
 * 
 * the intent is that
 * 
 * sreg = arr[0..99]
 * x = sreg[8]
 * y = sreg[i*8]
 * z = sreg[i*8+j]
 * 
 */
public class ArrayDimensionReducer extends ErrorCollectedPass implements ICdfgPass 
{

	private final boolean bindToInnermost;
	private CdfgTyper typer;
	{
		// The option is read under the FUArrayConvert key, so one setting governs both passes;
		// when true, convertArrayVariable leaves every variable unchanged.
		bindToInnermost = CuspProperties.getBool(FUArrayConvert.class,  "bindFuToInnermost", false);
	}
	
	public ArrayDimensionReducer() {
	}

	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Array Dimension Reduction");
		
		typer = new CdfgTyper(cdfg.getSymbolTable().getBuiltinFu());
		
		// Find all the interesting array vars
		// Map interesting vars to the ops that access them
		Map<CdfgVariable, Set<ICdfgOp>> arrayVariables = new HashMap<CdfgVariable, Set<ICdfgOp>>();
		ArrayFindVisitor cv = new ArrayFindVisitor(arrayVariables);
		cv.visitCdfg(cdfg);
		
		// Convert the array vars
		for( Map.Entry<CdfgVariable, Set<ICdfgOp>> entry: arrayVariables.entrySet() ) {
			try {
				// A dimension mismatch on one variable is recorded as an error and the loop goes
				// on with the remaining variables.
				convertArrayVariable(entry.getKey(), entry.getValue());
			} catch (ArrayDimensionException e) {
				severe(e.getMessage(), e.getLocation());
			}
		}
		
		log.fine("Finished Array Dimension Reduction");
		// Always reports no change, even when variable types and index trees were rewritten.
		return false;	
	}

	
	/**
	 * Groups every ARRAY_ASSIGN and ARRAY_READ op by the variable on its first MEM in-edge; an
	 * array op with no MEM edge is an internal error.
	 */
	static class ArrayFindVisitor extends DefaultCdfgVisitor {

		private Map<CdfgVariable, Set<ICdfgOp>> vars;

		public ArrayFindVisitor(Map<CdfgVariable, Set<ICdfgOp>> arrayVariables) {
			vars = arrayVariables;
		}

		@Override
		public Object visitCdfgOp(ICdfgOp op) {
			ClangOpKind opKind = op.getClangOp();
			if( opKind == ClangOpKind.ARRAY_ASSIGN ||
				opKind == ClangOpKind.ARRAY_READ ) {
				
				ICdfgEdge memEdge = null;
				for (ICdfgEdge edge: op.getInEdgesIterable()) {
					if( edge.getKind() == ICdfgEdgeKind.MEM ) {
						memEdge = edge;
						break;
					}
				}
				if( memEdge == null ) {
					throw new CuspInternalError("Array operation does not have a MEM edge");
				}
				CdfgVariable var = memEdge.getVariable();
				Set<ICdfgOp> opSet = vars.get(var);
				if( opSet == null  ) {
					opSet = new HashSet<ICdfgOp>();
					vars.put(var, opSet);
				}
				opSet.add(op);
			}
			return null;
		}
	}

	void convertArrayVariable(CdfgVariable var, Set<ICdfgOp> ops)
			throws ArrayDimensionException {
		
		if( bindToInnermost ) {
			return;
		}
		
		// Get array size of the FU
		int fuDimension = -1;
		FunctionUnit fu = var.getBoundFU();
		if (fu !=null) {
			fuDimension = fu.getArraySize();
		}

		// Build a list of all the dimensions
		List<Integer> dimensions = new ArrayList<Integer>();
		CdfgType varType = var.getType();
		while (varType instanceof CdfgArrayType) {
			CdfgArrayType arrayVarType = (CdfgArrayType) varType;
			dimensions.add(arrayVarType.getCount());
			varType = arrayVarType.getComponent();
		}

		// prepare a suitable type for the variable
		int totalDimensions = dimensions.size();
		int dimensionsUsedByFu = 0;
		if (fuDimension > 0) {
			try {
				// Example: FU size 100 against dimensions [10,10,8] consumes 10 then 10, leaving
				// 1, so two leading dimensions belong to the FU.
				dimensionsUsedByFu = consumeFuDimensions(fuDimension, dimensions);
			} catch (ArrayDimensionException e) {
				throw ArrayDimensionException.badDimensions(var);
			}
		}

		// Check
		if( fu != null && dimensionsUsedByFu < totalDimensions && !fu.isMem() ){
			throw ArrayDimensionException.badDimensions(var);
		}
		
		// A single dimension needs no collapsing
		if( totalDimensions == 1 ) {
			return;
		}
		
		if( totalDimensions == 2 && dimensionsUsedByFu == 1 ) {
			// One FU dimension and one remaining dimension need no change
			return;
		}

		// Example: dimensions [10,10,8] with two used by the FU leave [8], so the new type is an
		// array of 8 wrapped in an array of the FU size 100.
		List<Integer> remainingDimensions = dimensions.subList(
				dimensionsUsedByFu, dimensions.size());
		int combinedRemaining = 1;
		for( int d : remainingDimensions ) {
			combinedRemaining *= d;
		}

		// Create a collapsed array type of the remaining dimensions
		if( !remainingDimensions.isEmpty() ) {
			varType = CdfgArrayType.create(varType, combinedRemaining);
		}
		// re-add synthesized dimension for the FU
		if( dimensionsUsedByFu > 0 ) {
			varType = CdfgArrayType.create(varType, fuDimension);
		}
		var.setVarType(varType);

		// Update references to the var
		for (ICdfgOp op: ops) {
			// Index edges must be rewritten after setVarType so retyping each op sees the
			// collapsed variable type.
			collapseArrayDimensions(op, dimensions, dimensionsUsedByFu, var);
		}

	}

	/**
	 * Splits an op's TDATA index inputs, in order, into the FU group and the remaining group,
	 * folding each group into one index.
	 */
	private void collapseArrayDimensions(ICdfgOp op,
			List<Integer> dimensions, int dimensionsUsedByFu, CdfgVariable var) {
		
		// Collate edges that correspond to the FU vs non-FU dimensions
		List<ICdfgEdge> fuEdges = new LinkedList<ICdfgEdge>();
		List<ICdfgEdge> otherEdges = new LinkedList<ICdfgEdge>();
		int d = 0;
		for( ICdfgEdge edge: op.getInEdgesIterable()) {
			// only care about array index edges
			if( edge.getKind() != ICdfgEdgeKind.TDATA ) continue;
			// no need to check for edges beyond list
			if (d == dimensions.size() ) break; 
			
			if( d < dimensionsUsedByFu ) {
				fuEdges.add(edge);
			} else {
				otherEdges.add(edge);
			}
			d++;
		}

		List<Integer> fuDimensions = dimensions.subList(0, dimensionsUsedByFu);
		combineEdges(op, fuEdges, fuDimensions);

		List<Integer> otherDimensions = dimensions.subList(dimensionsUsedByFu,
				dimensions.size());
		combineEdges(op, otherEdges, otherDimensions);

		// Get the type correct
		op.setMethod(null);
		typer.applyTypeToTree(op);
		
	}

	/**
	 * Returns how many leading dimensions multiply to exactly fuDimension, plus any size-1
	 * dimensions after them. Throws when a dimension does not divide what is left; running out of
	 * dimensions throws as well.
	 */
	static int consumeFuDimensions(int fuDimension, List<Integer> dimensions)
	throws ArrayDimensionException {

		int remainingDims = fuDimension;
		int i = 0;
		while( remainingDims > 1 ) {
			if( i >= dimensions.size() ) throw ArrayDimensionException.invalidDimensions(fuDimension, dimensions);
			int nextDim = dimensions.get(i);
			if( remainingDims % nextDim != 0 ) {
				throw ArrayDimensionException.invalidDimensions(fuDimension, dimensions);
			}
			remainingDims = remainingDims / nextDim;
			i++;
		}
		// Skip following dimensions of size 1
		while( i < dimensions.size() && dimensions.get(i) == 1 ) { i++; }
		
		return i;
	}

	/**
	 * Folds index edges into one row-major index: each step computes previous*dimension[i] +
	 * index[i]. An empty or single-edge list changes nothing.
	 */
	static void combineEdges(ICdfgOp op, List<ICdfgEdge> edges,
			List<Integer> dimensions) {
		
		ICdfgStmt stmt = op.getStmt();
		Location location = op.getLocation();
		ICdfgEdge inEdge = null;
		for( int i = 0; i < edges.size(); i++) {
			// Pull out the relevant dimension edge from the op
			ICdfgEdge indexEdge = edges.get(i);
			if( inEdge == null ) {
				inEdge = indexEdge;
			} else {
				VariantNumber dimSize = VariantNumber.fromLong(dimensions.get(i));
				ICdfgEdge sizeEdge = new CdfgEdge(dimSize, null, location);
				
				// Build a mult for the dimension size
				ICdfgEdge multEdge = createOperation(ClangOpKind.MULT, stmt, location, inEdge, sizeEdge);
				
				// Build addition for the combine dimension index
				inEdge = new CdfgEdge();
				inEdge.setLocation(location);
				inEdge.setKind(ICdfgEdgeKind.TDATA);
				// The new sum edge takes the old index edge's place at the consumer before that
				// edge is moved to feed the ADD.
				inEdge.replaceAtConsumer(indexEdge);
				createOperation(ClangOpKind.ADD, stmt, location, inEdge, multEdge, indexEdge);
			}
		}
		
	}

	static void createOperation(ClangOpKind kind, ICdfgStmt stmt,
			Location location, ICdfgEdge resultEdge, ICdfgEdge aEdge, ICdfgEdge bEdge) {
		ICdfgOp newOp = stmt.newOp();
		newOp.setClangOp(kind);
		newOp.setLocation(location);
		aEdge.changeConsumer(newOp);
		bEdge.changeConsumer(newOp);

		resultEdge.setLocation(location);
		resultEdge.setKind(ICdfgEdgeKind.TDATA);
		resultEdge.changeProducer(newOp);
	}
	
	static ICdfgEdge createOperation(ClangOpKind kind, ICdfgStmt stmt,
			Location location, ICdfgEdge aEdge, ICdfgEdge bEdge) {
		ICdfgEdge resultEdge = new CdfgEdge();
		createOperation(kind, stmt, location, resultEdge, aEdge, bEdge);
		return resultEdge;
	}

	/**
	 * Flatten a nested array into a 1D array, down to the given level.
	 */
	static VariantNumber flatten(VariantNumber v, int stopLevel) {
		if( v == null ) return null;
		
		List<VariantNumber> lv = flattenToList(v, stopLevel);

		return VariantNumber.fromArray(lv.toArray(new VariantNumber[0]));
	}

	static List<VariantNumber> flattenToList(VariantNumber array, int stopLevel)  {
		List<VariantNumber> numbers = new LinkedList<VariantNumber>();
		if( array != null && array.isArray() ) {
			for (VariantNumber number : array.getArray() ) {
				// With a negative stopLevel this test never holds, so recursion flattens every
				// level.
				if( stopLevel == 1 ) {
					// don't collapse any more dimensions
					numbers.add(flatten(number, -1));
				} else {
					List<VariantNumber> children = flattenToList(number, stopLevel-1);
					numbers.addAll(children);
				}
			}
		} else {
			numbers.add(array);
		}
		return numbers;
	}
	
	static class ArrayDimensionException extends Exception {
		private static final long serialVersionUID = 1L;

		static ArrayDimensionException invalidDimensions(int fuDimension, List<Integer> dimensions)
		{
			String message = "Invalid dimensions: fuDimension:"+fuDimension+" dimensions: "+dimensions.toString();
			return new ArrayDimensionException(message);
		}

		public static ArrayDimensionException badDimensions(CdfgVariable var) {
			String message = "Dimensions of "+var.getEntryName()+" do not match the FU array it is bound to";
			ArrayDimensionException e = new ArrayDimensionException(message);
			e.setLocation(var.getLocation());
			return e;
		}

		private void setLocation(Location location) {
			this.location = location;
		}

		private Location location;
		
		public Location getLocation() { 
			return location;
		}
		
		
		private ArrayDimensionException(String message) {
			super(message);
		}
	};
	
}
