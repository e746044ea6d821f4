package com.torrazo.etc.cusp.language.cusp_asm;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgBuilder;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBuilder;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;
import com.torrazo.etc.cusp.parse_tree.ParseTree;

  /**
   * This class converts a parse tree into the CDFG intermediate representation.
   * <p>
   * It builds the symbol table from the parse tree, adds the builtin functions
   * and then builds the CDFG, which keeps a reference to the symbol table.
   *
   */
  public class CuspAsmConverter
{
  /**
   * Converts the parse tree into a CDFG.
   *
   * @param parseTree Common CUSP™-ASM parse tree to convert
   * @param fuList Function unit list for the different FUDefs
   * @return CDFG built from the parse tree
   */
  public static ICdfg convertCuspAsm(ParseTree parseTree, FunctionUnitList fuList)
  {
    // A fresh instance per call means each conversion gets its own logger field and no state is
    // shared between runs.
    CuspAsmConverter converter = new CuspAsmConverter();
    ICdfg cdfg = converter._convert(parseTree,fuList);

    return cdfg;
  }

  private CuspLogger _log;

  /**
   * Constructor.
   * <p>
   * Private as there is only a static call
   */
  private CuspAsmConverter()
  {
    _log = CuspLogger.getLogger(CLANG.CLANG_PKG);
  }

  // Actually called internally after creation this creates the CDFG.
  private ICdfg _convert(ParseTree parseTree, FunctionUnitList fuList)
  {
    _log.fine("Starting conversion from parse tree into CDFG intermediate representation");

    SymbolTable symbolTable = new SymbolTable(fuList);
    SymbolTableBuilder symbolTableBuilder = new SymbolTableBuilder(symbolTable);
    // The symbol table has to be filled from the parse tree before the builtins are added and
    // before the CDFG is built, because the builder resolves names through it.
    symbolTableBuilder.build(parseTree);

    _addBuiltins(symbolTable);

    // build the cdfg via the parse tree
    CdfgBuilder cdfgBuilder = new CdfgBuilder(symbolTable);
    ICdfg cdfg = cdfgBuilder.build(parseTree);
    // The CDFG keeps the table so that later stages can look up the types and functions it refers
    // to.
    cdfg.setSymbolTable(symbolTable);

    _log.fine("Finished conversion from parse tree into CDFG intermediate representation");

    return cdfg;
  }

  // Add the builtin global functions to the symbol table. For proper
  // type checking on statements involving these functions, they
  // need to be defined
  private void _addBuiltins(SymbolTable symbolTable)
  {
    _log.fine("Starting adding builting functions");

    for (int i = 0; i < CLANG.BUILTIN_FUNCS.length; i++)
    {
      String[][] func = CLANG.BUILTIN_FUNCS[i];
      String returnTypeName = func[0][0];
      String name = func[1][0];
      String[] argTypeNames = func[2];

      // setup the function type with the arguments
      SymbolTableFunctionTypeEntry funcType = new SymbolTableFunctionTypeEntry();
      // Builtins are marked non-pure, so statements whose root calls one pass the purity check.
      funcType.setPure(false);

      // addType returns the registered entry, which may be an existing equal one. The returned
      // value is used so that later identity comparisons in type checks succeed.
      SymbolTableTypeEntry returnType = symbolTable.addType(new SymbolTableBasicTypeEntry(new BasicType(returnTypeName)));
      funcType.setSubType(returnType);

      // setup the arguments
      SymbolTableTypeEntry argType = null;
      for (int j = 0; j < argTypeNames.length; j++){
        // Every argument takes the type of the first entry, argTypeNames[0]. This only matters for
        // builtins whose argument types differ.
        argType = symbolTable.addType(new SymbolTableBasicTypeEntry(new BasicType(argTypeNames[0])));
        funcType.addArg(argType);
      }
      // The function type is registered only after its return and argument types are set, and it
      // is cast back from the possibly shared entry.
      funcType = (SymbolTableFunctionTypeEntry) symbolTable.addType(funcType);

      // create the function
      SymbolTableFunctionEntry function = new SymbolTableFunctionEntry(funcType, name);

      // create the names of the arguments
      char argName = 'a';
      // Arguments get the names "a", "b", and so on in order, so ALT_ATTRIB gets the arguments a
      // and b.
      for (int j = 0; j < argTypeNames.length; j++)
      {
        function.addArg(String.valueOf(argName++));
      }

      // add the function to the root scope
      symbolTable.getRootScope().add(name, function);

      _log.fine("Add builtin function: " + name);

    }
    _log.fine("Finished adding builting functions");
  }

}
