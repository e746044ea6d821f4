/*
 * Holds an element's parameters in a map keyed by upper-cased name and routes every read and write
 * through their descriptors. Each accepted write goes to fireChangeEvent, which raises a change
 * counter that subclasses compare against cached values and then notifies internal listeners
 * before public ones. Validation clears error flags, logs one error per enabled parameter whose
 * value is illegal, listing its allowed ranges, and then runs every registered validator. The name
 * falls back to one derived from the element class when none is set.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class ElementImpl extends ExtensibleImpl implements IElement, IMutableElement {

    // map upper-cased parameter names to their descriptions (which implement their values)
    private Map<String, IMutableParameterDescriptor> paramDescMap = new HashMap<String, IMutableParameterDescriptor>();
    // listeners notified of property changes
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Receives the same events as listenerList, but always before it.
     */
    private EventListenerList internalListenerList = new EventListenerList();
    private IMutableElementClass elementClass;
    /**
     * A HashSet, so adding an equal validator twice is ignored and validators run in no fixed
     * order.
     */
    private Collection<IModuleValidator> validators = new HashSet<IModuleValidator>();
    private String name;
    /**
     * Raised once per fired change event; ModuleImpl compares it with its last-seen value to
     * decide when to refetch connection points.
     */
    private int changeCount = 0;

    protected int getChangeCount() {
        return changeCount;
    }

    private void incrementChangeCount() {
        changeCount++;
    }

    public void addParameter(IMutableParameterDescriptor param) {
        // Upper-casing the key makes lookups case-insensitive: "Width" and "WIDTH" reach the same
        // entry, and a later descriptor whose name differs only in case replaces the earlier one.
        paramDescMap.put(param.getName().toUpperCase(), param);
    }

    private IMutableParameterDescriptor getParameterDescriptor(String name) {
        // A null name throws NullPointerException from toUpperCase; an unknown name throws
        // IllegalArgumentException below.
        IMutableParameterDescriptor desc = paramDescMap.get(name.toUpperCase());
        if (desc == null) {
            throw new IllegalArgumentException("Parameter " + name + " is not a valid parameter");
        }
        return desc;
    }

    @Override
    public synchronized void setValue(String name, Object value) {
        IMutableParameterDescriptor<?> desc = getParameterDescriptor(name);
        // The old value must be captured before the set so listeners get the before and after
        // pair.
        Object oldvalue = desc.getParameterValue().getValue();
        // Listeners are told only when the descriptor reports a change; the event carries the
        // value exactly as passed in.
        if (desc.getParameterValue().setValue(value)) {
            fireChangeEvent(name, oldvalue, value);
        }
    }

    @Override
    public synchronized void setValueString(String name, String strValue) {
        IMutableParameterDescriptor mdesc = getParameterDescriptor(name);
        Object oldvalue = mdesc.getParameterValue().getValue();
        if (mdesc.getParameterValue().setValueString(strValue)) {
            // The new value is read back from the descriptor, so listeners see the parsed object
            // rather than the string.
            fireChangeEvent(name, oldvalue, mdesc.getParameterValue().getValue());
        }
    }

    @Override
    public <T> T getValue(String name, Class<T> clazz) {
        // A stored value not of type T throws ClassCastException; a null value passes through as
        // null.
        return clazz.cast(getParameterDescriptor(name).getParameterValue().getValue());
    }

    @Override
    public String getValueString(String name) {
        IMutableParameterDescriptor mdesc = getParameterDescriptor(name);
        return mdesc.getParameterValue().getValueString();
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        // first clear the error flag on all of the parameters
        for (IMutableParameterDescriptor<?> param : getMutableParameterDescriptors()) {
            // Flags left over from an earlier validate are cleared first, so only this run's
            // failures stay marked.
            param.setIsRelatedToError(false);
        }

        // check each enabled parameter is legal
        boolean result = true;
        for (IMutableParameterDescriptor<?> param : getMutableParameterDescriptors()) {
            // Disabled parameters are skipped even when their value is illegal.
            if (param.isEnabled() && !param.isCurrentlyValid()) {
                result = false;
                // Create error message for each illegal parameter
                IMutableMessage message = new MessageImpl();
                message.setLevel(EMessageLevel.Error);
                message.setObject(this);
                message.setObjectName(getName());
                String errormsg = "The value of \"" + param.getDisplayName() + "\" is illegal.";
                message.setProblemDescription(errormsg);

                // make a suggestion of what range the parameter might be
                StringBuffer suggestion = new StringBuffer("Allowed values are: ");
                for (IParameterDescriptor.Range<?> range : param.getLegalRanges()) {
                    // Low and high are compared by their string forms; for ranges 0..7 and 9..9
                    // the text becomes "Allowed values are: 0 to 7, 9".
                    if (!range.getHigh().toString().equals(range.getLow().toString())) {
                        suggestion.append(range.getLow().toString() + " to " + range.getHigh().toString());
                    } else {
                        suggestion.append(range.getLow().toString());
                    }
                    suggestion.append(", ");
                }
                // Drops the trailing ", ". With no legal ranges this cuts the prefix itself,
                // leaving "Allowed values are".
                message.setSuggestion(suggestion.substring(0, suggestion.length() - 2));
                logger.receiveMessage(message);
            }
        }

        // check each module-specific validation; each validator logs its own
        // errors and all of them must pass
        for (IModuleValidator validator : validators) {
            // The non-short-circuit &= runs every validator even after one fails, so each logs its
            // own errors.
            result &= validator.validate(this, logger);
        }
        return result;
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        listenerList.add(PropertyChangeListener.class, listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        listenerList.remove(PropertyChangeListener.class, listener);
    }

    public void fireChangeEvent(String propertyName, Object oldValue, Object newValue) {
        incrementChangeCount();
        // Internal listeners are all notified before any public listener.
        PropertyChangeListener[] internalListeners = internalListenerList.getListeners(PropertyChangeListener.class);
        // Walks backwards, so the most recently added listener hears first; each listener gets its
        // own event object.
        for (int i = internalListeners.length - 1; i >= 0; i--) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            internalListeners[i].propertyChange(event);
        }
        PropertyChangeListener[] listeners = listenerList.getListeners(PropertyChangeListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            listeners[i].propertyChange(event);
        }
    }

    @Override
    public Collection<IParameterDescriptor> getParameterDescriptors() {
        // Read-only view over the live map values, so it reflects later addParameter calls.
        return Collections.unmodifiableCollection(getMutableParameterDescriptors());
    }

    @Override
    public void setElementClass(IMutableElementClass elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public IElementClass getElementClass() {
        return this.elementClass;
    }

    @Override
    public IMutableElementClass getMutableElementClass() {
        return this.elementClass;
    }

    @Override
    public boolean addValidator(IModuleValidator validator) {
        return validators.add(validator);
    }

    @Override
    public boolean removeValidator(IModuleValidator validator) {
        return validators.remove(validator);
    }

    @Override
    public Collection<IMutableParameterDescriptor> getMutableParameterDescriptors() {
        // Not wrapped: this is the map's live values view, so removing through it removes the
        // parameter from the element.
        return paramDescMap.values();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // A name is derived only while none is set and the class has a name: class "uart" gives
        // "my_uart"; setName(null) returns to the derived name.
        if (name == null && elementClass != null) {
            String eclassname = elementClass.getName();
            if (eclassname != null) {
                return "my_" + eclassname;
            }
        }
        return name;
    }

    @Override
    public void addInternalChangeListener(PropertyChangeListener listener) {
        internalListenerList.add(PropertyChangeListener.class, listener);
    }

    @Override
    public void removeInternalChangeListener(PropertyChangeListener listener) {
        internalListenerList.remove(PropertyChangeListener.class, listener);
    }
}
