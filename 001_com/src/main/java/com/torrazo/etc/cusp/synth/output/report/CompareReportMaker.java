/*
 * Builds an HTML comparison between hardware schedules and the source file they came from, written
 * as compare_s.html (schedule grids), compare_c.html (highlighted source) and compare.html (a
 * frame). writeSchedule drives the work. writeScheduleHtml fills _locs, which maps source
 * Locations to schedule cell ids. writeFileHtml then lexes each source line into numbered code
 * cells, and _createHtmlLine links each cell to the schedule ids whose Location falls inside its
 * column range. The two script writers turn the shared tables into JavaScript arrays, so they must
 * run after both HTML passes. The counters _codeId and _schedId supply the ids and are shared by
 * every pass.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.language.symboltable.MiniLex;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompareReportMaker extends ErrorCollectedPass {

	// Need source-locations -> Code-Reference
	// Need source-locations -> Sched-References
	// Create Sched-Ref -> Source-located  @ 1 location
	private Hashtable _locs = new Hashtable();
	/**
	 * Maps each source Location to the list of code-cell ids (Integers) whose column range covered
	 * it. Its keys are only ever taken from _locs.
	 */
	private Hashtable _schedToCode = new Hashtable();
	/**
	 * Maps a code-cell id to the schedule ids of every Location that cell matched. A cell matching
	 * several locations collects all their ids, duplicates included.
	 */
	private Hashtable _codeToSched = new Hashtable();
    /**
     * Maps a code-cell id to an extra tag for the page script; the only value set here is
     * "deadcode".
     */
    private Hashtable _codeToInfo = new Hashtable();
    /**
     * Tokens rendered with the "creserved" style: fixed C, SystemC and preprocessor words plus
     * every FU type name added in writeSchedule. Entries are only ever added.
     */
    private HashSet _reservedWords = new HashSet();
	/**
	 * Next free code-cell id. Each token cell takes one, so ids number cells across the whole
	 * source page, and it sizes the codeToSched and codeInfo arrays.
	 */
	private int _codeId = 0;
	/**
	 * Next free schedule-cell id, advanced by ReportUtil.addIopInsnsToSchedule. It sizes the
	 * schedToCode and schedLine arrays.
	 */
	private int _schedId = 0;

	public CompareReportMaker() {
		super("com.torrazo.etc.cusp.synth");
        String[] reservedWords = new String[]
                                 {
                                  "for", "while", "do", "goto", "label",
                                  "if", "else", "void", "int", "char",
                                  "short", "float", "double", "unsigned",
                                  "sc_int", "sc_uint", "sc_bv", "sc_lv",
                                  "sc_fixed", "sc_ufixed", "return",
                                  "SC_THREAD", "SC_CTOR", "ALT_CUSP_SYNTHESIS_OFF",
                                  "ALT_CUSP_SYNTHESIS_ON", "SC_MODULE",
                                  "sc_port", "#", "include", "define",
                                  "endif", "ifdef", "ifndef", "undef", "elif"
                                 };
        // Copied into the set so _createHtmlLine can test each token by exact string.
        for (int i = 0; i < reservedWords.length; i++)
            _reservedWords.add(reservedWords[i]);
	}

	/**
	 * Produce a schedule report.
	 *
	 * @param sched the schedules.
	 * @param workingDirectory the dir to write to.
	 */

	public void writeSchedule(ICdfg cdfg, ISchedule[] sched, File workingDirectory, File sourceFile) {
        resetCounters();
        FunctionUnitList fuList = cdfg.getSymbolTable().getFUList();
        for (int i = 0; i < fuList.getFUs(); i++) {
            // Function-unit type names are highlighted like keywords in the source view.
            _reservedWords.add(fuList.getFU(i).getTypeName());
        }

		String path = workingDirectory.getAbsolutePath();
		log.fine("Writing Compare Report to " + path);


		try {
			// Only the location tables are cleared here. writeScheduleHtml refills _locs before
			// writeFileHtml reads it.
			_locs.clear();
			_schedToCode.clear();
			PrintWriter schedWriter = new PrintWriter(new FileWriter(new File(path, "compare_s.html")));
			ReportUtil.htmlCopy(schedWriter, "htmlHead.html");
			schedWriter.println("Click on the coloured blocks in the schedule to show the corresponding code fragment (if there is one)<br>");
            LinkedList scheds = new LinkedList();
            int t = -1;
            ICdfgModule mod = null;
			// Consecutive schedules with the same thread and module form one table, and a change
			// in either flushes the collected group under "module::thread". Example: threads 0, 0,
			// 1 in one module give a table of two schedules, then a table of one. An empty array
			// writes no table, so mod is never dereferenced while null.
			for (int i = 0; i < sched.length; i++) {
			    int thisThread = sched[i].getBlock().node.getFunc().getThread();
                ICdfgModule thisMod = sched[i].getBlock().node.getFunc().getModule();
                if (t == -1)
                    t = thisThread;
                if (mod == null)
                    mod = thisMod;
                if ((thisThread != t) || (thisMod != mod)) {
			        writeScheduleHtml(schedWriter, (ISchedule[])scheds.toArray(new ISchedule[scheds.size()]), mod.getName() + "::" + mod.getThreads()[t].name());
                    scheds.clear();
                    t = thisThread;
                    mod = thisMod;
                }
                scheds.add(sched[i]);
            }
            // The loop never flushes the last group, so it is written here.
            if (scheds.size() > 0)
                writeScheduleHtml(schedWriter, (ISchedule[])scheds.toArray(new ISchedule[scheds.size()]), mod.getName() + "::" + mod.getThreads()[t].name());
            ReportUtil.htmlCopy(schedWriter, "compareLegend.html");

			// The body is rendered into a StringWriter first because rendering assigns code ids
			// and fills _codeToSched and _codeToInfo, which writeCodeScript must emit ahead of the
			// body.
			PrintWriter w = new PrintWriter(new FileWriter(new File(path, "compare_c.html")));
			ReportUtil.htmlCopy(w, "htmlHead.html");
            StringWriter sw = new StringWriter();
            writeFileHtml(new PrintWriter(sw), new BufferedReader(new FileReader(sourceFile)), cdfg);
            ReportUtil.htmlCopy(w, "codeLegend.html");
			writeCodeScript(w);
            w.write(sw.toString());
			ReportUtil.htmlCopy(w, "htmlFoot.html");
			w.flush(); w.close();

			// The schedule script is written only now, after the source pass has filled
			// _schedToCode; written earlier, every link array would be empty.
			writeScheduleScript(schedWriter);
			ReportUtil.htmlCopy(schedWriter, "htmlFoot.html");
			schedWriter.flush();
			schedWriter.close();

			w = new PrintWriter(new FileWriter(new File(path, "compare.html")));
			ReportUtil.htmlCopy(w, "htmlFrame.html");
			w.flush(); w.close();
		} catch (IOException e) {
            e.printStackTrace();
            // IO failures are rethrown as CuspInternalError, and any files already written stay on
            // disk.
            throw new CuspInternalError(e);
        } // try-catch

		log.fine("Finished Writing Compare Report");
		reportState("Writing Compare Report");
	}

	/**
	 * Emits schedToCode[schedId], an array of "codeN" element ids, and schedLine, the source line
	 * for each schedule id.
	 */
	private void writeScheduleScript(PrintWriter w) throws IOException {

		w.println("<script>");
		w.println(" var schedToCode = new Array(" + _schedId + ");");

		// Indexed by schedule id, so every id stored in _locs must be below _schedId. Slots left
		// null become -1 in schedLine.
		String[] lineIds = new String[_schedId];

		// For all pairs of sched/code
		Iterator itr = _schedToCode.keySet().iterator();

		while (itr.hasNext()) {
			Location loc = (Location) itr.next();
			List codeIds = (List) _schedToCode.get(loc);
			// Every key here was taken from _locs, so this lookup finds the schedule ids of the
			// same location.
			List schedIds = (List) _locs.get(loc);

			StringBuffer codeArray = new StringBuffer();
			Iterator codeItr = codeIds.iterator();
			codeArray = codeArray.append("[");
			while (codeItr.hasNext()) {
				codeArray = codeArray.append("\"code").append(codeItr.next()).append("\"");
				if (codeItr.hasNext())
					codeArray = codeArray.append(", ");
			} // while-codeIds

			codeArray = codeArray.append("];");

			Iterator schedItr = schedIds.iterator();
			while (schedItr.hasNext()) {
				Integer schedId = (Integer) schedItr.next();
				lineIds[schedId.intValue()] = Integer.toString(loc.line);
				w.println(" schedToCode[" + schedId + "] = " + codeArray.toString());
			} // while-schedIds
		} // while-Locations

		StringBuffer lineArray = new StringBuffer();
		lineArray = lineArray.append(" var schedLine = [");
		for (int i = 0; i < lineIds.length; i++) {
			// -1 marks schedule cells with no matched source location.
			if (lineIds[i] == null) {
				lineArray = lineArray.append("-1");
			} else {
				lineArray = lineArray.append(lineIds[i]);
			}
			if (i < lineIds.length - 1) {
				lineArray = lineArray.append(", ");
			}
		} // for-all lineId's
		lineArray = lineArray.append("];");
		w.println(lineArray.toString());

		ReportUtil.htmlCopy(w, "scheduleScript.js");
		w.println("</script>");

	} // writeScheduleScript

	/**
	 * Emits codeToSched[codeId], an array of "schN" ids for each linked code cell, then the
	 * codeInfo entries, followed by the shared codeScript.js handlers.
	 */
	private void writeCodeScript(PrintWriter w) throws IOException {
		w.println("<script>");

		w.println(" var codeToSched = new Array(" + _codeId + ");");

		// for all code idx
		Iterator itr = _codeToSched.keySet().iterator();

		while (itr.hasNext()) {
			Integer codeId = (Integer) itr.next();

			List schedIds = (List) _codeToSched.get(codeId);

			// Create JS Array string
			Iterator schItr = schedIds.iterator();
			// Example: code cell 7 linked to schedule ids 2 and 4 prints codeToSched[7] = ["sch2",
			// "sch4"];
			StringBuffer schArray = new StringBuffer(" codeToSched[" + codeId + "] = [");
			while (schItr.hasNext()) {
				Integer schId = (Integer) schItr.next();
				schArray = schArray.append("\"sch").append(schId).append("\"");

				if (schItr.hasNext())
					schArray = schArray.append(", ");
			} //while
			schArray = schArray.append("];");

			w.println(schArray.toString());
		} //while-codeToSched.keySet()

		w.println();
        w.println(" var codeInfo = new Array(" + _codeId + ");");
        itr = _codeToInfo.keySet().iterator();
        while (itr.hasNext()) {
            Integer codeId = (Integer) itr.next();
            String codeInfo = (String) _codeToInfo.get(codeId);
            if (codeInfo != null)
                w.println(" codeInfo[" + codeId + "] = \"" + codeInfo + "\";");
        }
        w.println();

		ReportUtil.htmlCopy(w, "codeScript.js");
		w.println("</script>");

	}

	private void writeFileHtml(PrintWriter w, BufferedReader sourceFile, ICdfg cdfg) {
		try {
			int lineNo = 1;
			String line = null;
            boolean isBlockComment = false;
			line = sourceFile.readLine();
			while (line != null) {
			    int colNo = 0;
                StringBuffer res = new StringBuffer();
                res.append("<nobr><table id=\"line" + lineNo + "\" class=\"line_out\"><tr>");
				// Tabs are expanded to four spaces before any column is counted, so the columns
				// compared with Locations refer to the expanded text.
				line = line.replaceAll("\t", "    ");
                // Text from the first "//" onward is set aside and appended as a comment cell
                // after the rest of the line.
                int commentStart = line.indexOf("//");
                String comment = null;
                if (commentStart >= 0) {
                    comment = line.substring(commentStart, line.length());
                    line = line.substring(0, commentStart);
                }
                while (line.length() > 0) {
                    if (!isBlockComment) {
                        int comStart = line.indexOf("/*");
                        if (comStart >= 0) {
                            String textBlock = line.substring(0, comStart);
                            res.append(_createHtmlLine(textBlock, lineNo, colNo, cdfg));
                            res.append(_createHtmlComment("/*"));
                            colNo += textBlock.length() + 2;
                            line = line.substring(comStart + 2, line.length());
                            isBlockComment = true;
                        } else {
                            res.append(_createHtmlLine(line, lineNo, colNo, cdfg));
                            line = "";
                        }
                    } else { // in block-comment
                        int comEnd = line.indexOf("*/");
                        if (comEnd >= 0) {
                            String textBlock = line.substring(0, comEnd+2);
                            res.append(_createHtmlComment(textBlock));
                            colNo += textBlock.length();
                            line = line.substring(comEnd + 2, line.length());
                            isBlockComment = false;
                        } else {
                            // The comment runs past the end of this line, and nothing follows on
                            // it, so colNo need not advance.
                            res.append(_createHtmlComment(line));
                            line = "";
                        }
                    }
                }
                if (comment != null) {
                    res.append(_createHtmlComment(comment));
                }
                w.println(res + "</tr></table></nobr>");
                line = sourceFile.readLine();
				lineNo++;
			} // while
		} catch (IOException e) {
			// A read error stops rendering, and the lines already rendered stay in the output.
			e.printStackTrace();
		}
	}

    /**
     * Wraps the text in a comment-styled cell after HTML-escaping it through ReportUtil.htmlIfy.
     */
    private StringBuffer _createHtmlComment(String comment) {
        StringBuffer res = new StringBuffer();
        res.append("<td class=\"ccomment\">");
        res.append(ReportUtil.htmlIfy(comment));
        res.append("</td>");
        return res;
    }

    /**
     * Splits a comment-free fragment into one cell per MiniLex token, each with a unique id and
     * mouse handlers that pass that id to the page script. old is the fragment offset where the
     * previous cell stopped, and the current cell runs from old to lex.idx − 1. Text after the
     * last token goes into a trailing cell.
     */
    private StringBuffer _createHtmlLine(String line, int lineNo, int colNo, ICdfg cdfg) {
        StringBuffer res = new StringBuffer();
		int old = 0;
        MiniLex lex = new MiniLex(line);
        String tk = lex.next();
		while (tk.length() > 0) {
			Iterator itr = _locs.keySet().iterator();
			while (itr.hasNext()) {
				Location loc = (Location) itr.next();
				// A Location links to this cell when it is on the same line and its column lies
				// between the previous cell end and the lexer index, both shifted by colNo. Both
				// bounds are inclusive, so a location exactly on a boundary links to two
				// neighbouring cells.
				if ((loc.line == lineNo) && (loc.column >= (old + colNo)) && (loc.column <= (lex.idx + colNo))) {
					_addSchedToCode(loc, _codeId);
					_addCodeToSched(_codeId, (List) _locs.get(loc));
				} //if
			} //while-itr

            // Cells covering a dead-code location are tagged so the script can mark them.
            itr = cdfg.getDeadCodeList().iterator();
            while (itr.hasNext()) {
                Location loc = (Location) itr.next();
                if ((loc.line == lineNo) && (loc.column >= (old + colNo)) && (loc.column <= (lex.idx + colNo))) {
                    _codeToInfo.put(new Integer(_codeId), "deadcode");
                }
            }
			
            String tbClass = "cnormal";
			// When a token is both reserved and a value, the reserved style wins.
			boolean isReserved = _reservedWords.contains(tk);
            boolean isValue = lex.type == 2 || lex.type == 3;
            if (isReserved) {
                tbClass = "creserved";
            } else if (isValue) {
                tbClass = "cvalue";
            }
			res.append("<td id=\"code").append(_codeId).append("\" onmouseover=\"codeOver(");
			res.append(_codeId).append(")\" onmouseout=\"codeOut(").append(_codeId);
			res.append(")\" onclick=\"codeClick(").append(_codeId).append(")\"");
			res.append(" class=\"" + tbClass + "\">");
			_codeId++;
			// end is clamped at 0 and, when it lands on the fragment's last character, widened to
			// the full length so that character is not left for the tail cell. Example: with
			// lex.idx 5 on a 5-character fragment, end becomes 4, then 5.
			int end = lex.idx-1;
            if (end < 0)
                end = 0;
            if (end == line.length()-1)
                end = line.length();
			res.append(ReportUtil.htmlIfy(line.substring(old, end)));
			res.append("</td>");
				
			old = end;

            // A lexing error does not abort the page; the placeholder token keeps the loop going.
            try {
                tk = lex.next();
            } catch (CuspInternalError e) {
                tk = "????";
                log.fine("Problem lexing source - " + e.getMessage());
            }
		} //while-tokens

		//Write remaining (tail end of line)
        res.append("<td class=\"cnormal\">");
        if (old < line.length()) {
            res.append(ReportUtil.htmlIfy(line.substring(old, line.length())));
		}
        res.append("</td>");
        return res;
	}

	/**
	 * Draws one schedule table: one row per time step of all given schedules laid end to end, and
	 * one column per function-unit entry. ReportUtil.addIopInsnsToSchedule fills the cells and
	 * records schedule ids against source Locations in _locs.
	 */
	private void writeScheduleHtml(PrintWriter w, ISchedule[] sched, String name) throws IOException {
		// Basic Procedure is to generate a time x fu grid, then 
		// just iterate through the schedules adding in the relevant
		// results. There are some tradeoffs here -- sorting is
		// done iteratively after each time step, rather than
		// just once at the end.

		// The time step is the sum of the length of all the schedules
		int timeMax = 0;
		// Example: schedule lengths 3 and 2 give offsets 0 and 3 and a timeMax of 5, so the second
		// schedule occupies rows 3 and 4.
		int[] offset = new int[sched.length];
		for (int s = 0; s < sched.length; s++) {
			offset[s] = timeMax;
			timeMax += sched[s].getScheduleLength();
		} // for-schedules     

        // Create an actual time 
        int[] actualTime = new int[timeMax];
        
		// SymbolTableFUEntry.  Since timesteps are short but the 
		// number of FUs can be long, it helps if we have a low 
		// memory profile in here.  Here we just add stuff in
		// a sorted list.
		LinkedList fuEntries = new LinkedList();
		// Entry 0 is a placeholder with no FU and shows as an empty column. The sort range starts
		// at lastAdded + 1, which is at least 1, so its null fu never reaches compareTo.
		fuEntries.add(new FuWithData(new String[timeMax], null));
		int lastAdded = 0;
        int actualTimeCtr = 0;
        int lastThread = -1;

		for (int s = 0; s < sched.length; s++) {
			for (int t = 0; t < sched[s].getScheduleLength(); t++) {
				_schedId = ReportUtil.addIopInsnsToSchedule(sched[s], timeMax, fuEntries, offset[s], t, _locs, _schedId);
                // The step shown on each row restarts at 0 on the first step of each thread, and
                // because lastThread starts at -1 the first step always resets. Example: two
                // same-thread schedules of lengths 3 and 2 show steps 0 to 4.
                actualTimeCtr++;
                
                int thisThread = sched[s].getBlock().node.getFunc().getThread();
                if (thisThread != lastThread) {
                    lastThread = thisThread;
                    actualTimeCtr = 0;
                } //if

                actualTime[offset[s] + t] = actualTimeCtr;

				// If have new FuEntries add them and 
				// note where we have gotten to.
				if (lastAdded < fuEntries.size() - 1) {
					// Sorts the entries added since the previous sort, with the range ending
					// before the final entry. Earlier entries keep their place, so columns are
					// ordered batch by batch rather than globally.
					Collections.sort(fuEntries.subList(lastAdded + 1, fuEntries.size() - 1));
					lastAdded = fuEntries.size() - 1;
				} // addtoSort
 
				

            } // for-timesteps
		} // for-schedules

		w.println("<br/><table width=100%><tr><td align=right><b>" + name + "</b></td></tr></table><br/>");
		w.println("<table cellpadding=0 class=tbl_mid>");

		// Print headings
		w.println("<tr valign=top><td class=tbl_edge></td>");

		// Print FUNames down side
		for (int v = 0; v < fuEntries.size(); v++) {
			String edgeStyle = ReportUtil.getCellShade(v);
			String text = "";
			// The placeholder column gets empty labels.
			SymbolTableFUEntry fue = ((FuWithData) fuEntries.get(v)).fu;
			if (fue != null) {
				text = fue.getEntryName();
			} //if
            w.println("  <td class=" + edgeStyle + ">" + ReportUtil.makeVertical(text) + "</td>");
		} //for-edgeLabel

		w.println(" </tr><tr><td class=tbl_edge>step</td>");

		// Print FU Type Name down side
		for (int v = 0; v < fuEntries.size(); v++) {
			String edgeStyle = ReportUtil.getCellShade(v);
			String text = "";
			SymbolTableFUEntry fue = ((FuWithData) fuEntries.get(v)).fu;
			if (fue != null) {
				text = fue.getFU().getTypeName();
			} //if

			w.println("  <td class=" + edgeStyle + ">" + ReportUtil.makeVertical(text) + "</td>");
		} //for-edgeLabel
		w.println(" </tr>");

		for (int t = 0; t < timeMax; t++) {
            int time = actualTime[t];
			// Rows follow the overall position t but are labelled with the per-thread step from
			// actualTime.
			String data2Style = ReportUtil.createShadedRowWithTime(w, t, time);
			for (int v = 0; v < fuEntries.size(); v++) {
				String[] active = ((FuWithData) fuEntries.get(v)).active;
				SymbolTableFUEntry fue = ((FuWithData) fuEntries.get(v)).fu;
				String fuName = "";
				if (fue != null) {
					fuName = fue.getFU().getTypeName() + " " + fue.getEntryName();
				} //if
				// Filled cells embed the HTML built by the scheduling helper. Empty ones get a
				// shaded cell whose tooltip names the FU type and entry.
				if (active[t] != null) {
                    w.println("  <td><table width=\"100%\" height=\"100%\" border=0><tr>" + active[t] + "</tr></table></td>");
                } else { // write in FU stuff
					String tdShade = ReportUtil.getBodyCellShade(data2Style, v);
                    w.println("  <td title=\"" + fuName + "\"" + tdShade + "/>");
				}
			}
            w.println(" </tr>");
		}
		w.println("</table>");
	}

	/**
	 * Creates the list on first use; a location spanning several tokens gathers several code ids.
	 */
	private void _addSchedToCode(Location loc, int codeId) {
		List locList = (List) _schedToCode.get(loc);
		if (locList == null) {
			locList = new LinkedList();
			_schedToCode.put(loc, locList);
		} // if 
		locList.add(new Integer(codeId));
	}

	/**
	 * Appends rather than replaces, so repeated matches for one cell accumulate; a null list
	 * leaves the cell unlinked.
	 */
	private void _addCodeToSched(int codeId, List schedIds) {
		if (schedIds == null)
			return; // NO SCHED ID ASSOCIATED??
		List schedList = (List) _codeToSched.get(new Integer(codeId));
		if (schedList == null) {
			schedList = new LinkedList();
			_codeToSched.put(new Integer(codeId), schedList);
		} // if

		Iterator itr = schedIds.iterator();
		while (itr.hasNext()) {
			schedList.add(itr.next());
		} //while
	}


}
