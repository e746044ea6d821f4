/*
 * Binds a resource template to the FunctionUnit that owns it; the name is read from the template
 * on each call.
 */
package com.torrazo.etc.cusp.functionunit;

public class FUResource {
	FUResourceTemplate _template;
	FunctionUnit _fu;
	FUResource(FUResourceTemplate template, FunctionUnit fu) {
		_template = template;
		_fu = fu;
	}
	public String getResourceName() {
		return _template.getResourceName();
	}
    /**
     * Returns the fu this FUResource belongs to
     * 
     */
    public FunctionUnit getFu()
    {
        return _fu;
    }
}
