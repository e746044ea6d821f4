package com.torrazo.etc.tta;

import com.torrazo.etc.tta.model.IFUInstance;

/**
 * Lets a type registered with FUFactory.registerFU build its own instances.
 */
public interface IFUInstanceFactory {
  /**
   * Get a new FU.
   */
  IFUInstance newFU();
}
