package com.torrazo.etc.cusp.edg;

/**
 * This class represents the definition of variables, function arguments, and
 * various other code objects which can be assigned values. This class can not
 * be used by itself. To determine the type of the place of a
 * given storage place, use "instanceof".
 */
abstract public class StoragePlace extends ParseObject {
    protected String name;
    protected Type type;
    /**
     * Null when the place is not bound to another storage place.
     */
    private StoragePlace boundFu;
    private String seqSpace;
    private String seqFlags;
    /**
     * Fixed at construction; subclasses decide the value, for example Variable from its INIT flag.
     */
    private boolean initialised;

    StoragePlace(int seq, int column,
            String name, Type type, StoragePlace boundFu,
            String seqSpace, String seqFlags, boolean initialised) {
        super(seq, column);
        this.name = name;
        this.type = type;
        this.boundFu = boundFu;
        this.seqSpace = seqSpace;
        this.seqFlags = seqFlags;
        this.initialised = initialised;
    }

    /**
     * Returns the name of this object.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the type of this place.
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the place to which this storage place is bound, or null.
     */
    public StoragePlace getBoundFu() {
        return boundFu;
    }

    /**
     * The sequential space for this variable or FU.
     */
    public String getSeqSpace () {
        return seqSpace;
    }

    /**
     * The sequential flags for this object.
     */
    public String getSeqFlags() {
        return seqFlags;
    }

    @Override
    public String toString() {
        // Relies on the type's own toString, so a null type prints "null".
        return type + " " + name;
    }

    /**
     * Returns true if this storage place is initialised, false otherwise.
     */
    public boolean isInitialised() {
        return initialised;
    }
}
