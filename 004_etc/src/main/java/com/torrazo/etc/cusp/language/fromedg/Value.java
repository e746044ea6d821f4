/*
 * Abstract base for values built while translating parsed code. Subclasses supply the incoming
 * edge and whether the value is an lvalue, and createEdge makes a new edge for a value, copying
 * attributes and any stage number set earlier.
 */
package com.torrazo.etc.cusp.language.fromedg;

import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.ICdfgValue;
import com.torrazo.etc.cusp.cdfg.model.ICdfgAttributed;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.common.Location;

import java.util.Map;

public abstract class Value {
  abstract ICdfgEdge getInEdge();

  abstract boolean isLValue();

  public void setStageNumber(final Integer theStageNumber) {
    this.stageNumber = theStageNumber;
  }

  /**
   * Null means no stage number has been set, so createEdge leaves the edge's stage unset.
   */
  Integer stageNumber = null;
  
  /**
   * The edge is created with a null second argument. Attributes are copied before the stage number
   * is applied.
   */
  public ICdfgEdge createEdge(final ICdfgValue value, final Location location, final Map<ICdfgAttributed.Kind, String> attribs) {
    final ICdfgEdge edge = new CdfgEdge(value, null, location);
    edge.copyAttribs(attribs);
    if (stageNumber != null) {
      edge.setStageNumForValue(stageNumber);
    }
    return edge;
  }
}
