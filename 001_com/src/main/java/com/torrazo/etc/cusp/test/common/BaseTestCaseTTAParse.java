package com.torrazo.etc.cusp.test.common;

import antlr.ANTLRException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.parse.AsmGrammar_SubProgram;
import com.torrazo.etc.tta.parse.AsmParser;
import com.torrazo.etc.tta.parse.TTAAsmGrammar;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_XML;
import com.torrazo.etc.tta.parse.TTAAsmLexer;
import com.torrazo.etc.tta.parse.TTAAsmParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * This class is used to parse a TTA assembly program.
 */
abstract class BaseTestCaseTTAParse extends BaseTestCaseXml
{
    // Parsing functions:
    /**
     * Parse a string
     * @param s string
     * @return AST
     */ 
    protected AST base_parseString(String s)
    throws TestException
    {
    	Program p = new Program();
    	base_parseString(p,s);
        return p.getParseAST();
    }
    
    /**
     * Parse a file
     * @param asmFile file
     * @return AST
     */ 
    protected AST base_parseFile(String asmFile)
    throws TestException
    {
    	Program p = new Program();
    	base_parseFile(p,asmFile);
      return p.getParseAST();
    }
    
    /**
     * Convert a parsed program into subprograms
     * @param p program
     * @return AST
     */
    protected AST base_parseSubPrograms(Program p)
    throws TestException
    {
        // Replaces the program's parse AST with the subprogram-structured tree; on a grammar error
        // the test fails before the AST changes.
        try
        {
            AsmGrammar_SubProgram subprog_walker;
            subprog_walker = new AsmGrammar_SubProgram();
            subprog_walker.setProgram(p);
            subprog_walker.file(p.getParseAST());
            p.setParseAST(subprog_walker.getAST());
        }
        catch (ANTLRException e)
        {
            Tfail("Exception while converting source to subprograms: " + e);
        }
        
        return p.getParseAST();
    }
    
    /**
     * Parse a string which defines a program
     * @param p program
     * @param s string
     */
    protected AST base_parseString(Program p, String s)
    throws TestException
    {
    	return base_parse(p, new StringReader(s));
    }
    
    /**
     * Parse a file which defines a program
     * @param p program
     * @param asmFile file
     */
    protected AST base_parseFile(Program p, String asmFile)
    throws TestException
    {
        return base_parse(p, new InputStreamReader(base_getResource(asmFile)));
    }

    /**
     * Parse program
     * @param p program
     * @param r reader
     */
    protected AST base_parse(Program p, Reader r) 
    throws TestException
    {
        try
        {
            TTAAsmLexer lexer = new TTAAsmLexer(r);
            // The parser writes its results into p, so p must be set before file() runs.
            TTAAsmParser parser = new AsmParser(lexer, null);
            parser.setProgram(p);
            parser.verbose=runTestVerbose();
            parser.file ();
            AST ast = parser.getAST();
            p.setParseAST(ast);
        } 
        catch (ANTLRException e1)
        {
            // Parse errors fail the test; after Tfail the return below is not reached.
            Tfail(e1);
        }
    
        return p.getParseAST();
    }

  
    /**
     * Parse a file and check its AST against the grammars
     * @param fileName file
     * @return AST
     */
    protected AST base_test_grammar(String fileName) 
    throws TestException
    {
        AST ast = base_parseFile(fileName);
        base_test_grammar(ast);
        return ast;
    }
    
    /**
     * Walk the AST with the assembly grammar and the XML grammar
     * @param ast AST
     */
    protected void base_test_grammar(AST ast) 
    throws TestException
    {
        // A null AST fails here rather than with a NullPointerException inside the tree walkers.
        TassertNotNull(ast, "Parsing failed");
        if (runTestVerbose())
        {
           System.out.println(">> AST >>" + ast.toStringTree());
           System.out.println("------------------------- ");
        }

        TreeParser g;
        g = new TTAAsmGrammar();

        try
        {
          ((TTAAsmGrammar) g).file(ast);
        } 
        catch (RecognitionException e1)
        {
          if (runTestVerbose())
          {
            e1.printStackTrace();
          }
          Tfail(e1);
        }

        if (runTestVerbose())
        {
        }

        // Both walkers must accept the same AST: first the assembly grammar, then the XML grammar.
        g = new TTAAsmGrammar_XML();
        try
        {
          ((TTAAsmGrammar_XML) g).verbose = runTestVerbose();
          ((TTAAsmGrammar_XML) g).file(ast);
        } 
        catch (RecognitionException e1)
        {
          Tfail(e1);
        }

        if (runTestVerbose())
        {
        }
    }

}
