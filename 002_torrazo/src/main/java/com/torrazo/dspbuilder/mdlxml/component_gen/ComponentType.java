/*
 * Holds the fields every component kind shares. LibraryBlock and SystemType extend it, and Model
 * extends SystemType, so a model read from XML is a tree of these objects.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A component (block) of an .mdlxml model: its name, kind, ports, generics and annotations.
 */
public class ComponentType {

    private String name;
    private String fullName;
    private String description;
    private String subtype;
    /**
     * One of the four fixed ComponentTypeType instances, which valueOf picks by matching the XML
     * string. It stays null until set.
     */
    private ComponentTypeType type;
    /**
     * Defaults to false when never set.
     */
    private boolean synthesizable;
    /**
     * The three arrays start empty rather than null, so a component without ports, generics or
     * annotations can be looped over directly. Setters may still store null. Getters return the
     * stored array itself, so changing its elements changes this component.
     */
    private ConnectionPoint[] connectionPoint = new ConnectionPoint[0];
    private Generic[] generic = new Generic[0];
    private Annotation[] annotation = new Annotation[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The Simulink path of the block. */
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public ComponentTypeType getType() {
        return type;
    }

    public void setType(ComponentTypeType type) {
        this.type = type;
    }

    public boolean getSynthesizable() {
        return synthesizable;
    }

    public void setSynthesizable(boolean synthesizable) {
        this.synthesizable = synthesizable;
    }

    public ConnectionPoint[] getConnectionPoint() {
        return connectionPoint;
    }

    public void setConnectionPoint(ConnectionPoint[] connectionPoint) {
        this.connectionPoint = connectionPoint;
    }

    public Generic[] getGeneric() {
        return generic;
    }

    public void setGeneric(Generic[] generic) {
        this.generic = generic;
    }

    public Annotation[] getAnnotation() {
        return annotation;
    }

    public void setAnnotation(Annotation[] annotation) {
        this.annotation = annotation;
    }
}
