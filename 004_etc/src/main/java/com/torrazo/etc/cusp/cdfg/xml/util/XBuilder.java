/*
 * Converts an in-memory CDFG model into a tree of XML records rooted at an ACdfg, using an inner
 * visitor built on DefaultCdfgVisitor. The base visitor descends from the CDFG to its modules,
 * functions, CFG nodes, statements and ops. Each override here creates the matching record,
 * attaches it to the parent record held in a "current" field, then lets the superclass recurse, so
 * the base traversal order decides where each child lands. CDFG edges and variables are gathered
 * while ops are visited and are written out later, at the end of each CFG node and each module.
 * All names pass through one NameDecorator per module, so that ids and the references to them
 * agree.
 */
package com.torrazo.etc.cusp.cdfg.xml.util;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.io.ICdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.xml.ACdfg;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgEdge;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgFunc;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgModule;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgOp;
import com.torrazo.etc.cusp.cdfg.xml.ACdfgStmt;
import com.torrazo.etc.cusp.cdfg.xml.ACfgEdge;
import com.torrazo.etc.cusp.cdfg.xml.ACfgNode;
import com.torrazo.etc.cusp.cdfg.xml.ACfgNodeAttributes;
import com.torrazo.etc.cusp.cdfg.xml.AFunctionUnit;
import com.torrazo.etc.cusp.cdfg.xml.AFunctionUnitParameter;
import com.torrazo.etc.cusp.cdfg.xml.ALocation;
import com.torrazo.etc.cusp.cdfg.xml.AVariable;
import com.torrazo.etc.cusp.cdfg.xml.types.ACdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.xml.types.ACdfgOpKind;
import com.torrazo.etc.cusp.cdfg.xml.types.ACfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.xml.types.ACfgNodeKind;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.util.NameDecorator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Build the Xml data structure.
 *
 */
public class XBuilder
{
   // Convert from Location to ALocation
   private ALocation _location(Location loc) {
      // A missing location maps to null, so callers can pass optional locations straight through.
      if (loc == null) {
         return null;
      }
      ALocation aLoc = new ALocation();
      aLoc.setFileName(loc.fileName);
      aLoc.setColumn(loc.column);
      aLoc.setLine(loc.line);
      return aLoc;
   }

   /**
    * The fields below hold the record currently being filled at each level; a child visit reads
    * its parent from them, so each level must be visited inside its parent.
    */
   private class Visitor extends DefaultCdfgVisitor implements ICdfgVisitor
   {
      private ACdfg _cdfg;
      private ACdfgModule _module;
      /**
       * Created anew for each module; variable ids, op targets, bound function units and edge
       * values are all decorated through it so that references match the AVariable and
       * AFunctionUnit ids.
       */
      private NameDecorator decorator;
      /**
       * Insertion order is kept and duplicates are dropped, so each variable referenced in the
       * module is emitted once, in order of first reference.
       */
      private Set<CdfgVariable> moduleVars;

      // Function Units
      private AFunctionUnit _functionUnit;

      private ACdfgFunc _func;
      private ACfgNode _node;

      // Remember all the CDFG edges for a given node.  We visit
      // the ops contained by the node, but the edges may be visited
      // before or after the ops.
      // The consumerEdge index is taken from the consuming op's in-edges.
      private HashSet<ICdfgEdge> _cdfgEdgesForNode;

      private ACdfgStmt _stmt;
      private ACdfgOp _op;

      /**
       * Retrieve the CFG Node Attributes
       * 
       * @param node the CFG node to read the attributes from
       * @return the attributes as an XML record
       */
      private ACfgNodeAttributes _attributes(ICfgNode node)
      {
         // The six loop attributes are copied as the node reports them, with no defaults filled
         // in.
         ACfgNodeAttributes aAttrs = new ACfgNodeAttributes();
         aAttrs.setAttrLoopIterMax(node.getAttribute(ICfgNodeAttributes.Kind.ATTR_MAX_ITER));
         aAttrs.setAttrLoopIterMin(node.getAttribute(ICfgNodeAttributes.Kind.ATTR_MIN_ITER));
         aAttrs.setAttrLoopIterStep(node.getAttribute(ICfgNodeAttributes.Kind.ATTR_STEP_ITER));
         aAttrs.setAttrLoopModulo(node.getAttribute(ICfgNodeAttributes.Kind.ATTR_MOD_SCHED));
         aAttrs.setAttrLoopTile(node.getAttribute(ICfgNodeAttributes.Kind.ATTR_TILE));
         aAttrs.setAttrLoopUnroll(node.getAttribute(ICfgNodeAttributes.Kind.ATTR_UNROLL));
         return aAttrs;
      }

      /* (non-Javadoc)
       * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfg(com.torrazo.etc.cusp.cdfg.model.ICdfg)
       */
      @Override
      public Object visitCdfg(ICdfg node)
      {
         // Must be set before the superclass visits modules, because visitCdfgModule attaches each
         // module to this record.
         _cdfg = new ACdfg();
         _cdfg.setId(node.getId());
         _cdfg.setName(node.getName());

         super.visitCdfg(node);
         return _cdfg;
      }

      /* (non-Javadoc)
       * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfgModule(com.torrazo.etc.cusp.cdfg.model.ICdfgModule)
       */
      @Override
      public Object visitCdfgModule(ICdfgModule node)
      {
         // Per-module state is reset here, so decorated names and collected variables never carry
         // across modules.
         this.decorator = new NameDecorator();
         this.moduleVars = new LinkedHashSet<CdfgVariable>();

         _module = new ACdfgModule();
         _module.setId(node.getId());
         _module.setName(node.getName());
         _module.setALocation(_location(node.getLocation()));
         
         // Function units are written before any function is visited, and after _module exists,
         // since visitFunctionUnit attaches to it.
         for (FunctionUnit fu: node.getFUs()) {
            this.visitFunctionUnit(fu);
         }

         _cdfg.addACdfgModule(_module);
         super.visitCdfgModule(node);
         // Variables are only known once every node and op in the module has been walked, so their
         // records are emitted last.
         for (CdfgVariable var : this.moduleVars) {
            this.visitVariable(var);
         }
         return _module;
      }

      /* (non-Javadoc)
       * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfgFunc(com.torrazo.etc.cusp.cdfg.model.ICdfgFunc)
       */
      @Override
      public Object visitCdfgFunc(ICdfgFunc node)
      {
         _func = new ACdfgFunc();
         _func.setId(node.getId());
         _func.setName(node.getName());
         // The symbol is dereferenced without a check, so every function reaching here must carry
         // one; its prototype becomes the proto attribute.
         SymbolTableFunctionEntry symbol = node.getSymbol();
         _func.setProto(symbol.getPrototype());
         _func.setALocation(_location(node.getLocation()));

         _module.addACdfgFunc(_func);
         super.visitCdfgFunc(node);
         return _func;
      }

      /* (non-Javadoc)
       * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCfgNode(com.torrazo.etc.cusp.cdfg.model.ICfgNode)
       */
      @Override
      public Object visitCfgNode(ICfgNode node)
      {
         // Created once and reused for every node; it is emptied at the end of each node visit.
         if (_cdfgEdgesForNode == null) _cdfgEdgesForNode = new HashSet<ICdfgEdge>();
         _node = new ACfgNode();
         _node.setId(node.getId());
         String typeName = node.getKind().toString();
         // The XML kind is looked up by constant name, so a model kind with no same-named XML
         // constant makes valueOf throw IllegalArgumentException.
         ACfgNodeKind kind = ACfgNodeKind.valueOf(typeName);
         _node.setKind(kind);

         _func.addACfgNode(_node);
         _node.setALocation(_location(node.getLocation()));
         _node.setACfgNodeAttributes(_attributes(node));
         _node.setModDist(node.getModDistance());

         // CFG edges are written from the consumer side only, taken from each node's in-edges, and
         // are attached to the module rather than to the node.
         ICfgEdge[] inEdges = node.getInEdges();
         for (int i = 0; i < inEdges.length;i++) {
            ICfgEdge edge = inEdges[i];
            ACfgEdge aEdge = new ACfgEdge();
            aEdge.setId(edge.getId());
            String edgeTypeName = edge.getKind().toString();
            aEdge.setKind(ACfgEdgeKind.valueOf(edgeTypeName));
            aEdge.setProducer(edge.getProducer().getId());
            aEdge.setConsumer(edge.getConsumer().getId());
            if (edge.getConstants() != null) {
               StringBuffer sb = new StringBuffer();
               for (long constant: edge.getConstants()) {
                  sb.append(constant).append(",");
               }
               // Drops the trailing comma; for constants 3 and 7 the buffer holds "3,7," and
               // becomes "3,7".
               sb.setLength(sb.length()-1);
               aEdge.setConstants(sb.toString());
            }

            _module.addACfgEdge(aEdge);
         }

         // The superclass visits statements and ops, which fill _cdfgEdgesForNode; edges can only
         // be emitted after that.
         super.visitCfgNode(node);
         // The set removes duplicates, so an edge between two ops of this node, collected as both
         // an out-edge and an in-edge, is written once; an edge to an op in another node is
         // collected by both nodes and appears under each. HashSet order is unspecified, so edge
         // order in the output may vary.
         for (ICdfgEdge edge: _cdfgEdgesForNode) {
            ACdfgEdge aEdge = new ACdfgEdge();
            String edgeKindName = edge.getKind().toString();
            CdfgVariable ssaValue = edge.getSSAVariable();
            CdfgVariable origValue = edge.getOriginalVariable();
            ICdfgOp producer = edge.getProducer();
            ICdfgOp consumer = edge.getConsumer();

            aEdge.setId(edge.getId());
            aEdge.setKind(ACdfgEdgeKind.valueOf(edgeKindName));
            aEdge.setMaxIterDist(edge.getMaxIterDist());
            aEdge.setMinIniDist(edge.getMinIniDist());
            aEdge.setIsDfa(edge.isDFA());
            aEdge.setALocation(_location(edge.getLocation()));
            if (origValue != null) {
               // The decorated name goes into the record and the variable is remembered so its
               // AVariable record is emitted at module end.
               aEdge.setValue(this.decorator.decorate(origValue.getUniqueName()));
               this.moduleVars.add(origValue);
            }
            if (ssaValue != null) {
               aEdge.setSsaValue(this.decorator.decorate(ssaValue.getUniqueName()));
               this.moduleVars.add(ssaValue);
            }
            if (producer != null) aEdge.setProducer(producer.getId());
            if (consumer != null) {
               aEdge.setConsumer(consumer.getId());
               // The index is the edge's position in the consumer's in-edge array, e.g. 1 when it
               // is the second input; indexOf also yields -1 if the edge is not found there.
               aEdge.setConsumerEdge(Arrays.asList(consumer.getInEdges()).indexOf(edge));
            } else {
               aEdge.setConsumerEdge(-1);
            }
            
            if (edge.getConstantValue() != null) {
               aEdge.setConstantValue(edge.getConstantValue().getString());
            }
            _node.addACdfgEdge(aEdge);
         }

         // The set is shared across nodes, so it must be emptied before the next node starts
         // collecting.
         _cdfgEdgesForNode.clear();

         return _node;
      }

      /* (non-Javadoc)
       * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfgStmt(com.torrazo.etc.cusp.cdfg.model.ICdfgStmt)
       */
      @Override
      public Object visitCdfgStmt(ICdfgStmt node)
      {
         _stmt = new ACdfgStmt();
         _stmt.setId(node.getId());
         _stmt.setString(node.getString());
   
         // Attached to the current CFG node, so statements must be visited inside a node.
         _node.addACdfgStmt(_stmt);
         super.visitCdfgStmt(node);
         return _stmt;
      }
      
      /* (non-Javadoc)
       * @see com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor#visitCdfgOp(com.torrazo.etc.cusp.cdfg.model.ICdfgOp)
       */
      @Override
      public Object visitCdfgOp(ICdfgOp node)
      {
         _op = new ACdfgOp();
         _op.setId(node.getId());
         _op.setString(node.getString());
         _op.setALocation(_location(node.getLocation()));
         String typeString = node.getStyle().toString();
         // Same name-based lookup as for node kinds; an unmatched style throws.
         ACdfgOpKind kind = ACdfgOpKind.valueOf(typeString);
         _op.setKind(kind);
   
         // Ops attach to the current statement, so every op must be visited inside a statement.
         _stmt.addACdfgOp(_op);
         SymbolTableFunctionEntry method = node.getMethod(); 
         // A missing method is written as the literal text "null", not as an absent value.
         _op.setMethod(method != null ? method.getPrototype() : "null");
         if (node.getBoundFU() != null) {
            _op.setBoundFu(this.decorator.decorate(node.getBoundFU().getExtName()));
         }
         // setTarget is called once per target, and each target is recorded for variable emission.
         for (CdfgVariable target: node.getTargets()) {
            _op.setTarget(this.decorator.decorate(target.getUniqueName()));
            this.moduleVars.add(target);
         }   


         // Add unique edges as references to edge by ID
         ICdfgEdge outEdges[] = node.getOutEdges();
         for (int i = 0; i < outEdges.length; i++) {
            _cdfgEdgesForNode.add(outEdges[i]);
         }   

         ICdfgEdge inEdges[] = node.getInEdges();
         for (int i = 0; i < inEdges.length; i++) {
            _cdfgEdgesForNode.add(inEdges[i]);
         }
         	  
         _op.setIssueTimeStepInBlock(node.getIssueTimeStepInBlock());
         _op.setCompletionTimeStepInBlock(node.getCompletionTimeStepInBlock());
         super.visitCdfgOp(node);
         return _op;
      }
      
// Visit Function Unit records associated with Cdfg Module
      private void visitFunctionUnit(FunctionUnit fu) {
         // Held in a field so visitFunctionUnitParameter knows which unit to add each parameter
         // to.
         _functionUnit = new AFunctionUnit();
         _functionUnit.setId(this.decorator.decorate(fu.getExtName()));
         _functionUnit.setType(fu.getTypeName());
         for (FUParameter param: fu.getParameters()) {
            this.visitFunctionUnitParameter(param);
         } 
         _module.addAFunctionUnit(_functionUnit);
      }
      
      // Visit Function Unit Parameter records associated with cdfg fu and module
      private void visitFunctionUnitParameter(FUParameter param) {
         AFunctionUnitParameter _functionUnitParameter = new AFunctionUnitParameter();
         _functionUnitParameter.setName(param.getParamName());
         // A type string is preferred; without one the integer value is used, and a
         // CuspInternalError from getValue becomes "!ERR!" followed by the error text, so the
         // build continues.
         String value = param.getTypeString();
         if (value == null) {
           try {
              value = Integer.toString(param.getValue());
           } catch (CuspInternalError e) {
              value = "!ERR!" + e.toString();
           }
         }
         _functionUnitParameter.setValue(value);
         _functionUnit.addAFunctionUnitParameter(_functionUnitParameter);
      }
      
      // Visit Variable records associated with cdfg fu and module
      private void visitVariable(CdfgVariable var) {
         AVariable _variable = new AVariable();
         // Decorated with the same module decorator as edge and op references, so this id matches
         // them.
         _variable.setId(this.decorator.decorate(var.getUniqueName()));
         _variable.setType(var.getType().toString());
         if (var.getBoundFU() != null) {
            _variable.setBoundFu(this.decorator.decorate(var.getBoundFU().getExtName()));
         }
         _module.addAVariable(_variable);
      }
   }

   /**
    * Constructor
    */
   private XBuilder()
   {
      super();
   }

   /**
    * Run the visitor over the given CDFG.
    * 
    * @param cdfg the CDFG to convert
    */
   private ACdfg _build(ICdfg cdfg)
   {
      // A fresh visitor per build means no current-record or decorator state leaks between calls.
      Visitor visitor = new Visitor();
      // visitCdfg returns the ACdfg it built, hence the cast.
      return (ACdfg) visitor.visitCdfg(cdfg);
   }

   /**
    * Public interface to this build module.
    * 
    * @param cdfg the CDFG to convert
    * @return the XML data structure for the CDFG
    */
   public static ACdfg build(ICdfg cdfg)
   {
      // Each call uses its own builder instance, so concurrent or repeated builds share no visitor
      // state.
      XBuilder builder = new XBuilder();
      return builder._build(cdfg);
   }
}
