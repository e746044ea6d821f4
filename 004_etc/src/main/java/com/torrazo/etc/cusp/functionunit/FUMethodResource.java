package com.torrazo.etc.cusp.functionunit;

/**
 * Represents a dependency between an FU object and one of our resources.
 */
public class FUMethodResource
{
	/**
	 * Our containing FU, and it's dependency template (which controls our
	 * behavior).
	 */
	FUMethodResourceTemplate _template;
	FunctionUnit _fu;

	/**
	 * Our mapping to the physical resource.
	 */
	FUResource _resource;

	/**
	 * Ask the indexed template for details on how to behave.
	 */
	FUMethodResource(FUMethodResourceTemplate template, FunctionUnit fu)
	{
		_template = template;
		_fu = fu;
		// The physical resource is resolved once here, so the template must already be prepared
		// with its resource before FUs build their methods.
		_resource = fu.findResource(template.getResource());
	}

	/**
	 * Retrieve the template resource this instance was created from.
	 */
	public FUMethodResourceTemplate getTemplate()
	{
		return _template;
	}

	/**
	 * Returns the resource attached to this method resource
	 */
	public FUResource getResource()
	{
		return _resource;
	}

	/**
	 * Retrieve the scripted output socket name on the FU.
	 */
	public String getOutputSocket()
	{
		return _template.getOutputSocket();
	}

	/**
	 * Returns the number of cycles for which the resource is used.
	 */
	public int getLength()
	{
		// Evaluated on each call against this FU's generics, so the value tracks later generic
		// changes.
		return _template.getLength(_fu);
	}

	/**
	 * Returns the number of cycles it takes for the overall FU operation to
	 * restart using this resource.
	 */
	public int getRestartInterval()
	{
		return _template.getRestartInterval(_fu);
	}

	/**
	 * Returns the list of movements associated with this resource.
	 */
	public FUMethodPart[] getMovs()
	{
		return _template.getMovs();
	}

	/**
	 * Returns true iff this template resource's scripted condition is true
	 * for this FU (or there is no condition).
	 *
	 * @return true: this use of the resource is active, false: it is disabled
	 */
	public boolean isUsable()
	{
		return _template.isUsable(_fu);
	}
}
