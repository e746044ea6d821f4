/*
 * Declares one use of a function-unit entity. It records which entity to instantiate, the generic
 * values as key/expression pairs, share-clock interface/condition pairs, and flags for idle ports,
 * deleting unused ports and a required condition. A declaration is built either from an XML
 * element through fromXML or from an element class, where each parameter maps to a "$[NAME]"
 * expression. The entity is looked up by name on first use through getEntity and then cached. The
 * generic map, sockets, idle ports and the delete flag are all reached through that lookup.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FUDecl implements Comparable {
    private String _name;
    private String _entityName;
    private String _required;
    private Collection<Pair<String,String>> genericExpr;
    private Collection<Pair<String,String>> shareClock;
    private boolean _allowIdle;
    private boolean _deleteUnused;
    private FUEntity _entity;

    // Static factory method
    static FUDecl create(IElementClass ec) {
        return new FUDecl(ec);
    }
    
    FUDecl(String parent, Element child, CuspLogger log) {
        fromXML(parent, child, log);
    }
    
    /**
     * Built from an element class, the declaration is named "main" and is required, because its
     * condition is empty; idle and delete-unused stay off. Each parameter name is upper-cased and
     * bound to a placeholder of the same name, so a parameter "width" yields the pair ("WIDTH",
     * "$[WIDTH]").
     */
    public FUDecl(IElementClass ec) {
        this._name = "main";
        this._entityName = ec.getName();
        this._required = "";
        Collection<IParameterStatics> params = ec.getParameterStatics();
        genericExpr = new ArrayList<Pair<String,String>>(params.size());
        for(IParameterStatics param : params) {
            String paramName  = param.getName().toUpperCase();
            genericExpr.add(new Pair<String, String>(paramName, "$[" + paramName + "]"));
        }
        this.shareClock = Collections.emptyList();
    }
    
    public String getName() {
        return _name;
    }

    public String getEntityName() {
        return _entityName;
    }
    
    /**
     * Resolves the entity by name on the first call and caches it; an unknown name is reported
     * through the logger's die. An entity with at least one non-socket interface turns
     * delete-unused off, which is why deleteUnused calls this before reading the flag.
     */
    public FUEntity getEntity() {
        if (_entity == null) {
            _entity = FUEntity.find(_entityName);
            if (_entity == null) {
                CuspLogger.getLogger().die("No definition of entity " + _entityName + " available");
            }
            if (_entity.getIfaces() != null && _entity.getIfaces().length > 0) {
                _deleteUnused = false;
            }
        }
        return _entity;
    }
    
    /**
     * Builds a sorted map from generic name to value in two passes. The first pass adds the
     * entity's non-empty defaults; the second evaluates each declared expression against the FU
     * and name map and replaces any default with the same key. Special generics get no default,
     * and unless emitAll is set only generics marked for emission appear. For example, a WIDTH
     * default of "32" and a declared WIDTH expression that evaluates to "16" give WIDTH=16.
     */
    public Map<String,String> getGenericMap(final FunctionUnit fu, Map<String,String> nameMap, boolean emitAll) {
        Map <String, String> map = new TreeMap<String, String>();
        
        getEntity();
        
        for (FUGeneric generic : _entity.getGenerics()) {
            if (emitAll || generic.getEmit()) {
                if (generic.isSpecial()) {
                    continue;
                }
                String def = generic.getDefault();
                if (def.length() > 0) {
                    map.put(generic.getName(), def);
                }
            }
        }
        
        for (Pair<String,String> expr : genericExpr) {
            String key = expr.getFirst();
            FUGeneric generic = _entity.findGeneric(key);
            if (!emitAll && !generic.getEmit()) {
                continue;
            }

            String value;
            // An expression that cannot be evaluated yet is skipped, so any default from the first
            // pass stays in the map.
            try {
                value = CuspMiniEval.replace(expr.getSecond(), fu, nameMap, null);
            }
            catch(com.torrazo.etc.cusp.common.exceptions.CuspInternalError e) {
                // It could be that the parameter is not known at this moment.
                continue;
            }

            // A value the generic rejects stops instantiation with an internal error instead of
            // being put in the map.
            if (!generic.isValid(value)) {
                throw new CuspInternalError(
                        "Trying to instantiate FU " + getName() +
                        " with invalid value " + value + " for generic " + key + ".");
            }
            map.put(key, value);
        }
        return map;
    }
    
    public Collection<Pair<String,String>> getGenericsUsed() {
        return genericExpr;
    }
    
    public Collection<Pair<String,String>> getShareClock() {
        return shareClock;
    }
    
    public String[] getIdle() {
        return _allowIdle ? getEntity().getIdle() : new String[0];
    }
    
    public FUSocket[] getSockets() {
        return getEntity().getSockets();
    }
    
    public FUSocket findSingleOutputSocket() {
        return getEntity().findSingleOutputSocket();
    }
    
    /**
     * An empty condition means always required. Otherwise the condition is evaluated against the
     * FU name map, and only a result of exactly "0" makes the declaration optional.
     */
    public boolean isRequired(Map<String,String> fuNameMap) {
        if(_required.equals("")) return true;
        return !CuspMiniEval.eval(_required, fuNameMap).equals("0");
    }
    
    /**
     * A missing attribute reads as an empty string, so idle and deleteunused are on unless set to
     * exactly "false". Generic pairs come from attr children and share-clock pairs from
     * share-clock children, in document order. Any other child tag is logged as severe and parsing
     * continues.
     */
    public void fromXML(String parent, Element elem, CuspLogger log) {
        _name = elem.getAttribute("name");
        _entityName = elem.getAttribute("entity");
        _required = elem.getAttribute("required");
        _allowIdle = !elem.getAttribute("idle").equals("false");
        _deleteUnused = !elem.getAttribute("deleteunused").equals("false");
        
        if(_entityName == null || _entityName.length() == 0) {
            log.severe("decl " + parent + "!" + _name + " does not have an entity= attribute");
        }

        genericExpr = new Vector<Pair<String, String>>();
        shareClock = new Vector<Pair<String, String>>();
        
        NodeList fumParams = elem.getChildNodes();
        for(int i = 0; i < fumParams.getLength(); i++) {
            Node childNode = fumParams.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) childNode;
                String childTag = child.getTagName();

                if (childTag.equals("attr")) {
                    String declKey = child.getAttribute("key");
                    String declValue = child.getAttribute("value");
                    genericExpr.add(new Pair<String,String>(declKey, declValue));
                }
                else if (childTag.equals("share-clock")) {
                    String ifaceName = child.getAttribute("interface");
                    String condition = child.getAttribute("condition");
                    shareClock.add(new Pair<String,String>(ifaceName,condition));
                }
                else {
                    log.severe("Unexpected XML tag \"" + childTag + "\"");
                }
            }
        }
        
        // Clears the cached entity so the next getEntity resolves the possibly changed entity name
        // again.
        _entity = null;
    }

    /**
     * Orders by entity name only, so two declarations of the same entity compare equal even when
     * their names or generics differ.
     */
    public int compareTo(Object o) {
        FUDecl other = (FUDecl)o;
        return _entityName.compareTo(other._entityName);
    }
    
    public String toString() {
        return _entityName;
    }

    public boolean deleteUnused() {
        getEntity();

        // May be overridden by other parameters meaning that
        // the ports cannot be removed.
        return _deleteUnused;
    }
}
