/*
 * Wraps a child connection point so that it appears to belong to a VariationModule. Almost every
 * call is forwarded unchanged to the child. getModule instead answers the wrapping module, and
 * associated connection points are translated into that module's proxies, so associations lead to
 * proxies rather than to the child's own points. Whenever the child supports the association
 * extension, that extension is handed out as the proxy itself.
 */
package com.torrazo.variationfactory;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ProxyConnectionPoint implements IConnectionPoint, IConnectionPointAssociations {

	/**
	 * The module that owns this proxy and maps child points to their proxies.
	 */
	private VariationModule module;
	private IConnectionPoint childCp;
	
	public ProxyConnectionPoint(VariationModule module, IConnectionPoint childCp) {
		this.module = module;
		this.childCp = childCp;
	}
	
	@Override
	public String getName() {
		return childCp.getName();
	}

	@Override
	public IElementClass getElementClass() {
		return childCp.getElementClass();
	}

	@Override
	public IModule getModule() {
		// Answers the wrapping module rather than the child's own module, which is what makes the
		// child look like part of the variation.
		return module;
	}

	@Override
	public Collection<IPort> getPorts() {
		return childCp.getPorts();
	}

	@Override
	public String getType() {
		return childCp.getType();
	}

	@Override
	public boolean isStart() {
		return childCp.isStart();
	}

	@Override
	public boolean isFannable() {
		return childCp.isFannable();
	}

	@Override
	@Deprecated
	public IConnectionPoint getAssociatedClockReset() {
		return childCp.getAssociatedClockReset();
	}

	@Override
	public boolean isConnectable(IConnectionPoint farSide) {
		return childCp.isConnectable(farSide);
	}

	@Override
	public Collection<IParameterDescriptor> getParameterDescriptors() {
		return childCp.getParameterDescriptors();
	}

	@Override
	public <T> T getValue(String parameterName, Class<T> clazz) {
		return childCp.getValue(parameterName, clazz);
	}

	@Override
	public String getValueString(String parameterName) {
		return childCp.getValueString(parameterName);
	}

	@Override
	public void setValue(String parameterName, Object parameterValue) {
		childCp.setValue(parameterName, parameterValue);
	}

	@Override
	public void setValueString(String parameterName, String parameterValue) {
		childCp.setValueString(parameterName, parameterValue);
	}

	@Override
	public boolean validate(IMessageLogger logger) {
		return childCp.validate(logger);
	}

	@Override
	public void addChangeListener(PropertyChangeListener listener) {
		
	}

	@Override
	public void removeChangeListener(PropertyChangeListener listener) {

	}

	@Override
	public boolean hasExtension(Class clazz) {
		return childCp.hasExtension(clazz);
	}

	@Override
	public <T> T getExtension(Class<T> clazz) {
		T extension = childCp.getExtension(clazz);
		// When the child supports associations, the proxy returns itself, so lookups go through
		// getAssociatedConnectionPoint below and map their results to proxies. Any other extension
		// is the child's own object.
		if(extension != null && clazz == IConnectionPointAssociations.class) {
			return clazz.cast(this);
		}
		return extension;
	}
	
	@Override
	public Collection<IConnectionPoint> getAssociatedConnectionPoint(String type) {
		// Reached through getExtension, which hands out this proxy only when the child's
		// association extension exists.
		IConnectionPointAssociations cpas = childCp.getExtension(IConnectionPointAssociations.class);
		Collection<IConnectionPoint> childAssoc = cpas.getAssociatedConnectionPoint(type);
		if(childAssoc == null || childAssoc.isEmpty()) {
			return Collections.emptyList();
		}
		Collection<IConnectionPoint> assoc = new ArrayList<IConnectionPoint>(childAssoc.size());
		// Each associated child point is swapped for its proxy in the same module; for example,
		// two associated points yield two proxies, in the child's order.
		for(IConnectionPoint ca : childAssoc) {
			assoc.add(module.getProxyConnectionPoint(ca));
		}
		return Collections.unmodifiableCollection(assoc);
	}

}
