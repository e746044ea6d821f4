package com.torrazo.etc.cusp.cdfg;

import com.torrazo.etc.cusp.cdfg.io.CdfgCPPDump;
import com.torrazo.etc.cusp.cdfg.io.CdfgDottyDumper;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.xml.CCDFG_XML;
import com.torrazo.etc.cusp.cdfg.xml.util.CdfgSeriliaser;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.fileIO.Xml;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.JarResource;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableDumper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;

public class CdfgDumpFlow
{
    private CuspLogger _log = CuspLogger.getLogger(CCDFG.CDFG_PKG);
    //=========================== Flows ==========================

    //---------------------- CDFG DOTTY Dump ---------------------
    // Dump the cdfg in 'dotty' format to given stream
    public void dumpCdfgDotty(ICdfg cdfg, Writer w, String graphName)
    {
        CdfgDottyDumper dottyDumper = new CdfgDottyDumper();
        dottyDumper.dumpCdfg(cdfg, w, graphName);
    }
    
    // Dump the cdfg in 'dotty' format : one file for the control flow plus one file per node
    public void dumpCdfgDottyFiles(ICdfg cdfg, File dir, String prefix)
    {
        // The visitor writes one file for the control flow and one per CFG node, all sharing the
        // prefix.
        CdfgDottyVisitor vis = new CdfgDottyVisitor();
        vis.dir = dir;
        vis.prefix = prefix;
        
        vis.visitCdfg(cdfg);
    }
    
    // Visit and dump each node into its own file
    class CdfgDottyVisitor extends DefaultCdfgVisitor
    {
        CdfgDottyDumper dottyDumper = new CdfgDottyDumper();
        
        File dir;
        String prefix;
        
    	// dump the control flow, then visit the nodes
    	public Object visitCdfg(ICdfg cdfg)
    	{
    	    try {
    	        // The control flow file is written before the nodes are visited, so it exists even
    	        // if a node dump fails.
    	        File f = new File(dir, prefix+"controlflow.dot");
    	        FileWriter w = new FileWriter(f);
    	        dottyDumper.dumpControlFlow(cdfg, w, prefix+"controlflow");
    	        w.flush(); w.close();
    	    } catch(Exception e) {
    	        // Any failure, including IO, ends the run through die instead of skipping the
    	        // file.
    	        _log.die("failed to dump DOT file", e);
    	    }
    	    
    		return super.visitCdfg(cdfg);
    	}
    	
    	// visit a node and dump it
    	public Object visitCfgNode(ICfgNode node)
    	{
            try {
                // Node ids become part of file names, so two nodes with the same id in one dump
                // overwrite each other.
                File f = new File(dir, prefix+node.getId()+".dot");
                FileWriter w = new FileWriter(f);
                dottyDumper.dumpNode(node, w, prefix+node.getId());
                w.flush(); w.close();
            } catch(Exception e) {
                _log.die("failed to dump DOT file", e);
            }

            // Returns null without calling super, so the visit does not go into the node's
            // contents.
            return null;
    	}
    }
    
    //----------------------- CDFG TXT Dump ----------------------
    // Dump the cdfg nodes and succs to text writer (as XML)
    public void dumpCdfgTxt(ICdfg cdfg, Writer w)
    {
        Document d = CdfgSeriliaser.convertToXml(cdfg);
        Xml.writeDocument(d, w);
    }
    
    //------------------ Symbol Table Dump ---------------------
    // Dump the symbol table to an writer 
    public void dumpSymbolTable(ICdfg cdfg, Writer w)
    {
        SymbolTable st = cdfg.getSymbolTable();
        SymbolTableDumper std = new SymbolTableDumper();
        std.dump(st, w);
    }

    //--------------------- Verification CPP Model Dumper ------------------------------
    // Dump the CDFG as a C++ verification model
    public void dumpCdfgCpp(ICdfg cdfg, Writer w, boolean useSSA)
    {
        CdfgCPPDump.dump(cdfg, w, useSSA);
    }
    
    //=========================== Implementation ================================
    // Write the CDFG as text to the given file
    public void dumpCdfgTxt(ICdfg cdfg, File dir, File file, String postFix)
    {
    	String fn = file.getName();
    	// Drops only the last extension, e.g. "top.cpp" with postFix "_opt" gives
    	// "top_opt.cdfg.xml"; a name with no dot keeps all of it.
    	if(fn.lastIndexOf(".") >= 0)
    	{
    		fn = fn.substring(0, fn.lastIndexOf("."));
    	}
    	fn += postFix + ".cdfg.xml";
    	_log.fine("Starting to write Cdfg to file " + fn);
    	try
        {
    		FileWriter w = new FileWriter(new File(dir, fn));
    		dumpCdfgTxt(cdfg, w);
    		w.flush();
    		w.close();
    		
    		// The stylesheet is written once per directory and an existing one is never
    		// overwritten.
    		File xsl = new File(dir, "cdfg.xsl");
    		if (!xsl.exists())
    		{
    			FileOutputStream xslOutStream = new FileOutputStream(xsl);
    			JarResource.extractResource(CCDFG_XML.class, "cdfg.xsl", xslOutStream);
    			xslOutStream.close();
    		}
        } catch (IOException e)
        {
            // IO failures reach callers as the unchecked CuspError, so callers need no throws
            // clause.
            throw new CuspError(e);
        }
    	_log.fine("Finished writing Cdfg file");
    }
    
    // Write the CDFG as dotty to the given file
    public void dumpCdfgDotty(ICdfg cdfg, File dir, File file, String postFix)
    {
    	String fn = file.getName();
    	if(fn.lastIndexOf(".") >= 0)
    	{
    		fn = fn.substring(0, fn.lastIndexOf("."));
    	}
    	fn += postFix + ".cdfg.dot";
    	_log.fine("Starting to write Dotty Cdfg to file " + fn);
    	try
        {
    	    FileWriter w = new FileWriter(new File(dir, fn));
    	    // The graph is named after the full source file name, extension included, not the
    	    // output file name.
    	    dumpCdfgDotty(cdfg, w, file.getName());
    		w.flush();
    		w.close();
        } catch (IOException e)
        {
            throw new CuspError(e);
        }
    	_log.fine("Finished writing Dotty Cdfg file");
    }
    
    // Write the symbol table to the given file 
    public void dumpSymbolTable(ICdfg cdfg, File dir, File file, String postFix)
    {
        String fn = file.getName();
        if(fn.lastIndexOf(".") >= 0)
        {
            fn = fn.substring(0, fn.lastIndexOf("."));
        }
        fn += postFix + ".st.txt";
        _log.fine("Starting to write symbol table to file " + fn);
        try
        {
            // Output name is base name plus postFix plus ".st.txt", e.g. "top.c" with "_1" gives
            // "top_1.st.txt".
            Writer w = new FileWriter(new File(dir, fn));
            dumpSymbolTable(cdfg, w);
            w.flush();
            w.close();
        } catch (IOException e)
        {
            throw new CuspError(e);
        }
        _log.fine("Finished writing symbol table file ");
    }
    
    // Write the verification model to the given file 
    public void dumpCdfgCpp(ICdfg cdfg, File dir, File file, String postFix, boolean useSSA)
    {
        String fn = file.getName();
        if(fn.lastIndexOf(".") >= 0)
        {
            fn = fn.substring(0, fn.lastIndexOf("."));
        }
        fn += postFix + ".cpp";
        _log.fine("Starting to write CDFG verification model to file " + fn);
        try
        {
            Writer w = new FileWriter(new File(dir, fn));
            dumpCdfgCpp(cdfg, w, useSSA);
            // No separate flush here; close flushes the FileWriter before it is released.
            w.close();
        } catch (IOException e)
        {
            throw new CuspError(e);
        }
        _log.fine("Finished writing CDFG verification model");
    }
}
