/*
 * Builds a hardware module graph from the Simulink model handed on by the previous flow. runFlow
 * passes the model to createSystem, which makes a system container and then works in a fixed
 * order: clock domains (clock blocks, any PLLs that drive them, exported clock inputs), then one
 * module per block, then boundary ports and implicit constant sources, then connections, and
 * finally renames clashing modules. SubSystem blocks recurse through createBlock back into
 * createSystem, so nested systems become modules of their parent. One ConnectionHelper and the
 * toplevel reference are shared across the recursion. Annotations on modules and points carry
 * parent, naming, clock and export data to later flows.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.common.QuartusVersion;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.graph.annotation.IAnnotation;
import com.torrazo.dspbuilder.graph.system.DSPBuilderPortTypeManager;
import com.torrazo.dspbuilder.graph.system.IInterfaceFacade;
import com.torrazo.dspbuilder.graph.system.IPortFacade;
import com.torrazo.dspbuilder.graph.system.SystemGraphElementClass;
import com.torrazo.dspbuilder.graph.system.SystemHDLGenerator;
import com.torrazo.dspbuilder.knownblocks.ClockBlock;
import com.torrazo.dspbuilder.knownblocks.ImplicitGNDBlock;
import com.torrazo.dspbuilder.knownblocks.ImplicitSourceBlock;
import com.torrazo.dspbuilder.knownblocks.ImplicitVCCBlock;
import com.torrazo.dspbuilder.knownblocks.KnownBlocks;
import com.torrazo.dspbuilder.knownblocks.PllBlock;
import com.torrazo.dspbuilder.knownblocks.PortType;
import com.torrazo.dspbuilder.legacy.entityinterfaces.SimulinkXMLModuleClass;
import com.torrazo.dspbuilder.simulink.xml.ILibraryBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkConnection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkModel;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.bridge.XMLAnnotation;
import com.torrazo.dspbuilder.util.ModuleUtils;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IDSPBuilderPortTypes;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.ModuleSystemPrototypeImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Flow element for creating a graph based system description from a simulink
 * block.
 */
class SystemGraphBuilderFlow extends AbstractFlow<ISimulinkModel, IModule> {

	// Flag stored to note how source modules map onto the system
	public static final IAnnotation<String> FULL_SIMULINK_BLOCK_NAME = new Annotation<String>(
			String.class);

	// The parent system
	public static final IAnnotation<IModule> PARENT_MODULE = new Annotation<IModule>(
			IModule.class);

	// Export this connection point to top level
	public static final IAnnotation<String> EXPORT_TO_TOP_LEVEL = new Annotation<String>(
			String.class);

	/**
	 * Set by the first createSystem call, which builds the outermost system; nested subsystems are
	 * built later and leave it unchanged, so createClockDomains can tell the top level from inner
	 * levels by comparing against it.
	 */
	private IModule toplevel = null;
	private ISimulinkModel model = null;
	/**
	 * Result exposed by getFlowResult; stays null until runFlow has finished building the graph.
	 */
	private IModule systemGraph = null;
	/**
	 * Created on first use by getConnectionHelper and then reused for every system level, nested
	 * ones included.
	 */
	private ConnectionHelper connHelper = null;

	public SystemGraphBuilderFlow() {
	}

	@Override
	public IModule getFlowResult() {
		// Returns null if runFlow has not run or did not complete.
		return systemGraph;
	}

	@Override
	public void runFlow() throws FlowInterruptedException {
		// The model is passed to createSystem as an ISimulinkSystem, so the whole model is treated
		// as the outermost system.
		model = getPreviousFlowResult();
		// A missing model raises a NullPointerException rather than a logged message and an
		// interrupt.
		if (model == null) {
			throw new NullPointerException("Null result from last flow");
		}

		systemGraph = createSystem(model);
	}

	/**
	 * Create the main system object. This will contain all the user modules and
	 * the connections between those modules.
	 * 
	 * @throws FlowInterruptedException
	 */
	private IModule createSystem(ISimulinkSystem system)
			throws FlowInterruptedException {
		// First create the system container object
		IModule result = createSignalCompilerIModuleSystem(system);
		// Only the first, outermost call sets this; SubSystem blocks reach createSystem through
		// createBlock after it is already set.
		if (toplevel == null) {
			toplevel = result;
		}

		// Map for blocks within the system (required to generated signal
		// connections)
		Map<String, IModule> modules = new HashMap<String, IModule>();

		// First create used clock domains
		ClockMap clockdomain = createClockDomains(system, result);

		// Next create modules from blocks
		for (ISimulinkBlock b : system.getBlocks()) {

			// Interface blocks and unhandled block types yield null; they get no module and are
			// left out of the modules map.
			IModule module = createBlock(result, b);
			if (module == null) {
				continue;
			}

			// PLL blocks are dropped here because createPllIfNeeded has already created and added
			// them while the clock domains were being built.
			if (KnownBlocks.isInstance(PllBlock.class, module)) {
				continue;
			}

			// Keyed by the block's short name, which is how createConnection finds the
			// connection's ends; a duplicate name would replace the earlier entry.
			modules.put(b.getName(), module);

			IAnnotatable annotations = AnnotationManager
					.getAnnotationMap(module);

			// The parent, full Simulink path and synthesizable flag are stored on the module so
			// that later flows can read them without the Simulink model.
			annotations.setAnnotation(PARENT_MODULE, result);

			annotations.setAnnotation(FULL_SIMULINK_BLOCK_NAME,
					b.getFullName());
			annotations.setAnnotation(
					RemoveNonSynthesisBlocksFlow.IS_SYNTHESIZABLE,
					b.isSynthesizable());

			// Port blocks become boundary points of this system, and they also stay in the system
			// as ordinary modules.
			if (KnownBlocks.isInstance(PortType.class, module)) {
				exportSystemPort(result, clockdomain, b, module);
			}

			IMutableModuleSystem control = result
					.getExtension(IMutableModuleSystem.class);
			// The assert is checked only when assertions are enabled; without them a missing
			// extension fails with a NullPointerException on the next line.
			assert control != null;
			control.addModule(module);

			if (b.getComment() != null) {
				control.addComment(module, b.getComment());
			}

			// Local block ports
			for (ISimulinkPort port : b.getPorts()) {
				// Only ports that name a clock are annotated; the clock name is placed on the
				// module's matching connection point for ClockResolutionFlow.
				String clkStr = port.getClock();
				if (clkStr == null)
					continue;

				IConnectionPoint cp = getConnectionHelper().getConnectionPoint(
						port, module);
				if (cp == null) {
					// A missing point is printed to standard error, not sent to the logger, and
					// the remaining ports are still processed.
					System.err.println("No internal connection point found for " + port.getName());
					continue;
				}
				AnnotationManager.getAnnotationMap(cp).setAnnotation(
						ClockResolutionFlow.POINTCLOCKDOMAIN, clkStr);
			}

			// Connect implicit port blocks here
			for (ISimulinkPort port : b.getPorts()) {
				// Ports flagged as implicit get a generated constant source wired to them, so they
				// need no explicit connection in the model.
				if (port.getImplicit() != null) {
					connectImplicitPortBlock(module, control, port);
				}
			}

			// Look for connection points to forward out of this
			for (IConnectionPoint point : module.getConnectionPoints()) {
				// For subsystem modules, points marked for export by exportSystemPort are exported
				// again at this level. The marker is copied onto the new outer point, so the next
				// enclosing level repeats this step with the same name, for example "filt_din".
				IAnnotatable annpoint = AnnotationManager
						.getAnnotationMap(point);
				String exportedName = annpoint
						.getAnnotation(EXPORT_TO_TOP_LEVEL);
				if (exportedName != null) {

					// The outer point is clocked by the clock and reset associated with the inner
					// point.
					IConnectionPoint exportedPoint = exportConnectionPoint(
							control, point, exportedName,
							getAssociatedClockReset(point));

					IAnnotatable externalAnnpoint = AnnotationManager
							.getAnnotationMap(exportedPoint);
					externalAnnpoint.setAnnotation(EXPORT_TO_TOP_LEVEL,
							exportedName);

					// The facade, test-bench file and port type travel with the exported point so
					// that later flows see the same data at every level.
					externalAnnpoint
							.setAnnotation(
									IInterfaceFacade.IPORT_FACADE,
									annpoint.getAnnotation(IInterfaceFacade.IPORT_FACADE));

					externalAnnpoint
							.setAnnotation(
									TestBenchGenerationFlow.TB_IOFILE,
									annpoint.getAnnotation(TestBenchGenerationFlow.TB_IOFILE));

					DSPBuilderType type = annpoint
							.getAnnotation(TestBenchGenerationFlow.PORT_TYPE);
					externalAnnpoint.setAnnotation(
							TestBenchGenerationFlow.PORT_TYPE, type);
					// The type is registered under the inner point's name, even though the outer
					// point is created under exportedName.
					registerPortType(result, point.getName(), type);

				}
			}
		}

		// Connect the modules together using their connection facades.
		for (ISimulinkConnection c : system.getConnections()) {
			// Connections are made only after every block has a module, so the map holds both ends
			// of each connection.
			IConnection connection = getConnectionHelper().createConnection(
					result, c, modules);

			IMutableModuleSystem control = result
					.getExtension(IMutableModuleSystem.class);
			assert control != null;
			control.addConnection(connection);
		}

		// Finally ensure names are unique
		makeNamesUnique(result);

		return result;
	}

	/**
	 * Does nothing when the system has no type manager; containers made by
	 * createSignalCompilerIModuleSystem always have one.
	 */
	private void registerPortType(IModule system, String name, DSPBuilderType type) {
		DSPBuilderPortTypeManager portManager = system
				.getExtension(DSPBuilderPortTypeManager.class);
		if (portManager != null) {
			portManager.registerPortType(name, type);
		}
	}

	/**
	 * Returns the clock/reset connection point associated with the given point.
	 */
	private IConnectionPoint getAssociatedClockReset(IConnectionPoint point) {
		return point.getAssociatedClockReset();
	}

	/**
	 * Ensure that module names are unique against port, element class and
	 * fixed HDL names within the system
	 */
	private void makeNamesUnique(IModule system) {
		// Reserves the system's boundary port names, then every module's element class name and
		// fixed HDL name. Modules are then checked in order, and each final name is reserved so
		// that later modules cannot reuse it.
		Set<String> usedNames = new HashSet<String>();
		for (IConnectionPoint cp : system.getConnectionPoints()) {
			for (IPort port : cp.getPorts()) {
				usedNames.add(port.getName());
			}
		}

		IMutableModuleSystem control = system
				.getExtension(IMutableModuleSystem.class);
		for (IModule module : control.getModules()) {
			// A module named after its own element class is renamed as well; for example, a module
			// "adder" of class "adder" becomes "adder_0".
			usedNames.add(module.getElementClass().getName());
			if (module.hasExtension(IGetFixedHdlName.class)) {
				IGetFixedHdlName fixed = module
						.getExtension(IGetFixedHdlName.class);
				usedNames.add(fixed.getFixedHdlName());
			}

		}
		for (IModule module : control.getModules()) {
			// Appends _0, _1 and so on until a free name appears; if ports "clk" and "clk_0"
			// exist, a module "clk" becomes "clk_1".
			if (usedNames.contains(module.getName())) {
				for (int i = 0; i < Integer.MAX_VALUE; i++) {
					String newName = module.getName() + "_" + i;
					if (!usedNames.contains(newName)) {
						module.setName(newName);
						break;
					}
				}
			}
			usedNames.add(module.getName());
		}

	}

	private void connectImplicitPortBlock(IModule module,
			IMutableModuleSystem systemcontrol, ISimulinkPort port)
			throws FlowInterruptedException {
		// The destination is looked up on the block's module by the Simulink port name.
		IConnectionPoint dest = ModuleUtils.findConnectionPoint(module,
				port.getName());

		Class<? extends ImplicitSourceBlock> implicit = null;
		// Only GND and VCC produce a source; any other value leaves implicit null, and nothing is
		// added.
		switch (port.getImplicit()) {
		case GND:
			implicit = ImplicitGNDBlock.class;
			break;
		case VCC:
			implicit = ImplicitVCCBlock.class;
			break;
		}
		if (implicit != null) {
			IModule implicitModule = null;
			implicitModule = KnownBlocks.getFromLibrarian(implicit,
					getLibrarian(), getLogger());

			// The new module is added to the system before it is renamed, using the same object,
			// so the new name applies inside the system too.
			systemcontrol.addModule(implicitModule);
			ImplicitSourceBlock wrapper = KnownBlocks.createWrapper(implicit,
					implicitModule);
			// The name joins the module name, the port name and the implicit value's string, for
			// example "mult1" + "b" + "GND" gives "mult1bGND".
			implicitModule.setName(module.getName() + port.getName()
					+ port.getImplicit().toString());

			IConnectionPoint source = wrapper.getOutputPoint();

			// A fixed QuartusVersion is passed as the version when the wire is created.
			IVersion qVersion = new QuartusVersion();
			IConnection conn = getConnectionHelper().createWireConnection(
					qVersion, source, dest, null);
			systemcontrol.addConnection(conn);
		}

	}

	/**
	 * For an Input port block, the input point faces outside and the output point drives internal
	 * logic; an Output block reverses these roles.
	 */
	private void exportSystemPort(IModule system, ClockMap clockdomain,
			ISimulinkBlock xmlBlock, IModule module)
			throws FlowInterruptedException {
		PortType port = KnownBlocks.createWrapper(PortType.class, module);
		IPort.Direction dir = port.getType();

		IConnectionPoint pointToExport = null;
		IConnectionPoint internalPoint = null;

		switch (dir) {
		case Input:
			pointToExport = port.getInputPoint();
			internalPoint = port.getOutputPoint();
			break;
		case Output:
			pointToExport = port.getOutputPoint();
			internalPoint = port.getInputPoint();
			break;
		default:
			// Any other direction is logged as an error and the flow is interrupted.
			IMessage msg = MdlFactoryErrorMessages
					.errorUnexpectedPortType(module.getName(), dir);
			getLogger().receiveMessage(msg);
			interrupt();
		}

		// The exported point is matched to the Simulink port of the same name; that port's clock
		// picks the external clock, and the internal port supplies the signal type.
		ISimulinkPort simulinkPort = xmlBlock.getPort(pointToExport.getName());
		ISimulinkPort simulinkInternalPort = xmlBlock.getPort(internalPoint
				.getName());
		if (simulinkPort == null) {
			IMessage m = MdlFactoryErrorMessages
					.errorSimulinkPortNotFound(xmlBlock.getName(),
							pointToExport.getName());
			getLogger().receiveMessage(m);
			interrupt();
		}

		// The ClockMap returns the outer clock point of the domain named on the port.
		IConnectionPoint externalClock = clockdomain
				.getExternalClockPoint(simulinkPort.getClock());

		IMutableModuleSystem systemcontrol = system
				.getExtension(IMutableModuleSystem.class);
		// The boundary point is named after the port block, so a port module "din" gives a system
		// port "din".
		IConnectionPoint externalPoint = exportConnectionPoint(systemcontrol,
				pointToExport, module.getName(), externalClock);

		IAnnotatable annotations = AnnotationManager.getAnnotationMap(module);
		// The IOFILE value copied onto the module by createBlock is passed on as the test-bench
		// file of the boundary point.
		String salt = annotations.getAnnotation(XMLAnnotation.IOFILE
				.getAnnotation());

		IAnnotatable externalAnnpoint = AnnotationManager
				.getAnnotationMap(externalPoint);
		externalAnnpoint.setAnnotation(TestBenchGenerationFlow.TB_IOFILE, salt);
		// The port type comes from the internal-side Simulink port and is registered under the
		// boundary point's name.
		externalAnnpoint.setAnnotation(TestBenchGenerationFlow.PORT_TYPE,
				simulinkInternalPort.getSimulinkType());
		registerPortType(system, externalPoint.getName(), simulinkInternalPort.getSimulinkType());

		IPortFacade facadeInterface = annotations
				.getAnnotation(IInterfaceFacade.IPORT_FACADE);

		externalAnnpoint.setAnnotation(IInterfaceFacade.IPORT_FACADE,
				facadeInterface);

		// Exported ports are marked with system and module names joined by "_", for example "filt"
		// and "din" give "filt_din"; the parent's createSystem loop reads this marker.
		if (port.isExported()) {

			externalAnnpoint.setAnnotation(EXPORT_TO_TOP_LEVEL,
					system.getName() + "_" + module.getName());

		}
	}

	/**
	 * Return an external port for a given internal port.
	 */
	private IConnectionPoint exportConnectionPoint(
			IMutableModuleSystem systemcontrol,
			IConnectionPoint internalPoint, String name,
			IConnectionPoint externalClock) {
		// The map renames the internal point's port called "wire" to the given name on the outer
		// point.
		Map<String, String> portNameMap = new HashMap<String, String>();
		portNameMap.put("wire", name);

		IConnectionPoint externalPoint = systemcontrol
				.externaliseConnectionPoint(internalPoint, name, externalClock,
						portNameMap);

		return externalPoint;
	}

	/**
	 * Creates one clock module per clock domain of this system, connects PLL outputs to PLL-driven
	 * domains, exports the clock input of every other domain, and records each domain in a
	 * ClockMap that is returned and also stored on the system.
	 */
	private ClockMap createClockDomains(ISimulinkSystem system,
			IModule systemmodule) throws FlowInterruptedException {
		// For each use clock domain create add a module to generate
		// the clock and connection to that domain

		ClockMap clockdomainMap = new ClockMap();

		// Keep track of plls as some clock domains will be driven by those
		SystemPllInfo systemPllInfo = new SystemPllInfo(system);

		IMutableModuleSystem systemcontrol = systemmodule
				.getExtension(IMutableModuleSystem.class);
		for (ISimulinkClockDomain clockDomain : system.getClockDomains()) {
			// Each domain gets its own ClockBlock instance, named after the domain's clock name.
			IModule clk1 = KnownBlocks.getFromLibrarian(ClockBlock.class,
					getLibrarian(), getLogger());
			// A clock block missing from the librarian interrupts the flow.
			if (clk1 == null) {
				interrupt();
			}
			clk1.setName(clockDomain.getClockName());

			AnnotationManager.getAnnotationMap(clk1).setAnnotation(
					PARENT_MODULE, systemmodule);

			ClockBlock clkWrapper = KnownBlocks.createWrapper(ClockBlock.class,
					clk1);

			if (systemmodule.equals(toplevel)) {
				// We only support reset type specification on the top-level
				// system.
				clkWrapper.setResetType(clockDomain.getResetType());
			}

			// This must run before the clock module is added, because its result decides whether
			// the clock input is exported.
			boolean drivenByLocalPLL = createPllIfNeeded(systemmodule,
					systemPllInfo, clockDomain, clkWrapper);

			systemcontrol.addModule(clk1);

			// Both spellings of the clock and reset ports are mapped, so the clock's ports are
			// named after the domain's clock and reset names whichever spelling it uses.
			Map<String, String> clockPortNames = new HashMap<String, String>();
			clockPortNames.put("clk", clockDomain.getClockName());
			clockPortNames.put("clock", clockDomain.getClockName());

			clockPortNames.put("reset", clockDomain.getResetName());
			clockPortNames.put("reset_n", clockDomain.getResetName());

			IModuleSystem2 msystem = systemmodule
					.getExtension(IModuleSystem2.class);

			IConnectionPoint exportedClock;

			// A clock fed by a PLL in this system has no boundary input, so the ClockMap gets null
			// as its external point.
			if (drivenByLocalPLL) {
				exportedClock = null;
			} else {
				systemcontrol.externaliseConnectionPoint(
						clkWrapper.getClockInput(), clk1.getName(), null,
						clockPortNames);

				// The border map yields the outer point that externaliseConnectionPoint just
				// created, which is then tagged with the domain name.
				exportedClock = msystem.getBorderConnectionPointMap().get(
						clkWrapper.getClockInput());
				AnnotationManager.getAnnotationMap(exportedClock)
						.setAnnotation(ClockResolutionFlow.POINTCLOCKDOMAIN,
								clockDomain.getName());
			}

			// To enable possible export to top level
			if (clockDomain.isExported()) {
				// Export names come from the domain name; domain "sys" gives "sys_out" and
				// "sys_reset_out".
				AnnotationManager.getAnnotationMap(clk1).setAnnotation(
						ClockResolutionFlow.CLOCKEXPORTINFO,
						new ClockResolutionFlow.ClockExportInfo(clockDomain.getName() + "_out",
								clockDomain.getName() + "_reset_out"));
			}

			ClockInfo clockInfo = new ClockInfo(clockDomain.getName());
			clockInfo.setInitialClock(clockDomain.getInitialClockValue());
			clockInfo.setPeriod(clockDomain.getPeriod());
			clockInfo.setPhaseDelay(clockDomain.getPhaseDelay());
			clockInfo
					.setSimulationStartCycle(clockDomain.getSimulationStartCycle());

			// Each domain links to the clock module's output inside the system and to the exported
			// input outside it, or null when a PLL drives it.
			clockdomainMap.addClockMapping(clockInfo,
					clkWrapper.getClockOutput(), exportedClock);
		}

		// Wire up the input clocks of any PLLs once all clock domains exist.
		for (Map.Entry<IModule, String> entry : systemPllInfo
				.getPllClockDomainMap().entrySet()) {
			// PLL input clocks are wired after the loop because a PLL's source domain may be
			// created after the domain it drives.
			IModule pllModule = entry.getKey();
			String clkDomain = entry.getValue();
			IConnectionPoint internalClk = clockdomainMap
					.getInternalClockPoint(clkDomain);

			PllBlock pllWrapper = KnownBlocks.createWrapper(PllBlock.class,
					pllModule);
			IConnectionPoint inClkCp = pllWrapper.getInputClock();
			IConnection clkWire = GraphComponentFactory.instance()
					.createClockConnection(getLibrarian(),
							(IVersion) null, getLogger(), internalClk, inClkCp);
			systemcontrol.addConnection(clkWire);
		}

		// The map is stored on the system so that ClockResolutionFlow can resolve the clock names
		// on points.
		AnnotationManager.getAnnotationMap(systemmodule).setAnnotation(
				ClockResolutionFlow.CLOCKDOMAINS, clockdomainMap);

		return clockdomainMap;
	}

	private IModule createSignalCompilerIModuleSystem(ISimulinkSystem system)
			throws FlowInterruptedException {
		IModule result;
		// The MDL file is used as the source when there is one; otherwise the XML file is used.
		File sourceFile = getResourceHolder().getMdlFile();
		if (sourceFile == null) {
			sourceFile = getResourceHolder().getXmlFile();
		}
		SystemGraphElementClass systemElementClass = new SystemGraphElementClass(
				system.getName(), sourceFile, getLibrarian(), getLogger());

		ModuleSystemPrototypeImpl prototypeSystem = new ModuleSystemPrototypeImpl(
				systemElementClass);
		prototypeSystem.addGenerator(new SystemHDLGenerator(prototypeSystem));

		// A single manager is registered under two extension keys, so both lookups return the same
		// port type data.
		DSPBuilderPortTypeManager typeManager = new DSPBuilderPortTypeManager();
		prototypeSystem.addExtension(DSPBuilderPortTypeManager.class,
				typeManager);
		prototypeSystem.addExtension(IDSPBuilderPortTypes.class, typeManager);

		result = prototypeSystem;
		result.setName(system.getName());

		return result;
	}

	/**
	 * Create a module representing a simulink block. Returns null for block
	 * types that are not turned into modules.
	 * 
	 * @return IModule representing a block.
	 * @throws FlowInterruptedException
	 */

	private IModule createBlock(IModule system, ISimulinkBlock block)
			throws FlowInterruptedException {
		// Create an IModule representing this simulink block
		String blockName = block.getName();

		IModule module = null;

		// Only SubSystem, LibraryBlock and SimulinkBlock types produce a module; every other type
		// returns null before annotations are copied.
		switch (block.getBlockType()) {
		case SubSystem:
			// Subsystems recurse into createSystem and come back as complete nested systems.
			module = createSystem((ISimulinkSystem) block);
			break;
		case LibraryBlock:

			ILibraryBlock lib = (ILibraryBlock) block;
			IVersion version = block.getVersion();

			// The block's version is discarded, so the catalog lookup and any error message both
			// use null.
			version = null;

			String entity = lib.getEntityName();

			// Lookup the IElementClass in the librarian.
			ICatalogCard card = getLibrarian().findCatalogCard(
					IElementClass.class,
					IModule.class,
					entity,
					version, getLogger());

			// A missing catalog card or element class is logged and interrupts the flow.
			if (card == null) {
				getLogger().receiveMessage(
						MdlFactoryErrorMessages.errorEntityNotFoundinLibrary(
								entity, version));
				interrupt();
			}

			@SuppressWarnings("unchecked")
			IElementClass<IModule> element = (IElementClass<IModule>) card
					.getObject(IElementClass.class);
			if (element == null) {
				getLogger().receiveMessage(
						MdlFactoryErrorMessages.errorEntityNotFoundinLibrary(
								entity, version));
				interrupt();
			}

			// Create a new instance of it.
			module = element.newInstance();
			module.setName(blockName);

			// Set its generics.

			Map<String, String> generics = block.getParameters();
			// Each block parameter is set as a generic by name; a rejected value is logged, but
			// the flow goes on with the remaining parameters.
			for (Map.Entry<String, String> entry : generics.entrySet()) {
				String param = entry.getKey();
				String value = entry.getValue();

				try {
					module.setValueString(param, value);
				} catch (IllegalArgumentException e) {
					getLogger().receiveMessage(
							MdlFactoryErrorMessages.errorSimulinkGenericMismatch(
									param, block, module));
				}
			}

			// Check all ports exist
			for (ISimulinkPort port : block.getPorts()) {
				// Unlike generic mismatches, a Simulink port that the library module does not have
				// interrupts the flow.
				if (ConnectionHelper.validateSimPortExists(module, port) == false) {
					getLogger()
							.receiveMessage(
									MdlFactoryErrorMessages
											.errorSimulinkPortMismatch(port,
													block, module));
					interrupt();
				}
			}

			// An interface facade on the Simulink block is copied to the module, where
			// exportSystemPort and createSystem read it.
			IAnnotatable anns = AnnotationManager.getAnnotationMap(block);
			IPortFacade facadeInterface = anns
					.getAnnotation(IInterfaceFacade.IPORT_FACADE);

			if (facadeInterface != null) {
				IAnnotatable annsModule = AnnotationManager
						.getAnnotationMap(module);
				annsModule.setAnnotation(IInterfaceFacade.IPORT_FACADE,
						facadeInterface);
			}

			break;
		case SimulinkBlock:
			// No library match for this block. Create an extended-XML RTL block
			// as a
			// compatibility measure.

			IElementClass<IModule> blockClass = (IElementClass<IModule>) new SimulinkXMLModuleClass(
					block);

			// Create a module representing it.
			module = blockClass.newInstance();
			module.setName(blockName);

			break;
		case InterfaceBlock:
			return null;
		default:
			// Ignore other block types at this point
			return null;
		}

		// Annotation keys are upper-cased and matched against XMLAnnotation constants, so "iofile"
		// maps to IOFILE; keys with no match are skipped.
		for (String annotationKey : block.getAnnotations().keySet()) {
			XMLAnnotation annotationEnum = null;
			try {
				annotationEnum = XMLAnnotation.valueOf(annotationKey
						.toUpperCase());
			} catch (IllegalArgumentException e) {
				continue;
			}
			String value = block.getAnnotations().get(annotationKey);
			AnnotationManager.getAnnotationMap(module).setAnnotation(
					annotationEnum.getAnnotation(), value);
		}

		return module;

	}

	/**
	 * Returns true when the domain's PLL exists in this system, either created earlier for another
	 * domain or created now from the block of that name. Returns false when the domain is not
	 * PLL-driven or no such block exists, and the caller then exports the clock input instead.
	 */
	private boolean createPllIfNeeded(IModule systemmodule,
			SystemPllInfo systemPllInfo,
 ISimulinkClockDomain clockDomain,
			ClockBlock clkWrapper) throws FlowInterruptedException {
		// Check for a driving PLL instance
		boolean drivenByLocalPLL = false;
		IMutableModuleSystem systemcontrol = systemmodule
				.getExtension(IMutableModuleSystem.class);

		if (clockDomain.isPllDriven()) {

			String pllName = clockDomain.getPllName();

			ISimulinkBlock simulinkPll = systemPllInfo
					.getPllSimulinkBlock(pllName);
			IModule pllModule = systemPllInfo.getPllModule(pllName);

			// A PLL already created for an earlier domain is reused, so one PLL can drive several
			// domains.
			if (pllModule != null) {
				drivenByLocalPLL = true;
			} else if (simulinkPll != null) {
				// createBlock names the module after the block, and the block was found under
				// pllName, so addPllModule's key matches later getPllModule(pllName) lookups.
				pllModule = createBlock(systemmodule, simulinkPll);
				systemcontrol.addModule(pllModule);

				// data to keep track of created Plls

				systemPllInfo.addPllModule(pllName, pllModule);

				PllBlock pllWrapper = KnownBlocks.createWrapper(
						PllBlock.class, pllModule);
				// The PLL's source clock domain is recorded so createClockDomains can wire its
				// input once all domains exist.
				String srcClk = pllWrapper.getInputClockDomain();

				systemPllInfo.setPllClkDomain(pllModule, srcClk);
				drivenByLocalPLL = true;
			}
			if (drivenByLocalPLL) {
				// Connect the PLL to the new clock
				String pllPort = clockDomain.getPllOuputPortName();
				IConnectionPoint clkin = clkWrapper.getClockInput();
				// Every start point whose name equals the domain's PLL output port is wired to the
				// clock module's input.
				for (IConnectionPoint point : pllModule.getConnectionPoints()) {
					if (point.isStart() && point.getName().equals(pllPort)) {
						IConnection clkWire = GraphComponentFactory.instance()
								.createClockConnection(getLibrarian(),
										(IVersion) null, getLogger(), point,
										clkin);
						systemcontrol.addConnection(clkWire);
					}
				}

			}
		}
		return drivenByLocalPLL;
	}

	/**
	 * Creates the helper on the first call using the librarian and logger, and reuses it
	 * afterwards.
	 */
	private ConnectionHelper getConnectionHelper()
			throws FlowInterruptedException {
		if (connHelper == null) {
			connHelper = new ConnectionHelper(getLibrarian(), getLogger());
		}
		return connHelper;
	}

	/**
	 * Tracks PLLs for one system: Simulink blocks by name, created PLL modules by name, and each
	 * PLL's source clock domain.
	 */
	private static class SystemPllInfo {
		private Map<String, ISimulinkBlock> simulinkBlockMap;
		private Map<String, IModule> pllModuleMap = new HashMap<String, IModule>();
		private Map<IModule, String> pllClockDomainMap = new HashMap<IModule, String>();

		private ISimulinkSystem simulinkSystem;

		public SystemPllInfo(ISimulinkSystem simulinkSystem) {
			this.simulinkSystem = simulinkSystem;
		}

		public void addPllModule(String pllName, IModule pllModule) {
			pllModuleMap.put(pllModule.getName(), pllModule);
		}

		public IModule getPllModule(String pllName) {
			return pllModuleMap.get(pllName);
		}

		/**
		 * Indexes all blocks of the system by name on the first lookup and uses that index for
		 * later lookups.
		 */
		public ISimulinkBlock getPllSimulinkBlock(String pllName) {
			if (simulinkBlockMap == null) {
				simulinkBlockMap = new HashMap<String, ISimulinkBlock>();
				for (ISimulinkBlock block : simulinkSystem.getBlocks()) {
					simulinkBlockMap.put(block.getName(), block);
				}
			}
			return simulinkBlockMap.get(pllName);
		}

		public void setPllClkDomain(IModule pllModule, String srcClk) {
			pllClockDomainMap.put(pllModule, srcClk);
		}

		/**
		 * Callers get a read-only view, so entries are only ever added through setPllClkDomain.
		 */
		public Map<IModule, String> getPllClockDomainMap() {
			return Collections.unmodifiableMap(pllClockDomainMap);
		}

	}
}
