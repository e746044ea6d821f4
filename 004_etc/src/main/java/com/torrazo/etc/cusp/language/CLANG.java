package com.torrazo.etc.cusp.language;

/**
 * Miscellaneous and auxiliary definitions for language.
 */
public final class CLANG {
	/**
	 * Holds only constants, so it is never instantiated.
	 */
	private CLANG() {
	}

	/**
	 * Standard debug flag.
	 */
	public static final boolean DBG = false;

	/**
	 * The CLang package.
	 */
	public static final String CLANG_PKG = "com.torrazo.etc.cusp.language";
	
	/**
	 * Constructor area for implicit entity registration calls.
	 */
	public static final String CTOR_REGISTER_THREAD = "ctor#register_thread";
	/**
	 * The constants below name further constructor areas, in the same "ctor#" form as above.
	 */
	public static final String CTOR_SETUP_SENSITIVE = "ctor#setup_sensitive";
	public static final String CTOR_END_OF_ELABORATION = "ctor#end_of_elaboration";
	public static final String CTOR_NEW_FU_ARRAY = "ctor#new_fu_array";
	public static final String CTOR_INIT_CHILD = "ctor#init_child";
	public static final String CTOR_BIND = "ctor#bind";
	public static final String CTOR_EXPORT = "ctor#export";
	public static final String CTOR_CHILD_PORT = "ctor#child_port";
	public static final String CTOR_BIND_THREAD_FU = "ctor#bind_thread_fu";
	public static final String CTOR_EXTRACT_FROM_XML = "ctor#extract_from_xml";

	/**
	 * Attribute values for true and false.
	 */
	public static final String ATTR_TRUE = "1";
	/**
	 * Attributes store booleans as the strings "1" and "0", not "true" and "false".
	 */
	public static final String ATTR_FALSE = "0";

	/**
	 * OpNames for build-in functions.
	 */
	public static final String RANGE = "range";
	/**
	 * These names match the names of the matching ClangOpKind constants, so fromName resolves
	 * them.
	 */
	public static final String BIT = "bit";
	public static final String LROTATE = "lrotate";
	public static final String RROTATE = "rrotate";
	public static final String REVERSE = "reverse";
	public static final String ASSIGN = "=";
	public static final String CONCAT = "concat";

	/**
	 * Name for the CLang built-in functions and operators.
	 */
	public static final String BUILTIN = "_BUILTIN";
	
	/**
	 * Function unit prefix.
	 */
	public static final String FU_ST_ENTRY_PREFIX = "fu_";

	/**
	 * Cast operator names.
	 */
	public static final String CAST_OP_NAME = "cast";
	/**
	 * Variants of the cast operator. The part after '#' picks the variant, and each one is also a
	 * ClangOpKind name.
	 */
	public static final String CAST_SILENT = "cast#silent";
	public static final String CAST_NOTZERO = "cast#notzero";
	public static final String CAST_ZEROMASK = "cast#zeromask";
	public static final String CAST_SIGNMASK = "cast#signmask";
}
