package com.torrazo.etc.minieval2.symboltable;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

/**
 * A class which allows access of an element's parameters through the symbol
 * table interface.
 *
 */
public class ElementSymbolTable implements IMiniEval2SymbolTable {

    private IElement element;

    public ElementSymbolTable(IElement element) {
        this.element = element;
    }

    @Override
    public boolean contains(String key) {
        for (IParameterDescriptor param : element.getParameterDescriptors()) {
            // Parameter names are matched without regard to case.
            if (param.getName().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;

    }

    @Override
    public MiniEvalValue get(String key) {
        // Find the parameter:
        for (IParameterDescriptor param : element.getParameterDescriptors()) {
            // The first parameter whose name matches case-insensitively decides the result.
            if (param.getName().equalsIgnoreCase(key)) {
            	// Return the value of the parameter:
                if (param.getType().equals(Boolean.class)) {
                    // Boolean value for the param:
                    Boolean value = element.getValue(key, Boolean.class);
                    // A null Boolean value does not return here; the loop goes on and may end with
                    // null.
                    if (value != null) {
                        return MiniEvalValue.createBoolean(value);
                    }
                } else {
                    // String value for the param:
                    String val = element.getValueString(key);
					// NB: null is valid

                    return MiniEvalValue.createValue(val);
                }

            }
        }

        // Reached when no parameter matches, or when a matching Boolean parameter has no value.
        return null;
    }
}
