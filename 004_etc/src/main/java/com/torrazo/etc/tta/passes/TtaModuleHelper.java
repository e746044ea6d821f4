package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static class with some helper methods for the TtaModule.
 *
 */
public class TtaModuleHelper {
  /**
   * Return TtaSocket objects that point to builtin constants.
   * They can be assumed to have a port called "q" with the value wired out.
   * The first (index 0) is for the zero constant and the second (index 1) is for the one constant.
   * This routine can be called any time, and the constants will be created if they don't
   * exist.
   * As such, if possible only call it once to reduce processing time.
   * @return the TtaSocket objects
   */
  public static TtaSocket[] getBuiltinConstants(TtaModule ttaModule) {
    TtaSocket[] ret = new TtaSocket[2];
    Collection<TtaInstance> origInstances = ttaModule.getInstances();
    // We need to put the instances into a FU-name map. If neither constant is added,
    // we don't need to modify the module's collection
    Map<String, TtaInstance> instances = new LinkedHashMap<String, TtaInstance>();
    for (TtaInstance instance : origInstances) {
      instances.put(instance.getName(), instance);
    }
    ret[0] = getBuiltinConstant(instances, "@builtin_zero", "0");
    ret[1] = getBuiltinConstant(instances, "@builtin_one", "1");
    // The module's list is replaced only when a constant was added, which keeps the original
    // collection otherwise.
    if (instances.size() != origInstances.size()) {
      ttaModule.setInstances(new ArrayList<TtaInstance>(instances.values()));
    }
    return ret;
  }

  /**
   * Static method to find or create the builtin constant.
   * It will be added to the instances map if not found.
   * @param fus Map of name to instances
   * @param name Name of the desired constant
   * @param value Value of the intended constant
   * @return The TtaSocket for the returned builtin
   */
  private static TtaSocket getBuiltinConstant(Map<String, TtaInstance> fus, String name, String value) {
    TtaInstance instance = fus.get(name);
    if (instance == null) {
      FUEntity constantEntity = FUEntity.find("@constant");
      instance = new TtaInstance(name, constantEntity);
      // Each constant is one bit wide, with VALUE holding "0" or "1".
      instance.generics = new HashMap<String, String>(2);
      instance.generics.put("WIDTH", "1");
      instance.generics.put("VALUE", value);
      // This prevents the constant from being removed when nothing uses it yet, because later
      // passes refer to it by name.
      instance.setDeleteUnused(false);
      fus.put(name, instance);
    }
    return instance.getSocket("q");
  }
}
