package com.torrazo.etc.cusp.analysis.controlflow;

import java.util.HashMap;
import java.util.Map;

public enum SpecialFunction {

  /**
   * Arguments are the function name, whether binding is allowed in that context, and whether it
   * runs during simulation.
   */
  CONSTRUCTOR("class constructor", true, false),
  BEFORE_END_OF_ELAB("before_end_of_elaboration", true, false),
  END_OF_ELABORATION("end_of_elaboration", false, false),
  START_OF_SIMULATION("start_of_simulation", false, true),
  /** A thread context */
  THREAD(null, false, true);

  private static Map<String, SpecialFunction> namedContexts = new HashMap<String, SpecialFunction>(4);

  static {
    // THREAD has no function name, so it is never returned by a name lookup.
    for (SpecialFunction context : SpecialFunction.values()) {
      if (context.funcName != null) {
        namedContexts.put(context.funcName, context);
      }
    }
  }

  private String funcName;
  private boolean bindingOk;
  private boolean simulation;

  private SpecialFunction(String funcName, boolean bindingOk, boolean simulation) {
    this.funcName = funcName;
    this.bindingOk = bindingOk;
    this.simulation = simulation;
  }

  /**
   * Return the enum value corresponding to names of special functions.
   * 
   * Non-special functions will return null.
   * 
   * @param name The name of the function
   * @return The corresponding enum value
   */
  public static SpecialFunction fromFunctionName(String name) {
    // Names are matched exactly; any name not listed, including null, yields null.
    return namedContexts.get(name);
  }

  public String getFuncName() {
    return funcName;
  }

  public boolean isBindingOk() {
    return bindingOk;
  }

  public boolean isSimulation() {
    return simulation;
  }

  /**
   * Returns true if the context is a Thread context.
   */
  public boolean isThreadContext() {
    return this == THREAD;
  }
}
