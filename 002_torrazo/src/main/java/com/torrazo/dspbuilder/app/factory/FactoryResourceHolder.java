/*
 * Holds the single shared set of settings that the factory flow reads: librarian, logger, model
 * and XML files, flow stage, debug flag and test bench parameters. Each setter simply replaces its
 * field. resetToDefaults restores the initial state, in which references are null, the stage is
 * the default, debugging is off, and the parameter map is empty.
 */
package com.torrazo.dspbuilder.app.factory;

import com.torrazo.dspbuilder.app.flow.FlowStage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * All the resources that the entity factory flow should use. (A singleton, so
 * it is easier to be reset.)
 */
public final class FactoryResourceHolder {

	/**
	 * Created when the class is loaded; getInstance always returns this same object.
	 */
	private static final FactoryResourceHolder INSTANCE = new FactoryResourceHolder();

	private ILibrarian librarian;
	private IMessageLogger messageLogger;
	private File mdlFile, xmlFile;
	private FlowStage flowStage;
	private boolean debugDumpEnabled;

	
	private Map<String, String> testBenchParameters;

	@Deprecated
	public static FactoryResourceHolder getInstance() {
		return INSTANCE;
	}

	private FactoryResourceHolder() {
		resetToDefaults();
	}

	/**
	 * The constructor calls this too, so a reset holder matches a freshly created one.
	 */
	public void resetToDefaults() {
		setDebugDumpEnabled(false);
		setLibrarian(null);
		setMessageLogger(null);
		setFlowStage(FlowStage.getDefault());
		setMdlFile(null);
		setXmlFile(null);
		// Collections.emptyMap is immutable, so after a reset new parameters must be supplied
		// through setTestBenchParameters rather than put into the returned map.
		Map<String, String> emptyMap = Collections.<String, String> emptyMap();
		setTestBenchParameters(emptyMap);

	}

	public ILibrarian getLibrarian() {
		return librarian;
	}

	public void setLibrarian(ILibrarian librarian) {
		this.librarian = librarian;
	}

	public File getMdlFile() {
		return mdlFile;
	}

	public IMessageLogger getMessageLogger() {
		return messageLogger;
	}

	public void setMdlFile(File mdlFile) {
		this.mdlFile = mdlFile;
	}

	public void setMessageLogger(IMessageLogger messageLogger) {
		this.messageLogger = messageLogger;
	}
	
	public File getXmlFile() {
		return xmlFile;
	}
	
	public void setXmlFile(File xmlFile) {
		this.xmlFile = xmlFile;
	}

	public FlowStage getFlowStage() {
		return flowStage;
	}

	public void setFlowStage(FlowStage flowstage) {
		this.flowStage = flowstage;
	}

	
	public boolean isDebugDumpEnabled() {
		return this.debugDumpEnabled;
	}
	
	public void setDebugDumpEnabled(boolean isEnabled) {
		this.debugDumpEnabled = isEnabled;
	}

	public Map<String, String> getTestBenchParameters() {
		return testBenchParameters;
	}

	/**
	 * The map is stored by reference, so later changes the caller makes to it are seen through
	 * getTestBenchParameters.
	 */
	public void setTestBenchParameters(Map<String, String> testBenchParameters) {
		this.testBenchParameters = testBenchParameters;
	}

	public void addPinAssignments(Map<String, String> parameters) {
	}
}
