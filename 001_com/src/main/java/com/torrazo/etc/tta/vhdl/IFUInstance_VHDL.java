package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * The VHDL-only view of an instance of a functional unit.
 * 
 * Objects implementing this interface are used during VHDL AST
 * construction.
 * <p>
 * @see IMachine_VHDL -- complements this interface.
 */
public interface IFUInstance_VHDL
{
  /**
   * Names of the generics used in synthesis.
   */
  public class GenericNames
  {
    /**
     * Name used for the generic indicating that a component uses VHDL optimisation
     */
    public String optimised;

    /**
     * Name used for the generic indicating that a component uses VHDL simulation descriptions
     */
    public String simulation;

    /**
     * Name used for VHDL macro support
     */
    public String manufacturer;

    /**
     * Name used for the device family this component is simulating for
     */
    public String family;

  }

  /**
   * Generates VHDL to instantiate the given fu.
   * <p>
   * All the work relating to instantiation must be done in this method, for example,
   * individuals signals relating to internal control may be extracted into a vector or
   * the IO can be modified to account for sharing optimisations. It is important that
   * this method correctly handles the wiring between the new IO and
   * the sockets.
   * <p>
   * @return The AST node that is the component instantiation.
   */
  AST instantiateComponent(
    IMachine_VHDL machine,
    AST file,
    AST machine_entity,
    AST machine_body,
    AST testbench_body,
    AST testbench_entity,
    AST testbench_instance
  );

  /**
   * The given socket name deconflicted for use as a port on the generated VHDL component.
   * <p>
   * This name may not be the name of the socket. It will potentially be used to
   * connect the named socket and if the FU implements the design itself it must
   * have matching VHDL from this call.
   */
  String getPortNameForSocket(
    ISocketInstance socket
  );

  /**
   * Name of the enable port paired with a socket's port on the component.
   */
  String getControlPortNameForSocket(
    ISocketInstance socket
  );
  /**
   * The clock signal name deconflicted for use as a name within the generated VHDL component.
   */
  String getSignalNameForClock();

  /**
   * The reset signal name deconflicted for use as a name within the generated VHDL component.
   */
  String getSignalNameForReset();

  /**
   * The enable signal name deconflicted for use as a name within the generated VHDL component.
   */
  String getSignalNameForEnable(
    ISocketInstance socket
  );

  /**
   * May return null when the component has no reset-request signal.
   */
  String getSignalNameForResetReq();

    /**
   * The names used by the component to indicate clock stall.
   * 
   * @return <code>null</code> if stall is not supported
   */
  String[] getSignalNamesForStall(
    ISocketInstance socket
  );

  /**
   * @return String paths that contain additional resources required by the FU.
   */
  String[] getResources();

 /**
   * @return GenericNames holds the generic names used by the fu
   */
  GenericNames getGenericNames();
}
