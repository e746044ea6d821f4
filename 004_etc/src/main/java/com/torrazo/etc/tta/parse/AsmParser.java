package com.torrazo.etc.tta.parse;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.util.logging.Level;

/**
 * A inherited parser for TTA assembly program files that initializes
 * the underlying parser event listeners and the tree/token
 * factory in a convenient manner.
 */
public class AsmParser extends TTAAsmParser {
    private CuspLogger _log = CuspLogger.getLogger();

    /**
     * @param lexer the lexer supplying the tokens
     * @param filename the name of the parsed file
     */
    public AsmParser(TTAAsmLexer lexer, String filename) {
        super(lexer);

        lexer.setFilename(filename);
        lexer.setParser(this);
        this.setFilename(filename);
        // Runs before the lexer produces any token, so the reset covers this file's whole token
        // stream.
        TTAAsmToken.resetStringTable();
        // The lexer emits TTAAsmToken objects, and TTAASTFactory copies line, column and filename
        // from each token onto its node.
        lexer.setTokenObjectClass(TTAAsmToken.class.getName());
        TTAASTFactory.setup(this);
    }

    /**
     * Parses the file.
     * @return the resulting AST, or null if the token stream failed
     */
    public AST parseFileAndSetProgram() {
        String errorMessage;
        try
        {
            file(); return getAST();
        }
        catch (RecognitionException e1)
        {
            errorMessage = e1.toString();
            // Syntax errors abort as an unchecked Error. Token stream failures are only logged,
            // and null is returned, so callers must check the result.
            throw new Error(errorMessage);
        }
        catch (TokenStreamException e2)
        {
            errorMessage = e2.toString();
            _log.log(Level.SEVERE, errorMessage);

            return null;
        }
    }
}
