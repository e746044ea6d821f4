package com.torrazo.etc.tta.parse;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.torrazo.etc.tta.Program;

import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * This ASM Parser is a basic parser capable of recognising an already lexed/tokenised assembler
 * code program.
 *
 * TODO: This class should perhaps be a utility class allowing apps to invoke one of the parsing methods.
 * 
 * Note: the ASM grammars have tree constructors assigned through TTAASTFactory. 
 */
public class AsmParser extends TTAAsmParser {
	private Logger	 _log;
	/** Program to parse */
    private Program	 _p;

    public AsmParser(TTAAsmLexer lexer,String filename) {
    	super(lexer);
    	_log = Logger.getLogger("com.torrazo.etc.tta");
        lexer.setFilename(filename);
        lexer.setParser(this);
        setFilename(filename);
        // This is a static reset, so every new parser resets the string table shared by all
        // parsers.
        TTAAsmToken.resetStringTable();
        
        // The token class must be set on the lexer before any token is read.
        lexer.setTokenObjectClass(TTAAsmToken.class.getName());
        TTAASTFactory.setup(this);
    }
    
    /** 
     * Parses the file and sets the resulting AST on the program.
     * Recognition and token stream errors are logged and rethrown as an Error.
     */
    public void parseFileAndSetProgram() {
        // setProgram must be called first, because _p is set only there.
        try {
        	file();
			_p.setParseAST(getAST());
        } catch (RecognitionException e1) {
        	String errorMessage = e1.toString();
        	_log.log(Level.SEVERE, errorMessage, new Object[] {e1.fileName, new Long(e1.line), new Long(e1.column)});
        	throw new Error(errorMessage);
        } catch (TokenStreamException e1) {
        	String errorMessage = e1.toString();
        	_log.log(Level.SEVERE, errorMessage);
        	throw new Error(errorMessage);
		}
    }

    /** This set the program by also setting the program within the parser*/
    public void setProgram(Program p) {
        // This keeps the program in both this class and the parent parser, so the two stay the
        // same.
        this._p = p;
        super.setProgram(p);
    }
}
