/*
 * Turns a module's generics into hash defines when the owning DefaultHelper was built with
 * setDefines true. Otherwise makeHashDefines returns null. It reports no extensions and no
 * port-affecting defines, and validate accepts any generics.
 */
package com.torrazo.etc.cusp.defaulthelper;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.helper.ICuspModuleHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultModuleHelper implements ICuspModuleHelper {

    private DefaultHelper helper;
    
    DefaultModuleHelper(DefaultHelper helper) {
        this.helper = helper;        
    }
    
    @Override
    public <T> T getExtension(Class<T> clazz) {    
        return null;
    }

    @Override
    public Map<String, String> makeHashDefines(Map<String, Object> generics) {        
        // A null result here, rather than an empty map, means defines are switched off.
        if (!helper.setDefines) {
            return null;
        }
        Map<String,String> defines = new HashMap<String, String>();
        for (String key : generics.keySet()) {
            // For example, the key "width" with value 8 becomes GENERIC_WIDTH = "8". Keys that
            // differ only in case produce the same name, and the value that survives depends on
            // the map's iteration order.
            String name = "GENERIC_" + key.toUpperCase();
            Object value = generics.get(key);
            // Generics with a null value produce no define at all.
            if (value != null) {
                defines.put(name, value.toString());
            }
        }
        return defines;
    }

    @Override
    public Collection<String> getHashDefinesWhichAffectPorts() {
        return null;
    }
    
    @Override
    public boolean validate(Map<String, Object> generics, IMessageLogger logger) {
        return true;
    }
}
