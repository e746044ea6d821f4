package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

/**
 * A class which allows access of the legacy symbol table through the new
 * interface.
 *
 */
public class LegacySymbolTableBridge implements IMiniEval2SymbolTable {

    private IMiniEvalSymbolTable legacyTable;

    public LegacySymbolTableBridge(IMiniEvalSymbolTable legacyTable) {
        this.legacyTable = legacyTable;
    }

    @Override
    public boolean contains(String key) {
        return legacyTable.contains(key);
    }

    @Override
    public MiniEvalValue get(String key) {
        String value = null;
        try {
        	// Any Error thrown by the legacy table is swallowed and treated as a missing key, so
        	// get returns null.
        	value = legacyTable.get(key);
        } catch (Error e) {
        	// value will be null
        }
        // Null is returned instead of a wrapped value so that callers see the key as absent.
        if (value == null) {
            return null;
        }
        return MiniEvalValue.createValue(value);
    }
}
