package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.analysis.controlflow.DominatorBuilder;
import com.torrazo.etc.cusp.analysis.controlflow.LoopDetector;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.synth.scheduler.core.AdjacencyList;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that represent a Function within the scope of the CDFG
 * <p/>
 */
public class CdfgFunc implements ICdfgFunc {

  /**
   * Set of flags kept as an EnumSet; an absent flag reads as false, so a new function starts with
   * every flag cleared.
   */
  private Set<Flag> flags = EnumSet.noneOf(Flag.class);

  /**
   * List of control flow nodes belonging to this function.
   */
  private LinkedList<ICfgNode> _ctrlNodes;

  private SymbolTableFunctionEntry symbol;
  /**
   * Variant of the symbol without parameters and return value; removeParamsAndReturnValue switches
   * symbol to this one.
   */
  private SymbolTableFunctionEntry nakedSymbol;

  private String _name;
  private String _id;

  private ICdfgModule _module;
  private ICdfgThread _thread;

  private Location _location;
  private String _overlay;

  private List<CdfgVariable> params;
  private CdfgVariable returnVar;

  private DominatorBuilder _domBuilder;
  private LoopDetector _loopDetector;

  private AdjacencyList<ICdfgLoop> _loopNestForest;

  /**
   * Constructor for the Function object. It starts with an empty list of
   * control flow nodes.
   *
   * @param module   The module object that this function is contained in
   * @param symbol   The symbol table entry defining this function.
   * @param location Location in the source file that this function
   *                 representation is extracted.
   */
  public CdfgFunc(ICdfgModule module, SymbolTableFunctionEntry symbol,
      SymbolTableFunctionEntry nakedSymbol, Location location) {
    this._module = module;
    this.symbol = symbol;
    this.nakedSymbol = nakedSymbol;
    this._ctrlNodes = new LinkedList<ICfgNode>();
    // Ids come from a flow-wide counter, so each new function gets a distinct id unless setId
    // overrides it later.
    this._id = "func_" + CuspFlowState.getNextFuncId();

    this._thread = null;
    this._location = location;
    this._overlay = null;
    // Stays null until computeLoopNestForest or setLoopNestForest runs.
    this._loopNestForest = null;
    this._domBuilder = new DominatorBuilder();
    this._loopDetector = new LoopDetector();

  }

  /**
   * {@inheritDoc}
   */
  public SymbolTableFunctionEntry getSymbol() {
    return symbol;
  }

  /**
   * {@inheritDoc}
   */
  public SymbolTableFunctionEntry getNakedSymbol(){
    return nakedSymbol;
  }

  /**
   * @return The location object representing the location in the source file
   *         where this function was located.
   */
  public Location getLocation() {
    return _location;
  }

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return _name;
  }

  /**
   * {@inheritDoc}
   */
  public void setName(String name) {
    this._name = name;
  }

  /**
   * {@inheritDoc}
   */
  public boolean getFlag(Flag flag) {
    return flags.contains(flag);
  }

  /**
   * {@inheritDoc}
   */
  public void setFlag(Flag flag, boolean value) {
    if(value) {
      flags.add(flag);
    } else {
      flags.remove(flag);
    }
  }

  /**
   * {@inheritDoc}
   */
  public ICdfgThread getThread() {
    return _thread;
  }

  /**
   * {@inheritDoc}
   */
  public void setThread(ICdfgThread thread) {
    this._thread = thread;
  }

  /**
   * {@inheritDoc}
   */
  public String getOverlay() {
    return this._overlay;
  }

  /**
   * {@inheritDoc}
   */
  public void setOverlay(String overlay) {
    this._overlay = overlay;
  }


  /**
   * Get the module that contains this function
   *
   * @return a reference to the module object.
   */
  public ICdfgModule getModule() {
    return _module;
  }

  /**
   * Creates a new CfgNode inside this function set its location.
   *
   * @param location The location object that describes the location in the
   *                 source file of this node.
   * @return a reference to the CfgNode object created.
   */
  public ICfgNode newCfgNode(Location location) {
    // Every node created here is appended, so the first node ever created becomes the root until
    // setRootNode swaps another in.
    CfgNode thisnode = new CfgNode(this, location);

    _ctrlNodes.add(thisnode);

    return thisnode;
  }

  /**
   * Make a node the root of the {@link CfgNode} hierarchy. The root
   * node is the first CfgNode inserted into the function, however
   * other nodes can be marked as root by swapping them with the
   * current root.
   *
   * @param nextRoot the {@link CfgNode} to be marked as root of the
   *                 hierarchy.
   */
  public void setRootNode(ICfgNode nextRoot) {
    // Throws on an empty list, so at least one node must exist before a root can be chosen.
    ICfgNode currRoot = _ctrlNodes.get(0);
    int nextIdx = _ctrlNodes.indexOf(nextRoot);
    if(nextIdx < 0) {
      throw new CuspInternalError("The node '" + nextRoot.getId() +
          "' is not in the function " + getId());
    }

    // The old root and the new root trade places, so every other node keeps its position and no
    // node is lost or duplicated.
    _ctrlNodes.set(nextIdx, currRoot);
    _ctrlNodes.set(0, nextRoot);
  }

  /**
   * Get the first node inserted in the function
   *
   * @return A reference to the node considered the root of the CFG
   */
  public ICfgNode getRootNode() {
    // Returns null for a function with no nodes instead of throwing.
    if(_ctrlNodes.size() > 0) {
      return _ctrlNodes.get(0);
    }
    return null;
  }

  /**
   * Get a collection containing all nodes inside this function.
   *
   * @return The collection with all CfgNodes inside this function
   */
  public Collection<ICfgNode> getNodesAsCollection() {
    // Returns the live list, so changes made through it change this function's nodes and root.
    return _ctrlNodes;
  }

  /**
   * Gets an array with all the CfgNodes inside this function
   *
   * @return An array of CfgNode objects containing all the nodes inside
   *         this function
   */
  public ICfgNode[] getCfgNodes() {
    return _ctrlNodes.toArray(new CfgNode[0]);
  }

  /**
   * This method is called when removing a CfgNode from the function body.
   *
   * @param node The CfgNode object to be removed.
   */
  public void removeCfgNode(ICfgNode node) {
    // The contains check gives a clear internal error instead of a silent no-op when the node
    // belongs to another function.
    if(!_ctrlNodes.contains(node)) {
      throw new CuspInternalError(
          "Trying to remove a Node that is not from this Function");
    }
    _ctrlNodes.remove(node);

    // The loop nest forest is not touched here; after a removal it may still name the removed node
    // until it is recomputed.
    if(_loopNestForest == null) {
      // We don't have loops detected yet
      return;
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getId() {
    return _id;
  }

  /**
   * {@inheritDoc}
   */
  public void setId(String id) {
    this._id = id;
  }

  /**
   * {@inheritDoc}
   */
  public ICfgNode insertFunction(ICdfgFunc func, Location location) {
    // The source function's nodes are copied into this one; the source itself is left as it was.
    ICfgNode[] oldNodes = func.getCfgNodes();
    // LinkedHashMap keeps the source order, so the first entry is the copy of the source's root
    // node, which is what gets returned.
    Map<ICfgNode, ICfgNode> nodeMap =
        new LinkedHashMap<ICfgNode, ICfgNode>(oldNodes.length);

    for(ICfgNode oldNode : oldNodes) {
      ICfgNode newNode =
          this.newCfgNode((location != null) ? location : oldNode.getLocation());

      newNode.setKind(oldNode.getKind());
      newNode.copyStatementsFrom(oldNode, location, null);
      newNode.copyAttributesFrom(oldNode);

      nodeMap.put(oldNode, newNode);
    }

    // Edges are wired in a second pass because a consumer's copy may not exist yet while the first
    // pass is running.
    for(Map.Entry<ICfgNode, ICfgNode> entry : nodeMap.entrySet()) {
      for(ICfgEdge edge : entry.getKey().getOutEdgesIterable()) {
        // The consumer is mapped through nodeMap; an edge leading out of the source function has
        // no mapping and keeps its original consumer.
        ICfgNode consumer = nodeMap.get(edge.getConsumer());
        if(consumer == null) {
          consumer = edge.getConsumer();
        }
        ICfgEdge newEdge = new CfgEdge(entry.getValue(),
            consumer, edge.getKind());

        newEdge.getConsumer().addInEdge(newEdge);
        newEdge.getProducer().addOutEdge(newEdge);
      }
    }

    // Returns the entry point of the inlined body, or null if the source function had no nodes.
    return nodeMap.size() > 0 ? nodeMap.values().iterator().next() : null;
  }

  /**
   * Find the exit point of a function given a start node
   *
   * @param start Starting point for the traversal
   * @return Exit point (a node with no further children inside this function)
   */
  public ICfgNode getExitPoint(ICfgNode start) {
    // Traversal in no fixed order; with several exits, any one of them may be returned.
    Set<ICfgNode> visited = new HashSet<ICfgNode>(_ctrlNodes.size());
    Set<ICfgNode> toVisit = new HashSet<ICfgNode>();

    toVisit.add(start);

    while(!toVisit.isEmpty()) {
      ICfgNode node = toVisit.iterator().next();

      toVisit.remove(node);
      visited.add(node);

      ICfgEdge[] oEdge = node.getOutEdges();

      boolean hasLinks = false;
      for(ICfgEdge edge : oEdge) {
        ICfgNode nextNode = edge.getConsumer();
        // Edges to nodes outside this function are ignored, so a node whose only successors are
        // elsewhere counts as an exit.
        if(_ctrlNodes.contains(nextNode)) {
          if(!visited.contains(nextNode)) {
            toVisit.add(nextNode);
          }
          // A successor that was already visited still counts as a link, so nodes that close a
          // cycle are not taken as exits.
          hasLinks = true;
        }
      }

      if(!hasLinks) {
        return node;
      }
    }

    // Reached only when every reachable node has an in-function successor, for example a pure
    // cycle.
    return null;
  }


  /**
   * {@inheritDoc}
   */
  public void setParams(List<CdfgVariable> params) {
    this.params = params;
  }

  /**
   * {@inheritDoc}
   */
  public List<CdfgVariable> getParams() {
    return params;
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    return _name;
  }

  /**
   * {@inheritDoc}
   */
  public void setReturnVar(CdfgVariable returnVar) {
    this.returnVar = returnVar;
  }

  /**
   * {@inheritDoc}
   */
  public CdfgVariable getReturnVar() {
    return returnVar;
  }

  /**
   *  {@inheritDoc}
   */
  public void removeParamsAndReturnValue(){
    params = null;
    returnVar = null;
    // Switches to the naked symbol so that the symbol agrees with the missing params and return
    // variable.
    symbol = nakedSymbol;
  }

  public AdjacencyList<ICdfgLoop> getLoopNestForest() {
    return _loopNestForest;
  }

  public void setLoopNestForest(AdjacencyList<ICdfgLoop> forest) {
    _loopNestForest = forest;
  }

  public void computeLoopNestForest() {
    // The dominators must be built before loop detection, which relies on them.
    _domBuilder.build(this);
    _loopNestForest = _loopDetector.detect(this);
  }
}
