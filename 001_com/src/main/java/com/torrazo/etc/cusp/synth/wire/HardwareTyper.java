package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableBasicTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionTypeEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableTypeEntry;

public class HardwareTyper extends ErrorCollectedPass {
  private SymbolTable _st; 

  public HardwareTyper() {
    super("com.torrazo.etc.cusp.synth");
  }
  
  /**
   * This method is responsible for overall Hardware Typing.   
   * 
   * In otherwords, the point of this method is to Type Hardware components (IO, etc.) etc.
   * so they can be combined and simplified.
   */
  public void type(ICdfg cdfg) {
    log.fine("Starting Hardware-oriented Typing");
    _st = cdfg.getSymbolTable();
    // Counters are reset per run so reportState only reflects problems found by this pass.
    resetCounters();
    
    // Get the set of Modules
    ICdfgModule[] mod = cdfg.getModules();
    for (int m=0; m<mod.length; m++) {
      // Push on the Module Scope
      _st.pushScope(mod[m].getName());
      
      // Get the set of Functions within the Module
      ICdfgFunc[] func = mod[m].getFuncs();
      for (int f = 0; f<func.length; f++) {
        // Push on the Function Scope
        _st.pushScope(func[f].getName());
        
        // Get the Set of Top Level CFG nodes in the function
        ICfgNode[] node = func[f].getCfgNodes(); 
        for (int n = 0; n<node.length; n++) {
          _typeNode(node[n]);
        }
        
        // Pop off the function scope
        _st.popScope();
      }
      
      // Pop off the module scope
      _st.popScope();
    }

    log.fine("Finished Hardware-oriented Typing");
    reportState("Hardware-oriented Typing");
  }
  
  /**
   * A cast changes the contents when exactly one side is fixed, or both are fixed with different
   * integer widths; otherwise it is a pure relabelling and returns false. Example: fixed with int
   * width 8 to fixed with int width 8 returns false, to width 12 returns true.
   */
  public static boolean doesCastChangeContents(ICdfgOp op) {
    // Get method
    SymbolTableFunctionEntry fe = op.getMethod();
    if (fe == null) { CuspLogger.getLogger("com.torrazo.etc.cusp.synth").upset("No Function Method for Cast",op.getLocation()); }
    // Callers must pass an op whose method is named "cast"; anything else is reported with its
    // creation stack trace.
    if (!(fe.getFunctionName().equals("cast"))) {
      op.printCreationStackTrace();
      CuspLogger.getLogger("com.torrazo.etc.cusp.synth").upset("This is not a cast Method - " + op.getString() + "/" + fe.getEntryName(),op.getLocation());
    }
    
    // Look at the type
    SymbolTableFunctionTypeEntry ft = fe.getType();
    BasicType bFrom = null;
    BasicType bTo = null;
    if (ft.getArg(0) instanceof SymbolTableBasicTypeEntry) {
      bFrom = ((SymbolTableBasicTypeEntry) ft.getArg(0)).getBasicType();
    }
    if (ft.getSubType() instanceof SymbolTableBasicTypeEntry) {
      bTo = ((SymbolTableBasicTypeEntry) ft.getSubType()).getBasicType();
    }
    // Only basic types can be compared for content changes; arg 0 is the cast's source and the
    // subtype is its result.
    if (bFrom == null) {
      CuspLogger.getLogger("com.torrazo.etc.cusp.synth").upset("Cast from a non-basic-type (" + (ft.getArg(0)==null?"null":ft.getArg(0).getString()) + ")",op.getLocation());
    }
    if (bTo == null) {
      CuspLogger.getLogger("com.torrazo.etc.cusp.synth").upset("Cast to a non-basic-type (" + (ft.getSubType()==null?"null":ft.getSubType().getString()) + ")",op.getLocation());
    }
    
    // Circumstances under which a cast changes the contents
    if (bFrom.isFixed() ^ bTo.isFixed()) { return true; } // Change from fixed/unfixed
    if (bFrom.isFixed()) {
      if (bFrom.getIntWidth() != bTo.getIntWidth()) { return true; } // Change in fixed width
    }
    
    // Otherwise it is safe to remove
    return false;
  }
  
  private void _typeNode(ICfgNode node) {
    // Iterate over the statements
    ICdfgStmt[] stmt = node.getStmts();
    for (int s=0; s<stmt.length; s++) {
    	// All Operations in the statement
      ICdfgOp[] ops = stmt[s].getOpsInOrder();
      for (int o=0; o<ops.length; o++) {
        _typeOp(ops[o]);
      }
    }
  }

  /**
   * This typing algorithm attempts to fix problems once we've lowered to FU representation.
   */
  private void _typeOp(ICdfgOp op) {
    // Get All Op Input Edges
    ICdfgEdge[] inEdges = op.getInEdges();

    // Put a cast between any assignment (=) op and its source if they are of different types
    if (op.getString().equals("=")) {
      // Only the first input edge of "=" is treated as its source; an "=" with no in-edges would
      // fail here.
      _insertCastToHardware(op,inEdges[0]);
    }
    
    // For ops of type 8, pad the method's return type to the bound FU's output width
    if (op.getType() == 8) {
      int w = op.getBoundFU().getFU().getOutputWidth();
      SymbolTableTypeEntry typ = op.getMethod().getType().getSubType();
      if (typ instanceof SymbolTableBasicTypeEntry) {
        BasicType bT = ((SymbolTableBasicTypeEntry) typ).getBasicType();
        BasicType nT = bT.padType(w);
        if (nT == null) {
          log.upset("Couldn't change type's width to FU width",op.getLocation());
        }
        // padType may return the same object when no padding is needed; identity comparison skips
        // the return-type rewrite in that case.
        if (nT != bT) {
          // Replace Old Type with New in return type
          SymbolTableTypeEntry newType = _st.addType(new SymbolTableBasicTypeEntry(nT));
          op.changeReturnType(newType);
          
          // Assume that op has no out-edges
          op.getSSATarget().setVarType(newType);
        }
      }
    }

    // Put a cast from every "Simple" method and between itself and its successor
    // TODO Check output type of edg!!!!!
    if (!op.getString().equals("REG")) {
      for (int i=0; i<inEdges.length; i++) {
        if ((inEdges[i].getType() == 0) || (inEdges[i].getType() == 9)) {
          _insertCastFromHardware(inEdges[i]);
        }
      }
    }
  }
  
  private void _insertCastToHardware(ICdfgOp op, ICdfgEdge edg) {
    // The update to be made is decided by the type of the target
    SymbolTableTypeEntry type = op.getTarget().getVarType();
    if (type instanceof SymbolTableBasicTypeEntry) {
      BasicType bt = ((SymbolTableBasicTypeEntry) type).getBasicType(); 
      int btWidth = bt.getBitWidth();
      if (op.getBoundFU() != null) {
        int fuWidth = op.getBoundFU().getFU().getOutputWidth();

        // If the types are different insert a cast
        if (btWidth != fuWidth) {
          // Create the new Type
          SymbolTableTypeEntry fromType = type;
          BasicType nT = bt.padType(fuWidth);
          if (nT == null) {
            log.upset("Couldn't change type's width to FU width",op.getLocation());
          }
          SymbolTableTypeEntry toType = new SymbolTableBasicTypeEntry(nT);
          // Add it to the symbol table
          toType = _st.addType(toType);
          
          // Insert the cast onto the edge
          op.getStmt().insertCast(edg,fromType,toType,_st);
          op.changeArgType(toType,0);
          op.changeReturnType(toType);
          if (op.getSSATarget() != null) {
            op.getSSATarget().setVarType(toType);
          }
        }


        // Generate a warning if the a variable is being bound to a hardware resource that can't support it 
        // TODO: Should this be a warning if the hardware will have to behave in an undefined way anyway?
        if (btWidth > fuWidth) {
          warning("The Type of variable " + op.getTarget().getEntryName() + " (" + op.getTarget().getVarType().getString() + ") contains more bits than the FU it is assigned to (" + op.getBoundFU().getEntryName() + " - " + fuWidth + ")",op.getTarget().getLocation());
        }
      }
    }
  }
  
  private void _insertCastFromHardware(ICdfgEdge edg) {
    if (edg.getConsumer() != null) {
      // The update to be made is decided by the type of the method input         
      SymbolTableTypeEntry toType = _getTypeOfMethodInput(edg);
      // Casts are only inserted between basic types; any other input type, including a null from
      // an unmatched edge, leaves the edge untouched.
      if (!(toType instanceof SymbolTableBasicTypeEntry)) { return; }
  
      // Get the type on the edge
      SymbolTableTypeEntry fromType = null;
      // With no producing op, the edge carries an SSA value and its declared type is the source
      // type.
      if (edg.getProducer() != null) {
        fromType = edg.getProducer().getMethod().getType().getSubType();
      } else {
        fromType = edg.getSSAValue().getVarType();
      }
      if (!(fromType instanceof SymbolTableBasicTypeEntry)) { return; }
      
      // If the types are different insert a cast
      if (fromType != toType) {
        edg.getConsumer().getStmt().insertCast(edg,fromType,toType,_st);
      }
    }
  }

  private SymbolTableTypeEntry _getTypeOfMethodInput(ICdfgEdge edg) {
    // Get consumer and method
    ICdfgOp        cons   = edg.getConsumer();
    SymbolTableFunctionEntry method = cons.getMethod();

    // Edges of type 9 get a basic type built from kind 0
    if (edg.getType() == 9) {
      // A fresh entry is built on every call, so the reference comparison in
      // _insertCastFromHardware always sees it as different and always inserts a cast on type-9
      // edges.
      return new SymbolTableBasicTypeEntry(new BasicType(0));
    }
    
    // Save the number of args to this method
    int methodArgs = method.getType().getArgs();
    
    // Walk through the consumer edges and find the correct one
    ICdfgEdge[] inEdge = cons.getInEdges();
    // Argument index t counts only edges of type 0 or 7, so other in-edges must not shift the
    // argument position.
    int t = 0;
    for (int i=0; i<inEdge.length; i++) {
      // If it is a TDATA or MEM Dep Edge
      if ((inEdge[i].getType() == 0) || (inEdge[i].getType() == 7)) {
        if (t >= methodArgs) { log.upset("Op " + cons.getString() + " contains more TDATA/MEM edges than it has arguments",cons.getLocation()); }
        if (inEdge[i] == edg) {
          return method.getType().getArg(t);
        }
        t++;
      }
    }

    // Didn't find it!
    return null;
    
  }

}
