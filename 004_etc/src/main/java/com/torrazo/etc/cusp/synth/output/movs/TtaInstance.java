/*
 * Represents one named instance of an FU entity, with its generic values and the sockets
 * referenced on it. setGenerics checks values against the entity before storing them. getSocket
 * creates socket objects on first use and caches them by name, so every lookup of a name returns
 * the same object. toString renders the instance as a declaration line, and equals compares name,
 * entity identity and generic values.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUGeneric;
import com.torrazo.etc.tta.model.ESocketRole;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TtaInstance {
    private String name;
    private FUEntity entity;
    private String comment;
    /**
     * Starts true; this class only stores and returns it.
     */
    private boolean deleteUnused = true;
    /**
     * Null until setGenerics is called; equals and toString treat null and empty alike.
     */
    public Map<String, String> generics;
    private Map<String, TtaSocket> sockets = new LinkedHashMap<String, TtaSocket>();

    public TtaInstance(String name, FUEntity entity) {
        this.name = name;
        this.entity = entity;
    }

    public void setEntity(FUEntity entity) {
        this.entity = entity;
    }
    public FUEntity getEntity() { return entity; }

    /**
     * Each entry not in ignoredGenerics must name a generic the entity declares and hold a value
     * it accepts, or a CuspInternalError is thrown and nothing is stored. Ignored entries skip the
     * check but are still kept, because the whole map is stored as given.
     */
    public void setGenerics(Map<String, String> genericValues, Set<String> ignoredGenerics) {
        for(Map.Entry<String, String> entry: genericValues.entrySet()) {
            String genericName = entry.getKey();
            if(ignoredGenerics != null && ignoredGenerics.contains(genericName))
                continue;

            String genericValue = entry.getValue();
            FUGeneric generic = entity.findGeneric(genericName);
            if(generic == null) {
                throw new CuspInternalError("Trying to instantiate FU " + getName() + " with unknown generic " + genericName + ".");
            }
    
            if(!generic.isValid(genericValue))
                throw new CuspInternalError("Trying to instantiate FU " + getName() + " with invalid value " + genericValue + " for generic " + genericName + ".");
        }
        this.generics = genericValues;
    }

    public void setGenerics(Map<String, String> genericValues) {
        setGenerics(genericValues, null);
    }

    public Map<String, String> getGenerics() {
        return generics;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() { 
        return name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDeleteUnused(boolean deleteUnused) {
        this.deleteUnused = deleteUnused;
    }

    public boolean isDeleteUnused() {
        return deleteUnused;
    }

    public boolean equals(TtaInstance other) {
        if(!name.equals(other.name))
            return false;
        if(entity != other.entity) 
            return false;
        // Both must have generics or both lack them, with an empty map counting as none.
        if((generics != null && generics.size() > 0) != (other.generics != null && other.generics.size() > 0))
            return false;
        if(generics != null) {
            // Keys are taken from this instance only and looked up in the other.
            for(String key: generics.keySet()) {
                String value = generics.get(key);
                String otherValue = other.generics.get(key);
                if(otherValue == null)
                    return false;
                if(!value.equals(otherValue))
                    return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(120);
        sb.append(name);
        sb.append(" = ");
        sb.append(entity.getName());
        if(generics != null && !generics.isEmpty()) {
            sb.append("(");
            for(String generic: generics.keySet()) {
                String value = generics.get(generic);
                sb.append(generic + "=>" + value + ",");
            }
            // Removes the last comma. With W=8 then S=1 in the map, instance u of entity add gives
            // "u = add(W=>8,S=>1)".
            sb.setLength(sb.length()-1);
            sb.append(")");
        }

        if(comment != null && comment.length() > 0) 
            sb.append(" // " + comment);

        return sb.toString();
    }

    public TtaSocket getSocket(String sockName) {
        TtaSocket sock = sockets.get(sockName);
        // A miss creates the socket and caches it under the full name given, including any role
        // suffix.
        if(sock == null) {
            // a name of the form base`role denotes a sub-socket of base
            int tickIndex = sockName.indexOf("`");
            if(tickIndex > 0) {
                String baseName = sockName.substring(0, tickIndex);
                String subName = sockName.substring(tickIndex+1).toUpperCase();
                // For "a`trigger", socket a is fetched or created first, then its TRIGGER
                // sub-socket. An unknown suffix makes ESocketRole.valueOf throw
                // IllegalArgumentException. A backtick at index 0 does not split the name, so it
                // becomes a plain socket.
                sock = getSocket(baseName).getSubsock(ESocketRole.valueOf(subName));
            } else {
                sock = new TtaSocket(this, sockName);
            }
            sockets.put(sockName, sock);
        }
        return sock;
    }

    /**
     * Live view of the sockets, in first-lookup order from the LinkedHashMap.
     */
    public Collection<TtaSocket> getSockets() { return sockets.values(); }
}
