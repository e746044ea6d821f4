/*
 * Holds one name and value pair from a component's generic array. Either field may be null if
 * never set.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A parameter value of a block.
 */
public class Generic {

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
