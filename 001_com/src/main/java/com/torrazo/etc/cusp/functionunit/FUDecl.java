package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.MiniEval;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Function Unit declarations, an AU definition needs to be able to declare
 * an FU, but to be consistent too.
 */
public class FUDecl
implements Comparable {
    private String _name;
    private String _entityName;
    private String _required;
    private String[] _key;
    private String[] _val;
    private boolean _allowIdle;
    private boolean _deleteUnused;
    
    private FUEntity _entity;

    public FUDecl(String parent, Element child, CuspLogger log) {
        fromXML(parent, child, log);
    }

    public String getName() { return _name; }
    public String getEntityName() { return _entityName; }

    public FUEntity getEntity() { return _entity; }

    /**
     * These functions are used for the matching process which allows
     * existing FUs to be reused in other AUs, if the FUDecls are compatible.
     * For this comparison only the entity name is compared.
     */

    public int compareTo(Object o) {
        // Ordering uses the entity name only, so decls with different generics compare equal.
        FUDecl d = (FUDecl)o;

        return _entityName.compareTo(d._entityName);
    }

    @Override
    public String toString() {
        return _entityName;
    }

    /**
     * Interpret a generics map for this function unit within the current
     * context.
     *
     * @param fu the function unit context we're evaluating against
     * @param nameMap a map which keeps track of FU renamings.
     * @return the generics map associate with this FU decl, the unit should
     * be fully specified.
     */
    public Map<String,String> getGenericMap(
        FunctionUnit fu, 
        Map<String,String> nameMap) {

        // Entity defaults go in first so values given in the decl override them; empty defaults
        // are left out.
        Map<String,String> map = new TreeMap<String,String>();
        FUGeneric[] generics = _entity.getGenerics();

        for (int i = 0; i < generics.length; i++) {
            if (generics[i].getDefault().length() > 0) {
                map.put(generics[i].getName(), generics[i].getDefault());
            }
        }

        // _key and _val are parallel arrays of the same length, built together in fromXML.
        for (int i = 0; i < _key.length; i++) {
            map.put(_key[i], 
                MiniEval.replace(_val[i], fu, nameMap) );
        }

        return map;
    }

    public String[] getGenericsUsed() { return _key; }
    /**
     * Needs finishLoading to have set the entity, as do getSockets and getGenericMap.
     */
    public String[] getIdle() { return _allowIdle ? _entity.getIdle() : new String[0]; }
    public FUSocket[] getSockets() { return  _entity.getSockets(); }

    public FUSocket findSingleOutputSocket() {
        return _entity.findSingleOutputSocket();
    }

    /**
     * An empty required attribute means always required; otherwise the expression must evaluate to
     * "1".
     */
    public boolean isRequired(FunctionUnit fu, String fuName) {
        if (_required.equals("")) {
            return true;
        } else {
            return MiniEval.eval(_required, fu, fuName).equals("1");
        }
    }

    public void fromXML(String parent, Element elem, CuspLogger log) {
        _name = elem.getAttribute("name");
        _entityName = elem.getAttribute("entity");
        _required = elem.getAttribute("required");
        // Idle and delete-unused default to true; only the literal "false" turns them off.
        _allowIdle = !elem.getAttribute("idle").equals("false");
        _deleteUnused = !elem.getAttribute("deleteunused").equals("false");

        if (_entityName == null || _entityName.length() == 0) {
            log.severe(
                "decl "
                + parent
                + "!"
                + _name
                + " does not have an entity= attribute");
        }

        List<String> key = new LinkedList<String>();
        List<String> val = new LinkedList<String>();

        NodeList fumParams = elem.getChildNodes();
        for (int i = 0; i < fumParams.getLength(); i++) {
            Node childNode = fumParams.item(i);

            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)childNode;
                String childTag = child.getTagName();

                if (childTag.equals("attr")) {
                    String declKey = child.getAttribute("key");
                    String declValue = child.getAttribute("value");
                    key.add(declKey);
                    val.add(declValue);
                } else {
                    log.severe("Unexpected XML tag \""+childTag+"\"");
                }
            }
        }

        this._key = key.toArray(new String[key.size()]);
        this._val = val.toArray(new String[val.size()]);
        // The entity is resolved later in finishLoading, after every entity has been registered.
        this._entity = null;
    }

    public void finishLoading(CuspLogger log) {
        // See if we need to load it from elsewhere
        if (_entity == null) {
            _entity = FUEntity.find(_entityName);
        }

        // A missing entity is only logged, so later calls that use _entity will throw
        // NullPointerException.
        if (_entity == null) {
            log.severe("No definition of entity "+_entityName+" available");
        } else {
            // An entity with interfaces is never deleted even if unused.
            FUInterface[] ifaces = _entity.getIfaces();
            if (ifaces.length > 0) {
                // We can't delete an interface
                _deleteUnused = false;
            }
        }
    }

    public boolean deleteUnused() {
        return _deleteUnused;
    }
}
