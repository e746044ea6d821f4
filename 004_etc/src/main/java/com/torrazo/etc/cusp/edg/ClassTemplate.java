/*
 * Records a class template's default parameters and, once setType has been called, the type it
 * defines. dump prints that type after a placeholder template header.
 */
package com.torrazo.etc.cusp.edg;

import java.io.PrintWriter;

public class ClassTemplate extends ParseObject {

    private Type type;
    private TemplateParam[] defParams;
    
    ClassTemplate(int seq, int column, String name, TemplateParam[] defParams) {
        super(seq, column);
        this.defParams = defParams;
    }

    void setType(Type type) {
        this.type = type;
    }
    
    /**
     * setType must have been called first, or type.toString() throws.
     */
    public void dump(ParsedFile parsedFile, PrintWriter writer) {
        writer.println("template<?> " + type.toString());        
    }

    public TemplateParam[] getDefaultParams() {
        return defParams;
    }
    
    public Type getType() {
        return type;
    }

}
