/*
 * Describes the two kinds of CusP socket, chosen by the start flag: start sockets are output
 * sockets and end sockets are input sockets. newInstance builds the matching connection point
 * subclass. Parameter templates come from two static lists shared by every instance: output
 * sockets get idle, constant, hold and stallDelay, and input sockets get idle, field and
 * stallDelay. Each template lists the port roles that enable it.
 */
package com.torrazo.etc.cusp.socket;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.cusp.entity.CuspVersion;
import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SocketElementClass
	implements IElementClass<IMutableConnectionPoint>
{
	public static final String NAME = "socket";
	/**
	 * true for the start (output) kind; fixed at construction.
	 */
	final private boolean start;
	
	// Wall of static data
	static final Collection<SocketParam> outDesc = new ArrayList<SocketParam>();
	static final Collection<SocketParam> inDesc = new ArrayList<SocketParam>();
	static {
		// idle is enabled only when the socket has a trigger port, and stallDelay only when it has
		// a stall or stallnext port. Templates with null roles are always enabled.
		ESocketRole[] triggerRoles = new ESocketRole[] { ESocketRole.TRIGGER };
		ESocketRole[] stallRoles = new ESocketRole[] { ESocketRole.STALL, ESocketRole.STALLNEXT };
		// Parameters on output sockets
		outDesc.add(new SocketParam("idle", "Idle:", Boolean.class, Boolean.TRUE, triggerRoles, true));
		// constant and field are created with visible set to false.
		outDesc.add(new SocketParam("constant", "Constant value:", String.class, "", null, false));
		outDesc.add(new SocketParam("hold", "Hold type:", SocketHold.class, SocketHold.HOLD, null, true));
		outDesc.add(new SocketParam("stallDelay", "Stall on cycle:", Integer.class, 0, stallRoles, true));
		// Parameters on input sockets
		inDesc.add(new SocketParam("idle", "Idle:", Boolean.class, Boolean.TRUE, triggerRoles, true));
		inDesc.add(new SocketParam("field", "Is field:", Boolean.class, Boolean.FALSE, null, false));
		inDesc.add(new SocketParam("stallDelay", "Stall on cycle:", Integer.class, 0, stallRoles, true));
	}

	public SocketElementClass(boolean start)
	{
		this.start = start;
	}

	boolean isStart()
	{
		return start;
	}
	
	@Override
   public IMutableConnectionPoint newInstance()
	{
		return start ? new SocketStartConnectionPoint(this) : new SocketEndConnectionPoint(this);
	}
	
	@Override
   public Collection<IParameterStatics> getParameterStatics()
	{
		@SuppressWarnings("unchecked") // Unchecked cast to widen the element type
		Collection<? extends IParameterStatics> desc = start
				? (Collection<? extends IParameterStatics>)(Collection)outDesc
				: (Collection<? extends IParameterStatics>)(Collection)inDesc;
		// Outside callers get a read-only view; the package-private method below returns the same
		// static list itself.
		return Collections.unmodifiableCollection(desc);
	}
	
	Collection<SocketParam> getParameterDescriptors()
	{
		// Returns the shared static list directly, so any change made through it affects every
		// socket of this kind.
		return start ? outDesc : inDesc;
	}
	
	@Override
   public Class<?> getType()
	{
		return IElementClass.class;
	}

	@Override
   public Class<?> getSubtype()
	{
		return IMutableConnectionPoint.class;
	}

	@Override
   public String getName()
	{
		return NAME;
	}

	@Override
   public IVersion getVersion()
	{
		return CuspVersion.currentVersion();
	}

	@Override
   public String getDescription()
	{
		return start ? "Cusp output socket" : "Cusp input socket";
	}

	@Override
   public String getDisplayName()
	{
		return getDescription();
	}

	@Override
   public <T> T getObject(Class<T> clazz)
	{
		// Only a request for exactly IElementClass returns this object.
		if (clazz == IElementClass.class)
			return clazz.cast(this);
		else
			return null;
	}

	@Override
   public Collection<File> getSourceFiles()
	{
		return Collections.emptyList();
	}

	@Override
   public Collection<String> getCategories()
	{
		return Collections.emptyList();
	}
	
	@Override
   public String getTag(ECatalogCardTag key)
	{
		return null;
	}
	
	@Override
   public boolean instanceHasExtension(Class<?> clazz)
	{
		return false;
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
