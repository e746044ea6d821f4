/*
 * Per-instance record tying a synthesized TtaInstance to its model unit, its VHDL generator and a
 * creation order, with a port table. Port names are lowercased on add and on lookup and kept in a
 * TreeMap. getPortNames and getPorts therefore iterate in sorted lowercase order, and names
 * differing only by case share one entry, the later one replacing the earlier.
 */
package com.torrazo.etc.tta.vhdl;

import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.tta.model.IFUInstance;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains information per entity for use in later stages
 */
public class EntityInfo
{
    int order;
    final TtaInstance instance;
    IFUInstance fu;
    IFUInstance_VHDL vfu;
    private Map<String, SignalInfo> portMap;
    String childTypeName;
    
    public EntityInfo (int order, TtaInstance instance, IFUInstance fu, IFUInstance_VHDL vfu)
    {
        this.order = order;
        this.instance = instance;
        this.fu = fu;
        this.vfu = vfu;
        this.portMap = new TreeMap<String, SignalInfo>();
    }
    
    public void addPortMapping (String portName, SignalInfo info)
    {
        this.portMap.put( portName.toLowerCase(), info);
    }
    
    public Iterable<String> getPortNames()
    {
        return portMap.keySet();
    }
    
    public TtaInstance getInstance ()
    {
        return instance;
    }
    
    public Iterable<SignalInfo> getPorts ()
    {
        return portMap.values();
    }
    
    public SignalInfo getPort (String portName)
    {
        return portMap.get(portName.toLowerCase());
    }

    public String toString ()
    {
    	return fu.toString();
    }
    
    public String getGeneric (String genericName)
    {
    	String returnCode=null;
    	String generics = fu.getTypeInstantiation();
    	if(generics.contains(genericName))
    	{   
    		int startIndex = generics.indexOf(genericName);
    		// Returns the single character two places after the first occurrence of the name. For
    		// "WIDTH=>8" and "WIDTH", index 0 plus length 5 gives substring(7, 8), which is "8".
    		// It returns null when the name is absent.
    		returnCode = generics.substring(startIndex + genericName.length() + 2, startIndex + genericName.length() + 3);
    	}
    	return returnCode;
    }

    
    static class CompareOrder implements Comparator<EntityInfo>
    {
        public int compare (EntityInfo one, EntityInfo two) {
            // Sorts ascending by order: negative when one was created before two, zero for equal
            // orders.
            return one.order - two.order;
        }
    };
}
