/*
 * Builds a three-page HTML report that links scheduled operations to the C source they came from.
 * writeSchedule first draws one schedule table per consecutive run of schedules that share a
 * module and thread. Through ReportUtil, that step hands out schedule ids and records them per
 * source Location in _locs. It then tokenizes each module's source and wraps every token whose
 * column range covers a recorded location in a numbered code span, filling the code/schedule maps.
 * Those maps are written into each page as JavaScript arrays, so the schedule pass must run before
 * the source pass and the scripts after it.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.analysis.controlflow.IfConversionInfo;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FUTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.synth.output.c.FileCopier;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class writes an HTML file which integrates the C and Schedule html hierachically
 */
public class CompareReportMaker extends ErrorCollectedPass
{
	/**
	 * Draws each schedule table; writeTable returns the name of the table it wrote.
	 */
	private SvgTableWriter svgWriter;
	
	/** Determines whether feedback on if conversion is given **/
	private boolean _giveFeedbackOnIfConversion = true;

	/** List of locations with their corresponding schedIds **/
	private LinkedHashMap<Location,List<Integer>> _locs;
	
	/** Mapping of code locations to schedule elements **/
	private LinkedHashMap<Location,List<Integer>> _schedToCode;
	
	/** Mapping of schedule elements to code locations **/
	private LinkedHashMap<Integer,List<Integer>> _codeToSched;
	
	/** Mapping of code to other information **/
	private LinkedHashMap<Integer,String> _codeToInfo;
	
	/** Mapping from id to schedule table id **/
	private HashMap<Integer, String> idToTable;
	
	/** Reserved words **/
	private Set<String> _reservedWords;
	
	/** Id counter **/
	private int _codeId = 0;
	/**
	 * Next free schedule id. ReportUtil.addIopInsnsToSchedule returns the advanced value, and the
	 * final count sizes the schedToCode and schedLine script arrays.
	 */
	private int _schedId = 0;
	
	/**
	 * Creates an html printing pass
	 */
	public CompareReportMaker(SvgTableWriter svgWriter)
	{
		// Linked maps keep insertion order, so the emitted script lists entries in the order they
		// were found.
		_locs = new LinkedHashMap<Location,List<Integer>>();
		_schedToCode = new LinkedHashMap<Location,List<Integer>>();
		_codeToSched = new LinkedHashMap<Integer,List<Integer>>();
		_codeToInfo = new LinkedHashMap<Integer,String>();
		idToTable = new HashMap<Integer, String>();
		_reservedWords = new HashSet<String>();
		
		this.svgWriter = svgWriter;
		
		// Tokens in this set get the creserved class: C keywords, SystemC types and macros, and
		// preprocessor words. writeSchedule also adds function unit type names.
		String[] reservedWords = {
			"for","while","do","goto","label","if","else","void","int","char",
			"short","float","double","unsigned","sc_int","sc_uint","sc_bv",
			"sc_lv","sc_fixed","sc_ufixed","return","SC_THREAD", "SC_CTOR",
			"ALT_CUSP_SYNTHESIS_OFF", "ALT_CUSP_SYNTHESIS_ON", "SC_MODULE",
			"sc_port", "#","include", "define", "endif", "ifdef", "ifndef", 
			"undef", "elif"
		};
		for (int i=0; i<reservedWords.length; i++)
		{
			_reservedWords.add(reservedWords[i]);
		}
	}

	/** 
	 * Writes the html text to write out the schedule and C.
	 */
	public void writeSchedule(ICdfg cdfg, ISchedule[] sched, OutputStreamFactory osf, File sourceFile, String outputName)
	{
		// Function unit type names are added so their uses in the source are highlighted like
		// keywords.
		FunctionUnitList fuList = cdfg.getSymbolTable().getFUList();
		
		// add fu names to reserved words
		for (FUTemplate fut : fuList.getFUs(false))
		{
			_reservedWords.add(fut.getTypeName());
		}

		String baseFn = sourceFile.getName();
		// Strips only the last extension: "fir.cpp" becomes "fir" and "a.b.c" becomes "a.b"; a
		// name without a dot is kept whole.
		int dotIndex = baseFn.lastIndexOf(".");
		if (dotIndex >= 0)
			baseFn = baseFn.substring(0, dotIndex);
		
		// create the html file 
		try
		{
			// Only these two maps are cleared here; the schedule tables below refill _locs before
			// the source pass reads it.
			_locs.clear();
			_schedToCode.clear();
			// create the writers for each file
			PrintWriter schedWriter  = new PrintWriter(osf.getReportWriter(baseFn + ".compare_s.html"));

			ReportUtil.htmlCopy(schedWriter,"htmlHead.html");
			// set up the table
			schedWriter.println(
				"Click on the coloured blocks in the schedule to show the corresponding code fragment (if there is one)<br>");
			
			// Schedules are grouped into runs of consecutive entries whose thread and module are
			// the same objects (compared with !=). For threads A, A, B, A this gives three tables;
			// null entries are skipped.
			LinkedList<ISchedule> scheds = new LinkedList<ISchedule>();
			ICdfgThread t = null;
			ICdfgModule mod = null;
			for (ISchedule schedule : sched)
			{
				if (schedule != null)
				{
					ICdfgThread tt = schedule.getBlock().node.getFunc().getThread();
					ICdfgModule modd = schedule.getBlock().node.getFunc().getModule();
					if (t == null) t = tt;
					if (mod == null) mod = modd;
					
					if (tt != t || modd != mod)
					{
						writeScheduleHtml(schedWriter, scheds.toArray(new ISchedule[scheds.size()]), mod.getName() + "::" + t.getName());
						scheds.clear();
						t = tt;
						mod = modd;
					}
					scheds.add(schedule);
				}
			}
			// Flushes the last run, which the loop only writes when a change is seen.
			if (scheds.size() > 0)
			{
				writeScheduleHtml(schedWriter, scheds.toArray(new ISchedule[scheds.size()]), mod.getName() + "::" + t.getName());
			}
			ReportUtil.htmlCopy(schedWriter,"compareLegend.html");
			
			// create the  writers for each file
			PrintWriter w = new PrintWriter(osf.getReportWriter(baseFn + ".compare_c.html"));
	
			ReportUtil.htmlCopy(w,"htmlHead.html");
			
			// The source HTML is buffered because the code script, which needs the maps that
			// writeFileHtml fills, must come before it in the page.
			StringWriter sw = new StringWriter();
			Collection<FileExtract> extracts = getFileExtracts(cdfg);		
			
			// get each file from the cdfg and write them out
			for (FileExtract extract : extracts)
			{				
				writeFileHtml(new PrintWriter(sw), extract, cdfg);
			}
			
			ReportUtil.htmlCopy(w,"codeLegend.html");
			
			// write out the script for onclick functions etc
			writeCodeScript(w, baseFn);
			
			// write the src to the main html page
			w.write(sw.toString());
			ReportUtil.htmlCopy(w,"htmlFoot.html");
						
			w.flush();
			w.close();	
			
			// write out the script for onclick functions etc
			writeScheduleScript(schedWriter, baseFn);
			
			ReportUtil.htmlCopy(schedWriter,"htmlFoot.html");
			
			schedWriter.flush();
			schedWriter.close();
			
			// The frame page is a template copy with #MODNAME replaced by baseFn.
			w = new PrintWriter(osf.getReportWriter(baseFn + ".compare.html"));
			Map<String,String> nameMap = new HashMap<String,String>();
			nameMap.put("#MODNAME", baseFn);
			FileCopier.copyWithReplace(w, CompareReportMaker.class, "htmlFrame.html", nameMap);
			
			w.flush();
			w.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			// I/O failures are printed and then rethrown as CuspInternalError, so the pass stops.
			throw new CuspInternalError(e);
		}
		
		log.fine("Finished Writing Compare Report");
	}
	
	/** helper class for file location */
	private static class FileExtract implements Comparable<FileExtract>
	{
		File sourceFile;
		int fromLine;
		int toLine;
		boolean isClassDef;
		
		public FileExtract(Location from, Location to, boolean isClassDef)
		{
			this.sourceFile = new File(from.fileName);
			this.fromLine = from.line;
			this.toLine = ((from.fileName.equals(to.fileName) && to.line != 0) ? to.line : Integer.MAX_VALUE);
			this.isClassDef = isClassDef;
		}
		
		public int compareTo(FileExtract other)
		{
			// Class definitions sort first, then by file, start line and end line; extracts that
			// compare equal collapse into one in a TreeSet.
			int rc = (this.isClassDef ? 0 : 1) - (other.isClassDef ? 0 : 1);
			if (rc == 0) rc = sourceFile.compareTo(other.sourceFile);
			if (rc == 0) rc = fromLine - other.fromLine;
			if (rc == 0) rc = toLine - other.toLine;
			return rc;
		}
	}
	
	/** get file extracts */
	private Collection<FileExtract> getFileExtracts(ICdfg cdfg)
	{
		// A TreeSet orders the extracts and drops duplicates. Only module definitions are
		// captured, each marked as a class definition.
		Set<FileExtract> extracts = new TreeSet<FileExtract>();
		
		// capture module definitions
		for (ICdfgModule module : cdfg.getModules())
		{
			extracts.add(new FileExtract(module.getLocation(), module.getEndLocation(), true));
		}
		
		return extracts;
	}
	
	/** writes the script code needed to display colours per module/thread instance */
	private void writeScheduleScript(PrintWriter w, String baseFn) throws IOException
	{
		w.println("<script>");
		
		w.println(" var schedToCode = new Array(" + _schedId + ");");
		String[] lineIds = new String[_schedId];
		for (Location loc : _schedToCode.keySet())
		{
			List<Integer> codeIds = _schedToCode.get(loc);
			// Never null, since every key of _schedToCode comes from a key of _locs matched in
			// writeFileHtml.
			List<Integer> schedIds = _locs.get(loc);
			
			StringBuffer codeArray = new StringBuffer("[");
			for (Integer codeId : codeIds)
			{
				codeArray.append("\"code").append(codeId).append("\", ");
			}
			if (codeIds.size() > 0)
				codeArray.setLength(codeArray.length() - 2);
			codeArray.append("];");
			
			for (Integer schedId : schedIds)
			{
				lineIds[schedId.intValue()] = Integer.toString(loc.line);
				w.println(" schedToCode["+schedId+"] = " + codeArray.toString());
			}
		}
	
		// The line of source each schedule id maps to, with -1 for ids that no token matched.
		// Continuing the example with three ids, this gives [12, -1, 12].
		StringBuffer lineArray = new StringBuffer(" var schedLine = [");
		for (int i=0; i<lineIds.length; i++)
		{
			if (lineIds[i] == null)
			{
				lineArray = lineArray.append("-1");
			}
			else
			{
				lineArray = lineArray.append(lineIds[i]);
			}
			if (i < lineIds.length - 1)
				lineArray = lineArray.append(", ");
		}
		lineArray = lineArray.append("];");
		w.println(lineArray.toString());
		
		Map<String,String> nameMap = new HashMap<String,String>();
		nameMap.put("#MODNAME", baseFn);
		FileCopier.copyWithReplace(w, CompareReportMaker.class, "scheduleScript.js", nameMap);
		
		w.println("</script>");
	}
	
	/** writes the script code needed to display colours per module/thread instance */
	private void writeCodeScript(PrintWriter w, String baseFn) throws IOException
	{
		w.println("<script>");
		// Element i lists, for code span i, a table name (or null) followed by the "sch" ids of
		// its schedule cells.
		w.println(" var codeToSched = new Array(" + _codeId + ");");
		for (Integer codeId : _codeToSched.keySet())
		{
			List<Integer> schedIds = _codeToSched.get(codeId);
			
			StringBuffer schArray = new StringBuffer(" codeToSched["+codeId+"] = [");
			// The table is looked up through the first schedule id only; a missing entry is
			// written as the literal null.
			String tableName = idToTable.get(schedIds.iterator().next());
			
			if (tableName != null)
			{
				schArray.append("\"").append(tableName).append("\"");
			}
			else
			{
				schArray.append("null");
			}
			
			for (Integer schId : schedIds)
			{
				schArray.append(", \"sch").append(schId).append("\"");
			}
			schArray.append("];");
			
			w.println(schArray.toString());
		}
		
		w.println();
		// Extra information per code span; writeFileHtml only sets "deadcode" here.
		w.println(" var codeInfo = new Array(" + _codeId + ");");
		for (Integer codeId : _codeToInfo.keySet())
		{
			String codeInfo = _codeToInfo.get(codeId);
			if (codeInfo != null)
				w.println(" codeInfo["+codeId+"] = \"" + codeInfo + "\";");
		}
		
		w.println();
		
		Map<String,String> nameMap = new HashMap<String,String>();
		nameMap.put("#MODNAME", baseFn);
		FileCopier.copyWithReplace(w, CompareReportMaker.class, "codeScript.js", nameMap);		
		
		w.println("</script>");
	}
	
	/**
	 * Token kind from nextToken: COMMENT and VALUE choose a highlight class, and ID and UNKNOWN
	 * fall through to the reserved-word check.
	 */
	enum TokenType
	{
		UNKNOWN,
		COMMENT,
		ID,
		VALUE,
	};
	
	/**
	 * Tokenizer state shared by writeFileHtml and nextToken. The current token is
	 * line.substring(tokenStart, tokenEnd).
	 */
	TokenType tokenType;
	int tokenStart;
	int tokenEnd;
	boolean inBlockComment;
	
	/** Writes out the html text for the c-code source 
	 * This function adds some basic "syntax" highlighting
	 * @param w
	 */
	private void writeFileHtml(PrintWriter w, FileExtract extract, ICdfg cdfg)
	{
		FileReader fileReader = null;
		
		try
		{
			fileReader = new FileReader(extract.sourceFile);
			BufferedReader sourceFile = new BufferedReader(fileReader);
			
			// print the <pre> tag
			w.println("<pre>");
		
			// Lines are counted from 1 across the whole file so they match Location.line. Only
			// lines fromLine to toLine are emitted, but earlier lines still pass through the loop.
			int lineNo = 1;
			inBlockComment = false;	
			String line = sourceFile.readLine();
			while ((line != null) && (lineNo <= extract.toLine))
			{
				if (lineNo >= extract.fromLine)
				{
					Location unConvertedIfLocation = null;
					// Per-line if-conversion state: the number of "if" tokens seen, and the
					// parenthesis depth after an unconverted if.
					int numIfStmts = 0;
					int numOpenBrackets = 0;
					
					// Tabs are expanded before tokenizing, so token columns are measured on the
					// expanded text.
					line = replaceTabs(line);
					
					StringBuffer res = new StringBuffer();
					
					
					// append the corresponding schedule num
					// print line_num <span>
					res.append(String.format("<span class=\"line_num\">%4d </span>",lineNo));
					
					// print output contents <span> and the internal <span>'s
					res.append("<span id=\"line"+lineNo+"\" class=\"line_out\">");
					
					// now loop through the different items in the line with classes around them
					{
						tokenStart = 0;
						int len = line.length();
						while (tokenStart < len)
						{
							// Leading spaces become &nbsp; so the HTML keeps the indentation; they
							// are not part of any token.
							while (tokenStart < len  &&  line.charAt(tokenStart) == ' ')
							{
								res.append("&nbsp;");
								++tokenStart;
							}
							if (!nextToken(line))
								break;
														
							boolean needId = false;
							for (Location loc : _locs.keySet())
							{
								// Location columns are 1-based while tokenStart is 0-based. A
								// token at tokenStart 4 with tokenEnd 7 matches columns 5 to 7.
								if (loc.line == lineNo  &&  loc.column >= (tokenStart+1)  &&  loc.column < (tokenEnd+1))
								{
									// Every location matching this token shares the one current
									// _codeId, which is linked to that location's schedule ids.
									_addSchedToCode(loc, _codeId);
									_addCodeToSched(_codeId,_locs.get(loc));
									needId = true;
								}
							}							
							for (Location loc : cdfg.getDeadCodeList())
							{
								if (loc.line == lineNo  &&  loc.column >= (tokenStart+1)  &&  loc.column < (tokenEnd+1))
								{
									// Dead code shares the same span id, which is then tagged
									// "deadcode" for the code script.
									_codeToInfo.put(new Integer(_codeId), "deadcode");
									needId = true;
								}
							}
							
							String token = line.substring(tokenStart, tokenEnd);
							if ((_giveFeedbackOnIfConversion) && (token.equals("if")))
							{
								// Columns passed to IfConversionInfo are 1-based, like Location.
								if ((!IfConversionInfo.instance().isIfConverted(lineNo, tokenStart + 1)))
									unConvertedIfLocation = new Location("",lineNo,tokenStart + 1);
								numIfStmts++;
							}

							if ((_giveFeedbackOnIfConversion) && (unConvertedIfLocation != null) )
							{
								// Parentheses are counted only after an unconverted if, so the
								// feedback goes after the ")" that closes its condition.
								if (token.equals("(") ) {numOpenBrackets++;}
								else if (token.equals(")")) {numOpenBrackets--;}
							}
							
														
							String tbClass;
							// Comments and literals are checked before reserved words, so a
							// keyword inside a string is not highlighted as one.
							if (tokenType == TokenType.COMMENT)
								tbClass = "ccomment";
							else if (tokenType == TokenType.VALUE)
								tbClass = "cvalue";
							else if (_reservedWords.contains(token))
								tbClass = "creserved";
							else
								tbClass = "cnormal";
							
							res.append("<span class=\"").append(tbClass).append("\">");
							// An interactive span is emitted only for tokens that matched a
							// location or dead code. The id is then advanced, so code ids are
							// dense from 0.
							if (needId)
							{
								res.append("<span id=\"code").append(_codeId).append("\" ");
								res.append("onmouseover=\"codeOver(").append(_codeId).append(")\" ");
								res.append("onmouseout=\"codeOut(").append(_codeId).append(")\" ");
								res.append("onclick=\"codeClick(").append(_codeId).append(")\"");
								res.append("class=\"cell_out\">");
								++_codeId;
							}															
														
							res.append(ReportUtil.htmlIfy(token));								

							// Example: for "if (a(b))", the depth goes 1, 2, 1, 0, and the message
							// is placed after the final ")".
							if ((_giveFeedbackOnIfConversion) && (unConvertedIfLocation != null) && (numOpenBrackets == 0) && (token.equals(")")))
							{
								TreeMap<Integer, String> colToErrMsgs = IfConversionInfo.instance().getErrorMsgs(unConvertedIfLocation.line);
						
								res.append("<span class=\"").append("cfeedback").append("\">");
										
								// With no recorded messages a generic note is shown. A single
								// message is shown only if this is the only if on the line;
								// otherwise the feedback span stays empty.
								if (colToErrMsgs == null) 
								{									
									res.append("/* ");
									res.append("Could not if convert");
									res.append(" */");
								}
								else if ((colToErrMsgs.keySet().size() == 1) && (numIfStmts == 1) )
								{
									// print for an if stmt with a single error
									res.append("/* ");
									res.append(colToErrMsgs.get(colToErrMsgs.firstKey()));								
									res.append(" */");									
								}																											
								res.append("</span>");
								// Clearing the location stops bracket counting until the next
								// unconverted if.
								unConvertedIfLocation = null;
							}
							
							if (needId)
							{
								res.append("</span>");
							}
							res.append("</span>");
							// Continues scanning right after the token just written.
							tokenStart = tokenEnd;
						}
					}															 

					// With more than one if on a line, messages can't be tied to a single if, so
					// one note is added at the end of the line.
					if ((_giveFeedbackOnIfConversion) && (numIfStmts > 1))
					{
						res.append("<span class=\"").append("cfeedback").append("\">");
						res.append("/* ");
						res.append("Some of the if statements may not have been if converted, please write one if statement per line for more information");								
						res.append(" */");									
						res.append("</span>");
					}										
					
					res.append("</span>");
					
					// write it out immediately
					w.println(res);
				}
				lineNo++;
				line = sourceFile.readLine();
			}
			w.println("</pre>");
		}
		catch (IOException e)
		{
			// A read error ends this extract after printing the trace; the finally block still
			// closes the reader.
			e.printStackTrace();
		}
		finally
		{
			if (fileReader != null)
				try { fileReader.close(); } catch (IOException e) { }
		}
	}
	
	/** replace any tab characters with the proper number of spaces to avoid screwing up alignment */
	private String replaceTabs(String line)
	{
		// most lines don't have tabs, optimize the case where no tabs exist
		if (line.indexOf('\t') < 0)
			return line;
		
		// Tab stops fall every 8 columns. "ab\tc" gives "ab" plus 6 spaces and then "c", and a tab
		// at column 8 adds a full 8 spaces because the loop runs at least once.
		StringBuffer sb = new StringBuffer(line.length() + 32);
		int colNum = 0;
		for (int i=0; i<line.length(); ++i)
		{
			char c = line.charAt(i);
			if (c != '\t')
			{
				sb.append(c);
				++colNum;
			}
			else
			{
				// append spaces until we align to multiples of 8
				do
				{
					sb.append(' ');
					++colNum;
				} while (colNum % 8 != 0);
			}
		}
		return sb.toString();
	}
	
	/** find the next token in the given string, starting at tokenStart; returns false at end of line */
	private boolean nextToken(String line)
	{
		int len = line.length();
		tokenType = TokenType.UNKNOWN;
		int index = tokenStart;
		if (index >= len)
			return false;
		
		if (inBlockComment)
		{
			tokenType = TokenType.COMMENT;
			index = line.indexOf("*/", index);
			if (index >= 0)
			{
				index += 2;
				inBlockComment = false;
			}
			else
			{
				index = len;
			}
			tokenEnd = index;
			return true;
		}
				
		char c = line.charAt(index++);

		// A quoted literal runs to the matching quote, skipping escaped characters; an
		// unterminated literal runs to the line end.
		if (c == '"' || c == '\'')
		{
			int quote = (int) c;
			tokenType = TokenType.VALUE;
			while (index < len)
			{
				char next = line.charAt(index++);
				if (next == '\\')
				{
					if (index < len)
						++index;
				}
				else if (next == quote)
					break;
			}
		}
		else if (Character.isLetter(c))
		{
			tokenType = TokenType.ID;
			while (index < len)
			{
				char next = line.charAt(index);
				if (Character.isLetterOrDigit(next) || next == '_')
					++index;
				else
					break;
			}
		}
		else if (Character.isDigit(c))
		{
			tokenType = TokenType.VALUE;
			int radix = 10;
			// A "0x" prefix switches to hex digits, and any run of U/L suffixes is taken in either
			// case. "0x1FuL" is one token.
			if (c == '0' && index < len)
			{
				char next = line.charAt(index);
				if (next == 'X' || next == 'x')
				{
					++index;
					radix = 16;
				}
			}
			
			while (index < len && Character.digit(line.charAt(index), radix) >= 0)
			{
				++index;
			}
			while (index < len)
			{
				char cap = Character.toUpperCase(line.charAt(index));
				if (cap == 'U' || cap == 'L')
					++index;
				else
					break;
			}
		}
		if (index < len)
		{
			char next = line.charAt(index);
			// Only these punctuation starts extend past one character; any other character, such
			// as '(', stays a one-character token.
			switch (c)
			{
			case '#':
				// preprocessor symbol
				if (next == '#') ++index;
				break;
			case '&':
			case '+':
			case '|':
				if (next == '=' || next == c)
					++index;
				break;
			case '-':
				if (next == '=' || next == c)
					++index;
				// This takes "->" and also "->*".
				if (next == '>')
				{
					++index;
					if (index < len && line.charAt(index) == '*')
						++index;
				}
				break;
			case '<':
			case '>':
				if (next == '=')
					++index;
				else if (next == c)
				{
					// 2 char shift token with optional '=' suffix
					++index;
					if (index < len && line.charAt(index) == '=')
						++index;
				}
				break;
			case '*':
			case '/':
			case '^':
			case '!':
			case '%':
			case '=':
				if (next == '=')
					++index;
				else if (c == '/')
				{
					if (next == '/')
					{
						// line comment
						tokenType = TokenType.COMMENT;
						index = len;
					}
					else if (next == '*')
					{
						// block comment
						tokenType = TokenType.COMMENT;
						index = line.indexOf("*/", index + 1);
						if (index >= 0)
							index += 2;
						else
						{
							index = len;
							inBlockComment = true;
						}
					}
				}
				break;
			case ':':
				if (next == ':')
					++index;
				break;
			case '.':
				// This takes "..." and ".*"; a lone "." or ".." yields a single ".".
				if (next == '.' && index+1 < len && line.charAt(index+1) == '.')
					index += 2;
				if (next == '*')
				{
					++index;
				}
				break;
			}
		}
		
		tokenEnd = index;
		return true;
	}
	
	/** write out the schedule for the given thread instance */
	private void writeScheduleHtml(PrintWriter w, ISchedule[] sched, String name) throws IOException
	{
		// find linked fu's
		// find the number of cycles needed to write the table
		int timeMax = 0;
		
		// Schedules are laid end to end. Lengths 3 and 2 give offsets 0 and 3 and a table of 5
		// rows.
		int[] offset = new int[sched.length];
		
		for (int s=0; s<sched.length; ++s)
		{
			offset[s] = timeMax;
			timeMax += sched[s].getScheduleLength();
		}
		
		int[] actualTime = new int[timeMax];

		// create the map of fu entries and add an entry for operators
		LinkedList<FuWithData> fuEntries = new LinkedList<FuWithData>();
		// The first column is the operator entry, with no function unit, and its header is written
		// as null.
		fuEntries.add(new FuWithData(timeMax, null));
		
		int lastAdded = 0;
		int actualTimeCtr = 0;
		ICdfgThread lastThread = null;
		for (int s=0; s<sched.length; ++s)
		{
			for (int t=0; t<sched[s].getScheduleLength(); ++t, ++actualTimeCtr)
			{
				// insns
				_schedId = ReportUtil.addIopInsnsToSchedule(sched[s], timeMax, fuEntries, offset[s], t, _locs, _schedId);

				ICdfgThread thisThread = sched[s].getBlock().node.getFunc().getThread();
				if (thisThread != lastThread)
				{
					lastThread = thisThread;
					actualTimeCtr = 0;
				}
				actualTime[offset[s]+t] = actualTimeCtr;

				// make sure all fu's are sorted
				if (lastAdded < (fuEntries.size() - 1))
				{
					// The sorted sub-range starts after index lastAdded, which is at least 0, so
					// the operator column always stays first.
					Collections.sort(fuEntries.subList(lastAdded + 1, fuEntries.size() - 1));
					lastAdded = fuEntries.size() - 1;
				}
			}
		}
		
		w.println("<br/><table width=100%><tr><td align=right><b>" + name + "</b></td></tr></table><br/>");
		
		List<String> columns = new ArrayList<String>(fuEntries.size());
		for (int v=0; v<fuEntries.size(); ++v)
		{
			FunctionUnit fue = fuEntries.get(v).fu;
			if (fue != null)
				columns.add(ReportUtil.unXmlEscape(fue.getTypeName() + " " + fue.getExtName()));
			else
				columns.add(null);
		}
		
		List<List<SvgTableWriter.Cell>> rows = new ArrayList<List<SvgTableWriter.Cell>>(timeMax);
		Set<Integer> tableIds = new HashSet<Integer>(timeMax * fuEntries.size());
		for (int t=0; t<timeMax; ++t)
		{
			List<SvgTableWriter.Cell> row = new ArrayList<SvgTableWriter.Cell>(fuEntries.size());
			for (int v=0; v<fuEntries.size(); ++v)
			{
				// Each cell holds the activity of one unit in cycle t, or null when the unit is
				// idle.
				List<SvgTableWriter.Active> active = fuEntries.get(v).active.get(t);
				if (active != null)
				{
					row.add(new SvgTableWriter.Cell(active));
				}
				else
				{
					row.add(null);
				}
			}
			rows.add(row);
		}
		
		StringWriter script = new StringWriter();
		ReportUtil.htmlCopy(script, "tableScript.js");
		// The table script is read into a string so writeTable can embed it; the returned name is
		// recorded for the ids in tableIds.
		String tableName = svgWriter.writeTable(w, columns, rows, script.toString());
		for (Integer id : tableIds)
		{
			idToTable.put(id, tableName);
		}
	}
	
	/** internal routine to add c-code info */
	private void _addSchedToCode(Location loc, int codeId)
	{
		// Appends the code span id to the location's list, creating the list on first use.
		List<Integer> locList = _schedToCode.get(loc);
		if (locList == null)
		{
			locList = new LinkedList<Integer>();
			_schedToCode.put(loc, locList);
		}
		locList.add(new Integer(codeId));
	}
	
	/** internal routine to add sched info */
	private void _addCodeToSched(int codeId, List<Integer> schedIds)
	{
		// Locations with no schedule id list are skipped, so a code id only gets an entry when it
		// has schedule ids.
		if (schedIds == null) return;
		
		List<Integer> schedList = _codeToSched.get(new Integer(codeId));
		if (schedList == null)
		{
			schedList = new LinkedList<Integer>();
			_codeToSched.put(new Integer(codeId),schedList);
		}
		
		for (Integer schedId : schedIds)
		{
			schedList.add(schedId);
		}
	}
}
