/*
 * Draws a module's socket wiring as a graph through abstract node, link and subgraph callbacks
 * that subclasses turn into output. doDump first runs SocketSortVisitor over the module's moves to
 * fill the shared maps: per-thread sockets and instances, destination-to-sources transports, and
 * mux constant names. It then writes a dataflow cluster with one sub-cluster per thread, the
 * connections, and separate enable and trigger clusters. Links are coloured and labelled from a
 * per-socket slack map, with the most negative slacks getting the strongest colours.
 */
package com.torrazo.etc.cusp.synth.output.movs.io;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.model.ESocketRole;
import com.torrazo.etc.tta.passes.TtaModuleHelper;
import com.torrazo.etc.util.NameDecorator;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This code is used to dump the connection information in a
 * TtaModule as a graph.  This class
 * deals with classifying and grouping information.  Subclasses
 * deal with producing the dump.
 * 
 */

public abstract class DumpModuleWiring {
	
	/**
	 * Per-thread grouping built by SocketSortVisitor: the instances used only by this thread and
	 * the non-constant sockets its moves touch, with trigger sockets and sockets having stall,
	 * stall-next or enable ports also sorted into their own sets.
	 */
	static class ThreadInfo {
		Set<TtaInstance> instances = new HashSet<TtaInstance>();
		Set<TtaSocket> sockets = new HashSet<TtaSocket>();
		Set<TtaSocket> triggers = new HashSet<TtaSocket>();
		Set<TtaSocket> stalls = new HashSet<TtaSocket>();
		Set<TtaSocket> stallnexts = new HashSet<TtaSocket>();
		Set<TtaSocket> enables = new HashSet<TtaSocket>();
	}
	
	/**
	 * Slack per socket, printed on links as value/1000 ns with three decimals; never null after
	 * construction.
	 */
	private Map<TtaSocket, Integer> slackMap;
	/**
	 * Colour rank of each negative slack, 0 for the most negative; non-negative slacks have no
	 * entry and so get no colour.
	 */
	private Map<Integer, Integer> slackRank;
	/**
	 * Most negative slack in slackMap and the base of the percentage shown on links; stays 0 when
	 * no slack is negative.
	 */
	private int worstSlack;
	private NameDecorator decorator;
	private String subDec;
	/**
	 * Counter for constant node names, reset to 1 per dump so each call of makeConstantName gives
	 * a new name.
	 */
	private int unique;
	private Map<TtaThread,ThreadInfo> socketsForThread;
	/**
	 * Instances used by more than one thread, plus IO instances used by none; drawn without a
	 * thread cluster of their own.
	 */
	private ThreadInfo multiThread;
	private Map<TtaInstance,TtaThread> threadForInstance;
	/**
	 * Each destination socket mapped to all sockets moved into it; more than one source means a
	 * mux node is drawn for it.
	 */
	private Map<TtaSocket,Set<TtaSocket>> transports;
	/**
	 * Condition socket recorded for plain moves, taken from index 1 of the module's builtin
	 * constants.
	 */
	private TtaSocket builtinOne;
	private boolean isSplit;
	/**
	 * Names of the constant point nodes for each mux instance, keyed by the constant source
	 * socket.
	 */
	private Map<TtaInstance, Map<TtaSocket, String>> muxConstants;
	
	/**
	 * A null slack map is treated as empty, so lookups need no null check and no link gets a slack
	 * label.
	 */
	protected DumpModuleWiring (Map<TtaSocket, Integer> slackMap, boolean isSplit) {
		if (slackMap == null)
			slackMap = Collections.emptyMap();
		this.slackMap = slackMap;
		this.isSplit = isSplit;
		calcSlackRanks();
	}
	
	/**
	 * Calculate mapping from slack to colour.
	 */
	private void calcSlackRanks () {
		// Only negative slacks become keys. Example: slacks {-1200, -500, 300} give -1200→0 and
		// -500→1, because the TreeMap iterates keys in ascending order; 300 gets no entry.
		slackRank = new TreeMap<Integer, Integer>();
		for (Integer slack : slackMap.values()) {
			if (slack < 0) {
				slackRank.put(slack, -1);
			}
		}
		int colour = 0;
		for (Integer slack : slackRank.keySet()) {
			slackRank.put(slack, colour++);
		}
		if (!slackRank.isEmpty()) {
			// The first key of the ascending map is the most negative slack.
			worstSlack = slackRank.keySet().iterator().next();
		}
	}
	
	/**
	 * Dump a module into a file.
	 */
	
	protected void doDump (TtaModule module, String outputName) {
		startFile(outputName + " wiring");
		
		// A new decorator and constant counter per dump, so naming starts over for each output.
		decorator = new NameDecorator(true);
		
		unique = 1;
		multiThread = new ThreadInfo();
		
		TtaSocket[] builtins = TtaModuleHelper.getBuiltinConstants(module);
		builtinOne = builtins[1];
		
		// The visitor fills socketsForThread, transports and muxConstants, which every later step
		// reads, so it must run before any drawing.
		SocketSortVisitor sv = new SocketSortVisitor();
		sv.visitModule(module);
		
		startSubgraph("cluster_dataflow", "green", 
				"Dataflow (sockets driven from constant values have been omitted)");
		subDec = "";
		
		// Per-thread clusters come first, then the instances shared by threads or used by none.
		for (TtaThread thread : module.getThreads()) {
			String threadName = thread.getThreadName();
			writeThreadInstances(socketsForThread.get(thread), threadName, module);
		}
		writeThreadInstances(multiThread, null, module);
		
		/*
		 * Render connections.
		 */
		printComment("connections");
		
		// Each destination is drawn once: a direct link for a single source, or links through a
		// mux node for several.
		for (TtaSocket dest : transports.keySet()) {
			Collection<TtaSocket> sources = transports.get(dest);
			
			String destSockName = dest.getSockName();
			if (dest.getRole() != null)
				destSockName = destSockName + "`" + dest.getRole().toString().toLowerCase();
		
			if (sources.size() == 1) {
				TtaSocket source = sources.iterator().next();
				TtaInstance destInstance = dest.getInstance();
				// Single-source links touching a @muxzeroone instance are skipped, matching
				// writeThreadInstances, which draws no node for those instances.
				if (source.getInstance().getEntity().getName().equals("@muxzeroone")
						  || destInstance.getEntity().getName().equals("@muxzeroone")) {
					continue;
				}
				// A constant source is drawn only when it feeds a mux that has a named constant
				// point for it, as a grey link labelled with its value.
				if (!source.isConstant()) {
					writeLink(dest, source);
				} else {
					if (muxConstants.containsKey(destInstance)) {
						String destName = decorator.decorate(destInstance.getName() + subDec);
						String constantName = muxConstants.get(destInstance).get(source);
						if (constantName != null) {
							BigInteger value = source.getConstantValue();
							writeLink(constantName, destName, value.toString(), "grey", true);
						}
					}
				}
			} else {
				// Non-constant sources link into the mux node and the mux node links to the
				// destination; constant sources were already linked to the mux in
				// writeThreadInstances.
				String muxName = muxName(dest);
				for (TtaSocket source : sources) {
					if (!source.isConstant()) {
						writeLink(muxName, source);
					}
				}
				writeLink(dest, muxName);
			}
		}
		endSubgraph();
		
		// Each later cluster sets its own subDec, so its nodes do not merge with the dataflow
		// ones.
		writeEnables(module);
		writeFields(module);
		endFile();
	}
	
	/**
	 * Draws each instance at either end of an ENABLE transport in its own cluster, then one light
	 * link per source of each such transport.
	 */
	private void writeEnables (TtaModule module) {
		startSubgraph("cluster_enables", "blue", "Enables");
		subDec = "@_e";
		
		// Insertion-ordered sets keep each instance written once, in the order it is first met.
		Set<TtaInstance> triggerInsts = new LinkedHashSet<TtaInstance>();
		Set<TtaInstance> muxInstances = new LinkedHashSet<TtaInstance>();
		for (TtaTransport transport : module.getTransports()) {
			if (transport.getRole() == TtaTransport.Role.ENABLE) {
				TtaInstance destInst = transport.getDest().getInstance();
				triggerInsts.add(destInst);
				for (TtaSocket source : transport.getSources()) {
					triggerInsts.add(source.getInstance());
				}
				if (isMux(destInst)) {
					muxInstances.add(destInst);
				}
			}
		}
		
		for (TtaInstance instance : triggerInsts) {
			writeInstance(instance);
		}
		
		for (TtaTransport transport : module.getTransports()) {
			if (transport.getRole() == TtaTransport.Role.ENABLE) {
				TtaSocket dest = transport.getDest();
				for (TtaSocket source : transport.getSources()) {
					writeLink(dest, source, false);
				}
			}
		}
		
		endSubgraph();
	}

	/**
	 * Draws FIELD transports in the triggers cluster, together with any transport fed by a mux
	 * that is itself the destination of a FIELD transport, so the field value is followed through
	 * the mux to its consumer.
	 */
	private void writeFields (TtaModule module) {
		startSubgraph("cluster_triggers", "brown", "Triggers");
		subDec = "@_t";
		
		Set<TtaInstance> triggerInsts = new LinkedHashSet<TtaInstance>();
		Set<TtaInstance> muxInstances = new LinkedHashSet<TtaInstance>();
		for (TtaTransport transport : module.getTransports()) {
			if (transport.getRole() == TtaTransport.Role.FIELD) {
				TtaInstance destInst = transport.getDest().getInstance();
				triggerInsts.add(destInst);
				for (TtaSocket source : transport.getSources()) {
					triggerInsts.add(source.getInstance());
				}
				if (isMux(destInst)) {
					muxInstances.add(destInst);
				}
			}
		}
		
		Set<TtaTransport> muxTransports = new HashSet<TtaTransport>();
		for (TtaTransport transport : module.getTransports()) {
			for (TtaSocket source : transport.getSources()) {
				if (muxInstances.contains(source.getInstance())) {
					TtaInstance destInst = transport.getDest().getInstance();
					triggerInsts.add(destInst);
					muxTransports.add(transport);
				}
			}
		}
		
		// Each thread's decoder instance, looked up by name; links into a decoder are drawn heavy,
		// all other links in this cluster light.
		Set<TtaInstance> decoders = new HashSet<TtaInstance>();
		for (TtaThread thread : module.getThreads()) {
			decoders.add(module.findInstance(thread.getDecoderName()));
		}
		
		for (TtaInstance instance : triggerInsts) {
			writeInstance(instance);
		}
		
		for (TtaTransport transport : module.getTransports()) {
			if (transport.getRole() == TtaTransport.Role.FIELD || muxTransports.contains(transport)) {
				TtaSocket dest = transport.getDest();
				boolean heavy = decoders.contains(dest.getInstance());
				for (TtaSocket source : transport.getSources()) {
					writeLink(dest, source, heavy);
				}
			}
		}
		
		endSubgraph();
	}

	/**
	 * Writes one thread's instance and mux nodes, inside a named cluster when threadName is given;
	 * doDump passes null for multiThread, which is drawn at the dataflow cluster's top level.
	 */
	private void writeThreadInstances(ThreadInfo info, String threadName, TtaModule module) {
		Set<TtaInstance> instances = info.instances;
		
		if (threadName != null) {
			printComment(threadName);
			
			String clusterName = decorator.decorate("@cluster_dataflow_" + threadName);
			startSubgraph(clusterName, "green", threadName + " dataflow");
		}
		
		for (TtaInstance instance : instances) {
			// @muxzeroone instances get no node; doDump skips their links to match.
			if (instance.getEntity().getName().equals("@muxzeroone"))
				continue;
			writeInstance(instance);
			// A mux's constant points are drawn here so the constant links written in doDump have
			// nodes at both ends.
			writeInstanceConstants(instance);
		} 
	
		// Only destinations with several sources that this thread's moves touched get a mux node,
		// grouped with the destination instance.
		for (TtaSocket dest : transports.keySet()) {
			Collection<TtaSocket> sources = transports.get(dest);
			if (sources.size() <= 1) continue;
			if (!info.sockets.contains(dest)) continue;
			String muxName = muxName(dest);
			TtaInstance instance = dest.getInstance();
			addNode(muxName, "invtrapezium", "filled", "grey", "", null, instName(instance));
			for (TtaSocket source : sources) {
				// Each constant source gets a new point node, since constants are not drawn as
				// instances.
				if (source.isConstant()) {
					String constName = makeConstantName(source);
					writeConstant(constName);
					BigInteger value = source.getConstantValue();
					writeLink(constName, muxName, value.toString(), "grey", true);
				}
			}
		}
		
		if (threadName != null)
			endSubgraph();
	}
	
	protected abstract void addNode(String decoratedName, String shape, String style, String colour, String label, String attract, String group);
	private void writeConstant(String constName) {
		addNode(constName, "point", "filled", "grey", "", null, null);
	}
	/**
	 * Example: with unique at 3 the result is instName(instance) + "_3" and unique becomes 4.
	 */
	private String makeConstantName(TtaSocket source) {
		return instName(source.getInstance()) + "_" + unique++;
	}
	/**
	 * Muxes are plain grey inverted trapezia; other instances are rounded boxes, limegreen when
	 * the entity has interfaces, cyan when it has a clock, else skyblue, labelled with instance
	 * name, entity name and any debug string evaluated against the instance's generics.
	 */
	private void writeInstance(TtaInstance instance) {
		FUEntity entity = instance.getEntity();
		boolean isIo = entity.getIfaces().length > 0;
		
		boolean mux = isMux(instance); 
		if (mux) {
			addNode(instName(instance), "invtrapezium", "filled", "grey", "", null, null);
		} else {
			String style = "filled,rounded";
			String colour = isIo ? "limegreen" : entity.hasClock() ? "cyan" : "skyblue";
			String group = instName(instance);
			String attract = isIo ? ioAttract(instance) : null;
			StringBuffer label = new StringBuffer();
			label.append(instance.getName());
			label.append("\\n");
			label.append(entity.getName());
			String debugString = entity.getDebugString();
			if (debugString.length() > 0) {
				label.append("\\n");
				label.append(CuspMiniEval.eval(debugString, instance.getGenerics()));
			}
			addNode(instName(instance), "box", style, colour, label.toString(), attract, group);
		}
	}
	/**
	 * Interfaces with isStart count as outputs, the rest as inputs. Example: two start interfaces
	 * and one other give "north", only start ones "east", only others "west".
	 */
	private String ioAttract(TtaInstance instance) {
		int outs = 0;
		int ins = 0;
		for (FUInterface iface : instance.getEntity().getIfaces()) {
			if (iface.isStart()) {
				outs += 1;
			} else {
				ins += 1;
			}
		}
		if (outs > 0) {
			return ins > 0 ? "north" : "east";
		} else {
			return ins > 0 ? "west" : null;
		}
	}
	private void writeInstanceConstants(TtaInstance instance) {
		Map<TtaSocket, String> mcs = muxConstants.get(instance);
		if (mcs != null)
			for (String constName : mcs.values())
				writeConstant(constName);
	}
	private boolean isMux(TtaInstance instance) {
		return instance.getEntity().getName().startsWith("@mux");
	}

	private void writeLink(TtaSocket to, TtaSocket from) {
		writeLink(to, from, true);
	}
	
	/**
	 * Into a mux the label is the source's full socket name; otherwise it is the destination's
	 * full name, followed by "=" and the source's name when they differ and the source is not a
	 * mux. Slack is taken from the destination first, then the source.
	 */
	private void writeLink(TtaSocket to, TtaSocket from, boolean heavy) {
		String label;
		if (isMux(to.getInstance())) {
			label = from.getFullSockName();
		} else {
			label = to.getFullSockName();
			String fullFromName = from.getFullSockName();
			if (!label.equals(fullFromName) && !isMux(from.getInstance())) {
				label = label + "=" + fullFromName;
			}
		}
		writeLink(instName(from.getInstance()), instName(to.getInstance()), label, findSlack(to, from), heavy);
	}

	/**
	 * Source-to-mux link, labelled and timed by the source socket.
	 */
	private void writeLink(String to, TtaSocket from) {
		String label = from.getFullSockName();
		writeLink(instName(from.getInstance()), to, label, findSlack(from));
	}
	
	/**
	 * Mux-to-destination link, labelled and timed by the destination socket.
	 */
	private void writeLink(TtaSocket to, String from) {
		String label = to.getFullSockName();
		writeLink(from, instName(to.getInstance()), label, findSlack(to));
	}
	
	/**
	 * Returns the slack of the first socket, in argument order, that has one, or null when none
	 * does.
	 */
	private Integer findSlack(TtaSocket... socks) {
		for (TtaSocket sock : socks) {
			Integer slack = slackMap.get(sock);
			if (slack != null)
				return slack;
		}
		return null;
	}
	
	/**
	 * Colours for slack ranks 0 to 3; the leading "*" makes the last writeLink draw the link bold.
	 * Ranks 4 and up get no colour.
	 */
	final static String[] slackColours = { "*red", "*tomato", "*orange", "*gold" };
	
	private void writeLink(String fromName, String toName, String label, Integer slack) {
		writeLink(fromName, toName, label, slack, true);
	}
	
	/**
	 * Example: slack -500 with worstSlack -1200 adds "-0.500ns" and (100 * -1200) / -500 = 240,
	 * shown as "240%". The non-zero check keeps the division from dividing by zero.
	 */
	private void writeLink(String fromName, String toName, String label, Integer slack, boolean heavy) {
		String colour = null;
		if (slack != null) {
			Integer rank = slackRank.get(slack);
			if (rank != null && rank >= 0 && rank < slackColours.length) {
				colour = slackColours[rank];
			}
			label += String.format("\\n-%d.%03dns", -slack / 1000, -slack % 1000);
		}
		
		if (slack != null && slack != 0) {
			int percent = (100 * worstSlack) / slack;
			label += String.format("\\n%d%%", percent);
		}
		
		writeLink(fromName, toName, label, colour, heavy);
	}

	private void writeLink(String from, String to, String label, String colour, boolean heavy) {
		String style = null;
		// The star marks bold and is stripped before addLink; heavy links weigh 4, others 1.
		if (colour != null && colour.startsWith("*")) {
			style = "bold";
			colour = colour.substring(1);
		}
		int weight = heavy ? 4 : 1;
		addLink(from, to, style, colour, weight, label);
	}
	
	protected abstract void addLink(String from, String to, String style, String colour, int weight, String label);

	private String instName(TtaInstance instance) {
		return decorator.decorate(instance.getName() + subDec);
	}
	
	/**
	 * One mux node per destination socket, named from instance and socket name plus the current
	 * subDec.
	 */
	private String muxName(TtaSocket dest) {
		return decorator.decorate(dest.getInstance().getName() + "_" + dest.getSockName() + subDec + "@[mux]");
	}
	
	protected abstract void startFile(String name);
	protected abstract void endFile();
	protected abstract void startSubgraph(String name, String colour, String label);
	protected abstract void endSubgraph();
	protected abstract void printComment(String comment);
	
	/**
	 * Walks the module's moves through MovVisitor: visitSubProgram builds each thread's socket
	 * set, addMove fills the shared transports map, and visitModule then assigns instances to
	 * threads and names mux constants.
	 */
	class SocketSortVisitor extends MovVisitor {
		private Map<TtaInstance,Set<TtaThread>> threadsForInstance;
		private Set<TtaSocket> sockets;
		private Map<TtaSocket,Boolean> triggerMap = new HashMap<TtaSocket,Boolean>();
		
		@Override
		public void visitModule (TtaModule module) {
			socketsForThread = new HashMap<TtaThread,ThreadInfo>();
			threadForInstance = new HashMap<TtaInstance,TtaThread>();
			transports = new HashMap<TtaSocket, Set<TtaSocket>>();
			threadsForInstance = new HashMap<TtaInstance,Set<TtaThread>>();
			super.visitModule(module);

			// An instance touched by exactly one thread goes into that thread's ThreadInfo; one
			// touched by several goes into multiThread.
			for (TtaInstance instance : threadsForInstance.keySet()) {
				Set<TtaThread> threads = threadsForInstance.get(instance);
				if (threads.size() == 1) {
					TtaThread thread = threads.iterator().next();
					socketsForThread.get(thread).instances.add(instance);
					threadForInstance.put(instance, thread);
				} else {
					multiThread.instances.add(instance);
				}
			}
			
			/*
			 * Extract IO instances that never have any sub-threads.
			 */
			for (TtaInstance instance : module.getInstances()) {
				FUEntity entity = instance.getEntity();
				boolean isIo = entity.getIfaces().length > 0;
				if (isIo && !threadsForInstance.containsKey(instance)) {
					multiThread.instances.add(instance);
				}
			}
			
			// Constant sources feeding a mux are named now, so writeThreadInstances can draw their
			// points and doDump can link them.
			muxConstants = new HashMap<TtaInstance,Map<TtaSocket,String>>();
			
			/*
			 * Look for muxes and mux constants.
			 */
			for (TtaSocket dest : transports.keySet()) {
				TtaInstance destInstance = dest.getInstance();
				if (!isMux(destInstance))
					continue;
				Set<TtaSocket> sources = transports.get(dest);
				for (TtaSocket source : sources) {
					if (source.isConstant()) {
						Map<TtaSocket, String> mcs = muxConstants.get(destInstance);
						if (mcs == null) {
							mcs = new HashMap<TtaSocket,String>(2);
							muxConstants.put(destInstance, mcs);
						}
						mcs.put(source, makeConstantName(source));
					}
				}
			}
		}
		
		@Override
		public void visitSubProgram (TtaThread thread) {
			// sockets is replaced per thread; addMove, visitSet and visitIdle add to it while the
			// superclass walks this thread.
			sockets = new HashSet<TtaSocket>();
			super.visitSubProgram(thread);
			ThreadInfo socketSet = new ThreadInfo();
			for (TtaSocket socket : sockets) {
				// Constant sockets are skipped, so they never tie an instance to a thread.
				if (socket.isConstant()) continue;
				TtaInstance instance = socket.getInstance();
				FUEntity entity = instance.getEntity();
				FUSocket sock = entity.findSocket(socket.getSockName());
				socketSet.sockets.add(socket);
				if (sock.isTrigger())
					socketSet.triggers.add(socket);
				if (sock.getPortName(ESocketRole.STALL) != null)
					socketSet.stalls.add(socket);
				if (sock.getPortName(ESocketRole.STALLNEXT) != null)
					socketSet.stallnexts.add(socket);
				if (sock.getPortName(ESocketRole.ENABLE) != null)
					socketSet.enables.add(socket);
				Set<TtaThread> threads = threadsForInstance.get(instance);
				if (threads == null) {
					threads = new HashSet<TtaThread>();
					threadsForInstance.put(instance, threads);
				}
				threads.add(thread);
			}
			socketsForThread.put(thread, socketSet);
		}
		
		/* (non-Javadoc)
		 * @see com.torrazo.etc.cusp.synth.output.movs.MovVisitor#visitCmov(com.torrazo.etc.cusp.synth.output.movs.OpPartCmov)
		 */
		@Override
		public void visitCmov (OpPartCmov mov) {
			// A conditional move records its condition source as what drives any trigger socket it
			// touches.
			visitMov(mov, mov.getCondSource());
		}
		
		/* (non-Javadoc)
		 * @see com.torrazo.etc.cusp.synth.output.movs.MovVisitor#visitMov(com.torrazo.etc.cusp.synth.output.movs.OpPartMov)
		 */
		@Override
		public void visitMov (OpPartMov mov) {
			visitMov(mov, builtinOne);
		}
		
		public void visitMov (OpPartMov mov, TtaSocket cond) {
			TtaSocket source = mov.getSource();
			TtaSocket target = mov.getTarget();
			
			addMove(target, source);
			
			// For a trigger socket at either end, the condition is also recorded as moved into
			// that socket's getTrig() socket; with isSplit this never happens because isTrigger
			// returns false.
			if (isTrigger(target)) {
				addMove(target.getTrig(), cond);
			}
			
			if (isTrigger(source)) {
				addMove(source.getTrig(), cond);
			}
		}
		
		/**
		 * Duplicate moves collapse since each destination's sources form a set; both sockets also
		 * join the current thread's sockets, so this must run inside visitSubProgram.
		 */
		private void addMove(TtaSocket target, TtaSocket source) {
			sockets.add(source);
			sockets.add(target);

			Set<TtaSocket> sources = transports.get(target);
			if (sources == null) {
				sources = new HashSet<TtaSocket>();
				transports.put(target,sources);
			}
			sources.add(source);
	
		}

		@Override
		public void visitSet (OpPartSet set) {
			sockets.add(set.getTarget());
		}

		@Override
		public void visitIdle (OpPartIdle idle) {
			sockets.add(idle.getTarget());
		}
		/**
		 * The result is cached per socket; a missing instance, entity or entity socket counts as
		 * not a trigger.
		 */
		private boolean isTrigger (TtaSocket sock) {
			if (isSplit) return false;
			if (triggerMap.containsKey(sock))
				return triggerMap.get(sock);
			TtaInstance instance = sock.getInstance();
			FUEntity entity = instance != null ? instance.getEntity() : null;
			FUSocket fuSock = entity != null ? entity.findSocket(sock.getSockName()) : null;
			boolean trigger = fuSock != null ? fuSock.isTrigger() : false;
			triggerMap.put(sock, trigger);
			return trigger;
		}
	}
	
}
