/*
 * Holds one name and value pair from a component's annotation array. Both fields stay null until
 * their setters run.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A named note on a block, e.g. knownblock=testbench.
 */
public class Annotation {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
