/*
 * Holds the reserved words of three target languages as public string arrays, meant to be fed one
 * by one to NameDecorator.add so that generated identifiers keep clear of them. Once a word is
 * added, getSafeName turns a name equal to it into a suffixed one, e.g. "signal" becomes
 * "signal_1" when the VHDL list is loaded. The lists are all lower case: a case-insensitive
 * NameDecorator lowers its keys, so "Begin" is caught too, while a case-sensitive one blocks only
 * the exact spelling. Words found in several lists, such as "and", can be added twice without
 * effect, because add writes to a set and a map.
 */
package com.torrazo.etc.util;

/**
 * Reserved words of the languages the tools write, for seeding a NameDecorator so that no
 * generated identifier is a keyword.
 */
public final class ReservedWords {

    /**
     * The constructor is private and empty, so the class is never instantiated and its arrays are
     * reached through the class name, e.g. ReservedWords.vhdlReservedWords. SystemWriter seeds its
     * decorator from whatever list its writer tool returns from getReservedWords.
     */
    private ReservedWords() {
    }

    /** Reserved words of VHDL-93. */
    public static final String[] vhdlReservedWords = {
        "abs", "access", "after", "alias", "all", "and", "architecture", "array", "assert",
        "attribute", "begin", "block", "body", "buffer", "bus", "case", "component",
        "configuration", "constant", "disconnect", "downto", "else", "elsif", "end", "entity",
        "exit", "file", "for", "function", "generate", "generic", "group", "guarded", "if",
        "impure", "in", "inertial", "inout", "is", "label", "library", "linkage", "literal",
        "loop", "map", "mod", "nand", "new", "next", "nor", "not", "null", "of", "on", "open",
        "or", "others", "out", "package", "port", "postponed", "procedure", "process", "pure",
        "range", "record", "register", "reject", "rem", "report", "return", "rol", "ror",
        "select", "severity", "signal", "shared", "sla", "sll", "sra", "srl", "subtype", "then",
        "to", "transport", "type", "unaffected", "units", "until", "use", "variable", "wait",
        "when", "while", "with", "xnor", "xor",
    };

    /** Reserved words of Verilog-2001. */
    public static final String[] verilogReservedWords = {
        "always", "and", "assign", "automatic", "begin", "buf", "bufif0", "bufif1", "case",
        "casex", "casez", "cell", "cmos", "config", "deassign", "default", "defparam", "design",
        "disable", "edge", "else", "end", "endcase", "endconfig", "endfunction", "endgenerate",
        "endmodule", "endprimitive", "endspecify", "endtable", "endtask", "event", "for",
        "force", "forever", "fork", "function", "generate", "genvar", "highz0", "highz1", "if",
        "ifnone", "incdir", "include", "initial", "inout", "input", "instance", "integer",
        "join", "large", "liblist", "library", "localparam", "macromodule", "medium", "module",
        "nand", "negedge", "nmos", "nor", "noshowcancelled", "not", "notif0", "notif1", "or",
        "output", "parameter", "pmos", "posedge", "primitive", "pull0", "pull1", "pulldown",
        "pullup", "pulsestyle_ondetect", "pulsestyle_onevent", "rcmos", "real", "realtime",
        "reg", "release", "repeat", "rnmos", "rpmos", "rtran", "rtranif0", "rtranif1",
        "scalared", "showcancelled", "signed", "small", "specify", "specparam", "strong0",
        "strong1", "supply0", "supply1", "table", "task", "time", "tran", "tranif0", "tranif1",
        "tri", "tri0", "tri1", "triand", "trior", "trireg", "unsigned", "use", "vectored", "wait",
        "wand", "weak0", "weak1", "while", "wire", "wor", "xnor", "xor",
    };

    /** Keywords and alternative operator tokens of C++. */
    public static final String[] cxxReservedWords = {
        "and", "and_eq", "asm", "auto", "bitand", "bitor", "bool", "break", "case", "catch",
        "char", "class", "compl", "const", "const_cast", "continue", "default", "delete", "do",
        "double", "dynamic_cast", "else", "enum", "explicit", "export", "extern", "false",
        "float", "for", "friend", "goto", "if", "inline", "int", "long", "mutable", "namespace",
        "new", "not", "not_eq", "operator", "or", "or_eq", "private", "protected", "public",
        "register", "reinterpret_cast", "return", "short", "signed", "sizeof", "static",
        "static_cast", "struct", "switch", "template", "this", "throw", "true", "try", "typedef",
        "typeid", "typename", "union", "unsigned", "using", "virtual", "void", "volatile",
        "wchar_t", "while", "xor", "xor_eq",
    };
}
