/*
 * Maps a clock domain name to its ClockInfo and to a pair of connection points, internal and
 * external, which addClockMapping stores together. Lookups by an unknown domain return null.
 */
package com.torrazo.dspbuilder.app.flow;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.etc.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class ClockMap
{
	/**
	 * Both maps are keyed by ClockInfo.getClockDomain(), so adding a mapping for a domain already
	 * present replaces the earlier info and pair.
	 */
	private Map<String, ClockPair> map=new HashMap<String, ClockPair>();
	private Map<String, ClockInfo> infoMap=new HashMap<String, ClockInfo>();

	public ClockMap()
	{
	}
	
	public IConnectionPoint getExternalClockPoint(String clockdomain)
	{
		ClockPair pair=map.get(clockdomain);
		if(pair==null)
		{
			return null;
		}
		return pair.getExternalClockPoint();
	}

	public IConnectionPoint getInternalClockPoint(String clockdomain)
	{
		ClockPair pair=map.get(clockdomain);
		if(pair==null)
		{
			return null;
		}
		return pair.getInternalClockPoint();
	}

	public ClockInfo getClockInfo(String clockdomain)
	{
		return infoMap.get(clockdomain);
	}

	public void addClockMapping(ClockInfo clockInfo, IConnectionPoint internal, IConnectionPoint external)
	{
		this.infoMap.put(clockInfo.getClockDomain(),clockInfo);

		ClockPair pair=new ClockPair(internal,external);
		this.map.put(clockInfo.getClockDomain(),pair);
	}

	public Collection<ClockInfo> getAllClockInfos()
	{
		// Returns the map's live values view, so mappings added later show up in it.
		return infoMap.values();
	}

	static class ClockPair extends Pair<IConnectionPoint, IConnectionPoint>
	{

		public ClockPair(IConnectionPoint internal, IConnectionPoint external)
		{
			super(internal, external);
		}

		public IConnectionPoint getInternalClockPoint()
		{
			return getFirst();
		}

		public IConnectionPoint getExternalClockPoint()
		{
			return getSecond();
		}

	}
}
