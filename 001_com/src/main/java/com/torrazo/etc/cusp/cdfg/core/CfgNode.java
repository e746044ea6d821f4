/*
 * Models one node of a control-flow graph: an ordered list of statements, incoming and outgoing
 * control edges, and the data edges live at its start and end, plus a set of integer loop
 * attributes. Statements are created or inserted through the newStmt variants, which bind them to
 * this node, while edges and liveness entries are appended by callers. Loop attributes can be
 * reached through the named getters and setters or by integer code through getAttribute and
 * setAttribute, which validates the pair first. copy and copyStatementsFrom rebuild statements in
 * a fresh node, and moveStatementsFrom transfers them. Node ids come from one static counter
 * shared by every instance.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeType;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.FieldEnumerator;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class CfgNode implements ICfgNode {
  /**
   * Shared by all instances; each constructor takes the current value and then increments it, so
   * the first two nodes after a reset are cfgnode_100 and cfgnode_101.
   */
  private static int _cnt = 100;
  /**
   * Node type code, 5 on construction; getTypeString maps it to the name of the matching
   * ICfgNodeType constant.
   */
  private int _type;
  private ICfgNode _immedDom;
  private LinkedList<ICdfgStmt> _stmts;
  private LinkedList<ICfgEdge> _inComing;
  private LinkedList<ICfgEdge> _outGoing;
  /**
   * Data edges live on entry and exit; plain lists, so duplicates are not rejected and every
   * lookup below is a linear scan.
   */
  private LinkedList<ICdfgEdge> _liveAtStart;
  private LinkedList<ICdfgEdge> _liveAtEnd;
  private String _id;
  private ICdfgFunc _func;
  private Location _location; // nearest source location
  private int _modDist; // distance from control to modulo node
  
  /**
   * Loop attributes all start at -1, which copyAttributesFrom treats as unset and validAttribute
   * accepts for every code.
   */
  private int _attrLoopIterMin;
  private int _attrLoopIterMax;
  private int _attrLoopIterStep;
  private int _attrLoopUnroll;
  private int _attrLoopModulo;
  private int _attrLoopTile;
  private int _attrLoopModuloTarget;

  public CfgNode(ICdfgFunc func, Location location) {
    _func = func;
    _id = "cfgnode_" + (_cnt++);
    _type = 5;
    _immedDom = null;
    _stmts = new LinkedList<>();
    _inComing = new LinkedList<>();
    _outGoing = new LinkedList<>();
    _liveAtStart = new LinkedList<>();
    _liveAtEnd = new LinkedList<>();

    _attrLoopIterMin = -1;
    _attrLoopIterMax = -1;
    _attrLoopIterStep = -1;
    _attrLoopUnroll = -1;
    _attrLoopModulo = -1;
    _attrLoopTile = -1;
    _attrLoopModuloTarget = -1;
    
    _location = location;
    _modDist = -1; // unknown -- default value
  }

  public Location getLocation() {
    return _location;
  }
  
  public void setLocation(Location location) {
    _location = location;
  }
  
  /**
   * Appends at the end of the statement list; the new statement receives this node as its owner
   * through its constructor.
   */
  public ICdfgStmt newStmt(Location location) {
    CdfgStmt thisStmt = new CdfgStmt(this, location);
    _stmts.add(thisStmt);
    return thisStmt;
  }

  public ICdfgStmt newStmtBefore(ICdfgStmt stmt, Location location) {
    // indexOf finds the first equal entry; a statement that is not in this node is rejected before
    // anything is created.
    int n = _stmts.indexOf(stmt);
    if (n < 0) {
      throw new CuspInternalError("Statement not in node");
    }
    CdfgStmt thisStmt = new CdfgStmt(this, location);
    _stmts.add(n, thisStmt);
    return thisStmt;
  }

  public ICdfgStmt newStmtAfter(ICdfgStmt stmt, Location location) {
    int n = _stmts.indexOf(stmt);
    if (n < 0) {
      throw new CuspInternalError("Statement not in node");
    }
    CdfgStmt thisStmt = new CdfgStmt(this, location);
    // If stmt is the last entry, n + 1 equals the list size and the add simply appends.
    _stmts.add(n + 1, thisStmt);
    return thisStmt;
  }

  public void removeStmt(ICdfgStmt stmt) {
    // Checked first so removing a foreign statement raises an internal error instead of being a
    // silent no-op.
    if (!_stmts.contains(stmt)) {
      throw new CuspInternalError("Statement not in node");
    }
    _stmts.remove(stmt);
  }

  public ICdfgStmt[] getStmts() {
    // Returns a new array holding the current statements, so callers may add or remove statements
    // while walking it.
    return (ICdfgStmt[]) _stmts.toArray(new ICdfgStmt[] {});
  }

  public int getType() {
    return _type;
  }

  public String getTypeString() {
    String typeString = FieldEnumerator.nameOf(ICfgNodeType.class, getType());
    return typeString;
  }

  public void setType(int type) {
    _type = type;
  }

  public void setImmedDominator(ICfgNode dom) {
    _immedDom = dom;
  }

  public ICfgNode getImmedDominator() {
    return _immedDom;
  }

  public ICfgEdge[] getInEdges() {
    return (ICfgEdge[]) _inComing.toArray(new ICfgEdge[] {});
  }

  public ICfgEdge[] getOutEdges() {
    return (ICfgEdge[]) _outGoing.toArray(new ICfgEdge[] {});
  }

  public void addInEdge(ICfgEdge e) {
    _inComing.add(e);
  }

  public void addOutEdge(ICfgEdge e) {
    _outGoing.add(e);
  }

  public ICdfgEdge[] getLiveInEdges() {
    return (ICdfgEdge[]) _liveAtStart.toArray(new ICdfgEdge[] {});
  }

  public void addLiveInEdge(ICdfgEdge entry) {
    _liveAtStart.add(entry);
  }

  public ICdfgEdge[] getLiveOutEdges() {
    return (ICdfgEdge[]) _liveAtEnd.toArray(new ICdfgEdge[] {});
  }

  public void addLiveOutEdge(ICdfgEdge entry) {
    _liveAtEnd.add(entry);
  }

  /**
   * True when any live-in edge carries v; delegates to the linear lookup below.
   */
  public boolean isLiveAtStart(SymbolTableVarEntry v) {
    return (getLiveAtStart(v)) != null;
  }

  public boolean isLiveAtEnd(SymbolTableVarEntry v) {
    return (getLiveAtEnd(v)) != null;
  }

  public boolean isLiveAtStart(SymbolTableSSAEntry v) {
    return (getLiveAtStart(v)) != null;
  }

  public boolean isLiveAtEnd(SymbolTableSSAEntry v) {
    return (getLiveAtEnd(v)) != null;
  }

  /**
   * Edge-based checks use list containment on the edge itself rather than on its value.
   */
  public boolean isLiveAtStart(ICdfgEdge e) {
    return _liveAtStart.contains(e);
  }

  public boolean isLiveAtEnd(ICdfgEdge e) {
    return _liveAtEnd.contains(e);
  }

  public ICdfgEdge getLiveAtStart(SymbolTableVarEntry v) {
    // TODO: Bad -- Why do we have a linked list here?
    Iterator itr = _liveAtStart.iterator();
    while (itr.hasNext()) {
      ICdfgEdge edg = (ICdfgEdge) itr.next();
      if (edg.getValue() == v) {
        return edg;
      }
    }
    return null;
  }

  public ICdfgEdge getLiveAtEnd(SymbolTableVarEntry v) {
    // TODO: Bad -- Why do we have a linked list here?
    Iterator itr = _liveAtEnd.iterator();
    while (itr.hasNext()) {
      ICdfgEdge edg = (ICdfgEdge) itr.next();
      if (edg.getValue() == v) {
        return edg;
      }
    }
    return null;
  }

  public ICdfgEdge getLiveAtStart(SymbolTableSSAEntry v) {
    // TODO: Bad -- Why do we have a linked list here?
    Iterator itr = _liveAtStart.iterator();
    while (itr.hasNext()) {
      ICdfgEdge edg = (ICdfgEdge) itr.next();
      if (edg.getSSAValue() == v) {
        return edg;
      }
    }
    return null;
  }

  public ICdfgEdge getLiveAtEnd(SymbolTableSSAEntry v) {
    // TODO: Bad -- Why do we have a linked list here?
    Iterator itr = _liveAtEnd.iterator();
    while (itr.hasNext()) {
      ICdfgEdge edg = (ICdfgEdge) itr.next();
      if (edg.getSSAValue() == v) {
        return edg;
      }
    }
    return null;
  }

  public String getId() {
    return _id;
  }

  public void setId(String id) {
    _id = id;
  }

  /**
   * Clears only liveness information; statements and control edges are kept.
   */
  public void removeLiveEdges() {
    _liveAtStart.clear();
    _liveAtEnd.clear();
  }

  public void removeLiveInEdge(ICdfgEdge edg) {
    _liveAtStart.remove(edg);
  }

  public void removeLiveOutEdge(ICdfgEdge edg) {
    _liveAtEnd.remove(edg);
  }

  public void removeInEdge(ICfgEdge edge) {
    _inComing.remove(edge);
  }

  public void removeOutEdge(ICfgEdge edge) {
    _outGoing.remove(edge);
  }

  public ICdfgFunc getFunc() {
    return _func;
  }

  /**
   * Appends an existing statement without changing its owner; moveStatementsFrom calls setNode
   * separately for that.
   */
  public void addStmt(ICdfgStmt stmt) {
    _stmts.add(stmt);
  }

  public static void resetCnt() {
    // After a reset, ids already held by earlier nodes can be produced again.
    _cnt = 100;
  }

  public void moveStatementsFrom(ICfgNode node) {
    // Works on the snapshot array from getStmts, so removing each statement from the source does
    // not disturb the loop; order is kept, and each statement is appended here, re-owned, then
    // removed from the source.
    ICdfgStmt[] stmts = node.getStmts();
    for (int s = 0; s < stmts.length; s++) {
      addStmt(stmts[s]);
      stmts[s].setNode(this);
      node.removeStmt(stmts[s]);
    }
  }

  public void copyStatementsFrom(ICfgNode node) {
    ICdfgStmt[] stmts = node.getStmts();
    for (int s = 0; s < stmts.length; s++) {
      // Each source statement gets a new statement here with the same location; its op tree is
      // copied from the root into it and its forced delay carried over, leaving the source node
      // unchanged.
      ICdfgStmt newStmt = newStmt(stmts[s].getLocation());
      stmts[s].copyTree(stmts[s].getRootOp(), newStmt);
      newStmt.setForcedDelay(stmts[s].getForcedDelay());
    }
  }
  
  public int getAttrLoopIterMax() {
    return _attrLoopIterMax;
  }

  public int getAttrLoopIterMin() {
    return _attrLoopIterMin;
  }

  public int getAttrLoopIterStep() {
    return _attrLoopIterStep;
  }

  public int getAttrLoopModulo() {
    return _attrLoopModulo;
  }
  
  public int getAttrLoopTile() {
    return _attrLoopTile;
  }
  
  public int getAttrLoopUnroll() {
    return _attrLoopUnroll;
  }

  public int getAttrLoopModuloTarget() {
    return _attrLoopModuloTarget;
  }

  public void setAttrLoopIterMax(int iterMax) {
    _attrLoopIterMax = iterMax;

  }

  public void setAttrLoopIterMin(int iterMin) {
    _attrLoopIterMin = iterMin;
  }

  public void setAttrLoopIterStep(int iterStep) {
    _attrLoopIterStep = iterStep;
  }

  public void setAttrLoopModulo(int modulo) {
    _attrLoopModulo = modulo;
  }

  public void setAttrLoopTile(int tile) {
    _attrLoopTile = tile;
  }
  
  public void setAttrLoopUnroll(int unroll) {
    _attrLoopUnroll = unroll;
  }

  public void setAttrLoopModuloTarget(int target) {
    _attrLoopModuloTarget = target;
  }

  /**
   * Maps an attribute code to its field; code -1 yields -1 and any other unlisted code throws. For
   * example, getAttribute(-1001) returns the iteration maximum. Note that -1004 selects unroll and
   * -1005 selects tile.
   */
  public int getAttribute(int attributeCode) {
    switch (attributeCode) {
    case -1000:
      return getAttrLoopIterMin();
    case -1001:
      return getAttrLoopIterMax();
    case -1002:
      return getAttrLoopIterStep();
    case -1003:
      return getAttrLoopModulo();
    case -1005:
      return getAttrLoopTile();
    case -1004:
      return getAttrLoopUnroll();
    case -1006:
      return getAttrLoopModuloTarget();
    case -1:
      return -1;
    default:
      throw new CuspInternalError("Attribute " + attributeCode + " ("
          + FieldEnumerator.nameOf(ICfgNodeAttributes.class, attributeCode)
          + ") not supported");
    }
  }

  public void setAttribute(int attributeCode, int attributeValue) {
    // Validation happens before the switch, so a rejected pair throws without changing any field.
    if (!validAttribute(attributeCode, attributeValue)) {
      throw new CuspInternalError("Invalid attribute " + attributeCode + " ("
          + FieldEnumerator.nameOf(ICfgNodeAttributes.class, attributeCode)
          + ")");
    }
    switch (attributeCode) {
    case -1000:
      setAttrLoopIterMin(attributeValue);
      return;
    case -1001:
      setAttrLoopIterMax(attributeValue);
      return;
    case -1002:
      setAttrLoopIterStep(attributeValue);
      return;
    case -1003:
      setAttrLoopModulo(attributeValue);
      return;
    case -1005:
      setAttrLoopTile(attributeValue);
      return;
    case -1004:
      setAttrLoopUnroll(attributeValue);
      return;
    case -1006:
      setAttrLoopModuloTarget(attributeValue);
      return;
    // Code -1 is accepted and stores nothing.
    case -1:
      return;
    default:
      throw new CuspInternalError("Attribute " + attributeCode + " ("
          + FieldEnumerator.nameOf(ICfgNodeAttributes.class, attributeCode)
          + " not supported");
    }

  }

  public boolean validAttribute(int attributeCode, int attributeValue) {
    // Code -1 and value -1 pass for any code, even an unknown one, in which case setAttribute then
    // throws from its default branch. Otherwise the value must fit the code: iteration codes take
    // -2 or any non-negative value, so (-1000, 0) passes; tile takes -7, -8 or a positive value,
    // so (-1005, 0) fails; modulo target must be positive.
    if (attributeCode == -1) {
      return true;
    }
    if (attributeValue == -1) {
      return true;
    }
    switch (attributeCode) {
    case -1000:
    case -1001:
    case -1002:
      return (attributeValue == -2) || (attributeValue >= 0);
    case -1003:
      return (attributeValue == -3) || (attributeValue == -9) || (attributeValue == -4);
    case -1005:
      return (attributeValue == -7) || (attributeValue == -8) || (attributeValue > 0);
    case -1004:
      return ((attributeValue == -5) || (attributeValue == -6));
    case -1006:
      return (attributeValue > 0);
    default:
      return false;
    }
  }

  public String getAttributeCodeString(int attributeCode) {
    // Non-negative values print as numbers, for example a maximum of 16 gives "16"; negative
    // values, including -1, are looked up as the name of an ICfgNodeAttributes constant.
    int value = getAttribute(attributeCode);
    String valueString;
    if (value >= 0) {
      valueString = String.valueOf(value);
    } else {
      valueString = FieldEnumerator.nameOf(ICfgNodeAttributes.class, value);
    }
    return valueString;
  }

  public void copyAttributesFrom(ICfgNode node) {
    // For each attribute: an unset source value (-1) changes nothing, a set value fills an unset
    // one here, and two different set values end in a die call on the logger; equal values pass
    // silently.
    if (node.getAttrLoopIterMax() != -1) {
      if (getAttrLoopIterMax() != -1) {
        if (getAttrLoopIterMax() != node.getAttrLoopIterMax()) {
          CuspLogger.getLogger("com.torrazo.etc.cusp.language")
              .die("Two LoopIterMax attributes in nodes to be merged don't match ("
                  + node.getId() + ")");
        }
      } else {
        setAttrLoopIterMax(node.getAttrLoopIterMax());
      }
    }
    if (node.getAttrLoopIterMin() != -1) {
      if (getAttrLoopIterMin() != -1) {
        if (getAttrLoopIterMin() != node.getAttrLoopIterMin()) {
          CuspLogger.getLogger("com.torrazo.etc.cusp.language")
              .die("Two LoopIterMin attributes in nodes to be merged don't match ("
                  + node.getId() + ")");
        }
      } else {
        setAttrLoopIterMin(node.getAttrLoopIterMin());
      }
    }
    if (node.getAttrLoopIterStep() != -1) {
      if (getAttrLoopIterStep() != -1) {
        if (getAttrLoopIterStep() != node.getAttrLoopIterStep()) {
          CuspLogger.getLogger("com.torrazo.etc.cusp.language")
              .die("Two LoopIterStep attributes in nodes to be merged don't match ("
                  + node.getId() + ")");
        }
      } else {
        setAttrLoopIterStep(node.getAttrLoopIterStep());
      }
    }
    if (node.getAttrLoopModulo() != -1) {
      if (getAttrLoopModulo() != -1) {
        if (getAttrLoopModulo() != node.getAttrLoopModulo()) {
          CuspLogger.getLogger("com.torrazo.etc.cusp.language")
              .die("Two LoopModulo attributes in nodes to be merged don't match ("
                  + node.getId() + ")");
        }
      } else {
        setAttrLoopModulo(node.getAttrLoopModulo());
      }
    }
    if (node.getAttrLoopTile() != -1) {
      if (getAttrLoopTile() != -1) {
        if (getAttrLoopTile() != node.getAttrLoopTile()) {
          CuspLogger.getLogger("com.torrazo.etc.cusp.language")
              .die("Two LoopTile attributes in nodes to be merged don't match ("
                  + node.getId() + ")");
        }
      } else {
        setAttrLoopTile(node.getAttrLoopTile());
      }
    }
    if (node.getAttrLoopUnroll() != -1) {
      if (getAttrLoopUnroll() != -1) {
        if (getAttrLoopUnroll() != node.getAttrLoopUnroll()) {
          CuspLogger.getLogger("com.torrazo.etc.cusp.language")
              .die("Two LoopUnroll attributes in nodes to be merged don't match ("
                  + node.getId() + ")");
        }
      } else {
        setAttrLoopUnroll(node.getAttrLoopUnroll());
      }
    }
    if (node.getAttrLoopModuloTarget() != -1) {
      if (getAttrLoopModuloTarget() != -1) {
        if (getAttrLoopModuloTarget() != node.getAttrLoopModuloTarget()) {
          CuspLogger.getLogger("com.torrazo.etc.cusp.language")
              .die("Two LoopModuloTarget attributes in nodes to be merged don't match ("
                  + node.getId() + ")");
        }
      } else {
        setAttrLoopModuloTarget(node.getAttrLoopModuloTarget());
      }
    }
  }

  /** Does this node contain a pure condition? */
  public boolean isPureCondition() {
    // Holds only for a node with exactly one statement whose root op is "bit_test".
    if (_stmts.size() != 1)
      return false;
    ICdfgStmt test = (ICdfgStmt) _stmts.get(0);
    if (!test.getRootOp().getString().equals("bit_test"))
      return false;
    // Purity is decided by the first input edge of the test op: without a producer the condition
    // counts as pure, otherwise the producer tree decides.
    ICdfgEdge testEdge = test.getRootOp().getInEdges()[0];
    // TODO: Check all this over. Taking some shortcuts....
    if (testEdge.getProducer() == null)
      return true;
    return testEdge.getProducer().isTreePure();
  }

  public int getModDistance() {
    return _modDist;
  }

  public void setModDistance(int modDist) {
    _modDist = modDist;
  }
  
  /**
   * Copies statements, ops and their data edges into a new node with a new id; type, immediate
   * dominator, control edges and mod distance are not carried over, while attributes are.
   */
  public ICfgNode copy() {
    // Maps each old statement, op and data edge to its copy, so the second pass can rewire edges
    // to the new ops.
    Hashtable oldNew = new Hashtable();
    CfgNode nd = new CfgNode(getFunc(), getLocation());
    // The new node starts with all attributes unset, so this copies every set attribute without a
    // mismatch.
    nd.copyAttributesFrom(this);
    // statements first
    Iterator stmtItr = _stmts.iterator();
    while (stmtItr.hasNext()) {
      ICdfgStmt stmt = (ICdfgStmt) stmtItr.next();
      ICdfgStmt newStmt = nd.newStmt(stmt.getLocation());
      newStmt.setForcedDelay(stmt.getForcedDelay());
      oldNew.put(stmt, newStmt);
      ICdfgOp[] ops = stmt.getOps();
      for (int o = 0; o < ops.length; o++) {
        ICdfgOp oldOp = ops[o];
        ICdfgOp newOp = (ICdfgOp) oldOp.copy();
        newStmt.addOp(newOp);
        oldNew.put(oldOp, newOp);
      }
    }
    // copy edges
    stmtItr = _stmts.iterator();
    while (stmtItr.hasNext()) {
      ICdfgStmt stmt = (ICdfgStmt) stmtItr.next();
      ICdfgOp[] ops = stmt.getOps();
      for (int o = 0; o < ops.length; o++) {
        ICdfgOp oldOp = ops[o];
        ICdfgOp newOp = (ICdfgOp) oldNew.get(oldOp);
        // incoming edges
        ICdfgEdge[] oldEdges = oldOp.getInEdges();
        for (int i = 0; i < oldEdges.length; i++) {
          ICdfgEdge newEdge = (ICdfgEdge) oldNew.get(oldEdges[i]);
          // An edge reached from both its producer and its consumer is copied only once, and the
          // later lookup reuses that copy so both new ops share one edge.
          if (newEdge == null) {
            newEdge = (ICdfgEdge) oldEdges[i].copy();
            oldNew.put(oldEdges[i], newEdge);
            // A producer or consumer outside this node has no entry in the map, so that end of the
            // copied edge is set to null.
            if (oldEdges[i].getProducer() != null)
              newEdge.setProducer((ICdfgOp) oldNew.get(oldEdges[i]
                  .getProducer()));
            if (oldEdges[i].getConsumer() != null)
              newEdge.setConsumer((ICdfgOp) oldNew.get(oldEdges[i]
                  .getConsumer()));
          }
          newOp.addInEdge(newEdge);
          // Liveness is checked against this node's lists and recorded on the copy, so live-in
          // edges of the original become live-in edges of the new node.
          if (isLiveAtStart(oldEdges[i])) {
            nd.addLiveInEdge(newEdge);
          }
        }
        // outgoing edges
        oldEdges = oldOp.getOutEdges();
        for (int i = 0; i < oldEdges.length; i++) {
          ICdfgEdge newEdge = (ICdfgEdge) oldNew.get(oldEdges[i]);
          if (newEdge == null) {
            newEdge = (ICdfgEdge) oldEdges[i].copy();
            oldNew.put(oldEdges[i], newEdge);
            if (oldEdges[i].getProducer() != null)
              newEdge.setProducer((ICdfgOp) oldNew.get(oldEdges[i]
                  .getProducer()));
            if (oldEdges[i].getConsumer() != null)
              newEdge.setConsumer((ICdfgOp) oldNew.get(oldEdges[i]
                  .getConsumer()));
          }
          newOp.addOutEdge(newEdge);
          // Same rule for outgoing edges: an edge live at the end here becomes live at the end of
          // the copy.
          if (isLiveAtEnd(oldEdges[i])) {
            nd.addLiveOutEdge(newEdge);
          }
        }
      }
    }
    return nd;
  }
}
