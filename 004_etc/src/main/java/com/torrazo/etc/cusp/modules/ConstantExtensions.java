/*
 * Exposes a module's VALUE parameter as the constant driven on its output q, through the
 * direct-constants extension.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.etcprivate.IModuleGetDirectConstants;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConstantExtensions implements IEntityExtensionProvider {

    @Override
    public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
        
        // Only IModuleGetDirectConstants is served; other extension types get null.
        if (IModuleGetDirectConstants.class.isAssignableFrom(extension))
            return extension.cast(new HDLConstant(module));
        
        return null;
    }
    
    @Override
    public List<Class> getAvailableExtensions() {
        return Collections.singletonList(IModuleGetDirectConstants.class);
    }
    
    
    static class HDLConstant implements IModuleGetDirectConstants {
        private IMutableModule module;
        
        public HDLConstant(IMutableModule module) {
            this.module = module;
        }
        
        /**
         * Returns an immutable one-entry map from q to VALUE read as a BigInteger. Any exception
         * from reading the parameter is swallowed and becomes a null result, so callers must
         * handle null rather than an empty map.
         */
        @Override
        public Map<String, BigInteger> getDirectConstants() {
            try {
                BigInteger value = module.getValue("VALUE", BigInteger.class);
                
                // The VALUE parameter drives the single output q
                return Collections.singletonMap("q", value);
            } catch (Exception e) {
                // No usable VALUE: report no direct constants
            }
            
            return null;
        }
    }
}
