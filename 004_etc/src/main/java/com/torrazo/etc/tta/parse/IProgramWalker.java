package com.torrazo.etc.tta.parse;

import com.torrazo.etc.cusp.synth.output.movs.TtaThread;

/**
 * This interface defines a set of lifecycle methods for accessing the
 * content of a TTA assembly program through a high-level AST provided
 * by the parser
 */
public interface IProgramWalker
{
  /**
   * Expected order is startProgram, then one or more startOverlay, processOp and endOverlay runs,
   * then endProgram.
   */
  public void startProgram(TtaThread subProgramName, String blockName, String encoding);
  public void endProgram(TtaThread subProgramName, String blockName, String encoding);
  public void startOverlay(String overlayName);
  public void endOverlay(String overlayName);
  public void processOp(AddressedASTNode aNode);
}
