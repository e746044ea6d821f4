/*
 * Turns a parsed Simulink block description into a module element class. The constructor copies
 * the block's name into the catalog metadata and turns each string parameter into a parameter
 * static plus a stored descriptor. Each newInstance call then builds a fresh ModuleImpl with those
 * descriptors, one connection point per block port, and a NonSynthesisableBlockGenerator. The
 * public static addConnectionPoint can also be called on its own.
 */
package com.torrazo.dspbuilder.legacy.entityinterfaces;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.ConnectionPoints.ToolboxManager;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.ModuleImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.Mutable.IMutablePort;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;
import com.torrazo.librarianinterfaces.ECatalogCardTag;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SimulinkXMLModuleClass extends ElementClassImpl<IModule> implements
		IElementClass<IModule> {


	
	/**
	 * %s receives the block name, so a block named "Add" gets "The DSP Builder Add block.".
	 */
	public static final String DESCRIPTION = "The DSP Builder %s block.";

	/**
	 * Filled once in init and handed to every module. Being a HashSet, it keeps no order of
	 * addition.
	 */
	private Set<IMutableParameterDescriptor<String>> parameterDistriptors = new HashSet<IMutableParameterDescriptor<String>>();
	private ISimulinkBlock block = null;
	
	public SimulinkXMLModuleClass(ISimulinkBlock block){
		this.block = block;
		// block must be assigned first, because init reads its name, parameters and ports.
		init();
	}
	
	private void init(){
		DSPBuilderVersion dspbVersion = new DSPBuilderVersion();
		setTag(ECatalogCardTag.AUTHORSHIP, dspbVersion.getAlteraCopyRightString());
		setDescription(String.format(DESCRIPTION, block.getName()));
		setDisplayName(block.getName());
		setName(block.getName());
		setType(IModule.class);
		setVersion(dspbVersion);
		
		Map<String, String> parameters = block.getParameters();
		for(Map.Entry<String, String> entry : parameters.entrySet()){
			String k = entry.getKey();
			String value = entry.getValue();
			
			try {
				// The key is used as both name arguments. A value that raises ParseException is
				// skipped, so neither the class nor its modules get that parameter.
				IMutableParameterStatics<String> p = ParameterStaticsFactorySingleton.createParameter(String.class,k, k, value);
				addParameterStatic(p);
				parameterDistriptors.add(p.createParameterDescriptor());
			} catch (ParseException e) {
			}	
		}
	}

	@Override
	public IModule newInstance() {
		// Modules share the descriptor objects but each gets its own ports and connection points.
		IMutableModule module = new ModuleImpl();
		module.setElementClass(this);
		for(IMutableParameterDescriptor<?> s : parameterDistriptors){
			module.addParameter(s);
		}
		
		
		addPortsFromXml(module);
		
		module.addGenerator(new NonSynthesisableBlockGenerator());
		
		return module;
	}
	
	
	 protected void addPortsFromXml(IMutableModule module){
		for(ISimulinkPort p : block.getPorts()){
			addConnectionPoint(module, p.getName(), p.getDirection());
		}
	}
	 
	public static IConnectionPoint addConnectionPoint(IMutableModule module, String name, IPort.Direction dir ){
		IConnectionKit kit =  ToolboxManager.getInstance().getToolbox(null, null, "wire");
		// The flag is false only for Input, so every other direction gets the same kind of point.
		IElementClass<IMutableConnectionPoint> ec = kit.getConnectionPoint(dir != IPort.Direction.Input);
		IMutableConnectionPoint point = ec.newInstance();
		point.setName(name);
		
		// The link runs both ways: the module holds the point and the point refers back to the
		// module.
		module.addConnectionPoint(point);
		point.setModule(module);
		
		IMutablePort port = new PortImpl();
		port.setRole("wire");
		port.setName(name);
		port.setDirection(dir);
		// Only name and direction come from the block. Every port is a one-bit std_logic_vector
		// with lower bound 0.
		port.setVhdlType(IPort.VhdlType.STD_LOGIC_VECTOR);
		port.setWidth(1);
		port.setLowerBound(0);
		port.setConnectionPoint(point);
		point.addPort(port);
		
		return point;
		
	}
}
