package com.torrazo.etc.cusp.synth.output.wrapper;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval.MiniEvalImpl;
import com.torrazo.etc.minieval.symboltable.SimpleSymbolTable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Subclass of MiniEval containing custom PROPERTY function. This adds a
 * public eval method that throws CuspInternalError rather than a
 * MiniEvalException.
 */
class WrapperMiniEval extends MiniEvalImpl
{
    private IConnectionPoint cp;
    private SimpleSymbolTable symbolTable;
    private IMiniEvalFunction propertyFunc = new PropertyFunction();
    private IMiniEvalFunction hasPortFunc = new HasPortFunction();
    private IMiniEvalFunction portFunc = new PortFunction();
    private IMiniEvalFunction portWidthFunc = new PortWidthFunction();

    WrapperMiniEval(IConnectionPoint cp, Map<String, String> symbols)
    {
        this.cp = cp;
        symbolTable = new SimpleSymbolTable(symbols);
    }

    /** {@inheritDoc} */
    @Override
    public IMiniEvalFunction getFunction(String name)
    {
        if (name.equals("PROPERTY"))
            return propertyFunc;
        if (name.equals("HASPORT"))
            return hasPortFunc;
        if (name.equals("PORT"))
            return portFunc;
        if (name.equals("PORTWIDTH"))
            return portWidthFunc;
        
        return super.getFunction(name);
    }

    /** Evaluate a without the $[ ] macro characters. String must be full MiniEval
     * expression, not a single name 
     * @param expr the expression to evaluate
     * @throws CuspInternalError if eval fails
     *
     */
    public String eval(String expr)
    {
        try {
            // Expressions resolve names through the table wrapping the writer's symbols map.
            return evaluate(expr, symbolTable);
        }
        catch (MiniEvalException e) {
            throw new CuspInternalError(e.getMessage());
        }
    }

    /**
     * Look for $[...] and replace with text 
     * @throws CuspInternalError if eval fails
     */
    public String replace(String s)
    {
        // Text with no $[ is returned unchanged and is never parsed.
        int start = s.indexOf("$[");
        if (start < 0)
            return s;
        
        StringBuffer out = new StringBuffer(s);
        while (true) {
            // find the closing ']', ignoring any inside quotes
            int len = out.length();
            boolean inQuotes = false;
            char quote = 0;
            int end;
            // A ']' inside single or double quotes does not close the expression, so
            // "$[PROPERTY(']')]" evaluates PROPERTY(']').
            for (end = start + 2; end != len; end++) {
                char c = out.charAt(end);
                if (!inQuotes) {
                    if (c == ']') break;
                    if (c == '"' || c == '\'') {
                        inQuotes = true;
                        quote = c;
                    }
                }
                else {
                    if (c == quote)
                        inQuotes = false;
                }
            }
            
            // An unclosed $[ fails the whole string rather than being left as text.
            if (end == len)
                throw new CuspInternalError("MiniEval failed replacing '" + s + "'");
            
            String expr = out.substring(start + 2, end);
            String replacement = eval(expr);
            
            if (replacement == null)
                throw new CuspInternalError("MiniEval failed replacing '" + s + "'");
            
            // Replaces from "$[" through the closing "]" inclusive.
            out.replace(start, end + 1, replacement);

            // continue searching after the inserted replacement
            start = out.indexOf("$[", start + replacement.length());
            if (start < 0) return out.toString();
        }
    }
    
    /**
     * The PROPERTY(str) function fetches a property with the given name from
     * the connection point.
     */
    class PropertyFunction implements IMiniEvalFunction
    {
        /** {@inheritDoc} */
        @Override
        public final String eval (IMiniEval eval, List<String> argList)
        {
            // 1: the name of the property we want to find
            if (argList.size() != 1) {
                throw new CuspInternalError("PROPERTY takes exactly one argument");
            }
            
            String prop = argList.get(0);
                        
            // get the property from the CP
            try {
                // A property that is null or rejected with IllegalArgumentException is reported as
                // not found.
                String value = cp.getValueString(prop);
                if (value != null)
                    return value;            
            }
            catch (IllegalArgumentException e) {
                // reported as not found below
            }
            throw new CuspInternalError("PROPERTY \"" + prop + "\" not found");
        }
    }

    /**
     * A MiniEval function that locates a port for a connection point.
     */
    private class PortMiniEvalFunction
    {
        /**
         * @param funcName name of the function (HASPORT, PORT or PORTWIDTH)
         * @return the located port, or null if not found
         */
        protected final IPort findPort(IMiniEval eval, List<String> argList, String funcName)
        {
            if (argList.size() != 1)
                throw new CuspInternalError(funcName + " takes exactly one argument");

            String role = argList.get(0);
            
            // split up role, in case we need to use an associated port
            IConnectionPoint point = cp;
            
            // "assoc.role" looks up a port on an associated connection point; a leading dot (index
            // 0) is not split and is matched as a plain role.
            int dotIndex = role.indexOf('.');
            if (dotIndex > 0) {
                IConnectionPointAssociations cpa = 
                    cp.getExtension(IConnectionPointAssociations.class);
                // A missing association extension or an empty association gives "no port" rather
                // than an error.
                if (cpa == null)
                    return null;
                Collection<IConnectionPoint> assoc = cpa.getAssociatedConnectionPoint(role.substring(0, dotIndex));
                if (assoc == null || assoc.size() < 1)
                    return null;
                
                // just pick the first one
                point = assoc.iterator().next();
                role = role.substring(dotIndex + 1);
            }
            
            Collection<IPort> ports = point.getPorts();
            if (ports != null) {
                for (IPort port : ports) {
                    if (port.getRole().equals(role))
                        return port;
                }
            }
            
            return null;
        }
    }

    /**
     * HASPORT(str) checks if the given connection point has a port with the
     * given role.
     */
    class HasPortFunction extends PortMiniEvalFunction implements IMiniEvalFunction
    {        
        /** {@inheritDoc} */
        @Override
        public final String eval (IMiniEval eval, List<String> argList)
        {
            IPort port = findPort(eval, argList, "HASPORT");
            return port != null ? "1" : "0";
        }
    }

    /**
     * {@code PORT(str)} returns the name of the given connection point's port
     * with the given role.
     */
    class PortFunction extends PortMiniEvalFunction implements IMiniEvalFunction
    {
        /** {@inheritDoc} */
        @Override
        public final String eval (IMiniEval eval, List<String> argList)
        {
            IPort port = findPort(eval, argList, "PORT");
            if (port != null)
                return port.getName();
            // An unmatched role gives a marker such as "@data@" in the output instead of failing.
            return "@" + argList.get(0) + "@";
        }
    }

    /**
     * PORTWIDTH(str) returns the width of the the given connection point's port
     * with the given role.
     */
    class PortWidthFunction extends PortMiniEvalFunction implements IMiniEvalFunction
    {
        /** {@inheritDoc} */
        @Override
        public final String eval (IMiniEval eval, List<String> argList)
        {
            IPort port = findPort(eval, argList, "PORTWIDTH");
            if (port != null)
                return Integer.toString(port.getWidth());
            // A missing port reports width 0, so templates can test for absence numerically.
            return "0";
        }
    }
}
