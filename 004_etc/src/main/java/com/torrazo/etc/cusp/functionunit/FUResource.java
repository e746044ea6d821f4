/*
 * Pairs a resource template with the function unit that owns it. The name comes from the template,
 * and toString renders it as typeName:resourceName.
 */
package com.torrazo.etc.cusp.functionunit;

public class FUResource
{
    FUResourceTemplate _template;
    FunctionUnit _fu;
    FUResource(FUResourceTemplate template, FunctionUnit fu)
    {
        _template = template;
        _fu = fu;
    }
    public String getResourceName()
    {
        return _template.getResourceName();
    }
    public FUResourceTemplate getTemplate()
    {
        return _template;
    }
    public FunctionUnit getFu()
    {
        return _fu;
    }
    @Override
    public String toString()
    {
       return _fu.getTypeName() + ":" + _template.getResourceName();
    }
    
}
