/*
 * Provides the default VHDL rendering of a functional unit: a component instance named after the
 * unit, of a component named after the unit's type, carrying the unit's name as a string generic.
 * Subclasses change the result by overriding the three protected hooks, each of which
 * instantiateComponent consults. Socket ports use the socket name, with "_en" appended for control
 * ports. The static export helpers lift component ports to top-level entity ports and mirror them
 * in the testbench component declaration, adding a one-element vector signal where a single-bit
 * port needs one.
 */
package com.torrazo.etc.tta.vhdl;

import antlr.collections.AST;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.vhdl.VHDLGrammar;

/**
 * This class provides a VHDL view of FUs, used to
 * generate instantiations of FUs.
 * <p>
 * Its main function is to implement the
 * IFUInstance_VHDL interface.
 */
public class DefaultFU_VHDL implements IFUInstance_VHDL
{
  /**
   * The unit being described; it is read for its instance and type names, and subclasses can reach
   * it through protected access.
   */
  protected IFUInstance _fu;

  public static final String DEBUG_NAME_GENERIC = "NAME";
  /**
   * Built once on first use and then shared by every instance of this class and its subclasses.
   */
  private static IFUInstance_VHDL.GenericNames _standardGenericNames;

  /**
   * An override that returns null leaves this generic out of the instance.
   */
  protected String getVHDLDebugNameGeneric()
    { return DEBUG_NAME_GENERIC; }

  protected String getVHDLComponentName()
    { return _fu.getTypeName(); }

  /**
   * Null selects the form of component instance that has no architecture name.
   */
  protected String getVHDLArchitectureName()
    { return null; }

  public AST instantiateComponent(
    IMachine_VHDL machine,
    AST file,
    AST entity,
    AST body,
    AST tb_body,
    AST tb_comp_decl,
    AST tb_comp_inst
  )
  {
    VHDLGrammar g = VHDLGrammar.getGrammar();

    String architecture = getVHDLArchitectureName();
    AST ci =
      architecture == null ?
        g.newComponentInst(
          _fu.getName(),
          getVHDLComponentName()
        )
        :
        g.newComponentInst(
          _fu.getName(),
          getVHDLComponentName(),
          architecture
        );
    g.addComponentInst(body,ci);

    String nameGeneric = getVHDLDebugNameGeneric();
    if (nameGeneric != null) {
      g.addGenericAssociation(
        ci,
        nameGeneric,
        "\""+_fu.getName()+"\""
      );
    }
    return ci;
  }

  public DefaultFU_VHDL(
    IFUInstance  fu 
  )
  {
    _fu = fu;
  }

  public String getPortNameForSocket(
    ISocketInstance socket
  )
  {
    return socket.getName();
  }

  public String getControlPortNameForSocket(
    ISocketInstance socket
  )
  {
    return socket.getName() + "_en";
  }

  public String getSignalNameForClock()
    { return "clock"; }
  public String getSignalNameForEnable(ISocketInstance socket)
    { return socket != null && (socket.getNoTriggerBits() == null || socket.getNoTriggerBits().getWidth() == 0) ? null : "ena"; }
  public String getSignalNameForReset()
    { return "reset"; }
  public String getSignalNameForResetReq()
    { return null; }
  public String[] getSignalNamesForStall(ISocketInstance socket)
    { return null; }
  public String[] getResources()
    { return new String[0]; }

  /**
   * Bundles inputPorts into a signal for the components mapping.
   * 
   * Makes a front end of drivers for the input.
   *
   * This thin signal bundle avoids exposing redundant
   * interface signals in the component.
   */
  public static void exportComponentInputsThin(
    AST ci,
    AST entity,
    AST body,
    AST tb_comp_decl,
    String[] inputPorts,
    int[] inputPortWidths,
    String baseName
  )
  {
    // Passing inputPorts twice makes each entity port take the component port's own name.
    exportComponentInputsThin(
      ci,
      entity,
      body,
      tb_comp_decl,
      inputPorts,
      inputPorts,
      inputPortWidths,
      baseName
    );
  }


  /**
   * Bundles inputPorts into a signal for the components mapping.
   * 
   * Makes a front end of drivers for the input.
   *
   * This thin signal bundle avoids exposing redundant
   * interface signals in the component.
   */
  public static void exportComponentInputsThin(
    AST ci,
    AST entity,
    AST body,
    AST tb_comp_decl,
    String[] entityPortNames,
    String[] inputPorts,
    int[] inputPortWidths,
    String baseName
  )
  {
    // entityPortNames and inputPortWidths must be at least as long as inputPorts, or an
    // ArrayIndexOutOfBoundsException is thrown.
    for (int i = 0; i < inputPorts.length; i++) {
      exportComponentInputThin(
        ci,
        entity,
        body,
        tb_comp_decl,
        entityPortNames[i],
        inputPorts[i],
        inputPortWidths[i],
        baseName
      );
    }
  }

  private static void exportComponentInputThin(
    AST ci,
    AST entity,
    AST body,
    AST tb_comp_decl,
    String entityPortName,
    String inputPort,
    int inputPortWidth,
    String baseName
  )
  {
    VHDLGrammar g = VHDLGrammar.getGrammar();

    // The base name is put in front of the port name, so baseName "fu1_" and port "a" give
    // "fu1_a".
    String portName = baseName + entityPortName;
    // A width of 1 or less gives a scalar std_logic port. A larger width gives a vector declared
    // from width-1 down to 0, so width 8 gives 7 downto 0. Each port gets a default built from
    // '0': a plain '0' for the scalar and an aggregate of '0' for the vector.
    if (inputPortWidth <= 1)
    {
      g.addPortEntry(
        entity,
        g.newPortEntry(portName, true, false, "std_logic", null, null, g.newSlice("'0'"))
      );
      // The same port is also added to the testbench component declaration, so the two
      // declarations match.
      g.addPortEntry(
        tb_comp_decl,
        g.newPortEntry(portName, true, false, "std_logic", null, null, g.newSlice("'0'"))
      );
    }
    else
    {
      g.addPortEntry(
        entity,
        g.newPortEntry(portName, true, false,
          "std_logic_vector", "" + (inputPortWidth - 1), "0", g.newAggregate(null, g.newSlice("'0'")))
      );
      g.addPortEntry(
        tb_comp_decl,
        g.newPortEntry(portName, true, false,
          "std_logic_vector", "" + (inputPortWidth - 1), "0", g.newAggregate(null, g.newSlice("'0'")))
      );
    }
    // Width 1 is the only case routed through a vector signal. Any other width, including 0, maps
    // the component port straight to the entity port.
    if (inputPortWidth != 1)
    {
      g.addPortAssociation(ci, inputPort, portName);
    }
    else
    {
      // For width 1 the component port is bound to a one-element std_logic_vector signal named
      // portName_vector, which is driven from the scalar entity port.
      String vectorName = portName + "_vector";
      AST vectorSignal = g.newSignal(vectorName, "std_logic_vector", "0", "0");
      g.addComponentSignal(body, vectorSignal);
      g.addPortAssociation(ci, inputPort, vectorName);
        g.addSignalAssign(body, vectorName,
          g.newAggregate(null, g.newSlice(portName)));
    }
  }

  /**
   * Bundles outputPorts into a signal for the components mapping.
   *
   * This thin signal bundle avoids exposing redundant
   * interface signals in the component.
   */
  public static void exportComponentOutputsThin(
    AST ci,
    AST entity,
    AST body,
    AST tb_comp_decl,
    String[] outputPorts,
    int[] outputPortWidths,
    String baseName
  )
  {
    exportComponentOutputsThin(
      ci,
      entity,
      body,
      tb_comp_decl,
      outputPorts,
      outputPorts,
      outputPortWidths,
      baseName
    );
  }


  /**
   * Bundles outputPorts into a signal for the components mapping.
   *
   * This thin signal bundle avoids exposing redundant
   * interface signals in the component.
   */
  public static void exportComponentOutputsThin(
    AST ci,
    AST entity,
    AST body,
    AST tb_comp_decl,
    String[] entityPortNames,
    String[] outputPorts,
    int[] outputPortWidths,
    String baseName
  )
  {
    // Same length rule as for inputs: entityPortNames and outputPortWidths must cover every index
    // of outputPorts.
    for (int i = 0; i < outputPorts.length; i++) {
      exportComponentOutputThin(
        ci,
        entity,
        body,
        tb_comp_decl,
        entityPortNames[i],
        outputPorts[i],
        outputPortWidths[i],
        baseName
      );
    }
  }

  private static void exportComponentOutputThin(
    AST ci,
    AST entity,
    AST body,
    AST tb_comp_decl,
    String entityPortName,
    String outputPort,
    int outputPortWidth,
    String baseName
  )
  {
    VHDLGrammar g = VHDLGrammar.getGrammar();

    String portName = baseName + entityPortName;
    // Unlike inputs, output ports get no default value.
    if (outputPortWidth <= 1)
    {
      g.addPortEntry(
        entity,
        g.newPortEntry(portName, false, true, "std_logic", null, null)
      );
      g.addPortEntry(
        tb_comp_decl,
        g.newPortEntry(portName, false, true, "std_logic", null, null)
      );
    }
    else
    {
      g.addPortEntry(
        entity,
        g.newPortEntry(portName, false, true,
          "std_logic_vector", "" + (outputPortWidth - 1), "0")
      );
      g.addPortEntry(
        tb_comp_decl,
        g.newPortEntry(portName, false, true,
          "std_logic_vector", "" + (outputPortWidth - 1), "0")
      );
    }
    if (outputPortWidth != 1)
    {
      g.addPortAssociation(ci, outputPort, portName);
    }
    else
    {
      // For width 1 the component drives a one-element vector signal, and element 0 of it is
      // assigned to the scalar entity port, which reverses the input wiring.
      String vectorName = portName + "_vector";
      AST vectorSignal = g.newSignal(vectorName, "std_logic_vector", "0", "0");
      g.addComponentSignal(body, vectorSignal);
      g.addPortAssociation(ci, outputPort, vectorName);
      g.addSignalAssign(body, portName, g.newSlice(vectorName, "0"));
    }
  }

  /**
   * Generates a set of names for the generics used in synthesis.
   * 
   * @return The standard names for the generics.
   */
  public IFUInstance_VHDL.GenericNames getGenericNames()
  {
    // The values equal the matching TtaVhdlStrings constants; the optimised field holds the
    // spelling OPTIMIZED.
    if (_standardGenericNames == null)
    {
      _standardGenericNames = new IFUInstance_VHDL.GenericNames();
      _standardGenericNames.family = "FAMILY";
      _standardGenericNames.manufacturer = "MANUFACTURER";
      _standardGenericNames.optimised = "OPTIMIZED";
      _standardGenericNames.simulation = "SIMULATION";
    }
    return _standardGenericNames;
  }
}
