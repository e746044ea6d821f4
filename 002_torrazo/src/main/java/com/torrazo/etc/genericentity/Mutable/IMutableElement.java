package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IElement;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * An element whose parameters, validators, class and name are set up after creation.
 */
public interface IMutableElement extends IElement, IMutableExtensible {

    /** Adds a parameter; a parameter of the same name (ignoring case) is replaced. */
    public void addParameter(IMutableParameterDescriptor param);

    /** The parameters, for changing their state. */
    public Collection<IMutableParameterDescriptor> getMutableParameterDescriptors();

    /**
     * Element classes set this right after constructing an instance, as ModuleSystemElementClass
     * and GenericWireElementClass do.
     */
    public void setElementClass(IMutableElementClass elementClass);

    public IMutableElementClass getMutableElementClass();

    /** Adds a check run by validate; all validators must pass. */
    public boolean addValidator(IModuleValidator validator);

    /**
     * Only removes a validator that addValidator added earlier.
     */
    public boolean removeValidator(IModuleValidator validator);

    public void setName(String name);

    /** Adds a listener told of parameter changes before the external listeners. */
    public void addInternalChangeListener(PropertyChangeListener listener);

    public void removeInternalChangeListener(PropertyChangeListener listener);
}
