package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnection;

/**
 * A connection whose type is set after creation.
 */
public interface IMutableConnection extends IConnection, IMutableElement {

    /**
     * A type name such as "wire", the kind of name the connection kits are looked up by.
     */
    public void setType(String type);
}
