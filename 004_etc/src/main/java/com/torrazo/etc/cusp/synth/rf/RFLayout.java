/*
 * Assigns memory offsets to the variables held in memory function units, using per-block variable
 * lifetimes from scheduling. layout first records in a UsageBuffer which time steps of each block
 * every FULocation occupies. It then joins SSA versions that must share a location and greedily
 * packs locations whose lifetimes never overlap. Next it places arrays at power-of-two aligned
 * offsets, followed by single-word entries, and sizes or checks each memory's depth through
 * RFUtils. Merging rewrites variables' FULocations, so copying locations into scheduler op targets
 * has to come last.
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.util.CusPUtils;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerInstruction;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;
import com.torrazo.etc.cusp.synth.scheduler.model.VariableLifeStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RFLayout extends ErrorCollectedPass
{
	private RFUtils _utils;

	/**
	 * An inclusive range [begin, end] of time steps in one basic block; the memory layout reuses
	 * it with a null block, where the range is word offsets.
	 */
	class LocLifeSlot
	{
		int begin, end;
		SchedulerBasicBlock block;

		boolean collides(LocLifeSlot U)
		{
			// Inclusive ranges overlap when an endpoint of one lies inside the other, and only
			// slots in the same block can collide; [2,4] and [4,6] collide, [2,3] and [4,6] do
			// not.
			return block == U.block && ((begin >= U.begin && begin <= U.end) || (end >= U.begin && end <= U.end) || (U.begin >= begin && U.begin <= end) || (U.end >= begin && U.end <= end));
		}

		boolean isUsed(SchedulerBasicBlock B, int time)
		{
			return block == B && begin <= time && time <= end;
		}
	}

	class LocLife
	{
		LinkedList<LocLifeSlot> slots = new LinkedList<LocLifeSlot>();
		LinkedList<CdfgVariable> entries = new LinkedList<CdfgVariable>();
		FULocation loc;

		LocLife(FULocation _loc)
		{
			loc = _loc;
		}

		boolean collides(LocLifeSlot U)
		{
			for (LocLifeSlot slot : slots)
				if (U.collides(slot))
					return true;
			return false;
		}

		boolean collides(LocLife U)
		{
			for (LocLifeSlot slot : U.slots)
				if (collides(slot))
					return true;
			return false;
		}

		boolean isUsed(SchedulerBasicBlock B, int time)
		{
			for (LocLifeSlot L : slots)
				if (L.isUsed(B, time))
					return true;
			return false;
		}

		LocLifeSlot getSlotBegin(SchedulerBasicBlock B, int begin)
		{
			for (LocLifeSlot L : slots)
				if (L.block == B && L.begin == begin)
					return L;
			return null;
		}

		LocLifeSlot getSlotEnd(SchedulerBasicBlock B, int end)
		{
			for (LocLifeSlot L : slots)
				if (L.block == B && L.end == end)
					return L;
			return null;
		}

		/**
		 * Adds [begin, end] and joins it to a slot ending at begin - 1 and/or one starting at end
		 * + 1, so neighbouring steps form one slot. Example: slots [0,2] and [4,5] plus
		 * addSlot(3,3) extends L=[0,2] to 3, then to M's end 5, and removes M, leaving [0,5].
		 * Overlap is not checked here, so callers test isUsed or collides first.
		 */
		void addSlot(SchedulerBasicBlock B, CdfgVariable ent, int begin, int end)
		{
			if (ent != null && !entries.contains(ent))
				entries.add(ent);

			LocLifeSlot L, M;

			L = getSlotEnd(B, begin - 1);
			if (L != null)
				L.end = end;

			M = getSlotBegin(B, end + 1);
			if (M != null)
			{
				if (L != null)
				{
					L.end = M.end;
					slots.remove(M);
				}
				else
					M.begin = begin;
			}

			if (L == null && M == null)
			{
				L = new LocLifeSlot();
				L.block = B;
				L.begin = begin;
				L.end = end;
				slots.add(L);
			}
		}

		void dump()
		{
			log.fine("LocLife for " + loc.getId());
			for (CdfgVariable L : entries)
				log.fine(" - entry " + L.getEntryName());
			for (LocLifeSlot L : slots)
				log.fine(" - " + L.block.blockLabel + "    " + L.begin + " -> " + L.end);
		}

		/**
		 * Sum of inclusive slot lengths: [0,5] and [7,7] give 6 + 1 = 7.
		 */
		int getTotalUseLength()
		{
			int len = 0;

			for (LocLifeSlot L : slots)
				len += L.end + 1 - L.begin;

			return len;
		}

		/**
		 * Appends the source's slots without coalescing them and rebinds each source variable to
		 * this location, clearing its original variable's location; callers then drop the source
		 * from the buffer.
		 */
		void mergeWith(LocLife source)
		{
			for (LocLifeSlot slot : source.slots)
				slots.add(slot);

			for (CdfgVariable ssa : source.entries)
			{
				ssa.setFULocation(loc);

				ssa.getOriginalVar().setFULocation(null);

				entries.add(ssa);
			}
		}

		/**
		 * Looks only at the first slot in the list: 0 when there is none or it starts after 0,
		 * otherwise one past its end, e.g. a first slot [0,5] gives 6.
		 */
		int getFirstAvailable()
		{
			if (slots.size() == 0)
				return 0;

			LocLifeSlot S = slots.get(0);
			if (S.begin > 0)
				return 0;
			else
				return S.end + 1;
		}
	}

	class UsageBuffer
	{
		LinkedList<LocLife> lifes = new LinkedList<LocLife>();
		Map<FULocation, LocLife> locToLife = new HashMap<FULocation, RFLayout.LocLife>();

		/**
		 * Skips variables with no reads left. Each remaining variable marks steps t and t + 1 on
		 * the LocLife of its FULocation, created on first sight, so a location stays occupied one
		 * step past each live step. A variable is recorded as an entry only through addSlot, i.e.
		 * when one of those steps was still free.
		 */
		void insertVarLifes(SchedulerBasicBlock B, IVariableLife vlf)
		{
			LocLife L;
			for (int t = 0; t < vlf.getNumberOfTimeSteps(); t++)
				for (VariableLifeStep vls : vlf.getVars(t))
				{
					if (vls.var == null || vls.readsLeft <= 0)
						continue;

					FULocation loc = vls.var.getFULocation();
					L = locToLife.get(loc);
					if (L == null)
					{
						L = new LocLife(loc);
						lifes.add(L);
						locToLife.put(loc, L);
					}
					if (!L.isUsed(B, t))
						L.addSlot(B, vls.var, t, t);
					if (!L.isUsed(B, t + 1))
						L.addSlot(B, vls.var, t + 1, t + 1);
				}
		}

		void dump()
		{
			for (LocLife L : lifes)
				L.dump();
		}

		/**
		 * Reads the lifes list, which merges prune; locToLife is never pruned.
		 */
		List<LocLife> getFULifes(FunctionUnit fu)
		{
			List<LocLife> list = new ArrayList<RFLayout.LocLife>();

			for (LocLife L : lifes)
				if (L.loc.getFU() == fu)
					list.add(L);

			return list;
		}

		LocLife findSSAEntry(CdfgVariable ent)
		{
			for (LocLife L : lifes)
				if (L.entries.contains(ent))
					return L;

			return null;
		}
	}

	class LocLifeComparator implements Comparator<LocLife>
	{
		public int compare(LocLife o1, LocLife o2)
		{
			int a = o1.getTotalUseLength(), b = o2.getTotalUseLength();
			if (a < b)
				return 1;
			if (a > b)
				return -1;
			return 0;
		}

	}

	/**
	 * Largest element count first; both variables must have a CdfgArrayType or the cast fails.
	 */
	class ArrayComparator implements Comparator<CdfgVariable>
	{
		public int compare(CdfgVariable o1, CdfgVariable o2)
		{
			int a = ((CdfgArrayType) o1.getType()).getCount(), b = ((CdfgArrayType) o2.getType()).getCount();
			if (a < b)
				return 1;
			if (a > b)
				return -1;
			return 0;
		}
	}

	public RFLayout(RFUtils utils)
	{
		_utils = utils;
	}

	/**
	 * sched, vlf and block are indexed together, one entry per basic block.
	 */
	public void layout(ICdfg cdfg, ISchedule[] sched, IVariableLife[] vlf, SchedulerBasicBlock[] block)
	{
		log.fine("Starting Register File Layout");

		log.fine("Filling Usage Buffer");
		UsageBuffer ub = new UsageBuffer();
		for (int i = 0; i < sched.length; i++)
			ub.insertVarLifes(sched[i].getBlock(), vlf[i]);

		// When true, which is the default, all SSA versions of a variable share one location;
		// otherwise only versions that meet across a block edge are joined.
		boolean giveVarUniqueLocation = CuspProperties.getBool(SynthFlow.class, "variablesInSingleLocation", true);

		if (!giveVarUniqueLocation)
		{
			for (int i = 0; i < sched.length; i++)
			{
				SchedulerBasicBlock blk = block[i];
				List<CdfgVariable> liveIn = new LinkedList<CdfgVariable>();

				if (blk.targetAlways != null)
					liveIn.addAll(blk.targetAlways.liveInVar);
				if (blk.targetTrue != null)
					liveIn.addAll(blk.targetTrue.liveInVar);

				// A live-out value whose original variable is live-in at a successor is joined
				// with it, so it keeps one location across the edge; overlapping lifetimes are
				// reported with log.upset but merged anyway.
				for (CdfgVariable ssaOut : blk.liveOutVar)
					for (CdfgVariable ssaIn : liveIn)
						if (ssaIn.getOriginalVar() == ssaOut.getOriginalVar())
						{
							LocLife lifeIn = ub.findSSAEntry(ssaIn), lifeOut = ub.findSSAEntry(ssaOut);

							if (lifeIn == null)
							{
								log.warning("Variable " + ssaIn.getEntryName() + " not found in Usage Buffer");
								continue;
							}
							if (lifeOut == null)
							{
								log.warning("Variable " + ssaOut.getEntryName() + " not found in Usage Buffer");
								continue;
							}
							if (lifeIn == lifeOut)
								continue;
							if (lifeIn.collides(lifeOut))
							{
								ub.dump();
								log.upset("Variables " + ssaIn.getEntryName() + " and " + ssaOut.getEntryName() + " need to be merged but their lifetimes overlap");
							}

							lifeOut.mergeWith(lifeIn);
							ub.lifes.remove(lifeIn);

							log.fine("Merged live-in " + ssaIn.getEntryName() + " and live-out " + ssaOut.getEntryName());
						}
			}
		}
		else
		{
			Map<CdfgVariable, LocLife> varLife = new HashMap<CdfgVariable, RFLayout.LocLife>();

			// The first SSA version met with a usage record becomes the base LocLife for its
			// original variable, and later versions with a different LocLife are merged into it.
			Set<CdfgVariable> vars = CusPUtils.findAllVars(cdfg);
			for (CdfgVariable var : vars)
			{
				LocLife ssaLocLife = ub.findSSAEntry(var);
				if (ssaLocLife != null)
				{
					LocLife life = varLife.get(var.getOriginalVar());
					if (life == null)
					{
						varLife.put(var.getOriginalVar(), ssaLocLife);
						log.fine("Left " + var.getEntryName() + " as the base location");
					}
					else if (ssaLocLife != life)
					{
						if (ssaLocLife.collides(life))
						{
							ub.dump();
							log.upset("The same variable " + var.getEntryName() + " shares lifetimes");
						}
						life.mergeWith(ssaLocLife);
						ub.lifes.remove(ssaLocLife);

						log.fine("Merged " + var.getEntryName() + " with its base location");
					}
				}
			}
		}

		log.fine("Laying out memories");
		for (ICdfgModule cdfgModule : cdfg.getModules())
			for (FunctionUnit fu : cdfgModule.getFUs())
				if (fu.isMem())
				{
					FunctionUnit entry = fu;

					log.fine("Merging Memory " + entry.getEntryName());

					List<LocLife> lifes = ub.getFULifes(fu);
					// Longest first, so each shorter location is tried against the busiest ones
					// first.
					Collections.sort(lifes, new LocLifeComparator());

					// merge entries whose lifetimes do not overlap
					int l = 0;
					if (CuspProperties.getBool(SynthFlow.class, "mergeRegisterFileVariables", true))
						while (l < lifes.size())
						{
							LocLife L = lifes.get(l);
							log.fine(L.getTotalUseLength() + " " + L.loc.getId());

							boolean merged = false;

							for (int m = 0; m < l && !merged; m++)
							{
								LocLife M = lifes.get(m);

								if (!L.collides(M))
								{
									M.mergeWith(L);
									lifes.remove(L);
									ub.lifes.remove(L);

									merged = true;

									log.fine("Merged " + L.loc.getId() + " to " + M.loc.getId());
								}
							}
							if (!merged)
								l++;
						}

					// layout the Memory
					int requiredDepth = 0;
					LocLife mem = new LocLife(null);

					log.fine("Layout of Memory " + entry.getEntryName());

					// layout arrays to the memory
					ArrayList<CdfgVariable> arrays = new ArrayList<CdfgVariable>();
					Set<CdfgVariable> seenVars = new HashSet<CdfgVariable>();
					// Collects each distinct non-SSA array variable bound to this memory, mapping
					// SSA versions to their originals first.
					for (CdfgVariable var : CusPUtils.findAllVars(cdfg, entry).toArray(new CdfgVariable[0]))
					{
						if (var.isSSAVar())
							var = var.getOriginalVar();

						if (seenVars.add(var) && (var.getType() instanceof CdfgArrayType) && !var.isSSAVar())
							arrays.add(var);
					}

					Collections.sort(arrays, new ArrayComparator());
					int layoutDepth = 0;
					for (CdfgVariable array : arrays)
					{
						// requiredDepth sums unaligned sizes for the report below; placement uses
						// aligned offsets.
						int size = _utils.getTypeDepth(array.getType()), spacing;
						requiredDepth += size;

						// align to the next power of two not smaller than the array size
						for (spacing = 1; spacing < size; spacing <<= 1) ;

						// The slot starts at 0 and moves by spacing until free, so each array
						// begins at a multiple of its spacing; with [0,7] taken, a size-5 array
						// (spacing 8) tried at [0,4] moves to [8,12].
						LocLifeSlot slot = new LocLifeSlot();
						slot.begin = 0;
						slot.end = size - 1;

						while (mem.collides(slot))
						{
							slot.begin += spacing;
							slot.end += spacing;
						}
						mem.addSlot(null, null, slot.begin, slot.end);

						if (array.getFULocation() == null)
							log.upset("Arrays should have an FULocation (" + array.getEntryName() + ")");
						array.getFULocation().setOffset(slot.begin);
						log.fine(array.getFULocation().getId() + " offset " + slot.begin);

						if (layoutDepth < slot.end)
							layoutDepth = slot.end;
					}

					// layout entries to memory
					lifes = ub.getFULifes(entry);
					// Each LocLife still assigned to this memory gets one word at
					// getFirstAvailable.
					for (LocLife L : lifes)
					{
						requiredDepth++;

						int offset = mem.getFirstAvailable();
						mem.addSlot(null, null, offset, offset);

						L.loc.setOffset(offset);
						log.fine(L.loc.getId() + " offset " + offset);

						if (layoutDepth < offset)
							layoutDepth = offset;
					}
					RFUtils.FuWidth fuSettings = _utils.getFuRec(entry);
					// Highest index to word count: index 12 means 13 words.
					layoutDepth++;

					log.fine("Depth required by layout is " + layoutDepth + " words");
					log.fine("Depth required if arrays were not aligned is " + requiredDepth + " words");

					// A DEPTH of -1 means auto sizing to the layout depth, at least 3 words; a
					// fixed DEPTH below the layout is reported through severe.
					if (fuSettings.initialDepth == -1)
					{
						if (layoutDepth < 3)
							layoutDepth = 3;
						log.fine("Auto sizing depth of " + entry.getEntryName() + " to " + layoutDepth);
						_utils.setFuDepth(layoutDepth, entry);
					}
					else if (fuSettings.initialDepth < layoutDepth)
						severe("Layout requires more entries than available in memory (" + requiredDepth + " versus " + fuSettings.initialDepth + ")", null);
				}

		log.fine("Updating Scheduler datastructure");
		// Copies each non-wire target's FULocation, as left by the merges above, into
		// targetLocations at the same index.
		for (int b = 0; b < block.length; b++)
			for (SchedulerInstruction inst : block[b].instructions)
				for (SchedulerOp op : inst.ops)
					for (int i = 0; i < op.targets.length; i++)
					{
						CdfgVariable target = op.targets[i];
						if (!target.isWire())
						{
							FULocation loc = target.getFULocation();
							op.targetLocations[i] = loc;
							if (loc != null && loc.getFU().isMem() && loc.getOffset() == -1)
								;
						}
					}

		log.fine("Finished Register File Layout");
	}
}
