/*
 * Binds a shared SocketParam template to one SocketConnectionPoint. Every descriptive getter
 * delegates to the template. isEnabled is recomputed from the socket's current ports on each call,
 * so its answer changes as ports are added or removed.
 */
package com.torrazo.etc.cusp.socket;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.tta.model.ESocketRole;

import java.util.List;

/**
 * This class is needed because isEnabled() may depend on whether the correct
 * roles of ports exist in the SocketConnectionPoint instance.
 */
public class SocketParamInstance
	implements IParameterDescriptor
{
	/**
	 * Template supplying the name, type, default and enabling roles.
	 */
	private SocketParam template;
	/**
	 * Socket whose ports decide isEnabled.
	 */
	private SocketConnectionPoint point;
	
	SocketParamInstance(SocketParam template, SocketConnectionPoint point)
	{
		this.template = template;
		this.point = point;
	}

	@Override
   public String getName()
	{
		return template.getName();
	}

	@Override
   public Class getType()
	{
		return template.getType();
	}

	@Override
   public Object getDefaultValue()
	{
		return template.getDefaultValue();
	}

	@Override
   public String getDefaultValueString()
	{
		return template.getDefaultValueString();
	}

	@Override
   public String getDisplayName()
	{
		return template.getDisplayName();
	}

	@Override
   public List getLegalRanges()
	{
		return template.getLegalRanges();
	}

   public EUnits getUnits()
	{
		return template.getUnits();
	}

   public boolean isCurrentlyValid()
	{
		return true;
	}

   public boolean isDerived()
	{
		return false;
	}

   public boolean isEnabled()
	{
		ESocketRole[] enableRoles = template.getEnableRoles();
		// A template with no enabling roles is always enabled, e.g. constant or hold.
		if (enableRoles.length == 0)
			return true;
		// Returns true as soon as any port's upper-cased role matches an enabling role. A socket
		// with a "trigger" port enables idle, and one with "stallnext" enables stallDelay; with
		// only a data port, both are disabled.
		for (IPort port : point.getPorts()) {
			try {
				ESocketRole role = ESocketRole.valueOf(port.getRole().toUpperCase());
				for (ESocketRole enableRole : enableRoles) {
					if (role == enableRole)
						return true;
				}
			} catch (IllegalArgumentException e) {
				// ignore illegal roles here; the validate() method reports them as errors
			} catch (NullPointerException e) {
				// ignore null ports or roles
			}
		}
		// Reached when no port matched, including when the socket has no ports.
		return false;
	}

   public boolean isRelatedToError()
	{
		return false;
	}

   public boolean isVisible()
	{
		return template.isVisible();
	}

	@Override
   public <T> T getExtension(Class<T> clazz)
	{
		return null;
	}

	@Override
   public boolean hasExtension(Class clazz)
	{
		return false;
	}

}
