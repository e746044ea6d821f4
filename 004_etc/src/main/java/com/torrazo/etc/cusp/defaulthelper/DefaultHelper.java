/*
 * Provides the default entity helper, whose one configurable behaviour is whether module instances
 * produce hash defines. newInstance ignores its module argument and returns a new
 * DefaultModuleHelper that shares this object and reads setDefines directly. It reports no
 * extensions, no port-affecting defines and no replacement generator name.
 */
package com.torrazo.etc.cusp.defaulthelper;

import com.torrazo.etc.cusp.helper.ICuspModule;
import com.torrazo.etc.cusp.helper.ICuspModuleHelper;
import com.torrazo.etc.cusp.helper.IEntityHelper;

public class DefaultHelper implements IEntityHelper {

    /**
     * Read by instanceHasHashDefines and by DefaultModuleHelper.makeHashDefines, so both follow
     * the same flag.
     */
    boolean setDefines;
    
    public DefaultHelper(boolean setDefines) {
        this.setDefines = setDefines;
    }
    
    @Override
    public ICuspModuleHelper newInstance(ICuspModule module) {
        return new DefaultModuleHelper(this);
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return false;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        return null;
    }

    @Override
    public boolean instanceHasExtension(Class<?> clazz) {
        return false;
    }
    
    @Override
    public boolean instanceHasHashDefines() {
        return setDefines;
    }
    
    @Override
    public boolean hashDefinesAffectPorts() {
        return false;
    }
    
    @Override
    public String replacementGeneratorName() {
        return null;
    }
}
