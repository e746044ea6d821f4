/*
 * Builds an in-memory view of one system element. On construction it wraps every child block
 * through SimulinkFactory, resolves each signal's source and destination names to ports, and wraps
 * each clock domain. Interface blocks are registered twice: their inner IO blocks go into the
 * shared name map so that signals can reach them by name, and the interface block itself goes into
 * a side map that takes priority when a signal names it. Nested systems recurse, because the
 * factory builds a SimulinkSystem for type 4 and that constructor runs its own init.
 */
package com.torrazo.dspbuilder.simulink.xml.bridge;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.Clockdomain;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.Dst;
import com.torrazo.dspbuilder.mdlxml.component_gen.Signal;
import com.torrazo.dspbuilder.mdlxml.component_gen.Src;
import com.torrazo.dspbuilder.mdlxml.component_gen.SystemType;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkConnection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.dspbuilder.simulink.xml.SimulinkConnection;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SimulinkSystem extends AbstractBlock implements ISimulinkSystem {

    /**
     * Keyed by block name. A later block with the same name replaces an earlier one, including an
     * IO block taken from an interface.
     */
    private Map<String, ISimulinkBlock> blocks;
    private Collection<ISimulinkConnection> connections;
    private Collection<ISimulinkClockDomain> clockdomains;


    public SimulinkSystem(ComponentType component, ISimulinkSystem parent) {
        super(component, parent);
        // init runs inside the constructor, so it relies on the superclass having already stored
        // the component that getSystem reads.
        init();
    }

    protected SystemType getSystem() {
        return (SystemType) getComponent();
    }

    protected void init() {
        blocks = new HashMap<>();
        connections = new ArrayList<>();
        clockdomains = new ArrayList<>();
        // Interface blocks keyed by component name. This map is used only while signals are
        // resolved and is then discarded.
        Map<String, InterfaceBlock> interfaceBlocks = new HashMap<>();
        for (Block b : getSystem().getBlock()) {
            ComponentType c = (ComponentType) b.getChoiceValue();
            ISimulinkBlock block = SimulinkFactory.createBlock(c, this);
            // 1 is the interface component type
            if (c.getType().getType() == 1) {
                // keep a link to the original interface block in here somewhere so that we
                // can connect to its top level pin and know about the clockdomain of that top level pin
                InterfaceBlock interfaceBlock = (InterfaceBlock) block;
                // The inner IO blocks become reachable by their own names, so a signal can end
                // directly on one of them.
                for (IOBlock subcomponent : interfaceBlock.getLibraryBlocks()) {
                    blocks.put(subcomponent.getName(), subcomponent);
                }
                interfaceBlocks.put(c.getName(), interfaceBlock);
            }
            // The interface block is put after its IO blocks, so if one of them shares its name,
            // the interface block wins.
            blocks.put(block.getName(), block);
        }


        // Signals are resolved only after every block exists, so a signal can refer to a block
        // that appears later in the element.
        for (Signal s : getSystem().getSignal()) {
            Src src = s.getSrc();
            ISimulinkPort srcPort = findPort(src.getBlock(), src.getPort(), interfaceBlocks);
            Dst dst = s.getDst();
            ISimulinkPort dstPort = findPort(dst.getBlock(), dst.getPort(), interfaceBlocks);
            // The non-short-circuit | still tests both results, and both lookups have already run.
            // An unresolved end is reported on stderr and that signal is dropped instead of
            // failing construction.
            if (srcPort == null | dstPort == null) {
                System.err.println("Invalid connection from " + src.getBlock() + ":" + src.getPort() + " to " + dst.getBlock() + ":" + dst.getPort());
            } else {
                connections.add(new SimulinkConnection(srcPort, dstPort));
            }
        }
        for (Clockdomain clk : getSystem().getClockdomain()) {
            clockdomains.add(new SimulinkClockDomain(clk));
        }
    }

    /**
     * Interface names are checked first, so a signal that names an interface block goes through
     * InterfaceBlock.getPort even when the blocks map holds the same name. Otherwise the name is
     * looked up in blocks, and null is returned if either the block or the port is missing.
     */
    private ISimulinkPort findPort(String block, String port, Map<String, InterfaceBlock> interfaceBlocks) {
        if (interfaceBlocks.containsKey(block)) {
            return interfaceBlocks.get(block).getPort(port);
        } else {
            ISimulinkBlock foundBlock = getBlockByName(block);
            if (foundBlock == null) {
                return null;
            }
            ISimulinkPort foundPort = foundBlock.getPort(port);
            if (foundPort == null) {
                return null;
            } else {
                return foundPort;
            }
        }

    }

    private ISimulinkBlock getBlockByName(String blockName) {
        return blocks.get(blockName);
    }

    @Override
    public Collection<ISimulinkBlock> getBlocks() {
        // Iteration order follows the HashMap, not the order of the blocks in the XML.
        return blocks.values();
    }

    @Override
    public Collection<ISimulinkConnection> getConnections() {
        return connections;
    }

    @Override
    public SimulinkBlockType getBlockType() {
        return SimulinkBlockType.SubSystem;
    }

    @Override
    public IVersion getVersion() {
        // A new DSPBuilderVersion is built on each call.
        return new DSPBuilderVersion();
    }

    @Override
    public Collection<ISimulinkClockDomain> getClockDomains() {
        return clockdomains;
    }
}
