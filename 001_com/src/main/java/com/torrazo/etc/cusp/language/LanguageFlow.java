package com.torrazo.etc.cusp.language;

import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.check.CdfgChecker;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.cusp_asm.CuspAsmConverter;
import com.torrazo.etc.cusp.parse_tree.ParseTree;

/**
 * Class flow encompassing the language
 * <p>
 * Takes a parse tree and turns it into a CDFG
 * via the symbol table. The resulting CDFG is checked and returned.
 *
 */
public class LanguageFlow
{
  public LanguageFlow()
  {}

  /**
   * Run the Cusp™ language analysis.
   * <p>
   * Converts the parse tree into a CDFG, dumps it and checks it.
   *
   * @param parseTree Parse tree to analyze
   * @param fuList FU list for the FU requests
   * @return CDFG build from the parse tree
   */
  public ICdfg runFlow(ParseTree parseTree, FunctionUnitList fuList)
  {
    // run the cusp asm converter to generate CDFG
    ICdfg cdfg = CuspAsmConverter.convertCuspAsm(parseTree,fuList);
    // The CDFG is dumped before checking, so the graph can still be inspected when the checker
    // logs errors.
    CdfgDump.dumpDotty(cdfg,"Lang2");

    CdfgChecker cdfgChecker = new CdfgChecker();
    // Check results are only logged here and do not stop the flow. The CDFG is returned in every
    // case.
    cdfgChecker.check(cdfg);

    return cdfg;
  } // runFlow

} // LanguageFlow
