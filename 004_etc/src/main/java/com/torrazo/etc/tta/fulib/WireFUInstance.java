package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.EntityInfo;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.tta.vhdl.SignalInfo;

/** Implements the FU that drives its output directly
    from its input. */
public class WireFUInstance extends ParameterisedFUInstance
{
  //=========================== VARIABLES ===========================/
  
  /** The TDL template name for the wire fu */
  public static final String WIRE = "@wire";

  //=========================== CONSTANTS ===========================/

  private static final String D = "d";
  private static final String Q = "q";

  //=========================== CONSTRUCTORS ===========================/ 

  public WireFUInstance( FUEntity tdl_fu_entity )
  {
    super( tdl_fu_entity );
  }

  //=========================== METHODS ===========================/ 

  /** Return any adapted interfaces of this FU to the TTA library
   *  interface IFUInstance_VHDL */
  public <T> T newAdapter(Class<T> adaptedInterface, Object target)
  {
    if (adaptedInterface == IFUInstance_VHDL.class)
      return adaptedInterface.cast(new FU_VHDL(this));
    else
      return super.newAdapter(adaptedInterface,target);
  }

  //=========================== TYPES ===========================/

  //-----------------------------------------------------------------------
  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
  {
    //===================== CONSTRUCTORS ===========================//
    public FU_VHDL(IFUInstance fuProvidingVhdl)
    {
      super(fuProvidingVhdl);
    }
    //===================== METHODS ===========================//
    /** Generate output code to signal the connections to the target 
      * machine. Here the output is driven directly from the input. */
    public boolean createComponent(IMachine_VHDL machine, EntityInfo ei)
    {
      // Both ports must be present; if either is not connected nothing is driven and the call
      // still reports success.
      SignalInfo sd = ei.getPort(D);
      SignalInfo sq = ei.getPort(Q);
      if (sq == null || sd == null)
        return true;
      
      // The output is tied straight to the input signal, so no separate entity is generated for
      // this unit.
      sq.driveFrom(sd);
      return true;
    }
    //-----------------------------------------------------------------------
  }
  //---------------------------------------------------------------------------------------
}
