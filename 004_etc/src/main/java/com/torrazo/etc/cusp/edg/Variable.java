package com.torrazo.etc.cusp.edg;

/**
 * This class represents variables, including parameters and the 'this' pointer.
 */
public class Variable extends StoragePlace {
    static final int ISPARAM   = 1; /* whether this is a parametervar */
    static final int THISPARAM = 2; /* whether this is the this pointer */
    /**
     * INIT is read only to set the initialised flag in StoragePlace.
     */
    static final int INIT = 4;
    
    static int num = 0;
    private int flags;

    Variable(int seq, int column,
             String name, int flags, Type type, StoragePlace boundFu,
             MethodArg paramVar) {
        super(seq, column, name, type, boundFu, null, null, (flags & INIT) != 0);
        // A nameless variable (a temporary) gets a generated name; num is shared and not
        // synchronised.
        if (name == null)
            this.name = "@var_" + num++;
        this.flags = flags;
        // Links the method argument back to this variable when one is given.
        if (paramVar != null)
            paramVar.setVariable(this);
    }

    /**
     * Returns true if this variable is a 'this' parameter, false otherwise.
     */
    public boolean isThis() {
        return (flags & THISPARAM) != 0;
    }
}
