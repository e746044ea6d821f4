/*
 * Holds two fixed, public, static tables and a version tag, with no methods that read them. The
 * files map pairs a path relative to some base directory with its bare file name. The defines
 * array lists macro names in the same order as the map entries are written: 48 of each, one block
 * for the project and SystemC headers, then the synthinclude headers. Nothing in the shown code
 * links the two by index.
 */
package com.torrazo.etc.cusp.edg;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>This class contains a list of definitions that are to be defined. The 'defines' array
 * contains a list of definitions, and files contains a list of files in the 'synthinclude'
 * folder.</p>
 * 
 */
public class SynthincludeSummary {
    /** Files to be used for synthesis. */
    public static final Map<String, String> files = new HashMap<String, String>();

    /**
     * Runs once, when the class is first initialised, so the map is filled before any code can
     * read it. The map is a HashMap, so iterating it does not follow the order of these puts.
     * Because the field is final only as a reference, other code can still add or remove entries.
     */
    static
    {
        // Each value is the last path segment of its key, e.g. "include/alt_cusp.h" maps to
        // "alt_cusp.h". The first two keys sit outside synthinclude; every later key is under it.
        files.put( "include/alt_cusp.h",            "alt_cusp.h" );
        files.put( "systemc/include/systemc.h",     "systemc.h" );
        files.put( "synthinclude/assert.h",         "assert.h" );
        files.put( "synthinclude/basic_ios.h",      "basic_ios.h" );
        files.put( "synthinclude/c++io.h",          "c++io.h" );
        // Keys without an extension, such as "synthinclude/cassert", are distinct entries from
        // their ".h" counterparts like "synthinclude/assert.h". Lookups must match the key text
        // exactly, extension included.
        files.put( "synthinclude/cassert",          "cassert" );
        files.put( "synthinclude/cctype",           "cctype" );
        files.put( "synthinclude/char_traits.h",    "char_traits.h" );
        files.put( "synthinclude/climits",          "climits" );
        files.put( "synthinclude/cstddef",          "cstddef" );
        files.put( "synthinclude/cstdio",           "cstdio" );
        files.put( "synthinclude/cstdlib",          "cstdlib" );
        files.put( "synthinclude/cstring",          "cstring" );
        files.put( "synthinclude/ctype.h",          "ctype.h" );
        files.put( "synthinclude/errno.h",          "errno.h" );
        files.put( "synthinclude/exception",        "exception" );
        files.put( "synthinclude/float.h",          "float.h" );
        files.put( "synthinclude/fstream",          "fstream" );
        files.put( "synthinclude/ieeefp.h",         "ieeefp.h" );
        files.put( "synthinclude/ios",              "ios" );
        files.put( "synthinclude/iosfwd",           "iosfwd" );
        files.put( "synthinclude/iostream",         "iostream" );
        files.put( "synthinclude/iso646.h",         "iso646.h" );
        files.put( "synthinclude/limits.h",         "limits.h" );
        files.put( "synthinclude/locale.h",         "locale.h" );
        files.put( "synthinclude/math.h",           "math.h" );
        files.put( "synthinclude/memory",           "memory" );
        files.put( "synthinclude/new",              "new" );
        files.put( "synthinclude/ostream",          "ostream" );
        // "pthread" and "pthread.h" are two separate keys with two separate values. A duplicate
        // key here would make the later put silently replace the earlier value, leaving one entry
        // fewer.
        files.put( "synthinclude/pthread",          "pthread" );
        files.put( "synthinclude/pthread.h",        "pthread.h" );
        files.put( "synthinclude/setjmp.h",         "setjmp.h" );
        files.put( "synthinclude/signal.h",         "signal.h" );
        files.put( "synthinclude/sstream",          "sstream" );
        files.put( "synthinclude/stdarg.h",         "stdarg.h" );
        files.put( "synthinclude/stdbool.h",        "stdbool.h" );
        files.put( "synthinclude/stddef.h",         "stddef.h" );
        files.put( "synthinclude/stdexcept",        "stdexcept" );
        files.put( "synthinclude/stdint.h",         "stdint.h" );
        files.put( "synthinclude/stdio.h",          "stdio.h" );
        files.put( "synthinclude/stdlib.h",         "stdlib.h" );
        files.put( "synthinclude/string",           "string" );
        files.put( "synthinclude/string.h",         "string.h" );
        files.put( "synthinclude/strstream",        "strstream" );
        files.put( "synthinclude/time.h",           "time.h" );
        files.put( "synthinclude/typeinfo",         "typeinfo" );
        files.put( "synthinclude/unistd.h",         "unistd.h" );
        // This is the 48th put, matching the 48 names in defines. An entry added here without a
        // matching define would break that one-for-one count.
        files.put( "synthinclude/vector",           "vector" );
    }

    /** Definitions that are to be defined. */
    public static final String [] defines =
    {
        "__ALT_CUSP_H",
	    "SYSTEMC_H",
	    "_ASSERT_H_HEADER",
	    "_BASIC_IOS_H_HEADER",
	    "_CPPIO_HEADER",
	    "_CASSERT_HEADER",
	    "_CCTYPE_HEADER",
	    "_CHAR_TRAITS_HEADER",
	    "_CLIMITS_HEADER",
	    "_CSTDDEF_HEADER",
	    "_CSTDIO_HEADER",
	    "_CSTDLIB_HEADER",
	    "_CSTRING_HEADER",
	    "__CTYPE_H_HEADER",
	    "__ERRNO_H",
	    "_EXCEPTION_STDH",
	    "_FLOAT_H_HEADER",
	    "_FSTREAM_HEADER",
	    "_IEEEFP_H_HEADER",
	    "_IOS_HEADER",
	    "_IOSFWD_HEADER",
	    "_IOSTREAM_HEADER",
	    "_ISO646_H_HEADER",
	    "_LIMITS_H_HEADER",
	    "_LOCALE_H_HEADER",
	    "_MATH_H_HEADER",
	    "_MEMORY_HEADER",
	    "_NEW_HEADER",
	    "_OSTREAM_HEADER",
	    "_PTHREAD_HEADER",
	    "_PTHREAD_H_HEADER",
	    "_SETJMP_H_HEADER",
	    "_SIGNAL_H_HEADER",
	    "_SSTREAM_HEADER",
	    "__STDARG_H_HEADER",
	    "_STDBOOL_H_HEADER",
	    "_STDDEF_H_HEADER",
	    "_STDEXCEPT_HEADER",
	    "_STDINT_H_HEADER",
	    "_STDIO_H_HEADER",
	    "_STDLIB_H_HEADER",
	    "_STRING_HEADER",
	    "_STRING_H_HEADER",
	    "_STRSTREAM_HEADER",
	    "__TIME_H_HEADER",
	    "_TYPEINFO_STDH",
	    "_UNISTD_H_HEADER",
        "_VECTOR_HEADER"
    };

    /** Version tag. */
    public static final String VERSION_TAG = "90";

}
