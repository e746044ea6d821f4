/*
 * Gathers, for every memory function unit, the widest type and total word count of the variables
 * bound to it, and sets an auto width (-1) to that widest type. The RFUtils holding these records
 * is attached to the CDFG, so later code can fetch it. Any counted error or warning ends
 * compilation through die.
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.analysis.ICdfgPass;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

public class RFSize implements ICdfgPass
{
	private CuspLogger _log = CuspLogger.getLogger();
	private RFUtils _utils = new RFUtils();

	private int _errorCount, _warnCount;

	public boolean runPass(ICdfg cdfg)
	{
		cdfg.attachObject(ICdfg.Info.RFUTILS, _utils);

		_errorCount = 0;
		_warnCount = 0;

		_log.fine("Starting sizing register files for variables assigned");
		for (ICdfgModule module : cdfg.getModules())
		{
			FunctionUnit[] fus = module.getFUs();

			if (fus != null)
				for (FunctionUnit fu : fus)
				{
					computeSize(fu);
				}
		}
		_log.fine(_errorCount + " errors and " + _warnCount + " warnings during Register File Sizing");
		if (_errorCount > 0)
			_log.die("Abandoning compilation as there were errors during Register File Layout");
		if (_warnCount > 0)
			_log.die("Abandoning compilation as there were warnings during Register File Layout");

		return false;
	}

	private void computeSize(FunctionUnit fu)
	{
		if (!fu.isMem())
			return;

		// Non-memory units and units without bound variables leave their records untouched.
		CdfgVariable[] vars = fu.getBoundVars();

		if (vars == null)
			return;
		RFUtils.FuWidth rec = _utils.getFuRec(fu);

		for (CdfgVariable var : vars)
		{
			CdfgType type = var.getType();

			int width = _utils.getTypeWidth(type);
			int depth = _utils.getTypeDepth(type);

			if (rec.maxWidthBound < width)
				rec.maxWidthBound = width;
			// A variable wider than a fixed DATA_WIDTH is an error; an auto width of -1 accepts
			// any width.
			if (rec.initialWidth != -1 && rec.initialWidth < width)
			{
				_errorCount++;
				_log.severe("Cannot bind variable " + var.getEntryName() + " to memory as type too wide (" + width + " > " + rec.initialWidth + ")", var
					.getLocation());
			}
			rec.totalDepthBound += depth;
		}

		// Auto width becomes the widest bound type, at least 1 bit, after which the check below
		// can only log.
		if (rec.currentWidth == -1)
		{
			if (rec.maxWidthBound < 1)
				rec.maxWidthBound = 1;
			_utils.setFuWidth(rec.maxWidthBound, rec.fu);
			_log.fine("Setting width of memory " + rec.fu.getEntryName() + " to " + rec.maxWidthBound);
		}

		if (rec.maxWidthBound > rec.currentWidth)
		{
			_log.fine("Cannot continue as memory " + rec.fu.getEntryName() + " of width " + rec.currentWidth + " has variables bound of width "
				+ rec.maxWidthBound);
		}
		_log.fine("The total number of words assigned to memory " + rec.fu.getEntryName() + " is " + rec.totalDepthBound);
	}
}
