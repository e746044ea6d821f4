/*
 * Specializes FunctionHandler only by passing true to its constructor, adding no members of its
 * own.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

public class BoundFunctionHandler extends FunctionHandler {

  /**
   * Construct to specialize
   **/
  public BoundFunctionHandler() {
    super(true);
  }
}
