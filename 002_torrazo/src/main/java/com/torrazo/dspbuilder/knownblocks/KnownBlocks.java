/*
 * Static registry that links wrapper classes to library entries. It checks whether a module
 * matches a wrapper type, wraps existing modules, and creates new modules through a librarian. It
 * learns each library name and version by instantiating the wrapper class once and caches them per
 * class in a shared map, so every wrapper needs an accessible no-argument constructor.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.HashMap;
import java.util.Map;

public final class KnownBlocks {
	
	private static class BlockInfo {
		
		private String name;
		private IVersion version;
	
		BlockInfo(String name, IVersion version) {
			this.name = name;
			this.version = version;
		}
		
		String getName() {
			return name;
		}
		
		IVersion getVersion() {
			return version;
		}
	}
	
	private KnownBlocks() {
	}
	
	/**
	 * Filled lazily by getBlockInfo. A class whose instantiation failed is never added, so it is
	 * tried again on the next lookup.
	 */
	private final static Map<Class<? extends AbstractBlockType>, BlockInfo> LIBRARY_MAP = new HashMap<Class<? extends AbstractBlockType>, KnownBlocks.BlockInfo>();

	/**
	 * Compares only the element class name with the cached library name; versions are not checked.
	 * For example, CastBlockType matches any module whose element class is named
	 * alt_dspbuilder_cast.
	 */
	public static boolean isInstance(Class<? extends AbstractBlockType> clazz, IModule module) {
		BlockInfo info = getBlockInfo(clazz);
		return module.getElementClass().getName().equals(info.getName());
	}
	
	// Instantiates the block type once to cache its library name and version.
	private static BlockInfo getBlockInfo(Class<? extends AbstractBlockType> clazz)  {
		if (!LIBRARY_MAP.containsKey(clazz)) {
			try {
				AbstractBlockType block = clazz.newInstance();
				BlockInfo info = new BlockInfo(block.getLibraryName(), block.getVersion());
				LIBRARY_MAP.put(clazz, info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns null when instantiation failed above, since nothing was stored.
		return LIBRARY_MAP.get(clazz);
	}
	
	/**
	 * Creates a fresh wrapper around the given module. If instantiation fails, the stack trace is
	 * printed and null is returned.
	 */
	public static <T extends AbstractBlockType> T createWrapper(Class<T> clazz, IModule module) {
		T block = null;
		try {
			block = clazz.newInstance();
			block.setModule(module);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return block;
	}
	
	public static IModule getFromLibrarian(Class<? extends AbstractBlockType> clazz, ILibrarian librarian, IMessageLogger logger) {
		BlockInfo info = getBlockInfo(clazz);
		// Looks the entry up by the cached name and version; every block type declared in this
		// package returns null from getVersion.
		ICatalogCard card = librarian.findCatalogCard(IElementClass.class, IModule.class, info.getName(), info.getVersion(), logger);
        if (card == null) {
            logger.receiveMessage(MdlFactoryErrorMessages.errorEntityNotFoundinLibrary(info.getName(), info.getVersion()));
        	return null;
        }
        // The catalog card's IElementClass serves as the factory. A missing element returns null
        // without logging a message, unlike a missing card.
        IElementClass<IModule> element = card.getObject(IElementClass.class);
        if (element == null)
        	return null;
        return element.newInstance();
	}
}
