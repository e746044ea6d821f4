package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.Map;

/**
 * An implementation class of the ICdfgEdge interface.
 */
public class CdfgEdge extends CdfgAttributed implements ICdfgEdge {

    private ICdfgOp _producer = null;

    private ICdfgOp _consumer = null;

    /**
     * A new edge is UNDEF until a constructor or setKind assigns a kind.
     */
    private ICdfgEdgeKind _kind = ICdfgEdgeKind.UNDEF; // The type of the edge:
    // data, memory or
    // control

    private CdfgVariable _variable = null; // The variable (if any) associated with this edge

    private String _id;

    /**
     * Both distances use -1 for "not set"; isLoopCarried is true only for a max distance of 1 or
     * more.
     */
    private int _minIniDist = -1;

    private int _maxIterDist = -1; // how many consecutive iterations, does this op feed itself
    // ( where the first iteration is consecutive )

    private Location _location = null; // The location that corresponds to this edge

    private boolean _dfa = false;

    private VariantNumber _constantValue = null; // constant value carried by this edge, if any

    private int _stageNumForValue = 0;

    public CdfgEdge() {
        // Ids come from the flow-wide counter, so each edge gets a distinct "_cdfgEdge_N" unless
        // setId overrides it.
        _id = "_cdfgEdge_" + CuspFlowState.getNextDataEdgeId();
    }

    public CdfgEdge(ICdfgOp producer, ICdfgOp consumer, ICdfgEdgeKind type) {
        this();
        this._kind = type;
        // Producer and consumer are linked through changeProducer and changeConsumer so the ops'
        // edge lists stay in step with this edge.
        changeProducer(producer);
        changeConsumer(consumer);
    }

    /** 
     * Constructor to create an edge with the supplied consumer. The value
     * specifies what the producer for this edge is, and also defines if it is
     * a variable, or a constant value that can be used. If the value is an
     * operation, then the edge is initialised with the operation as the
     * producer, and associated with its target variable if it has exactly one.
     */
    public CdfgEdge(ICdfgValue value, ICdfgOp consumer, Location location) {
        this();
        // check type of value, to work out what the edge carries
        if (value instanceof CdfgVariable) {
            this.setVariable((CdfgVariable) value);
        } else if (value instanceof VariantNumber) {
            this.setConstantValue((VariantNumber) value);
        } else if (value instanceof ICdfgOp) {
            changeProducer((ICdfgOp) value);
            // set the variable to be the only target of the op
            if (this._producer.getTargets().length == 1) {
                this.setVariable(this._producer.getTargets()[0]);
            }
        } else if (value != null) {
            throw new CuspInternalError("The edge value is " + value
                    + ", but it must be a variable, a constant or an operation.");
        }
        this.setKind(ICdfgEdgeKind.TDATA);
        this.setLocation(location);

        // Attached last, after the kind and location are set.
        changeConsumer(consumer);
    }

    public ICdfgOp getConsumer() {
        return _consumer;
    }

    public ICdfgOp getProducer() {
        return _producer;
    }

    public void changeProducer(ICdfgOp producer) {
        if (_producer != null) {
            _producer._removeOutEdge(this);
        }
        _producer = producer;
        if (_producer != null) {
            _producer._addOutEdge(this);
        }
    }

    public void changeConsumer(ICdfgOp consumer) {
        if (_consumer != null) {
            _consumer._removeInEdge(this);
        }
        _consumer = consumer;
        if (_consumer != null) {
            _consumer._addInEdge(this);
        }
    }

    /**
     * Takes over edge's slot in the producer's out-edge list, then detaches edge from that
     * producer so the producer refers only to this edge.
     */
    public void replaceAtProducer(ICdfgEdge edge) {
        if (_producer != null) {
            _producer._removeOutEdge(this);
        }
        _producer = edge.getProducer();
        if (_producer != null) {
            _producer._setOutEdge(edge, this);
            edge.changeProducer(null);
        }
    }

    public void replaceAtConsumer(ICdfgEdge edge) {
        if (_consumer != null) {
            _consumer._removeInEdge(this);
        }
        _consumer = edge.getConsumer();
        if (_consumer != null) {
            _consumer._setInEdge(edge, this);
            edge.changeConsumer(null);
        }
    }

    /**
     * Live-in and live-out records of the node are dropped before unlinking, since the op's
     * statement is needed to find that node.
     */
    public void remove() {
        if (_producer != null) {
            if (_producer.getStmt() != null && _producer.getStmt().getNode() != null) {
                _producer.getStmt().getNode().removeLiveOutEdge(this);
            }
            changeProducer(null);
        }
        if (_consumer != null) {
            if (_consumer.getStmt() != null && _consumer.getStmt().getNode() != null) {
                _consumer.getStmt().getNode().removeLiveInEdge(this);
            }
            changeConsumer(null);
        }
    }

    public ICdfgEdgeKind getKind() {
        return _kind;
    }

    public void setKind(ICdfgEdgeKind type) {
        _kind = type;
    }

    public String getId() {
        return _id;
    }

    public void setId(String string) {
        _id = string;
    }

    public CdfgVariable getVariable() {
        return this._variable;
    }

    public void setVariable(CdfgVariable entry) {
        this._variable = entry;
    }

    public CdfgVariable getOriginalVariable() {
        // For an SSA variable this yields the variable it was derived from; otherwise the stored
        // variable itself.
        return this._variable != null && this._variable.isSSAVar() ? this._variable.getOriginalVar() : this._variable;
    }

    public void setOriginalVariable(CdfgVariable entry) {
        if (entry != null && entry.isSSAVar()) {
            throw new CuspInternalError("Use setSSAVariable() to set the SSA variable");
        }
        this.setVariable(entry);
    }

    /**
     * A null argument clears only an SSA variable, reverting to its original; a plain variable is
     * kept.
     */
    public void setSSAVariable(CdfgVariable ssa) {
        if (ssa != null && !ssa.isSSAVar()) {
            throw new CuspInternalError("Use setVariable() to set the user variable");
        }
        if (ssa != null) {
            this.setVariable(ssa);
        } else if (this._variable != null && this._variable.isSSAVar()) {
            this.setVariable(this._variable.getOriginalVar());
        }
    }

    public CdfgVariable getSSAVariable() {
        return this._variable != null && this._variable.isSSAVar() ? this._variable : null;
    }

    public int getMaxIterDist() {
        return this._maxIterDist;
    }

    public boolean isLoopCarried() {
        return _maxIterDist >= 1;
    }

    public int getMinIniDist() {
        return this._minIniDist;
    }

    public void setMaxIterDist(int i) {
        this._maxIterDist = i;
    }

    public void setMinIniDist(int i) {
        this._minIniDist = i;
    }

    public Location getLocation() {
        return this._location;
    }

    public void setLocation(Location l) {
        this._location = l;
    }

    public boolean isDFA() {
        return this._dfa;
    }

    public void setDFA(boolean t) {
        this._dfa = t;
    }

    public ICdfgEdge copy(Map<CdfgVariable, CdfgVariable> replacements) {
        // The copy is wired to the same producer and consumer, so both ops gain an extra edge.
        ICdfgEdge edg = new CdfgEdge(getProducer(), getConsumer(), getKind());
        edg.setDFA(isDFA());
        edg.setLocation(getLocation());
        edg.setMaxIterDist(getMaxIterDist());
        edg.setMinIniDist(getMinIniDist());
        edg.setConstantValue(getConstantValue());
        CdfgVariable originalVariable = getOriginalVariable();
        CdfgVariable ssaVariable = getSSAVariable();
        if (replacements != null) {
            if (originalVariable != null) {
                CdfgVariable newOriginalVariable = replacements.get(originalVariable);
                if (newOriginalVariable != null) {
                    originalVariable = newOriginalVariable;
                }
            }
            if (ssaVariable != null) {
                CdfgVariable newSSAVariable = replacements.get(ssaVariable);
                if (newSSAVariable != null) {
                    ssaVariable = newSSAVariable;
                }
            }
        }

        // Original is set first, then SSA overrides it when present; reversing the order would
        // drop the SSA variable.
        edg.setOriginalVariable(originalVariable);
        edg.setSSAVariable(ssaVariable);

        edg.copyAttribs(getAttribs());
        edg.setStageNumForValue(getStageNumForValue());

        return edg;
    }

    public VariantNumber getConstantValue() {
        return _constantValue;
    }

    public void setConstantValue(VariantNumber v) {
        _constantValue = v;
    }

    public void applyAttribToTree(ICdfgAttributed.Kind key, String value) {
        setAttrib(key, value);

        if (getProducer() != null) {
            getProducer().applyAttribToTree(key, value);
        }
    }

    public void setStageNumForValue(int stagNum) {
        _stageNumForValue = stagNum;
    }

    public int getStageNumForValue() {
        return _stageNumForValue;
    }

    @Override
    public String toString() {

        String constantSuffix = _constantValue != null ? "{=" + _constantValue.toString() + "}" : "";

        if (_producer != null) {
            return _producer.toString() + constantSuffix;
        }
        if (_variable != null) {
            return _variable.toString() + constantSuffix;
        }
        if (_constantValue != null) {
            return _constantValue.toString();
        }
        return null;
    }

    public CdfgType getType() {
        if (getKind() == ICdfgEdgeKind.TCOND) {
            // Special case
            return BasicType.BOOL;
        }
        // If this edge is an input to a function call then return the type
        // of the corresponding parameter for the function call
        if (_consumer != null) {
            SymbolTableFunctionEntry method = _consumer.getMethod();
            // i counts only TDATA and MEM in-edges, so it matches the argument position; other
            // kinds are skipped.
            int i = 0;
            if (method != null) {
                for (ICdfgEdge consEdge : _consumer.getInEdgesIterable()) {
                    if (consEdge.getKind() != ICdfgEdgeKind.TDATA && consEdge.getKind() != ICdfgEdgeKind.MEM) {
                        continue;
                    }
                    CdfgType[] types = method.getArgTypes();
                    if (consEdge == this && i < types.length) {
                        return types[i];
                    } 
                    i++;
                }
            }
        }
        // If we're an output from a function call then return the return type
        // for the call
        if (_producer != null) {
            SymbolTableFunctionEntry method = _producer.getMethod();
             // An edge whose producer has a method returns its return type here; a producer
             // without one falls through to the variable and constant cases below.
             if (method != null) {
                 return method.getReturnType();
             }
        }
        if (_variable != null) {
            return _variable.getType();
        }
        if (_constantValue != null) {
            return _constantValue.getType();
        }

        return null;
    }

    public ICdfgEdge lookThroughWires() {
        ICdfgEdge edge = this;
        while (true) {
            ICdfgOp producer = edge.getProducer();
            // Follows chains of assignments whose target is a wire, stopping at the first non-wire
            // producer or an assign with no data input.
            if (producer != null && producer.getClangOp() == ClangOpKind.ASSIGN && producer.getTargets()[0].isWire()) {
                // This is only a wire, so we should find the single producer coming into the assign
                // and look back from there
                ICdfgEdge wireEdge = null;
                for (ICdfgEdge inEdge : producer.getInEdgesIterable()) {
                    if (inEdge.getKind().isDataEdge()) {
                        // Only the first data in-edge of the wire assignment is followed.
                        wireEdge = inEdge;
                        break;
                    }
                }
                if (wireEdge == null) {
                    break;
                } else {
                    edge = wireEdge;
                }
            } else {
                // There is no producer, or the producer is not a wire assignment
                break;
            }
        }

        return edge;
    }
    
}
