package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Like a VHDL entity or module, an FU presents a function to the rest of 
 * the world and within that outside interface, it allows definition of
 * levels of parameterization.
 */
public class FUEntity
implements Comparable {
    
    /**
     * Global registry shared by every FUEntity; lookups scan it linearly.
     */
    private static LinkedList<FUEntity> _existing = new LinkedList<FUEntity>();
   
    private String _parent;
    private String _entityName;
    private FUGeneric[] _generics;
    protected FUSocket[] _sockets;
    private FUInterface[] _ifaces;
    private boolean _hasSinglePort;
    protected FUVhdl _vhdl;

    private String[] _idles; // Cache the idle scheme for interface

    /**
     * Create a FU entity.
     */
    public static void create(
        String parent,
        Element elem,
        CuspLogger log) {

        new FUEntity(parent, elem, log);
    }

    // This forces people to use create()
    private FUEntity(
        String parent,
        Element elem,
        CuspLogger log) {

        _parent = parent;
        fromXML(elem, log);
        register(log);
    }

    // Attempt to register an FU, if successful then we know that it's valid
    // and that only if it's identical copies have been loaded more than once
    private void register(CuspLogger log) {
        // Entities without sockets are never registered, so find() will not return them.
        boolean valid = true;

        valid &= _sockets.length > 0;

        if (valid) {
            FUEntity exists = find(_entityName);
            if (exists == null) {
                //OK, this is an unreferenced entity so add it
                _existing.add(this);
            } else if (exists.compareTo(this) != 0) {
                log.severe("Entity "
                    + _entityName
                    + " defined differently in "
                    + exists._parent
                    + " and "
                    + _parent);
            }
        }
    }

    public static FUEntity find(String name) {
        Iterator<FUEntity> i = _existing.iterator();
        while (i.hasNext() ) {
            FUEntity entity = i.next();
            // Names match case-insensitively, but compareTo matches case-sensitively.
            if (entity._entityName.equalsIgnoreCase(name)) {
                return entity;
            }
        }
        return null;
    }

    public String getName() { return _entityName; }
    public FUGeneric[] getGenerics() { return _generics; }
    public FUSocket[] getSockets() { return  _sockets; }
    public FUInterface[] getIfaces() { return  _ifaces; }
    public boolean hasSinglePort() { return _hasSinglePort; }

    /**
     * @return a list of sockets that can be idled (there is some sort of 
     *         clock enable facility available).
     */
    public String[] getIdle() {
        // Computed once and cached; fromXML resets the cache.
        if (_idles == null) {
            List<String> idles = new LinkedList<String>();
            for (int i = 0; i < _sockets.length; i++) {
                FUSocket sock = _sockets[i];
                if (sock.canIdle()) {
                    idles.add(sock.getSocketName());
                }
            }

            _idles = idles.toArray(new String[idles.size()]);
        }

        return _idles;
    }

    /**
     * Returns null when there are zero or several output sockets.
     */
    public FUSocket findSingleOutputSocket() {
        int c = 0;
        FUSocket sock = null;

        for (int i = 0; i < _sockets.length; i++) {
            // direction 1 is an output socket
            if (_sockets[i].getDirection() == 1) {
                c++;
                sock = _sockets[i];
            }
        }

        return c == 1 ? sock : null;
    }

    public FUVhdl getVhdl() { return _vhdl; }

    public void fromXML(Element elem, CuspLogger log) {
        _entityName = elem.getAttribute("name");

        // Generics go through a TreeSet, so they are sorted and duplicates by compareTo are
        // dropped, which lets compareTo step through them by index.
        Set<FUGeneric> generics = new TreeSet<FUGeneric>();
        LinkedList<FUSocket> sockets = new LinkedList<FUSocket>();
        LinkedList<FUInterface> ifaces = new LinkedList<FUInterface>();

        NodeList fumParams = elem.getChildNodes();
        for (int i = 0; i < fumParams.getLength(); i++) {
            Node childNode = fumParams.item(i);

            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)childNode;
                String childTag = child.getTagName();

                // Set up parameters and vhdl domain block from XML
                if (childTag.equals("generic")) {
                    generics.add(new FUGeneric(child));
                } else if (childTag.equals("socket")) {
                    sockets.add(new FUSocket(child));
                } else if (childTag.equals("interface")) {
                    ifaces.add(new FUInterface(child));
                } else if (childTag.equals("vhdl")) {
                    _vhdl = new FUVhdl(child);
                } else {
                    log.severe("Unexpected XML tag \"" + childTag + "\" within <entity>");
                }
            }
        }

        this._generics = generics.toArray(new FUGeneric[generics.size()]);
        this._sockets = sockets.toArray(new FUSocket[sockets.size()]);
        this._idles = null;
        this._ifaces = ifaces.toArray(new FUInterface[ifaces.size()]);

        int portCount = 0;
        for (int i = 0; i < _ifaces.length; i++) portCount += _ifaces[i].getPorts().length;

        // True only when all interfaces together have exactly one port.
        this._hasSinglePort = portCount == 1;
    }

    /**
     * Compare a FU to see whether we have found a matching entity
     * for a new reference.
     * @return 0 if this node is compatible with other
     */
    public int compareTo(Object o) {
        FUEntity e = (FUEntity)o;
        int rc;

        rc = this._entityName.compareTo(e._entityName);
        if (rc == 0) rc = this._generics.length - e._generics.length;
        for (int i = 0; i < _generics.length && rc == 0; i++) {
            rc = this._generics[i].compareTo(e._generics[i]);
        }

        if (rc == 0) rc = this._sockets.length - e._sockets.length;
        for (int i = 0; i < _sockets.length && rc == 0; i++) {
            rc = this._sockets[i].compareTo(e._sockets[i]);
        }

        if (rc == 0) rc = this._ifaces.length - e._ifaces.length;
        for (int i = 0; i < _ifaces.length && rc == 0; i++) {
            rc = this._ifaces[i].compareTo(e._ifaces[i]);
        }

        if (rc == 0) {
            // An entity with a vhdl block sorts after one without; when both lack it they are
            // equal on this step.
            rc = (_vhdl != null ? 1 : 0) - (e._vhdl != null ? 1 : 0);
        }

        if (rc == 0 && _vhdl != null) {
            rc = _vhdl.compareTo(e._vhdl);
        }

        return rc;
    }

    @Override
    public String toString() {
        return _entityName;
    }
}
