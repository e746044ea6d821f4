/*
 * Chooses which block wrapper to build for a generated component, keyed on the component's numeric
 * type code. SimulinkSystem.init calls it once for each child block of a system.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;

public final class SimulinkFactory {

    private SimulinkFactory() {
    }

    public static ISimulinkBlock createBlock(ComponentType component, ISimulinkSystem system) {
        ISimulinkBlock result = null;
        // Codes 0, 1 and 4 get library, interface and system wrappers. Any other code, for example
        // 2 or 3, falls back to a plain SimulinkBlock. The parent system is passed through to
        // every constructor.
        switch (component.getType().getType()) {
            case 0: // library
                result = new LibraryBlock(component, system);
                break;
            case 1: // interface
                result = new InterfaceBlock(component, system);
                break;
            case 4: // system
                result = new SimulinkSystem(component, system);
                break;
            default:
                result = new SimulinkBlock(component, system);
                break;
        }
        return result;
    }
}
