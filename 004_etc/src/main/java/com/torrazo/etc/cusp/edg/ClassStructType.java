package com.torrazo.etc.cusp.edg;

import com.torrazo.etc.cusp.common.Location;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Vector;

public class ClassStructType extends Type implements Comparable<ClassStructType> {
    /**
     * Shared empty array, so getBaseClasses never returns null.
     */
    private static ClassStructType[] noClasses = new ClassStructType[0];
    
    /**
     * Each flag is a separate bit, so several can be combined in flags with bitwise OR.
     */
    public static final int IS_SCMODULE     = 0x02; 
    public static final int SYNTHESISE      = 0x04; 
    public static final int NEVER_SYNTH     = 0x08; 
    public static final int HAS_STATICS     = 0x10; 
    public static final int IS_SCINTERFACE  = 0x20; 

    enum Kind { CLASS, STRUCT, UNION };

    private String                        name;
    private Kind                          kind;
    private int                           flags;
    /**
     * Stored as passed in and only returned by getFakeSize.
     */
    private int                           fakeSize;
    private ClassStructType[]             baseClasses;
    private String                        fuTags;
    private int                           endSeq;
    private Collection<Field>             fields;
    private Collection<ParsedMethod>      methods;
    private ClassTemplate                 template;
    private TemplateArg[]                 templateArgs;
    
    ClassStructType(
        int seq, int column,
        int end_seq,
        String name,
        Kind kind,
        int flags,
        int fake_size,
        ClassStructType[] base_classes,
        String fuTags)
    {
        super(seq, column);
        this.fields = new Vector<Field>();
        this.methods = new Vector<ParsedMethod>();
        this.endSeq = end_seq;
        this.name = name;
        this.kind = kind;
        this.flags = flags;
        this.fakeSize = fake_size;
        // A null or empty base list is replaced by the shared empty array.
        this.baseClasses = base_classes == null || base_classes.length == 0 ? noClasses : base_classes;
        this.fuTags = fuTags;
    }
    
    void setTemplate(ClassTemplate templ, TemplateArg[] args) {
        this.template = templ;
        this.templateArgs = args;
    }
    
    void setFile(ParsedFile parsedFile) {
        parsedFile.addModule(this);
    }
    
    /**
     * Returns whether the bit was already set before this call, then sets it. Calling
     * setFlag(SYNTHESISE) twice returns false and then true.
     */
    boolean setFlag(int flag) {
        boolean rc = (this.flags & flag) != 0;
        this.flags |= flag;
        return rc;
    }
    
    public void addField(Field field) {
        fields.add(field);
    }
    
    void addMethod(ParsedMethod method) {
        methods.add(method);
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Only the end sequence is kept, so the column is always 0.
     */
    public Location getEndLocation() {
        return new Location(endSeq, 0);
    }
    
    public ClassStructType[] getBaseClasses() {
        return baseClasses;
    }
    
    public Collection<ParsedMethod> getMethods() {
        return methods;
    }
    
    /**
     * Without template arguments the result is "class Foo". With arguments 8 and int it is "class
     * Foo<8, int> ", with a trailing space.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(kind.toString().toLowerCase() + " ");
        sb.append(name);
        if (templateArgs != null && templateArgs.length > 0) {
            sb.append("<");
            for (TemplateArg t : templateArgs) {
                sb.append(t.toString());
                sb.append(", ");
            }
            // Removes the ", " after the last template argument.
            sb.setLength(sb.length() - 2);
            sb.append("> ");
        }
        return sb.toString();
    }

    public String attribsToString() {
        StringBuffer sb = new StringBuffer();
        // With no function-unit tags the result is an empty string.
        if (fuTags != null) {
            sb.append(" __attribute__(cusp_fu(\"" + fuTags + "\")))");
        }
        return sb.toString();
    }
    
    public void dump(ParsedFile parsedFile, PrintWriter out) {
        if ((flags & SYNTHESISE) != 0) {
            out.println("#pragma cusp_synthesise on");
        }
        if ((flags & NEVER_SYNTH) != 0) {
            out.println("#pragma cusp_synthesise never");
        }
        if ((flags & IS_SCMODULE) == 0 && fuTags == null) {
            return;  // nothing more to dump unless this is a module or has function units.
        }
        out.println(
            this.toString() + attribsToString());
        
        Location location = getLocation();
        out.println(
            "  [File \""
            + location.fileName
            + "\", line " + location.line + "]");
        
        if ((flags & HAS_STATICS) != 0) {
            out.println("  // has static fields");
        }

        // Fields are dumped before methods, each in the order it was added.
        for (Field f : fields) {
            f.dump(parsedFile, out);
        }
        for (ParsedMethod f : methods) {
            f.dump(parsedFile, out);
        }
        out.println();        
    }

    /**
     * Ordering uses the name alone, so two types with the same name compare as equal.
     */
    public int compareTo(ClassStructType other) {
        return name.compareTo(other.name);
    }
 
    public String getFuTags() {
        return fuTags;
    }
    
    public boolean isScModule() {
        return (flags & IS_SCMODULE) != 0;
    }
    
    public boolean isScInterface() {
        return (flags & IS_SCINTERFACE) != 0;
    }
    
    public boolean hasPragmaSynthesise() {
        return (flags & SYNTHESISE) != 0;
    }
    
    public boolean isNeverSynthesise() {
        return (flags & NEVER_SYNTH) != 0;
    }
    
    public Collection<Field> getFields() {
        return fields;
    }
    
    public ClassTemplate getTemplate() {
        return template;
    }
    
    public TemplateArg[] getTemplateArgs() {
        return templateArgs;
    }
    
    public int getFakeSize() {
        return fakeSize;
    }
}
