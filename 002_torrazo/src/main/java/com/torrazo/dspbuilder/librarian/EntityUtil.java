package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper methods for modules, parameters and catalog cards.
 *
 */
@SuppressWarnings("PMD.MethodNamingConventions")
public final class EntityUtil {

	private EntityUtil() {
	}

	/**
	 * Clone the parameters on a component into a new instance.
	 * 
	 * @param original
	 *            module instance to copy.
	 * @return A new module instance with the same name and parameters.
	 */
	public static IModule clone(IModule original) {
		// Clone the requested component
		IElementClass<IModule> eclass = original.getElementClass();
		// Parameter values are copied as strings, keyed by the original's descriptor names. The
		// clone's name is set first, so the name survives even when some parameters are skipped.
		IModule clone = eclass.newInstance();
		clone.setName(original.getName());
		for (IParameterDescriptor desc : original.getParameterDescriptors()) {
			String name = desc.getName();
			try {
				// Any value the clone rejects is left at whatever newInstance gave it. The loop
				// then carries on with the next parameter.
				clone.setValueString(name, original.getValueString(name));
			} catch (IllegalArgumentException ex) {
				// Parameters that cannot be set on the clone are skipped.
			}
		}

		return clone;
	}

	/**
	 * Gets the parameter descriptors and values for a given module
	 * instance.
	 * @param module
	 * @return a map of name to value for the parameters
	 */
	public static Map<String, String> getParameterMap(IModule module) {
		// If two descriptors share a name, the later value overwrites the earlier one.
		Map<String, String> params = new HashMap<String, String>();

		// Read the value of each parameter
		for (IParameterDescriptor param : module.getParameterDescriptors()) {
			String name = param.getName();
			params.put(
				name,
				module.getValueString(name));
		}

		return params;
	}

	/**
	 * Set a map of parameters
	 * @param module
	 * @param params
	 */
	public static void setParameterMap(IModule module, Map<String, String> params) {
		// Apply each parameter value to the module
		for (Map.Entry<String,String> e : params.entrySet()) {
			// Entries are applied in the map's iteration order. An IllegalArgumentException stops
			// the loop and leaves earlier entries already set on the module.
			module.setValueString(
				e.getKey(),
				e.getValue());
		}
	}
	
	/**
	 * Copy parameters from one instance to another
	 * @param from source module
	 * @param to destination module
	 */
	public static void copyParameters(IModule from, IModule to) {
		// Unlike clone, a rejected value is not caught here. It propagates and leaves "to" partly
		// updated, with its name already changed.
		to.setName(from.getName());
		for (IParameterDescriptor param : from.getParameterDescriptors()) {
			String name = param.getName();
			to.setValueString(name, from.getValueString(name));
		}
	}
	
	/**
	 * Convert a parameter map to a string using an XML serialiser.
	 * @param paramMap
	 * @return the XML text
	 */
	public static String paramMapToXML(Map<String,String> paramMap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		XMLEncoder xenc = new XMLEncoder(stream);
		xenc.writeObject(paramMap);
		// XMLEncoder writes its buffered output and the closing of the document on close. The
		// stream only holds the complete XML after this call.
		xenc.close();		
		// Bytes are turned into text with the platform default charset, the same one xmlToParamMap
		// uses in getBytes.
		return stream.toString();
	}
	
	/**
	 * Convert an XML string to a parameter map using an XML deserialiser.
	 * @param xml
	 * @return the parameter map
	 */
	public static Map<String, String> xmlToParamMap(String xml) {
		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
		XMLDecoder xdec = new XMLDecoder(stream);
		@SuppressWarnings("unchecked")
		Map<String, String> params = (Map<String, String>) xdec.readObject(); 
		return params;
	}

   /**
     * Get a displayable name which includes the version suffix (if present).
     *
     * @param c
     * @return the display name
     */
    public static String getDisplayName(ICatalogCard c) {
        String displayName = c.getDisplayName();
        IVersion version = c.getVersion();
        if (version != null) {
            // For example, "Filter" with a short version string "1.0" becomes "Filter v1.0". With
            // no version the plain display name is returned.
            displayName = displayName + " v" + version.getShortString();
        }
        return displayName;
    }

	/**
	 * Initialise and query the librarian for the catalog of
	 * entities.
	 */
	public static void debugShowLibrarianCatalog() throws DSPBLocationException {

		// Get the Librarian
		DSPBuilderLibrarian librarian = DSPBuilderLibrarian.getLibrarian();

		// Connection Kits
		Collection<ICatalogCard> kits = librarian.getAllConnectionKits();
		// Each catalog card prints one line: name, display name, serialised version and the card's
		// implementation class.
		System.out.println("Connection Kits:");
		for (ICatalogCard c : kits) {
			String name = c.getName();
			String displayName = c.getDisplayName();
			String version = DSPBuilderStubVersion.serialiseIVersion(c.getVersion());
			String cname = c.getClass().getCanonicalName();
			System.out.println(name + " " + displayName + " " + version + " "
					+ cname);
		}

		// Elements
		Collection<ICatalogCard> elements = librarian.getAllElements();
		System.out.println("IElementClass:");

		for (ICatalogCard c : elements) {
			String name = c.getName();
			String displayName = c.getDisplayName();
			String version = DSPBuilderStubVersion.serialiseIVersion(c.getVersion());
			String cname = c.getClass().getCanonicalName();
			System.out.println(name + " " + displayName + " " + version + " "
					+ cname);
		}
	}
	
	/**
	 * Create a module instance from the named catalog card found in the given file.
	 * 
	 * @param librarian librarian used to analyse the file
	 * @param file file to analyse
	 * @param cardName name of the catalog card to instantiate
	 * @param logger receives messages from the analysis
	 * @return a new module instance, or null if no matching module card is found
	 */
	public static IModule getModuleFromFile(ILibrarian librarian, File file, String cardName, IMessageLogger logger) {
		Collection<ICatalogCard> cards = librarian.analyse(file, false, logger);
        ICatalogCard requestedCard = null;
        // The loop does not stop at the first match, so if several cards share the name the last
        // one wins.
        for (ICatalogCard card : cards) {
			String name = card.getName();
            if (name.equals(cardName)) {
                //matching card name found
                requestedCard = card;
            }
        }
        // Null is returned in three cases: no card has the name, the card is not a module, or it
        // has no element class.
        if (requestedCard == null) return null;
        // Only cards whose subtype is IModule get through. This is what makes the unchecked cast
        // below hold.
        if (!requestedCard.getSubtype().equals(IModule.class)) {
        	return null;
        }
		IElementClass<IModule> eClass = (IElementClass<IModule>) 
				requestedCard.getObject(IElementClass.class);
		if (eClass == null) return null;
		return eClass.newInstance();
	}
	
	/**
	 * Return true if a module has a connection point whose type matches a
	 * given string.
	 * @param module
	 * @param type
	 * @return true if there is a matching connection point
	 */
	public static boolean hasConnectionPointType(IModule module, String type, boolean isStart) {
		for (IConnectionPoint point : module.getConnectionPoints()) {
			// The direction (isStart) must match as well as the type. A module with no connection
			// points gives false.
			if (point.getType().equals(type) && point.isStart() == isStart) {
				return true;
			}
		}
		return false;
	}

    /**
     * Return true if a module has a connection point whose type matches a
	 * given string and whose name matches another string.
     * @param module
     * @param name
     * @param type
     * @param isStart
     * @return true if there is a matching connection point
     */
    public static boolean hasNamedConnectionPoint(IModule module, String name, String type, boolean isStart) {
        for (IConnectionPoint point : module.getConnectionPoints()) {
            if (
            		point.getName().equals(name) &&
            		point.getType().equals(type) &&
            		point.isStart() == isStart) {
                return true;
            }
        }
        return false;
    }

}
