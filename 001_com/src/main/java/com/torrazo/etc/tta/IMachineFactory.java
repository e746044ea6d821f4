package com.torrazo.etc.tta;

import com.torrazo.etc.tta.model.IMachine;

/**
 * Builds machines for MachineFactory.
 */
public interface IMachineFactory {
  /**
   * Get a new machine.
   */
  IMachine newMachine();
}
