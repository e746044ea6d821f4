package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * Representation of an instance of a method on a specific function unit.
 *
 */
public class FUMethod
{
	/**
	 * The template shared by all FU objects.
	 */
	private FUMethodTemplate _template;

	/**
	 * This object's parent FU.
	 */
	private FunctionUnit _fu;

	/**
	 * The resources used by this method.
	 */
	private FUMethodResource[] _resources;

	/**
	 * Interrogate the indexed template on behalf of the named FU object.
	 *
	 * @param template
	 *            the template shared by all FU objects
	 * @param fu
	 *            This object's parent FU.
	 */
	FUMethod(FUMethodTemplate template, FunctionUnit fu)
	{
		_template = template;
		_fu = fu;

		Vector<FUMethodResource> resources = new Vector<FUMethodResource>();
		for (FUMethodResourceTemplate mrt : template.getMethodResources())
			resources.add(new FUMethodResource(mrt, fu));
		_resources = resources
				.toArray(new FUMethodResource[resources.size()]);
	}

	/**
	 * Returns the template this FU object was created from.
	 *
	 * @return the FU template
	 */
	public FUMethodTemplate getTemplate()
	{
		return _template;
	}

	/**
	 * Returns the FunctionUnit this method is managed by.
	 *
	 * @return the FunctionUnit
	 */
	public FunctionUnit getFU()
	{
		return _fu;
	}

	/**
	 * Returns the name of the method.
	 */
	public String getMethodName()
	{
		return _template.getMethodName();
	}

	/**
	 * Returns the name of the op.
	 */
	public String getOp()
	{
		return _template.getOp();
	}

	/**
	 * Returns this method's ordered list of parameters.
	 */
	public FUMethodParam[] getMethodParams()
	{
		return _template.getMethodParams();
	}

	/**
	 * Returns the list of resources needed by this method.
	 */
	public FUMethodResource[] getMethodResourceList()
	{
		return _resources;
	}

	/**
	 * Returns the list of simplification rules used by this method.
	 */
	public FUMethodSimplify[] getMethodSimplifyList()
	{
		return _template.getMethodSimplifyList();
	}

	/**
	 * Returns the MethodResource associated (if any) with the given physical
	 * resource.
	 *
	 * @param R
	 *            the physical resource
	 * @return a MethodResource, or null if not found
	 */
	public FUMethodResource getMethodResource(FUResource R)
	{
		// Matches either the same physical resource object or any resource built from the same
		// template.
		for (FUMethodResource mr : _resources)
			if (mr.getResource() == R
					|| mr.getResource().getTemplate() == R.getTemplate())
				return mr;
		return null;
	}

	/**
	 * Returns the list of parameter initializations for this method.
	 */
	public FUSetParam[] getMethodSetups()
	{
		return _template.getMethodSetups();
	}

	/**
	 * Returns an active list of resources associated with this method.
	 *
	 * @return a (possibly empty) array of FUResources.
	 */
	public FUResource[] findUsableResources()
	{
		LinkedList<FUResource> fur = new LinkedList<FUResource>();

		for (FUMethodResource fumr : _resources)
			if (fumr.isUsable())
				fur.add(fumr.getResource());

		return fur.toArray(new FUResource[fur.size()]);
	}

	/**
	 * Find out whether this FUmethod is enabled, as reported by its template.
	 *
	 * @return true: this is enabled, false: otherwise
	 */
	public boolean isEnabled()
	{
		return _template.isEnabled();
	}

	/**
	 * Returns the notation for this FU method.
	 *
	 * @return notation string
	 */
	public String getNotation()
	{
		return _template.getNotation();
	}

	/**
	 * Returns the FU this method is attached to.
	 *
	 * @return FunctionUnit instance
	 */
	public FunctionUnit getParent()
	{
		return _fu;
	}

	/**
	 * Returns the name of the helper for this method.
	 */
	public String getHelperName()
	{
		return _template.getHelperName();
	}

	/**
	 * Is this method pure?
	 *
	 * @return true if it doesn't have side effects.
	 */
	public boolean isPure()
	{
		return _template.isPure();
	}

	/**
	 * Does this FU method support a conditional input?
	 */
	public boolean supportsConditional()
	{
		return _template.supportsConditional();
	}

	/**
	 * Is this operation immaterial if the conditional input is false?
	 */
	public boolean isConditionImmaterial()
	{
		// Forwards to safeForConditional(); the names differ.
		return _template.safeForConditional();
	}

	/*
	 * FU optimization
	 */

	private boolean _isUsed = false;

	/**
	 * Return true iff this method has been marked as used
	 */
	public boolean isUsed()
	{
		return _isUsed;
	}

	/**
	 * Mark this method as used or not
	 *
	 * @param used
	 *            true -> this method has been used
	 */
	public void setIsUsed(boolean used)
	{
		_isUsed = used;
	}

	/**
	 * Return the temporal distance between non-blocking inputs.
	 */
	public int getInSeqDist()
	{
		return _template.getInSeqDist();
	}

	/** Returns the name. */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(_template.getMethodName());
		if (_isUsed)
			sb.append("(used)");
		return sb.toString();
	}

	/*
	 * Inspect the hardware to estimate our output width.
	 */

	/**
	 * Determine the *hardware* output width of this FU object.
	 *
	 * @return the output width (in bits), 0 if there is no output, or -1 if
	 *         the method has no resources.
	 */
	public int getHardwareOutputWidth()
	{
		// -1 survives only when there are no method resources; one resource with no output socket
		// gives 0.
		int width = -1;

		Map<String, String> fuNameMap = _fu.getNameMap();
		FUMethodResource[] methodResources = getMethodResourceList();
		for (FUMethodResource mr : methodResources)
		{
			String outSock = mr.getOutputSocket();
			int mrWidth = 0;

			if (outSock.length() > 0)
			{
				// There is an output -- evaluate it's width.
				int closeDot = outSock.indexOf("].");

				// Expected socket form is "$[_FU_<decl>].<socket>"; the 6 skips the "$[_FU_"
				// prefix, e.g. "$[_FU_Add].q" gives decl "add" and socket "q".
				if (outSock.startsWith("$[_FU_") && closeDot > 0)
				{
					// Find a reference to the FUDecl.
					FUDecl decl = _fu.getTemplate().findDecl(outSock
							.substring(6, closeDot).toLowerCase());
					FUEntity entity = decl.getEntity();

					// find the socket within the entity
					FUSocket socket = entity.findSocket(outSock
							.substring(closeDot + 2));

					// evaluate the socket's width expression in the context of
					// the FUDecl's generics.
					String w = socket.getWidth();
					String s = CuspMiniEval.eval(w,
							decl.getGenericMap(_fu, fuNameMap, false));
					// The evaluated width must be a plain decimal integer or parseInt throws.
					mrWidth = Integer.parseInt(s);
				} else
					throw new CuspInternalError(
							"Unexpected name for output socket");
			}

			// Compare with other resources to find the output width
			if (width != -1 && width != mrWidth)
				throw new CuspInternalError(
						"Different resources have different output widths");
			width = mrWidth;
		}

		return width;
	}
}
