/*
 * Turns the first operation on each eligible function unit into a reset assignment, and moves that
 * operation's constant into the unit's reset parameter. For each module, runPass fills the shared
 * firstOpForFu map through FirstOperationVisitor, drops the entries that canConvertOp rejects,
 * lets ConflictFindVisitor drop units that have an operation with a reset load of "0", and then
 * calls convertOperation on what is left. getResetValue both tests whether a value exists and
 * builds it, so a unit reaches convertOperation only when that value exists.
 */
package com.torrazo.etc.synth.resetvalue;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.util.Pair;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ResetValueChooser implements ICdfgPass
{
    /**
     * These bounds make the accepted range symmetric, because the minimum is the negated maximum,
     * so -2^31 itself is rejected.
     */
    private static BigInteger vhdlIntMax = BigInteger.valueOf( Integer.MAX_VALUE );
    private static BigInteger vhdlIntMin = BigInteger.valueOf( -Integer.MAX_VALUE );
    /**
     * Maps each function unit to the operation chosen for conversion in the current module;
     * FirstOperationVisitor writes it, and runPass and ConflictFindVisitor prune it.
     */
    private Map<FunctionUnit, ICdfgOp> firstOpForFu;

    private CuspLogger _log;

    /**
     * Returns false in every case, including when operations were converted.
     */
    public boolean runPass( ICdfg cdfg )
    {
        _log = CuspLogger.getLogger();

        for ( ICdfgModule module: cdfg.getModules() )
        {
            // List just the first operation on each function unit in the module
            firstOpForFu = new HashMap<FunctionUnit, ICdfgOp>();
            // The visitor writes into firstOpForFu, so the map must be replaced before each
            // module's visit; otherwise entries from one module would carry into the next.
            FirstOperationVisitor rv = new FirstOperationVisitor();
            rv.visitCdfgModule( module );

            // Remove functions which can't be converted
            Set<FunctionUnit> removeFus = new HashSet<FunctionUnit>();
            // Rejected units are gathered first and removed in a second loop, because removing
            // keys from a HashMap while iterating its key set throws
            // ConcurrentModificationException.
            for ( FunctionUnit fu: firstOpForFu.keySet() )
            {
                if ( canConvertOp( firstOpForFu.get( fu ) ) == false )
                {
                    removeFus.add( fu );
                }
            }
            for ( FunctionUnit fu: removeFus )
            {
                firstOpForFu.remove( fu );
            }

            // Remove conflicting resets (those with 0 init value)
            ConflictFindVisitor cv = new ConflictFindVisitor();
            // Runs after the canConvertOp filter and before any conversion, so a unit with any
            // operation whose reset load is "0" is never converted, even when its first operation
            // passed.
            cv.visitCdfgModule( module );

            // Convert the parameter values and remove offending operations
            CdfgTyper typer = new CdfgTyper( cdfg.getSymbolTable().getBuiltinFu() );
            // Every op left here passed canConvertOp, so the getResetValue call inside
            // convertOperation returns a value.
            for ( ICdfgOp op: firstOpForFu.values() )
            {
                convertOperation( op, typer );
            }
        }

        return false;
    }

    /**
     * Accepts an op only when its method's reset load is set and is not "0", it has exactly one
     * incoming edge whose producer is a VALUE-style op, and getResetValue yields a value. The
     * bound unit is non-null here because FirstOperationVisitor skips unbound ops.
     */
    private boolean canConvertOp( ICdfgOp op )
    {
        FUMethod fum = op.getBoundFU().findMethod( op.getString() );
        String resetParam = fum.getTemplate().getResetLoad();

        if ( resetParam != null && !resetParam.equals( "0" ) )
        {
            // Check that the op has a single incoming data dependency
            if ( op.getInEdgeCount() != 1 ) return false;

            // Check that this single dependency has a producer
            if ( op.getInEdges()[0].getProducer() == null ) return false;

            // Check that the producer is a simple value operation
            if ( op.getInEdges()[0].getProducer().getStyle() != ICdfgOpStyle.VALUE )
            {
                return false;
            }

            return getResetValue( op ) != null;
        }
        else
        {
            return false;
        }
    }

    /**
     * Writes the encoded reset value into the unit parameter named by the reset load. It then
     * detaches and removes the feeding value op and rewrites this op as a reset assignment. The
     * parameter string is the encoded BigInteger and the VariantNumber's text joined by a comma,
     * so a value encoded as 5 becomes "5," followed by that text.
     */
    private void convertOperation( ICdfgOp op, CdfgTyper typer )
    {
        FUMethod fum = op.getBoundFU().findMethod( op.getString() );
        String resetParam = fum.getTemplate().getResetLoad();

        FunctionUnit boundFu = op.getBoundFU();
        FUParameter param = boundFu.findParameter( resetParam );

        Pair<BigInteger, VariantNumber> values = getResetValue( op );
        param.setString( values.getFirst().toString() + "," + values.getSecond().toString() );

        // Remove the value operation from the statement and convert this
        // operation to a reset assignment
        if ( op.getInEdgeCount() != 1 )
        {
            // These checks repeat the conditions from canConvertOp and only log through upset;
            // they do not stop the conversion.
            _log.upset( "Reset value chooser expected the initialisation operation to have a " +
                    "single incoming edge but it doesn't" );
        }

        if ( op.getInEdges()[0].getProducer() == null ||
                op.getInEdges()[0].getProducer().getStyle() != ICdfgOpStyle.VALUE ) {
            _log.upset( "Reset value chooser expected the initialisation operation to be fed " +
                    "from a value operation but it doesn't" );
        }

        // The producer is captured here, before changeProducer(null) below rewires the edge.
        ICdfgOp valueOp = op.getInEdges()[0].getProducer();
        for ( ICdfgEdge inEdge: op.getInEdges() )
        {
            inEdge.changeProducer( null );
            inEdge.changeConsumer( null );
        }
        // Only the value op is removed; this op stays in its statement and is retyped below.
        op.getStmt().removeOp( valueOp );

        // After this the op is a reset assignment with no method binding; ConflictFindVisitor
        // reads op.getMethod(), which is why runPass runs it before any conversion.
        op.setClangOp( ClangOpKind.RESET_ASSIGN );
        op.setMethod( null );

        // Type the entire tree from the root op
        typer.applyTypeToTree( op );
    }

    /**
     * Get the accordingly formatted reset value.
     * @param op the initialisation operation
     * @return A pair containing the value (encoded to a big int) and a variant representation of the
     * unconverted number, or null if no usable value exists.
     */
    private Pair<BigInteger, VariantNumber> getResetValue( ICdfgOp op )
    {
        ICdfgEdge[] inEdges = op.getInEdges();

        // Requires a single TDATA edge; the constant is read from that edge, not from the producer
        // op.
        if ( inEdges.length == 1 && inEdges[0].getKind() == ICdfgEdgeKind.TDATA )
        {
            CdfgVariable target = op.getTarget();

            if (target != null &&
                    target.getType() instanceof BasicType ) {

                BasicType targetType = (BasicType)target.getType();
                BasicType.Kind kind = targetType.getKind();

                // Only integer, fixed and bit types are supported
                if ( !(kind.isInteger() || kind.isFixed() || kind.isBitType() ) )
                {
                    return null;
                }

                VariantNumber constantValue = inEdges[0].getConstantValue();

                // Non-integer constants yield null, as do a missing WIDTH parameter and any
                // exception while encoding.
                if ( constantValue != null && constantValue.isInteger() )
                {
                    BigInteger value;
                    try {
                        FUParameter widthParam = op.getBoundFU().findParameter( "WIDTH" );
                        if ( widthParam == null ) return null;

                        // getBits encodes the constant for the target type at the unit's WIDTH,
                        // and the range test below applies to this encoded value rather than to
                        // the original constant.
                        value = constantValue.getBits( targetType, widthParam.getValue() );
                    } catch ( Exception e ) {
                        return null;
                    }

                    // The value must be in the range -( 2^31-1 ) <= value
                    // <= 2^31-1. Check that the bigint value is within range for vhdl.
                    if ( value.subtract( vhdlIntMax ).signum() <= 0 &&
                            value.subtract( vhdlIntMin ).signum() >= 0 )
                    {
                        return new Pair<BigInteger, VariantNumber>( value, constantValue );
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the module and drops any still-listed unit that has an operation whose method's reset
     * load is exactly "0".
     */
    class ConflictFindVisitor extends DefaultCdfgVisitor
    {
        public Object visitCdfgOp( ICdfgOp op )
        {
            FunctionUnit boundFu = op.getBoundFU();

            if ( boundFu == null)
            {
                return null;
            }

            // Units that are already dropped are skipped, so the method is looked up only for ops
            // on listed units.
            if ( !firstOpForFu.containsKey( boundFu ))
            {
                return null;
            }

            FUMethod fum = op.getMethod().getMethod();
            String resetParam = fum.getTemplate().getResetLoad();
            if ( resetParam != null && resetParam.equals( "0" ) )
            {
                firstOpForFu.remove( boundFu );
            }

            return null;
        }
    }

    /**
     * Collects, per thread, the first op on each unit in the entry block of each overlay, and
     * keeps a unit only when exactly one overlay of that thread uses it there.
     */
    class FirstOperationVisitor extends DefaultCdfgVisitor
    {
        /**
         * Reset for each overlay and filled by the visitCdfgOp callback, where the first op seen
         * for a unit wins.
         */
        private Map<FunctionUnit, ICdfgOp> usedInFunc;

        public Object visitCdfgModule( ICdfgModule module )
        {
            for ( ICdfgThread thread: module.getThreads() )
            {
                Map<FunctionUnit, ICdfgOp> usedInThread = new HashMap<FunctionUnit, ICdfgOp>();

                for ( ICdfgFunc overlay: thread.getOverlays() )
                {
                    usedInFunc = new HashMap<FunctionUnit, ICdfgOp>();
                    visitCdfgFunc( overlay );

                    for ( FunctionUnit fu: usedInFunc.keySet() )
                    {
                        // A unit seen in two overlays of one thread gets null, which marks it as
                        // ambiguous, and later overlays keep it null; for example, a unit used in
                        // overlays A and B ends as null and is not listed.
                        if ( usedInThread.containsKey( fu ) )
                        {
                            usedInThread.put( fu, null );
                        }
                        else
                        {
                            usedInThread.put( fu, usedInFunc.get( fu ) );
                        }
                    }
                }

                // Only non-null units are copied into firstOpForFu, and an entry from an earlier
                // thread is replaced by a later thread's op for the same unit.
                for ( FunctionUnit fu: usedInThread.keySet() )
                {
                    ICdfgOp op = usedInThread.get( fu );
                    if ( op != null ) {
                        firstOpForFu.put( fu, op );
                    }
                }
            }

            return null;
        }

        public Object visitCdfgFunc( ICdfgFunc func )
        {
            // Only interested in the first block of the function
            ICfgNode node = func.getRootNode();
            if ( node == null )
            {
                return null;
            }

            // A root block with incoming edges can be entered again, so such a function
            // contributes no ops at all.
            if ( node.getInEdgeCount() > 0 )
            {
                // re-entrant first block, fail
                return null;
            }

            visitCfgNode( node );

            return null;
        }

        public Object visitCdfgStmt( ICdfgStmt stmt )
        {
            // Ops are visited in the order getOpsInOrder returns, and that order decides which op
            // counts as first.
            ICdfgOp[] ops = stmt.getOpsInOrder();
            for ( ICdfgOp op: ops )
            {
                visitCdfgOp( op );
            }

            return null;
        }

        public Object visitCdfgOp( ICdfgOp op )
        {
            FunctionUnit boundFu = op.getBoundFU();

            // ops without a bound function unit are ignored
            if ( boundFu == null )
            {
                return null;
            }

            // Only the first op per unit in this function is kept; later ops on the same unit are
            // ignored.
            if ( !usedInFunc.containsKey( boundFu ) )
            {
                usedInFunc.put( boundFu, op );
            }
            return null;
        }
    }
}
