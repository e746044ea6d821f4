package com.torrazo.etc.tta;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

/**
 * This class is a factory for creating instances of functional units. It
 * is a singleton class. These factory methods can be used to instantiate
 * {@link IFUInstance} objects from the FU String name.
 * <p>
 * An FU entity may name a Java class via its <code>ttaClassName</code>. If it does not,
 * the generic {@link ParameterisedFUInstance} is used for the FU.
 */
public class FUFactory {

    private FUFactory() { }
    
    private static FUFactory _factory;
    
    /**
     * Convenience method for creating an FU.
     * 
     * @param   type  Name of the FU entity required
     * 
     * @return Newly created FU, or null if not possible to create it
     */
    static public IFUInstance newFU(String type) {
        // Delegates to the singleton, so a type with no matching FU entity yields null rather than
        // an exception.
        return getFactory().newFu(type);
    }

    /**
     * Get the one true factory.
     */
    static public FUFactory getFactory() {
        // Lazy creation is not synchronized; two threads reaching here together could each build a
        // factory, though it holds no state.
        if (_factory == null) {
            _factory = new FUFactory();
        }
        return _factory;
    }

    /**
     * Get the sorted list of names for FUs known to the compiler
     */
    public  Collection<String> getFUtypes() {
        Collection<FUEntity> fus = CuspFlowState.getFuList().getAllEntities();
        // A TreeSet both sorts the names and drops duplicates, so two entities sharing a name
        // appear once.
        Collection<String> fuNames = new TreeSet<String>();
        for (FUEntity fu : fus) {
            fuNames.add(fu.getName());
        }
        return fuNames;
    }
    

    /**
     * Create an FU of the given entity and give it the name passed.
     * <p> The parameters are set on the FU interpreting the parameter map keys as parameters
     * of the given FU.
     * 
     * @param   entity    Entity containing FU information
     * @param   fuName  Name of FU to instantiate in the output file
     * @param   params  Map from String name to String values of parameter settings
     * @return Newly created FU, or null if not possible
     * */
    public IFUInstance newFu(FUEntity entity, String fuName, Map<String, String> params) {
        if (entity == null) {
            return null;
        }
        // The FU is built from the entity's name alone, so it is looked up again by name and the
        // entity passed in is used only for that name.
        IFUInstance fu = newFu(entity.getName());
        if (fu != null) {
            fu.setName(fuName);
            if (params != null) {
                // Parameters are applied in the map's own iteration order; if setParameter depends
                // on order, pass an ordered map.
                for (String param : params.keySet()) {
                    fu.setParameter(param, params.get(param));
                }
            }
        }
        return fu;
    }
    
    /**
     * Create an FU of the given type with no paramterisation
     * 
     * @param   type      Name of the FU entity required
     * @return Newly created FU, or null if not possible
     * */
    public IFUInstance newFu(String type) {
        FUEntity entity = FUEntity.find(type);
        
        if (entity != null) {
            // An entity with no TTA class name gets the generic parameterised FU; otherwise the
            // named class is loaded by reflection.
            return newFU(entity, entity.getTtaClassName());
        }
        return null;
    }
    
    
    /**
     * Create an FU of the given class for the given entity. Without a class name a
     * generic parameterised FU is created.
     * @param   entity        Entity containing FU information
     * @param   ttaClassName  Class name of the FU to create
     * 
     * @return Newly created FU
     */
    static private IFUInstance newFU(FUEntity entity,
            String ttaClassName) {
        // Null and empty class names are treated alike and both give the generic FU.
        if ((ttaClassName == null) || (ttaClassName.length() == 0)) {
            return new ParameterisedFUInstance(entity);
        } else {
            
            Class<?> clazz = null;
            // get the class from its string name
            try {
                clazz = Class.forName(ttaClassName);
            } catch (ClassNotFoundException fuNotFound) {
                throw new CuspInternalError("Class specified was not found: " + ttaClassName,
                        fuNotFound);
            }
            
            // construct an object of the class of FU we have
            try {
                
                Constructor<?>  construct;
                
                // The class must declare a public constructor taking exactly one FUEntity; any
                // other shape fails below.
                construct = clazz.getConstructor(FUEntity.class);
                
                Object object = construct.newInstance(new Object[] { entity });
                if (!(object instanceof IFUInstance)) {
                    throw new CuspInternalError(
                            "Class specified is not an IFUInstance: "
                                    + ttaClassName);
                }
                return (IFUInstance) object;
            } catch (Throwable issues) {
                throw new CuspInternalError(
                        "Class could not be constructed: "
                                + ttaClassName, issues);
            }
        }
    }


}
