/*
 * Turns bit-level "wire" operations in a control/data flow graph (casts, bit selects, ranges,
 * rotates, shifts, concatenation, bitwise logic and ternary select) into wiring function units
 * whose behaviour is a per-output-bit expression string. fold walks every module, function and CFG
 * node, and _foldOp builds a Wire for each matching op with one of the _makeWire factories. When
 * an op's inputs come from wire ops already folded in the same node, their Wires are composed into
 * one through Wire.apply, as long as the result has at most four inputs. Each final Wire becomes
 * an ALT_WIRING unit with a matching pure function type in the symbol table. Identity wires are
 * removed from the graph.
 */
package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.synth.SynthFlow;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the symbol table and the error and warning counters as instance state, which fold resets
 * on each call.
 */
public class WireFolder
{
    /*********************************************************
     * Data structures
     */

    class Wire
    {
        /**
         * toType is the output type and fromType holds one type per input; the inputs are named a,
         * b, c and d by their index.
         */
        public BasicType toType;
        public BasicType[] fromType;
        /**
         * map[i] is the expression for output bit i, such as "a[3]", "'0'" or "a[0] and b[0]". Its
         * length is the output bit width.
         */
        public String[] map;
        public ICdfgOp op;

        /**
         * Composes this wire with one wire per input. W[i] must produce fromType[i], and each
         * reference x[k] in map is replaced by W[x].map[k]. Returns null if the result would have
         * more than four inputs. Example: map[0] = "a[0] and b[0]", W[0] is an identity on one
         * input and W[1] has map[0] = "not a[0]". The result has map[0] = "(a[0]) and (not b[0])",
         * because W[1]'s inputs are renamed starting at offset 1.
         */
        public Wire apply(Wire[] W)
        {
            int i,j,inputs;
            Wire res;
            int[] offset;
            String n,m;
            int num, ref, l;
            String s;

            inputs = 0;
            offset = new int[W.length];

            if (W.length != this.fromType.length)
            {
                _log.upset("Wire.apply(...) given incorrect amount of parameters for this wire", op.getLocation());
            }

            for (i=0; i<W.length; i++)
            {
                // offset[i] is the first input index that W[i]'s own inputs take in the result.
                // For input widths of 2, 1 and 1 the offsets are 0, 2 and 3.
                offset[i] = inputs;
                inputs += W[i].fromType.length;

                if (W[i].toType == null)
                {
                    _log.upset("Wire " + i + "'s toType is null", W[i].op.getLocation());
                }

                if (!(W[i].toType.equals(this.fromType[i])))
                {
                    _log.upset("Types of wire ops do not match (" + W[i].toType + " -> " + this.fromType[i] + ")", op.getLocation());
                }
            }

            // Four is also the number of width parameters _makeFU can set and the number of names
            // _getWireString can give.
            if (inputs > 4)
            {
                _log.fine("NULL returned as apply would generate " + inputs + " inputs (max 4)", op.getLocation());
                return null;
            }

            res = new Wire();
            res.op = op;
            res.toType = toType;
            res.fromType = new BasicType[inputs];

            for (i=0; i<W.length; i++)
            {
                for (j=0; j<W[i].fromType.length; j++)
                {
                    res.fromType[offset[i] + j] = W[i].fromType[j];
                }
            }

            // Go through all output wires
            res.setSize(map.length);
            // Rebuilds each output bit by copying characters and replacing each input reference
            // with the matching bit expression of the inner wire.
            for (i=0; i<map.length; i++)
            {
                n = map[i];
                m = "";

                // Go through the input wire, get
                //  operator string to be substituted
                for (int c=0; c<n.length(); c++)
                {
                    // The character before '[' is the input letter, which has already been copied
                    // into m. The code replaces that letter with "(" below.
                    if (n.charAt(c) == '[')
                    {
                        // Get the reference input and func parameter #
                        ref = _charToInt(n.charAt(c-1));

                        if (ref<0 || ref>=this.fromType.length)
                        {
                            _log.upset("Reference in String '" + map[i] + "' doesn't correspond to an input", op.getLocation());
                        }

                        // The bit number runs up to the next ']'. Example: in "b[12]" the letter
                        // is b, so ref is 1, and num is 12.
                        l = n.indexOf(']', c);
                        num = Integer.parseInt(n.substring(c+1, l));

                        // Now getString string from referred
                        // Defaults don't need to be shifted
                        s = "'0'";
                        // A negative bit gives the constant '0'. A bit past the inner wire's width
                        // repeats its top bit when the input is signed, and gives '0' otherwise.
                        if (num < W[ref].map.length)
                        {
                            if (num >= 0) s = W[ref].map[num];
                        }
                        else if (fromType[ref].isSigned())
                        {
                            s = W[ref].map[W[ref].map.length-1];
                        }

                        // Shift the currently known string
                        //  and add the acquired string
                        m = m.substring(0, m.length()-1) + "(";
                        // Renames the inner wire's inputs into the result's numbering, so with
                        // offset 2 "a[0]" becomes "c[0]".
                        m += _shiftCharacters(s, offset[ref]);
                        m += ")";

                        // Skip to the end
                        c = l;
                    }
                    else m = m + n.charAt(c);
                }

                // Drops outer parentheses only when they enclose the whole string, so "(a[0])"
                // becomes "a[0]", but "(a[0]) and (b[0])" stays as it is.
                res.map[i] = _removeBrackets(m);
            }

            return res;
        }

        /**
         * Joins the bit expressions from the highest bit to bit 0 with commas. A map of
         * {"a[0]","a[1]"} gives "a[1],a[0]".
         */
        public String getString()
        {
            StringBuffer B;
            int i;

            B = new StringBuffer();
            for (i=map.length-1; i>=0; i--)
            {
                B.append(map[i]);
                if (i>0) B.append(',');
            }

            return B.toString();
        }

        /**
         * Replaces map with s entries that are all the constant '0', so any bit a factory does not
         * set is driven low.
         */
        public void setSize(int s)
        {
            int i;

            this.map = new String[s];
            for (i=0; i<s; i++) this.map[i] = "'0'";
        }

        /**
         * True only for a single input of the same width where each output bit i is exactly a[i].
         * _foldOp uses this to delete such ops.
         */
        public boolean isStraight()
        {
            int i;

            if (fromType.length != 1) return false;
            if (fromType[0].getBitWidth() != toType.getBitWidth()) return false;
            if (map.length != toType.getBitWidth())
            {
                _log.upset("Wrong amount of wires in this Wire object",
                        op == null ? null : op.getLocation());
            }

            for (i=0; i<map.length; i++)
            {
                if (!map[i].equals("a[" + i + "]")) return false;
            }

            return true;
        }

        /**
         * Scans the inside of the string, without its first and last character, for a ')' that
         * closes more than it opened. Such a ')' means the outer pair does not match, so the
         * string is returned unchanged.
         */
        private String _removeBrackets(String s)
        {
            int p;
            boolean ok;
            char ch;
            int bcount;

            // If the outer brackets only
            // are redundant, remove them
            if (s.startsWith("(") && s.endsWith(")"))
            {
                bcount = 0;
                ok = true;

                for (p=1; p<s.length()-1; p++)
                {
                    ch = s.charAt(p);
                    if (ch == '(') bcount++;
                    else if (ch == ')')
                    {
                        bcount--;
                        if (bcount < 0) ok = false;
                    }
                }

                if (ok) return s.substring(1, s.length() - 1);
                else return s;
            }
            else return s;
        }
    }

    /********************************************************
     * Class variables
     */

	private CuspLogger _log;
	/**
	 * Set on each fold call. Function unit and type entries are added into whichever scope fold
	 * has pushed at the time.
	 */
	private SymbolTable _st;
	/**
	 * Counted by _severe and _warning. fold stops compilation if either count is not zero at the
	 * end.
	 */
	private int _errorCount;
	private int _warnCount;

	/********************************************************
	 * Constructors
	 */

	public WireFolder()
	{
		_log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
	}

	/********************************************************
	 * Operations
	 */

    /**
     * Go through an entire CDFG,
     * converting all possible wires
     */
	public void fold(ICdfg cdfg)
	{
        ICdfgModule[] mod;
        ICdfgFunc[] func;
        int m, f, n;
        ICfgNode[] node;

		_log.fine("Starting wire op Folding");
        // Module and then function scopes are pushed around each function's nodes, so new entries
        // and the scope removals in _foldOp happen in that function's scope.
        _st = cdfg.getSymbolTable();
		_errorCount = 0;
		_warnCount = 0;

		mod = cdfg.getModules();
		for (m=0; m<mod.length; m++)
		{
			_st.pushScope(mod[m].getName());

			func = mod[m].getFuncs();
			for (f=0; f<func.length; f++)
			{
				_st.pushScope(func[f].getName());

				node = func[f].getCfgNodes();
				for (n=0; n<node.length; n++)
				{
					_foldNode(node[n]);
				}

				_st.popScope();
			}

			_st.popScope();
		}

		_log.fine("Finished Wire Folding");
		_log.fine(_errorCount + " errors and " + _warnCount + " warnings during Wire Folding");
		// Compilation is abandoned for any error and also for any warning counted through
		// _warning.
		if (_errorCount > 0) _log.die("Abandoning compilation as there were errors during Wire Folding");
		if (_warnCount > 0) _log.die("Abandoning compilation as there were warnings during Wire Folding");
	}

	/**
	 * Convenience
	 */
	private void _severe(String s, Location L)
	{
		_log.severe(s, L);
		_errorCount++;
	}

	private void _warning(String s, Location L)
	{
		_log.warning(s, L);
		_warnCount++;
	}

    /**
     * Catch wire operations
     */
	private void _foldNode(ICfgNode node)
	{
        ICdfgStmt[] stmt;
        int s, o;
        ICdfgOp[] ops;
        // A fresh map from function unit to Wire is used for each CFG node, so wires are only
        // composed with producers folded earlier in the same node.
        Hashtable fuToWire = new Hashtable();

		stmt = node.getStmts();
		for (s=0; s<stmt.length; s++)
		{
			ops = stmt[s].getOpsInOrder();
            // Ops are taken in the order each statement gives them, which must put a wire producer
            // before its consumers, or the lookup in _foldOp will not find the producer's Wire.
            for (o=0; o<ops.length; o++)
            {
                _foldOp(ops[o], stmt[s], fuToWire);
            }
		}
	}

	/**
	 * Only ops of type 7 are handled. The op string selects a factory, and extraEdges counts the
	 * trailing constant arguments (bit index, range bounds, rotate or shift amount) that the
	 * factory has already built into the map.
	 */
	private void _foldOp(ICdfgOp op, ICdfgStmt stmt, Hashtable fuToWire)
	{
        SymbolTableFUEntry fu;
        Wire wire;
        Wire collapsedWire;
        Wire[] op_wires;
        ICdfgEdge[] edges;
        int i;
        ICdfgOp prod;
        int extraEdges;
        boolean collapse;
        StringBuffer collapsedWireOps;

		// "bit_test" and any op whose factory returns null leave the op unchanged. Unknown op
		// strings are reported as errors.
		if (op.getType() == 7)
		{
            wire = null;
            extraEdges = 0;

			if (op.getString().equals("cast"))
            {
                wire = _makeWireCast(op);
            }
			else if (op.getString().equals("bit"))
            {
                wire = _makeWireBit(op);
                extraEdges = 1;
            }
			else if (op.getString().equals("reverse"))
            {
                wire = _makeWireReverse(op);
            }
			else if (op.getString().equals("range"))
            {
                wire = _makeWireRange(op);
                extraEdges = 2;
            }
            else if (op.getString().equals("lrotate"))
            {
                wire = _makeWireLRotate(op);
                extraEdges = 1;
            }
			else if (op.getString().equals("rrotate"))
            {
                wire = _makeWireRRotate(op);
                extraEdges = 1;
            }
			else if (op.getString().equals("concat"))
            {
                wire = _makeWireConcat(op);
            }
            else if (op.getString().equals("&"))
            {
                wire = _makeWireOperator(op, " and ");
            }
			else if (op.getString().equals("|"))
            {
                wire = _makeWireOperator(op, " or ");
            }
			else if (op.getString().equals("^"))
            {
                wire = _makeWireOperator(op, " xor ");
            }
            else if (op.getString().equals("<<"))
            {
                wire = _makeWireLShift(op);
                extraEdges = 1;
            }
			else if (op.getString().equals(">>"))
            {
                wire = _makeWireRShift(op);
                extraEdges = 1;
            }
			else if (op.getString().equals("~"))
            {
                wire = _makeWirePrefixOperator(op, "not ");
            }
			else if (op.getString().equals("!"))
            {
                wire = _makeWirePrefixOperator(op, "not ");
            }
			else if (op.getString().equals("?:"))
            {
                wire = _makeWireTernarySelect(op);
            }
			else if (op.getString().equals("bit_test")){}
			else _severe("This type of Wire Op is not currently supported (" + op.getString() + ")", op.getLocation());

            // The constant argument edges are taken off last-first, and their producers' trees are
            // removed from their statements, since the values now live in the wire's map. Example:
            // a range op drops its two bound edges and keeps only its data input.
            if (wire != null)
            {
                // remove edges from wires that hold constants
                for (i=0; i<extraEdges; i++)
                {
                    edges = op.getInEdges();
                    ICdfgEdge edge = edges[edges.length-1];
                    prod = edge.getProducer();
                    op.removeInEdge(edge);
                    if (prod != null) prod.getStmt().removeTree(prod);
                }

                collapse = true;
                ICdfgEdge[] edges2 = null;

                edges2 = op.getInEdges();

                collapsedWireOps = null;

                if (collapse)
                {
                    // One Wire is built per remaining input. It is the stored Wire of a folded
                    // wire op when the producer is one, and an identity on that input's type
                    // otherwise, so apply can compose everything in one pass.
                    op_wires = new Wire[edges2.length];

                    for (i=0; i<edges2.length; i++)
                    {
                        prod = edges2[i].getProducer();

                        if (prod != null && prod.getString().startsWith("wire_"))
                        {
                            fu = prod.getBoundFU();
                            op_wires[i] = (Wire) fuToWire.get(fu);
                            if (op_wires[i] == null)
                            {
                                _log.upset("Wire op not found for this Cdfg Op", prod.getLocation());
                            }
                        }
                        else
                        {
                            // Identity wire: one input of the same type, with output bit j taken
                            // from a[j].
                            Wire w = new Wire();
                            w.fromType = new BasicType[1];
                            w.fromType[0] = wire.fromType[i];
                            w.toType = wire.fromType[i];
                            w.setSize(w.toType.getBitWidth());
                            for (int j=0; j<w.map.length; j++) w.map[j] = "a[" + j + "]";
                            op_wires[i] = w;
                        }
                    }


                    // A null result means more than four inputs, so this op keeps its own unit and
                    // its producers stay as they are.
                    collapsedWire = wire.apply(op_wires);

                    if (collapsedWire != null)
                    {
                        wire = collapsedWire;

                        // The folded producers' units are removed from their scope and from the
                        // map, since their logic is now part of the composed wire.
                        for (i=0; i<edges2.length; i++)
                        {
                            prod = edges2[i].getProducer();

                            if (prod != null && prod.getString().startsWith("wire_"))
                            {
                                fu = prod.getBoundFU();
                                fu.getScope().remove(fu.getEntryName());
                                fuToWire.remove(fu);
                            }
                        }

                        // The op's string and function type are derived after this call, so they
                        // use the op's in-edges as they stand after the sub-wire ops are
                        // collapsed.
                        stmt.collapseSubWireOps(op);

                        // The unit is bound before _makeFunctionType, and the op string is set
                        // before it too. That method reads the bound unit's type and names the new
                        // method after op.getString().
                        SymbolTableFUEntry newfu = _makeFU(wire);
                        op.setBoundFU(newfu);
                        op.setType(7);
                        op.setString(_getWireString(op));
                        _makeFunctionType(op, wire);
                        fuToWire.put(newfu, wire);
                    }
                    else collapse = false;
                }

                // If no composition happened, the wire is bound as a unit of its own. It is still
                // recorded in the map, so later consumers in this node can absorb it.
                if (!collapse)
                {
                    fu = _makeFU(wire);
                    fuToWire.put(fu, wire);
                    op.setBoundFU(fu);
                    op.setType(7);
                    op.setString(_getWireString(op));
                    _makeFunctionType(op, wire);
                }
            }

            // An identity of the same type does nothing, so the op is collapsed out of its
            // statement and its unit is removed from scope and from the map.
            if (wire != null && wire.isStraight() && wire.fromType[0].equals(wire.toType))
            {
                op.getStmt().collapseOp(op);
                fu = op.getBoundFU();
                fu.getScope().remove(fu.getEntryName());
                fuToWire.remove(fu);
            }
		}
	}

	/**
	 * Builds an empty Wire from the op's function type. The return type and the first inputs
	 * argument types must be basic types. On any failure it counts an error and returns null.
	 */
	private Wire _setupWire(ICdfgOp op, int inputs)
	{
        SymbolTableFunctionEntry func;
        SymbolTableFunctionTypeEntry funct;
        int i;
        Wire w;

        func = op.getMethod();
        if (func == null)
        {
            _severe("No function method for Op", op.getLocation());
            return null;

        }

        funct = func.getType();
        if (funct == null)
        {
            _severe("No function type for Op", op.getLocation());
            return null;

        }

        w = new Wire();
        w.op = op;
        w.toType = null;

        // Check return type
        if (!(funct.getSubType() instanceof SymbolTableBasicTypeEntry))
        {
            _severe("Wire Ops must only produce a basic type", op.getLocation());
            return null;
        }
        w.toType = ((SymbolTableBasicTypeEntry) funct.getSubType()).getBasicType();

        w.fromType = new BasicType[inputs];
        for (i=0; i<inputs; i++)
        {
            if (!(funct.getArg(i) instanceof SymbolTableBasicTypeEntry))
            {
                _severe("Wire Ops must only take a basic type", op.getLocation());
                return null;
            }

            w.fromType[i] = ((SymbolTableBasicTypeEntry) funct.getArg(i)).getBasicType();

            if (w.fromType[i] == null)
            {
                _severe("Null Type in input " + i, op.getLocation());
                return null;
            }
        }

        // The output width sets how many bit expressions there are, and every bit starts as '0'.
        w.setSize(w.toType.getBitWidth());

        return w;
	}

	/**
	 * Gives the integer value of in-edge pos. It uses the edge's constant if it has one, or else
	 * follows single-input "wire_a" producers back to a constant value. Otherwise it counts an
	 * error and returns 0.
	 */
	private int _getValue(ICdfgOp op, int pos)
	{
		ICdfgEdge edg = op.getInEdges()[pos];

		if (edg.getConstantValue() != null)
		{
			return (int) edg.getConstantValue().longValue();
		}

		// Skip over temporary wires
		while (edg.getProducer() != null &&
			edg.getProducer().getString().equals("wire_a"))
		{
			// Each single-input wire op passes through to its first input edge, so a constant that
			// went through such a wire is still found.
			edg = edg.getProducer().getInEdges()[0];
		}

		// Check for a constant
		if (edg.getValue() != null && edg.getValue().isConstant())
		{
			return (int) edg.getValue().getValue().longValue();
		}

		_severe("This Op must take a constant as argument #" + (pos+1), op.getLocation());
		return 0;
	}

	  /***************************************
	   * Wire factories
	   */

    private Wire _makeWireCast(ICdfgOp op)
    {
        int i, j, p, n, m;
        Wire w;
        StringBuffer s;

        // Boolean targets make every output bit the OR of all input bits. Fixed-point targets line
        // up the binary points. Floating-point formats stop compilation.
        w = _setupWire(op, 1);

        // Boolean is a special case
        if (w.toType.getType() == 0)
        {
            for (i=0; i<w.map.length; i++)
            {
                s = new StringBuffer();
                for (j=0; j<w.fromType[0].getBitWidth(); j++)
                {
                    if (j>0) s.append(" or ");
                    s.append("a[").append(j).append("]");
                }
                w.map[i] = s.toString();
            }

            if (w.fromType[0].getBitWidth() > 1)
                _log.warning("Cast to Boolean encountered and Large OR gate created", op.getLocation());
        }
		else if (!w.toType.isFloating() && !w.fromType[0].isFloating())
		{
			  // p is the output bit's place relative to the binary point, and n is the input bit
			  // at that place. Example: casting from 4 fraction bits to 2 gives i=0, p=-2, n=2, so
			  // a[2]. A negative n gives '0'. An n at or above the input width gives the sign bit
			  // when signed, and '0' otherwise.
			  for (i=0; i<w.map.length; i++)
			  {
					// Figure out which wires need to go where
					p = i - w.toType.getFracWidth();
					n = p + w.fromType[0].getFracWidth();
					m = -1;

					// If new wire inside old range, direct map
					if (n >= 0 && n < w.fromType[0].getBitWidth()) m = n;
					// Above, if signed, MSBs repeated
					else if (n >= 0 && w.fromType[0].isSigned()) m = w.fromType[0].getBitWidth() - 1;

					// Pad appropriately... '0' if m = -1
					if (m == -1) w.map[i] = "'0'";
					else w.map[i] = "a[" + m + "]";
			}
		}
        else
        {
            _log.die("Cannot currently cast between floating point number formats", op.getLocation());
        }

        return w;
    }

	/**
	 * Selects one bit. The second argument is the bit index and must resolve to a constant. The
	 * output's bit 0 is a[index], and any higher output bits stay '0'.
	 */
	private Wire _makeWireBit(ICdfgOp op)
	{
        ICdfgEdge[] edg;
        int bitNumber;
        Wire w;

        edg = op.getInEdges();
        if (edg.length != 2)
        {
            _severe("Bit Ops must take 2 arguments", op.getLocation());
            return null;
        }

		bitNumber = _getValue(op, 1);
        w = _setupWire(op, 1);

        w.map[0] = "a[" + bitNumber + "]";

        return w;
	}

	/**
	 * Mirrors the bits. For width 4 the output is a[3], a[2], a[1], a[0] for bits 0 to 3.
	 */
	private Wire _makeWireReverse(ICdfgOp op)
	{
        Wire w;
        int i;

        w = _setupWire(op, 1);

		if (w.toType.getBitWidth() != w.fromType[0].getBitWidth())
		{
			_severe("Reverse ops must take and produce the same bit width", op.getLocation());
			return null;
		}

		for (i=0; i<w.map.length; i++)
		{
			w.map[i] = "a[" + (w.map.length - (1 + i)) + "]";
		}

        return w;
	}

	private Wire _makeWireRange(ICdfgOp op)
	{
        ICdfgEdge[] edg;
        int bA, bB, i;
        Wire w;

        edg = op.getInEdges();
        if (edg.length != 3)
        {
            _severe("Range Ops must take 3 arguments", op.getLocation());
            return null;
        }

        // Argument 3 is the low bound bA and argument 2 is bB. Output bit i takes a[i+bA], and how
        // many bits there are comes from the output type. Example: bA=2 with a 3-bit result gives
        // a[2], a[3], a[4].
        bA = _getValue(op, 2);
        bB = _getValue(op, 1);

        w = _setupWire(op, 1);

        if (bA <= bB)
        {
			for (i=0; i<w.map.length; i++)
			{
				w.map[i] = "a[" + (i + bA) + "]";
			}
        }
        else
        {
            _log.upset("Range operations cannot work in reverse");
        }

        return w;
	}

	private Wire _makeWireLRotate(ICdfgOp op)
	{
        int bitNumber;

		if (op.getInEdges().length != 2)
		{
			_severe("Rotate Ops must take 2 arguments", op.getLocation());
			return null;
		}

		bitNumber = _getValue(op, 1);

		// A left rotate is passed to _makeWireRotate as a negative amount.
		return _makeWireRotate(op, -bitNumber);
	}

	private Wire _makeWireRRotate(ICdfgOp op)
	{
        int bitNumber;

		if (op.getInEdges().length != 2)
		{
			_severe("Rotate Ops must take 2 arguments", op.getLocation());
			return null;
		}

		bitNumber = _getValue(op, 1);

		return _makeWireRotate(op, bitNumber);
	}

	private Wire _makeWireRotate(ICdfgOp op, int amt)
	{
        Wire w;
        int i,v;

		w = _setupWire(op, 1);

		// Output bit i takes input bit i+amt, wrapped once around the width. Example: width 8 with
		// a left rotate of 3 gives amt=-3, so bit 0 takes a[5] and bit 3 takes a[0].
		for (i=0; i<w.map.length; i++)
		{
			v = i + amt;
			if (v < 0) v += w.map.length;
			if (v >= w.map.length) v -= w.map.length;

			w.map[i] = "a[" + v + "]";
		}

        return w;
	}

	private Wire _makeWireLShift(ICdfgOp op)
	{
        int bitNumber;

		if (op.getInEdges().length != 2)
		{
			_severe("Shift Ops must take 2 arguments", op.getLocation());
			return null;
		}

		bitNumber = _getValue(op, 1);

		// A left shift is passed to _makeWireShift as a negative amount.
		return _makeWireShift(op, -bitNumber);
	}

	private Wire _makeWireRShift(ICdfgOp op)
	{
        int bitNumber;

		if (op.getInEdges().length != 2)
		{
			_severe("Shift Ops must take 2 arguments", op.getLocation());
			return null;
		}

		bitNumber = _getValue(op, 1);

		return _makeWireShift(op, bitNumber);
	}

	private Wire _makeWireShift(ICdfgOp op, int amt)
	{
        int i, v, radixShift;
        Wire w;

		w = _setupWire(op, 1);
		// The difference in integer widths is added to the amount, so the bits keep their place
		// relative to the binary point when the formats differ.
		radixShift = w.toType.getIntWidth() - w.fromType[0].getIntWidth();

		if (w.toType.getBitWidth() != w.fromType[0].getBitWidth())
        {
            _log.fine("FUNCTYPE " + op.getMethod().getType().getEntryName() + " " + op.getMethod().getType().getString());
            _severe("Shift operation changes bit-widths - not allowed (" +
                w.fromType[0].getBitWidth() + "->" + w.toType.getBitWidth() + ")", op.getLocation());
        }

		amt += radixShift;
		// Example with equal formats and 8 bits: >>2 gives bit 5 = a[7] and bit 6 = '0', or a[7]
		// when the input is signed. <<2 gives bit 1 = '0' and bit 2 = a[0].
		for (i=0; i<w.map.length; i++)
		{
			v = i + amt;
			if (v < w.map.length)
			{
				if (v >= 0) w.map[i] = "a[" + v + "]";
				else w.map[i] = "'0'";
			}
			else if (w.fromType[0].isSigned())
            {
                w.map[i] = "a[" + (w.fromType[0].getBitWidth() - 1) + "]";
            }
            else
            {
                w.map[i] = "'0'";
            }
        }

        return w;
	}

	private Wire _makeWireConcat(ICdfgOp op)
	{
        int i;
        Wire w;

		w = _setupWire(op, 2);

		// The second argument fills the low bits and the first fills the bits above it. With a
		// 4-bit a and a 3-bit b, bits 0 to 2 are b[0..2] and bits 3 to 6 are a[0..3].
		for (i=0; i<w.map.length; i++)
		{
			if (i < w.fromType[1].getBitWidth())
			{
				w.map[i] = "b[" + i + "]";
			}
			else w.map[i] = "a[" + (i - w.fromType[1].getBitWidth()) + "]";
		}

        return w;
	}

	private Wire _makeWireOperator(ICdfgOp op, String operator)
	{
        int i;
        Wire w;

	    if (op.getInEdges().length != 2)
        {
            _severe("Wire Operators must take 2 arguments", op.getLocation());
            return null;
        }


        w = _setupWire(op, 2);

        // Applies the bitwise operator bit by bit, so bit i is "a[i] and b[i]" for "&".
        for (i=0; i<w.map.length; i++)
        {
            w.map[i] = "a[" + i + "]" + operator + "b[" + i + "]";
        }

        return w;
	}

	private Wire _makeWirePrefixOperator(ICdfgOp op, String operator)
	{
		int i;
        Wire w;

		if (op.getInEdges().length != 1)
		{
			_severe("Prefix Wire Operators must take 1 argument", op.getLocation());
			return null;
		}

		w = _setupWire(op, 1);

		// Both "~" and "!" arrive here with "not ", so each output bit is the negation of the same
		// input bit.
		for (i=0; i<w.map.length; i++)
		{
			w.map[i] = operator + "a[" + i + "]";
		}

        return w;
	}

	private Wire _makeWireTernarySelect(ICdfgOp op)
	{
		int i;
        Wire w;

		if (op.getInEdges().length != 3)
		{
			_severe("The Ternary Select Operator must take 3 arguments", op.getLocation());
			return null;
		}

		// Unless the allowImpureTernary property is set, stops compilation when the statement
		// holds impure ops outside the condition's tree, since the mux computes both branches.
		if (!CuspProperties.getBool(SynthFlow.class, "allowImpureTernary", false))
		{
			_checkForImpureOpsInTernary(op);
        }

		w = _setupWire(op, 3);

		if (w.fromType[0].getBitWidth() != 1) _severe("The first argument for a ternary op should be a bool", op.getLocation());

		// Per-bit multiplexer: a[0] chooses between b[i] and c[i].
		for (i=0; i<w.map.length; i++)
		{
			w.map[i] = "(a[0] and b[" + i + "]) or ((not a[0]) and c[" + i + "])";
		}

        return w;
	}


	/** Check for impure operations that
	 * aren't part of the recursion preceding
	 * the ternary operator (in which case
	 * they can't be / don't need to be merged prematurely)
	 */
	private void _checkForImpureOpsInTernary(ICdfgOp op)
	{
		int i;
		List excludedOps; // list of ops that are excluded from the tree of ops to check
		ICdfgOp condOp;	// the conditional op feeding the ternary op

		// get the conditional op
		condOp = op.getInEdges()[0].getProducer();
		List tree, opsAlreadySeen;
		tree = null;
		opsAlreadySeen = null;

		// A condition with no producer excludes nothing, so every non-root impure op in the
		// statement is rejected.
		if (condOp == null)
		{
			excludedOps = new LinkedList();
		}
		else
		{
			// get all of the ops in the recursion preceding the ternary
			// (excluding the ternary itself)
			excludedOps = _getTheTreeOfOpsInStmt(condOp, condOp.getStmt(), tree, opsAlreadySeen);
		}
		
		ICdfgOp[] ops = op.getStmt().getOps();

		for (i=0; i<ops.length; i++)
		{
			// Skips the statement's root op. Every other op must have a pure function type or be
			// part of the condition's tree.
			if (ops[i] == op.getStmt().getRootOp()) continue;

			boolean isPure = ops[i].getMethod().getType().isPure();
			boolean isExcluded = excludedOps.contains(ops[i]);
			
			if (!isPure && !isExcluded)
			{
				_log.fine("If you would like to have impure operations in ternary operators, please set");
				_log.fine("   com.torrazo.etc.cusp.synth.SynthFlow.allowImpureTernary = yes");
				_log.fine("   WARNING: You may get incorrect hardware if you allow impure operation in ternary operators");

				_log.die("Impure operation " + ops[i].getString() + " found in TERNARY operator", ops[i].getLocation());
			}
		}
	}

	/**
	 * Collects, depth first, root and every producer reachable through data-type in-edges that
	 * stays inside stmt. The result and the visited list are created when null is passed, and are
	 * shared by the recursive calls.
	 */
	private List _getTheTreeOfOpsInStmt(ICdfgOp root, ICdfgStmt stmt, List opTree, List opsAlreadySeen)
	{
		if (opTree == null) opTree = new LinkedList();
		if (opsAlreadySeen == null) opsAlreadySeen = new LinkedList();
		
		if (root == null) return opTree;
	 
		// check if this statement contains the root op
		// any code outside of this statement won't be able
		// to merge with any ops by definition of a statement
		if (!stmt.contains(root)) return opTree;
	 
		// remember this op so it isn't visited again,
		// otherwise cycles in the graph would loop forever
		opsAlreadySeen.add(root);

		// add the root op to the list
		opTree.add(root);
	 
		// now recurse over the inputs of the root
		ICdfgEdge[] inEdges = root.getInEdges();
	 
		// Edge types other than 0 and 9 are skipped, as are producers outside the statement and
		// producers already visited. The visited check is what keeps a cycle from recursing
		// forever.
		for (int i=0; i<inEdges.length; i++)
		{
			// ignore all non-data edges
			if (inEdges[i].getType() != 0 && 
				inEdges[i].getType() != 9
				) continue;
	 
			// grab the producer of the edge if there is one (there may be another op merging)
			ICdfgOp prod = inEdges[i].getProducer();
	 
			// ignore the null ops, or ops that aren't in scope because
			// ops can be merged across basic blocks
			if (prod == null || !stmt.contains(prod)) continue;

			// ignore ops that we've already seen
			// because we'll get into an infinite
			// loop otherwise
			if (opsAlreadySeen.contains(prod)) continue;

			// recurse
			_getTheTreeOfOpsInStmt(prod, stmt, opTree, opsAlreadySeen);
		}
	 
		return opTree;
	}

	private void _makeFunctionType(ICdfgOp op, Wire wire)
	{
		SymbolTableFunctionTypeEntry fte;
		SymbolTableFunctionEntry fe;
        int i;

        // Builds a pure function type, with one basic-type argument per wire input and the wire's
        // output as its return type. It keeps the entry that addType hands back.
        fte = new SymbolTableFunctionTypeEntry();
        fte.setPure(true);
		fte.setFU(op.getBoundFU().getFuType());
		for (i=0; i<wire.fromType.length; i++) fte.addArg(_st.addType(new SymbolTableBasicTypeEntry(wire.fromType[i])));
		fte.setSubType(_st.addType(new SymbolTableBasicTypeEntry(wire.toType)));
        fte = (SymbolTableFunctionTypeEntry) _st.addType(fte);

		// The method takes the op string as its name and has arguments named a, b, c and so on by
		// index. The entry returned by addMethod is the one bound to the op.
		fe = new SymbolTableFunctionEntry(fte, op.getString());
		for (i=0; i<wire.fromType.length; i++) fe.addArg(_intToChar(i)+"");
		fe = op.getBoundFU().getFuType().addMethod(fe);
		op.setMethod(fe);
	}

	private SymbolTableFUEntry _makeFU(Wire wire)
	{
		FUTemplate fut;
		FunctionUnit fu;
        String ws;
		SymbolTableFUTypeEntry stfut;
		SymbolTableFUEntry stfu;

		// Every wire is a new instance of the ALT_WIRING unit.
		fut = _st.getFUList().findUnit("ALT_WIRING");
		if (fut == null) _log.upset("Could not find FU named ALT_WIRING");

		fu = fut.instantiate();
		try
		{
			// Unused input ports get width 0. WIDTH_Q is the output width.
			fu.findParameter("WIDTH_A").setValue(wire.fromType.length > 0 ? wire.fromType[0].getBitWidth() : 0);
			fu.findParameter("WIDTH_B").setValue(wire.fromType.length > 1 ? wire.fromType[1].getBitWidth() : 0);
			fu.findParameter("WIDTH_C").setValue(wire.fromType.length > 2 ? wire.fromType[2].getBitWidth() : 0);
			fu.findParameter("WIDTH_D").setValue(wire.fromType.length > 3 ? wire.fromType[3].getBitWidth() : 0);
			fu.findParameter("WIDTH_Q").setValue(wire.toType.getBitWidth());
		}
		catch (CuspError e)
		{
			_log.severe("Failed to set function unit parameter (unit type " + fu.getTypeName() + ")");
			throw e;
		}

        ws = wire.getString();
		// A 1-bit port is referred to as a plain name, so "a[0]" becomes "a". Then the square
		// brackets become parentheses, so "a[1],a[0]" on a 2-bit port becomes "a(1),a(0)".
		if (fu.findParameter("WIDTH_A").getValue() == 1) ws = ws.replaceAll("a\\[0\\]", "a");
		if (fu.findParameter("WIDTH_B").getValue() == 1) ws = ws.replaceAll("b\\[0\\]", "b");
		if (fu.findParameter("WIDTH_C").getValue() == 1) ws = ws.replaceAll("c\\[0\\]", "c");
		if (fu.findParameter("WIDTH_D").getValue() == 1) ws = ws.replaceAll("d\\[0\\]", "d");
		ws = ws.replace('[', '(').replace(']', ')');

		// The whole expression list goes into WIRES as a quoted string.
		fu.findParameter("WIRES").setString('\"' + ws + '\"');

		// Registers a new unit type and unit entry in the current symbol table scope. _foldOp
		// later removes that entry by name if the wire is absorbed or collapsed.
		stfut = new SymbolTableFUTypeEntry(fu);
		stfut = (SymbolTableFUTypeEntry) _st.addType(stfut);

		stfu = new SymbolTableFUEntry(fu, stfut);
		_st.add(stfu);

		return stfu;
	}

	  /***************************************
	   * conversion
	   */

    private char _intToChar(int a)
    {
        // Maps input index 0 to 'a', 1 to 'b', and so on. _charToInt does the reverse.
        return (char) ('a' + a);
    }

    private int _charToInt(char a)
    {
        return (int) (a - 'a');
    }

    /**
     * Moves the input letter before each '[' forward by amt. Example: "a[0] or b[1]" shifted by 2
     * becomes "c[0] or d[1]".
     */
    private String _shiftCharacters(String s, int amt)
    {
        int p;

        p = s.indexOf('[');
        while (p>0)
        {
            s = s.substring(0, p-1) +
                _intToChar(_charToInt(s.charAt(p-1)) + amt) +
                s.substring(p, s.length());
            p = s.indexOf('[', p+1);
        }

        return s;
    }

    private String _getWireString(ICdfgOp op)
    {
        ICdfgEdge[] edges;
        int n;

        edges = op.getInEdges();
        n = edges.length;

        // The name encodes the in-edge count from 1 to 4. Other ops test for the "wire_" prefix,
        // and _getValue tests for "wire_a", to find folded wires.
        if (n == 1) return "wire_a";
        else if (n == 2) return "wire_ab";
        else if (n == 3) return "wire_abc";
        else if (n == 4) return "wire_abcd";
        else _log.upset("Currently only 4 wire edges are supported. This is " + n,
            op.getLocation());

        return "";
    }

}
