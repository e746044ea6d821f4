package com.torrazo.dspbuilder.mdlxml.component_gen;

/**
 * A block that instantiates a library entity.
 */
public class LibraryBlock extends ComponentType {

    /**
     * Names the library entity, which is separate from the block's own name.
     */
    private String entityName;
    /**
     * Null until set.
     */
    private Version version;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** The version of the library block, or null. */
    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
