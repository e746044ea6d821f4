/*
 * Chains several symbol tables and answers from them in the order they were added, so earlier
 * tables shadow later ones for the same key.
 */
package com.torrazo.etc.minieval2.symboltable;

import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.LinkedList;
import java.util.List;

/**
 * A composite symbol table which has one or more tables for its source.
 *
 *
 */
public class CompositeSymbolTable implements IMiniEval2SymbolTable {

    private List<IMiniEval2SymbolTable> tables = new LinkedList<IMiniEval2SymbolTable>();

    /**
     * Tables given here are added in argument order, and add appends further tables after them.
     */
    public CompositeSymbolTable(IMiniEval2SymbolTable... tables) {
        for (IMiniEval2SymbolTable table : tables) {
            this.add(table);
        }
    }

    public void add(IMiniEval2SymbolTable table) {
        this.tables.add(table);
    }

    @Override
    public boolean contains(String key) {
        for (IMiniEval2SymbolTable table : tables) {
            if (table.contains(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MiniEvalValue get(String key) {
        // A table that returns null is skipped, so a key present in one table with a null value
        // can still be found in a later one.
        for (IMiniEval2SymbolTable table : tables) {
            MiniEvalValue value = table.get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
