package com.torrazo.etc.cusp.entity;

import com.torrazo.etc.cusp.functionunit.FUDecl;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks function units, their required declarations, each declaration's entity and each of its
 * interfaces; visitInterfaceSet does nothing here, so behaviour comes from overriding it.
 */
public class InterfaceVisitor
{

	public InterfaceVisitor()
	{
	}
	
	public void visitAll(Collection<FunctionUnit> fus)
	{
		Iterator<FunctionUnit> iter = fus.iterator();
		while (iter.hasNext())
		{
			visitFunctionUnit(iter.next());
		}
	}

	public void visitFunctionUnit(FunctionUnit fu)
	{
		Map<String, String> fuNameMap = fu.getNameMap();
		for (Iterator<FUDecl> iter = Arrays.asList(fu.getDecls()).iterator(); iter.hasNext();)
		{
			FUDecl fuDecl = iter.next();
			// Declarations not required under this unit's name map are skipped along with their
			// entities and interfaces.
			if (fuDecl.isRequired(fuNameMap))
			{
				FUEntity entity = fuDecl.getEntity();
				visitEntity(fu, fuDecl, entity);
			}
		}
	}

	/**
	 * Gives the actual entity that is used in a FUDecl. From here we may
	 * obtain all the interfaces and the entity itself.
	 * 
	 * @param fuDecl
	 *            The FUDecl which FunctionUnit we obtained it from.
	 * @param entity
	 *            A subclass of FUEntity.
	 */
	public void visitEntity(FunctionUnit fu, FUDecl fuDecl, FUEntity entity)
	{
		for (Iterator<FUInterface> ifaceIter = Arrays.asList(entity.getIfaces()).iterator(); ifaceIter
				.hasNext();)
		{
			FUInterface iface = ifaceIter.next();
			visitInterfaceSet(fu, fuDecl, entity, iface);
		}
	}

	/**
	 * Gives the interface of an entity. This may be an alias interface: if so,
	 * iterating through {@code iface.getInterfaces()} gives the
	 * interfaces to which the alias points to.
	 * 
	 * @param entity
	 *            The entity to which this interface belongs.
	 * @param iface
	 *            The interface.
	 */
	public void visitInterfaceSet(FunctionUnit fu, FUDecl fuDecl,
			FUEntity entity, FUInterface iface)
	{
	}

}
