/*
 * Serves symbols from a string map: contains checks the key exactly, and get wraps the stored
 * string as a value.
 */
package com.torrazo.etc.minieval2.symboltable;

import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.Map;

public class MiniEvalStringSymbolTable implements IMiniEval2SymbolTable {

    private Map<String, String> table;

    public MiniEvalStringSymbolTable(Map<String, String> table) {
        this.table = table;
    }

    @Override
    public boolean contains(String key) {
        return table.containsKey(key);
    }

    @Override
    public MiniEvalValue get(String key) {
        // A missing key and a key mapped to null both pass null to createValue.
        String value = table.get(key);
        return MiniEvalValue.createValue(value);
    }
}
