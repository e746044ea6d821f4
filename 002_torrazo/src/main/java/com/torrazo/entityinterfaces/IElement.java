package com.torrazo.entityinterfaces;

import java.beans.PropertyChangeListener;
import java.util.Collection;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.IExtensible;

/**
 * Common base of every instance in an entity netlist (module, connection point, connection): a named,
 * parameterised, validatable, extensible object created by an IElementClass.
 */
public interface IElement extends IExtensible {

    /** The instance name. */
    String getName();

    /** The class (catalog entry) this element was created from. */
    IElementClass getElementClass();

    /** Parameters of this instance, with their current state. */
    Collection<IParameterDescriptor> getParameterDescriptors();

    /** Typed current value of a parameter. */
    <T> T getValue(String parameterName, Class<T> clazz);

    /** Current value of a parameter as text. */
    String getValueString(String parameterName);

    /** Set a parameter from an object (Integer, Long, BigInteger, String, IConnectionPoint ...). */
    void setValue(String parameterName, Object parameterValue);

    /** Set a parameter from text. */
    void setValueString(String parameterName, String parameterValue);

    /** Check parameters and ports, reporting problems to logger; true when valid. */
    boolean validate(IMessageLogger logger);

    /** Register a listener notified on parameter changes. */
    void addChangeListener(PropertyChangeListener listener);

    /** Undo addChangeListener. */
    void removeChangeListener(PropertyChangeListener listener);
}
