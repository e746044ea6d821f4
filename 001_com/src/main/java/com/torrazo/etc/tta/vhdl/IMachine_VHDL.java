package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * This view of a machine allows code to get from a socket
 * to the related signal name. This is needed because sockets
 * with the same name can exist on different fu instances
 * within one machine. Provides the name to use to make that
 * connection in VHDL.
 */
public interface IMachine_VHDL
{
  /**
   * Default name for signal externally connected to clock.
   */
  String CLOCK="clock";

  /**
   * Default name for signal externally connected to reset.
   */
  String RESET_EXT="reset";

  /**
   * Default name for the internal reset signal.
   */
  String RESET_INT="reset_int";

  /**
   * Default name for signal externally connected to the enabled port of the TTA.
   */
  String ENABLE="ena";

  /**
   * Default name for toplevel architecture.
   */
  String ARCH_NAME="rtl";

  /**
   * Provide the signal name associated with a socket.
   * <p>
   * @return The architectures signal name. If part of the IO of the machine a name
   * could be returned that suits whatever would be the structural answer, like the
   * port name.
   * <p>
   * @see IFUInstance_VHDL
   */
  public String getSignalNameForSocket(
    ISocketInstance socket
  );

  /**
   * Name of the trigger signal associated with a socket in the machine.
   */
  public String getSignalNameForSocketTrigger(
    ISocketInstance socket
  );

  /**
   * Returns the VHDL name of the signal driving clock within the machine.
   */
  public String getSignalNameForClock();

  /**
   * Reset driven from outside the machine.
   */
  public String getSignalNameForExternalReset();
  /**
   * Reset used inside the machine.
   */
  public String getSignalNameForInternalReset();


  /**
   * Get the entity and body from the given file AST
   * <p>
   * @return <code>null</code> if the file does not have the entity/body
   */
  AST[] getEntityAndBody(
    AST file
  );

  /**
   * @return String paths that contain additional resources required by the machine.
   */
  String[] getResources();
}
