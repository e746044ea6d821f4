package com.torrazo.etc.cusp.edg;

/**
 * This class represents a named template parameter.
 */
public class TemplateParam {
    /**
     * Protected so subclasses such as UnknownTemplateParam can share the name.
     */
    protected String name;

    TemplateParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
