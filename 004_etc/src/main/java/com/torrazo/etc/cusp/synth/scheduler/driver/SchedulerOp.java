package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.cdfg.core.CdfgOp;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * SchedulerOp contains only the information used by the scheduler.  Other
 * attributes of the op (the original CDFG op) are in attached instance.
 */
public class SchedulerOp 
{
  private static final FULocation[] NO_LOCATIONS  = new FULocation[0];
  private static final FUResource[] NO_RESOURCES = new FUResource[0];

  public List<SchedulerEdge>   outEdges;
  public List<SchedulerEdge>   inEdges;
  public ICdfgOpStyle          type;
  public CdfgVariable[]        targets;
  public ICdfgOp               cOp;
  public int                   offset;
  public int                   length;
  public int                   restartInterval;
  public FULocation[]          targetLocations;
  public FunctionUnit          boundFU;
  public FUResource            boundResource;
  public FUResource[]          availableResources;
  public String                string;
  public boolean               optOut;
  public SchedulerOp           proxyOp;
  /**
   * Number of users of this op's output variable.
   */
  public int                   numClients;

  public String                id;
  public FUMethod              method;

  // OST/OCT metadata
  public int                   ost;
  public int                   oct;
  public Location              location;
  
  /**
   * Whether the op is clock-enable pipelined; true by default.
   */
  public boolean               isClkEnPipelined;
  
  /**
   * Pointer to the containing instruction.
   */
  public SchedulerInstruction  inst;
  
  public SchedulerOp()
  {
    super();

    // Fill in the empty fields with the following:
    //    offset               default 1
    //    optOut               default false
    //    proxyOp              default null
    //    type                 default UNDEF
    //    targets              default NO_TARGETS
    //    cOp                  default null
    //    targetLocations      default NO_LOCATIONS
    //    boundFU              default null
    //    boundResource        default null
    //    availableResources   default NO_RESOURCES
    
    outEdges = new ArrayList<SchedulerEdge>();
    inEdges  = new ArrayList<SchedulerEdge>();
    type     = ICdfgOpStyle.UNDEF;
    targets  = CdfgOp.NO_TARGETS;
    cOp      = null;
    offset       = 1;
    length       = -1;
    restartInterval = -1;
    targetLocations = NO_LOCATIONS;
    boundFU         = null;
    boundResource   = null;
    availableResources = NO_RESOURCES;
    string          = "<none>";
    optOut          = false;
    proxyOp         = null;
    numClients      = 0;
    id              = null;
    method          = null;
    ost             = -1;
    oct             = -1;
    location        = null;
    
    // Every new op is taken as clock-enable pipelined unless a caller clears it.
    isClkEnPipelined = true;  // for now assume all ops are CLENPIPELINED
    
    inst         = null;
  }

  public SchedulerOp(String theString)
  {
    this();
    string = theString;
  }

  public SchedulerOp(ICdfgOp theCOp)
  {
    this();
    cOp  = theCOp;
    if (cOp != null)
      string = cOp.getString(); // Keep formatted/verbose string for debug
  }

  /**
   * Edges and numClients are not copied; the copy starts with empty edge lists and no clients,
   * while arrays are shared with the original.
   */
  public SchedulerOp copy()
  {
    SchedulerOp op      = new SchedulerOp(cOp);
    op.type             = type;
    op.targets          = targets;
    op.offset           = offset;
    op.length           = length;
    op.restartInterval  = restartInterval;
    op.targetLocations  = targetLocations;
    op.boundFU          = boundFU;
    op.boundResource    = boundResource;
    op.availableResources = availableResources;
    op.string           = string;
    op.optOut           = optOut;
    op.proxyOp          = proxyOp;
    op.id               = id;
    op.method           = method;
    op.ost              = ost;
    op.oct              = oct;
    op.location         = location;
    op.isClkEnPipelined = isClkEnPipelined;
    op.inst             = inst;
    return op;
  }
  
  public String getLocationShort()
  {
    // Throws if location was never set, as it is null by default.
    return "(" + location.line + ":" + location.column + ")";
  }
  
  public String getStringShort()
  {
    // Gives the text before the first '(', or the whole string if there is none.
    return  string.contains("(") 
            ? string.substring(0, string.indexOf("(")) 
            : string;
  }
  
  public String toString ()
  {
    return cOp == null ? "<null>" : cOp.toString();
  }
}
