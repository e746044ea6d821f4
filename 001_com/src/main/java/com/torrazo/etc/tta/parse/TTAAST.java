package com.torrazo.etc.tta.parse;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

/** Derivitive of CommonAST but tuned for TTA assembler. Addes filename,
 * line and column number (where available)
 */
public class TTAAST extends CommonAST {
	
	private static final long serialVersionUID = 9088536525947551113L;
        
        /**
         * Copies from's file, line and column onto to, onto its first child's subtree, and onto
         * to's following siblings. A null to is ignored; from must not be null.
         */
        public static void assignDetails(TTAAST to, TTAAST from) {
            // Recursively set all of this and its children's values to
            // from's values.
            
            if (to == null) {
                return;
            }
            to.setLogDetails(from);
            assignDetails((TTAAST) to.getFirstChild(), from);
            TTAAST sibling = to;
            // Siblings get only their own details set; their children are not visited.
            while ((sibling = (TTAAST) sibling.getNextSibling()) != null) {
                sibling.setLogDetails(from);
            }
        }

        public Object[] getLogDetails() {
            // Shaped as log parameters: filename, line, column, with -1 where the token gave no
            // position.
            return new Object[] { filename, new Integer(lineNumber), new Integer(column)};
        }
        
        public void setLogDetails(TTAAST other) {
            filename = other.filename;
            lineNumber = other.lineNumber;
            column = other.column;
        }

        /** The line in input file
         * (-1 indicates: line number not supported by tokens) */
        protected int    lineNumber = -1;
	/** The column position in line in input file
	* (-1 indicates: column not supported by tokens) */
	protected int    column = -1;
	protected String filename;
	
	public TTAAST() {
	}
	public TTAAST(Token tok) {
		super(tok);
	}
	

	/**
	 * Copies the position only when t is a TTAAST; other AST types leave the -1 defaults.
	 */
	public void initialize(AST t) {
		super.initialize(t);
		if (t instanceof TTAAST) {
			TTAAST ta = (TTAAST)t;
			lineNumber = ta.lineNumber;
			column = ta.column;
			filename = ta.filename;
		}
	}
	/**
	 * Prefixes file, line and column where known, for example "a.s:12:5: mov" with line 12 and
	 * column 5. The column is shown only when the line is known.
	 */
	public String toString() {
		String s = super.toString();

		if (lineNumber != -1) {
			s = " " + s;
			if (column != -1) {
				s = column + ":" + s;
			}
			s = lineNumber + ":" + s;
		}
		if (filename != null) { 
			s = filename + ":" + s;
		}

		return s;
	}
	public int getColumn() {
		return column;
	}
	public String getFilename() {
		return filename;
	}
	public int getLineNumber() {
		return lineNumber;
	}
}
