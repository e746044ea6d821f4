/*
 * Supplies a terminated-ports extension for a module. Its only candidate is a 1-bit input reset
 * port named aclr0, reported as tied to zero unless the module already exposes a port with that
 * name.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.ITerminatedPorts;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AltSyncramExtensions implements IEntityExtensionProvider {
	
	@Override
	public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
		
		// Only ITerminatedPorts requests are served; any other extension type gets null.
		if (ITerminatedPorts.class.isAssignableFrom(extension))
			return extension.cast(new AltSyncramTerminate(module));
		
		return null;
	}
	
	@Override
	public List<Class> getAvailableExtensions() {
		return Collections.singletonList(ITerminatedPorts.class);
	}
	
	static class AltSyncramTerminate implements ITerminatedPorts {
		private IModule module;

		public AltSyncramTerminate(IModule module) {
			this.module = module;
		}
		
		/**
		 * Builds a fresh map on each call: the aclr0 candidate mapped to zero, minus any candidate
		 * whose name matches a port on the module's connection points. So the result is either
		 * aclr0 mapped to zero, or empty.
		 */
		@Override
		public Map<IPort, BigInteger> getTerminatedValues() {
			
			// Get collection of available ports - if they're there don't terminate them
			Map <IPort, BigInteger> terminated = new HashMap <IPort, BigInteger> ();
			// Matching is by name because the candidate is a new PortImpl, a different object from
			// any port the module holds.
			Map <String, IPort> portByName = new HashMap <String, IPort> ();
			
			// ACLR port to be tied to zero
			PortImpl aclr = new PortImpl();
			aclr.setName("aclr0");
			aclr.setRole("reset");
			aclr.setDirection(IPort.Direction.Input);
			aclr.setWidth(1);
			aclr.setVhdlType(IPort.VhdlType.STD_LOGIC);
			
			terminated.put(aclr, BigInteger.ZERO);
			
			for (IPort port : terminated.keySet())
				portByName.put(port.getName(), port);

			// Only way to get ports is through connection points... So remove ports that are available
			List<IConnectionPoint> cps = module.getConnectionPoints();
			for (IConnectionPoint cp : cps) {
				Collection<IPort> ports = cp.getPorts();
				
				// Connection points without a port collection are skipped.
				if (ports == null) continue;
				
				for (IPort port : ports) {
					IPort termPort = portByName.get(port.getName());
					if (termPort != null)
						terminated.remove(termPort);
				}
			}
			
			return terminated;
		}
	}
}
