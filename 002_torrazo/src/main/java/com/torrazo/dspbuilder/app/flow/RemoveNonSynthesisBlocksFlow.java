/*
 * Marks and sweeps a hierarchical module graph, keeping only synthesizable logic reachable from
 * exported ports. visitSystem resets the shared sets and queue, collects the exported non-virtual
 * ports at any depth, and seeds a breadth-first walk from each port's inner connection point.
 * WorkItems drive visitBlock, which marks blocks undeletable, crosses subsystem borders in both
 * directions and queues further points through followConnection. A connection is kept only when
 * both of its ends are synthesizable. After the queue drains, deleteUnvisitedBlocks removes
 * everything unmarked at every level, except clock blocks, PLL blocks and connections that touch a
 * PLL.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.graph.annotation.Annotation;
import com.torrazo.dspbuilder.graph.annotation.AnnotationManager;
import com.torrazo.dspbuilder.knownblocks.ClockBlock;
import com.torrazo.dspbuilder.knownblocks.KnownBlocks;
import com.torrazo.dspbuilder.knownblocks.PllBlock;
import com.torrazo.dspbuilder.knownblocks.PortType;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/*
 * Remove the blocks that are not synthesisable. A synthesisable block could have non-synthesisable
 * blocks connected to it (such as scopes, from blocks, and display statements). This flow will find all of the
 * synthesisable blocks reachable from the exported ports and delete all other blocks and connections. Clock and
 * PLL blocks, and connections to PLL blocks, are always kept. Virtual PortTypes are treated as not synthesisable.
 */

class RemoveNonSynthesisBlocksFlow extends AbstractBlockFlow
{

    /**
     * A module with no annotation counts as synthesizable; only an explicit false excludes it. A
     * virtual port is excluded regardless of this annotation.
     */
    public static final Annotation<Boolean> IS_SYNTHESIZABLE = new Annotation<>(Boolean.class);
    /**
     * Leaf modules already expanded, plus the exported ports. These are hash sets, so add returns
     * false on a repeat, and visitBlock relies on that to expand each leaf once.
     */
    private Collection<IModule> visitedBlocks;
    private Collection<IModule> undeletableBlocks;
    private Collection<IConnection> undeletableConnections;
    /**
     * Every connection examined, whether or not it is kept; this stops any connection being queued
     * twice.
     */
    private Collection<IConnection> visitedConnections;
    /**
     * FIFO queue of pending visits, which makes the walk breadth-first and avoids deep recursion
     * on long signal chains.
     */
    private Queue<WorkItem> workQueue;

    /**
     * A deferred visit of one connection point within the system that owns it. fromSynthBlock
     * records whether the side it was reached from was synthesizable.
     */
    public class WorkItem
    {
        IConnectionPoint cp;
        IMutableModuleSystem parent;
        boolean fromSynthBlock;

        WorkItem(IConnectionPoint cp, IMutableModuleSystem parent, boolean fromSynthBlock)
        {
            this.cp = cp;
            this.parent = parent;
            this.fromSynthBlock = fromSynthBlock;
        }

        void doWork() throws FlowInterruptedException
        {
            visitBlock(cp, parent, fromSynthBlock);
        }
    }


    /**
     * visitBlock may enqueue further items while the loop runs, so it continues until those items
     * are drained as well.
     */
    private void doWorkInQueue() throws FlowInterruptedException
    {
        while (!workQueue.isEmpty())
        {
            workQueue.poll().doWork();
        }
    }

    /*
    Visit the system
     */

    @Override
    protected void visitSystem(IModule systemModule) throws FlowInterruptedException
    {

        // All walk state is recreated on each call, so marks from an earlier system never carry
        // over.
        IMutableModuleSystem system = systemModule.getExtension(IMutableModuleSystem.class);
        visitedBlocks = new HashSet<>();
        // Start walking from the exported ports, tracking all undeletable blocks and connections
        // on the way. Then when finished, delete all blocks/connections not in the undeletable lists.
        visitedConnections = new HashSet<>();
        undeletableConnections = new HashSet<>();
        undeletableBlocks = new HashSet<>();
        workQueue = new ArrayDeque<>();


        Collection<IModule> portBlocks = new LinkedList<>();
        // Crawl through the whole design to find all the exported, non-virtual PortTypes.
        addExportedIOBlocks(system, portBlocks);

        for (IModule module : portBlocks)
        {
            // The port's connections live in its parent's system, so the walk is seeded there
            // rather than in the top-level system.
            IModule parent = AnnotationManager.getAnnotationMap(module).getAnnotation(SystemGraphBuilderFlow.PARENT_MODULE);
            IMutableModuleSystem parentSystem = parent.getExtension(IMutableModuleSystem.class);
            PortType portType = KnownBlocks.createWrapper(PortType.class, module);
            // An input port drives the design from its output point, and an output port is fed
            // through its input point. Both are seeded as coming from a synthesizable block. Any
            // other direction interrupts the flow.
            if (portType.getType() == IPort.Direction.Input)
            {
                IConnectionPoint cp = portType.getOutputPoint();
                followConnection(cp, true, parentSystem);
            } else if (portType.getType() == IPort.Direction.Output)
            {
                IConnectionPoint cp = portType.getInputPoint();
                followConnection(cp, true, parentSystem);
            } else
            {
                interrupt();
            }

        }
        // The queue is drained only after every port has been seeded, and the sweep runs only
        // after the walk has finished.
        doWorkInQueue();
        deleteUnvisitedBlocks(system);

    }

    /**
     * Recurses into hierarchical modules but not into ports. Each qualifying port is added to
     * visitedBlocks, so reaching it again later is not treated as a first visit, and it is marked
     * undeletable together with all its ancestors.
     */
    private void addExportedIOBlocks(IMutableModuleSystem system, Collection<IModule> portBlocks)
    {
        for (IModule module : system.getModules())
        {
            if (KnownBlocks.isInstance(PortType.class, module))
            {
                PortType portType = KnownBlocks.createWrapper(PortType.class, module);
                if (portType.isExported() && !portType.isVirtual())
                {
                    portBlocks.add(module);
                    visitedBlocks.add(module);
                    addUndeletableBlock(module);
                }
            } else
            {
                if (module.hasExtension(IMutableModuleSystem.class))
                {
                    IMutableModuleSystem subsystem = module.getExtension(IMutableModuleSystem.class);
                    addExportedIOBlocks(subsystem, portBlocks);
                }
            }

        }
    }

    /**
     * Module and connection lists are copied before the loops because removal changes the system
     * being iterated. Modules are swept first, then connections, and then only the surviving
     * subsystems are recursed into. An unmarked connection survives if either of its end modules
     * is a PllBlock.
     */
    private void deleteUnvisitedBlocks(IMutableModuleSystem system)
    {
        Collection<IModule> modules = new ArrayList<>();
        modules.addAll(system.getModules());
        for (IModule module : modules)
        {
            if (!undeletableBlocks.contains(module) && !KnownBlocks.isInstance(ClockBlock.class, module)
                    && !KnownBlocks.isInstance(PllBlock.class, module))
            {
                system.removeModule(module);
            }
        }
        Collection<IConnection> connections = new ArrayList<>();
        connections.addAll(system.getConnections());
        for (IConnection connection : connections)
        {
            if (!undeletableConnections.contains(connection))
            {
                IModule srcModule = connection.getStart().getModule();
                IModule dstModule = connection.getEnd().getModule();
                if (!KnownBlocks.isInstance(PllBlock.class, srcModule) && !KnownBlocks.isInstance(PllBlock.class, dstModule))
                {
                    system.removeConnection(connection);
                }
            }
        }

        for (IModule module: system.getModules())
        {
            if (module.hasExtension(IMutableModuleSystem.class))
            {
                IMutableModuleSystem subsystem = module.getExtension(IMutableModuleSystem.class);
                deleteUnvisitedBlocks(subsystem);
            }
        }

    }

    /*
    Visit all the unvisited connections attached to this connection point. Mark the connections as undeletable or not.
    Add the far ends to the visit queue
     */

    private void followConnection(IConnectionPoint cp, boolean fromSynthBlock, IMutableModuleSystem parent) throws FlowInterruptedException
    {

        // Scans every connection of the system and matches endpoints by identity. For each
        // unvisited connection attached to cp, it marks the connection visited and queues the far
        // end in the same system.
        for (IConnection connection : parent.getConnections())
        {
            IConnectionPoint otherCp = null;
            if (connection.getStart() == cp)
            {
                otherCp = connection.getEnd();
            } else if (connection.getEnd() == cp)
            {
                otherCp = connection.getStart();
            }
            if (otherCp != null && !visitedConnections.contains(connection))
            {
                validateConnectionDirection(fromSynthBlock, otherCp, connection);
                workQueue.add(new WorkItem(otherCp, parent, fromSynthBlock));
            }
        }
    }


    /**
     * Marks the connection visited, and also keeps it only when it leaves a synthesizable side and
     * arrives at a synthesizable module. For example, an edge from an adder to a block annotated
     * false is visited but not kept, so the sweep deletes it, and the walk stops at that block.
     */
    private void validateConnectionDirection(boolean fromSynthBlock, IConnectionPoint dstCp, IConnection connection) throws FlowInterruptedException
    {

        IModule dstModule = dstCp.getModule();
        boolean toSynthesizable = moduleIsSynthesizable(dstModule);
        visitedConnections.add(connection);
        if (toSynthesizable && fromSynthBlock)
        {
            undeletableConnections.add(connection);
        }
    }

    /**
     * null gives true and TRUE gives true, while FALSE gives false; a virtual PortType then forces
     * false in every case.
     */
    private boolean moduleIsSynthesizable(IModule module)
    {
        Boolean synthesizableAnnotation = AnnotationManager.getAnnotationMap(module).getAnnotation(IS_SYNTHESIZABLE);
        boolean synthesizable = synthesizableAnnotation == null || synthesizableAnnotation;
        synthesizable &= !isVirtualPort(module);
        return synthesizable;
    }

    /*
    Mark a block as visited and mark the connections attached to it. Visit all connections attached to it as well.
     */
    private void visitBlock(IConnectionPoint cp, IMutableModuleSystem parent, boolean fromSynthBlock) throws FlowInterruptedException
    {
        // A hierarchical module is marked undeletable, and the walk passes inward: the border map
        // holds inner points as keys and outer points as values, so each inner point whose outer
        // point is cp is queued in the subsystem. A leaf module is checked before it is marked
        // visited, so a non-synthesizable block is rejected again each time it is reached. A
        // virtual port is recorded as visited but is neither kept nor expanded.
        IModule module = cp.getModule();
        if (module.hasExtension(IMutableModuleSystem.class))
        {
            addUndeletableBlock(module);
            IMutableModuleSystem system = module.getExtension(IMutableModuleSystem.class);
            // The outside connection point leads to some internal connection point.
            Map<IConnectionPoint, IConnectionPoint> externalPortMap = system.getBorderConnectionPointMap();
            for (Map.Entry<IConnectionPoint, IConnectionPoint> entry : externalPortMap.entrySet())
            {
                // The entry map is inside to outside (key, value)
                if (entry.getValue() == cp)
                {
                    // Follow this inner connection
                    IConnectionPoint internalCp = entry.getKey();
                    workQueue.add(new WorkItem(internalCp, system, fromSynthBlock));
                }
            }

        } else
        {
            boolean currentBlockSynthesizable = moduleIsSynthesizable(module);
            boolean isVirtualPort = isVirtualPort(module);

            if (!currentBlockSynthesizable)
            {
                return;
            }
            boolean firstVisit = visitedBlocks.add(module);
            if (!firstVisit)
            {
                return;
            }
            if (isVirtualPort)
            {
                // Do not follow connections from a virtual port
                return;
            }
            if (currentBlockSynthesizable)
            {
                addUndeletableBlock(module);
            }

            // Each connection touching this module is followed from the attached point, in the
            // parent system; followConnection skips connections that have already been visited.
            for (IConnection connection : parent.getConnections())
            {
                if (connection.getStart().getModule() == module)
                {
                    followConnection(connection.getStart(), currentBlockSynthesizable, parent);
                }
                else if (connection.getEnd().getModule() == module)
                {
                    if(currentBlockSynthesizable)
                    {
                        followConnection(connection.getEnd(), currentBlockSynthesizable, parent);
                    }
                }
            }

            // A leaf point that is also a border point of its system maps to an outer point. That
            // outer point is followed in the grandparent system, which is found through the parent
            // system's PARENT_MODULE annotation. With no such annotation, as at top level, there
            // is nothing further to follow.
            Map<IConnectionPoint, IConnectionPoint> externalPortMap = parent.getBorderConnectionPointMap();
            for (IConnectionPoint otherCp : module.getConnectionPoints())
            {
                IConnectionPoint externalCp = externalPortMap.get(otherCp);
                if (externalCp != null)
                {
                    IModule grandparent = AnnotationManager.getAnnotationMap(parent).getAnnotation(SystemGraphBuilderFlow.PARENT_MODULE);
                    if (grandparent != null)
                    {
                        IMutableModuleSystem grandparentSystem = grandparent.getExtension(IMutableModuleSystem.class);
                        // Follow the connection on the outside of the parent system.
                        followConnection(externalCp, fromSynthBlock, grandparentSystem);
                    }
                }
            }
        }

    }

    /*
    Return true if this PortType is a virtual port type
     */
    private boolean isVirtualPort(IModule module)
    {
        // Any module that is not a PortType reports false.
        boolean virtualPort = false;
        if (KnownBlocks.isInstance(PortType.class, module))
        {
            PortType portType = KnownBlocks.createWrapper(PortType.class, module);
            virtualPort = portType.isVirtual();
        }
        return virtualPort;
    }

    /**
     * The sweep edits systems in place inside visitSystem, so the module is returned unchanged.
     */
    @Override
    protected IModule endFlow(IModule result)
    {
        return result;
    }

    @Override
    protected void startFlow(IModule start)
    {
    }

    /**
     * Left empty because visitSystem performs its own traversal and marking.
     */
    @Override
    protected void visitBlock(IModule child, IModule parent)
    {


    }

    @Override
    protected void visitConnection(IConnection connection, IModule parent)
    {

    }

    /**
     * Add a block to the list of un-deletable blocks list. Will recurse up through the parent to report un-deletable parents.
     *
     * @param block Module to be marked as undeletable
     */
    private void addUndeletableBlock(IModule block)
    {

        // Also marks every ancestor found through PARENT_MODULE, so a kept leaf keeps its
        // enclosing subsystems. For a leaf inside B inside A, the call adds the leaf, then B, then
        // A. The recursion stops at the top level, or at an ancestor already marked, whose own
        // ancestors were therefore marked before it.
        undeletableBlocks.add(block);
        IModule parent = AnnotationManager.getAnnotationMap(block).getAnnotation(SystemGraphBuilderFlow.PARENT_MODULE);
        if (parent != null && !undeletableBlocks.contains(parent))
        {
            addUndeletableBlock(parent);
        }
    }


}
