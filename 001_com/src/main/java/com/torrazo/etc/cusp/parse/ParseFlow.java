package com.torrazo.etc.cusp.parse;

import antlr.ANTLRException;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.fileIO.Xml;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.launchers.CuspCppLauncher;
import com.torrazo.etc.cusp.parse.parsers.CToken;
import com.torrazo.etc.cusp.parse.parsers.CUSPCTokenTypes;
import com.torrazo.etc.cusp.parse.parsers.CuspCConverterImpl;
import com.torrazo.etc.cusp.parse.parsers.CuspCLexer;
import com.torrazo.etc.cusp.parse.parsers.CuspCParserImpl;
import com.torrazo.etc.cusp.parse.parsers.TNode;
import com.torrazo.etc.cusp.parse.parsers.TNodeFactory;
import com.torrazo.etc.cusp.parse_tree.ParseTree;
import com.torrazo.etc.cusp.parse_tree.io.ParseTreeXmlDumper;

import java.io.File;
import java.io.Reader;

import org.w3c.dom.Document;

/**
 * The component of the CUSP tool that parses C/C++ design files, strips out
 * HDL definitions and produces a data structure that can be used by later
 * passes to generate hardware modules.
 * 
 */
public class ParseFlow {

	/**
	 * Convert an ANTLR AST into a <tt>ParseTree</tt> object.
	 * 
	 * @param antlrAst
	 *            the AST create by the ANTLR parser
	 * @return the ParseTree struct (wrapper around <tt>cusp_c_parse</tt>)
	 */
	public ParseTree convertAntlrTreeToParseTree(TNode antlrAst) {
		_log.fine("Starting converting ANTLR toolkit parse tree to CUSP C AST");
		ParseTree parseTree = new ParseTree();

		// now convert the ANTLR tree into a <tt>ParseTree</tt>
		CuspCConverterImpl converter = new CuspCConverterImpl();

		converter.setASTNodeClass(TNode.class.getName());
		try {
			// Converter errors are counted rather than thrown; they are checked below.
			parseTree.translationUnit = converter.convert(antlrAst);
		} catch (ANTLRException e) {
			String errorMessage = "Fatal error:\n" + e.getMessage();
			_log.severe(errorMessage);
			CuspError cuspError = new CuspError(errorMessage, e);
			// Copying the ANTLR stack trace makes the CuspError point at the parser failure, not
			// at this throw.
			cuspError.setStackTrace(e.getStackTrace());
			throw cuspError;
		} finally {
			// Runs even on failure, so the large parser state can be freed before the next stage.
			System.gc();
		}

		int errorCount = converter.getErrorCount();
		int warnCount = converter.getWarnCount();

		// print stats about warnings, errors
		_log.fine("Finished converting ANTLR output to CUSP C parse tree "
					+ warnCount + " warnings and " + errorCount + " errors");

		// Errors stop the flow here; warnings are only logged.
		if (errorCount != 0) {
			String errorMessage = "There were " + errorCount
					+ " errors - stopping compilation";
			_log.severe(errorMessage);
			throw new CuspError(errorMessage);
		}
		return parseTree;
	}


	/** The logger for this <tt>ParseFlow</tt> run. */
	private CuspLogger _log;

	/**
	 * Construct a ParseFlow using the parse package logger.
	 */
	public ParseFlow() {
		_log = CuspLogger.getLogger("com.torrazo.etc.cusp.parse");
	}
	/**
	 * The main 'parsing only' method for SystemC programs on CUSP. Parses
	 * the already pre-processed input with the ANTLR parser.
	 * 
	 * @param r
	 *            the Reader for the input data.
	 * @param fuList
	 * @return the AST created by the ANTLR parser.
	 */
	public TNode antlrParseProgram(Reader r, FunctionUnitList fuList) {
		_log.fine("Starting program parse using ANTLR toolit");

		// The lexer reads the filtered text, so code outside the synthesis markers reaches the
		// parser as blank lines.
		CuspCLexer lexer = new CuspCLexer(r);
		lexer.setTokenObjectClass(CToken.class.getName());
		lexer.initialize();
		CuspCParserImpl parser = new CuspCParserImpl(lexer);

		// setup the token AST factory
		TNodeFactory nodeFactory = new TNodeFactory();
		parser.setASTFactory(nodeFactory);
		parser.setASTNodeClass(TNode.class.getName());
		// The vocabulary is set statically on TNode, so it applies to every TNode, not only this
		// parse.
		TNode.setTokenVocabularyClass(CUSPCTokenTypes.class);

		// set up the parser to call the external modules
		parser.cuspInitialise(fuList);

		try {
			// parse the program
			parser.translationUnit();
		} catch (ANTLRException e) {

			String errorMessage = "Fatal error:\n" + e.getMessage();
			_log.severe(errorMessage);
			CuspError cuspError = new CuspError(errorMessage, e);
			cuspError.setStackTrace(e.getStackTrace());
			throw cuspError;
		} finally {
			System.gc();
		}

		TNode antlrAst = (TNode) parser.getAST();
		int errorCount = parser.getErrorCount();
		int warnCount = parser.getWarnCount();

		// print stats about errors and warnings
		_log
				.fine("finished parsing program " + warnCount
						+ " warnings and " + errorCount + " errors");

		// if there are warnings or errors
		// print an error message if there are an errors
		if (errorCount != 0) {
			String errorMessage = "There were " + errorCount
					+ " errors - stopping compilation";
			_log.severe(errorMessage);
			throw new CuspError(errorMessage);
		}
		// print an error message if there are an warnings
		if (warnCount != 0) {
			String errorMessage = "There were " + warnCount
					+ " warnings - stopping compilation";
			_log.severe(errorMessage);
			throw new CuspError(errorMessage);
		}

		// print an error message if there is no code i.e. the source file is
		// empty
		if (antlrAst == null) {
			String errorMessage = "No recognisable code in input (empty source file) ";
			_log.severe(errorMessage);
			throw new CuspError(errorMessage);
		}
		return antlrAst;
	}

	/**
	 * Insert filtering Reader for the synthesis on/off directive.
	 */
	public SynthesisOnOffFilterReader insertSynthesisOnOffFile(
			Reader sourceReader) {
		return new SynthesisOnOffFilterReader(sourceReader);
	}

	/**
	 * Dump a pretty version of the parseTree object using the mapped pretty
	 * printer utility.
	 * 
	 * @param sourceFile
	 *            to run flow on.
	 * @param workingDir
	 * @param parseTree
	 */
	public void writePrettyParseTree(File sourceFile, File workingDir,
			ParseTree parseTree) {
		String xmlDumpFileName = sourceFile.getName() + ".xml";
		File xmlDumpFile = new File(workingDir, xmlDumpFileName);

		_log.fine("Starting dumping XML representation of input to file "
					+ xmlDumpFileName);
		// An old dump is deleted first so a failed write leaves no stale file behind.
		if (xmlDumpFile.exists()) {
			xmlDumpFile.delete();
		}

		// Write parsed source as cusp c xml
		Document doc = ParseTreeXmlDumper
				.convertToMappedXml(parseTree);
		Xml.writeDocumentToFile(doc, xmlDumpFile);
		_log.fine("Finished dumping XML representation of input to file "
					+ xmlDumpFileName);

	}

	/**
	 * The flow for generating the parse data structure that can be used by a
	 * later pass for constructing hardware objects. We run cpp on input source
	 * and then return the result.
	 * 
	 * @param sourceFile
	 *            to run flow on.
	 * @param primaryFile
	 *            flattened primary source file which will be added to -I path.
	 * @param workingDir 
	 *            for intermediate files.
	 * @param fuList 
	 *            currently active FunctionUnits that might have associated
	 *            parseInfo.
	 * @return the generated parse tree.
	 */
	public ParseTree runFlow(File sourceFile, File primaryFile, File workingDir, FunctionUnitList fuList) {

		CuspCppLauncher launcher = new CuspCppLauncher(_log);
		launcher.addDefines(CPARSE.CUSP_DEFINES); // make sure CPARSE defines are
													// set.
		// if we have the actual input file
		if (primaryFile != null) {
			// The absolute form gives a bare file name its current directory as parent.
			File parent = primaryFile.getAbsoluteFile().getParentFile();
			// put the parent (so files in the original source dir can be found
			// as well as the generated headers)
			launcher.addInclude(parent.getAbsolutePath().toString());
		}
		// Add additional includes and defines to command line if possible
		// Include and define counts *must* be set
		// or no includes or defines will be added.
		for (int i = 0; i < CuspProperties.getInt(getClass(), "cppIncludeCnt", 0); i++) {
			launcher.addInclude(CuspProperties.getProperty(getClass(),
					"cppInclude" + i, ""));
		}
		for (int i = 0; i < CuspProperties.getInt(getClass(), "cppDefineCnt", 0); i++) {
			launcher.addDefine(CuspProperties.getProperty(getClass(),
					"cppDefine" + i, ""));
		}

		// Blocks until cpp exits; cpp failure ends in _log.die.
		Reader sourceReader = launcher.runCppAndOpen(workingDir, sourceFile);

		ParseTree parseResult = runReaderFlow(sourceReader, fuList);

		// The XML dump goes to workingDir as <source name>.xml next to the .E file.
		writePrettyParseTree(sourceFile, workingDir, parseResult);
		
		return parseResult;
	}

	/**
	 * The flow for generating the parse data structure for the passed-in Reader.
	 * @param sourceReader the input to CUSP parse
	 * @param fuList
	 *            currently active <tt>FunctionUnit</tt>s that might have associated
	 *            <tt>ParseInfo</tt>.
	 */
	public ParseTree runReaderFlow(Reader sourceReader, FunctionUnitList fuList) {
		SynthesisOnOffFilterReader filteredSource = insertSynthesisOnOffFile(sourceReader);

		// The filter counts warnings lazily, so the whole input must be read by the parse before
		// the count below is final.
		TNode antlrAst = antlrParseProgram(filteredSource, fuList);

		// if we cannot continue
		if (filteredSource.getWarningCount() > 0) {
			_log.die("Generated " + filteredSource.getWarningCount()
					+ " during parsing - please ensure SYNTH_ON/OFF"
					+ " directives do not overlap.");
		}
		// convert the ANTLR tree into a <tt>ParseTree</tt>
		ParseTree parseResult = convertAntlrTreeToParseTree(antlrAst);
		return parseResult;
	}
}
