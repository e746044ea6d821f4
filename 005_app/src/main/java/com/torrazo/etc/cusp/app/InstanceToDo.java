/*
 * Captures a module's instance name, element class name and current parameter values as strings.
 * Equality and hashing are defined only on the class name plus the sorted parameter values. Two
 * modules of the same class with identical settings therefore count as the same item in hash-based
 * collections, whatever their instance names.
 */
package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The InstanceToDo is a convenient way of holding all the information we need
 * to create a hardware model - including the parameters that we want to use.
 * 
 */
class InstanceToDo
{
    private String instanceName;
    private String entityName;
    /**
     * Keys are the parameter names in upper case and values are the module's value strings for
     * them.
     */
    private Map<String, String> parameters;

    InstanceToDo(IModule module)
    {
        this.instanceName = module.getName();
        this.entityName = module.getElementClass().getName();
        this.parameters = new HashMap<String, String>();

        for (IParameterDescriptor<?> p : module.getParameterDescriptors())
        {
            String name = p.getName();
            String value = module.getValueString(name);
            // Upper-casing makes names that differ only in case share one key, and the value put
            // later wins.
            this.parameters.put(name.toUpperCase(), value);
        }
    }

    public String getInstanceName()
    {
        return this.instanceName;
    }

    public String getEntityName()
    {
        return this.entityName;
    }

    public Map<String, String> getParameters()
    {
        return this.parameters;
    }

    /**
     * Built once and cached. Because it is never rebuilt, changes made to the map returned by
     * getParameters after the first call to hashCode, equals or toString are not reflected in
     * these methods.
     */
    private String internalString = null;

    private String getInternalString()
    {
        if (this.internalString == null)
        {
            StringBuilder internal = new StringBuilder();

            internal.append(this.entityName);

            List<String> paramNames = new LinkedList<String>(this.parameters.keySet());
            // Sorting the keys makes the string independent of HashMap order. For example, class
            // Fifo with WIDTH=8 and DEPTH=16 gives "FifoDEPTH=>16WIDTH=>8".
            Collections.sort(paramNames);

            for (String name : paramNames)
            {
                internal.append(name);
                internal.append("=>");
                internal.append(this.parameters.get(name));
            }

            this.internalString = internal.toString();
        }

        return this.internalString.toString();
    }

    @Override
    public int hashCode()
    {
        return getInternalString().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj instanceof InstanceToDo)
        {
            InstanceToDo stub = (InstanceToDo) obj;
            return getInternalString().equals(stub.getInternalString());
        }

        return super.equals(obj);
    }

    @Override
    public String toString()
    {
        return getInternalString();
    }

}
