/*
 * Serves as both the catalog card and the element class for one variation: a named entity that
 * wraps a child element class, found by name and version, along with a map of generic values. The
 * child is looked up lazily through the librarian, with this object passed in as the message
 * logger, so warnings from that lookup and any wrong-mwizName warning collect in createMessages.
 * newInstance builds a VariationModule around this class, and getChildDependencies reports the
 * child.
 */
package com.torrazo.variationfactory;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassGetChildDependencies;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class VariationElementClass implements ICatalogCard, IElementClass<IModule>, IMessageLogger, IModuleClassGetChildDependencies {

	private static final String NOT_A_MEGAWIZARD_GENERATED_FILE = "Not a MegaWizard-generated file";
	private File sourceFile;
	private String entityName;
	String childName;
	IVersion version;
	Map<String, String> generics;
	IElementClass<IModule> childElementClass;
	private ILibrarian librarian;
	Collection<IMessage> createMessages;
	private String mwizName;
	
	public VariationElementClass(ILibrarian librarian, File sourceFile, String entityName, String childName, String version, String mwizName, Map<String, String> generics) {
		this.librarian = librarian;
		this.sourceFile = sourceFile;
		this.entityName = entityName;
		this.childName = childName;
		// An empty version string means no version was given; version stays null, and getVersion
		// then reports version "0".
		this.version = version.length() > 0 ? new Version(version) : null;
		this.mwizName = mwizName;
		this.generics = generics;
	}
	
	@Override
	public Class<?> getType() {
		return IElementClass.class;
	}

	@Override
	public Class<?> getSubtype() {
		return IModule.class;
	}

	@Override
	public String getName() {
		return entityName;
	}

	@Override
	public IVersion getVersion() {
		return (version != null) ? version : new Version("0");
	}

	@Override
	public String getDisplayName() {
		return entityName;
	}

	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public Collection<String> getCategories() {
		return Collections.singletonList("DSPBuilder Internal Components");
	}
	
	@Override
	public String getTag(ECatalogCardTag key) {
		switch(key) {
		case INTERNAL_COMPONENT:
			// Only the sentinel mwizName marks the card as internal; null or any other name gives
			// null.
			if (mwizName != null && mwizName.equals(NOT_A_MEGAWIZARD_GENERATED_FILE)) {
				return "true";
			}
			return null;
		case PARAMETERISED_WRAPPER:
			// These are always parametrised
			return "true";
		default:
			return null;
		}
	}

	@Override
	public Collection<File> getSourceFiles() {
		return Collections.singleton(sourceFile);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getObject(Class<T> clazz) {
		// Only the element class view is offered; any other class, including IModule, gives null.
		if(clazz == IElementClass.class) {
			return clazz.cast(this);
		}
		return null;
	}

	@Override
	public Collection<IParameterStatics> getParameterStatics() {
		// No static parameters
		return Collections.emptyList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getExtension(Class<T> clazz) {
		// Answers this object for any interface it implements, such as IMessageLogger or
		// IModuleClassGetChildDependencies, and null for anything else.
		if(clazz.isInstance(this)) {
			return clazz.cast(this);
		}
		return null;
	}

	@Override
	public boolean hasExtension(Class clazz) {
		return clazz.isInstance(this);
	}

	@Override
	public boolean instanceHasExtension(Class<?> clazz) {
		return VariationModule.hasExtensionInternal(this, clazz);
	}

	@Override
	public IModule newInstance() {
		// The child must be resolved before the module is built; if the lookup fails,
		// childElementClass is still null at this point.
		lookupChild();
		return new VariationModule(this);
	}

	/**
	 * Returns the child element class wrapped by this variation, or an empty
	 * collection if it cannot be found.
	 * @return The element class dependencies
	 */
	public Collection<IElementClass> getChildDependencies() {
		lookupChild();
		if(childElementClass != null) {
			return Collections.singleton((IElementClass)childElementClass);
		}
		return Collections.emptyList();
	}
	
	private void lookupChild() {
		// A found child is cached; after a failed lookup the field stays null, so the next call
		// searches again.
		if(childElementClass == null) {
			// Look up the child element class through the librarian
			ICatalogCard childCard = librarian.findCatalogCard(IElementClass.class, IModule.class, childName, version, this);
			@SuppressWarnings("unchecked")
			IElementClass<IModule> ec = (childCard != null) ? childCard.getObject(IElementClass.class) : null;
			childElementClass = ec;
			// Warns only when a child was found and mwizName is a real name that differs from the
			// one expectedDisplayName derives from that child.
			if (childElementClass != null && mwizName != null && !mwizName.equals(NOT_A_MEGAWIZARD_GENERATED_FILE) && !mwizName.equals(expectedDisplayName(childElementClass))) {
				receiveMessage(new Message(EMessageLevel.Warning, "Variation file has wrong megawizard name", null, null, null, 0));
			}
		}
	}

	private String expectedDisplayName(IElementClass<IModule> ec) {
		// Builds "<display name> v<numbers joined by dots>"; for example, display name FIR with
		// version {1, 2} gives "FIR v1.2", and a missing or empty version gives "FIR v0".
		StringBuffer expect = new StringBuffer();
		expect.append(ec.getDisplayName()).append(" v");
		IVersion version = ec.getVersion();
		int[] numbers = (version == null) ? null : version.getNumbers();
		if(numbers == null || numbers.length == 0) {
			numbers = new int[] { 0 };
		}
		for(int num : numbers) {
			expect.append(num).append(".");
		}
		expect.setLength(expect.length() - 1);
		return expect.toString();
	}

	/**
	 * Collects any warnings or errors reported while looking up the child
	 * element class.
	 * @param message The (warning or error) message object
	 */
	@Override
	public void receiveMessage(IMessage message) {
		// Messages below warning severity are dropped; the list is created with the first kept
		// message, so createMessages stays null if nothing is kept.
		if(message.getLevel().getSeverity() >= EMessageLevel.Warning.getSeverity()) {
			if(createMessages == null) {
				createMessages = new ArrayList<IMessage>();
			}
			createMessages.add(message);
		}
	}
}
