/*
 * Gives a module with clock and reset pass-throughs two extensions. DirectPaths reports each input
 * together with its output as a direct path, and Inline writes the matching assignments as VHDL or
 * Verilog. Both read the same portPairs table, where each even entry is an input and the entry
 * after it is that input's output, so adding a pair to the table extends both extensions.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetDirectPaths;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements a simple entity with a direct path from the clock and
 * reset inputs to their outputs.
 */

public class ClockBypass implements IEntityExtensionProvider {

    @Override
    public List<Class> getAvailableExtensions() {
        List<Class> extensions = new ArrayList<Class>(2);
        extensions.add(IModuleGetDirectPaths.class);
        extensions.add(IModuleGenerateInline.class);

        return extensions;
    }

    @Override
    public <T> T createModuleExtension(Class<T>extension, IMutableModule module) {
        // DirectPaths needs no module, because its answer comes only from portPairs.
        if (IModuleGetDirectPaths.class.isAssignableFrom(extension)) {
            return extension.cast(new DirectPaths());
        }

        if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
            return extension.cast(new Inline(module));
        }

        return null;
    }

    // Input/output port names, in pairs

    private static final String[] portPairs = new String[] {
        "clock", "clock_out", "reset", "reset_out"
    };

    private static class DirectPaths
        implements IModuleGetDirectPaths
    {
        @Override
        public Collection<Collection<String>> getDirectPaths() {
            Collection<Collection<String>> directPaths =
                new ArrayList<Collection<String>>(2);

            // Walks portPairs two entries at a time, producing [[clock, clock_out], [reset,
            // reset_out]]; the table must have an even length.
            for (int i = 0; i < portPairs.length; i += 2) {
                Collection<String> group = new ArrayList<String>(2);
                for (int j = i; j < i+2; ++j) {
                    group.add(portPairs[j]);
                }
                directPaths.add(group);
            }

            return directPaths;
        }
    }

    private static class Inline
        implements IModuleGenerateInline
    {
        private IMutableModule module;
        
        public Inline(IMutableModule module) {
            this.module = module;
        }

        @Override
        public boolean writeInlineHDL(PrintWriter ps, FileType language, WriterHelper helper) {
            ISignal[] signals = new ISignal[portPairs.length];

            // ok is ANDed over every entry rather than returning at the first gap, so all ports
            // are looked up; any missing port or signal makes the method return false before it
            // prints anything.
            boolean ok = true;
            for (int i = 0; i < portPairs.length; ++i) {
                IPort port = getPortByName(portPairs[i]);
                // A port absent from the module is not passed to the helper; it simply counts as a
                // missing signal.
                ISignal signal = (port != null) ? helper.getSignalForPort(port) : null;
                signals[i] = signal;
                ok &= (signal != null);
            }

            if (!ok)
                return false;

            // The output goes on the left: with signals clk and clk_o, VHDL gets clk_o <= clk; and
            // Verilog gets assign clk_o = clk;
            for (int i = 0; i < portPairs.length; i += 2) {
                String lhsSignal = signals[i + 1].getName();
                String rhsSignal = signals[i].getName();
                switch (language) {
                case VHDL:
                    ps.println(lhsSignal + " <= " + rhsSignal + ";");
                    break;

                case VERILOG:
                    ps.println("assign " + lhsSignal + " = " + rhsSignal + ";");
                    break;

                // Any other language fails on the first pair, before anything is printed.
                default:
                    return false;
                }
            }

            return true;
        }

        /**
         * Returns the first port with exactly this name across the connection points, or null.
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
}
