package com.torrazo.etc.cusp.edg;

/**
 * This class represents a template parameter whose kind is not known.
 */
public class UnknownTemplateParam extends TemplateParam {
    private String extra;

    UnknownTemplateParam(String name, String extra) {
        super(name);
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "/*" + extra + "*/";
    }
}
