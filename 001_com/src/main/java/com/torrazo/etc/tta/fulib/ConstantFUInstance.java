/*
 * Models a functional unit with a single output socket, q, that always yields the number held in
 * the VALUE parameter; a WIDTH parameter, default 16, is bound to q, and VALUE defaults to 0.
 * newAdapter hands out one of three inner adapters: a VHDL adapter with no clock, reset or enable
 * signals, a C-simulation adapter that emits an initialised union and no clock code, and a Java
 * simulation model. The C and Java adapters read the parameters from the enclosing instance at
 * call time, so they see the current values.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;

/**
 * This is the functional unit that outputs the constant given by its VALUE
 * parameter on its q socket.
 */
public class ConstantFUInstance extends ParameterisedFUInstance {
  public static final String                      CONSTANT        = "constant";
  public static final String                      Q               = "q";
  public static final String                      VALUE           = "VALUE";
  public static final String                      WIDTH           = "WIDTH";

  public ConstantFUInstance() {
    super();
    setTypeName(CONSTANT);
    ISocketInstance q = new DefaultOutputSocketInstance();
    q.setName(Q);
    q.setUseThinVector(true);
    addSocket(q);

    // WIDTH lists q as the socket it applies to, while VALUE lists none, so VALUE sets no socket's
    // size and is read only as the constant itself.
    IParameterisation width = new DefaultParameterisation(0,
        new String[] { WIDTH }, new String[] { WIDTH }, new Long(16),
        new ISocketInstance[] { q });
    IParameterisation val = new DefaultParameterisation(0,
        new String[] { VALUE }, new String[] { VALUE }, new Long(0),
        new ISocketInstance[] {});
    setParameterisation(new IParameterisation[] { width, val });
    setFunctionalDescription("Constant");
  }

  private class CSim extends DefaultFU_CSim {
    public CSim(IFUInstance fu) {
      super(fu);
    }

    /**
     * The unit holds no state that changes, so the generated C needs neither a clock function nor
     * a call to one; empty strings stand for that.
     */
    @Override
    public String getFUClockFunction(IFUInstance fu) {
      return ""; // no clock
    }

    @Override
    public String getFUClockInvocation(IFUInstance fu) {
      return ""; // no clock function.
    }

    @Override
    public String getFUStructure(IFUInstance fu) {
      StringBuffer sb = new StringBuffer();
      String fuName = fu.getName();
      int width = ConstantFUInstance.this.getParameterIntValue(WIDTH);
      // getParameterIntValue yields an int, which is widened here, so the constant is limited to
      // the int range.
      long value = ConstantFUInstance.this.getParameterIntValue(VALUE);
      String valueStorage = getUTForWidth(width);
      sb.append("union " + fuName + "_union {" + CR);
      sb.append("   " + valueStorage + " q;" + CR);
      // For a unit named k with VALUE 5 this emits "union k_union { T q; } k = {5};", where T is
      // the type getUTForWidth picks for WIDTH; C brace-initialisation fills the first union
      // member, which is q.
      sb.append(" } " + fuName + " = {" + value + "};" + CR);
      String structureInstance = sb.toString();
      return structureInstance;
    }
  }

  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {
    public FU_VHDL(IFUInstance fu) {
      super(fu);
    }

    public String getVHDLComponentName() {
      return "TTA_X_constant";
    }

    public String[] getResources() {
      return new String[] {
          "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_constant.vhd" };
    }
    
    public String getSignalNameForClock() {
      return null; // no clock
    }

    public String getSignalNameForReset() {
      return null; // no reset
    }
    
    @Override
    public String getSignalNameForEnable(ISocketInstance socket) {
      // no enable signals
      return null;
    }
  }

  public Object newAdapter(Class<?> c, Object inst) {
    // isAssignableFrom matches any supertype of the adapter class, so the order of the tests
    // decides ties; for example Object.class is assignable from FU_VHDL and therefore gets the
    // VHDL adapter.
    if (c.isAssignableFrom(FU_VHDL.class)) {
      return new FU_VHDL(this);
    } else if (c.isAssignableFrom(CSim.class)) {
      return new CSim(this);
    } else if (c.isAssignableFrom(SimModel.class)) {
      return new SimModel();
    } else {
      return super.newAdapter(c, inst);
    }
  }
  private class SimModel extends NullFUInstance_Sim {
    @Override
    public Object doSocketRead(String socket) throws IMachine_Sim.SimulationException {
      // Reads of any other socket fall through to the null model's behaviour.
      if (socket.equals(Q)) {
        return new Long(ConstantFUInstance.this.getParameterIntValue(VALUE));
      } else {
        return super.doSocketRead(socket);
      }
    }
  }
}
