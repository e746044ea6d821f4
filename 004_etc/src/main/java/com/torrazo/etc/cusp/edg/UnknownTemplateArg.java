package com.torrazo.etc.cusp.edg;

/**
 * This class represents a template argument whose kind is not known.
 */
public class UnknownTemplateArg extends TemplateArg{
    UnknownTemplateArg(int seq, int column) {
        super(seq, column);
    }

    @Override
    public String toString() {
        // Prints a C comment so dumped template argument lists stay parseable.
        return "/*unknown*/";
    }
}
