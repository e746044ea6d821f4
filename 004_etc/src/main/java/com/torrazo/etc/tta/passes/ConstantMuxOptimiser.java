package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.tta.DeviceFamily;
import com.torrazo.etc.util.WildBitSet;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConstantMuxOptimiser implements IMachinePass {
	private CuspLogger _log = CuspLogger.getLogger();
	private int maxLutInputs;
	private TriggerMap triggerMap;
	private TtaSocket builtinOne;
	private TtaSocket builtinZero;
	private FUEntity immedEntity;
	private FUEntity sparseImmedEntity;
	private FUEntity constantEntity;

	// First phase: collect info about muxes to be replaced. This looks at all movs,
	// and keeps track of both the sockets driven by constants,
	// and the sources driving non-constants. This allows us to work out which sources
	// are set by constants and which by variables, which might be useful...
	Map<TtaSocket, SourceInfo> destToInfo = new HashMap<TtaSocket, SourceInfo>();
	// Notes of where (eg PC) and ultimately what (eg constant value) will go into a
	// multiplexer
	private static class SourceInfo {
		// List of all constants this multiplexer is driven with
		Collection<String> constants = new HashSet<String>();
		// Map of move number (PC) to constant (or null)
		Map<Integer,String> pcToConst;
		// Set of non-constant movs
		Set <TtaSocket> sources = new HashSet<TtaSocket>();
		// A set of all Instances which result in the constants list
		Set <TtaInstance> constFus = new HashSet<TtaInstance>();
		SourceInfo() {
			pcToConst = new HashMap<>();
		}
	}

	/**
	 * Keyed by destination socket; ReworkVisitor uses it to rewrite sources and insert sets.
	 */
	Map<TtaSocket,ReplaceInfo> replaceMap;
	// Record of how to replace a source if we need to replace it
	private static class ReplaceInfo {
		/**
		 * When true the destination is one bit wide, and each move takes builtin zero or one
		 * directly instead of a new FU.
		 */
		boolean zeroOne;
		TtaSocket newSource;
		TtaSocket newSetSocket; 
		public Map<Integer, String> pcToConst;
		public ReplaceInfo(boolean zeroOne) {
			this.zeroOne = zeroOne;
		}

	}

	@Override
	public void runPass(TtaModule module) {
		DeviceFamily family = DeviceFamily.getFamily();
		maxLutInputs = family.getMaxLutInputs();
		TtaSocket[] builtins = TtaModuleHelper.getBuiltinConstants(module);
		// Index 0 holds builtin zero and index 1 builtin one.
		builtinZero = builtins[0];
		builtinOne = builtins[1];
		triggerMap = new TriggerMap(module);


		ConstantFindVisitor cv = new ConstantFindVisitor();
		immedEntity = FUEntity.find("@immed");
		sparseImmedEntity = FUEntity.find("@sparseimmed");
		constantEntity = FUEntity.find("@constant");

		cv.visitModule(module);

		// Add existing instances of builtins to a general map of name->constant fu
		Collection<TtaInstance> instances = new LinkedHashSet<TtaInstance>(module.getInstances()
				.size());
		Map<String,TtaInstance> constantMap = new HashMap<>();
		// Keys here are value/width, the reverse order of the key used in ConstantMerger.
		constantMap.put("0/1", builtinZero.getInstance());
		constantMap.put("1/1", builtinOne.getInstance());
		instances.add(builtinZero.getInstance());
		instances.add(builtinOne.getInstance());

		// Add all others as is, but remove all existing instances of @constant, immed or sparseimmed.
		// We will make new instances below if needed.
		for (final TtaInstance instance : module.getInstances()) {
			FUEntity entity = instance.getEntity();
			if (entity != immedEntity && entity != sparseImmedEntity && entity != constantEntity) {
				instances.add(instance);
			}
		}

		// Now check what we have gathered above and find constants to replace.
		replaceMap = new HashMap<>();
		for (final TtaSocket dest : destToInfo.keySet()) {

			SourceInfo info = destToInfo.get(dest);

			int numConstants = info.constants.size();
			if (numConstants == 0) {
				// Input is not driven by any constant.
				continue;
			}
			String setSocketName = null;
			
			TtaInstance destInstance = dest.getInstance();
			FUEntity destEntity = destInstance.getEntity();
			FUSocket destSock = destEntity.findSocket(dest.getSockName());
			// The socket width may be an expression over the instance generics, so it is evaluated
			// before parsing.
			int sockWidth = Integer.parseInt(CuspMiniEval.eval(destSock.getWidth(),
					destInstance.getGenerics()));
			Map<String, String> generics = new LinkedHashMap<String, String>();
			String width = Integer.toString(sockWidth);
			generics.put("WIDTH", width);

			boolean zeroOne = false;
			TtaInstance replaceFu = null;

			if (numConstants == 1) {
				// With just one constant, that just becomes the replacement source.
				// If we have a constant FU with the given value and width, re-use it
				// otherwise we will create a new one.
				String value = info.constants.iterator().next();
                String key = value + '/' + width;
                if (constantMap.containsKey(key)) {
                	replaceFu = constantMap.get(key);
                } else {
    				generics.put("VALUE", value);
    				// rename constants from -1 to minus1 (for example) so that
    				// it is a valid identifier.
    				String newFuName = "@constant_" + value + "[w"+width+"]";
    				newFuName = newFuName.replace("-", "minus");
    				replaceFu = new TtaInstance(newFuName, constantEntity);
    				replaceFu.setGenerics(generics);
    				constantMap.put(key, replaceFu);
                }
			} else {
				// More than one constant, so we need to make a replacement in
				// all places where it is used.
				if (sockWidth == 1) {
					// special case where we don't even need to replace - we want
					// the result the same as the socket's value.
					zeroOne = true;
				} else {
					// Index bits needed to pick among the constants, for example 5 constants need
					// 3 bits.
					int indexWidth = log2ceil(numConstants);
					boolean useSparse = true;
					// When the index is as wide as the socket, a plain immediate carrying the
					// value costs no more than an index.
					if (indexWidth == sockWidth) {
						// dense case where num constants == 2^sockWidth.
						useSparse = false;
					}
					String values = null;
					if (useSparse) {
						// Find a way to sort the constants in order to give the minimum
						// number of LEs. This may not find an optimum solution, but it
						// tries to be reasonably quick and close to optimum.
						// Convert List<String> to List<BigInteger>
						List<BigInteger> constants = new ArrayList<>(info.constants.size());
						for (String constant : info.constants) {
							constants.add(new BigInteger(constant));
						}
						constants = sortConstants(constants, indexWidth, sockWidth);
						// The sparse table is only used if every output bit fits in one LUT;
						// otherwise this falls back to the dense immediate.
						int lesToEncode = countLesToEncode(constants, sockWidth);
						// countLesToEncode returns -1 if any bit needs more LUT inputs
						// than maxLutInputs.
						if (lesToEncode >= 0) {
							StringBuffer sb = new StringBuffer();
							for (BigInteger constant : constants) {
								if (constant != null) {
									sb.append(constant.toString()).append(",");
								} else {
									// Gaps in the sorted table are written as "x" (don't care).
									sb.append("x,");
								}
							}
							sb.setLength(sb.length() - 1);
							values = sb.toString();
						} else {
							useSparse = false;
						}
					}
					final FUEntity replaceEntity;
					if (useSparse) {
						replaceEntity = sparseImmedEntity;
						generics
								.put("INDEX_WIDTH", Integer.toString(indexWidth));
						generics.put("VALUES", values);
						setSocketName = "index";
					} else {
						replaceEntity = immedEntity;
						setSocketName = "value";
					}
					// The name comes from the destination, with backquotes made into underscores,
					// so each destination gets its own immediate FU.
					String newFuName = destInstance.getName() + "_" + dest.getFullSockName().replace('`', '_')
							+ "[consts]";
					replaceFu = new TtaInstance(newFuName, replaceEntity);
					replaceFu.setGenerics(generics);
				}
			}
			ReplaceInfo replace = new ReplaceInfo(zeroOne);
			if (!zeroOne) {
				replace.newSource = replaceFu.getSocket("q");
				replace.newSetSocket = setSocketName != null ? replaceFu.getSocket(setSocketName) : null;
			}
			// Shared with the SourceInfo, not copied.
			replace.pcToConst = info.pcToConst;
			replaceMap.put(dest,replace);
			if (!zeroOne) {
				_log.fine("Replacing multiple constant inputs to " + dest.getName() + " with one "
						+ replaceFu.getEntity().getName() + " named " + replaceFu.getName());
			}
			// Null only in the one-bit zeroOne case.
			if (replaceFu != null) {
				instances.add(replaceFu);
			}
		}

		// Now replace the constant sources with the correct results, in new sets and
		// cmovs
		ReworkVisitor rv = new ReworkVisitor();
		rv.visitModule(module);

		module.setInstances(instances);
	}


	/**
	 * Orders the constants into a table of up to 2^indexWidth slots, with null for don't care. It
	 * splits on one bit per round so that each output bit depends on few index bits. Sorts
	 * origConsts in place.
	 */
	private List<BigInteger> sortConstants(List<BigInteger> origConsts, int indexWidth, int sockWidth) {
		Collections.sort(origConsts);
		List<List<BigInteger>> constList = Collections.singletonList(origConsts);
		// For example indexWidth 3 gives range 8 and halfRange 4.
		int range = 1 << indexWidth;
		int halfRange = range >> 1;
		// We start with a list with only one entry, and step through at each bit in
		// turn.
		// If a bit has no common ones and no common zeros, we make a new set, and steer
		// the defined bits to the appropriate one, and add the x's to both.
		// To choose which bits to do first, we need to know which bits are more "nearly
		// common". We could be smart and result in the least number of new sets. For
		// simplicity, we look at the bit with the smallest difference between the number
		// of ones and zeros, which gets vetoed if one value is more then half range.
		// Array of values indicating of the most set or zeros, if this is >
		// half-range, we veto the bit (set to MAX_INT)
		int[] diffs = new int[sockWidth];
		for (int bit = 0; bit < sockWidth; bit++) {
			diffs[bit] = 0;
		}
		while (range > 1) {
			for (List<BigInteger> constants : constList) {
				for (int bit = 0; bit < sockWidth; bit++) {
					if (diffs[bit] != Integer.MAX_VALUE) {
						int ones = 0;
						for (BigInteger constant : constants) {
							if (constant.testBit(bit)) {
								ones++;
							}
						}
						int zeros = constants.size() - ones;
						int n = ones > zeros ? ones : zeros;
						// If more than half the slots would share one value of this bit in a
						// group, splitting on it cannot fit, so the bit is barred for good.
						if (n > halfRange) {
							diffs[bit] = Integer.MAX_VALUE;
						} else {
							diffs[bit] += halfRange - n;
						}
					}
				}
			}
			// Now find the bit with the lowest value.
			int bestBit = findLowest(diffs);
			// Every bit is barred, so splitting stops and the remaining groups are interleaved as
			// they stand.
			if (diffs[bestBit] == Integer.MAX_VALUE)
				break;
			List<List<BigInteger>> newConstList = new ArrayList<List<BigInteger>>(
					constList.size() * 2);
			for (List<BigInteger> constants : constList) {
				int constantCount = constants.size();
				List<BigInteger> zeroConsts = new ArrayList<BigInteger>(constantCount);
				List<BigInteger> oneConsts = new ArrayList<BigInteger>(constantCount);
				for (BigInteger constant : constants) {
					if (constant.testBit(bestBit)) {
						oneConsts.add(constant);
					} else {
						zeroConsts.add(constant);
					}
				}
				newConstList.add(zeroConsts);
				newConstList.add(oneConsts);
			}
			constList = newConstList;
			range = halfRange;
			halfRange = halfRange >> 1;

			// A bit used to split is never chosen again; the other scores are reset for the next
			// round.
			diffs[bestBit] = Integer.MAX_VALUE;
			// and re-initialise for next run
			for (int bit = 0; bit < sockWidth; bit++) {
				if (diffs[bit] != Integer.MAX_VALUE) {
					diffs[bit] = 0;
				}
			}
		}
		// Slot i of each group is laid out in turn, so the group number becomes the low index
		// bits.
		List<BigInteger> result = new ArrayList<BigInteger>(1 << indexWidth);
		for (int i = 0; i < range; i++) {
			for (List<BigInteger> constants : constList) {
				if (constants.size() > i) {
					result.add(constants.get(i));
				} else {
					result.add(null);
				}
			}
		}
		int n = result.size();
		// Trailing don't-care slots are dropped, so the table can be shorter than 2^indexWidth.
		while (n > 0) {
			n--;
			if (result.get(n) != null)
				break;
			result.remove(n);
		}
		return result;
	}


	// Find index of lowest value in the array
	// Used above in deciding most common bit
	private int findLowest(int[] values) {
		int pos = 0;
		// Ties go to the lowest index.
		int best = values[0];
		for (int i = 1; i < values.length; i++) {
			if (best > values[i]) {
				best = values[i];
				pos = i;
			}
		}
		return pos;
	}

	// Count the LEs needed to encode each output bit from the index, or -1 if a bit
	// needs more than maxLutInputs inputs
	private int countLesToEncode(List<BigInteger> constants, int width) {
		// Recomputed from the list length, which can be shorter after the trailing nulls were
		// trimmed.
		int indexWidth = log2ceil(constants.size());
		int leCount = 0;
		for (int j = width-1; j >= 0; j--) {
			WildBitSet bitSet = new WildBitSet(indexWidth);
			for (int i = 0; i < constants.size(); i++) {
				BigInteger value = constants.get(i);
				if (value != null) {
					bitSet.set(i, value.testBit(j));
				}
			}
			final BitSet dependsOn = bitSet.getLutMaskDependencies();
			int leInputs = dependsOn.cardinality();
			if (leInputs > maxLutInputs)
				return -1;
			// An output bit that depends on at most one index bit needs no LE of its own, so it is
			// not counted.
			if (leInputs > 1)
				leCount++;
		}
		return leCount;
	}


	/**
	 * Records, for each destination socket, which constants drive it at which PC and which other
	 * sources drive it.
	 */
	private class ConstantFindVisitor extends MovVisitor {
		private int pc;
		// Map of instance->value for an immediate set
		private Map<TtaInstance, String> sets = new HashMap<TtaInstance, String>();
		// Map of dest->source for movs which are in the same instruction as the set above.
		private Map<TtaSocket, TtaSocket> movs = new HashMap<TtaSocket, TtaSocket>();

		@Override
		public void visitOverlay(TtaOverlay overlay) {
			// The PC counts OpDecls on through every overlay, not from 0 in each, so each
			// instruction of the module has a PC of its own; ReworkVisitor counts in the same order.
			super.visitOverlay(overlay);
		}

		// MovVisitor recurses down through all losoks in an opDecl.
		@Override
		public void visitOpDecl(OpDecl opDecl) {
			// Sets and moves are only matched within a single OpDecl, meaning one instruction.
			sets.clear();
			movs.clear();
			super.visitOpDecl(opDecl);
			for (final TtaSocket dest : movs.keySet()) {

				SourceInfo info = destToInfo.get(dest);
				// Each losok in an opDecl is a potential new driver to a mux,
				// so create the list of drivers lazily, only if we find at least one,
				if (info == null) {
					info = new SourceInfo();
					destToInfo.put(dest, info);
					if (dest.isTrig()) {
						// If we set a trigger input on any of these instructions, the
						// source will be zero unless replaced. Add a single instance
						// of a constant zero to the constants list.
						info.constants.add("0");
						info.constFus.add(builtinZero.getInstance());
					}
				}
				TtaSocket source = movs.get(dest);
				TtaInstance sourceInstance = source.getInstance();
				FUEntity entity = sourceInstance.getEntity();

				if (entity == constantEntity) {
					// We found a constant. Add constant to our list of drivers
					// of the destination socket.
					String constant = sourceInstance.getGenerics().get("VALUE");
					info.constants.add(constant);
					info.pcToConst.put(pc,constant);
					info.constFus.add(sourceInstance);
					// The continue changes nothing, because the other branches are the last
					// statements in the loop.
					continue;
				} else if (entity == immedEntity || entity == sparseImmedEntity) {
					// We set it from an immediate.
					String constant = sets.get(sourceInstance);
					info.constants.add(constant);
					info.pcToConst.put(pc,constant);
					info.constFus.add(sourceInstance);
				} else {
					// We didn't find a constant, so add the source to the driver list.
					info.sources.add(source);

				}
			}
			// we have reached the end of an OpDecl, increment program counter
			pc++;
		}

		// Override the base class implementation: for a
		// conditional move, the destination's condition socket is now a
		// dependency.
		@Override
		public void visitCmov(OpPartCmov mov) {
			addMov(mov.getTarget(), mov.getSource(), mov.getCondSource());
		}

		// This is the more normal case where we get an implicit condition,
		// and the driver is builtin_one.
		@Override
		public void visitMov(OpPartMov mov) {
			addMov(mov.getTarget(), mov.getSource(), builtinOne);
		}

		// Common code for any type of move. Add the target/source to the movs list
		// and if triggered, add the target trigger/condition to the movs list as well.
		private void addMov(TtaSocket target, TtaSocket source, TtaSocket cond) {
			movs.put(target, source);
			if (triggerMap.isTrigger(target)) {
				// A triggered target or source also drives its trigger socket from the condition,
				// or from builtin one when the move is plain.
				movs.put(target.getTrig(), cond);
			}
			if (triggerMap.isTrigger(source)) {
				movs.put(source.getTrig(), cond);
			}
		}

		@Override
		public void visitSet(OpPartSet set) {
			TtaInstance instance = set.getTarget().getInstance();
			sets.put(instance, set.getValue());
		}
	}


	private class ReworkVisitor extends MovVisitor {
		private int pc;
		private int newSets;

		@Override
		public void visitOverlay(TtaOverlay overlay) {
			// The PC runs on through every overlay, as in ConstantFindVisitor.
			super.visitOverlay(overlay);
		}

		@Override
		public void visitOpDecl(OpDecl opDecl) {
			// Reset for each OpDecl; findNewSource increments it while the parts are rewritten.
			newSets = 0;
			boolean oldSets = false;
			List<OpPart> oldParts = opDecl.getOpParts();
			for (final OpPart op : oldParts) {
				if (op instanceof OpPartMov) {
					// All the relevant cmovs and movs can be dealt with
					// nicely by this section. If there is a potential driver
					// for the target socket, change the first parameter.
					OpPartMov mov = (OpPartMov)op;
					mov.setSource(findNewSource(mov.getTarget(), mov.getSource()));
					if (op instanceof OpPartCmov) {
						OpPartCmov cmov = (OpPartCmov)op;
						cmov.setCondSource(findNewSource(mov.getTarget().getTrig(), cmov.getCondSource()));
					}
				} else if ((op instanceof OpPartSet)) {
					// Note whether there is at least one set.
					oldSets = true;
				}
			}
			if (newSets > 0 || oldSets) {
				List<OpPart> newParts = new ArrayList<>(oldParts.size() + newSets);
				// Now deal with adding new sets. This has to happen
				// after the section above, which may increment newSets
				for (OpPart op : oldParts) {
					// Old sets are dropped; the original immediate instances were removed from the
					// instance list.
					if (op instanceof OpPartSet) {
						// skip, it will be shifted down later
						continue;
					}
					if (op instanceof OpPartMov) {
						OpPartMov mov = (OpPartMov)op;
						final ReplaceInfo info = replaceMap.get(mov.getTarget());
						if (info != null && info.newSetSocket != null) {
							String setValue = info.pcToConst.get(pc);
							if (setValue != null) {
								// The new set goes just before the move it feeds, in the same
								// instruction.
								newParts.add(new OpPartSet(info.newSetSocket, setValue));
							}
						}
					}
					// if not a set, we add it 
					newParts.add(op);
				}
				opDecl.setOpParts(newParts);
			}
			// we have reached the end of an OpDecl, increment program counter
			pc++;
		}

		private TtaSocket findNewSource(TtaSocket target, TtaSocket oldSource) {
			final ReplaceInfo info = replaceMap.get(target);
			// The constant should never be null if this is the correct target.
			if (info != null && info.pcToConst.get(pc) != null) {
				if (info.newSetSocket != null) {
					newSets ++;
				}
				TtaSocket newSource = info.newSource;
				if (info.zeroOne) {
					// we have a special zero/one case to deal with.
					newSource = info.pcToConst.get(pc).equals("0") ? builtinZero : builtinOne;
				}
				return newSource;
			}
			return oldSource;
		}
	}


	private int log2ceil(int value) {
		// Smallest n with 2^n >= value, for example 5 gives 3, 4 gives 2 and 1 gives 0.
		return 32 - Integer.numberOfLeadingZeros(value-1);
	}


}
