package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUAction;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.util.Pair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A machine pass for building enable trees on the TTA module.
 * <p>
 * This pass attempts to eliminate as many enable signals as possible. In order
 * to prune an enable for a given FU from a given thread, the following criteria
 * must be satisfied:
 * <ol>
 * <li>For every thread in which an enable is pruned (ie. set to the acutal
 * constant '1'), every cycle on which that thread may stall must be an idle
 * cycle for the FU.</li>
 * <li>The length of all FU actions must be exactly 1</li>
 * </ol>
 */
public class EnableBuilder implements IMachinePass {

    /**
     * Enable building roles.
     */
    private static final ESocketRole[] enableRoles = new ESocketRole[] { ESocketRole.ENABLE, ESocketRole.STALL,
            ESocketRole.STALLNEXT, };

    /**
     * Information about a thread. Contains the stall cycles for the thread as a
     * whole, and idle cycles for each FU (so that they can be subtracted from
     * the stall cycles when testing for instance disables).
     */
    private class ThreadInfo {
        /**
         * Bit i is set when the thread may stall at pc i.
         */
        BitSet stallCycles = new BitSet();  // thread stall cycles
        /**
         * Keyed only by candidate FUs; a bit set at pc i means that FU idles on instruction i.
         */
        Map<TtaInstance, BitSet> idleCycles = new HashMap<TtaInstance, BitSet>();   // FU idle cycles
        
        public ThreadInfo(BitSet stallPcs) {
            stallCycles = stallPcs;
        }
    }
    
    private CuspLogger _log = CuspLogger.getLogger();
    
    /**
     * Filled from isLatencyOne; only these FUs get idle cycles recorded.
     */
    Set<TtaInstance> candidateFus = new HashSet<TtaInstance>(); // FUs whose enables may be eliminated
    /**
     * Threads with an unknown stall delay have no entry and so never get enables pruned.
     */
    Map<TtaThread, ThreadInfo> stallCycles = new LinkedHashMap<TtaThread, ThreadInfo>();   // stall cycles for all threads
    Set<Pair<TtaThread, TtaInstance>> noEnableInsts = new HashSet<Pair<TtaThread, TtaInstance>>();  // (thread, instance) pairs whose enables may be connected directly to 1
    private Map<Pair<TtaInstance, String>, TtaThread> portToThread = new HashMap<Pair<TtaInstance,String>, TtaThread>();
    
    /**
     * When on, reports an enable port of one FU instance driven from two different threads.
     */
    private boolean errorOnEnableThreadConflict =
		    CuspProperties.getBool(EnableBuilder.class, "errorOnEnableThreadConflict", true);
    
    @Override
    public void runPass(TtaModule module) {
        
        // Find all FUs whose non-noop actions all have a length of one;
        // these are the candidates for enable pruning
        for (TtaInstance instance : module.getInstances()) {
            // With a one-cycle action, a stall on an idle cycle cannot cut off work already in
            // flight.
            if (isLatencyOne(instance))
                candidateFus.add(instance);
        }
        
        // Find all instruction PCs at which a thread may stall
        StallFindVisitor sfv = new StallFindVisitor();
        // Must run before the idle visitor, which looks up each thread's ThreadInfo and skips
        // threads without one.
        sfv.visitModule(module);

        // Find all instruction PCs at which FU may be idle
        IdleFindVisitor ifv = new IdleFindVisitor();
        ifv.visitModule(module);

        // Iterate over all threads
        for (TtaThread thread : module.getThreads()) {
            // A null entry means a stall delay other than 0 or 1 was found, so nothing can be
            // pruned for this thread.
            ThreadInfo info = stallCycles.get(thread);

            // Output thread information
            if (info == null) {
                _log.fine("Thread \"" + thread.getThreadName() + "\" can stall on uncertain cycles");
                continue;
            }
            BitSet stalls = info.stallCycles;
            StringBuffer sb = new StringBuffer();
            sb.append("Thread \"").append(thread.getThreadName()).append("\" can stall when pc = {");
            // Starts at 0 without testing the bit; pc 0 is always set by StallFindVisitor, so it
            // is printed correctly.
            for (int i = 0; i >= 0; i = stalls.nextSetBit(i + 1))
                sb.append(i).append(",");
            // Safe because at least "{" and one number plus comma were appended.
            sb.setLength(sb.length() - 1); // last comma
            sb.append("} (of ").append(thread.getNumInstrs()).append(")");
            _log.fine(sb.toString());

            // Iterate over stall cycle map to find any FUs that do not require
            // an enable
            for (TtaInstance instance : info.idleCycles.keySet()) {

                BitSet idleCycles = info.idleCycles.get(instance);
                // Cloned so the thread's stall set stays intact for the next FU.
                BitSet s = (BitSet) stalls.clone();
                // Stall cycles left after removing idle ones, e.g. stalls {0,3,5} minus idles
                // {0,3,5,7} leaves nothing, so no enable is needed.
                s.andNot(idleCycles);

                // if every stall cycle is idle for this instance, we do not
                // need
                // a non-constant enable
                if (!s.isEmpty())
                    continue;

                _log.fine("No need for enable on " + instance.getName() + " (" + instance.getEntity().getName()
                        + ") in thread " + thread.getThreadName());
                // The instance is recorded together with the thread, so it gets constant '1' only
                // in the threads where every stall cycle is idle for it.
                noEnableInsts.add(new Pair<TtaThread, TtaInstance>(thread, instance));
            }
        }
        
        // Log or prune anything connected directly to '1'
        if (!noEnableInsts.isEmpty()) {
            // Clearing the set keeps the analysis log but connects every enable to the thread
            // enable.
            boolean doPruneEnables = CuspProperties.getBool(EnableBuilder.class, "pruneEnables", true);
            if (!doPruneEnables) {
                _log.fine("Enable pruning disabled by configuration option (all enables are connected)");
                noEnableInsts.clear();
            }
        }

        // Get constant builtins
        TtaSocket[] builtins = TtaModuleHelper.getBuiltinConstants(module);
        // Index 1 is used as the constant '1' that drives enables which never need to drop.
        TtaSocket builtinOne = builtins[1];

        // Get all sockets in each thread that are roles of interest
        Map<TtaThread,Set<TtaSocket>> socketsForThread = new LinkedHashMap<TtaThread, Set<TtaSocket>>();
        SocketToThreadBuilder tf = new SocketToThreadBuilder(socketsForThread, enableRoles, true);
        tf.visitModule(module);
        // Build up enable for each thread, and connect appropriate sockets
        List<TtaInstance> newInstances = new LinkedList<TtaInstance>(module.getInstances());
        List<TtaTransport> newTransports = new LinkedList<TtaTransport>(module.getTransports());
        AutoSocketMap socketMap = (AutoSocketMap)module.getAttachment(TtaModule.Info.SOCKMAP);
        IMachine machine = (IMachine)module.getAttachment(TtaModule.Info.MACHINE);
        
        FUEntity orEntity = FUEntity.find("@or");
        FUEntity norEntity = FUEntity.find("@nor");
        FUEntity delayEntity = FUEntity.find("@delay");
        
        for (Map.Entry<TtaThread, Set<TtaSocket>> entry : socketsForThread.entrySet()) {
        
            TtaThread thread = entry.getKey();
            Set<TtaSocket> socketSet = entry.getValue();
            
            // Find and filter the sockets that we need to drive the enables with
            List<TtaSocket> stalls = new ArrayList<TtaSocket>(socketSet.size());
            List<TtaSocket> stallNexts = new ArrayList<TtaSocket>(socketSet.size());
            
            for (TtaSocket sock : socketSet) {
                int roles = tf.getRoles(sock);
                // Roles are a bitmask indexed by ESocketRole ordinal.
                if ((roles & (1 << ESocketRole.STALL.ordinal())) != 0)
                    stalls.add(sock.getSubsock(ESocketRole.STALL));

                if ((roles & (1 << ESocketRole.STALLNEXT.ordinal())) != 0)
                    stallNexts.add(sock.getSubsock(ESocketRole.STALLNEXT));               
            }
            
            // Find the enable socket (NOR of STALL roles)
            TtaSocket threadEnable;
            // With no stall source the thread never stalls, so the enable is the constant.
            if (stalls.isEmpty() && stallNexts.isEmpty()) { 
                // Nothing stalls, always enable
                threadEnable = builtinOne;

            } else {
                
            	// If there are any 'stallnext' signals, we need to feed them into a delay
                if (!stallNexts.isEmpty()) {
                	
                	// Create the stallnext enable for the thread
                	String stallNextGate = thread.getPcName() + "_stallnext";
                    // OR of all stallnext sources, with one data input per source.
                    TtaInstance stallNext = new TtaInstance(stallNextGate, orEntity);
                    Map<String, String> generics = new HashMap<String, String>();
                    generics.put("INPUTS", Integer.toString(stallNexts.size()));
                    stallNext.setGenerics(generics);
                    newInstances.add(stallNext);
                    
                    IFUInstance enableGateFu = FUFactory.getFactory().newFu(stallNext.getEntity(), stallNext.getName(),
                            stallNext.getGenerics());
                    enableGateFu.setMachine(machine);
                    socketMap.addFu(stallNext, enableGateFu);
                    for (int i = 0; i < stallNexts.size(); i++)
                        newTransports.add(new TtaTransport(stallNext.getSocket("data" + i), stallNexts.get(i),
                                TtaTransport.Role.ENABLE));
                    
                    
                	// Create the delay between the 'stallnext' enable for the thread
                	// and the thread enable. The enable signal for the delay is
                	// connected to a constant '1' rather than the thread enable.
                	String stallDelayGate = thread.getPcName() + "_stalldelay";
                    // One-cycle delay turning a stall for the next cycle into a stall now; reset
                    // value 1 makes the thread stalled on the first cycle after reset.
                    TtaInstance stallDelay = new TtaInstance(stallDelayGate, delayEntity);
                    generics = new HashMap<String, String>();
                    generics.put("WIDTH", "1");
                    generics.put("RESET_VALUE", "1");
                    stallDelay.setGenerics(generics);
                    newInstances.add(stallDelay);
                    
                    IFUInstance stallDelayFu = FUFactory.getFactory().newFu(stallDelay.getEntity(), stallDelay.getName(),
                    		stallDelay.getGenerics());
                    stallDelayFu.setMachine(machine);
                    socketMap.addFu(stallDelay, stallDelayFu);
                    
                    newTransports.add(new TtaTransport(stallDelay.getSocket("data"), stallNext.getSocket("q"), TtaTransport.Role.ENABLE));
                    // The delay's own enable is tied to '1' because gating it with the thread
                    // enable would hold the delayed stall once the thread stalls.
                    newTransports.add(new TtaTransport(stallDelay.getSocket("data").getSubsock(ESocketRole.ENABLE), builtinOne, TtaTransport.Role.ENABLE));
                    
                    // add delay output to stalls list
                    stalls.add(stallDelay.getSocket("q"));
                	
                }

                // Create the enable for the thread (NOR of STALL roles)
                String enableGateName = thread.getPcName() + "_enable";
                // Enable is high only when no stall input is active, so NOR gives the thread
                // enable.
                TtaInstance enableGate = new TtaInstance(enableGateName, norEntity);
                Map<String, String> generics = new HashMap<String, String>();
                generics.put("INPUTS", Integer.toString(stalls.size()));
                enableGate.setGenerics(generics);
                newInstances.add(enableGate);
                IFUInstance enableGateFu = FUFactory.getFactory().newFu(enableGate.getEntity(), enableGate.getName(),
                        enableGate.getGenerics());
                enableGateFu.setMachine(machine);
                socketMap.addFu(enableGate, enableGateFu);
                for (int i = 0; i < stalls.size(); i++)
                    newTransports.add(new TtaTransport(enableGate.getSocket("data" + i), stalls.get(i),
                            TtaTransport.Role.ENABLE));
 

                threadEnable = enableGate.getSocket("q");
            }

            thread.setEnableSock(threadEnable);
            
            // Connect all enables
            for (TtaSocket sock : socketSet) {
                // Only sockets that carry an ENABLE role are wired; STALL-only sockets were
                // consumed above.
                if ((tf.getRoles(sock) & (1 << ESocketRole.ENABLE.ordinal())) == 0)
                    continue;
                TtaInstance sockInstance = sock.getInstance();
                // Pruned instances get constant '1'; all others follow the thread's stall state.
                TtaSocket enable = noEnableInsts.contains(new Pair<TtaThread, TtaInstance>(thread, sockInstance)) ? builtinOne : threadEnable;
                newTransports.add(new TtaTransport(sock.getSubsock(ESocketRole.ENABLE), enable, TtaTransport.Role.ENABLE));

		// The first thread seen for a port is recorded; a later, different thread is logged as
		// severe without stopping the pass.
		if (errorOnEnableThreadConflict) {
			String portName = sock.getSocket().getPortName(ESocketRole.ENABLE);
			Pair<TtaInstance, String> port = new Pair<TtaInstance, String>(sockInstance, portName);
			TtaThread portThread = portToThread.get(port);
			if (portThread == null) {
				portToThread.put(port, thread);
			} else {
				if (portThread != thread) {
					_log.severe("Port " + portName + " of FU " + sockInstance
							+ " is accessed by more than one thread ("
							+ thread.getThreadName() + ", " + portThread.getThreadName() + ")");
				}
			}
		}

            }
        }
                
        // Update TTA with new enables
        module.setInstances(newInstances);
        module.setTransports(newTransports);
    }

    /**
     * Determine if the given {@code TtaInstance} has at least one non-noop
     * action and every non-noop action has a length of exactly 1.
     */
    private boolean isLatencyOne(TtaInstance instance) {
        FUEntity entity = instance.getEntity();
        boolean hasActions = false;
        // Noop actions are ignored; an entity with only noops is not a candidate.
        for (FUAction action : entity.getActions()) {
            if (!action.isNoop()) {
                String len = action.getLength();
                try {
                    // The length can be an expression over generics; one that fails to evaluate or
                    // is not an integer disqualifies the FU.
                    int length = Integer.parseInt(CuspMiniEval.eval(len, instance.getGenerics()));
                    if (length != 1)
                        return false;
                } catch (CuspInternalError e) {
                    return false;
                } catch (NumberFormatException e) {
                    return false;
                }
                hasActions = true;
            }
        }
        return hasActions;
    }
    
    private class StallFindVisitor extends MovVisitor {

        private BitSet stallPcs;
        boolean stallPruneSafe;
        private int pc;
        private int blockStartPc;
        private boolean foundStall;
        private boolean foundDelayStall;
        
        @Override
        public void visitSubProgram(TtaThread thread) {

            // Instance state is reset per thread; the visitor reuses these fields across threads.
            stallPcs = new BitSet(thread.getNumInstrs());
            
            // The first instruction is always treated as a stall cycle
            stallPcs.set(0);
            // Set false by checkSocket when any socket has a stall delay other than 0 or 1.
            stallPruneSafe = true;
            super.visitSubProgram(thread);

            // If it is unsafe to prune, we don't mark the thread as having
            // an entry in 'stallCycles'
            if (stallPruneSafe)
                stallCycles.put(thread, new ThreadInfo(stallPcs));

        }
        
        @Override
        public void visitOverlay(TtaOverlay overlay) {
            // overlay approach means pc is not linear within sub-program
            pc = 0;
            super.visitOverlay(overlay);
        }
        
        @Override
        public void visitBasicBlock(TtaBasicBlock basicBlock) {
        	// Remembered so a delayed stall can be charged back to the start of the block.
        	blockStartPc = pc;
        	super.visitBasicBlock(basicBlock);
        }
        
        @Override
        public void visitOpDecl(OpDecl opDecl) {
            // Reset per instruction so flags describe only this op's sockets.
            foundStall = false;
            foundDelayStall = false;
            super.visitOpDecl(opDecl);
            if (foundStall)
            	stallPcs.set(pc);
            if (foundDelayStall) {
            	// A delayed stall may take effect at the start of the block,
            	// at this instruction or at the next one
            	stallPcs.set(blockStartPc);
            	stallPcs.set(pc);
            	stallPcs.set(pc+1);
            }
            // Incremented after marking, so pc is the index of the instruction just visited.
            pc++;
        }

        @Override
        public void visitCmov(OpPartCmov mov) {
            checkSocket(mov.getCondSource());
            checkSocket(mov.getSource());
            checkSocket(mov.getTarget());
        }

        @Override
        public void visitMov(OpPartMov mov) {
            checkSocket(mov.getSource());
            checkSocket(mov.getTarget());

        }
        
        private void checkSocket(TtaSocket socket) {
            
            FUEntity entity = socket.getInstance().getEntity();
            FUSocket sock = entity.findSocket(socket.getSockName());
            // Only sockets with a stall signal affect the thread; the delay says when the stall
            // takes effect.
            if (sock.getStallName() != null) {
            	int stallDelay = sock.getStallDelay();
            	if (stallDelay == 0) 
            		foundStall = true;
            	else if (stallDelay == 1)
            		foundDelayStall = true;
            	else
                    stallPruneSafe = false;
            }
        }

    }
    
    private class IdleFindVisitor extends MovVisitor {

        private ThreadInfo info;
        private int pc;
        
        @Override
        public void visitSubProgram(TtaThread thread) {
            // Threads which have no entry in the stall cycle map cannot
            // safely be analysed.
            info = stallCycles.get(thread);
            // Skipping the visit leaves such threads with no idle data, matching the missing stall
            // entry.
            if (info != null)
                super.visitSubProgram(thread);
        }

        @Override
        public void visitOverlay(TtaOverlay overlay) {
            // overlay approach means pc is not linear within sub-program
            pc = 0;
            super.visitOverlay(overlay);
        }
        
        @Override
        public void visitOpDecl(OpDecl opDecl) {
            super.visitOpDecl(opDecl);
            // Counted after the parts so every idle in this op is recorded at the same pc.
            pc++;
        }

        @Override
        public void visitIdle(OpPartIdle idle) {

            TtaSocket socket = idle.getTarget();
            TtaInstance instance = socket.getInstance();
            
            // not interested in this FU
            if (!candidateFus.contains(instance))
                return;
            
            BitSet idleCycles = info.idleCycles.get(instance);
            // The map is filled lazily, so FUs that never idle in the thread have no entry and are
            // never pruned there.
            if (idleCycles == null) {
                idleCycles = new BitSet();
                info.idleCycles.put(instance, idleCycles);
            }
            
            idleCycles.set(pc);
        }
  
    }
}
