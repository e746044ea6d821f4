package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.io.PrintStream;

/**
 * The instance of {@link AltAtlanticSource}.
 */
public class AltAtlanticSourceInstance extends ParameterisedFUInstance {

  /**
   * Output stream for this instance; nothing in this class writes to it.
   */
  public PrintStream os = System.out;

  public AltAtlanticSourceInstance(FUEntity entity) {
    super(entity);
  }
  
  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T newAdapter(Class<T> c, Object inst) {
    // Matches when the requested type is FU_VHDL or any supertype of it, such as the VHDL adapter
    // interface, so those requests get the testbench-aware adapter.
    if (c.isAssignableFrom(FU_VHDL.class))
      return c.cast(new FU_VHDL(this));
    return super.newAdapter(c, inst);
  }
  
  /**
   * Provide an {@link IFUInstance_VHDL} adapter for generating VHDL 
   * instances.
   */
  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

    /**
     * Constructor.
     * 
     * @param fu the {@link IFUInstance} to adapt
     */
    public FU_VHDL(IFUInstance fu) {
      super(fu);
    }

    @Override
    public void addToTestbench(AST tb_body, AST tb_comp_decl, AST tb_comp_inst) {
      // The base class adds the instance's own testbench pieces first; the Atlantic signals and
      // the reporter are added on top of them.
      super.addToTestbench(tb_body, tb_comp_decl, tb_comp_inst);

      // get the generic values
      int width = getParameterIntValue("WIDTH");
      // a data signal of one bit is never treated as signed
      boolean signed = (width > 1) && (getParameterIntValue("ISSIGNED") != 0);

      // what the original signal will be connected to
      String extName = getExtName();

      // Signal names derive from the external name, e.g. "src" gives src_ready, src_valid and
      // src_data.
      String readyName = extName + "_ready";
      String validName = extName + "_valid";
      String dataName = extName + "_data";

      // we handle determining the name of the data signal for one-bit signals
      // here. For details, see below
      String dataPortName = dataName;

      VHDLGrammar g = VHDLGrammar.getGrammar();

      // add declarations for the signals
      g.addComponentSignal(tb_body, g.newSignal(readyName, "std_logic", null, null));
      g.addComponentSignal(tb_body, g.newSignal(validName, "std_logic", null, null));
      // special handling for signals of width = 1 (see also below)
      if (width == 1) {        
        // a data signal of width 1 is of type std_logic!
        // we create a second signal (with added _vector after its name) connected
        // to the reporter component and a signal slice of the first signal
        g.addComponentSignal(tb_body, g.newSignal(dataName, "std_logic", null, null));
        // The reporter's data port takes a vector, so a one-bit std_logic signal is copied into a
        // one-element std_logic_vector, e.g. src_data_vector(0 downto 0).
        dataPortName += "_vector";
        g.addComponentSignal(tb_body, 
                             g.newSignal(dataPortName,
                                         "std_logic_vector",
                                         String.valueOf(width - 1),
                                         "0"));

        // add the assignment of the slice
        g.addSignalAssign(tb_body, 
                          dataPortName,
                          g.newAggregate(null, g.newSlice(dataName)));

      } else {
        // for all data signals not of width one, the original signal is used.
        g.addComponentSignal(tb_body,
                             g.newSignal(dataName,
                                         "std_logic_vector",
                                         String.valueOf(width - 1),
                                         "0"));
      }

      // add the signals to the instantiation
      g.addPortAssociation(tb_comp_inst, readyName, readyName);
      // The testbench instance keeps the plain data signal even for width 1; only the reporter
      // sees the _vector copy.
      g.addPortAssociation(tb_comp_inst, validName, validName);

      // if dataPort==dataName that's okay as the variable is set for below
      g.addPortAssociation(tb_comp_inst, dataName, dataName);

      // add debugging component for this instance
      AST ci = g.newComponentInst(getName(), "alt_cusp90_atlantic_reporter");
      // The reporter is wired to the same ready and valid signals as the instance, so it observes
      // every transfer on this port.
      g.addPortAssociation(ci, "clock", "clock");
      g.addPortAssociation(ci, "reset", "reset");
      g.addPortAssociation(ci, "ready", readyName);
      g.addPortAssociation(ci, "valid", validName);
      // dataPortName is dataName with "_vector" added when the width is 1, otherwise it is
      // dataName itself.
      g.addPortAssociation(ci, "data", dataPortName);

      // add the generics of this instance
      g.addGenericAssociation(ci, "NAME", "\"" + getName() + "\"");
      g.addGenericAssociation(ci, "WIDTH", Integer.toString(width));
      // Reports the adjusted flag, so a one-bit port is always unsigned even if ISSIGNED is set.
      g.addGenericAssociation(ci, "ISSIGNED", signed ? "1" : "0");
      g.addComponentInst(tb_body, ci);
    }
  }
}
