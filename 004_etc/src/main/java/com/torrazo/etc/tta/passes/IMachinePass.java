package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.synth.output.movs.TtaModule;

/**
 * Acts on a TtaModule in ways that add or remove value. It may add attachments
 * and values to entities or the module itself to be acted on by further passes.
 */
public interface IMachinePass {

  /**
   * May replace the module's instance and transport lists and add attachments that later passes in
   * MachineFlow read.
   */
  void runPass(TtaModule module);
}
