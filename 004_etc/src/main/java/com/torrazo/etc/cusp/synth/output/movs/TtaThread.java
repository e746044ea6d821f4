/*
 * Holds the description of one thread: its name, the names of its program counter and decoder, an
 * enable socket, an array of overlays and an instruction count, all set through the constructors
 * or setters. findOverlay and equals both read the overlays array, so it must be set before either
 * of them is called.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import java.util.HashMap;
import java.util.Map;

public class TtaThread
{
	private String threadName;
	private String pcName;
	private String decoderName;
	
	private TtaSocket enableSock;
	
	private TtaOverlay[] overlays;
	private int numInstrs;
	
	public TtaThread(String name)
	{
		threadName = name;
	}
	
	public TtaThread(String name, String pc, String decoder)
	{
		threadName = name;
		pcName = pc;
		decoderName = decoder;
	}
	
	public void setThreadName(String threadName)
	{
		this.threadName = threadName;
	}
	
	public String getThreadName()
	{
		return threadName;
	}
	
	public void setPcName(String threadPc)
	{
		this.pcName = threadPc;
	}
	
	public String getPcName()
	{
		return pcName;
	}
	
	public void setDecoderName(String threadDecoder)
	{
		this.decoderName = threadDecoder;
	}
	
	public String getDecoderName()
	{
		return decoderName;
	}
	
	public void setOverlays(TtaOverlay[] overlay)
	{
		this.overlays = overlay;
	}
	
	public TtaOverlay[] getOverlays()
	{
		return overlays;
	}
	
	/**
	 * Scans the overlays in array order and returns the first one whose name equals the given
	 * name, or null when none matches.
	 */
	public TtaOverlay findOverlay(String name)
	{
		for (TtaOverlay overlay : overlays) {
			if (overlay.getOverlayName().equals(name)) {
				return overlay;
			}
		}
		return null;
	}
	
	public void setNumInstrs(int num)
	{
		numInstrs = num;
	}
	
	public int getNumInstrs()
	{
		return numInstrs;
	}
	
	public void setEnableSock(TtaSocket sock)
	{
		enableSock = sock;
	}
	
	public TtaSocket getEnableSock()
	{
		return enableSock;
	}
	
	/**
	 * Two threads are equal when their three names match and they hold the same overlays by name,
	 * in any order. All three names and both overlay arrays must be non-null.
	 */
	public boolean equals(TtaThread other)
	{
		if (! this.threadName.equals(other.threadName)) {
			return false;
		}
		if (! this.pcName.equals(other.pcName)) {
			return false;
		}
		if (! this.decoderName.equals(other.decoderName)) {
			return false;
		}
		
		if (this.overlays.length != other.overlays.length) {
			return false;
		}
		
		// Indexes this thread's overlays by name, so each of the other thread's overlays is found
		// with one lookup. Since the lengths are equal, overlays A,B here and B,A there are
		// compared pairwise and give true.
		Map<String,TtaOverlay> sortedOverlays = new HashMap<String,TtaOverlay>();
		for (TtaOverlay olay : overlays) {
			sortedOverlays.put(olay.getOverlayName(), olay);
		}
		
		for (TtaOverlay otherOverlay : other.overlays) {
			final TtaOverlay olay = sortedOverlays.get(otherOverlay.getOverlayName());
			if (olay == null) {
				return false;
			}
			if (! olay.equals(otherOverlay)) {
				return false;
			}
		}
		
		return true;
	}
}
