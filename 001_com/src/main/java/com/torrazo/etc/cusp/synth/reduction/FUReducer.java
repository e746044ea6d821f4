package com.torrazo.etc.cusp.synth.reduction;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This is a functional unit reduction module.
 * 
 * It looks at schedules and resource usage and decides which functional
 * units can be combined.
 * 
 */
public class FUReducer extends ErrorCollectedPass
{
	public FUReducer()
	{
		super("com.torrazo.etc.cusp.synth");
	}

	/* Prohibit certain functional units from being reduced */
	private boolean canReduceFU(SymbolTableFUEntry fu)
	{
		// Memory, PC, IO, multi-resource and multi-location units are never merged. Immediates are
		// excluded only when the dontReduceImmeds property is set.
		if (fu == null) return false;
		if (fu.getFU().isMem()) return false;
		if (fu.getFU().isPC()) return false;
		if (fu.getFU().isIO()) return false;
		if (fu.getFU().isImmed() && _dontReduceImmeds) return false;
		if (fu.getFU().getResources() > 1) return false;
		if (fu.getFU().getFULocations().length > 1) return false;
		return true;
	}

	/* Description of a source */
	class FUSource
	{
		SymbolTableFUEntry fu;
		String res;

		public boolean equals(Object o)
		{
			if (!(o instanceof FUSource)) return false;
			FUSource s = (FUSource) o;
			if (!s.fu.equals(fu)) return false;
			if (!res.equals(s.res)) return false;
			return true;
		}

		public int hashCode()
		{
			// This must stay consistent with equals: FUSource is used as a key in HashSet and
			// LinkedList membership tests.
			return fu.hashCode() ^ res.hashCode();
		}
	}

	/* Information recorded against a function unit */
	class FUData
	{
		int[] timeSlot;
		SymbolTableFUEntry fu;
		int thread = -1;
		Set<SchedulerOp> ops = new HashSet<SchedulerOp>();
		Map<String, Set<FUSource>> paramSource = new Hashtable<String, Set<FUSource>>();
		Set<FUSource> destinations = new HashSet<FUSource>();

		static final int UNUSED = -1;
		static final int BUSY = 1;
		static final int LIVE = 2;
		static final int RES = 3;

		/* Count the sources and destinations shared with fub */
		int getCommonSources(FUData fub)
		{
			int comSources = 0;

			/* Go through the source list - calculate common ones */
			Iterator<String> keys = paramSource.keySet().iterator();
			while (keys.hasNext())
			{
				String key = keys.next();
				Set<FUSource> valA = paramSource.get(key);
				Set<FUSource> valB = fub.paramSource.get(key);

				if (valA != null && valB != null)
				{
					Iterator<FUSource> valItr = valA.iterator();
					while (valItr.hasNext())
					{
						if (valB.contains(valItr.next()))
						{
							comSources++;
						}
					}
				}
			}

			/* Go through the destination list and calculate common ones */
			Iterator<FUSource> dests = destinations.iterator();
			while (dests.hasNext())
			{
				if (fub.destinations.contains(dests.next()))
				{
					comSources++;
				}
			}

			return comSources;
		}

		/* Add the sources of a given node */
		void addSources(SchedulerOp op)
		{
			if (op.cOp != null)
			{
				ICdfgFunc func = op.cOp.getStmt().getNode().getFunc();
				thread = func.getThread();
			}

			if (op.boundResource == null || op.boundFU == null
					|| op.method == null)
			{
				severe("Op has no boundResource/boundFU/method", op.location);
				return;
			}
			// Ops of type 9 record only the thread and contribute no sources or destinations.
			if (op.type == 9) return;
			String paramName;
			int p = 0;
			int pLength = op.method.getMethodInputs();

			/* Find the parameter names */
			Iterator<SchedulerEdge> itr = op.inEdges.iterator();
			while (itr.hasNext())
			{
				SchedulerEdge edg = itr.next();

				/* Only edge types 0 and 9 without iteration distance feed parameters */
				if (((edg.type != 0) && (edg.type != 9))
						|| edg.maxIterDist != 0) continue;

				if (p < pLength)
					paramName = op.method.getMethodInput(p).getParamName();
				else if (p == pLength && edg.type == 9)
					paramName = "_cond";
				else
				{
					log.upset("Too many in-Edges for parameters", op.location);
					paramName = "?";
				}
				// Keys are qualified by the bound resource name, so equal parameter names on
				// different resources never collide.
				paramName = op.boundResource.getResourceName() + "." + paramName;

				Set<FUSource> sources = paramSource.get(paramName);
				if (sources == null)
				{
					sources = new HashSet<FUSource>();
					paramSource.put(paramName, sources);
				}

				FUSource sourceName = new FUSource();
				if (edg.prod != null && edg.prod.boundFU != null)
				{
					sourceName.res = (edg.prod.boundResource == null) ? "null"
							: edg.prod.boundResource.getResourceName();
					sourceName.fu = edg.prod.boundFU;
				}
				else
				{
					if (edg.value == null)
					{
						log.upset("No producer and no value on edge", edg.location);
					}

					// upset throws, so only an edge with a value gets here.
					SymbolTableFUEntry fu = edg.value.getVar().getBoundFU();
					sourceName.fu = fu;
					if (fu.getFU().getResources() != 1)
					{
						log.upset("FU '" + fu.getEntryName()
								+ "' on edge has no single resource", edg.location);
					}
					sourceName.res = fu.getFU().getResource(0).getResourceName();
				}

				/* Save the source as used by this FU */
				LinkedList<FUSource> L = _fuSourceList.get(sourceName.fu);
				if (L == null)
				{
					L = new LinkedList<FUSource>();
					_fuSourceList.put(sourceName.fu, L);
				}

				L.add(sourceName);

				/* Save the source against that parameter */
				sources.add(sourceName);
				p++;
			}

			Iterator<SchedulerEdge> itr1 = op.outEdges.iterator();
			while (itr1.hasNext())
			{
				SchedulerEdge edg = itr1.next();
				FUSource destName = new FUSource();
				if (edg.cons != null && edg.cons.boundFU != null)
				{
					destName.res = (edg.cons.boundResource == null) ? "null"
							: edg.cons.boundResource.getResourceName();
					destName.fu = edg.cons.boundFU;
					destinations.add(destName);
				}
			}
		}

		/*
		 * See if the scheduler's FU usage permits combining a target 'fud' with
		 * ourselves
		 */
		boolean canCombine(FUData fud)
		{
			/* Look at type first */
			if (!fud.fu.getFU().getTypeName().equals(fu.getFU().getTypeName()))
			{
				return false;
			}
			// Units used by different threads, as taken from the CDFG function of their ops, are
			// never merged. A thread of -1 means no op with a cOp has been seen yet.
			if (thread != fud.thread) return false;

			/* Can't combine uparams with different values */
			for (int i = 0; i < fu.getFU().getParameters(); i++)
			{
				FUParameter p = fu.getFU().getParameter(i);
				FUParameter q = fud.fu.getFU().findParameter(p.getParamName());
				// findParameter looks the name up on the other unit. Units that reach this point
				// have already matched on type name.
				if (!p.getString().equals(q.getString()))
				{
					return false;
				}
			}

			/* They have to have the same sources */
			Iterator<String> itr = fud.paramSource.keySet().iterator();
			while (itr.hasNext())
			{
				String paramName = itr.next();
				Set<FUSource> sources = paramSource.get(paramName);
				if (sources == null)
				{
					return false;
				}

				Set<FUSource> fudSources = fud.paramSource.get(paramName);
				Iterator<FUSource> sourceItr = fudSources.iterator();
				while (sourceItr.hasNext())
				{
					if (!sources.contains(sourceItr.next())) return false;
				}
			}

			/* They can't have overlapping time slots */
			for (int t = 0; t < timeSlot.length; t++)
			{
				// A slot conflicts if both units have any non-UNUSED marking (RES, LIVE or BUSY).
				// The kind of use does not matter. timeSlot has the same length on both sides
				// because every FUData is built with the same maxTime.
				if (timeSlot[t] == UNUSED || fud.timeSlot[t] == UNUSED) continue;
				return false;
			}

			/* If we get here then we're OK */
			return true;
		}

		/* Combine our time slots, etc. with the time slot of fud */
		void combine(FUData fud)
		{
			/*
			 * Go through the other FUs Ops and bind them to my Fu. Also bind
			 * all cdfg references
			 */
			Iterator<SchedulerOp> opItr = fud.ops.iterator();
			while (opItr.hasNext())
			{
				SchedulerOp op = opItr.next();
				op.boundFU = fu;
				// A unit with more than one resource or location never reaches this point, because
				// canReduceFU rejects it. So for merged units the else branches stay null only in
				// theory.
				op.boundResource = (fu.getFU().getResources() == 1) ? fu.getFU()
						.getResource(0)
						: null;
				op.availableResources = new FUResource[] { op.boundResource };
				FULocation[] locs = fu.getFU().getFULocations();
				op.targetLocation = (locs.length == 1) ? locs[0] : null;
				if (op.cOp != null) op.cOp.setBoundFU(fu);
				if (op.target != null)
				{
					op.target.getVar().setBoundFU(fu);
					op.target.setFULocation(op.targetLocation);
				}
				ops.add(op);
			}

			/* Set the combined bit slot */
			for (int t = 0; t < timeSlot.length; t++)
			{
				if (fud.timeSlot[t] != UNUSED)
				{
					// canCombine has already proved the slots are disjoint, so copying fud's
					// markings can never overwrite one of ours.
					timeSlot[t] = fud.timeSlot[t];
				}
			}

			/* Rename the FUSources */
			LinkedList<FUSource> Lfrom = _fuSourceList.get(fud.fu);
			LinkedList<FUSource> Lto = _fuSourceList.get(fu);

			if (Lfrom != null)
			{
				if (Lto == null)
				{
					Lto = new LinkedList<FUSource>();
					_fuSourceList.put(fu, Lto);
				}

				Iterator<FUSource> sourceItr = Lfrom.iterator();
				while (sourceItr.hasNext())
				{
					FUSource S = sourceItr.next();
					// The FUSource objects are shared with the paramSource and destinations sets
					// of other FUData. Changing fu in place renames every reference to the merged
					// unit. It also changes their hashCode while they sit inside HashSets.
					S.fu = fu;
					Lto.add(S);
				}
			}
			// Removed even when there was no list, so no entry is left for the unit being deleted.
			_fuSourceList.remove(fud.fu);

			/* Take over their destinations */
			destinations.addAll(fud.destinations);
		}

		/* Create an empty FUData object with a time frame */
		FUData(int maxTime, SymbolTableFUEntry _fu)
		{
			if (!canReduceFU(_fu))
			{
				// This only logs an error: the FUData is still built, and a null _fu throws at
				// this point.
				log.upset("Can't reduce FU. This should have been checked before", _fu.getLocation());
			}

			timeSlot = new int[maxTime];
			for (int i = 0; i < maxTime; i++)
			{
				timeSlot[i] = UNUSED;
			}
			fu = _fu;
		}
	}

	private boolean _dontReduceImmeds;
	private boolean _intelligentReduction;
	private Map<SymbolTableFUEntry, FUData> _fuToData;
	private Map<SymbolTableFUEntry, LinkedList<FUSource>> _fuSourceList; /*
																	 * Builds up
																	 * a source
																	 * list for
																	 * each FU
																	 * - this is
																	 * the inputs
																	 * to the FU
																	 */

	/** Combine functional units whose usage does not overlap */
	public void reduce(ICdfg cdfg, ISchedule[] sched,
			IResourceUsage[] resUsage, IVariableLife[] varLife)
	{
		log.fine("Starting FU Reduction");
		_dontReduceImmeds = CuspProperties.getBool(this.getClass(), "dontReduceImmeds", false);
		_intelligentReduction = CuspProperties.getBool(this.getClass(), "intelligentReduction", false);

		resetCounters();
		int maxTime = 0;
		// All schedules are laid end to end on one timeline. For example, lengths 5 and 3 give
		// maxTime 8, and schedule 1's step t maps to slot 5+t.
		int[] lens = new int[sched.length];
		for (int s = 0; s < sched.length; s++)
		{
			lens[s] = sched[s].getScheduleLength();
			maxTime += lens[s];
		}
		_fuSourceList = new HashMap<SymbolTableFUEntry, LinkedList<FUSource>>();
		_fuToData = new HashMap<SymbolTableFUEntry, FUData>();

		int offs = 0;
		for (int s = 0; s < sched.length; s++)
		{
			int len = sched[s].getScheduleLength();
			for (int t = 0; t < len; t++)
			{
				/* Determine usage at this time */
				if (t < resUsage[s].getNumberOfTimeSteps())
				{
					SchedulerOp[] ops = resUsage[s].getAllocatedOps(t);
					for (int o = 0; o < ops.length; o++)
					{
						if (ops[o] == null || ops[o].boundFU == null) continue;
						if (!canReduceFU(ops[o].boundFU)) continue;
						FUData fud = _fuToData.get(ops[o].boundFU);
						if (fud == null)
						{
							fud = new FUData(maxTime, ops[o].boundFU);
							_fuToData.put(fud.fu, fud);
						}
						fud.ops.add(ops[o]);
						fud.addSources(ops[o]);
						// The marking order inside one time step is RES, then LIVE, then BUSY. A
						// later marking overwrites an earlier one, but any non-UNUSED value blocks
						// a merge in the same way.
						fud.timeSlot[offs + t] = FUData.RES;
					}
				}

				/* Determine live usage at this time */
				if (t < varLife[s].getNumberOfTimeSteps())
				{
					SymbolTableSSAEntry[] ssa = varLife[s].getLiveVars(t);
					int[] readsLeft = varLife[s].getReadsLeft(t);
					for (int i = 0; i < ssa.length; i++)
					{
						// A variable with no reads left at this step does not hold its unit's
						// register, so that slot stays free.
						if (readsLeft[i] <= 0) continue;
						if (!canReduceFU(ssa[i].getVar().getBoundFU())) continue;
						FUData fud = _fuToData.get(ssa[i].getVar().getBoundFU());
						if (fud == null)
						{
							fud = new FUData(maxTime, ssa[i].getVar().getBoundFU());
							_fuToData.put(fud.fu, fud);
						}
						fud.timeSlot[offs + t] = FUData.LIVE;
					}
				}

				/*
				 * All the instructions which were busy before the end of the
				 * schedule
				 */
				SchedulerOp[] ops = sched[s].getOps(t);
				int[] ttc = sched[s].getTimeToCompletion(t);
				for (int o = 0; o < ops.length; o++)
				{
					/* Make sure this op has a reducible FU */
					if (ops[o] != null && ops[o].boundFU != null
							&& canReduceFU(ops[o].boundFU))
					{
						FUData fud = _fuToData.get(ops[o].boundFU);
						if (fud == null)
						{
							fud = new FUData(maxTime, ops[o].boundFU);
							_fuToData.put(fud.fu, fud);
						}
						fud.ops.add(ops[o]);

						/* Get sources */
						fud.addSources(ops[o]);

						// Ops that opt out still contribute their sources, but never mark their
						// unit busy.
						if (!ops[o].optOut && isBusy(ops[o], ttc[o]))
						{
							fud.timeSlot[offs + t] = FUData.BUSY;
						}
					}

					/* Defs are important here too - in order to handle redefs */
					if (ops[o] == null) continue;
					Iterator<SchedulerEdge> inItr = ops[o].inEdges.iterator();
					while (inItr.hasNext())
					{
						SchedulerEdge edg = inItr.next();
						if (edg.prod != null && edg.prod.boundFU != null)
						{
							if (!canReduceFU(edg.prod.boundFU)) continue;
							FUData fud = _fuToData.get(edg.prod.boundFU);
							if (fud == null)
							{
								fud = new FUData(maxTime, edg.prod.boundFU);
								_fuToData.put(fud.fu, fud);
							}
							fud.ops.add(edg.prod);
						}
					}
				}
			}

			offs += len;
		}

		/* Now look for combinable FUs */
		Iterator<FUData> baseItr = _fuToData.values().iterator();
		while (baseItr.hasNext())
		{
			FUData baseFud = baseItr.next();
			FUData chosenFud = null;
			int sourceCount = 0;

			/* Search for something to combine with */
			boolean finishedSearch = false;
			Iterator<FUData> fudItr = _fuToData.values().iterator();
			while (fudItr.hasNext() && !finishedSearch)
			{
				FUData comFud = fudItr.next();
				
				int common = baseFud.getCommonSources(comFud);
	
				// The common source count is computed before the self check, so the unit is also
				// compared with itself. The result is discarded.
				if (comFud == baseFud) continue;

				if (baseFud.canCombine(comFud))
				{
					if (!_intelligentReduction)
					{
						chosenFud = comFud;
						finishedSearch = true;
					}
					else
					{
						// In intelligent mode, keep the compatible candidate that shares the most
						// sources and destinations. Ties keep the first one found, so the choice
						// follows HashMap iteration order.
						if (chosenFud == null || common > sourceCount)
						{
							sourceCount = common;
							chosenFud = comFud;
						}
					}
				}
			}

			/* See if we can combine */
			if (chosenFud != null)
			{
				baseFud.combine(chosenFud);
				_fuToData.remove(chosenFud.fu);
				chosenFud.fu.getScope().remove(chosenFud.fu.getEntryName());
				// Restart the outer scan from scratch after every merge: the previous iterator
				// came from a map that was just modified, and the merged base may now combine with
				// units it was compared with before. The pass ends only after a full sweep finds
				// no merge.
				baseItr = _fuToData.values().iterator();
			}
		}
		log.fine("Finished FU Reduction");
		reportState("FU Reduction");
	}

	/*
	 * Helper function to work out whether this op still occupies its FU,
	 * based on the time to completion
	 */
	private boolean isBusy(SchedulerOp op, int ttc)
	{
		// For example, with length 3 and ttc 5, sinceStart is 2. The op then blocks its unit only
		// while 2 < restartInterval.
		int sinceStart = (op.length == 0) ? ttc : ttc - op.length;
		return sinceStart < op.restartInterval;
	}
}
