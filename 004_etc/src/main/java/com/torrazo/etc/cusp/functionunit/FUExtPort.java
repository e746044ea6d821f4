/*
 * Describes one external port of an entity, read from XML: its name, direction, width, role,
 * default state, optional condition and the ports it is combinationally linked to. A second
 * constructor copies a port under a suffixed name, and compareTo orders ports field by field.
 */
package com.torrazo.etc.cusp.functionunit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Describes an external port of an entity.
 */
public class FUExtPort implements Comparable {
    private String _portName;
    private boolean _isOutput;
    private String _portWidth;
    private String role;
    private boolean defaultHigh;
    private String _condition;
    private String[] combSources;
    private boolean combDirect;
    
    public FUExtPort(Element ifaceElem) {
        _portName = ifaceElem.getAttribute("name");
        // Direction is trimmed and compared ignoring case, so only "output" in any letter case
        // marks an output; any other value, or none, means input.
        _isOutput = ifaceElem.getAttribute("direction").trim().equalsIgnoreCase("Output");
        _portWidth = ifaceElem.getAttribute("width");
        role = ifaceElem.getAttribute("role");
        // Default state of the port: "1" means high.
        defaultHigh = ifaceElem.getAttribute("default-state").equals("1");
        _condition = ifaceElem.getAttribute("condition");
        // An absent or empty condition is stored as null, so getCondition returns null for an
        // unconditional port.
        if(_condition.length() == 0) {
            _condition = null;
        }
        // get list of signals combinationally linked to this
        boolean direct = false;
        List<String> sourcePorts = new ArrayList<String>();
        NodeList fuChildren = ifaceElem.getChildNodes();
        for(int i = 0; i < fuChildren.getLength(); i++) {
            Node childNode = fuChildren.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();

                if (childTag.equals("combinational")) {
                    // Sources from all combinational children accumulate, but the direct flag
                    // comes from the last combinational child read.
                    direct = child.getAttribute("direct").equals("true");
                    NodeList combChildren = child.getChildNodes();
                    for(int j = 0; j < combChildren.getLength(); j++) {
                        Node gchildNode = combChildren.item(j);
                        if (gchildNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element gchild = (Element) gchildNode;
                            String gchildTag = gchild.getTagName();
                            if (gchildTag.equals("from-port")) {
                                sourcePorts.add(gchild.getAttribute("name"));
                            }
                        }
                    }
                }
            }
        }
        // With no from-port entries, the sources stay null and the direct flag stays false.
        if(!sourcePorts.isEmpty()) {
            combSources = sourcePorts.toArray(new String[sourcePorts.size()]);
            combDirect = direct;
        }
    }
    
    /**
     * Copies each attribute except the combinational sources and the direct flag, and appends the
     * suffix to the name. So "data" with suffix "_0" becomes "data_0", and getCombinationalSources
     * returns null on the copy.
     */
    FUExtPort(FUExtPort other, String suffix) {
        this._portName = other._portName + suffix;
        this._isOutput = other.isOutput();
        this._portWidth = other._portWidth;
        this.role = other.role;
        this.defaultHigh = other.defaultHigh;
        this._condition = other._condition;
    }

    public boolean isOutput() { 
        return _isOutput; 
    }
    
    public String getName() {
        return _portName;
    }
    
    public String getWidth() {
        return _portWidth;
    }
    
    public String getRole() {
        return role;
    }
    
    public boolean isDefaultHigh() {
        return defaultHigh;
    }
    
    public String getCondition() {
        return _condition;
    }
    
    public String[] getCombinationalSources() {
        return combSources;
    }
    
    public boolean getCombinatorialDirect() {
        return combDirect;
    }
    
    /**
     * Orders by name, then inputs before outputs, then width, then ports with a condition before
     * those without, then condition text, and finally role.
     */
    public int compareTo(Object o) {
        FUExtPort other = (FUExtPort)o;
        int rc = _portName.compareTo(other._portName);
        if (rc == 0) {
            rc = (_isOutput ? 1 : 0) - (other._isOutput ? 1 : 0);
        }
        if (rc == 0) {
            rc = _portWidth.compareTo(other._portWidth);
        }
        if (rc == 0) {
            rc = (_condition == null ? 1 : 0) - (other._condition == null ? 1 : 0);
        }
        if (rc == 0 && _condition != null) {
            rc = _condition.compareTo(other._condition);
        }
	if (rc == 0) {
	    rc = role.compareTo(other.role);
	}
        return rc;
    }
    
}
