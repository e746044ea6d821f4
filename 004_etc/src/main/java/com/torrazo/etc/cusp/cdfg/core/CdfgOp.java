/*
 * CdfgOp is one operation node in a control/data flow graph. It holds the operation kind and its
 * display text, the symbol-table function entry that computes it, ordered in- and out-edge lists,
 * target variables (plain or SSA), an optional bound function unit, its owning statement and its
 * in-block issue and completion time steps. Edge lists change only through the underscore-prefixed
 * hooks or through the bulk removal methods. Schedule length, purity and side effects are all
 * worked out from the function entry and the bound unit, so binding must come before
 * getScheduleLength is called on most ops.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Class representing an operation. There is no semantic checking of
 * operations.
 */
public class CdfgOp
    extends
    CdfgAttributed
    implements
    ICdfgOp
{
    /**
     * Empty target array used by ops without targets
     */
    public static final CdfgVariable[] NO_TARGETS =
        new CdfgVariable[] {};
    /**
     * A string representing this operation.
     */
    private String _text;
    /**
     * The ClangOpKind this operation implements.
     */
    private ClangOpKind clangOp;
    /**
     * A function with a set of machine resources that may be used to calculate
     * the effect of this operation.
     */
    private SymbolTableFunctionEntry _method;
    /**
     * Set of in-edges
     */
    private LinkedList<ICdfgEdge> _inEdges;
    /**
     * Set of out-edges
     */
    private LinkedList<ICdfgEdge> _outEdges;
    /**
     * Unique name for the operation
     */
    private String _id;
    /**
     * Variables that the operation modifies. Empty if the operation has no
     * target.
     */
    private CdfgVariable[] targets = NO_TARGETS;
    /**
     * Original variables that the targets may be ssa variables of.
     */
    private CdfgVariable[] origTargets = null;
    /**
     * Location in input source code from which this operation originated
     */
    private Location _location;
    /**
     * Function Unit that this operation is/would be bound to. Can be null.
     */
    private FunctionUnit _boundFU;
    /**
     * Statement which this operation is part of.
     */
    private ICdfgStmt _stmt;
    /**
     * Where the operation was created, if recorded.
     */
    private StackTraceElement[] _creationStackTrace;
    /**
     * The number of clock cycles from the start of the block when this operation
     * should be issued.
     */
    private int _issueTimeStepInBlock;
    /**
     * The number of clock cycles from the start of the block when this operation
     * completes.
     */
    private int _completeTimeStepInBlock;

    /**
     * Default constructor.
     */
    public CdfgOp() {
        // Placeholder text held until setClangOp supplies the real text; toString prints whatever
        // is stored here.
        _text = "Not Initialized";
        clangOp = null;
        // The id is drawn from the same global counter used for statements, so op and statement
        // numbers never repeat; setId can replace it.
        _id = "op_" + CuspFlowState.getNextStmtId();
        _inEdges = new LinkedList<ICdfgEdge>();
        _outEdges = new LinkedList<ICdfgEdge>();
        // Both time steps stay -1 until their setters are called.
        _issueTimeStepInBlock = -1;
        _completeTimeStepInBlock = -1;
    };

    /** {@inheritDoc} */
    public String getString() {
        return _text;
    }

    /** {@inheritDoc} */
    public ClangOpKind getClangOp() {
        return clangOp;
    }

    /** {@inheritDoc} */
    public void setClangOp(ClangOpKind clangOp) {
        // Uses the kind's own name as the display text, so clangOp must not be null.
        setClangOp(clangOp, clangOp.getName());
    }

    @Override
    public void setClangOp(ClangOpKind clangOp,
                                      String text) {
        this.clangOp = clangOp;
        _text = text;
    }
    /** {@inheritDoc} */
    public SymbolTableFunctionEntry getMethod() {
        return _method;
    }

    /** {@inheritDoc} */
    public void setMethod(SymbolTableFunctionEntry m) {
        _method = m;
    }

    /** {@inheritDoc} */
    public ICdfgEdge[] getOutEdges() {
        // Returns a fresh array copy, so callers may remove edges while looping over it; the
        // array's runtime type is CdfgEdge[].
        return _outEdges.toArray(new CdfgEdge[0]);
    }

    /** {@inheritDoc} */
    public Iterable<ICdfgEdge> getOutEdgesIterable() {
        // Returns the live list; changing the edges while iterating it makes the LinkedList
        // iterator throw ConcurrentModificationException.
        return _outEdges;
    }

    /** {@inheritDoc} */
    public int getOutEdgeCount() {
        return _outEdges.size();
    }

    /** {@inheritDoc} */
    public ICdfgEdge[] getInEdges() {
        return _inEdges.toArray(new CdfgEdge[0]);
    }

    /** {@inheritDoc} */
    public Iterable<ICdfgEdge> getInEdgesIterable() {
        return _inEdges;
    }

    /** {@inheritDoc} */
    public int getInEdgeCount() {
        return _inEdges.size();
    }

    /** {@inheritDoc} */
    public ICdfgEdge getInEdge(ICdfgEdgeKind kind, int n) {
        // n is a zero-based count among in-edges of the given kind only, in list order. With kinds
        // [A, B, A], getInEdge(A, 1) returns the third edge and getInEdge(A, 2) returns null.
        int index = 0;
        for (ICdfgEdge e: _inEdges)
            if (e.getKind() == kind)
                if (index++ == n)
                    return e;
        return null;
    }

    /** {@inheritDoc} */
    public void removeInEdges() {
        // The loop ends only because each edge's remove() takes itself out of this list; it always
        // removes the current first element.
        while (_inEdges.size() > 0)
            _inEdges.getFirst().remove();
    }

    /** {@inheritDoc} */
    public void removeOutEdges() {
        while (_outEdges.size() > 0)
            _outEdges.getFirst().remove();
    }

    /** {@inheritDoc} */
    public String getId() {
        return _id;
    }

    /** {@inheritDoc} */
    public void setId(String id) {
        _id = id;
    }

    /** {@inheritDoc} */
    @Deprecated
    public CdfgVariable getTarget() {
        // Zero targets gives null and one target gives that target; more than one throws instead
        // of silently picking one.
        if (targets.length == 0)
            return null;
        if (targets.length != 1)
            throw new CuspInternalError(
                "Use getTargets to be able to cope with multiple targets");
        return targets[0];
    }

    /** {@inheritDoc} */
    public CdfgVariable[] getTargets() {
        return targets;
    }

    /** {@inheritDoc} */
    public void setTarget(CdfgVariable t) {
        // A null target becomes the shared empty array; the cached original targets are dropped
        // because they no longer match.
        targets = t == null ? NO_TARGETS : new CdfgVariable[] {t};
        origTargets =  null;
    }

    /** {@inheritDoc} */
    public void setTargets(CdfgVariable[] t) {
        targets = t != null ? t : NO_TARGETS;
        origTargets =  null;
    }

    /** {@inheritDoc} */
    public void maintainSsa() {
        // With no targets there is nothing to rename and the out-edges are left as they are.
        if (targets.length == 0)
            return;

        // for target, get the ssa-var
        Map<CdfgVariable, CdfgVariable> varMap =
            new LinkedHashMap<CdfgVariable, CdfgVariable>(targets.length);
        for (CdfgVariable target : targets) {
            // Targets that are already SSA are kept; each plain target gets a new SSA variable
            // built from it.
            CdfgVariable ssaVar = target.isSSAVar() ? target : new CdfgVariable(target);
            varMap.put(target, ssaVar);
        }
        setTargets(varMap.values().toArray(new CdfgVariable[varMap.size()]));
        // if there are any out-edges, fix their SSA-vars
        for (ICdfgEdge edge : getOutEdges()) {
            CdfgVariable ssaVar = varMap.get(edge.getOriginalVariable());
            if (ssaVar != null)
                edge.setSSAVariable(ssaVar);
        }
    }

    /** {@inheritDoc} */
    @Deprecated
    public CdfgVariable getOriginalTarget() {
        CdfgVariable t = getTarget();
        if (t != null && t.isSSAVar())
            return t.getOriginalVar();
        return t;
    }

    /** {@inheritDoc} */
    @Deprecated
    public CdfgVariable[] getOriginalTargets() {
        // This identity check only catches the shared empty array; any other empty array goes
        // through the loop and yields an empty result.
        if (targets == NO_TARGETS)
            return NO_TARGETS;
        // The result is rebuilt on every call, and the new array is also stored in origTargets.
        origTargets = new CdfgVariable[targets.length];
        for (int i=0; i<targets.length; ++i) {
            CdfgVariable t = targets[i];
            if (t.isSSAVar())
                t =  t.getOriginalVar();
            origTargets[i] = t;
        }
        return origTargets;
    }

    /** {@inheritDoc} */
    public void setOriginalTarget(CdfgVariable t) {
        // Only a plain variable or null is accepted here; SSA variables must go through
        // setSSATarget.
        if (t != null && t.isSSAVar())
            throw new CuspInternalError(
                "Use setSSATarget() to set the SSA Variable");
        setTarget(t);
    }


    /** {@inheritDoc} */
    public ICdfgOpStyle getStyle() {
        return clangOp.getStyle();
    }

    /** {@inheritDoc} */
    public void setSSATarget(CdfgVariable t) {
        // A non-null argument must be an SSA variable and becomes the sole target. With null, an
        // SSA first target is replaced by its original variable, and otherwise the targets stay
        // unchanged.
        if (t != null && !t.isSSAVar())
            throw new CuspInternalError(
                "Use setTarget() to set the user variable");
        if(t != null)
        {
        	targets =  new CdfgVariable[]{t};
        }
        else if(targets != null && targets.length > 0 && targets[0].isSSAVar())
        {
        	targets =  new CdfgVariable[]{targets[0].getOriginalVar()};
        }
        origTargets =  null;
    }

    /** {@inheritDoc} */
    @Deprecated
    public CdfgVariable getSSATarget() {
        CdfgVariable t = getTarget();
        if (t != null && t.isSSAVar())
            return t;
        return null;
    }

    /** {@inheritDoc} */
    public CdfgVariable[] getSsaTargets() {
        // Fails on the first plain variable it finds; with no targets it returns the empty array.
        for (CdfgVariable t : targets)
            if (!t.isSSAVar())
                    throw new CuspInternalError(
                        "Non-ssa variable attached to operation when SSA only expected");
        return targets;
    }

    /** {@inheritDoc} */
    public Location getLocation() {
        return _location;
    }

    /** {@inheritDoc} */
    public void setLocation(Location l) {
        _location = l;
    }

    /** {@inheritDoc} */
    public FunctionUnit getBoundFU() {
        return _boundFU;
    }

    /** {@inheritDoc} */
    public void setBoundFU(FunctionUnit fu) {
        _boundFU = fu;
    }

    /** {@inheritDoc} */
    public void removeDFAEdges() {
        // The index moves on only when an edge is kept, so the edge that shifts into slot i after
        // a removal is checked too. Only this op's lists are changed; the edges are not removed
        // from the ops at their other ends.
        for (int i=0; i<_inEdges.size(); ) {
            if (_inEdges.get(i).isDFA())
                _inEdges.remove(i);
            else
                ++i;
        }
        for (int i=0; i<_outEdges.size(); ) {
            if (_outEdges.get(i).isDFA())
                _outEdges.remove(i);
            else
                ++i;
        }
    }

    /** {@inheritDoc} */
    public ICdfgStmt getStmt() {
        return _stmt;
    }

    /** {@inheritDoc} */
    public void setStmt(ICdfgStmt s) {
        _stmt = s;
    }

    /** {@inheritDoc} */
    public CdfgType getType() {
        // Needs a method to be set, since the type comes from its return type.
        return _method.getReturnType();
    }

    /** {@inheritDoc} */
    public ICdfgOp copy(Map<CdfgVariable, CdfgVariable> replacements) {
        //Create new empty op
        ICdfgOp op = new CdfgOp();

        // The copy has a fresh id from the constructor and no edges. Its time steps stay at -1
        // because they are not copied.
        op.setBoundFU(getBoundFU());
        op.setLocation(getLocation());
        op.setMethod(getMethod());
        CdfgVariable[] newTargets;
        if (targets.length > 0) {
            newTargets = new CdfgVariable[targets.length];
            int targetIndex = 0;
            for (CdfgVariable target : targets) {
                // Each target is swapped for its entry in replacements if it has one. For example,
                // with {x→y}, targets [x, z] become [y, z]; a null map keeps every target.
                CdfgVariable newTarget =
                    replacements == null ? null : replacements.get(target);
                if (newTarget == null)
                    newTarget = target;
                newTargets[targetIndex] = newTarget;
                targetIndex++;
            }
        } else {
            newTargets = NO_TARGETS;
        }
        op.setTargets(newTargets);

        op.setStmt(getStmt());
        // The text is copied as well as the kind, so a custom display text survives the copy.
        op.setClangOp(getClangOp(), getString());

        // Attributes are copied from this op's attribute set onto the new op.
        op.copyAttribs(getAttribs());

        return op;
    }

    /** {@inheritDoc} */
    public void changeReturnType(CdfgType returnType) {
        // Derives a new entry with the changed return type and registers it with the bound unit,
        // if there is one. It is then registered with the entry's own unit, and whatever entry
        // that returns is stored on this op.
        SymbolTableFunctionEntry func =
            getMethod().changeReturnType(returnType);
        if (getBoundFU() != null) {
            func = getBoundFU().addMethod(func);
        }
        func = func.getFU().addMethod(func);
        setMethod(func);
   }

    /** {@inheritDoc} */
    public void changeArgType(CdfgType argType, int arg) {
        // Same registration sequence as changeReturnType, but for the type of argument number arg.
        SymbolTableFunctionEntry func = getMethod().changeArgType(arg, argType);
        if (getBoundFU() != null) {
            func = getBoundFU().addMethod(func);
        }
        func = func.getFU().addMethod(func);
        setMethod(func);
    }

    /** {@inheritDoc} */
    public void printCreationStackTrace() {
        System.err.println("Creation Stack Trace for CdfgOp " + getId());
        // A note is printed instead of frames when no creation trace was recorded.
        if (_creationStackTrace == null) {
            System.err.println("No stack trace Available");
        } else {
            for (StackTraceElement stackTraceElement : _creationStackTrace)
                System.err.println("\tat " + stackTraceElement);
        }
    }

    /** {@inheritDoc} */
    public boolean isTreePure() {
        // Purity is recursive: this op's method and the ops that produce all its inputs,
        // transitively, must be pure. In-edges with no producer are skipped.
        if (!getMethod().isPure())
            return false;

        for (ICdfgEdge inEdge : getInEdgesIterable()) {
            ICdfgOp op = inEdge.getProducer();
            if (op != null && !op.isTreePure())
                return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    public boolean isStraightCast() {
            // A cast counts as straight when its return type equals its first argument type, so it
            // does not change the value's type.
            if (!getClangOp().isCast())
                return false;

            SymbolTableFunctionEntry meth = getMethod();
            return meth.getReturnType().equals(meth.getArgType(0));
        }

    /** {@inheritDoc} */
    public void applyAttribToTree(ICdfgAttributed.Kind key, String value) {
        // Sets the attribute here first, then each in-edge carries it on down the input tree.
        setAttrib(key, value);
        for (ICdfgEdge in : getInEdgesIterable())
            in.applyAttribToTree(key, value);
    }

    /* (non-Javadoc)
     * @see com.torrazo.etc.cusp.cdfg.model.ICdfgOp#getCompletionTimeStepInBlock()
     */
    public int getCompletionTimeStepInBlock() {
        return _completeTimeStepInBlock;
    }

    /* (non-Javadoc)
     * @see com.torrazo.etc.cusp.cdfg.model.ICdfgOp#getIssueTimeStepInBlock()
     */
    public int getIssueTimeStepInBlock() {
        return _issueTimeStepInBlock;
    }

    /* (non-Javadoc)
     * @see com.torrazo.etc.cusp.cdfg.model.ICdfgOp#setCompletionTimeStepInBlock(int)
     */
    public void setCompletionTimeStepInBlock(int step) {
        _completeTimeStepInBlock = step;
    }

    /* (non-Javadoc)
     * @see com.torrazo.etc.cusp.cdfg.model.ICdfgOp#setIssueTimeStepInBlock(int)
     */
    public void setIssueTimeStepInBlock(int step) {
        _issueTimeStepInBlock = step;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Builds text such as "add(a, b)" from the op text and the strings of its TDATA and TCOND
        // in-edges, skipping null strings; with no such edges the result is "add()".
        StringBuffer sb = new StringBuffer();

        sb.append(_text);
        sb.append('(');
        boolean hasChildren = false;
        for (ICdfgEdge edge : _inEdges) {
            if (edge.getKind() != ICdfgEdgeKind.TDATA &&
                edge.getKind() != ICdfgEdgeKind.TCOND)
                continue;
            String s = edge.toString();
            if (s == null)
                continue;
            hasChildren = true;
            sb.append(s);
            sb.append(", ");
        }
        if (hasChildren)
            sb.setLength(sb.length() - 2);
        sb.append(')');
        return sb.toString();
    }

    public int getScheduleLength() {
        // Unbound ops have a length only in a few cases. An ASSIGN or SCALAR_INIT whose first
        // target is a wire has length 0, and so do wire and barrier styles; any other unbound op
        // throws.
        if (_boundFU == null) {
            if ((clangOp == ClangOpKind.ASSIGN ||
                clangOp == ClangOpKind.SCALAR_INIT) &&
                targets[0].isWire())
                return 0;
            ICdfgOpStyle style = clangOp.getStyle();
            if (style == ICdfgOpStyle.WIRE ||
                style == ICdfgOpStyle.BARRIER0 ||
                style == ICdfgOpStyle.BARRIER1 ||
                style == ICdfgOpStyle.MODULOBARRIER)
                return 0;
            throw new CuspInternalError(
                "This function can only be called after binding."
            );
        }
        // The FUMethod stored on the function entry is used first; if it is absent, the bound
        // unit's method is looked up by the operation name.
        FUMethod method = _method.getMethod();
        if (method == null) {
            // Not set on the op, so look it up in the FU's set of methods.
            method = _boundFU.findMethod(clangOp.getName());
        }
        // The length is taken from the first usable resource; with no usable resources the op
        // takes zero cycles.
        FUResource[] fur = method.findUsableResources();
        if (fur == null || fur.length == 0)
            return 0;
        return method.getMethodResource(fur[0]).getLength();
    }

    @Override
    public boolean isCombinational() {
        // Zero schedule length means combinational, so this throws for the same unbound ops that
        // getScheduleLength rejects.
        return getScheduleLength() == 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasSideEffects() {
        // No method, or an impure one, counts as a side effect, and so does writing any volatile
        // target.
        if (_method == null || !_method.isPure())
            return true;
        for (CdfgVariable target : getTargets())
            if (target.isVolatile())
                return true;
        return false;
    }
    
    /** {@inheritDoc} */
    public void makeRoot() {
        // If this op is not already its statement's root, its tree moves into a new statement
        // inserted before the current one at this op's location.
        if (_stmt.getRootOp() != this)
            _stmt.moveTree(this,
                           _stmt.getNode().
                           newStmtBefore(_stmt,
                                         _location));
    }

    /** {@inheritDoc} */
    @Override
    public void _addInEdge(ICdfgEdge e) {
        // Appends at the end; list order sets the indices used by getInEdge and the argument order
        // printed by toString.
        _inEdges.add(e);
    }

    /** {@inheritDoc} */
    @Override
    public void _addOutEdge(ICdfgEdge edge) {
        _outEdges.add(edge);
    }

    /** {@inheritDoc} */
    @Override
    public void _removeInEdge(ICdfgEdge inEdge) {
        _inEdges.remove(inEdge);
    }

    /** {@inheritDoc} */
    @Override
    public void _removeOutEdge(ICdfgEdge outEdge) {
        _outEdges.remove(outEdge);
    }

    /** {@inheritDoc} */
    @Override
    public void _setInEdge(ICdfgEdge fromEdge, ICdfgEdge toEdge) {
        // Replaces the edge in place so its position stays the same; if fromEdge is not present,
        // nothing changes.
        int n = _inEdges.indexOf(fromEdge);
        if (n >= 0)
            _inEdges.set(n, toEdge);
    }

    /** {@inheritDoc} */
    @Override
    public void _setOutEdge(ICdfgEdge fromEdge, ICdfgEdge toEdge) {
        // Same in-place replacement as _setInEdge, applied to the out-edge list.
        int n = _outEdges.indexOf(fromEdge);
        if (n >= 0)
            _outEdges.set(n, toEdge);
    }
}
