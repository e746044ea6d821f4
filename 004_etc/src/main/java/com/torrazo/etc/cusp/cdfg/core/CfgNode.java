/*
 * A control-flow graph node inside one function. It holds an ordered list of statements, its
 * incoming and outgoing control edges, the data edges live at its start and end, an immediate
 * dominator, a kind, a source location and a table of integer loop attributes. addInEdge and
 * addOutEdge only append to this node's own lists. Statements are created in place by newStmt,
 * newStmtBefore and newStmtAfter, or moved or copied from another node. String attribute values
 * are checked by validAttribute and then converted by valueFromString before they are stored.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes.Kind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.ClangOpKind;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CfgNode implements ICfgNode {

  /**
   * The id comes from a global counter in CuspFlowState, so each node gets a fresh name. The kind
   * starts as UNDEF, the dominator as null and the mod distance as -1.
   */
  public CfgNode (final ICdfgFunc func, final Location location) {
    _func      = func;
    _id        = "cfgnode_" + CuspFlowState.getNextNodeId();
    _kind      = ICfgNodeKind.UNDEF;
    _immedDom  = null;
    _stmts     = new LinkedList<ICdfgStmt>();
    _inComing  = new LinkedList<ICfgEdge>();
    _outGoing  = new LinkedList<ICfgEdge>();

    _liveAtStart = new LinkedList<ICdfgEdge>();
    _liveAtEnd = new LinkedList<ICdfgEdge>();
    
    // Every attribute kind is seeded with ATTR_UNDEFINED. Without this, EnumMap.get would return
    // null for an unset kind and the int unboxing in getAttribute would throw.
    for (final Kind loopAttr : ICfgNodeAttributes.Kind.values()) {
      loopAttrs.put(loopAttr, ATTR_UNDEFINED);
    }
    
    _location = location;
    _modDist = -1;
  }

  /// PREDECESSOR AND SUCCESSOR FUNCTIONS
  
  // Get all the incoming edges of this node
  public ICfgEdge[] getInEdges() {
    // Returns a snapshot array, so callers may add or remove edges while walking it.
    return _inComing.toArray(new ICfgEdge[0]);
  }
  /**
   * Returns the backing list itself; changing this node's in-edges while iterating it makes the
   * LinkedList iterator fail.
   */
  public Iterable<ICfgEdge> getInEdgesIterable() {
    return _inComing;
  }

  public int getInEdgeCount() {
    return _inComing.size();
  }

  // Get all the out-going edges of this node
  public ICfgEdge[] getOutEdges() {
    return _outGoing.toArray(new ICfgEdge[0]);
  }
  
  public Iterable<ICfgEdge> getOutEdgesIterable() {
    return _outGoing;
  }
  
  public int getOutEdgeCount() {
    return _outGoing.size();
  }

  public void addInEdge(final ICfgEdge e){
    _inComing.add(e);
  }

  public void addOutEdge(final ICfgEdge e){
    _outGoing.add(e);
  }

  /// LIVENESS FUNCTIONS
  
  // Gets the list of edges which are live into this node.
  public ICdfgEdge[] getLiveInEdges() {
    return _liveAtStart.toArray(new ICdfgEdge[0]);
  }
  
  /**
   * Returns the backing list, not a copy, so changes made through it alter this node's liveness.
   */
  public Collection<ICdfgEdge> getLiveInEdgesAsCollection() {
    return this._liveAtStart;
  }
  
  public Collection<ICdfgEdge> getLiveOutEdgesAsCollection() {
    return _liveAtEnd;
  }

  // Incrementally adds a live edge
  public void addLiveInEdge(final ICdfgEdge entry) {
    _liveAtStart.add(entry);
  }
  
  // Gets the list of edges which are live out of this node.
  public ICdfgEdge[] getLiveOutEdges() {
    return _liveAtEnd.toArray(new ICdfgEdge[0]);
  }
  public void addLiveOutEdge(final ICdfgEdge entry) {
    _liveAtEnd.add(entry);
  }


  // Whether or not the result of this variable is live at the start of this node.
  public boolean isLiveAtStart(final CdfgVariable v) {
    return getLiveAtStart(v) != null;
  }

  // Whether or not the result of this variable is live at the end of this node.
  public boolean isLiveAtEnd(final CdfgVariable v) {
    return getLiveAtEnd(v) != null;
  }
  
  public boolean isLiveAtStart(final ICdfgEdge e) {
    return _liveAtStart.contains(e);
  }

  public boolean isLiveAtEnd(final ICdfgEdge e) {
    return _liveAtEnd.contains(e);
  }
  
  /**
   * Linear scan where the first match wins. An SSA variable is matched by identity against each
   * edge's SSA variable, and any other variable against its original variable; a null variable
   * always yields null.
   */
  public ICdfgEdge getLiveAtStart(final CdfgVariable v) {
    for (final ICdfgEdge edg : _liveAtStart) {
      if (v != null && v.isSSAVar() && edg.getSSAVariable() == v) {
        return edg;
      } else if (v != null && !v.isSSAVar() && edg.getOriginalVariable() == v) {
        return edg;
      }
    }

    return null;
  }

  public ICdfgEdge getLiveAtEnd(final CdfgVariable v) {
    for (final ICdfgEdge edg : _liveAtEnd) {
      if (v != null && v.isSSAVar() && edg.getSSAVariable() == v) {
        return edg;
      } else if (v != null && !v.isSSAVar() && edg.getOriginalVariable() == v) {
        return edg;
      }
    }

    return null;
  }

  /// ID
  
  public String getId(){
    return _id;
  }
  public void setId(final String id){
    _id = id;
  }
  
  public void removeLiveEdges(){
    _liveAtStart.clear();
    _liveAtEnd.clear();

  }

  public void removeLiveInEdge(final ICdfgEdge edg) {
    _liveAtStart.remove(edg);
  }

  public void removeLiveOutEdge(final ICdfgEdge edg) {
    _liveAtEnd.remove(edg);
  }

  public void removeInEdge(final ICfgEdge edge) {
    _inComing.remove(edge);
  }
  
  public void removeOutEdge(final ICfgEdge edge) {
    _outGoing.remove(edge);
  }


  @Override
  public ICdfgFunc getFunc() {
    return _func;
  }

  @Override
  public void addStmt(final ICdfgStmt stmt) {
    _stmts.add(stmt);

  }
  /**
   * Takes a snapshot array first so that removing each statement from the source does not disturb
   * the loop. Order is kept: each statement is appended here, repointed to this node, then removed
   * from the source.
   */
  public void moveStatementsFrom(final ICfgNode node) {
    ICdfgStmt stmts[] = node.getStmts();
    
    for (int s=0; s<stmts.length; s++) {
      this.addStmt(stmts[s]);
      stmts[s].setNode(this);
      node.removeStmt(stmts[s]);
    }
  }

  /**
   * Each source statement gets a new statement appended here, and its op tree is copied into it
   * with the variable replacements applied. The forced delay is carried over. A non-null location
   * overrides both the statement's and every copied op's location; otherwise the new statement
   * keeps the source statement's location.
   */
  public void copyStatementsFrom(final ICfgNode node, final Location location, 
      final Map<CdfgVariable, CdfgVariable> replacements) {
    for (final ICdfgStmt stmt : node.getStmtsIterable()) {
      final ICdfgStmt newStmt = this.newStmt(location != null ? location : stmt.getLocation());
      stmt.copyTree(stmt.getRootOp(), newStmt, replacements, false);
      newStmt.setForcedDelay(stmt.getForcedDelay());
      
      if (location != null){
        for (final ICdfgOp op : newStmt.getOpsIterable()){
          op.setLocation(location);
        }
      }
    }
  }


  /**
   * Maps a name such as "min_iter" to ATTR_MIN_ITER by prefixing it and uppercasing it. Unknown
   * names give null, which getAttribute reports as ATTR_UNDEFINED and which the string setter
   * ignores.
   */
  public static Kind getAttributeKind(final String name) {
    try {
      return Kind.valueOf("ATTR_" + name.toUpperCase());
    } catch (final IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public int getAttribute(final Kind kind) {
    if (kind == null) {
      return ATTR_UNDEFINED;
    }
    return loopAttrs.get(kind);
  }

  @Override
  public void setAttribute(final Kind kind, final String value) {
    if (kind == null) {
      return;
    }
    
    // Validation runs before conversion, so a bad string raises CuspInternalError instead of
    // storing the -1 failure value.
    if (!validAttribute(kind, value)) {
      throw new CuspInternalError("Invalid attribute "+kind.toString());
    }
    
    setAttribute(kind, valueFromString(value));
  }

  @Override
  public void setAttribute(final Kind kind, final int attributeValue) {
    // No validation here; copyAttributesFrom uses this overload to store values that are already
    // held in another node.
    loopAttrs.put(kind, attributeValue);
  }

  /**
   * A non-negative decimal is returned as is, e.g. "8" gives 8. Otherwise a public static final
   * int field named ATTR_<VALUE> on ICfgNodeAttributes is looked up, e.g. "on" gives ATTR_ON, and
   * its value is accepted only if it is negative. Any failure returns -1.
   */
  public static int valueFromString(final String value) {
    // Is it a number?
    try {
      final int v = Integer.parseInt(value);
      // A negative number such as "-5" falls through to the name lookup, finds no field ATTR_-5,
      // and so yields -1.
      if (v >= 0) return v;
    } catch (final java.lang.NumberFormatException e) {}
    
    // Otherwise look up a named constant; only negative ones are accepted
    try {
      final Field field = ICfgNodeAttributes.class.getField("ATTR_" + value.toUpperCase());
      final int modifiers = field.getModifiers();
      if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers))
        return -1;
      final int v = field.getInt(null);
      if (v >= 0) 
        return -1;
      return v;
    } catch (final SecurityException e) {
      return -1;
    } catch (final NoSuchFieldException e) {
      return -1;
    } catch (final IllegalArgumentException e) {
      return -1;
    } catch (final IllegalAccessException e) {
      return -1;
    }
  }
  
  @Override
  public boolean validAttribute(final Kind kind, final String value) {
    final int attributeValue = valueFromString(value);

    // -1 marks an unconvertible string and is rejected for every kind.
    if (kind == null || attributeValue == -1) return false;
    
    // Iteration kinds accept ATTR_LOOP_INFINITY or any non-negative count. ATTR_MOD_TARGET must be
    // positive. ATTR_TILE accepts its on/off constants or any positive number. Kinds not listed
    // are always rejected.
    switch (kind) {
      case ATTR_MIN_ITER:
      case ATTR_MAX_ITER:
      case ATTR_STEP_ITER:
        return attributeValue == ATTR_LOOP_INFINITY || attributeValue >= 0;
      case ATTR_REVERSE:
      case ATTR_SKIDDING:
        return attributeValue == ATTR_ON || attributeValue == ATTR_OFF;
      case ATTR_MOD_SCHED:
        return attributeValue == ATTR_MOD_SCHED_ON || attributeValue == ATTR_MOD_SCHED_ON_NOPROLOG ||
               attributeValue == ATTR_MOD_SCHED_OFF;
      case ATTR_MOD_TARGET:
        return attributeValue > 0;
      case ATTR_UNROLL: 
        return attributeValue == ATTR_UNROLL_ON || attributeValue == ATTR_UNROLL_OFF;
      case ATTR_SCHEDULE_ALGORITHM:
        return attributeValue == ATTR_ASAP || attributeValue == ATTR_ILP;
      case ATTR_TILE:
        return attributeValue == ATTR_TILE_ON || attributeValue == ATTR_TILE_OFF || attributeValue > 0;
      default:
        return  false;
    }
  }

  @Override
  public String getAttributeCodeString(final Kind kind) {
    return (kind == null) ? "UNKNOWN" : kind.toString();
  }

  @Override
  public void copyAttributesFrom(final ICfgNode node) {
    // Merges another node's attributes into this one. For each kind, a defined value from the
    // other node fills an undefined slot here, and equal values are left alone; a conflict stops
    // through the logger. Example: MAX_ITER undefined here and 10 there gives 10, while 8 here and
    // 10 there dies.
    for (final Kind kind : ICfgNodeAttributes.Kind.values()) {
      final int otherValue = node.getAttribute(kind);
      if (otherValue != ATTR_UNDEFINED) {
        final int thisValue = this.getAttribute(kind);

        if (thisValue == ATTR_UNDEFINED) {
          setAttribute(kind, otherValue);
        } else if (thisValue != otherValue) {
          CuspLogger.getLogger().die("Two " + kind + " attributes in nodes to be merged don't match (" + node.getId() + ")");
        }
      }
    }
  
  }

  @Override
  public boolean isPureCondition() {
    // Only a node holding exactly one statement can be a pure condition; an empty node is not.
    if (_stmts.size() != 1) 
      return false;
    
    final ICdfgStmt test = _stmts.get(0);
    
    if (test.getRootOp().getClangOp() != ClangOpKind.TEST_OP_NAME)
      return false;
    
    // Takes the test op's first input edge. With no producer the node counts as pure; otherwise
    // the producer's tree decides.
    final ICdfgEdge testEdge = test.getRootOp().getInEdges()[0];
    
    if (testEdge.getProducer() == null)
      return true;

    return testEdge.getProducer().isTreePure();
  }

  @Override
  public ICdfgStmt newStmt(Location location) {
    CdfgStmt thisStmt = new CdfgStmt(this, location);
    _stmts.add(thisStmt);
    return thisStmt;
  }

  @Override
  public ICdfgStmt newStmtBefore(ICdfgStmt stmt, Location location) {
    // A null statement inserts at the front. A statement not in the node gives index -1 and
    // throws.
    int n = stmt == null ? 0 : _stmts.indexOf(stmt);
    if (n < 0)
      throw new CuspInternalError("Statement not in node");
    
    CdfgStmt thisStmt = new CdfgStmt(this, location);
    _stmts.add(n, thisStmt);
    return thisStmt;
  }

  @Override
  public ICdfgStmt newStmtAfter(ICdfgStmt stmt, Location location) {
    // Unlike newStmtBefore, there is no null case; the reference statement must be in the node,
    // and the new one goes directly after it.
    int n = _stmts.indexOf(stmt);
    if (n < 0)
      throw new CuspInternalError("Statement not in node");
    
    CdfgStmt thisStmt = new CdfgStmt(this, location);
    _stmts.add(n+1, thisStmt);
    return thisStmt;
  }

  @Override
  public void removeStmt(ICdfgStmt stmt) {
    // Checked first so that removing an absent statement fails loudly instead of being silently
    // ignored.
    if (!_stmts.contains(stmt))
      throw new CuspInternalError("Statement not in node");

    _stmts.remove(stmt);
  }

  @Override
  public ICdfgStmt[] getStmts() {
    return _stmts.toArray(new ICdfgStmt[0]);
  }

  @Override
  public Iterable<ICdfgStmt> getStmtsIterable() {
    return _stmts;
  }

  @Override
  public ICfgNodeKind getKind() {
    return _kind;
  }

  @Override
  public String getTypeString() {
    return _kind.toString();
  }

  @Override
  public void setKind(ICfgNodeKind kind) {
    _kind = kind;
  }
  
  @Override
  // Set the immediate dominator of a node
  public void setImmedDominator(final ICfgNode dom){
    _immedDom = dom;
  }

  // Get the immediate dominator of a node
  public ICfgNode getImmedDominator(){
    return _immedDom;
  }

  @Override
  public Location getLocation() {
   return _location;
  }

  @Override
  public void setLocation(Location location) {
    _location = location;
  }
  /**
   * Data edges live on entry to this node, in insertion order; the add methods do not check for
   * duplicates.
   */
  private List<ICdfgEdge> _liveAtStart;
  private List<ICdfgEdge> _liveAtEnd;
  private ICfgNodeKind    _kind;
  private ICfgNode        _immedDom;
  private List<ICdfgStmt> _stmts;
  
  /**
   * Control edges in and out of this node; ownership of the opposite endpoint lies with the
   * caller.
   */
  private List<ICfgEdge> _inComing;
  private List<ICfgEdge> _outGoing;
  private String          _id;
  private ICdfgFunc       _func;
  private Location        _location;
  /**
   * Stays -1 until setModDistance is called.
   */
  private int             _modDist;
  
  /**
   * Holds one entry per kind from construction on; values are the integers or named negative
   * constants accepted by valueFromString.
   */
  private EnumMap<Kind, Integer> loopAttrs = new EnumMap<Kind, Integer>(Kind.class);

  @Override
  public int getModDistance() {
    return _modDist;
  }
  
  @Override
  public void setModDistance(int modDist) {
    this._modDist = modDist;
  }

  @Override
  public Set<ICdfgStmt> getPhiFunctions() {
    // Builds a new set on each call; being a HashSet, it does not keep statement order.
    final Set<ICdfgStmt> phiStmts = new HashSet<ICdfgStmt>();
    for (final ICdfgStmt stmt : _stmts) {
      final ICdfgOp rootOp = stmt.getRootOp();
      if (rootOp != null && rootOp.getStyle() == ICdfgOpStyle.PHI) {
        phiStmts.add(stmt);
      }
    }

    return phiStmts;
  }

  @Override
  public String toString() {
    // Returns the id, so logs and messages show the generated node name.
    return _id;
  }
}
