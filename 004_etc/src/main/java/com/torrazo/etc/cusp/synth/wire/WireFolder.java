package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.io.WireConverter;
import com.torrazo.etc.cusp.cdfg.io.WireNode;
import com.torrazo.etc.cusp.cdfg.io.WireNodes;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.SynthFlow;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The WireFolder collapses chains of wire ops (casts, bit selections, ranges, rotates, shifts, concatenations,
 * bitwise operators, ternary selects and constants) into single wiring function units.
 *
 * Each wire op is described bit by bit as a tree of WireNodes (AND/OR/XOR/NOT gates, input bits and immediates).
 * Wire ops feeding a wire op are spliced into it where the result needs no more than MAX_INPUTS inputs, and
 * inputs that end up unused are removed.
 */
public class WireFolder implements ICdfgPass
{



	private final static int MAX_INPUTS = 4;



	/**
	 * This Wire class represents the bit-level mapping of an individual wire op: one WireNode per output bit,
	 * together with the input types and the output type.
	 */
	public class Wire
	{
		public WireNode     map[];
		public BasicType    fromType[];
		public   BasicType    toType;
		private  Location     location;

		public Wire(Location location, int width)
		{
			this.location = location;
			WireNode zero = WireNode.ZERO;
			map = new WireNode[width];
			for (int i = 0; i < width; i++) {
				map[i] = zero;
			}
		}


		/*--- Folding and Unfolding of wires and inputs from other Wire objects ---*/

		/**
		 * Given a set of input wires, this will splice them into this wire and return the folded
		 * result as a new Wire. A null entry leaves that input as a plain input.
		 *
		 * Returns null if the folded wire would need more than MAX_INPUTS inputs.
		 */
		private Wire foldInputs(Wire[] inputWires)
		{
			int inputs = 0;
			int offset[] = new int[inputWires.length];
			if (inputWires.length != this.fromType.length) {
				_log.upset("Wire.apply(...) given incorrect amount of parameters for this wire", location);
			}
			// Check all of the incoming wires, make sure that they are compatible, and manage how many inputs we will have
			for (int i = 0; i < inputWires.length; i++) {
				// offset[i] is the first new input letter for input i. For example, with inputs
				// (null, a two-input wire, null) the offsets are 0, 1 and 3, and four inputs
				// result.
				offset[i] = inputs;
				Wire inputWire = inputWires[i];
				if (inputWire == null) {
					// An input with no wire to splice stays one plain input. A spliced wire brings
					// all of its own inputs in its place.
					inputs++;
				} else {
					inputs += inputWire.fromType.length;
					if (inputWire.toType == null) {
						_log.upset("Wire " + i + "'s toType is null", inputWire.location);
					}
					if (!inputWire.toType.equals(this.fromType[i])) {
						_log.upset("Types of wire ops do not match (" + inputWire.toType + " -> " + this.fromType[i] + ")", location);
					}
				}
			}
			// The check comes before res is built, so a rejected fold leaves this wire and the
			// graph unchanged.
			if (inputs > MAX_INPUTS) {
				_log.fine("NULL returned as apply would generate " + inputs + " inputs (max " + MAX_INPUTS + ")", this.location);
				return null;
			}

			// At this point, we really do start modifying things. So create a map for the inputs and for the output.
			Wire res = new Wire(this.location, this.map.length);
			res.toType = this.toType;
			res.fromType = new BasicType[inputs];

			for (int i = 0; i < inputWires.length; i++) {
				Wire inputWire = inputWires[i];
				if (inputWire == null) {
					res.fromType[offset[i]] = this.fromType[i];
				} else {
					for (int j = 0; j < inputWire.fromType.length; j++) {
						res.fromType[offset[i] + j] = inputWire.fromType[j];
					}
				}
			}
			for (int i = 0; i < this.map.length; i++) {
				res.map[i] = foldBit(this.map[i], inputWires, offset);
			}
			return res;
		}

		/**
		 * As this will be taking the current bit in the WireNode and implanting the input wires into the tree, this WireNode replacement
		 * that is done has to take into account that it will be possible that different nodes have the same character on a different input - they
		 * need to be mapped down to be unique. By passing down an array of offsets, we can just take the current index and proceed down last index + offsets.
		 */
		private WireNode foldBit(WireNode orig, Wire[] inputWires, int[] offset)
		{
			switch (orig.getKind()) {
				case AND:
				case OR:
				case XOR:
				case NOT: {
					// recursive call down into the WireNode
					WireNode[] inArgs = orig.getArgs();
					List<WireNode> args = new ArrayList<>(inArgs.length);
					for (WireNode arg : inArgs) {
						args.add(foldBit(arg, inputWires, offset));
					}
					return WireNode.create(orig.getKind(), args);
				}
				case WIRE: {
					// find the incoming wire node and merge it in
					int ref = orig.getIdent() - 'a';
					if (ref < 0 || ref >= this.fromType.length) {
						_log.upset("Reference in WireNode doesn't correspond to an input", location);
					}
					Wire inputWire = inputWires[ref];
					int num = orig.getPos();
					if (inputWire == null) {
						// map this a# wire to a new character (managed through offset)
						return WireNode.create((char) ('a' + offset[ref]), num);
					}
					// A negative bit position reads as zero.
					if (num < 0) {
						return WireNode.ZERO;
					}
					// A position past the top of the spliced wire is a sign extension. For signed
					// types it copies the top bit; for unsigned types it is zero.
					if (num >= inputWire.map.length) {
						// this input is only used for sign-extension if the input was signed.
						if (!this.fromType[ref].getKind().isSigned()) {
							return WireNode.ZERO;
						}
						// use the last entry
						num = inputWire.map.length - 1;
					}
					// The letters inside the spliced tree are moved by that input's offset, so
					// inputs of different spliced wires do not share a letter.
					return shiftCharacters(inputWire.map[num], offset[ref]);
				}
				case IMM: {
					return orig;
				}
				default: {
					return null;
				}
			}
		}

		/**
		 * Recursively adust a WireNode so that all of the character entries are
		 * offset by a certain amount by amt.
		 */
		private WireNode shiftCharacters(WireNode in, int amt)
		{
			switch (in.getKind()) {
				case AND:
				case OR:
				case XOR:
				case NOT: {
					WireNode[] inArgs = in.getArgs();
					List<WireNode> args = new ArrayList<>(inArgs.length);
					for (WireNode arg : inArgs) {
						args.add(shiftCharacters(arg, amt));
					}
					return WireNode.create(in.getKind(), args);
				}
				case WIRE: {

					// The letter is moved by adding amt to its char value. With amt 2, input 'b'
					// becomes 'd'.
					return WireNode.create((char) (in.getIdent() + amt), in.getPos());
				}
				case IMM: {
					return in;
				}
				default: {
					return null;
				}
			}
		}



		/**
		 * This will remap the characters in the given wire to a new set of characters;
		 */
		void remapCharacters(char[] newInputMap)
		{
			for (int i = 0; i < map.length; i++) {
				map[i] = remapCharacters(map[i], newInputMap);
			}
		}

		private WireNode remapCharacters(WireNode in, char[] newInputMap)
		{
			switch (in.getKind()) {
				case AND:
				case OR:
				case XOR:
				case NOT: {
					WireNode[] inArgs = in.getArgs();
					List<WireNode> args = new ArrayList<>(inArgs.length);
					for (WireNode arg : inArgs) {
						args.add(remapCharacters(arg, newInputMap));
					}
					return WireNode.create(in.getKind(), args);
				}
				case WIRE: {
					// newInputMap is indexed by the old letter and gives the new letter. Letters
					// of unused inputs are never looked up, because no node refers to them.
					return WireNode.create(newInputMap[in.getIdent() - 'a'], in.getPos());
				}
				case IMM: {
					return in;
				}
				default: {
					return null;
				}
			}
		}



		/**
		 * Given the folded wires in the map, determine which of the incoming wires are used - a map of which
		 * wires are used is returned (each wire input is represented as a bit in the returned map, 'a' being bit 0).
		 */
		public int getUsedInputs()
		{
			int used = 0;

			for (WireNode bit : map) {
				used |= inputsUsed(bit);
			}

			return used;
		}

		private int inputsUsed(WireNode bit)
		{
			switch (bit.getKind()) {
				case AND:
				case OR:
				case XOR:
				case NOT: {
					int used = 0;
					WireNode[] inArgs = bit.getArgs();
					for (WireNode arg : inArgs) {
						used |= inputsUsed(arg);
					}
					return used;
				}
				// Returns one bit per input, 'a' in bit 0. MAX_INPUTS of 4 keeps this well within
				// an int.
				case WIRE: return 1 << (bit.getIdent() - 'a');
				case IMM:  return 0;
				default:   return 0;
			}
		}

		/*--- Final Map extraction, with some nasty error checking thrown in ---*/

		private WireNodes getNodes()
		{
			WireNodes result = new WireNodes(this.map.length);
			// Bits are added from the top bit down, so the WIRES string lists the most significant
			// bit first. makeWireForOp depends on this order when it reverses the array.
			for (int i = this.map.length - 1; i >= 0; i--) {
				result.addWireNode(this.map[i]);
			}
			return result;
		}

		private boolean isStraight()
		{
			// A straight wire has exactly one input of the same width and maps output bit i to
			// input bit i. It can then be replaced by its input.
			if (fromType.length != 1) {
				return false;
			}
			if (fromType[0].getBitWidth() != toType.getBitWidth()) {
				return false;
			}

			if (this.map.length != toType.getBitWidth()) {
				_log.upset("Wrong amount of wires in this Wire object", location);
			}
			for (int i = 0; i < this.map.length; i++) {
				WireNode bit = this.map[i];
				if (!bit.isWire() || bit.getIdent() != 'a' || bit.getPos() != i) {
					return false;
				}
			}

			return true;
		}

		/**
		 * Returns the BigInteger value of the result we're going to generate; throws if this is non-constant hardware
		 */
		public BigInteger getConstantValue() {
			if (this.map.length == 0) {
				return BigInteger.ZERO;
			}
			// Build the constant from the immediate bits, eight at a time
			byte[] bits = new byte[(this.map.length + 7) / 8];
			boolean msbSet = false;
			for (int i = 0; i < this.map.length; i += 8) {
				byte b = 0;
				int j = i + 7;
				if (j >= map.length) {
					j = map.length - 1;
				}
				for (; j >= i; j--) {
					b <<= 1;
					if (this.map[j].getKind() != WireNode.Kind.IMM) {
						throw new CuspInternalError("Trying to get constant value of a non-constant wire");
					} else if (this.map[j].getPos() != 0) {
						b |= 1;
						// msbSet records whether the top bit of the whole value is set. The sign
						// is then applied below.
						msbSet |= (j == map.length - 1);
					}
				}
				bits[bits.length - (i / 8) -1] = b;
			}
			BigInteger n = new BigInteger(bits);
			// BigInteger reads the bytes as two's complement at byte width. For a signed width
			// that is not a multiple of 8 with its top bit set, the value must still be made
			// negative. For example, 4 bits 1111 give 15, minus 16 gives -1. When the width is a
			// multiple of 8 the result is already negative and the compareTo check skips it.
			if (toType.getKind().isSigned() && msbSet && n.compareTo(BigInteger.ZERO) > 0) {
				n = n.subtract(BigInteger.ONE.shiftLeft(this.map.length));
			}
			return n;
		}

	
	}


	/*---- The actual stuff to do the work ----*/


	private CuspLogger _log;
	private SymbolTable _st;
	private ICdfgModule _mod;
	private int _errorCount;
	private int _warnCount;


	public WireFolder()
	{
		_log = CuspLogger.getLogger();
	}

	/* ICdfgPass interface */



	@Override
	public boolean runPass( ICdfg cdfg )
	{

		_log.fine("Starting wire op Folding");

		_st = cdfg.getSymbolTable();
		_errorCount = 0;
		_warnCount = 0;

		ICdfgModule[] mods = cdfg.getModules();
		for (ICdfgModule mod : mods) {
			_mod = mod;
			final ICdfgFunc[] funcs = mod.getFuncs();
			for (ICdfgFunc func : funcs) {
				final ICfgNode[] cfgs = func.getCfgNodes();
				for (ICfgNode node : cfgs) {
					_foldNode( node );
				}
			}
		}
		_log.fine("Finished Wire Folding");
		_log.fine( _errorCount + " errors and " + _warnCount + " warnings during Wire Folding");
		if (_errorCount > 0) {
			// Warnings abandon compilation as well as errors. However, only _severe adds to these
			// counters.
			_log.die("Abandoning compilation as there were errors during Wire Folding");
		}
		if (_warnCount > 0) {
			_log.die("Abandoning compilation as there were warnings during Wire Folding");
		}
		// Always reports false, whatever was changed.
		return false;
	}



	/* Everything else */


	/**
	 * Folds the wire ops of a single cfg node. This will assume that the symbol table has
	 * already been set up (ops have been bound to functions, etc.).
	 *
	 * @param node  The cfg node to fold
	 */
	public void fold( ICfgNode node )
	{

		_log.fine("Starting wire op Folding");

		_st = node.getFunc().getModule().getCdfg().getSymbolTable();
		_errorCount = 0;
		_warnCount = 0;
		_mod = node.getFunc().getModule();

		_foldNode( node );

		if (_errorCount > 0) {
			_log.die("Abandoning compilation as there were errors during Wire Folding");
		}
		if (_warnCount > 0) {
			_log.die("Abandoning compilation as there were warnings during Wire Folding");
		}
	}

	/**
	 * This will log a severe error, which will automatically track the total errors.
	 *
	 * @param s The string to write to the logger
	 * @param L The location (used as part of the CuspLogger).
	 */
	private void _severe( String s, Location L )
	{
		_log.severe(s, L);
		_errorCount++;
	}


	/*---- Handle a CFG node ----*/


	private void _foldNode( ICfgNode node )
	{
		/*
		 * Walk the statements in order and fold each wire op.
		 *
		 * Wires in the leaves are folded first, so they feed up into the
		 * wire ops that consume them later on.
		 */
		Map<FunctionUnit, Wire> fuToWire = new HashMap<FunctionUnit, Wire>();

		// Ops are handled in statement order, so the ops producing a value are folded and recorded
		// in fuToWire before any op that uses them.
		for (ICdfgStmt stmt : node.getStmts()) {
			for (ICdfgOp op : stmt.getOpsInOrder()) {
				if (op.getStyle() == ICdfgOpStyle.WIRE) {
					_foldOp(op, stmt, fuToWire);
				}
			}
		}
	}



	/**
	 * Builds the Wire for an op without changing the graph. Unlike _foldOp, it keeps the trailing
	 * constant operands.
	 */
	public Wire getWire( ICdfgOp op) {
		Wire wire = null;
		ClangOpKind kind = op.getClangOp();

		switch(kind) {
		case CAST_OP_NAME:
		case CAST_SILENT:
		case CAST_NOTZERO:
			wire = _makeWireCast(op);
			break;
		case CAST_ZEROMASK:
			wire = _makeWireCast(op);
			break;
		case CAST_SIGNMASK:
			wire = _makeWireCast(op);
			break;
		case COMPACT:
			wire = makeWireCompact(op);
			break;
		case BIT:
			wire = _makeWireBit(op);
			break;
		case REVERSE:
			wire = _makeWireReverse(op);
			break;
		case RANGE:
			wire = _makeWireRange(op);
			break;
		case LROTATE:
			wire = _makeWireLRotate(op);
			break;
		case RROTATE:
			wire = _makeWireRRotate(op);
			break;
		case CONCAT:
			wire = _makeWireConcat(op);
			break;
		case BAND:
			wire = _makeWireOperator(op, WireNode.Kind.AND);
			break;
		case BOR:
			wire = _makeWireOperator(op, WireNode.Kind.OR);
			break;
		case BXOR:
			wire = _makeWireOperator(op, WireNode.Kind.XOR);
			break;
		case LSHIFT:
			wire = _makeWireLShift(op);
			break;
		case RSHIFT:
			wire = _makeWireRShift(op);
			break;
		case BNOT:
			wire = _makeWireNotOperator(op);
			break;
		case LNOT:
			wire = _makeWireNotOperator(op);
			break;
		case TERNARY:
			wire = _makeWireTernarySelect(op);
			break;
		default:
			_severe("This type of Wire Op is not currently supported (" + kind.toString() + ")", op.getLocation());
		}
		return wire;

	}

	public void _foldOp(ICdfgOp op, ICdfgStmt stmt, Map<FunctionUnit, Wire> fuToWire)
	{
		Wire wire = null;
		// The number of trailing constant operands, such as shift amounts or bit positions. They
		// have already been read into the wire when it was built.
		int extraEdges = 0;  // trailing constant operands that are dropped once the wire is built

		ClangOpKind kind = op.getClangOp();
		
		switch(kind) {
			case CAST_OP_NAME:
			case CAST_SILENT:
			case CAST_NOTZERO:
				wire = _makeWireCast(op);
				break;
			case CAST_ZEROMASK:
				wire = _makeWireCast(op);
				extraEdges = 1;
				break;
			case CAST_SIGNMASK:
				wire = _makeWireCast(op);
				extraEdges = 1;
				break;
			case COMPACT:
				wire = makeWireCompact(op);
				break;
			case BIT:
				wire = _makeWireBit(op);
				extraEdges = 1;
				break;
			case REVERSE:
				wire = _makeWireReverse(op);
				break;
			case RANGE:
				wire = _makeWireRange(op);
				extraEdges = 2;
				break;
			case LROTATE:
				wire = _makeWireLRotate(op);
				extraEdges = 1;
				break;
			case RROTATE:
				wire = _makeWireRRotate(op);
				extraEdges = 1;
				break;
			case CONCAT:
				wire = _makeWireConcat(op);
				break;
			case BAND:
				wire = _makeWireOperator(op, WireNode.Kind.AND);
				break;
			case BOR:
				wire = _makeWireOperator(op, WireNode.Kind.OR);
				break;
			case BXOR:
				wire = _makeWireOperator(op, WireNode.Kind.XOR);
				break;
			case LSHIFT:
				wire = _makeWireLShift(op);
				extraEdges = 1;
				break;
			case RSHIFT:
				wire = _makeWireRShift(op);
				extraEdges = 1;
				break;
			case BNOT:
				wire = _makeWireNotOperator(op);
				break;
			case LNOT:
				wire = _makeWireNotOperator(op);
				break;
			case TERNARY:
				wire = _makeWireTernarySelect(op);
				break;
			default:
				_severe("This type of Wire Op is not currently supported (" + kind.toString() + ")", op.getLocation());
		}
	
		/*
		 * At this point we have:
		 *  - wire = the wire for this op
		 *  - extraEdges is the amount of trailing operands which are constant and not part of the wire
		 *
		 * So, the next step, is to connect up the wires feeding this op to this wire, so that they can
		 * be collapsed down into a larger result.
		 */

		if (wire != null) {
			// Once this is done, the extra edges are not needed anymore, so remove any which are extra.
			for (int i = 0; i < extraEdges; i++) {
				// Each pass removes the current last edge, so the edges are read again every time
				// round.
				ICdfgEdge[] edges = op.getInEdges();
				ICdfgEdge edge = edges[edges.length - 1];
				CdfgHelper.removeOperand(edge);
			}


			ICdfgEdge[] edges = op.getInEdges();
			StringBuffer collapsedWireOps = null;

			// This is the list of the wire modifiers that
			// we have to work on...
			Wire[] op_wires = new Wire[edges.length];

			// In this loop, we want to determine what wire op it is that we have to merge
			// with and get their Wire objects back. In addition, if it is a constant, create
			// the wire using makeWireConstant. Anything that does not return a Wire instance is
			// not a Wire op
			for (int i = 0; i < edges.length; i++) {
				ICdfgEdge edge = edges[i];
				ICdfgOp prod = edge.getProducer();
				// A producer whose wire is not in fuToWire was folded earlier and is rebuilt from
				// its WIRES parameter.
				if (prod != null && prod.getClangOp().isWireOp()) {
					FunctionUnit fu = prod.getBoundFU();
					op_wires[i] = fuToWire.get(fu);
					if (op_wires[i] == null) {
						op_wires[i] = makeWireForOp( prod );
					}
					if (op_wires[i] == null) {
						_log.upset("Wire op not found for this Cdfg Op", prod.getLocation());
					}

				} else if (prod != null && prod.getClangOp() == ClangOpKind.VALUE && edge.getConstantValue() != null) {
					// The producer is not a wire, but is constant---make the constant into a Wire instance
					op_wires[i] = makeWireConstant(prod, edge.getConstantValue());

				} else {
					// The producer is not a wire, and is either unknown or non-constant--don't change it.
					op_wires[i] = null;
				}
			}

			// Splice the producing wires into this wire. A null result means the folded
			// wire would need too many inputs, so the current wire is kept.
			Wire collapsedWire = wire.foldInputs(op_wires);

			if (collapsedWire != null) {
				wire = collapsedWire;

				// tidy up the now-collapsed op's
				for (ICdfgEdge edge : edges) {
					ICdfgOp prod = edge.getProducer();
					if (prod != null && prod.getClangOp().isWireOp()) {
						FunctionUnit fu = prod.getBoundFU();
						fu.remove();
						fuToWire.remove(fu);
					}
				}
				stmt.collapseSubWireOps(op);
			}
			

			// Finally, after these operations have been performed - take the wire and ask
			// which of its inputs it actually uses, and reduce them down to a minimal list
			int usedInputs = wire.getUsedInputs();
			// The input count here comes from the op's edges before folding. When folding added
			// inputs, the bitmask is compared against the wrong count.
			if (usedInputs != (1 << (op_wires.length)) - 1) {
				// actually slice out the bits that need to be thrown away
				edges = op.getInEdges();
				// Indexed by the old input letter; gives the new, compacted letter for inputs
				// still in use.
				char[]      newInputMap = new char[        wire.fromType.length];
				BasicType[] newFromType = new BasicType[Integer.bitCount(usedInputs)];
				// m walks the same bits as usedInputs, so bit i of the mask matches edge i.
				for (int i = 0, n=0, m=1; i < edges.length; i++, m<<=1) {
					if ((usedInputs & m) != 0) {
						newInputMap[i] = (char)(n + 'a');
						newFromType[n] = wire.fromType[i];
						n++;
					}
				}
				wire.fromType = newFromType;
				if (newInputMap.length > 0) {
					wire.remapCharacters(newInputMap);
				}

				// Edges of unused inputs are cut at both ends. Their producer is then removed, or
				// made a root op.
				for (int i = 0, bit=1; i < edges.length; i++, bit<<=1) {
					if ((usedInputs & bit) == 0) {
						ICdfgEdge edge = edges[i];
						ICdfgOp prod   = edge.getProducer();
						// remove this edge and try to work out if we actually have to throw away the op associated with it
						edge.changeConsumer(null);
						edge.changeProducer(null);
						removeUnusedOp(stmt, prod);
					}
				}
			}

			// Finally, create a function unit for this op and bind a new function type to it.
			ClangOpKind wireOpKind = this._getWireString(op);
			// With no inputs left the op is a constant, and it gets an ALT_IMMED unit instead of a
			// wiring unit.
			FunctionUnit fu = this._makeFU(wire, wireOpKind == ClangOpKind.VALUE);
			op.setBoundFU(   fu);
			op.setClangOp(   wireOpKind);
			this._makeFunctionType(op, wire);
			// Only wiring ops are recorded in fuToWire. Constants are found again through the
			// constant values on their edges.
			if (wireOpKind.isWireOp()) fuToWire.put(fu, wire);

			if (wireOpKind == ClangOpKind.VALUE) {
				// we are creating a constant---since we have a value, then
				// we can actually write the value into the constant bits of the edges.
				BigInteger constantBits = wire.getConstantValue();
				VariantNumber value = VariantNumber.fromBits(wire.toType, constantBits);
				for (ICdfgEdge edge : op.getOutEdges()) {
					edge.setConstantValue(value);
				}
			}
		}
		// A straight wire with the same type on input and output does nothing, so the op and its
		// function unit are removed.
		if (wire != null && wire.isStraight() && wire.fromType[0].equals(wire.toType)) {
			op.getStmt().collapseOp(op);
			FunctionUnit fu = op.getBoundFU();
			fu.remove();
			fuToWire.remove(fu);
		}
	}

	
	private void removeUnusedOp(ICdfgStmt stmt, ICdfgOp op)
	{
		// A producer that was null or outside this statement stays as it is.
		if (op == null) return;

		// Only ops in this statement are removed.
		if (op.getStmt() != stmt) return;

		// A pure op with no consumers is removed along with its unused producers;
		// anything else becomes a root op.
		if (op.getMethod().isPure() && op.getOutEdgeCount() == 0) {
			for (ICdfgEdge edge : op.getInEdges()) {
				ICdfgOp producer = edge.getProducer();
				edge.changeProducer(null);
				edge.changeConsumer(null);
				removeUnusedOp(stmt, producer);
			}
			stmt.removeOp(op);
		} else {
			op.makeRoot();
		}

		return;
	}

	
	
	
	/*---- Manage building of the wires ----*/

	/**
	 * This will set up the return type and set up the inputs---it will not build the actual bits for
	 * the wire.
	 */
	private Wire _setupWire(ICdfgOp op, int inputs)
	{
		SymbolTableFunctionEntry func = op.getMethod();
		if (func == null) {
			_severe("No function method for Op", op.getLocation());
			return null;
		}
		BasicType toType = null;
		if (!(func.getReturnType() instanceof BasicType)) {
			_severe("Wire Ops must only produce a basic type", op.getLocation());
			return null;
		}
		toType = (BasicType)func.getReturnType();
		// The map starts with every bit as ZERO. Each caller then fills in the bits it needs.
		Wire w = new Wire(op.getLocation(), toType.getBitWidth());
		w.toType = toType;
		w.fromType = new BasicType[inputs];

		for (int i = 0; i < inputs; i++) {
			if (!(func.getArgType(i) instanceof BasicType)) {
				_severe("Wire Ops must only take a basic type", op.getLocation());
				return null;
			}
			w.fromType[i] = (BasicType) func.getArgType(i);
			if (w.fromType[i] == null) {
				_severe("Null Type in input " + i, op.getLocation());
				return null;
			}
		}

		return w;
	}

	/**
	 * This will return the value for the given position, and report an error if it is not constant.
	 */
	private int _getValue(ICdfgOp op, int pos, String opName)
	{
		ICdfgEdge edg = op.getInEdges()[pos];
		if (edg.getConstantValue() != null) {
			// The constant is cut down to int. A missing constant is reported and gives 0, so
			// building the wire can go on.
			return (int)edg.getConstantValue().longValue();
		}
		_severe("The " + opName + " is only synthesisable with constant arguments", op.getLocation());
		return 0;
	}
	/**
	 * This will generate a new wire that is entirely constant values (no wiring), sized to the
	 * result type of the given op, with its bits taken from the given value.
	 */
	private Wire makeWireConstant(ICdfgOp op, VariantNumber value)
	{
		Wire w = _setupWire(op, 0);
		// A constant wire claims one input of its own type. The folding code only reads its
		// immediate bits and never refers to that input.
		w.fromType = new BasicType[] { w.toType };
		// The constant is taken as bits at the width of the result. Each bit becomes a 0 or 1
		// immediate.
		BigInteger v = value.getBits(w.toType, w.map.length);
		for (int i = 0; i < w.map.length; i++) {
			w.map[i] = WireNode.createImmed(v.testBit(i));
		}
		return w;
	}



	// Type conversions
	private Wire _makeWireCast(ICdfgOp op)
	{
		Wire w = _setupWire(op, 1);
		int fromWidth = w.fromType[0].getBitWidth();
		if (w.toType.getKind() == BasicType.Kind.BOOL) {
			// Create new OR gates and OR together the whole thing
			for (int i = 0; i < w.map.length; i++) {
				WireNode result = null;
				for (int j = 0; j < fromWidth; j++) {
					WireNode bit = WireNode.create('a', j);
					if (result != null) {
						result = WireNode.create(WireNode.Kind.OR, result, bit);
					} else {
						result = bit;
					}
				}
				w.map[i] = result;
			}
			if (fromWidth > 1) {
				_log.warning("Cast to Boolean encountered and OR gate with " + fromWidth + " inputs created", op.getLocation());
			}
		} else if (w.toType.getKind().isFloating() || w.fromType[0].getKind().isFloating()) {
			// We're handling real numbers here---this is not currently supported
			_log.die("Cannot currently cast between floating point number formats", op.getLocation());

		} else {
			for (int i = 0; i < w.map.length; i++) {
				// align the binary points of the two fixed-point types; bits above the input
				// are sign-extended for signed inputs, everything else becomes zero
				int p = i - w.toType.getFracWidth();
				int n = p + w.fromType[0].getFracWidth();
				int m = -1;
				if (n >= 0 && n < fromWidth) {
					m = n;
				} else if (n >= 0 && w.fromType[0].getKind().isSigned()) {
					m = fromWidth - 1;
				}
				if (m == -1) {
					w.map[i] = WireNode.ZERO;
				} else {
					w.map[i] = WireNode.create('a', m);
				}
			}
		}

		return w;
	}

	/**
	 * Builds a wire from the comma separated list of source bits that follows the ';' in the op string.
	 */
	private Wire makeWireCompact(ICdfgOp op)
	{
		String opString = op.getString();
		// Only the text after the first ';' lists the source bits, one per output bit, with the
		// lowest output bit first.
		int index = opString.indexOf(';');
		if (index >= 0) {
			opString = opString.substring(index + 1);
		}
		String[] source = opString.split(",");
		Wire w = _setupWire(op, 1);
		if (w.map.length != source.length) {
			_severe("Compact op must specify exactly one source bit for each output", op.getLocation());
			return null;
		}
		for (int i = 0; i < w.map.length; i++) {
			// A position that is not an integer makes parseInt throw NumberFormatException.
			w.map[i] = WireNode.create('a', Integer.parseInt(source[i]));
		}
		return w;
	}


	// Changes of bits in integers (extraction, reversal, rotation, shifting, concatenation)
	private Wire _makeWireBit(ICdfgOp op)
	{

		ICdfgEdge[] edg = op.getInEdges();
		if (edg.length != 2) {
			_severe("Bit Ops must take 2 arguments", op.getLocation());
			return null;
		}
		int bitNumber = _getValue(op, 1, "bit() method");
		Wire w = _setupWire(op, 1);
		// Only output bit 0 is set. Any wider result keeps its other bits at zero.
		w.map[0] = WireNode.create('a', bitNumber);
		return w;
	}
	private Wire _makeWireReverse(ICdfgOp op)
	{
		Wire w = _setupWire(op, 1);
		if (w.toType.getBitWidth() != w.fromType[0].getBitWidth()) {
			_severe("Reverse ops must take and produce the same bit width", op.getLocation());
			return null;
		}
		for (int i = 0; i < w.map.length; i++) {
			w.map[i] = WireNode.create('a', w.map.length - (1 + i));
		}
		return w;
	}
	private Wire _makeWireRange(ICdfgOp op)
	{
		ICdfgEdge[] edg = op.getInEdges();
		if (edg.length != 3) {
			_severe("Range Ops must take 3 arguments", op.getLocation());
			return null;
		}
		// Argument 2 is the low bit and argument 1 the high bit. Output bit i reads input bit i +
		// low, and output bits past the range are zero.
		int bA = _getValue(op, 2, "range() method");
		int bB = _getValue(op, 1, "range() method");
		Wire w = _setupWire(op, 1);
		if (bA <= bB) {
			for (int i = 0; i < w.map.length; i++) {
				w.map[i] = WireNode.create('a', i + bA);
			}
		} else {
			_severe("Range operations cannot work in reverse", op.getLocation());
		}
		return w;
	}
	private Wire _makeWireLRotate(ICdfgOp op)
	{
		if (op.getInEdges().length != 2) {
			_severe("Rotate Ops must take 2 arguments", op.getLocation());
			return null;
		}
		int bitNumber = _getValue(op, 1, "lrotate() method");
		// For a left rotate, output bit i reads input bit i - n.
		return _makeWireRotate(op, -bitNumber);
	}
	private Wire _makeWireRRotate(ICdfgOp op)
	{
		if (op.getInEdges().length != 2) {
			_severe("Rotate Ops must take 2 arguments", op.getLocation());
			return null;
		}
		int bitNumber = _getValue(op, 1, "rrotate() method");
		return _makeWireRotate(op, bitNumber);
	}

	private Wire _makeWireRotate(ICdfgOp op, int amt)
	{
		Wire w = _setupWire(op, 1);
		for (int i = 0; i < w.map.length; i++) {
			int v = i + amt;
			// A single wrap only works when the amount is within one width of zero. Larger amounts
			// leave positions out of range.
			if (v < 0) v += w.map.length;
			if (v >= w.map.length) v -= w.map.length;
			w.map[i] = WireNode.create('a', v);
		}
		return w;
	}
	private Wire _makeWireLShift(ICdfgOp op)
	{
		if (op.getInEdges().length != 2) {
			_severe("Shift Ops must take 2 arguments", op.getLocation());
			return null;
		}
		int bitNumber = _getValue(op, 1, "shift operator");
		// Left shift reads input bit i - n, and right shift reads input bit i + n.
		return _makeWireShift(op, -bitNumber);
	}
	private Wire _makeWireRShift(ICdfgOp op)
	{
		if (op.getInEdges().length != 2) {
			_severe("Shift Ops must take 2 arguments", op.getLocation());
			return null;
		}
		int bitNumber = _getValue(op, 1, "shift operator");
		return _makeWireShift(op, bitNumber);
	}
	private Wire _makeWireShift(ICdfgOp op, int amt)
	{
		Wire w = _setupWire(op, 1);
		BasicType fromType = w.fromType[0];
		int fromWidth = fromType.getBitWidth();
		// The result is aligned to the top bit. When widening, the input goes to the high end and
		// the low bits are filled with zero.
		int shift = w.map.length - fromWidth; // positive if widening, negative if narrowing.
		WireNode signBit = fromType.getKind().isSigned() ? WireNode.create('a', fromType.getBitWidth() - 1) : WireNode.ZERO;
		for (int i = 0; i < w.map.length; i++) {
			int v = i - shift;
			WireNode bit;
			if (v < 0) {
				bit = WireNode.ZERO;
			} else if (v < fromWidth) {
				bit = WireNode.create('a', v);
			} else {
				bit = signBit;
			}
			w.map[i] = bit;
		}
		return w;
	}
	private Wire _makeWireConcat(ICdfgOp op)
	{
		Wire w = _setupWire(op, 2);
		int bitWidthB = w.fromType[1].getBitWidth();
		for (int i = 0; i < w.map.length; i++) {
			// The second operand forms the low bits and the first operand sits above it.
			if (i < bitWidthB) {
				w.map[i] = WireNode.create('b', i);
			} else {
				w.map[i] = WireNode.create('a', i - bitWidthB);
			}
		}
		return w;
	}


	// Logical operators (AND, OR, XOR, NOT, Ternary-Select)
	private Wire _makeWireOperator(ICdfgOp op, WireNode.Kind operator)
	{
		if (op.getInEdges().length != 2) {
			_severe("Wire Operators must take 2 arguments", op.getLocation());
			return null;
		}
		Wire w = _setupWire(op, 2);
		for (int i = 0; i < w.map.length; i++) {
			w.map[i] = WireNode.create(operator, WireNode.create('a', i), WireNode.create('b', i));
		}
		return w;
	}
	private Wire _makeWireNotOperator(ICdfgOp op)
	{
		if (op.getInEdges().length != 1) {
			_severe("Prefix Wire Operators must take 1 argument", op.getLocation());
			return null;
		}
		Wire w = _setupWire(op, 1);
		for (int i = 0; i < w.map.length; i++) {
			w.map[i] = WireNode.create(WireNode.Kind.NOT, WireNode.create('a', i));
		}
		return w;
	}
	private Wire _makeWireTernarySelect(ICdfgOp op)
	{
		if (op.getInEdges().length != 3) {
			_severe("The Ternary Select Operator must take 3 arguments", op.getLocation());
			return null;
		}

		// Ternary ops are only built from combinatorial gates, so impure operations
		// in the statement are rejected unless the allowImpureTernary property is set.
		boolean allowImpureOpsInTernary = CuspProperties.getBool(SynthFlow.class, "allowImpureTernary", false);
		if (!allowImpureOpsInTernary) {
			_checkForImpureOpsInTernary(op);
		}
		Wire w = _setupWire(op, 3); // first argument is the boolean
		if (w.fromType[0].getBitWidth() != 1) {
			_severe("The first argument for a ternary op should be a bool", op.getLocation());
		}
		// Each output bit is (b AND cond) OR (c AND NOT cond), so the condition must be one bit
		// wide.
		WireNode a = WireNode.create('a', 0);
		WireNode notA = WireNode.create(WireNode.Kind.NOT, a);
		for (int i = 0; i < w.map.length; i++) {
			WireNode bAndA = WireNode.create(WireNode.Kind.AND, WireNode.create('b', i), a);
			WireNode cAndNotA = WireNode.create(WireNode.Kind.AND, WireNode.create('c', i), notA);
			w.map[i] = WireNode.create(WireNode.Kind.OR, bAndA, cAndNotA);
		}
		return w;
	}


	/**
	 * Dies if the statement of the ternary op contains an impure op (other than the root) which
	 * is not part of the tree of ops producing the condition.
	 */
	private void _checkForImpureOpsInTernary(ICdfgOp op) {

		// get the operation in the first operand (producing the condition)
		// and get the op tree for it
		ICdfgOp condOp = op.getInEdges()[0].getProducer();
		List<ICdfgOp> opTree = null;
		List<ICdfgOp> opsAlreadySeen = null;
		List<ICdfgOp> excludedOps;
		if (condOp == null) {
			// no producer for the condition
			excludedOps = new LinkedList<ICdfgOp>();
		} else {
			// opTree and opsAlreadySeen are both null at this point, so each search starts empty.
			excludedOps = _getTheTreeOfOpsInStmt(condOp, condOp.getStmt(), opTree, opsAlreadySeen);
		}
		// now check the contents of the statement minus those
		for (ICdfgOp op2 : op.getStmt().getOps()) {
			// ignore the root
			if (op2 != op.getStmt().getRootOp()) {
				boolean isPure = op2.getMethod().isPure();
				boolean isExcluded = excludedOps.contains(op2);
				if (!isPure && !isExcluded) {
					_log.fine("If you would like to have impure operations in ternary operators, please set");
					_log.fine("   com.torrazo.etc.cusp.synth.SynthFlow.allowImpureTernary = yes");
					_log.fine("   WARNING: You may get incorrect hardware if you allow impure operation in ternary operators");
					_log.die("Impure operation " + op2.getString() + " found in TERNARY operator", op2.getLocation());
				}
			}
		}

	}

	/**
	 * Recursively find/build the tree of ops in the stmt.
	 * @param root the current root node being evaluated
	 * @param stmt  the stmt that the root node is in
	 * @param opTree the tree of ops that may have already been built by earlier calls to recursive invocations
	 * @param opsAlreadySeen  a list of ops that we've already seen
	 * @return List<ICdfgOp> opTree.
	 */
	private List<ICdfgOp> _getTheTreeOfOpsInStmt(ICdfgOp root, ICdfgStmt stmt, List<ICdfgOp> opTree, List<ICdfgOp> opsAlreadySeen)
	{
		if (opTree == null) {
			opTree = new LinkedList<ICdfgOp>();
		}
		if (opsAlreadySeen == null) {
			opsAlreadySeen = new LinkedList<ICdfgOp>();
		}
		if (root == null) {
			return opTree;
		}
		// The search stays within the statement. Only TDATA and TCOND edges are followed, and
		// opsAlreadySeen stops ops that share producers from being visited twice.
		if (!stmt.contains(root)) {
			return opTree;
		}
		opsAlreadySeen.add(root);
		opTree.add(root);

		ICdfgEdge[] inEdges = root.getInEdges();
		for (ICdfgEdge inEdge : inEdges) {
			if (inEdge.getKind() == ICdfgEdgeKind.TDATA || inEdge.getKind() == ICdfgEdgeKind.TCOND) {
				ICdfgOp prod = inEdge.getProducer();
				if (prod != null && stmt.contains(prod) && !opsAlreadySeen.contains(prod)) {
					_getTheTreeOfOpsInStmt(prod, stmt, opTree, opsAlreadySeen);
				}
			}
		}
		return opTree;
	}


	// ---- Manage creation of functions related to wires ----

	/**
	 * This will set up a method in the op's function unit and bind it to the given op. The wire
	 * is used for building up the actual argument and return types.
	 */
	private void _makeFunctionType(ICdfgOp op, Wire wire)
	{
		final List<CdfgType> argTypes = new ArrayList<CdfgType>(wire.fromType.length);
		for (CdfgType argType : wire.fromType) {
			argTypes.add(argType);
		}
		CdfgFunctionType ft = CdfgFunctionType.create(wire.toType, argTypes);
		SymbolTableFunctionEntry fe = new SymbolTableFunctionEntry(ft, true, op.getString(), op.getBoundFU());
		fe = op.getBoundFU().addMethod(fe);
		op.setMethod(fe);
	}


	/**
	 * Implant the wire into a newly created function unit, and also set the input and output widths that are
	 * going to be needed.
	 */
	private FunctionUnit _makeFU(Wire wire, boolean isConstant)
	{
		String fuType = isConstant ? "ALT_IMMED" : "ALT_WIRING";

		FUTemplate fut = _st.getFUList().findUnit(fuType);
		if (fut == null) {
			_log.upset("Could not find FU named " + fuType);
		}

		FunctionUnit fu = fut.instantiate(_mod, null);

		if (isConstant) {
			// A zero-width constant still gets a unit of width 1.
			fu.findParameter("WIDTH").setValue(Math.max(wire.toType.getBitWidth(), 1)); // keep a minimum width of 1
		} else {
			try {
				// The unit has four input slots, A to D, matching MAX_INPUTS. Slots that are not
				// used get width 0.
				fu.findParameter("WIDTH_A").setValue(wire.fromType.length > 0 ? wire.fromType[0].getBitWidth() : 0);
				fu.findParameter("WIDTH_B").setValue(wire.fromType.length > 1 ? wire.fromType[1].getBitWidth() : 0);
				fu.findParameter("WIDTH_C").setValue(wire.fromType.length > 2 ? wire.fromType[2].getBitWidth() : 0);
				fu.findParameter("WIDTH_D").setValue(wire.fromType.length > 3 ? wire.fromType[3].getBitWidth() : 0);
				fu.findParameter("WIDTH_Q").setValue(wire.toType.getBitWidth());
			} catch (CuspError e) {
				_log.severe("Failed to set function unit parameter (unit type " + fu.getTypeName() + ")");
				throw e;
			}

			String ws = wire.getNodes().getVHDLString();
			fu.findParameter("WIRES").setString(ws);
		}

		return fu;
	}



	/**
	 * Indexed by number of inputs: no inputs gives VALUE, and four gives WIRE_ABCD.
	 */
	private static final ClangOpKind[] wireOpKinds = {
		ClangOpKind.VALUE, ClangOpKind.WIRE_A, ClangOpKind.WIRE_AB, ClangOpKind.WIRE_ABC, ClangOpKind.WIRE_ABCD
	};
	/**
	 * Return the op kind for the number of inputs of the op
	 */
	private ClangOpKind _getWireString(ICdfgOp op)
	{
		final int n = op.getInEdges().length;
		if (n < wireOpKinds.length) {
			return wireOpKinds[n];
		} else {
			_log.upset("Currently only " + (MAX_INPUTS) + " wire edges are supported. This is " + n, op.getLocation());
			return null;
		}
	}


	/**
	 * Rebuild the wire of an already folded wire op from its method and its WIRES parameter.
	 */
	private Wire makeWireForOp(ICdfgOp op)
	{
		final SymbolTableFunctionEntry method = op.getMethod();
		final CdfgType[] argTypes = method.getArgTypes();
		final CdfgType returnType = method.getReturnType();
		// The return type is cast to BasicType unchecked; _setupWire already rejected anything
		// else when the op was first built.
		final Wire wire = new Wire(op.getLocation(), ((BasicType)returnType).getBitWidth());
		wire.fromType   = new BasicType[argTypes.length];
		for (int i = 0; i < wire.fromType.length; i++) {
			wire.fromType[i] = (BasicType) argTypes[i];
		}
		final FunctionUnit fu = op.getBoundFU();
		final String ws = fu.findParameter("WIRES").getString();
		final WireNodes wires = WireConverter.toWireNodes(ws);
		wire.map = wires.getReversedArray();
		return wire;
	}
}
