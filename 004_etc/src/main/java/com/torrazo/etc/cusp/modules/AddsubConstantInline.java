/*
 * Writes one VHDL assignment that drives the q port's signal with the d port's signal plus or
 * minus the module's CONSTANT parameter.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;

import java.io.PrintWriter;

/*
 * This class actually does inlining of addsub_constant.
 */
class AddsubConstantInline implements IModuleGenerateInline {
    private IMutableModule module;

    public AddsubConstantInline(IMutableModule module) {
        this.module = module;
    }

    @Override
    public boolean writeInlineHDL(PrintWriter ps, FileType language, IModuleGenerateInline.WriterHelper helper) {
        // d is the input data and q is the output value
        ISignal d = helper.getSignalForPort(getPortByName(AddsubConstant.D));
        ISignal q = helper.getSignalForPort(getPortByName(AddsubConstant.Q));

        // A null signal for either port ends the method with false before anything is written.
        if (d == null || q == null) {
            // Insufficient ports!
            return false;
        }

        // Both parameters must parse as decimal integers, and any non-zero SUBTRACT selects
        // subtraction; for example CONSTANT 5, SUBTRACT 1, d signal a and q signal b print b <=
        // std_logic_vector(unsigned(a) - 5);
        int constant =
            Integer.parseInt(module.getValueString(AddsubConstant.CONSTANT));
        boolean sub =
            Integer.parseInt(module.getValueString(AddsubConstant.SUBTRACT)) != 0;

        // Always written as VHDL, whatever the requested language
        ps.println(String.format("%s <= std_logic_vector(unsigned(%s) %c %d);", q.getName(), d.getName(), sub?'-':'+', constant));
        return true;
    }

    /**
     * Returns the first port with exactly this name, searching the connection points in order, or
     * null if none matches.
     */
    private IPort getPortByName(String name) {
        for (IConnectionPoint point : module.getConnectionPoints()) {
            for (IPort port : point.getPorts()) {
                if (port.getName().equals(name)) {
                    return port;
                }
            }
        }

        return null;
    }
}
