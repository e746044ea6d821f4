/*
 * Maps an anchor string to a typing rule by method name and wraps that method in a helper. When
 * the helper is asked for a function type, it fills each parameter of the rule method by its
 * declared type from the call context, calls the method statically and returns its result as the
 * function type. The name-to-method table is built lazily once per factory instance and reused for
 * every later lookup.
 */
package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.language.helper.IOpHelper;
import com.torrazo.etc.cusp.language.helper.IOpHelperFactory;
import com.torrazo.etc.cusp.language.symboltable.CdfgFunctionType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This factory looks up typing rule methods by name among the public methods
 * of this class (or a subclass) and invokes them reflectively.
 */
public class ReflectingHelperFactory implements IOpHelperFactory {
    /**
     * Null until the first getHelper call fills it. Overloads share a key, so only one method per
     * name survives, and which one is left to the order of getMethods.
     */
    private Map<String, Method> methodMap = null;

    @Override
    public IOpHelper getHelper(String anchor) {
        synchronized (this) { 
            if (methodMap == null) {
                final Method[] methods = getClass().getMethods();
                methodMap = new HashMap<String, Method>(methods.length);
                for (Method m : methods)
                    methodMap.put(m.getName(), m);
            }
        }
        // An anchor that names no public method gives null, so the caller gets no helper rather
        // than an error.
        final Method method = methodMap.get(anchor);
        if (method == null)
            return null;
        else
            return new ReflectingHelper(method);
    }

    public static class ReflectingHelper implements IOpHelper {
        private Method typeRuleMethod;

        public ReflectingHelper(Method method) {
            typeRuleMethod = method;
        }

        @Override
        public CdfgFunctionType makeFunctionType(FUMethod fum, ICdfgOp op, CdfgType[] args, String name) {
            Object methodResult = null;
            try {
                final Class<?>[] params = typeRuleMethod.getParameterTypes();
                final Object[] methodArgs = new Object[params.length];
                for (int i = 0; i < params.length; ++i) {
                    final Class<?> paramType = params[i];
                    // The checks run in order and the first match wins. For example, a parameter
                    // typed CdfgType[] gets the raw args and a String parameter gets name. A
                    // parameter type that matches none of the checks stays null.
                    if (ICdfgOp.class.isAssignableFrom(paramType))
                        methodArgs[i] = op;
                    else if (FUMethod.class.isAssignableFrom(paramType))
                        methodArgs[i] = fum;
                    else if (FunctionUnit.class.isAssignableFrom(paramType))
                        methodArgs[i] = fum.getParent();
                    else if (paramType.isArray() && CdfgType.class.isAssignableFrom(paramType.getComponentType()))
                        methodArgs[i] = args;
                    else if (String.class.isAssignableFrom(paramType))
                        methodArgs[i] = name;
                    else if (paramType.isArray() && VariantNumber.class.isAssignableFrom(paramType.getComponentType()))
                        methodArgs[i] = getAllArgsConstantValues(op);
                }
                // The null target means the rule method must be static. The result is cast at the
                // end, so the method must return a CdfgFunctionType or null.
                methodResult = typeRuleMethod.invoke(null, methodArgs);
            } catch (IllegalAccessException e) {
                // A problem in the method implementation
                CuspInternalError cuspError = new CuspInternalError("Failed in typing method for " + fum.getMethodName() + " on " + fum.getFU().getTypeName() + " (IllegalAccessException:" + e.getMessage() + ")");
                cuspError.setStackTrace(e.getStackTrace());
                throw cuspError;
            } catch (InvocationTargetException e) {
                // A problem thrown from within the method being invoked
                Throwable ex = e.getTargetException();
                // Errors from the rule pass through unchanged. Any other throwable is wrapped in
                // CuspInternalError, which takes the throwable's own stack trace so the report
                // points into the rule method.
                if (ex instanceof Error)
                    throw (Error)ex;
                CuspInternalError cuspError = new CuspInternalError("Failed in typing method for " + fum.getMethodName() + " on " + fum.getFU().getTypeName() + " (InvocationTargetException:" + ex.toString() + ")");
                cuspError.setStackTrace(ex.getStackTrace());
                throw cuspError;
            }
            return (CdfgFunctionType) methodResult;
        }
        
        public Method getRuleMethod() {
            return typeRuleMethod;
        }
        
        @Override
        public String toString() {
            // This gives text of the form declaringClassName?methodName, which names the rule
            // unambiguously.
            return typeRuleMethod.getDeclaringClass().getName() + '?' + typeRuleMethod.getName();
        }
        
        private static VariantNumber[] getAllArgsConstantValues(final ICdfgOp op) {
            final ArrayList<VariantNumber> argValues = new ArrayList<VariantNumber>(op.getInEdgeCount());
            // Only data edges contribute, in iteration order. Non-data in-edges are skipped, so
            // the array can be shorter than getInEdgeCount.
            for (ICdfgEdge edge : op.getInEdgesIterable())
                if (edge.getKind().isDataEdge())
                    argValues.add(edge.getConstantValue());
            return argValues.toArray(new VariantNumber[argValues.size()]);
        }
    }
}
