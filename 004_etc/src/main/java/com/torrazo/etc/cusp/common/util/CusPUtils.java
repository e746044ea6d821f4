package com.torrazo.etc.cusp.common.util;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.LinkedHashSet;

/**
 * CusP specific utility methods
 *
 */
public class CusPUtils
{

   private static class VariableFinderVisitor extends DefaultCdfgVisitor
   {
      // Linked to preserve order - in order to remain deterministic
      public LinkedHashSet<CdfgVariable> vars = new LinkedHashSet<CdfgVariable>();
      public FunctionUnit fuFilter = null;

      public VariableFinderVisitor(FunctionUnit theFUFilter)
      {
         // Records live-in variables that have neither a producer nor a consumer, and which belong
         // to the filter FU if one is given.
         super(false);
         fuFilter = theFUFilter;
      }

      @Override
      public Object visitCfgNode(ICfgNode node)
      {
         for ( ICdfgEdge liveInEdge : node.getLiveInEdges() )
         {
            CdfgVariable var = liveInEdge.getVariable();
            if( liveInEdge.getProducer() == null &&
                liveInEdge.getConsumer() == null &&
                var != null &&
               (fuFilter == null || fuFilter == var.getBoundFU()))
            {
               vars.add( var );
            }
         }
         return super.visitCfgNode( node );
      }

      @Override
      public Object visitCdfgOp( ICdfgOp op )
      {
         // Returning before the loops skips this op entirely when its bound FU differs from the
         // filter.
         if (fuFilter != null)
            // If op's FU not equal to filter, then stop visiting.
            if (op.getBoundFU() != fuFilter)
               return null;

         // Add each variable target
         for( CdfgVariable target : op.getTargets() )
         {
            // Targets are not checked against the filter individually; the op-level check above is
            // the only filter applied to them.
            vars.add( target );
         }
         // Add each edge-associated variable
         for ( ICdfgEdge inEdge : op.getInEdgesIterable() )
         {
            CdfgVariable var = inEdge.getVariable();
            if( var != null &&
               ( fuFilter == null || fuFilter == var.getBoundFU() ) )
            {
               vars.add( var );
            }
         }
         // Returns without calling super.visitCdfgOp.
         return null;
      }

   }

   /**
    *
    * Find all the variables used in this module
    *
    * @param module
    *           the module to search
    * @return the LinkedHashSet containing all the variables
    */
   private static LinkedHashSet<CdfgVariable> findAllVars( ICdfgModule module,
      FunctionUnit stfu )
   {
      VariableFinderVisitor visitor = new VariableFinderVisitor(stfu);
      visitor.visitCdfgModule( module );
      // The insertion order follows the visit order, so repeated runs list variables in the same
      // order.
      return visitor.vars;
   }

   /**
    * Find all CDFG variables given a module.
    *
    * @return the variable set within the CDFG
    */
   public static LinkedHashSet<CdfgVariable> findAllVars( ICdfgModule module )
   {
      return findAllVars( module, null );
   }

   /**
    * Find all the CDFG variables given a CDFG.
    *
    * @return the variable set within the CDFG
    */
   public static LinkedHashSet<CdfgVariable> findAllVars( ICdfg cdfg, FunctionUnit stfu )
   {
      LinkedHashSet<CdfgVariable> vars = new LinkedHashSet<CdfgVariable>();
      for( ICdfgModule module : cdfg.getModules() )
      {
         // A variable found in several modules is kept once, at its first position.
         vars.addAll( findAllVars( module, stfu ) );
      }
      return vars;
   }

   /**
    * Find all the CDFG variables given a CDFG.
    *
    * @return the variable set within the CDFG
    */
   public static LinkedHashSet<CdfgVariable> findAllVars( ICdfg cdfg )
   {
      return findAllVars( cdfg, null );
   }
}
