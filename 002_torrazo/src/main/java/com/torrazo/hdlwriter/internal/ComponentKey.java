package com.torrazo.hdlwriter.internal;

/**
 * Identity of an entity or component to declare once: its HDL name. Keys with the same name are
 * equal.
 */
final class ComponentKey {
    private final String name;

    ComponentKey(String name) {
        this.name = name;
    }

    /** The entity/component name. */
    String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Equality by name alone means modules with the same entity name share one declaration. A
        // null name fails in equals and hashCode.
        return o instanceof ComponentKey && ((ComponentKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
