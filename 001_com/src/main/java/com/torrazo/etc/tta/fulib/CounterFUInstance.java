/*
 * Models a loadable counter with a triggered input d and a triggered output q, both sized by one
 * width parameter that defaults to 16. In the Java model, a write to d stores a pending load and a
 * read of q returns the current count and marks the cycle as read. doClock then either loads the
 * pending value or, if q was read, adds one, and clears both. The generated C clock function keeps
 * the same rules through the d and q enable flags. newAdapter chooses the Java or VHDL adapter
 * only on an exact interface match and the C adapter by assignability.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredOutputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.sim.DefaultFU_CSim;
import com.torrazo.etc.tta.sim.IFUInstance_Sim;
import com.torrazo.etc.tta.sim.IMachine_Sim;
import com.torrazo.etc.tta.sim.NullFUInstance_Sim;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;

/**
 * This is the functional unit that simulates 'counter' in tta generator.  A
 * value written to d loads the counter; each read of q advances the counter
 * by one on the following clock.
 */
public class CounterFUInstance extends ParameterisedFUInstance {
  public static final String                      ACOUNTER        = "Acounter";
  public static final String                      D               = "d";
  public static final String                      Q               = "q";
  public static final String                      WIDTH           = "width";

  public CounterFUInstance() {
    super();

    setTypeName(ACOUNTER);

    ISocketInstance d = new TriggeredInputSocketInstance();
    d.setName(D);
    addSocket(d);

    ISocketInstance q = new TriggeredOutputSocketInstance();
    q.setName(Q);
    q.setIsInput(false);
    addSocket(q);

    IParameterisation param = new DefaultParameterisation(0,
        new String[] { WIDTH }, new String[] { WIDTH }, new Long(16),
        new ISocketInstance[] { d, q });

    setParameterisation(new IParameterisation[] { param });
  }

  private class CSim extends DefaultFU_CSim {
    public CSim(IFUInstance fu) {
      super(fu);
    }

    @Override
    public String getFUClockFunction(IFUInstance fu) {
      StringBuffer sb = new StringBuffer();
      String fuName = fu.getName();
      sb.append("void " + getClockFunName(fu) + "() {   //" + fu.getTypeName()
          + CR);
      // Both statements run when both enables are set, and the load comes second, so it overwrites
      // the increment: with q at 4, d at 9 and both enables set, q ends as 9, matching doClock.
      sb.append("  if (" + fuName + "." + Q + "_en.uval) " + fuName + "." + Q
          + ".uval++;" + CR);
      sb.append("  if (" + fuName + "." + D + "_en.uval) " + fuName + "." + Q
          + " = " + fuName + "." + D + ";" + CR);
      // Clearing the enables makes each read or write of the sockets act on one clock only.
      sb.append("  " + fuName + "." + Q + "_en.uval = 0;" + CR);
      sb.append("  " + fuName + "." + D + "_en.uval = 0;" + CR);
      sb.append("};" + CR);
      String clockFunction = sb.toString();
      return clockFunction;
    }
  }

  private class SimModel extends NullFUInstance_Sim {
    /**
     * null means no load is pending; otherwise the pending value is either a Number or a numeric
     * String, as doClock accepts both.
     */
    Object  newValue;
    long    currentValue;
    boolean readValueThisCycle;

    public void doSocketWrite(String socket, Object value)
        throws IMachine_Sim.SimulationException {
      if (socket.equals(D)) {
        newValue = value;
      } else {
        super.doSocketWrite(socket, value);
      }
    }

    public void doClock() {
      // A load takes priority over counting: with currentValue 7, a read of q alone gives 8 after
      // the clock, but a read plus a write of "12" gives 12. A String that is not a number makes
      // Long.parseLong throw NumberFormatException.
      if (newValue != null) {
        if (newValue instanceof Number) {
          currentValue = ((Number) newValue).longValue();
        } else currentValue = Long.parseLong((String) newValue);
      } else if (readValueThisCycle) currentValue++;
      // Both flags are cleared every clock, so several reads of q in one cycle still advance the
      // count by only one.
      newValue = null;
      readValueThisCycle = false;
    }

    public Object doSocketRead(String socket) throws IMachine_Sim.SimulationException {
      if (socket.equals(Q)) {
        // The flag is set on every read, even if the caller discards the value, because any read
        // counts as a consumption.
        readValueThisCycle = true;
        return new Long(currentValue);
      } else {
        return super.doSocketRead(socket);
      }
    }

    /**
     * Reset leaves the counter at 0 with nothing pending, and simStart reuses it so each
     * simulation starts from the same state.
     */
    public void doReset() {
      readValueThisCycle = false;
      currentValue = 0;
      newValue = null;
    }

    public void simStart() {
      doReset();
    }
  }

  public Object newAdapter(Class<?> c, Object inst) {
    // These tests use ==, so only a request for exactly IFUInstance_Sim or IFUInstance_VHDL gets
    // these adapters; a subtype or supertype request falls through to the CSim test or to the
    // superclass.
    if (c == IFUInstance_Sim.class) {
      return new SimModel();
    } else if (c == IFUInstance_VHDL.class) {
      return new FU_VHDL(this);
    } else if (c.isAssignableFrom(CSim.class)) {
      return new CSim(this);
    } else {
      return super.newAdapter(c, inst);
    }
  }

  /**
   * Only the component name and the resource files are overridden here; the clock, reset and
   * enable signal names come from the base VHDL adapter.
   */
  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

    public FU_VHDL(IFUInstance fu) {
      super(fu);
    }

    protected String getVHDLComponentName() {
      return "TTA_X_acounter";
    }

    public String[] getResources() {
      return new String[] { "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_acounter.vhd" };
    }
  }
}
