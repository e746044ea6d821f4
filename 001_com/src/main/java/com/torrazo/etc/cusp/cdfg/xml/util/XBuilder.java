/*
 * Translates an in-memory C-DFG model and its symbol table into the Castor-bound A-CDFG object
 * tree that CdfgSeriliaser marshals. The static build method makes a private XBuilder and runs two
 * inner visitors in turn. The first walks modules, functions, CFG nodes, statements and ops; each
 * visit creates the matching A-object and attaches it to the parent stored in a field by the
 * enclosing visit. The second mirrors the symbol table's scopes and entries. Enumerated types
 * cross by name: FieldEnumerator gives the constant name of a model type code, and the A-type's
 * valueOf takes that name.
 */
package com.torrazo.etc.cusp.cdfg.xml.util;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.io.ICdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeType;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpType;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeType;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeType;
import com.torrazo.etc.cusp.cdfg.xml.ACdfg;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgModule;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgOp;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt;
import com.torrazo.etc.cusp.cdfg.xml.ACfgEdge;
import com.torrazo.etc.cusp.cdfg.xml.ACfgNode;
import com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.xml.ALocation;
import com.torrazo.etc.cusp.cdfg.xml.ASymbolTable;
import com.torrazo.etc.cusp.cdfg.xml.ASymbolTableEntry;
import com.torrazo.etc.cusp.cdfg.xml.ASymbolTableScope;
import com.torrazo.etc.cusp.cdfg.xml.ASymbolTableTypeScope;
import com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeType;
import com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpType;
import com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeType;
import com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeType;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.FieldEnumerator;
import com.torrazo.etc.cusp.language.symboltable.DefaultSymbolTableVisitor;
import com.torrazo.etc.cusp.language.symboltable.ISymbolTableVisitor;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableArrayTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableCoDefVarEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableLabelEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypedefEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * C-DFG factory.
 */

public class XBuilder
{
  private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.cdfg");


  /**
   * Copies file name, line and column into a new ALocation, and returns null for a null location,
   * which callers pass straight to setALocation.
   */
  private ALocation _location(Location loc)
  {
    if (loc == null)
      return null;

    ALocation aLoc = new ALocation();
    aLoc.setFileName(loc.fileName);
    aLoc.setColumn(loc.column);
    aLoc.setLine(loc.line);

    return aLoc;
  }

  /**
   * Each field holds the A-object being filled at one level. A visit sets its field, attaches the
   * object to the field of the enclosing level, then calls super so that children see it. Fields
   * are overwritten rather than restored, so they are only valid during a depth-first walk.
   */
  private class Visitor extends DefaultCdfgVisitor implements ICdfgVisitor
  {
    private ACdfg _cdfg;
    private ACdfgModule _module;
    private ACdfgFunc _func;
    private ACfgNode _node;
    /**
     * Collects the data edges produced by this node's ops, and the producer-less edges they
     * consume, so that every edge is written under one node only.
     */
    private HashSet _cdfgEdgesForNode;


    private ACdfgStmt _stmt;
    private ACdfgOp _op;

    /**
     * Copies the six loop attributes (max, min, step, modulo, tile, unroll) into a fresh
     * attributes object.
     */
    private ACfgNodeAttributes _attributes(ICfgNode node)
    {
      ACfgNodeAttributes aAttrs = new ACfgNodeAttributes();

      aAttrs.setAttrLoopIterMax(node.getAttrLoopIterMax());
      aAttrs.setAttrLoopIterMin(node.getAttrLoopIterMin());
      aAttrs.setAttrLoopIterStep(node.getAttrLoopIterStep());
      aAttrs.setAttrLoopModulo(node.getAttrLoopModulo());
      aAttrs.setAttrLoopTile(node.getAttrLoopTile());
      aAttrs.setAttrLoopUnroll(node.getAttrLoopUnroll());

      return aAttrs;
    }

    public Object visitCdfg(ICdfg node)
    {
      // _cdfg has to exist before super runs, because visitCdfgModule adds each module to it.
      _cdfg = new ACdfg();
      _cdfg.setId(node.getId());
      _cdfg.setName(node.getName());

      super.visitCdfg(node);
      return _cdfg;
    }

    public Object visitCdfgFunc(ICdfgFunc node)
    {
      _func = new ACdfgFunc();
      _func.setId(node.getId());
      _func.setName(node.getName());
      _func.setALocation(_location(node.getLocation()));
      _func.setThread(node.getThread());

      _module.addACdfgFunc(_func);
      super.visitCdfgFunc(node);
      return _func;
    }

    public Object visitCdfgModule(ICdfgModule node)
    {
      _module = new ACdfgModule();
      _module.setId(node.getId());
      _module.setName(node.getName());
      _module.setALocation(_location(node.getLocation()));

      _cdfg.addACdfgModule(_module);
      super.visitCdfgModule(node);
      return _module;
    }

    public Object visitCdfgOp(ICdfgOp node)
    {
      _op = new ACdfgOp();
      _op.setId(node.getId());
      _op.setString(node.getString());

      _op.setALocation(_location(node.getLocation()));

      // Op types are matched by name: the model code's constant name in ICdfgOpType is parsed into
      // the ACdfgOpType value with the same name.
      String typeString = FieldEnumerator.nameOf(ICdfgOpType.class,
                                                 node.getType());
      ACdfgOpType type = ACdfgOpType.valueOf(typeString);
      _op.setType(type);

      _stmt.addACdfgOp(_op);

      // Method, bound FU and target are stored by qualified name; the bound FU and the target are
      // only written when set.
      SymbolTableFunctionEntry method = node.getMethod();
      _op.setMethod(method.getQualifiedName());
      if (node.getBoundFU() != null)
        _op.setBoundFu(node.getBoundFU().getQualifiedName());

      if (node.getTarget() != null)
        _op.setTarget(node.getTarget().getQualifiedName());

      // Out edges are always collected, in edges only when they have no producer, so an edge with
      // a producer is written under its producer's node. Example: edge e from op a to op b is
      // collected while a is visited, and a producer-less edge into b while b is visited.
      ICdfgEdge[] outEdges = node.getOutEdges();

      for (int i = 0; i < outEdges.length; i++)
        _cdfgEdgesForNode.add(outEdges[i]);

      ICdfgEdge[] inEdges = node.getInEdges();

      for (int i = 0; i < inEdges.length; i++)
        if (inEdges[i].getProducer() == null)
          _cdfgEdgesForNode.add(inEdges[i]);

      _op.setIssueTimeStepInBlock(node.getIssueTimeStepInBlock());
      _op.setCompletionTimeStepInBlock(node.getCompletionTimeStepInBlock());

      super.visitCdfgOp(node);
      return _op;
    }

    public Object visitCdfgStmt(ICdfgStmt node)
    {
      _stmt = new ACdfgStmt();
      _stmt.setId(node.getId());
      _stmt.setString(node.getString());

      // _node is the CFG node whose visit encloses this statement.
      _node.addACdfgStmt(_stmt);

      super.visitCdfgStmt(node);
      return _stmt;
    }

    public Object visitCfgNode(ICfgNode node)
    {
      // One set is created on the first node and reused, being cleared after each node's edges are
      // written.
      if (_cdfgEdgesForNode == null)
        _cdfgEdgesForNode = new HashSet();

      _node = new ACfgNode();
      _node.setId(node.getId());

      // Node types cross by name, the same way as op types.
      String typeName = FieldEnumerator.nameOf(ICfgNodeType.class,
                                               node.getType());
      ACfgNodeType type = ACfgNodeType.valueOf(typeName);
      _node.setType(type);

      _func.addACfgNode(_node);

      _node.setALocation(_location(node.getLocation()));
      _node.setACfgNodeAttributes(_attributes(node));
      _node.setModDist(node.getModDistance());

      // CFG edges are written from the consumer side, each in edge once, and are attached to the
      // module with producer and consumer held as ids.
      ICfgEdge[] inEdges = node.getInEdges();

      for (int i = 0; i < inEdges.length; i++) {
        ICfgEdge edge = inEdges[i];
        ACfgEdge aEdge = new ACfgEdge();

        aEdge.setId(edge.getId());

        String edgeTypeName = FieldEnumerator.nameOf(ICfgEdgeType.class,
                                                     edge.getType());
        aEdge.setType(ACfgEdgeType.valueOf(edgeTypeName));
        aEdge.setProducer(edge.getProducer().getId());
        aEdge.setConsumer(edge.getConsumer().getId());

        _module.addACfgEdge(aEdge);
      }

      // Statements and ops are reached through this super call, so _cdfgEdgesForNode is only
      // complete once it returns.
      super.visitCfgNode(node);

      Iterator edges = _cdfgEdgesForNode.iterator();

      while (edges.hasNext()) {
        ICdfgEdge edge = (ICdfgEdge) edges.next();
        ACdfgEdge aEdge = new ACdfgEdge();
        String edgeTypeName = FieldEnumerator.nameOf(ICdfgEdgeType.class,
                                                     edge.getType());
        SymbolTableSSAEntry ssaValue = edge.getSSAValue();
        SymbolTableVarEntry value = edge.getValue();
        ICdfgOp producer = edge.getProducer();
        ICdfgOp consumer = edge.getConsumer();

        aEdge.setId(edge.getId());
        aEdge.setType(ACdfgEdgeType.valueOf(edgeTypeName));

        aEdge.setMaxIterDist(edge.getMaxIterDist());
        aEdge.setMinIniDist(edge.getMinIniDist());
        aEdge.setIsDfa(edge.isDFA());
        aEdge.setALocation(_location(edge.getLocation()));

        if (ssaValue != null)
          aEdge.setSsaValue(ssaValue.getQualifiedName());

        if (value != null)
          aEdge.setValue(value.getQualifiedName());

        if (producer != null)
          aEdge.setProducer(producer.getId());

        // The consumer-edge index is the edge's position in its consumer's in-edge array, so the
        // second in edge gets 1; -1 marks an edge with no consumer, and indexOf also gives -1 if
        // the edge is not in that array.
        if (consumer != null) {
          aEdge.setConsumer(consumer.getId());
          aEdge.setConsumerEdge(Arrays.asList(consumer.getInEdges()).indexOf(
            edge));
        } else
          aEdge.setConsumerEdge(-1);

        // A constant value is stored as its string form.
        if (edge.getConstantValue() != null)
          aEdge.setConstantValue(edge.getConstantValue().getString());

        _node.addACdfgEdge(aEdge);
      }

      // Clearing here keeps one node's edges from being written again under the next node.
      _cdfgEdgesForNode.clear();

      return _node;
    }
  }

  /**
   * Builds an ASymbolTable whose scope nesting mirrors the symbol table. The stacks save the
   * enclosing scope while a nested scope is visited and restore it afterwards, and the scope
   * fields receive entries.
   */
  public class SymbolTableVisitor extends DefaultSymbolTableVisitor implements
    ISymbolTableVisitor
  {
    private ASymbolTable          _symTab;
    private Stack                 _varScopeStack;
    private Stack                 _typeScopeStack;
    private ASymbolTableScope     _varScope;
    private ASymbolTableTypeScope _typeScope;

    public Object visitSymbolTable(SymbolTable node)
    {
      // All state is reset on each call, so one instance can convert several tables.
      _symTab = new ASymbolTable();
      _varScopeStack = new Stack();
      _typeScopeStack = new Stack();
      _typeScope = null;
      _varScope = null;

      super.visitSymbolTable(node);
      return _symTab;
    }

    public Object visitSymbolTableTypeScope(SymbolTableScope node)
    {
      ASymbolTableTypeScope newScope = new ASymbolTableTypeScope();

      newScope.setName(node.getName());
      newScope.setFullScopeName(node.getFullScopeName());

      // A type scope opened while none is open becomes the table's type scope; one opened inside
      // another raises CuspInternalError.
      if (_typeScope == null) {
        _symTab.setASymbolTableTypeScope(newScope);
      } else {
        throw new CuspInternalError("nested type scopes!");
      }

      // The enclosing type scope, null at top level, is saved and then restored after the
      // children, so later entries go back to it.
      _typeScopeStack.push(_typeScope);
      _typeScope = newScope;
      super.visitSymbolTableTypeScope(node);
      _typeScope = (ASymbolTableTypeScope) _typeScopeStack.pop();

      return newScope;
    }

    public Object visitSymbolTableVariableScope(SymbolTableScope node)
    {
      ASymbolTableScope newScope = new ASymbolTableScope();

      newScope.setName(node.getName());
      newScope.setFullScopeName(node.getFullScopeName());

      // A top-level variable scope is added to the table and a nested one to its enclosing scope,
      // which keeps the nesting.
      if (_varScope == null) {
        _symTab.addASymbolTableScope(newScope);
      } else {
        _varScope.addASymbolTableScope(newScope);
      }

      _varScopeStack.push(_varScope);
      _varScope = newScope;
      super.visitSymbolTableVariableScope(node);
      _varScope = (ASymbolTableScope) _varScopeStack.pop();

      return newScope;
    }

    /**
     * Entries must be visited inside a variable scope, because _varScope is used without a check.
     */
    private ASymbolTableEntry _varEntry(SymbolTableEntry node)
    {
      ASymbolTableEntry aSymbolTableEntry = new ASymbolTableEntry();
      aSymbolTableEntry.setName(node.getEntryName());
      aSymbolTableEntry.setQualifiedName(node.getQualifiedName());
      aSymbolTableEntry.setDescription(node.getString());
      aSymbolTableEntry.setALocation(_location(node.getLocation()));

      _varScope.addASymbolTableEntry(aSymbolTableEntry);
      return aSymbolTableEntry;
    }

    /**
     * Entries must be visited inside the type scope, because _typeScope is used without a check.
     */
    private ASymbolTableEntry _typeEntry(SymbolTableEntry node)
    {
      ASymbolTableEntry aSymbolTableEntry = new ASymbolTableEntry();
      aSymbolTableEntry.setName(node.getEntryName());
      aSymbolTableEntry.setQualifiedName(node.getQualifiedName());
      aSymbolTableEntry.setDescription(node.getString());
      aSymbolTableEntry.setALocation(_location(node.getLocation()));

      _typeScope.addASymbolTableEntry(aSymbolTableEntry);
      return aSymbolTableEntry;
    }

    /**
     * Variable, co-defined variable, FU, function, label, SSA and typedef entries go to the
     * variable scope; array, basic, function-type and FU-type entries go to the type scope. Each
     * override returns super's result so that the default traversal continues.
     */
    public Object visitSymbolTableVarEntry(SymbolTableVarEntry node)
    {
      _varEntry(node);
      return super.visitSymbolTableVarEntry(node);
    }

    public Object visitSymbolTableArrayTypeEntry(SymbolTableArrayTypeEntry node)
    {
      _typeEntry(node);
      return super.visitSymbolTableArrayTypeEntry(node);
    }

    public Object visitSymbolTableBasicTypeEntry(SymbolTableBasicTypeEntry node)
    {
      _typeEntry(node);
      return super.visitSymbolTableBasicTypeEntry(node);
    }

    public Object visitSymbolTableCoDefVarEntry(SymbolTableCoDefVarEntry node)
    {
      _varEntry(node);
      return super.visitSymbolTableCoDefVarEntry(node);
    }

    public Object visitSymbolTableFUEntry(SymbolTableFUEntry node)
    {
      _varEntry(node);
      return super.visitSymbolTableFUEntry(node);
    }

    public Object visitSymbolTableFunctionEntry(SymbolTableFunctionEntry node)
    {
      _varEntry(node);
      return super.visitSymbolTableFunctionEntry(node);
    }

    public Object visitSymbolTableFunctionTypeEntry(
      SymbolTableFunctionTypeEntry node)
    {
      _typeEntry(node);
      return super.visitSymbolTableFunctionTypeEntry(node);
    }

    public Object visitSymbolTableFUTypeEntry(SymbolTableFUTypeEntry node)
    {
      _typeEntry(node);
      return super.visitSymbolTableFUTypeEntry(node);
    }

    public Object visitSymbolTableLabelEntry(SymbolTableLabelEntry node)
    {
      _varEntry(node);
      return super.visitSymbolTableLabelEntry(node);
    }

    public Object visitSymbolTableSSAEntry(SymbolTableSSAEntry node)
    {
      _varEntry(node);
      return super.visitSymbolTableSSAEntry(node);
    }

    public Object visitSymbolTableTypedefEntry(SymbolTableTypedefEntry node)
    {
      _varEntry(node);
      return super.visitSymbolTableTypedefEntry(node);
    }
  }


  /**
   * Instances are only made by build, one per conversion.
   */
  private XBuilder()
  {
  }

  private ACdfg _build(ICdfg cdfg)
  {
    // The CDFG is converted first; the symbol table is then converted separately and attached to
    // the finished ACdfg.
    Visitor visitor = new Visitor();
    ACdfg aCdfg = (ACdfg) visitor.visitCdfg(cdfg);

    SymbolTableVisitor stVisitor = new SymbolTableVisitor();
    ASymbolTable aSymbolTable = (ASymbolTable) stVisitor.visitSymbolTable(cdfg
      .getSymbolTable());
    aCdfg.setASymbolTable(aSymbolTable);

    return aCdfg;
  }


  /**
   * A fresh builder per call keeps visitor state from carrying over between conversions.
   */
  public static ACdfg build(ICdfg cdfg)
  {
    XBuilder builder = new XBuilder();
    return builder._build(cdfg);
  }
}
