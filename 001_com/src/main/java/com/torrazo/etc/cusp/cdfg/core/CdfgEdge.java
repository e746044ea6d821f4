package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

/**
 * An implementation of the ICdfgEdge interface that contains all the
 * necessary data structures to create and manipulate a Control and Data Flow Graph Edge.
 */
public class CdfgEdge extends CdfgAttributed implements ICdfgEdge {
    /**
     * Shared by every edge and unsynchronized; the first edge gets "_cdfgEdge_100".
     */
    private static int _cnt = 100;

    private ICdfgOp _producer = null;
    private ICdfgOp _consumer = null;
    /**
     * Edges made with the no-argument constructor keep type 5 until setType is called.
     */
    private int _type = 5;
    private SymbolTableVarEntry _value; // variable type entry in the symbole table
    private String _id;
    // minimal initiation distance between the producer and consumer of a value
    private int _minIniDist = -1;
    // maximal iteration distance between the producer and consumer of a value
    private int _maxIterDist = -1;
    // object of the value of SSA entry in the symbole table
    private SymbolTableSSAEntry _ssaVal;
    // the code location
    private Location _location;
    // flag that indicates if true dependency or not
    private boolean _dfa = false;
    private VariantNumber _constantValue;
    private int _stageNumForValue;


    public boolean isLoopCarried() {
        // Both distances start at -1, so an edge is only loop-carried once a max iteration
        // distance of 1 or more has been set.
        return (_maxIterDist >= 1);
    }

    /**
     * Constructor
     */
    public CdfgEdge() {
        // Edge operations have a null source and destination
        _value = null;
        _ssaVal = null;
        _id = "_cdfgEdge_" + _cnt++;
    }

    /**
     * Creates a new Edge with given producer and consumer and of the given type.
     * <p/>
     *
     * @param producer The operation that produced the value
     * @param consumer The operation that is using the value
     * @param type     The type of the operation
     */
    public CdfgEdge(ICdfgOp producer, ICdfgOp consumer, int type) {
        this();
        _type = type;
        setProducer(producer);
        setConsumer(consumer);
        // Registers the edge with both operations, so both must be non-null here or a
        // NullPointerException is thrown after the fields are set.
        consumer.addInEdge(this);
        producer.addOutEdge(this);
    }

    /**
     * Creates an variable type edge with given value and consumer.
     * <p/>
     *
     * @param value    The involved value
     * @param consumer The operation that is using the value
     */
    public CdfgEdge(SymbolTableVarEntry value, ICdfgOp consumer) {
        this();
        // Variable edges are type 0 with no producer, so applyAttribToTree stops at this edge.
        _type = 0;
        setConsumer(consumer);
        consumer.addInEdge(this);
        _value = value;
        // since this edge represents a variable entry, don't have to bind together a producer operation
    }

    /**
     * Returns the consumer operation of this Edge
     * <p/>
     *
     * @return The object of ICdfgOp interface, which is the consumer of this edge
     */
    public ICdfgOp getConsumer() {
        return _consumer;
    }

    /**
     * Returns the producer operation of this Edge
     * <p/>
     *
     * @return The object of ICdfgOp, which is the producer of this edge
     */
    public ICdfgOp getProducer() {
        return _producer;
    }

    /**
     * Sets the consumer of this edge
     * <p/>
     *
     * @param op The object of ICdfgOp, which is the consumer of this edge
     */
    public void setConsumer(ICdfgOp op) {
        _consumer = op;
    }

    /**
     * Sets the producer of this Edge
     * <p/>
     *
     * @param op The object of ICdfgOp, which is the producer of this edge
     */
    public void setProducer(ICdfgOp op) {
        _producer = op;
    }

    /**
     * Returns the TYPE of the edge: DATA, SSA, CONTROL, etc.
     * <p/>
     *
     * @return the type of the edge
     */
    public int getType() {
        return _type;
    }

    /**
     * Sets the type of the edge: DATA, SSA, CONTROL, etc.
     * <p/>
     *
     * @param type The data type to indicate which type of the dependence
     */
    public void setType(int type) {
        _type = type;
    }

    /**
     * Returns the id of the Cdfg Edge
     * <p/>
     *
     * @return The string of the cdfg edge id
     */
    public String getId() {
        return _id;
    }

    /**
     * Sets the id of the Cdfg Edge
     * <p/>
     *
     * @param id The id of cdfg edge
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * Returns the Variable Entry in the symble table for this edge
     * <p/>
     *
     * @return The value of the variable entry in the symble table for this edge
     */
    public SymbolTableVarEntry getValue() {
        return _value;
    }

    /**
     * Sets the Variable Entry in the symble table for this edge
     * <p/>
     *
     * @param entry The variable entry in the symble table for this edge
     */
    public void setValue(SymbolTableVarEntry entry) {
        _value = entry;
    }

    /**
     * Returns the maximal iteration distance between the producer and consumer of a value
     * <p/>
     *
     * @return The maximal iteration distance between the producer and consumer of a value
     */
    public int getMaxIterDist() {
        return _maxIterDist;
    }

    /**
     * Returns the minimal initiation distance between the producer and consumer of a value
     * <p/>
     *
     * @return The minimal initiation distance between the producer and consumer of a value
     */
    public int getMinIniDist() {
        return _minIniDist;
    }

    /**
     * Sets the maximal iteration distance between the producer and consumer of a value
     * <p/>
     *
     * @param maxIterDist The maximal iteration distance between the producer and consumer of a value
     */
    public void setMaxIterDist(int maxIterDist) {
        _maxIterDist = maxIterDist;
    }

    /**
     * Sets the minimal initiation distance between the producer and consumer of a value
     * <p/>
     *
     * @param minIniDist The minimal initiation distance between the producer and consumer of a value
     */
    public void setMinIniDist(int minIniDist) {
        _minIniDist = minIniDist;
    }

    /**
     * Sets the SSA value
     * <p/>
     *
     * @param ssa The SSA entry of the symbol table to be set
     */
    public void setSSAValue(SymbolTableSSAEntry ssa) {
        _ssaVal = ssa;
    }

    /**
     * Returns the SSA entry of this Edge
     * <p/>
     *
     * @return The SSA entry of this edge
     */
    public SymbolTableSSAEntry getSSAValue() {
        return _ssaVal;
    }

    /**
     * Returns the code location
     * <p/>
     *
     * @return The code location
     */
    public Location getLocation() {
        return _location;
    }

    /**
     * Sets the code location
     * <p/>
     *
     * @param location The code location to be set
     */
    public void setLocation(Location location) {
        _location = location;
    }

    /**
     * Indicates if this dependency is a true dependency or not.
     * <p/>
     *
     * @return <code>True</code> if this dependency is a true dependency,
     *         <code>False</code> if not
     */
    public boolean isDFA() {
        return _dfa;
    }

    /**
     * Sets the flag for the dependency of this edge
     * <p/>
     *
     * @param dfa <code>True</code> if this dependency is a true dependency,
     *            <code>False</code> if not
     */
    public void setDFA(boolean dfa) {
        _dfa = dfa;
    }

    /**
     * Creates and returns a copy of this Edge including any attributes.
     * <p/>
     *
     * @return A copy of this Edge
     */
    public ICdfgEdge copy() {
        // The copy gets a new id from the counter and is not added to the producer's or consumer's
        // edge lists; only the fields are shared. The constant value is not carried over.
        ICdfgEdge edg = new CdfgEdge();
        edg.setConsumer(getConsumer());
        edg.setDFA(isDFA());
        edg.setLocation(getLocation());
        edg.setMaxIterDist(getMaxIterDist());
        edg.setMinIniDist(getMinIniDist());
        edg.setProducer(getProducer());
        edg.setSSAValue(getSSAValue());
        edg.setType(getType());
        edg.setValue(getValue());
        // The attribute map is copied key by key, so the copy's attributes are independent of this
        // edge's, although the values are shared.
        edg.copyAttribs(getAttribs());
        edg.setStageNumForValue(getStageNumForValue());
        return edg;
    }


    /**
     * Returns the constant value for this edge if the producer happens to be a constant.
     * <p/>
     *
     * @return The constant value or null if no constant.
     */
    public VariantNumber getConstantValue() {
        return _constantValue;
    }


    /**
     * Sets the constant value, if any, if the producer happens to be constant
     * <p/>
     *
     * @param constantValue The constant value.  Should be null if there is no constant value.
     *                      <p/>
     */
    public void setConstantValue(VariantNumber constantValue) {
        _constantValue = constantValue;
    }


    /**
     * Attaches the supplied attribute to this operation and all of its operands recursively.
     * <p/>
     *
     * @param key   The attribute key
     * @param value The attribute value
     */
    public void applyAttribToTree(String key, String value) {
        setAttrib(key, value);

        // apply this to my producer operand (if any) as well
        if (getProducer() != null) {
            // Recursion goes through producers only; a cycle of producers would recurse without
            // end.
            getProducer().applyAttribToTree(key, value);
        }

    }


    public void setStageNumForValue(int stagNum) {
        _stageNumForValue = stagNum;
    }

    public int getStageNumForValue() {
        return _stageNumForValue;
    }


}
