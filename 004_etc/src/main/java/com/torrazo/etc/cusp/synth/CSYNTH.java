/*
 * Collects the string constants that the synthesis back end shares: operation names taken from
 * ClangOpKind, parameter keys for memory, multiplier and generic functional units, and the
 * mnemonics for comparisons. It also holds three static predicates that sort an operation name
 * into scalar register reads, scalar register writes or array reads. Each predicate works by exact
 * string comparison. The private constructor means the class is only ever used through its static
 * members.
 */
package com.torrazo.etc.cusp.synth;

import com.torrazo.etc.cusp.language.ClangOpKind;

public final class CSYNTH {
  public static final boolean DBG =  false ;
  
  public static final String CSYNTH_PKG = "com.torrazo.etc.cusp.synth";

  public final static String CUSP_ASM_MODULE_SUFFIX              = ".asm";

  public static final String WIRE_FU                  = "ALT_WIRING";
  /**
   * These op names are read from ClangOpKind.getName() once, when the class is initialised, so
   * they always equal the names that enum reports.
   */
  public static final String OP_GOTO_IF               = ClangOpKind.OP_GOTO_IF.getName();
  public static final String OP_GOTO                  = ClangOpKind.OP_GOTO.getName();
  public static final String OP_HOLD                  = ClangOpKind.OP_HOLD.getName();
  public static final String OP_HALT                  = ClangOpKind.OP_HALT.getName();
  public static final String OP_CALL                  = ClangOpKind.OP_CALL.getName();
  public static final String OP_RETURN                = ClangOpKind.OP_RETURN.getName();
  public static final String MODULOBARRIER            = ClangOpKind.MODULOBARRIER.getName();

  public static final String REG_READ_OP              = ClangOpKind.REG_READ_OP.getName();
  public static final String REG_WRITE_OP             = ClangOpKind.REG_WRITE_OP.getName();

  //
  // ALT_MEM constants
  //

  public static final String ALT_MEM_DEPTH                    = "DEPTH";
  public static final String ALT_MEM_DATA_WIDTH               = "DATA_WIDTH";
  public static final String ALT_MEM_INIT_FILE                = "INIT_FILE";
  public static final String ALT_MEM_DEFAULT_INIT_FILE        = "UNUSED";
  
  //
  // ALT_MULT constants
  //
  
  public static final String ALT_MULT              = "ALT_MULT";
  public static final String ALT_MULT_LATENCY      = "LATENCY";
 
  //
  // ALT_REG constants
  //
  
  public static final String ALT_REG               = "ALT_REG";
  
  //
  // ALT_AU constants
  //
  
  public static final String ALT_AU                = "ALT_AU";
  
  //
  // ALT_REGISTER_FILE constants
  //
  
  public static final String ALT_REGISTER_FILE     = "ALT_REGISTER_FILE";
  
  //
  // ALT_CMP constants
  //
  
  public static final String ALT_CMP               = "ALT_CMP";

  //
  // generic FU constants
  //
  
  public static final String FU_WIDTH              = "WIDTH";
  public static final String FU_LATENCY            = "LATENCY";
  
  // 
  // Compare operations
  //
  
  public static final String GTE                   = "gte";
  public static final String GT                    = "gt";
  public static final String LTE                   = "lte";
  public static final String LT                    = "lt";

  private CSYNTH(){ 
    // force static
  }

  
  /**
   * Returns true only for an exact, case-sensitive match with REG_READ_OP or one of the literals
   * REGA, REGB and REGC. Because equals is called on opName, a null argument throws
   * NullPointerException instead of returning false.
   */
  public static boolean isScalarRFReadOp(String opName){
    if(!opName.equals(REG_READ_OP) && !opName.equals("REGA") && !opName.equals("REGB") && !opName.equals("REGC")){
      return false;
    }
    return true;
  }
  
  /**
   * Matches REG_WRITE_OP, REGA= and REGB= exactly, and no other name, so a name such as REGC=
   * returns false. A null opName throws NullPointerException.
   */
  public static boolean isScalarRFWriteOp(String opName){
    if(!opName.equals(REG_WRITE_OP) && !opName.equals("REGA=") && !opName.equals("REGB=")){
      return false;
    }
    return true;
  }
  
  /**
   * Matches exactly the names "[", "[A", "[B" and "[C". Prefixes are not matched, so "[D" returns
   * false, and null throws.
   */
  public static boolean isArrayReadOp(String opName){
    if(!opName.equals("[") && !opName.equals("[A") && !opName.equals("[B") && !opName.equals("[C")){
      return false;
    }
    return true;
  }

}
