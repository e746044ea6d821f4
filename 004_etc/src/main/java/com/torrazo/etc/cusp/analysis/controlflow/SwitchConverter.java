/*
 * Lowers each control-flow node that ends in a multi-way switch into a binary tree of
 * greater-or-equal tests, with dense switch nodes for clusters of nearby case keys. For each
 * switch, the value's possible range is narrowed from its type and the masks and casts that feed
 * it. The keys are then pruned, shifted and compacted into that range, and turned into sorted
 * interval starts. The switch statement itself becomes an assignment to a fresh variable that the
 * new test and dense nodes read. Once every node is converted, the dense switches of each thread
 * are packed into one shared index space, and loop information is repaired.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgEdge;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgLoop;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.cusp_asm.cdfg.CdfgTyper;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SwitchConverter extends ErrorCollectedPass implements ICdfgPass {
	/**
	 * Largest gap between neighbouring interval starts that still lets them share one dense switch
	 * node; zero or less turns dense regions off.
	 */
	private int denseSwitchInterval;

	/**
	 * Converts one switch node per visit, rewiring its outgoing edges into newly built test and
	 * dense nodes.
	 */
	class ConvertVisitor extends DefaultCdfgVisitor {
		/**
		 * Both are set by visitCfgNode for the current switch and read by the helpers that create
		 * nodes, so the helpers only work after that setup.
		 */
		private ICdfgFunc func;
		private Location location;

		@Override
		public Object visitCfgNode(ICfgNode node) {
			ICfgEdge[] outEdges = node.getOutEdges();
			if (outEdges == null || outEdges.length == 0)
				return null;
			// Only the first out edge is checked to decide whether the node is a switch node.
			if (outEdges[0].getKind() != ICfgEdgeKind.CTRLSWITCH)
				return null;

			ICdfgStmt[] stmts = node.getStmts();
			ICdfgStmt switchStmt = stmts[stmts.length - 1];
			ICdfgOp switchOp = switchStmt.getRootOp();
			if (switchOp.getClangOp() != ClangOpKind.SWITCH_TEST_OP)
				log.die("Node with switch output nodes does not end with switch test op");
			checkForCorrectness(node, switchOp);

			// now pull out the indexes and switch statements
			func = node.getFunc();
			location = switchOp.getLocation();
			Range range = calcRange(switchOp);
			if (range.getMin().compareTo(range.getMax()) > 0) {
				log.die("Error! minValue " + range.getMin() + " is greater than maxValue "
						+ range.getMax(), switchOp.getLocation());
			}
			// A TreeMap keeps the keys sorted, which the gap filling, merging and tree building
			// all rely on. A constant repeated on a later edge replaces the earlier target. An
			// edge without constants is the default, and defaultNode stays null if there is none.
			Map<Long, ICfgNode> switchMap = new TreeMap<Long, ICfgNode>();
			ICfgNode defaultNode = null;
			for (ICfgEdge edge : outEdges) {
				long[] consts = edge.getConstants();
				ICfgNode consumer = edge.getConsumer();
				if (consts != null) {
					for (Long constant : consts) {
						switchMap.put(constant, consumer);
					}
				} else {
					defaultNode = consumer;
				}

				// Every old out edge is detached from both ends; the loop walks the array taken
				// before removal.
				node.removeOutEdge(edge);
				edge.getConsumer().removeInEdge(edge);
			}
			
			// prune the switch map of things out of the range
			BigInteger minValue = range.getMin();
			BigInteger maxValue = range.getMax();
			long zeros = range.getZerobits();
			List<Long> discard = new ArrayList<Long>();
			// A key is dropped if no value of the switch can reach it. For example, with zeros = 1
			// (bit 0 always clear), key 3 can never match.
			for (Long key : switchMap.keySet()) {
				BigInteger keyB = BigInteger.valueOf(key);
				if (keyB.compareTo(minValue) < 0 || keyB.compareTo(maxValue) > 0 ||
					(key & zeros) != 0) {
					discard.add(key);
				}
			}
			if (!discard.isEmpty()) {
				for (Long key : discard) {
					switchMap.remove(key);
				}
			}
			
			// deal with negative numbers
			CdfgType switchVarType = switchOp.getMethod().getArgType(0);
			int bitWidth = ((BasicType) switchVarType).getIntWidth();
			if (minValue.signum() < 0 && bitWidth < 62) {
				bitWidth++;
				// Keys are shifted into an unsigned range one bit wider. For example, with width 8
				// the width becomes 9 and the offset 512, so key -1 becomes 511 and key 5 stays 5.
				// The range then runs from 0 to 511. From width 62 that range and the value past
				// its top do not fit the long keys, so the keys stay signed.
				long offset = 1L << bitWidth;
				Map<Long, ICfgNode> newSwitchMap = new TreeMap<Long, ICfgNode>();
				for (Long key : switchMap.keySet()) {
					if (key < 0) {
						newSwitchMap.put(key + offset, switchMap.get(key));
					} else {
						newSwitchMap.put(key, switchMap.get(key));
					}
				}
				switchMap = newSwitchMap;
				maxValue = BigInteger.valueOf(offset - 1L);
				minValue = BigInteger.ZERO;
				switchVarType = BasicType.create(BasicType.Kind.UINT, bitWidth);
			}
			
			// deal with holes in the range
			Rewrite rewrite = new Rewrite(zeros, bitWidth, switchMap.keySet());
			if (rewrite.isUseful()) {
				switchMap = rewrite.rewrite(switchMap);
				// The compact op is spliced between the switch value and the switch op, so the
				// later assignment stores the squeezed value.
				ICdfgOp compactOp = switchStmt.newOp();
				compactOp.setLocation(location);
				compactOp.setClangOp(ClangOpKind.COMPACT, "@compact;" + rewrite.compactString());
				CdfgType outType = BasicType.create(BasicType.Kind.UINT, rewrite.outWidth());
				CdfgFunctionType ft = CdfgFunctionType.create(outType, switchVarType);
				compactOp.setMethod(new SymbolTableFunctionEntry(ft, true));
				ICdfgEdge inEdge = CdfgHelper.getInEdge(switchOp, ICdfgEdgeKind.TDATA, 0);
				inEdge.changeConsumer(compactOp);
				ICdfgEdge outEdge = new CdfgEdge(compactOp, switchOp, ICdfgEdgeKind.TDATA);
				outEdge.setLocation(location);
				switchVarType = outType;
				// maxValue must be squeezed with the same bit map as the keys, or the gap filling
				// below would run past the compacted range. Keys left signed squeeze into the range
				// from 0 up to the squeezed -1.
				maxValue = BigInteger.valueOf(rewrite.rewrite(minValue.signum() < 0 ? -1L : maxValue.longValue()));
				minValue = BigInteger.ZERO;
				zeros = 0L;
			}
			
			// From here, each key marks the start of an interval that runs up to the next key. The
			// lowest possible value must therefore start an interval, which falls to the default
			// target if no case covers it.
			if (!switchMap.containsKey(minValue.longValue()))
				switchMap.put(minValue.longValue(), defaultNode);
			// examine switch statement
			List<Long> defaults = new ArrayList<Long>();
			// Fills gaps with the default target. For example, with keys {0→A, 3→B} and maxValue
			// 7, keys 1 and 4 are added as default, giving 0→A, 1-2→default, 3→B, 4-7→default.
			for (Long l : switchMap.keySet()) {
				long c = l;
				if (!switchMap.containsKey(c + 1) && maxValue.compareTo(BigInteger.valueOf(c)) > 0)
					defaults.add(c + 1);
			}
			for (Long c : defaults)
				switchMap.put(c, defaultNode);
			
			// look for cases where a switch is followed by the same case.  These cases are
			// superfluous
			List<Long> notRequired = new ArrayList<Long>();
			// Compares against the unmodified map, so a run c, c+1, c+2 with one target loses both
			// c+1 and c+2 and keeps only c.
			for (Long l : switchMap.keySet()) {
				long c = l;
				if (switchMap.get(c + 1) == switchMap.get(c))
					notRequired.add(c + 1);
			}
			for (Long c : notRequired)
				switchMap.remove(c);

			StringBuffer sb = new StringBuffer("Switch keys are: ");
			for (Long l : switchMap.keySet()) {
				long c = l;
				sb.append(c).append(',');
			}
			// Removes the trailing comma; the map is never empty because the minValue key was
			// inserted above.
			sb.setLength(sb.length() - 1);
			SwitchConverter.this.log.fine(sb.toString(), switchOp.getLocation());
			
			// In order to insert sensible IFs (instead of if (a > 0) {} else if (a > 1) {}
			// etc, we create a variable and assign it to as we traverse the switch structure
			CdfgVariable var = new CdfgVariable(switchVarType);
			// The old switch statement now stores the (possibly shifted or compacted) value into
			// var, which every new test node reads.
			switchOp.setClangOp(ClangOpKind.ASSIGN);
			switchOp.setMethod(null);
			switchOp.setTarget(var);
			typer.applyTypeToTree(switchOp);
			
			// now, traverse the switch cases, inserting blocks of dense switch statements
			// where keys lie within denseSwitchInterval of each other
			boolean again = (denseSwitchInterval > 0);
			// Each region that is built changes the key set, so the scan starts over until a pass
			// builds nothing new.
			while (again) {
				again = false;
				Iterator<Long> i = switchMap.keySet().iterator();
				// The map always holds at least the minValue key, so next() has an element.
				long start = i.next();
				long end = start;
				while (i.hasNext() && !again) {
					long c = i.next();
					// c is above end, so the unsigned difference is exact also for keys left signed
					if (Long.compareUnsigned(c - end, denseSwitchInterval) > 0) {
						if (end != start)
							again = buildDenseRegion(var, switchMap, start, end);
						start = c;
					}
					end = c;
				}
				// If the last cluster lies within the interval of maxValue, the region stretches
				// to maxValue + 1 so it also covers the final interval.
				if (maxValue.add(BigInteger.ONE).subtract(BigInteger.valueOf(end))
						.compareTo(BigInteger.valueOf(denseSwitchInterval)) <= 0) {
					end = maxValue.longValue() + 1;
				}
				if (end != start) {
					again = buildDenseRegion(var, switchMap, start, end);
				}
			}
			Long[] keys = switchMap.keySet().toArray(new Long[switchMap.size()]);
			// Leaves of the tree are the targets of the remaining interval starts, including dense
			// nodes that replaced a cluster.
			ICfgNode switchTree = buildSwitchTree(var, switchMap, keys, 0, keys.length);
			// The original node now falls through unconditionally into the test tree.
			createEdge(node, switchTree, ICfgEdgeKind.ALWAYS, null);
			return null;
		}

		/**
		 * Starts from the full range of the argument type (the whole long range for non-basic
		 * types). It then walks back through the value's producers, narrowing with each bitwise
		 * AND by a constant or mask cast. Each step applies to the range found so far.
		 */
		private Range calcRange(ICdfgOp op) {
			Range range;
			CdfgType argType = op.getMethod().getArgType(0);
			if (argType instanceof BasicType) {
				BasicType basicArgType = (BasicType)argType;
				int bitWidth = basicArgType.getBitWidth();
				if (basicArgType.getKind().isSigned()) {
					range = Range.fromBigInteger(Range.createBigInteger(bitWidth - 1, false),
							Range.createBigInteger(bitWidth - 1, true), 0);
				} else {
					range = Range.fromBigInteger(BigInteger.ZERO, Range.createBigInteger(bitWidth, true), 0);
				}
			} else {
				range = Range.fromLong(Long.MIN_VALUE, Long.MAX_VALUE, 0);
			}
			
			while(op != null) {
				ICdfgEdge[] inEdges = op.getInEdges();
				Range newRange = null;
				int followEdge = -1;
				switch (op.getClangOp()) {
				case SWITCH_TEST_OP:
					newRange = range;
					followEdge = 0;
					break;
				case BAND:
					if (inEdges[0].getConstantValue() != null) {
						newRange = range.bitwiseAnd(inEdges[0].getConstantValue());
						followEdge = 1;
					} else if (inEdges[1].getConstantValue() != null) {
						newRange = range.bitwiseAnd(inEdges[1].getConstantValue());
						followEdge = 0;
					}
					break;
				case CAST_SILENT:
					newRange = range;
					followEdge = 0;
					break;
				case CAST_ZEROMASK:
					newRange = range.maskCast(inEdges[1].getConstantValue(), false);
					followEdge = 0;
					break;
				case CAST_SIGNMASK:
					newRange = range.maskCast(inEdges[1].getConstantValue(), true);
					followEdge = 0;
					break;
				}
				// The walk stops at any other op kind, or at an AND with no constant input.
				if (followEdge < 0 || newRange == null)
					break;
				range = newRange;
				op = inEdges[followEdge].getProducer();
			}
			return range;
		}

		/**
		 * Builds a SWITCHDENSE node covering every value from first to limit - 1 and puts it in
		 * the map under first. It returns false without building when this thread already has a
		 * region with the same lowest value and count; this is what ends the rescan loop.
		 */
		private boolean buildDenseRegion(CdfgVariable var, Map<Long, ICfgNode> switchMap,
				long first, long limit) {
			ICdfgThread thread = func.getThread();
			List<DenseInfo> infos = denseSwitches.get(thread);
			if (infos == null) {
				infos = new ArrayList<DenseInfo>();
				denseSwitches.put(thread, infos);
			}
			for (DenseInfo exist : infos) {
				if (exist.lowest == first && exist.count == limit - first)
					return false;
			}
			
			ICfgNode newNode = func.newCfgNode(location);
			newNode.setKind(ICfgNodeKind.SWITCHDENSE);
			ICdfgStmt newStmt = newNode.newStmt(location);
			ICdfgOp switchOp = newStmt.newOp();
			switchOp.setLocation(location);
			switchOp.setClangOp(ClangOpKind.SWITCH_TEST_OP);
			new CdfgEdge(var, switchOp, location);
			typer.applyTypeToTree(switchOp);
			
			Map<ICfgNode, List<Long>> targets = new LinkedHashMap<ICfgNode, List<Long>>();
			ICfgNode prevTarget = null;
			// Values without their own key inherit the target of the nearest key below. first is
			// always a key, so prevTarget is set from the start.
			for (long i = first; i < limit; i++) {
				ICfgNode target = switchMap.get(i);
				if (target != null) {
					switchMap.remove(i);
					prevTarget = target;
				} else {
					target = prevTarget;
				}
				List<Long> constants = targets.get(target);
				if (constants == null) {
					constants = new ArrayList<Long>();
					targets.put(target, constants);
				}
				constants.add(i);
			}

			for (ICfgNode target : targets.keySet()) {
				List<Long> targetConsts = targets.get(target);
				long[] constants = new long[targetConsts.size()];
				for (int i = 0; i < targetConsts.size(); i++)
					constants[i] = targetConsts.get(i);
				createEdge(newNode, target, ICfgEdgeKind.CTRLSWITCH, constants);
			}
			// add the node to any loops it forms part of
			for (ICdfgLoop loop : enclosingLoops(targets.keySet().iterator().next())) {
				loop.addLoopBodyNode(newNode);
			}
			
			switchMap.put(first, newNode);
			infos.add(new DenseInfo(switchOp, first, (int)(limit - first)));
			return true;
		}

		/**
		 * Builds a balanced tree that finds the largest key not above var. For example, keys
		 * [0,5,9] give a test var >= 5: false leads to the target of 0, and true leads to a
		 * subtree that tests var >= 9.
		 */
		private ICfgNode buildSwitchTree(CdfgVariable var, Map<Long, ICfgNode> switchMap,
				Long[] keys, int start, int end) {
			if (end - start == 1)
				return switchMap.get(keys[start]);
			
			// build and insert a node containing a condition. false branch for low half, true branch for high half
			int cut = start + (end - start)/2;
			ICfgNode newNode = func.newCfgNode(location);
			newNode.setKind(ICfgNodeKind.SWITCHSPARSE);
			ICdfgStmt newStmt = newNode.newStmt(location);
			ICdfgOp cmpOp = newStmt.newOp();
			cmpOp.setLocation(location);
			cmpOp.setClangOp(ClangOpKind.GTE);
			new CdfgEdge(var, cmpOp, location);
			new CdfgEdge(VariantNumber.fromLong(keys[cut]), cmpOp, location);
			
			ICdfgOp testOp = newStmt.newOp();
			testOp.setLocation(location);
			testOp.setClangOp(ClangOpKind.TEST_OP_NAME);
			new CdfgEdge(cmpOp, testOp, ICdfgEdgeKind.TDATA).setLocation(location);
			newStmt.setRootOp(testOp);
			typer.applyTypeToTree(testOp);

			ICfgNode leftNode = buildSwitchTree(var, switchMap, keys, start, cut);
			ICfgNode rightNode = buildSwitchTree(var, switchMap, keys, cut, end);
			createEdge(newNode, leftNode, ICfgEdgeKind.CTRLFALSE, null);
			createEdge(newNode, rightNode, ICfgEdgeKind.CTRLTRUE, null);
			// add the node to any loops it forms part of
			for (ICdfgLoop loop : enclosingLoops(leftNode)) {
				if (!loop.containsNode(newNode))
					loop.addLoopBodyNode(newNode);
			}
			for (ICdfgLoop loop : enclosingLoops(rightNode)) {
				if (!loop.containsNode(newNode))
					loop.addLoopBodyNode(newNode);
			}
			return newNode;
		}

		private void createEdge(ICfgNode fromNode, ICfgNode toNode, ICfgEdgeKind type, long[] constants) {
			ICfgEdge edge = new CfgEdge(fromNode, toNode, type, constants);
			fromNode.addOutEdge(edge);
			toNode.addInEdge(edge);
		}

		/**
		 * Scans every loop in the function's loop nest forest, so nested loops are all returned.
		 */
		private Set<ICdfgLoop> enclosingLoops(ICfgNode node) {
			Set<ICdfgLoop> loopSet = new HashSet<ICdfgLoop>();
			for (ICdfgLoop loop : func.getLoopNestForest().getNodes()) {
				if (loop.containsNode(node))
					loopSet.add(loop);
			}
			return loopSet;
		}

		/**
		 * Stops on any negative case constant when the switch argument is an unsigned basic type;
		 * other argument types are not checked.
		 */
		private void checkForCorrectness(ICfgNode node, ICdfgOp op) {
			CdfgType argType = op.getMethod().getArgType(0);
			if (!(argType instanceof BasicType))
				return;
			
			BasicType basicType = (BasicType)argType;
			for (ICfgEdge edge : node.getOutEdgesIterable()) {
				long[] consts = edge.getConstants();
				if (consts != null) {
					for (long val : consts) {
						if (val < 0 && !basicType.getKind().isSigned())
							log.die("Error! negative value case " + val + " found for a switch stmt " +
									"with an unsigned argument", op.getLocation());
					}
				}
			}
		}
	}

	/**
	 * Records one dense region: its switch op, its lowest key, how many values it covers, and its
	 * start in the merged table.
	 */
	static class DenseInfo {
		ICdfgOp switchOp;
		long lowest;
		int count;
		/**
		 * Stays -1 until mergeDenseSwitches lays out the regions.
		 */
		public int base = -1;
		
		DenseInfo(ICdfgOp switchOp, long lowest, int count) {
			this.switchOp = switchOp;
			this.lowest = lowest;
			this.count = count;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(lowest).append('+').append(count).append('@').append(base);
			return sb.toString();
		}
	}
	
	/**
	 * Lays the regions of one thread end to end, then shifts each switch's index and edge
	 * constants into its slot.
	 */
	private void mergeDenseSwitches(List<DenseInfo> infoList) {
		// sort infos by length, longest first
		DenseInfo[] infos = infoList.toArray(new DenseInfo[infoList.size()]);
		Arrays.sort(infos, new Comparator<DenseInfo>() {
			@Override
			public int compare(DenseInfo o1, DenseInfo o2) {
				int rc = o2.count - o1.count;
				if (rc == 0)
					rc = (int)Math.abs(o1.lowest - o2.lowest);
				return rc;
			}
		});
		
		// place the blocks one after another
		int total = 0;
		for (DenseInfo info : infos) {
			info.base = total;
			total += info.count;
		}
		if (total == 0)
			log.upset("No elements in dense switch - should not happen");
		// Number of index bits for the merged table, found as the bit length of total - 1. For
		// example, total 5 gives 3 bits, and total 1 gives 0.
		int bitsForTotal = 32 - Integer.numberOfLeadingZeros(total - 1);
		String switchOpName = ClangOpKind.SWITCH_TEST_OP.getName() + ";" + bitsForTotal;
		
		// update the switch statements
		for (DenseInfo info : infos) {
			// For example, a region with lowest 10, count 4 and base 6 gets offset -4. Index 10
			// becomes 6, and case constants 10..13 become 6..9.
			long offset = info.base - info.lowest;
			ICdfgOp switchOp = info.switchOp;
			ICdfgStmt switchStmt = switchOp.getStmt();
			switchOp.setClangOp(ClangOpKind.SWITCH_TEST_OP, switchOpName);
			switchOp.setMethod(null);
			// need to offset the index fed into this statement (to align it with the range of
			//  the dense switch constants)
			if (offset != 0) {
				ICfgNode switchNode = switchStmt.getNode();
				Location location = switchOp.getLocation();
				ICdfgOp addOp = switchStmt.newOp();
				addOp.setLocation(location);
				addOp.setClangOp(ClangOpKind.ADD);
				ICdfgEdge varEdge = switchOp.getInEdges()[0];
				varEdge.changeConsumer(addOp);
				new CdfgEdge(VariantNumber.fromLong(offset), addOp, location);
				new CdfgEdge(addOp, switchOp, location); // connect to switch
				// now the switch and branches move forward in the edge consts
				for (ICfgEdge edge : switchNode.getOutEdges()) {
					long[] constants = edge.getConstants();
					for (int i = 0; i < constants.length; i++)
						constants[i] += offset;
				}
			}
			typer.applyTypeToTree(switchOp);			
		}
	}
	
	/**
	 * Packs the bits not known to be zero into a contiguous low-order value.
	 */
	public static class Rewrite {
		private List<Integer> map;

		/**
		 * map lists, in ascending order, the bit positions below bitWidth that are not set in
		 * zeros. If every bit survives, the list is 0 to bitWidth - 1 in order, so the check below
		 * clears it and isUseful returns false.
		 */
		public Rewrite(long zeros, int bitWidth, Set<Long> keys) {
			map = new ArrayList<Integer>(bitWidth);
			long mask = 1;
			for (int i = 0; i < bitWidth; i++) {
				if ((zeros & mask) == 0)
					map.add(i);
				mask <<= 1;
			}
			if (map.size() != bitWidth)
				return;
			// if there is no mapping happening, set the map to null
			boolean same = true;
			for (int k = 0; k < map.size(); k++)
				if (map.get(k) != k)
					same = false;
			if (same)
				map = null;
		}

		public boolean isUseful() {
			return map != null;
		}
		
		public int outWidth() {
			return map.size();
		}
		
		/**
		 * Collects bits from high to low. For example, map [0,2,3] turns key 13 (1101) into 111,
		 * which is 7.
		 */
		public long rewrite(long key) {
			long newKey = 0;
			for (int i = map.size() - 1; i >= 0; i--) {
				newKey <<= 1;
				if ((key & (1L << map.get(i))) != 0)
					newKey |= 1;
			}
			return newKey;
		}
		
		/**
		 * Keeps each key's target and gives it the squeezed key.
		 */
		public <T> Map<Long, T> rewrite(Map<Long, T> switchMap) {
			Map<Long, T> newSwitchMap = new TreeMap<Long, T>();
			for (Long key : switchMap.keySet()) {
				newSwitchMap.put(rewrite(key), switchMap.get(key));
			}
			return newSwitchMap;
		}
		
		/**
		 * Lists the kept bit positions, e.g. "0,2,3"; only call this when isUseful is true.
		 */
		public String compactString() {
			StringBuffer sb = new StringBuffer();
			for (Integer bit : map)
				sb.append(bit).append(',');
			sb.setLength(sb.length() - 1);
			return sb.toString();
		}
	}
	
	private CdfgTyper typer;
	private Map<ICdfgThread, List<DenseInfo>> denseSwitches;
	
	/**
	 * Settings and shared state are reset on each run, before the visitor converts every switch.
	 */
	public boolean runPass(ICdfg cdfg) {
		log.fine("Starting Switch Conversion");
		denseSwitchInterval = CuspProperties.getInt(SwitchConverter.class, "denseSwitchInterval", 3);
		typer = new CdfgTyper(cdfg.getSymbolTable().getBuiltinFu());
		denseSwitches = new HashMap<ICdfgThread, List<DenseInfo>>();

		ConvertVisitor cv = new ConvertVisitor();
		cv.visitCdfg(cdfg);
		
		// Now, where we have merged two of more of the dense switches, we
		// need to update both the constant values in the nodes
		for (ICdfgThread thread : denseSwitches.keySet()) {
			mergeDenseSwitches(denseSwitches.get(thread));
		}

		// Runs after all new nodes exist, so loop information reflects the rewritten graph.
		LoopCorrector loopCorr = new LoopCorrector();
		loopCorr.runPass(cdfg);

		log.fine("Finishing Switch Conversion");
		return false;
	}

}
