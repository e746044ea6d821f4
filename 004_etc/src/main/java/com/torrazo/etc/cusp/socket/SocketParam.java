/*
 * Template for one socket parameter: its name, display label, value type, default, visibility and
 * the port roles that enable it. SocketElementClass builds these statically and shares them across
 * sockets. The template itself always reports enabled; SocketParamInstance decides enablement per
 * socket from getEnableRoles.
 */
package com.torrazo.etc.cusp.socket;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.tta.model.ESocketRole;

import java.util.List;

public class SocketParam
	implements IParameterDescriptor
{
	/**
	 * One shared empty array meaning "no enabling roles", i.e. the parameter is always enabled.
	 */
	private static final ESocketRole[] noEnableRoles = new ESocketRole[0];
	private String name;
	private String descName;
	private Class clazz;
	private Object defaultValue;
	private ESocketRole[] enableRoles;
	private boolean visible;
	
	public SocketParam(String name, String descName, Class clazz, Object defaultValue)
	{
		// Shorthand for a visible parameter with no enabling roles.
		this(name, descName, clazz, defaultValue, null, true);
	}
	
	public SocketParam(String name, String descName, Class clazz, Object defaultValue, ESocketRole[] enableRoles, boolean visible)
	{
		this.name = name;
		this.descName = descName;
		this.clazz = clazz;
		this.defaultValue = defaultValue;
		// Null or empty roles become the shared empty array, so readers check only the length and
		// never null.
		this.enableRoles = (enableRoles == null || enableRoles.length <= 0) ? noEnableRoles : enableRoles;
		this.visible = visible;
	}

	@Override
   public String getName()
	{
		return name;
	}

	@Override
   public Class getType()
	{
		return clazz;
	}

	@Override
   public Object getDefaultValue()
	{
		return defaultValue;
	}

	@Override
   public String getDefaultValueString()
	{
		// Text form via toString, e.g. "0" for stallDelay or "HOLD" for hold.
		return defaultValue.toString();
	}

	@Override
   public String getDisplayName()
	{
		return descName;
	}

	@Override
   public List getLegalRanges()
	{
		return null;
	}

   public EUnits getUnits()
	{
		return null;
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
		return true;
	}

	ESocketRole[] getEnableRoles()
	{
		return enableRoles;
	}
	
   public boolean isRelatedToError()
	{
		return false;
	}

   public boolean isVisible()
	{
		return visible;
	}

	@Override
   public boolean hasExtension(Class clazz) 
	{
		return false;
	}

	@Override
   public <T> T getExtension(Class<T> clazz)
	{
		return null;
	}

}
