/*
 * Keeps, in registration order, the string form of a DSP Builder type for each port name and
 * exposes the live map through the port-types extension.
 */
package com.torrazo.dspbuilder.graph.system;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.entityinterfaces.moduleext.IDSPBuilderPortTypes;

import java.util.LinkedHashMap;
import java.util.Map;

public class DSPBuilderPortTypeManager implements IDSPBuilderPortTypes
{
	private Map<String, String> types = new LinkedHashMap<String, String>();

	public Map<String, String> getPortTypeMap()
	{
		// Returns the internal map itself, so callers see later registrations.
		return this.types;
	}

	public void registerPortType(final String portname, final DSPBuilderType dspbtype)
	{
		// A null type is skipped; registering a name again replaces its type but keeps its first
		// position.
		if (dspbtype != null)
			this.types.put(portname, dspbtype.toString());
	}

}
