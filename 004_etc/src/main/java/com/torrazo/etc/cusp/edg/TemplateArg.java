package com.torrazo.etc.cusp.edg;

/**
 * <p>Base class for template arguments.</p>
 */
public class TemplateArg extends ParseObject {
    /**
     * Protected so that only subclasses create template arguments.
     */
    protected TemplateArg(int seq, int column) {
        super(seq, column);
    }
}
