package com.torrazo.etc.cusp.edg;

/**
 * <p>Is used to represent built-in types.
 * A SimpleType can have the following values for kind:</p>
 * 
 * <ul>
 * <li>VOID: void</li>
 * <li>BOOL: bool</li>
 * <li>CHAR: char</li>
 * <li>SCHAR: signed char</li>
 * <li>UCHAR: unsigned char</li>
 * <li>SHORT: short</li>
 * <li>USHORT: unsigned short</li>
 * <li>INT: int</li>
 * <li>UINT: unsigned int</li>
 * <li>LONG: long</li>
 * <li>ULONG: unsigned long</li>
 * <li>LONGLONG: long long</li>
 * <li>ULONGLONG: unsigned long long</li>
 * <li>FLOAT: float</li>
 * <li>DOUBLE: double</li>
 * <li>LONGDOUBLE: long double</li>
 * </ul>
 */
public class SimpleType extends Type {
    /**
     * UNKNOWN has no spelling of its own, so toString falls back to printing the enum name inside
     * a C comment; keep it first so the listed kinds keep their relative order.
     */
    public enum Kind {
        UNKNOWN,
        VOID,
        BOOL,
        CHAR,
        SCHAR, UCHAR,
        SHORT, USHORT,
        INT, UINT,
        LONG, ULONG,
        LONGLONG, ULONGLONG,
        FLOAT,
        DOUBLE,
        LONGDOUBLE
    };
    
    private Kind kind;
    /**
     * Width is stored as given and never checked against kind; callers should not assume it
     * matches a fixed C size.
     */
    private int width;

    SimpleType(int seq, int column, Kind kind, int width) {
        super(seq, column);
        this.kind = kind;
        this.width = width;
    }

    @Override
    public String toString() {
        switch (kind) {
            case VOID: return "void";
            case BOOL: return "bool";
            case CHAR: return "char";
            case SCHAR: return "signed char";
            case UCHAR: return "unsigned char";
            case SHORT: return "short";
            case USHORT: return "unsigned short";
            case INT: return "int";
            case UINT: return "unsigned int";
            case LONG: return "long";
            case ULONG: return "unsigned long";
            case LONGLONG: return "long long";
            case ULONGLONG: return "unsigned long long";
            case FLOAT: return "float";
            case DOUBLE: return "double";
            case LONGDOUBLE: return "long double";
            default:
                return "/* " + kind.toString() + " */";
        }
    }

    public Kind getKind() {
        return kind;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only FLOAT, DOUBLE and LONGDOUBLE count; every integer kind, BOOL, VOID and UNKNOWN return
     * false.
     */
    public boolean isFloating() {
        return kind == Kind.FLOAT || kind == Kind.DOUBLE || kind == Kind.LONGDOUBLE;
    }
}
