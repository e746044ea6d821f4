package com.torrazo.etc.cusp.analysis.dataflow;

import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

/**
 * Builder to create Def-Use info for a CDFG.
 */
public class DefUseInfoBuilder {
  /**
   * Selects what the shared visitor does: 1 adds defs, 2 adds uses.
   */
  private int                  _passNum       = 0;
  /** debug flags */
  private boolean              DBG            = false;

  private CuspLogger           _log           = CuspLogger.getLogger();
  private DefUseInfo           _defUseInfo;

  /**
   * Create a new Def Use visitor to visit the cdfg and builds def/use information.
   */
  public DefUseInfo runPass( ICdfgFunc overlayFunc )
  {
    // One visitor is reused for both passes; its behaviour depends only on _passNum.
    DefUseInfoBuilderVistor _duudBuilderVisitor = new DefUseInfoBuilderVistor();
    _defUseInfo = new DefUseInfo();

    // traverse the first pass and add all defs
    _passNum = 1;
    // All defs must exist before any use is added, because addUse looks up each variable's def and
    // drops unknown ones.
    _duudBuilderVisitor.visitCdfgFunc( overlayFunc );

    // traverse the second pass and add all uses
    _passNum = 2;
    // The second walk sees the same ops in full, so uses that come before their def in traversal
    // order still resolve.
    _duudBuilderVisitor.visitCdfgFunc( overlayFunc );

    if( DBG )
      _print();

    return _defUseInfo;
  }

  /**
   * Visitor to deal with run passes over the CDFG
   */
  class DefUseInfoBuilderVistor extends DefaultCdfgVisitor {

    /**
     * Switch on which pass is running and create a definition or a use accordingly.
     */
    @Override
    public Object visitCdfgOp( ICdfgOp node )
    {
      // Any other pass number makes the visit do nothing.
      if( _passNum == 1 )
        _defUseInfo.addDef( node );
      else if( _passNum == 2 )
        _defUseInfo.addUse( node );
      return null;
    }
  }

  /**
   * Internal method to print for debugging
   */
  private void _print()
  {
    _log.info( "Printing Def-Uses" );
    for( ICdfgOp def : _defUseInfo.getDefs() ) {
      StringBuffer sb = new StringBuffer();
      // getTarget() is used although a def may have several targets; the other targets are not
      // printed.
      sb.append( def.getString() + "(" + def.getTarget().getString() + "," + ( def.getLocation() == null ? "" : def.getLocation().getLineAndColumn() ) + ")" + " -> " );

      for( ICdfgOp use : _defUseInfo.getUses( def ) ) {
        sb.append( use.getString() + "(" + ( use.getLocation() == null ? "" : use.getLocation().getLineAndColumn() ) + ") " );
      }

      _log.info( sb.toString() );
    }
  }

}
