/*
 * Represents one schedulable operation in the dependency graph, linked to other ops through its
 * incoming and outgoing SchedulerEdge lists. Further fields carry its binding to a function unit,
 * resource and method, its timing values and a link back to its SchedulerInstruction. copy
 * duplicates the settings but not the graph links, and getOpInEdges selects the incoming edges
 * that carry same-iteration data.
 */
package com.torrazo.etc.cusp.synth.scheduler.driver;

import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchedulerOp {
	
	public List<SchedulerEdge> outEdges = new ArrayList();
	public List<SchedulerEdge> inEdges = new ArrayList();
	public int type = 1;
	public SymbolTableSSAEntry target = null;
	public ICdfgOp cOp = null;
	public int offset = 1;
	public int length = -1;
	public int restartInterval = -1; 
	public FULocation targetLocation = null;
	public SymbolTableFUEntry boundFU = null;
	public FUResource boundResource = null;
	
	public FUResource[] availableResources = new FUResource[0];
	public int bindingMode = 0;
	public String string = "Not Initialized";
	public boolean optOut = false;
	public SchedulerOp proxyOp = null;
	public String id;
	
	public FUMethod method = null;
	
	public int ost = -1;
	public int oct = -1;
	
	public Location location;
	
	public boolean isClkEnPipelined = true;
	public boolean dontOptOut = false;
	
	public SchedulerInstruction inst = null;
	
	/**
	 * The copy gets fresh, empty edge lists and the default dontOptOut of false; every other field
	 * is copied by reference, so target, method, boundResource and the availableResources array
	 * are shared with the original.
	 */
	public SchedulerOp copy() {
		SchedulerOp op = new SchedulerOp();
		op.type = this.type;
		op.target = this.target;
		op.cOp = this.cOp;
		op.offset = this.offset;
		op.length = this.length;
		op.restartInterval = this.restartInterval;
		op.targetLocation = this.targetLocation;
		op.boundFU = this.boundFU;
		op.boundResource = this.boundResource;
		op.availableResources = this.availableResources;
		op.bindingMode = this.bindingMode;
		op.string = this.string;
		op.optOut = this.optOut;
		op.proxyOp = this.proxyOp;
		op.id = this.id;
		op.method = this.method;
		op.ost = this.ost;
		op.oct = this.oct;
		op.location = this.location;
		op.isClkEnPipelined = this.isClkEnPipelined;
		op.inst = this.inst;
			
		return op;
	}
	
	public SchedulerEdge[] getOpInEdges() {
		// Makes two passes over inEdges: the first counts the matches to size the array exactly,
		// the second fills it in list order. An edge qualifies when maxIterDist is 0 and its type
		// is 0, 9 or 7. For example, a type 7 edge with maxIterDist 1 is left out, and an edge
		// still at the default maxIterDist of -1 never qualifies.
		int cnt = 0;
		
		Iterator itr = inEdges.iterator();
		while(itr.hasNext()) {
			SchedulerEdge edge = (SchedulerEdge)itr.next();
			if(edge.maxIterDist == 0 && (edge.isDataStyle() || edge.type == 7))
				cnt++;
		}
		SchedulerEdge[] edges = new SchedulerEdge[cnt];
		cnt = 0;

		itr = inEdges.iterator();
		while(itr.hasNext()) {
			SchedulerEdge edge = (SchedulerEdge)itr.next();
			if(edge.maxIterDist == 0 && (edge.isDataStyle() || edge.type == 7))
				edges[cnt++] = edge;
		}


		return edges;
		
	}
}
