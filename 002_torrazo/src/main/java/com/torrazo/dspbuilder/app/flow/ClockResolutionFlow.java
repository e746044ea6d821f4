/*
 * Wires the clock and reset inputs of blocks to the clock source of their annotated clock domain.
 * startFlow runs first on the top system: it adds a bypass clock block for each clock marked for
 * export, and copies domain annotations from internal border points to external ones. visitBlock
 * then runs for each block, looks up the enclosing system's CLOCKDOMAINS map and adds a clock
 * connection from the domain's internal point. Connections are ignored and the input module is
 * returned unchanged.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.graph.annotation.IAnnotatable;
import com.torrazo.dspbuilder.knownblocks.ClockBlock;
import com.torrazo.dspbuilder.knownblocks.KnownBlocks;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ClockResolutionFlow extends AbstractBlockFlow
{

	/**
	 * Set on a system module; maps domain names to the internal clock point that visitBlock wires
	 * from.
	 */
	public static final Annotation<ClockMap> CLOCKDOMAINS=
			new Annotation<ClockMap>(ClockMap.class);

	public static final Annotation<String> POINTCLOCKDOMAIN=
			new Annotation<String>(String.class);

	/**
	 * Marks a clock block whose clock is to be exported and names the external clock and reset
	 * ports.
	 */
	public static final Annotation<ClockExportInfo> CLOCKEXPORTINFO=
			new Annotation<ClockExportInfo>(ClockExportInfo.class);


	static class ClockExportInfo
	{
		private String clockName;

		private String resetName;

		public ClockExportInfo(String clockName, String resetName)
		{
			this.clockName=clockName;
			this.resetName=resetName;
		}

		public String getClockName()
		{
			return clockName;
		}

		public String getResetName()
		{
			return resetName;
		}
	}

	@Override
	protected IModule endFlow(IModule result)
	{
		return result;
	}

	@Override
	protected void startFlow(IModule start) throws FlowInterruptedException
	{
		IMutableModuleSystem system=start.getExtension(IMutableModuleSystem.class);

		// Bypass blocks are collected here and added after the loop, so the system's module
		// collection is not changed while it is iterated.
		List<IModule> newModules = new ArrayList<IModule>();
		for (IModule module : system.getModules())
		{
			//Add in clock bypass blocks
			if(KnownBlocks.isInstance(ClockBlock.class, module))
			{
				ClockExportInfo clkExportInfo = AnnotationManager.getAnnotationMap(module)
						.getAnnotation(CLOCKEXPORTINFO);
				if(clkExportInfo != null)
				{
					IModule bypass = KnownBlocks.getFromLibrarian(ClockBlock.class,getLibrarian(), getLogger());
					// A clock block named "adc" gets a bypass named
					// clk_bypass_for_exporting_adc_out.
					bypass.setName("clk_bypass_for_exporting_"+module.getName()+"_out");
					newModules.add(bypass);

					ClockBlock bypassWrapper = KnownBlocks.createWrapper(ClockBlock.class, bypass);
					ClockBlock clockWrapper = KnownBlocks.createWrapper(ClockBlock.class, module);

					IConnectionPoint bypassIn = bypassWrapper.getClockInput();
					IConnectionPoint bypassOut = bypassWrapper.getClockOutput();
					IConnectionPoint clkOut = clockWrapper.getClockOutput();

					IConnection clkWire = GraphComponentFactory.instance()
							.createClockConnection(getLibrarian(), null, getLogger(), clkOut, bypassIn);

					system.addConnection(clkWire);

					Map<String,String> portNameMap = new HashMap<String, String>();
					portNameMap.put("clk", clkExportInfo.getClockName());
					portNameMap.put("reset", clkExportInfo.getResetName());
					// The bypass output is externalised as "<module>_out", with a map that renames
					// its clk and reset ports to the names from the export info.
					system.externaliseConnectionPoint(bypassOut, module.getName() + "_out" , bypassOut, portNameMap);
				}
			}
		}

		for (IModule module : newModules)
		{
			system.addModule(module);
		}

		// Copies each internal border point's domain onto its external counterpart, so the
		// system's outer points carry the same domain.
		for(Map.Entry<IConnectionPoint, IConnectionPoint> entry :
			system.getBorderConnectionPointMap().entrySet())
		{
			IAnnotatable internal = AnnotationManager.getAnnotationMap(entry.getKey());
			IAnnotatable external = AnnotationManager.getAnnotationMap(entry.getValue());

			String clkDomain = internal.getAnnotation(POINTCLOCKDOMAIN);
			external.setAnnotation(POINTCLOCKDOMAIN,clkDomain);

		}
	}

	@Override
	protected void visitBlock(IModule module, IModule system) throws FlowInterruptedException
	{
		// Records which clock/reset points were wired during this visit, so a clock shared by
		// several points of the block gets one connection.
		Map<IConnectionPoint,String> resolvedClkResets = new HashMap<IConnectionPoint, String>();

		for(IConnectionPoint p : module.getConnectionPoints())
		{
			// A point is wired through its associated clock/reset, while a clock point is its own
			// target.
			IConnectionPoint clkreset = p.getAssociatedClockReset();

			//the point is a clock
			if(p.getType().equals("clock"))
			{
				clkreset=p;
			}

			//this point does not have an associated clock/reset
			if(clkreset==null)
			{
				continue;
			}

			IAnnotatable ann = AnnotationManager.getAnnotationMap(p);
			String clockdomain =ann.getAnnotation(POINTCLOCKDOMAIN);
			
			//not yet annotated, this flow may be running
			//on a brand new block
			if(clockdomain==null)
			{
				continue;
			}

			//this clock/reset is already set, check it's domain matches
			if(resolvedClkResets.containsKey(clkreset))
			{
				// A later point that names a different domain for the same clock only prints a
				// warning; the first domain stays wired.
				String resolvedclockdomain = resolvedClkResets.get(clkreset);
				if(!resolvedclockdomain.equals(clockdomain))
				{
					System.err.println("Mismatch on clock domains clock domain for "+ p.getName()
							+" is set to "+clockdomain +" but clock is already wired to "+resolvedclockdomain);
				}
				continue;
			}

			//get the clock domain mapping from the system
			ClockMap clkdomains = AnnotationManager.getAnnotationMap(system).getAnnotation(CLOCKDOMAINS);
			if(clkdomains==null)
			{
				System.err.println("No clock domains annotation associated with system "+system.getName());
				// Returns rather than continuing, because no point of this block can be resolved
				// without the system's domain map.
				return;
			}
			IConnectionPoint clksource = clkdomains.getInternalClockPoint(clockdomain);

			//The system does not export this clock domain
			if(clksource==null)
			{
				System.err.println("No internal clock connection point associated with clock domain "+
						clockdomain);
				continue;
			}

			IElementClass<IConnection> connectionClass =
					GraphComponentFactory.instance().createClockConnection(getLibrarian(),  null,getLogger());
			IConnection connection = connectionClass.newInstance();
			connection.setStart(clksource);
			connection.setEnd(clkreset);
			IMutableModuleSystem control = system.getExtension(IMutableModuleSystem.class);
			// The new connection runs from the domain's internal clock point to the clock/reset
			// point and is added to the enclosing system.
			control.addConnection(connection);

			resolvedClkResets.put(clkreset, clockdomain);
		}
	}

	@Override
	protected void visitConnection(IConnection connection, IModule system) throws FlowInterruptedException
	{
		
	}
}
