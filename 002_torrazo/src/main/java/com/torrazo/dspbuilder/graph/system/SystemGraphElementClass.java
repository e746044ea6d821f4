/*
 * Defines the element class for a DSP Builder system built from an embedded graph source file. The
 * constructor fills in catalog details and source files, then registers the object as its own
 * testbench and facade extensions. newInstance gives each module a system HDL generator, a marker
 * extension, the prototype's port-type map and, if a testbench module was set beforehand, its
 * synthesis VHDL fileset. newFacade builds a separate module. Clock connection points are copied
 * onto it, and points annotated with a port facade are replaced by the connections their interface
 * facade creates.
 */
package com.torrazo.dspbuilder.graph.system;

import com.torrazo.dspbuilder.common.QuartusVersion;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDSPBuilderPortTypes;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.ModuleImpl;
import com.torrazo.etc.genericentity.ModuleSystemElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.genericentity.Mutable.IMutablePort;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.genericentity.generators.NativeHDLGenerator;
import com.torrazo.etc.util.Resource;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SystemMOduleElementClass builds an HDL system from an embedded graph.
 *
 */
public class SystemGraphElementClass extends ModuleSystemElementClass implements ITestBench,
		IInterfaceFacadeModuleElementClass
{
	public static final String SUBSYSTEMDESCRIPTION = "A level of hierarchy in a DSP Builder System.";

	/**
	 * Stays null until setTestbenchModule is called; newInstance reads it on each call, so a
	 * testbench set later does not reach modules already created.
	 */
	private IModule testbenchModule = null;

	/**
	 * Used by newFacade for the catalog lookup and error reporting, and passed on to each
	 * interface facade.
	 */
	private IMessageLogger logger;

	/**
	 * Creates an empty MdlModuleElementClass, given a file holding the embedded graph and a library in to which the
	 * module is created.
	 *
	 *
	 * @param entityName
	 * @param sourceFile
	 * @param librarian
	 * @param logger
	 */
	public SystemGraphElementClass(final String entityName, final File sourceFile, final ILibrarian librarian,
			final IMessageLogger logger)
	{
		init(librarian, Collections.<IConnectionKit> emptyList());
		this.logger = logger;
		final QuartusVersion qVersion = new QuartusVersion();
		setTag(ECatalogCardTag.AUTHORSHIP, qVersion.getAlteraCopyRightString());
		setDescription(SUBSYSTEMDESCRIPTION);
		setDisplayName(entityName);
		setName(entityName);
		setVersion(qVersion);
		addCategory("DSPBuilder 7.1 Components");
		// When a source file is given, its canonical form is added, plus the XML file derived from
		// it if MdlXml returns one; if an IOException is thrown, the file is added as given.
		if (sourceFile != null)
			try
			{
				addSourceFile(sourceFile.getCanonicalFile());
				final File xmlfile = MdlXml.getXmlFile(sourceFile);
				if (xmlfile != null)
					addSourceFile(xmlfile);
			}
			catch (final IOException e)
			{
				addSourceFile(sourceFile);
			}
		// With these registrations, code holding only the element class can reach its testbench
		// and facade roles through getExtension.
		addExtension(ITestBench.class, this);
		addExtension(IInterfaceFacadeModuleElementClass.class, this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torrazo.etc.genericentity.ModuleSystemElementClass#newInstance()
	 */
	@Override
	public IModule newInstance()
	{
		final IMutableModule module = (IMutableModule) super.newInstance();
		final SystemHDLGenerator generator = new SystemHDLGenerator(module);

		// The empty anonymous marker lets other code tell a system module apart through
		// hasExtension(IDSPBuilderSystem.class).
		module.addExtension(IDSPBuilderSystem.class, new IDSPBuilderSystem()
		{
		});

		// Every fileset whose purposes include SYNTH_VHDL is passed to the generator in turn, in
		// the order the testbench module lists them.
		if ((this.testbenchModule != null) && this.testbenchModule.hasExtension(IModuleGenerateFileSets.class))
		{
			final IModuleGenerateFileSets fileSets = this.testbenchModule.getExtension(IModuleGenerateFileSets.class);
			for (final IModuleGenerateFileSets.IFileSet fileset : fileSets.getAvailableFilesets())
				if (fileset.getPurpose().contains(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL))
					generator.setTestbenchGenerator(fileset);
		}
		module.addGenerator(generator);
		final IModule basePrototype = getPrototypeSystem();
		// The prototype's port-type map object is attached to the new module as it is, so every
		// instance shares it with the prototype.
		final IDSPBuilderPortTypes types = basePrototype.getExtension(IDSPBuilderPortTypes.class);
		if (types != null)
			module.addExtension(IDSPBuilderPortTypes.class, types);
		return module;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torrazo.dspbuilder.graph.system.ITestBench#setTestbenchModule(com.torrazo.entityinterfaces.IModule)
	 */
	@Override
	public void setTestbenchModule(final IModule testbenchModule)
	{
		this.testbenchModule = testbenchModule;
	}

	@Override
	public IMutableModule newFacade()
	{
		final IModule prototype = getPrototypeSystem();
		final IMutableModule moduleFacade = new ModuleImpl();
		final IMutableModuleGenerateHDL generator = new NativeHDLGenerator(moduleFacade, null,
				IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL, Collections.<Resource>emptyList());
		moduleFacade.addGenerator(generator);
		final String clockCPname = "clock";
		// The clock connection kit is looked up by the name "clock"; if no card or kit is found,
		// an error is logged and null is returned, so callers must handle a null facade.
		final ICatalogCard clockCard = getLibrarian().findCatalogCard(IConnectionKit.class, null, clockCPname, null,
				this.logger);
		final IConnectionKit clocksKit = (clockCard != null) ? clockCard.getObject(IConnectionKit.class) : null;
		if (clocksKit == null)
		{
			final IMutableMessage message = new MessageImpl();
			message.setLevel(EMessageLevel.Error);
			message.setProblemDescription("Unable to load connection kit for " + clockCPname);
			this.logger.receiveMessage(message);
			return null;
		}

		// Map the base points to system name
		final Map<String, IConnectionPoint> protoPoints = new HashMap<String, IConnectionPoint>();
		// Map base CP to new CP
		final Map<String, IConnectionPoint> newClockPoints = new HashMap<String, IConnectionPoint>();

		// Map from IinterfaceFacade to all its associated points
		final Map<IInterfaceFacade, List<IConnectionPoint>> facades = new HashMap<IInterfaceFacade, List<IConnectionPoint>>();

		// First pass: it indexes prototype points by name, rebuilds clock points and groups
		// facade-annotated points. Every clock point therefore exists before the second pass links
		// to them.
		for (final IConnectionPoint p : prototype.getConnectionPoints())
		{
			protoPoints.put(p.getName(), p);
			if (p.getType().equals(clockCPname))
			{
				// isStart selects the kit's start or end element class, so the copy keeps the side
				// of the link the original point had.
				final IElementClass<IMutableConnectionPoint> clockEc = clocksKit.getConnectionPoint(p.isStart());
				final IMutableConnectionPoint newClockPoint = clockEc.newInstance();
				newClockPoint.setModule(moduleFacade);
				newClockPoint.setName(p.getName());
				// Each port is copied field by field onto a new PortImpl owned by the new clock
				// point, so the facade shares no port objects with the prototype.
				for (final IPort port : p.getPorts())
				{
					final IMutablePort newport = new PortImpl();
					newport.setConnectionPoint(newClockPoint);
					newport.setDirection(port.getDirection());
					newport.setLowerBound(port.getLowerBound());
					newport.setName(port.getName());
					newport.setRole(port.getRole());
					newport.setVhdlType(port.getVhdlType());
					newport.setWidth(port.getWidth());
					newClockPoint.addPort(newport);
				}
				// Parameter values are carried over as strings, by descriptor name.
				for (final IParameterDescriptor param : p.getParameterDescriptors())
				{
					final String value = p.getValueString(param.getName());
					newClockPoint.setValueString(param.getName(), value);
				}
				newClockPoints.put(newClockPoint.getName(), newClockPoint);
				moduleFacade.addConnectionPoint(newClockPoint);
			}
			// For each connection point, check for facade port
			final IAnnotatable annpoint = AnnotationManager.getAnnotationMap(p);
			final IPortFacade portFacade = annpoint.getAnnotation(IInterfaceFacade.IPORT_FACADE);
			if (portFacade != null)
			{
				final IInterfaceFacade interfaceFacade = portFacade.getInterfaceFacade();
				// Points are grouped by their interface facade, so each facade receives all of its
				// points in one createFacadeConnections call; a clock point can also be grouped
				// here.
				if (!facades.containsKey(interfaceFacade))
				{
					final List<IConnectionPoint> points = new ArrayList<IConnectionPoint>();
					facades.put(interfaceFacade, points);
				}
				final List<IConnectionPoint> points = facades.get(interfaceFacade);
				points.add(p);
			}
		}

		// Second pass. Facades are visited in HashMap order, so the order in which their
		// connection points are added is not fixed.
		for (final Map.Entry<IInterfaceFacade, List<IConnectionPoint>> entry : facades.entrySet())
		{
			final IInterfaceFacade facade = entry.getKey();
			final List<IConnectionPoint> oldpoints = entry.getValue();
			final List<IMutableConnectionPoint> newPoints = facade.createFacadeConnections(oldpoints, getLibrarian(),
					this.logger);
			for (final IMutableConnectionPoint cp : newPoints)
				if (cp != null)
				{
					cp.setModule(moduleFacade);
					moduleFacade.addConnectionPoint(cp);
					// Get one port and search for its CP and associate the associated clock points
					for (final IPort port : cp.getPorts())
					{
						final String name = port.getName();
						// Each port name is looked up as a prototype connection point name. The
						// first match with an associated clock/reset links the new point to the
						// rebuilt clock point of the same name, and the break keeps it to one
						// link.
						final IConnectionPoint base = protoPoints.get(name);
						final IConnectionPoint clock = base.getAssociatedClockReset();
						if (clock != null)
						{
							final IConnectionPoint newclock = newClockPoints.get(clock.getName());
							cp.addAssociatedConnectionPoint(newclock);
							break;
						}
					}
				}

		}
		// The facade module holds only the rebuilt clock points and the facade connections;
		// prototype points that are neither are not carried over.
		return moduleFacade;
	}

}
