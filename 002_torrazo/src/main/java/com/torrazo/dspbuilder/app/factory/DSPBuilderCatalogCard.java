/*
 * Describes one analysed model file as a librarian catalog card and builds its element class on
 * demand. The constructor only records metadata and source files. The first getObject call runs
 * createElementClass. That method warns through the logger if the companion XML is missing or
 * stale, and loads the shared FactoryResourceHolder singleton with this card's librarian, files
 * and logger. It then runs a SignalCompilerFlow and takes the element class from the card the flow
 * yields. Because the holder is shared, these settings stay there after the flow until another
 * caller replaces them.
 */
package com.torrazo.dspbuilder.app.factory;

import com.torrazo.dspbuilder.app.flow.FlowStage;
import com.torrazo.dspbuilder.app.flow.SignalCompilerFlow;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.dspbuilder.util.FileChecksum;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.CatalogCardImpl;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * An ICatalogCard which is bound to some DSPBuilder analysed components. When
 * somebody queries its object, it finds out information obtained from the .mdl
 * file. It needs the .mdl file.
 */
public class DSPBuilderCatalogCard extends CatalogCardImpl implements
		ICatalogCard {

	public static final String DESCRIPTION = "A DSP Builder System.";
	/**
	 * Cached result of createElementClass. It stays null when creation fails, so each later
	 * getObject call runs the whole flow again.
	 */
	private IElementClass<IModule> eclass = null;
	private ILibrarian librarian;
	private File mdlfile;
	private IMessageLogger link;

	public DSPBuilderCatalogCard(String entityName, File mdlfile, ILibrarian librarian,
			IMessageLogger link) {
		this.librarian = librarian;
		this.mdlfile = mdlfile;
		this.link = link;
		IVersion version = new DSPBuilderUserVersion();
		setTag(ECatalogCardTag.AUTHORSHIP, "DSPBuilder Design");
		setVersion(version);
		setDescription(DESCRIPTION);
		setDisplayName(entityName);
		setName(entityName);
		setType(IElementClass.class);
		setSubtype(IModule.class);
		addCategory("DSPBuilder 7.1 Components");
		// A null model file leaves the card with no source files. Otherwise the canonical model
		// path is listed first, followed by the companion XML file when MdlXml returns one.
		if (mdlfile != null)
			try {
				addSourceFile(mdlfile.getCanonicalFile());
				File xmlfile = MdlXml.getXmlFile(mdlfile);
				if (xmlfile != null)
					addSourceFile(xmlfile);
			} catch (IOException e) {
				// If the canonical path cannot be resolved, the path as given is kept and no XML
				// file is added.
				addSourceFile(mdlfile);
			}
	}

	@Override
	public <T> T getObject(Class<T> clazz) {
		if (eclass == null)
			eclass = createElementClass();
		// When eclass is still null this returns null for any class. Otherwise it throws
		// ClassCastException if clazz cannot hold the element class.
		return clazz.cast(eclass);
	}

	private IElementClass<IModule> createElementClass() {
		try {
			// ensure XML file is present and up-to-date
			File simulinkXML = MdlXml.getXmlFile(mdlfile);
			// A missing or stale XML file only produces a warning. Execution continues and the
			// flow still receives the XML path.
			if (!simulinkXML.exists()
					|| !mdlXmlUpToDate(mdlfile, simulinkXML)) {
				String problem;
				String suggestion;
				if (simulinkXML.exists()) {
					problem = "The DSPBuilder model %s is out of date. Please regenerate using the Signal Compiler or TestBench blocks inside DSPBuilder.";
					suggestion = "Analyze the design using Signal Compiler from within DSPBuilder.";
				} else {
					problem = "The MDL file %s has not been analyzed by DSPBuilder. If this is a DSPBuilder 7.1 or later design then it needs to be analyzed using Signal Compiler from within DSPBuilder.";
					suggestion = "Analyze the design using Signal Compiler from within DSPBuilder.";
				}
				IMessage m = ErrorMessages.createMessage(EMessageLevel.Warning,
						String.format(problem, mdlfile.getName()), String
								.format(suggestion));
				link.receiveMessage(m);
			}

			// ensure "resource holder" has the right resources

			// pass the work of trying to create an eclass to the SC flow
			FactoryResourceHolder resource = FactoryResourceHolder.getInstance();
			resource.setLibrarian(librarian);
			resource.setMdlFile(mdlfile.getAbsoluteFile());
			resource.setXmlFile(simulinkXML.getAbsoluteFile());
			resource.setMessageLogger(link);
			resource.setFlowStage(FlowStage.getDefault());

			SignalCompilerFlow signalCompiler = new SignalCompilerFlow();
			signalCompiler.setResourceHolder(resource);
			signalCompiler.run();

			ICatalogCard card = signalCompiler.getFlowResult();
			// No card from the flow means nothing could be built, and null is returned uncached.
			if (null == card)
				return null;
			return card.getObject(IElementClass.class);
		} catch (Exception e) {
			IMessage m = MdlFactoryErrorMessages.errorExceptionThrown(e);
			if (link != null)
				link.receiveMessage(m);
			else
				e.printStackTrace();
			return null;
		}
	}

	/**
	 * Check that the XML file is not out of date: if it is older than the MDL
	 * file, compare the stored checksum with the MDL file's checksum.
	 */
	private boolean mdlXmlUpToDate(File mdlfiletocheck, File mdlxmlfiletocheck) {
		// The checksum is read only when the XML is older than the model. For example, an XML
		// modified at 1000 ms and a model modified at 2000 ms trigger a comparison of the model's
		// checksum with the one stored in the XML. Equal values mean the model was touched but not
		// changed. Any read or parse failure counts as out of date.
		if (mdlxmlfiletocheck.lastModified() < mdlfiletocheck.lastModified()) {
			try {
				long mdlChecksum = FileChecksum.getChecksum(mdlfiletocheck);
				Model model = XmlReaderWriter.readXMLModel(mdlxmlfiletocheck);
				long storedChecksum = model.getChecksum();
				return mdlChecksum == storedChecksum;
			} catch (IOException e) {
				return false;
			} catch (ValidationException e) {
				return false;
			} catch (MarshalException e) {
				return false;
			}
		} else {
			return true;
		}
	}

}
