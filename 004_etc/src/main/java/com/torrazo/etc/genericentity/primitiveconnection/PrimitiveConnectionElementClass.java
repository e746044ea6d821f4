package com.torrazo.etc.genericentity.primitiveconnection;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;
import com.torrazo.etc.version.Version;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Element class (and catalog card) of the "primitive" connection: a connection that joins one
 * port of the start point to one port of the end point, chosen by the port roles held in its
 * "startrole" and "endrole" parameters.
 */
public class PrimitiveConnectionElementClass extends ElementClassImpl<IConnection> {
    private static final String NAME = "primitive";
    private static final String START_ROLE = "startrole";
    private static final String END_ROLE = "endrole";

    /**
     * Start role first, then end role; newInstance adds the parameters in this same order.
     */
    private final List<IMutableParameterStatics<String>> roles = new ArrayList<IMutableParameterStatics<String>>();

    /**
     * Each instance of this class builds its own role statics, which are not shared with other
     * instances.
     */
    public PrimitiveConnectionElementClass() {
        setName(NAME);
        setDisplayName(NAME);
        setDescription("Connection of one port to one port, selected by role");
        setSubtype(IConnection.class);
        // The version is the current one at the time this element class is constructed.
        setVersion(Version.getCurrentVersion());
        try {
            roles.add(ParameterStaticsFactorySingleton.createParameter(String.class, START_ROLE, "Start role", ""));
            roles.add(ParameterStaticsFactorySingleton.createParameter(String.class, END_ROLE, "End role", ""));
        } catch (ParseException e) {
            // an empty string is always a valid String default
            throw new IllegalStateException(e);
        }
        for (IMutableParameterStatics<String> role : roles) {
            addParameterStatic(role);
        }
    }

    /**
     * A new unconnected primitive connection with empty roles.
     */
    @Override
    public IConnection newInstance() {
        ConnectionImpl connection = new ConnectionImpl();
        connection.setElementClass(this);
        connection.setType(NAME);
        // Each connection gets descriptors created from the statics, starting at their empty
        // defaults.
        for (IMutableParameterStatics<String> role : roles) {
            connection.addParameter(role.createParameterDescriptor());
        }
        return connection;
    }
}
