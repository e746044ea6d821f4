package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains the defs and uses for a function. Only works on SSA variables because they provide a
 * single definition point.
 */
public class DefUseInfo {

  /** Collections of uses per definition label */
  private Map<ICdfgOp, Set<ICdfgOp>>   _defUses   = new HashMap<ICdfgOp, Set<ICdfgOp>>();
  /** Map a variable to its definition */
  private Map<CdfgVariable, ICdfgOp>   _varToDef  = new HashMap<CdfgVariable, ICdfgOp>();
  /** Logger instance */
  private CuspLogger                   _log       = CuspLogger.getLogger();

  /**
   * Default constructor
   */
  public DefUseInfo()
  {
  }

  /**
   * Add a definition.
   * 
   * @param def
   *          The definition
   */
  public void addDef( ICdfgOp def )
  {
    // only ops with targets that are not READ-style are included.
    if( def.getTargets().length < 1 || def.getStyle() == ICdfgOpStyle.READ )
      return;

    // check to see that this definition only contains SSA (single def point) variables
    for( CdfgVariable target : def.getTargets() ) {

      // A second def of the same target is only logged; the first mapping stays, so later uses
      // still resolve to the first defining op.
      if( ( _varToDef.get( target ) ) != null )
        // variable has been seen twice, SSA variables can have only one definition
        _log.upset( "SSA variables must have a on definition point" );
      else {
        // Each target maps back to its op, so a multi-target op is found from any of its
        // variables.
        _varToDef.put( target, def );
        // Re-put for every target of one op, so the use set is reset to empty each time; this only
        // matters if uses were added before the defs.
        _defUses.put( def, new HashSet<ICdfgOp>() );
      }
    }
  }

  /**
   * Add a use. <br/>
   * <b>PRECONDITION:</b> {@link #addDef(ICdfgOp)} has been called on all definitions in the CDFG.
   * 
   * @param use
   *          The use
   */
  public void addUse( ICdfgOp use )
  {
    for( ICdfgEdge e : use.getInEdges() ) {

      // Only SSA variables on non-MEM edges are tracked; memory edges and edges without a variable
      // are skipped.
      if( ( e.getVariable() != null && e.getVariable().isSSAVar() && e.getKind() != ICdfgEdgeKind.MEM ) == false )
        continue;

      // the variable which is used
      ICdfgOp def = _varToDef.get( e.getVariable() );

      // A use whose variable was never defined is logged and dropped, which is why all defs must
      // be added first.
      if( def == null )
        _log.upset( "SSA variable " + e.getVariable() + " does not have a definition point" );
      else
        _defUses.get( def ).add( use );
    }
  }

  /**
   * Remove a {@link CdfgVariable#isSSAVar() SSA} def use from the tracker hierarchy.
   * 
   * @param def
   *          The definition to delete all def/use information for.
   */
  public void removeDef( ICdfgOp def )
  {
    // An unknown def is only logged; the removal below still runs.
    if( _defUses.get( def ) == null )
      _log.upset( "Don't know anything about this definition, so can't delete" );

    // remove all definitions for this op and the SSA variables it references
    for( CdfgVariable target : def.getTargets() )
      _varToDef.remove( target );

    // Removing the def discards its whole use set, so ops that used it are not updated here.
    _defUses.remove( def );

    // also remove this SSA definition as a use for any incoming variables
    for( ICdfgEdge e : def.getInEdges() )
      if( e.getVariable() != null && e.getVariable().isSSAVar() && e.getKind() != ICdfgEdgeKind.MEM )
        removeUse( def, e.getVariable() );
  }

  /**
   * Remove a use from the specified variable.
   * 
   * @param use
   *          The use of a variable
   * @param v
   *          The variable which will have the usage removed
   */
  public void removeUse( ICdfgOp use, CdfgVariable v )
  {
    // upset throws, so a null def never reaches the lines below.
    ICdfgOp def = _varToDef.get( v );

    if( def == null )
      _log.upset( "Variable doesn't have a definition , so can't delete" );

    if( _defUses.get( def ).contains( use ) == false )
      _log.upset( "Don't know anything about this use, so can't delete" );

    _defUses.get( def ).remove( use );
  }

  /**
   * Get the definition of a variable
   * 
   * @param var
   *          The variable to get the definition for
   * @return The defining op
   */
  public ICdfgOp getDef( CdfgVariable var )
  {
    return _varToDef.get( var );
  }

  /**
   * Get all uses for the specified definition
   * 
   * @param def
   *          The definition to get uses for
   * @return The uses
   */
  public Set<ICdfgOp> getUses( ICdfgOp def )
  {
    // Returns the live set, not a copy; callers changing it change this tracker, and the result is
    // null for an unknown def.
    return _defUses.get( def );
  }

  /**
   * Get all def use points in a CDFG.
   * 
   * @return The definitions
   */
  public Set<ICdfgOp> getDefs()
  {
    // A live key view; removing from it drops the def's uses but leaves the variable mapping in
    // place.
    return _defUses.keySet();
  }
}
