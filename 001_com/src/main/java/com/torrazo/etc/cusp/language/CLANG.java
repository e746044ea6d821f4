package com.torrazo.etc.cusp.language;

/**
 * Constant symbols used by the Cusp language.
 * <p>
 * Settings and string constants for the CUSP language.
 */
public final class CLANG {

  // general debugging flag
  public final static boolean DBG = false;

  // logger
  public final static String CLANG_PKG = "com.torrazo.etc.cusp.language";

  // C string defines
  public final static String ALT_WIRE = "ALT_WIRE";
  public final static String ALT_INIT_FILE = "INIT_FILE";

  // C statement defines
  public final static String ALT_ATTRIB_FUNC = "ALT_ATTRIB"; // attrib(min_iter,val);
  /**
   * Each of these names is an entry in BUILTIN_FUNCS, where it is declared with a void return and
   * no arguments.
   */
  public final static String ALT_BARRIER0_FUNC = "ALT_BARRIER0";
  public final static String ALT_BARRIER1_FUNC = "ALT_BARRIER1";
  public final static String ALT_GOTO_FUNC = "ALT_GOTO";
  public final static String ALT_GOTO_IF_FUNC = "ALT_GOTO_IF";
  public final static String ALT_MODULOBARRIER_FUNC = "ALT_MOD_BARRIER";

  // attributes
  public final static String ALT_ATTRIB_MIN_ITER = "ALT_ATTRIB_MIN_ITER";
  
  // Builtin functions - one entry per function, each entry holding three arrays:
  // {return type}, {function name}, {argument types (possibly empty)}
  public final static String[][][] BUILTIN_FUNCS =
  {{{"void"}, {ALT_ATTRIB_FUNC},       {"int", "int"}},
   {{"void"}, {ALT_BARRIER0_FUNC},     {}},
   {{"void"}, {ALT_BARRIER1_FUNC},     {}},
   {{"void"}, {ALT_MODULOBARRIER_FUNC}, {}},
   {{"void"}, {ALT_GOTO_FUNC},         {} },
   {{"void"}, {ALT_GOTO_IF_FUNC},      {} }};

  // Functions that also have stand-alone builtin operations
  public final static String SIN = "sin";
  public final static String COS = "cos";
  public final static String TAN = "tan";
  public final static String POW = "pow";
  /**
   * Lists exactly the four names declared just above, so another function of this kind must be
   * added here as well.
   */
  public final static String[] FUNCS_AS_BUILTIN_OPS =
  {SIN, COS, TAN, POW};

  // C pragma defines
  public final static String ALT_PORTA            = "ALT_PORTA";
  public final static String ALT_PORTB            = "ALT_PORTB";
  public final static String ALT_EVALUATE         = "ALT_EVALUATE";
  public final static String ALT_NOSEQUENCE       = "ALT_NOSEQUENCE";
  public final static String ALT_STAGE            = "ALT_STAGE";
  public final static String ALT_DELAY            = "ALT_DELAY";

  public final static String ATTR_PORT            = "ATTR_PORT";
  public final static String ATTR_EVALUATE        = "ATTR_EVALUATE";
  public final static String ATTR_YES             = "YES";

  // boolean values
  public final static String TRUE  = "true";
  public final static String FALSE = "false";
  public final static String TRUE_CAPS  = "TRUE";
  public final static String FALSE_CAPS = "FALSE";

  // types
  public final static String SC_INT = "sc_int";
  public final static String SC_UINT = "sc_uint";
  public final static String SC_FIXED = "sc_fixed";
  public final static String SC_UFIXED = "sc_ufixed";
  public final static String SC_BV = "sc_bv";
  public final static String SC_LV = "sc_lv";

  // misc strings
  public final static String VALUE = "value";
  public final static String SC_PORT = "sc_port";

  // operators
  public final static String RANGE = "range";
  public final static String BIT = "bit";
  public final static String LROTATE = "lrotate";
  public final static String RROTATE = "rrotate";
  public final static String REVERSE = "reverse";
  public final static String ASSIGN  = "=";
  public final static String IMM_SET_OP_UI = "setUI";
  public final static String IMM_SET_OP_SI = "setSI";
  public final static String IMM_SET_OP_UF = "setUF";
  public final static String IMM_SET_OP_SF = "setSF";

  public final static String NE      = "!=";
  public final static String EQ      = "==";
  public final static String LT      = "<";
  public final static String GT      = ">";
  public final static String LTE     = "<=";
  public final static String GTE     = ">=";

  public final static String LAND    = "&&";
  public final static String LOR     = "||";
  public final static String LNOT    = "!";

  public final static String BAND    = "&";
  public final static String BOR     = "|";
  public final static String BNOT    = "~";
  public final static String BXOR    = "^";

  public final static String ADD     = "+";
  public final static String SUB     = "-";
  public final static String MULT    = "*";
  public final static String DIV     = "/";
  public final static String MOD     = "%";

  public final static String LSHIFT  = "<<";
  public final static String RSHIFT  = ">>";

  public final static String COMMA   = ",";
  public final static String CONCAT  = "concat";

  public final static String TERNARY  = "?:";
  /**
   * Unary minus gets its own spelling so it never matches the binary SUB and SUBTRACT, which both
   * use "-".
   */
  public final static String NEGATE   = "(-)";
  public final static String SUBTRACT = "-";

  // dereference or array operator
  public final static String ARRAY   = "[";
  /**
   * Same spelling as the simplest array write op: one '[' then '=', with no port letter.
   */
  public final static String ARRAYASSIGN   = "[=";

  // initializers
  public final static String CURLYBRACKETS = "{}";

  public final static String BUILTIN = "_BUILTIN";

  /**
   * Prefix string for FU state entries.
   */
  public static final String  FU_ST_ENTRY_PREFIX = "fu_";

  /**
   * Cast op name
   */
  public static final String CAST_OP_NAME = "cast";

  /**
   * Bit-test op name
   */
  public static final String TEST_OP_NAME = "bit_test";

  /**
   * Private constructor to keep class utils like.
   */
  private CLANG()
  {
    // Nothing to do
  }

  // an array read op is a run of '[' optionally followed by a port letter A, B or C
  public static boolean isArrayReadOp(String opString)
  {
    // Precondition: opString is non-empty, because the last character is read before any length
    // check and an empty string makes charAt(-1) throw.
    int len = opString.length();
    // A trailing port letter A, B or C is left out of the check, so "[[B" is tested as "[[".
    if(opString.charAt(len-1) == 'A' || opString.charAt(len-1) == 'B' || opString.charAt(len-1) == 'C') len--;
    // A bare port letter such as "A" leaves nothing to test and is not a read.
    if(len == 0) return false;
    boolean isRead = true;
    // Every remaining character must be '['; e.g. "[[A" gives true, while "[=" fails at '='.
    for (int i=0; i<len; i++)
    {
      isRead &= (opString.charAt(i) == '[');
    }
    return isRead;
  }

  public static boolean isArrayWriteOp(String opString)
  {
    int len = opString.length();
    if(opString.charAt(len-1) == 'A' || opString.charAt(len-1) == 'B' || opString.charAt(len-1) == 'C') len--;
    // A write needs at least one character before the '=', so "=" and "=A" return false here
    // without trying the conditional form.
    if(len <= 1) return false;
    boolean isWrite = true;
    // All characters but the last must be '[' and the last must be '='; e.g. "[[=A" drops the A,
    // checks "[[" and then '=', and gives true.
    for (int i=0; i<len-1; i++)
    {
      isWrite &= (opString.charAt(i) == '[');
    }
    isWrite &= (opString.charAt(len-1) == '=');
    // A string that fails the plain form is retried as a conditional write, so true can also come
    // from a COND-marked op.
    if(!isWrite) {
      return isCondArrayWriteOp(opString);
    }
    return isWrite;
  }

  public static boolean isCondArrayWriteOp(String opString)
  {
    String mOpString = new String(opString);
    // The break makes the body run at most once, and strings of five characters or fewer skip the
    // COND removal entirely.
    for(int len = mOpString.length();len>5;)
    {
      // Each "COND" found is cut out; at position 0 only the marker goes, while elsewhere the one
      // character before it is dropped as well. Start positions are bounded by the original
      // length, not by the shortened string.
      for (int i=0;i<len-5;i++)
      {
        if(mOpString.startsWith("COND",i))
        {
          if(i == 0) mOpString = mOpString.substring(i+4);
          else       mOpString = mOpString.substring(0,i-1) + mOpString.substring(i+4);
        }
      }
      break;
    }
    int len = mOpString.length();
    // After removal the same plain write test runs; e.g. "COND[[=A" becomes "[[=A" and gives true.
    if(mOpString.charAt(len-1) == 'A' || mOpString.charAt(len-1) == 'B' || mOpString.charAt(len-1) == 'C') len--;
    if(len <= 1) return false;
    boolean isWrite = true;
    for (int i=0; i<len-1; i++)
    {
      isWrite &= (mOpString.charAt(i) == '[');
    }
    isWrite &= (mOpString.charAt(len-1) == '=');
    return isWrite;
  }

  /**
   * Counts every '[' anywhere in the string, so both "[[A" and "[[=" give 2 and an empty string
   * gives 0.
   */
  public static int getArrayIndirection(String opString) {
    int level = 0;
    int i = 0;
    while(i < opString.length()) {
      if (opString.charAt(i++) == '[') {
        level++;
      }
    }
    return level;
  }
}
