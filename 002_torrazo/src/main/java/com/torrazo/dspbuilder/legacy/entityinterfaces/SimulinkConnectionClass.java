package com.torrazo.dspbuilder.legacy.entityinterfaces;

import com.torrazo.dspbuilder.common.QuartusVersion;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.etc.genericentity.ElementClassImpl;

/* An element class for a trivial "wire" connection, so that a connection
 * can be drawn between ports.
 */
public class SimulinkConnectionClass extends ElementClassImpl<IConnection> {

		public SimulinkConnectionClass() {
			setDescription("A DSP Builder connection");
			setDisplayName("Simulink Connection");
			// The class registers itself as its own catalog object.
			setObject(this);
			setSubtype(IConnection.class);
			setType(IElementClass.class);
			// Versioned by QuartusVersion, unlike module classes, which use DSPBuilderVersion.
			setVersion(new QuartusVersion());
		}
		
		@Override 
		public IConnection newInstance(){
			// Each connection keeps this class as its element class.
			return new SimulinkConnection(this);	
		}


}
