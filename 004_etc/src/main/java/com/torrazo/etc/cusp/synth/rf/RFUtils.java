/*
 * Keeps one width and depth record per function unit, created on first request from its DATA_WIDTH
 * and DEPTH parameters and stored in insertion order. It also computes how many words and bits a
 * type takes in memory. Each setter writes the new value both into the unit's parameter and into
 * the record's current field.
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.util.LinkedHashMap;

public class RFUtils
{
	private LinkedHashMap<FunctionUnit, FuWidth> _fuEntryToWidth;
	private CuspLogger _log = CuspLogger.getLogger();

	/**
	 * initial fields hold the parameter values as read, where callers treat -1 as auto; current
	 * fields start equal and follow the setters; RFSize accumulates the Bound fields.
	 */
	public static class FuWidth
	{
		public FunctionUnit fu;
		public int initialWidth;
		public int initialDepth;
		public int maxWidthBound;
		public int totalDepthBound;

		public int currentWidth, currentDepth;

		public FuWidth(FunctionUnit functionUnit, CuspLogger _log)
		{
			fu = functionUnit;

			FUParameter width = fu.findParameter("DATA_WIDTH");
			initialWidth = width.getValue();

			FUParameter depth = fu.findParameter("DEPTH");
			initialDepth = depth.getValue();

			maxWidthBound = 0;
			totalDepthBound = 0;
			currentDepth = initialDepth;
			currentWidth = initialWidth;
		}
	}

	public RFUtils()
	{
		_fuEntryToWidth = new LinkedHashMap<FunctionUnit, FuWidth>();
	}

	public void setFuWidth(int width, FunctionUnit fuEntry)
	{
		FuWidth rec = getFuRec(fuEntry);

		rec.fu.findParameter("DATA_WIDTH").setString(String.valueOf(width));
		rec.currentWidth = width;
	}

	public void setFuDepth(int depth, FunctionUnit fuEntry)
	{
		FuWidth rec = getFuRec(fuEntry);

		rec.fu.findParameter("DEPTH").setString(String.valueOf(depth));
		rec.currentDepth = depth;
	}

	public FuWidth getFuRec(FunctionUnit fu)
	{
		FuWidth rec = _fuEntryToWidth.get(fu);
		if (rec == null)
		{
			rec = new FuWidth(fu, _log);
			_fuEntryToWidth.put(fu, rec);
		}

		return rec;
	}

	/**
	 * Words taken by a type: 1 for a basic value, count times the component's depth for an array;
	 * an array of 4 whose component is an array of 3 gives 12.
	 */
	public int getTypeDepth(CdfgType typeEntry)
	{
		if (typeEntry instanceof CdfgArrayType)
		{
			CdfgArrayType arrayType = (CdfgArrayType) typeEntry;
			int depth = arrayType.getCount() * getTypeDepth(arrayType.getComponent());

			return depth;
		}
		else if (typeEntry instanceof BasicType)
			return 1;
		else
		{
			// The -1 is returned only if control comes back from die.
			_log.die("New kind of type found and I don't know the width: " + typeEntry.getClass().toString());
			return -1;

		}
	}

	/**
	 * Bits per word: an array takes its innermost element's bit width, since every element
	 * occupies its own word.
	 */
	public int getTypeWidth(CdfgType typeEntry)
	{
		if (typeEntry instanceof CdfgArrayType)
		{
			CdfgArrayType arrayType = (CdfgArrayType) typeEntry;
			return getTypeWidth(arrayType.getComponent());
		}
		else if (typeEntry instanceof BasicType)
		{
			BasicType basicType = (BasicType) typeEntry;
			return basicType.getBitWidth();
		}
		else
		{
			_log.die("New kind of type found and I don't know the width: " + typeEntry.getClass().toString());
			return -1;
		}
	}
}
