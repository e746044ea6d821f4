package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.common.Location;

/**
 * SchedulerEdge contains only the information used by the scheduler.  Other
 * attributes of the edge (the original CDFG edge) are in attached instance.
 */
public class SchedulerEdge 
{
  public ICdfgEdge          cdfgEdge;
  public SchedulerOp        prod;
  public SchedulerOp        cons;
  public CdfgVariable       value;
  public VariantNumber      constantValue;
  public ICdfgEdgeKind      type;
  public int                minIniDist;
  public int                maxIterDist;
  public Location           location;

  public SchedulerEdge()
  {
    prod          = null;
    cons          = null;
    value         = null;
    constantValue = null;
    type          = ICdfgEdgeKind.UNDEF;
    // -1 marks distances not yet set.
    minIniDist    = -1;
    maxIterDist   = -1;
    location      = null;
    cdfgEdge      = null;
  }

  // Keeps the original CDFG edge in the scheduler edge
  public SchedulerEdge(ICdfgEdge theCdfgEdge)
  {
    this();
    cdfgEdge      = theCdfgEdge;
  }

  // Return true for edges of type TDATA, TCOND
  public boolean isDataStyle()
  {
    return type == ICdfgEdgeKind.TDATA ||
           type == ICdfgEdgeKind.TCOND;
  }

  public SchedulerEdge copy()
  {
    // The copy has no producer or consumer; the caller must attach it to ops.
    SchedulerEdge edg = new SchedulerEdge(cdfgEdge);
    edg.value         = value;
    edg.constantValue = constantValue;
    edg.type          = type;
    edg.maxIterDist   = maxIterDist;
    edg.minIniDist    = minIniDist;
    edg.location      = location;
    return edg;
  }

  // Look back over wire variables: while the edge carries a wire, follow
  // the first data input of its producer, as long as that input is from
  // the same iteration.  Returns the first edge that cannot be followed.
  public SchedulerEdge lookThroughWires()
  {
    SchedulerEdge edge = this, wireEdge;

    // A chain of wires is followed step by step until a non-wire value, a cross-iteration input or
    // a producer without data inputs.
    while (edge.value != null && edge.value.isWire())
    {
      // Only the producer's first data input is considered
      wireEdge = null;
      // The loop stops at the producer's first data input; only if that edge is from the same
      // iteration is it followed.
      for (SchedulerEdge inEdge : edge.prod.inEdges)
      if (inEdge.type.isDataEdge())
      {
        if (inEdge.maxIterDist == 0)
          wireEdge = inEdge;
        break;
      }
      if (wireEdge != null)
        edge = wireEdge;
      else
        break;
    }
    
    return edge;
  }
  
  public String toString()
  {
    return cdfgEdge == null ? "<null>" : cdfgEdge.toString();
  }
}
