/*
 * Registers the inline VHDL generator for socket bypass modules and holds the names shared with
 * it: the module name, parameter keys, and port-related name strings. createModuleExtension
 * returns a TriggerBypassInline for IModuleGenerateInline requests and null otherwise.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.util.Collections;
import java.util.List;

public class SocketBypass implements IEntityExtensionProvider {

	public static final String Name = "alt_cusp_socket_bypass";

	public static final String WIDTH = "WIDTH";
	/**
	 * These flags are parsed as integers by TriggerBypassInline, and any nonzero value counts as
	 * set.
	 */
	public static final String IS_START = "IS_START";
	public static final String HAS_ENABLE = "HAS_ENABLE";
	public static final String HAS_TRIGGER = "HAS_TRIGGER";

	public final static String SOCKET = "socket";
	public final static String DATA_WIRE = "data_wire";
	public final static String ENABLE_WIRE = "enable_wire";
	public final static String TRIGGER_WIRE = "trigger_wire";

	@Override
	public <T> T createModuleExtension(Class<T> extension,
			IMutableModule module) {
		if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
			TriggerBypassInline inliner = new TriggerBypassInline(module);
			return extension.cast(inliner);
		}
		return null;
	}

	@Override
	public List<Class> getAvailableExtensions() {
		return Collections.singletonList((Class)IModuleGenerateInline.class);	
	}
}
