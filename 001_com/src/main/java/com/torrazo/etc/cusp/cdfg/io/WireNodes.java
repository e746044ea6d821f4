/*
 * Joins several WireNode bits into one multi-bit result in list order, so the first node added
 * becomes the most significant bit.
 */
package com.torrazo.etc.cusp.cdfg.io;

import java.util.Iterator;
import java.util.LinkedList;

public class WireNodes {
	private LinkedList _nodes = new LinkedList();
	
	public String getSCString()
	{
		Iterator itr = _nodes.iterator();
		StringBuffer sb = new StringBuffer("");
		while (itr.hasNext())
		{
			WireNode node = (WireNode)itr.next();
			// Each line shifts res left by one and ORs in the next bit, so the last node lands in
			// bit 0. An empty list gives an empty string.
			sb = sb.append("res = (res<<1) | (sc_uint<1>)(").append(node.getSCString()).append(");");
			if (itr.hasNext())
				sb = sb.append("\n");
		}
		return sb.toString();
	}

	public String getCString()
	{
		Iterator itr = _nodes.iterator();
		StringBuffer sb = new StringBuffer("(");
		// The first node is shifted by size-1 and each bit is masked with &1. For two nodes x and
		// y this gives ((((x)&1)<<1) | ((y)&1)), and an empty list gives ().
		int idx = _nodes.size()-1;
		while (itr.hasNext())
		{
			WireNode node = (WireNode)itr.next();
			sb.append("(");
			if (idx>0)
			{
				sb.append("(");
			}
			sb.append("(").append(node.getCString()).append(")&1");
			if (idx>0)
			{
				sb.append(")<<")
				.append(idx);
			}
			sb.append(")");
			if (itr.hasNext())
				sb = sb.append(" | ");
			idx--;
		}
		sb = sb.append(")");
		return sb.toString();
	}

	public void addWireNode(WireNode n)
	{
		_nodes.add(n);
	}
}
