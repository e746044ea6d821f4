package com.torrazo.etc.tta;

import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

/**
 * The interface to a multiplexor.
 */

public interface IMux extends ITransport {
  /**
   * Add an input to the mux.
   * 
   * @param bus the input socket to add.
   */
  void addInput(ISocketInstance bus);

  /**
   * Add an output to the mux.
   * 
   * @param bus the output socket to add.
   */
  void addOutput(ISocketInstance bus);

  /**
   * Name of the mux select signal.
   */
  String SEL = "sel";
}
