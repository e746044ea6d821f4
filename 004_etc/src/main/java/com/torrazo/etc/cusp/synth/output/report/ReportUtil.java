/*
 * Static helpers for the HTML and SVG schedule reports: text escaping, vertical labels, 0xRRGGBB
 * colour packing, collapsible indented sections and schedule-row building. The section helpers
 * share static state: htmlIndentStart opens a section, raises indent_amt and records a div id;
 * htmlIndentEnd must follow it to close the markup and restore the indent; writeDivScript emits
 * show/hide calls for every id recorded; resetHtml clears all of it before a new page.
 * addIopInsnsToSchedule turns the ops scheduled at one time step into SvgTableWriter.Active cells
 * through getIOpActive and files them per function unit in FuWithData rows.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOpStyle;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.util.JarResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.synth.CSYNTH;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReportUtil {

	/**
	 * Pixels taken off the 640-wide heading tables; it grows by 32 for each open section, so
	 * nested headings keep the same right edge.
	 */
	public static int indent_amt = 0;
	/**
	 * Next collapsible-section id; each id handed out is also appended to divs.
	 */
	public static int div_id = 0;
	public static LinkedList<String> divs = new LinkedList<String>();

	static public boolean doIEVerticalText = false;
	
	 public static void resetHtml() {
		indent_amt = 0;
		div_id = 0;
		divs.clear();
	 }
	
	public static void htmlCopy(Writer w, String fname) throws IOException {
		Reader r = JarResource.readJarResource(ReportUtil.class, fname);
		char[] buf = new char[256];
		int n = 0;
		do {
			n = r.read(buf);
			if (n > 0) {
				w.write(buf, 0, n);
			}
		} while (n > 0);
	}

	/**
	 * Without the IE option, a <br> goes between characters, e.g. "abc" gives "a<br>b<br>c"; an
	 * empty string gives "".
	 */
	public static String makeVertical(String s) {
		if (doIEVerticalText) {
			return "<div class=\"vertical\">" + s + "</div>";
		}
		char[] charsToVertical = s.toCharArray();
		StringBuffer result = new StringBuffer(charsToVertical.length * 5);
		for (int i = 0; i < charsToVertical.length - 1; ++i) {
			result.append(charsToVertical[i]);
			result.append("<br>");
		}
		if (charsToVertical.length > 0) {
			result.append(charsToVertical[charsToVertical.length - 1]);
		}
		return result.toString();
	}
	
	/**
	 * Packs three 8-bit channels as 0xRRGGBB, e.g. rgbCol(255, 128, 0) is 0xFF8000; getRed,
	 * getGreen and getBlue extract them again.
	 */
	public static int rgbCol(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	public static int getRed(int rgb) {
		return (rgb >> 16) & 0xFF;
	}

	public static int getGreen(int rgb) {
		return (rgb >> 8) & 0xFF;
	}

	public static int getBlue(int rgb) {
		return (rgb) & 0xFF;
	}

	public static String getLocString(Location l) {
		if (l == null) {
			return "null";
		}
		return "L" + l.line + "C" + l.column;
	}

	/**
	 * Spaces become non-breaking so report layout keeps them; the regex patterns here contain no
	 * special characters.
	 */
	public static String htmlIfy(String S) {
		return S
		.replaceAll(" ", "&nbsp;")
		.replaceAll("<", "&lt;")
		.replaceAll(">", "&gt;");
	}

	public static void htmlHeading(PrintWriter w, String name) throws IOException {
		w.println("<br><table width=" + (640 - indent_amt) + " border=0>");
		w.println(" <tr><td>&nbsp;&nbsp;<b>" + name + "</b>&nbsp;&nbsp;</td></tr>");
		w.println("</table><br>");
	}

	/**
	 * The toggle button divb_N and the body div_N share the same N because div_id is only
	 * incremented when the body div is written.
	 */
	public static void htmlIndentStart(PrintWriter w, String name, boolean show) throws IOException {
		w.println("<br><table width=" + (640 - indent_amt) + " border=0>");
		w.println(" <tr><td>&nbsp;&nbsp;<b>" + name + "</b>&nbsp;&nbsp;</td>");
		w.println("  <td width=48 bgcolor=#FFFFFF align=center><b><div id=\"divb_" + div_id + "\" onclick=\"toggle_div('" + div_id + "')\">" + (show ? "hide" : "show") + "</div></b></td>");
		w.println(" </tr>");
		w.println("</table>");
		divs.add(Integer.toString(div_id));
		indent_amt += 32;
		w.println("<table border=0 cellspacing=0 cellpadding=0>");
		w.println(" <tr><td width=32 bgcolor=#FFFFFF></td><td bgcolor=#FFFFFF>");
		w.println(" <div style=\"display: " + (show ? "block" : "none") + ";\" id=\"div_" + (div_id++) + "\">");
	}

	public static void htmlIndentEnd(PrintWriter w) throws IOException {
		w.println(" </div>");
		w.println("</td></tr></table>");
		indent_amt -= 32;
	}

	/**
	 * Builds the label and colours for one scheduled op. param joins the names of values on TDATA
	 * and TCOND in-edges, e.g. "  (a,b)". Colour is chosen by op style; for LOAD or READ ops the
	 * bar shows progress as ttc*100/length, e.g. ttc 3 of length 4 gives 75 percent.
	 */
	private static SvgTableWriter.Active getIOpActive(SchedulerOp iop, int ttc, String id, ISchedule sched) {
		String param = "";
		for (SchedulerEdge se: iop.inEdges) {
			if (se.type == ICdfgEdgeKind.TDATA || se.type == ICdfgEdgeKind.TCOND) {
				if (se.value != null) {
					param += se.value.getEntryName() + ",";
				}
			}
		}
		if (param.length() > 0) {
			param = "  (" + param.substring(0, param.length() - 1) + ")";
		}
		String text = "Op " + iop.string;
		int col = 0x7F7F7F;
		int col2 = -1;
		int percent = 0;
		if (iop.type == ICdfgOpStyle.LIVE) {
			col = 0x00FF00;
			text = "Live Variable \";" + iop.targets[0].getEntryName() + "\"";
		} else if (iop.type == ICdfgOpStyle.START) {
			col = 0xFFFF00;
			if (sched.getBlock() != null) {
				text = "Start Op (" + sched.getBlock().blockLabel + ")";
			} else {
				text = "Start Op";
			}
		} else if (iop.type == ICdfgOpStyle.END) {
			col = 0xFF7F00;
			if (sched.getBlock() != null) {
				text = "End Op (" + sched.getBlock().blockLabel + ")";
			} else {
				text = "End Op";
			}
		} else if (iop.type == ICdfgOpStyle.WIRE) {
			col = 0xFF007F;
			text = "Wire Op";
		} else if (iop.type == ICdfgOpStyle.VALUE) {
			col = 0x00FF7F;
			text = "Value " + param;
		} else if (iop.type == ICdfgOpStyle.LOAD || iop.type == ICdfgOpStyle.READ) {
			col = 0xFF0000;
			col2 = 0xFFAAAA;
			if (iop.length > 0) {
				percent = (ttc * 100) / iop.length;
			}
			String entName = "";
			if (iop.targets.length == 1) {
				entName = iop.targets[0].getEntryName();
			}
			text = entName + ".\";" + iop.string + "\"" + param + " (Time to Complete = " + ttc + ")";

			ClangOpKind clangOp = (iop.cOp == null) ? null : iop.cOp.getClangOp();
			boolean isRead = (clangOp == ClangOpKind.ARRAY_READ) ||
							 (CSYNTH.isScalarRFReadOp(iop.string));
			boolean isWrite = (clangOp == ClangOpKind.ARRAY_ASSIGN) || 
							  (CSYNTH.isScalarRFWriteOp(iop.string));
			boolean isArray = clangOp == ClangOpKind.ARRAY_READ || clangOp == ClangOpKind.ARRAY_ASSIGN;
			
			if (isRead || isWrite) {
				CdfgVariable mem = null;
				// For array accesses the memory comes in on a MEM edge;
				// for scalar accesses it is the operation's single target.
				if (isArray) {
					for (SchedulerEdge edg : iop.inEdges) {
						if (edg.type == ICdfgEdgeKind.MEM) {
							mem = edg.value;
						}
					}
				} else {	
					// Scalar accesses fade as time to complete grows: ttc 0 gives rgbCol(128, 0,
					// 255), ttc 1 gives (192, 128, 255).
					col =  rgbCol(255-127/(ttc + 1), 255-255/(ttc + 1), 255);
					mem = (iop.targets.length == 1 ? iop.targets[0] : null);
				}
				String varName = (mem == null ? "null" : mem.getEntryName());
				String loc = ((mem == null || mem.getFULocation() == null) ? "null" : mem.getFULocation().getOffset() + "");
				text = "'" + iop.string + "' " + varName + (isArray ? "(array " : "(var ") + (isRead ? "read)" : "write)") + " [offset " + loc + "]";
			}
		}
		// With no progress, the second colour repeats the first so the bar is drawn in one colour.
		if (percent == 0) {
			col2 = col;
		}
		// Opted-out ops are blended halfway toward grey 0x80 in each channel, e.g. 0xFF becomes
		// (255+128)/2 = 191.
		if (iop.optOut) {
			col = rgbCol((getRed(col) + 0x80) / 2, (getGreen(col) + 0x80) / 2, (getBlue(col) + 0x80) / 2);
			col2 = rgbCol((getRed(col2) + 0x80) / 2, (getGreen(col2) + 0x80) / 2, (getBlue(col2) + 0x80) / 2);
		}
		// Only entries given an id become clickable, with element id "sch"+id and handler
		// schedClick(id).
		if (id != null) {
			return new SvgTableWriter.Active(col, col2, percent, null, text, "sch" + id, "schedClick(" + id + ")");
		} else {
			return new SvgTableWriter.Active(col, col2, percent, null, text, null, null);

		}
	}

	/**
	 * Emits show_all and hide_all functions that call show_div or hide_div for every section id
	 * recorded since the last resetHtml.
	 */
	public static void writeDivScript(PrintWriter w) throws IOException {
		w.println("<script type=\"text/javascript\">");
		w.println("  function show_all() {");
		for (String id: divs) {
			w.println("    show_div('" + id + "');");
		}
		w.println("  }");
		w.println("");
		w.println("  function hide_all() {");
		for (String id: divs) {
			w.println("    hide_div('" + id + "');");
		}
		w.println("  }");
		w.println("</script>");
	}

	/**
	 * Each string becomes a row split on '|', e.g. "a|b" gives cells a and b; an empty string
	 * gives an empty row. Each cell's blue moves a third of the way toward 0xFF: 0xCC, 0xDD, 0xE8,
	 * so cells pale from left to right.
	 */
	public static void htmlList(PrintWriter w, List<String> list) throws IOException {
		w.println("<table>");
		for (int i = 0; i < list.size(); ++i) {
			String l = list.get(i);
			int p = l.indexOf("|");
			w.println(" <tr>");
			for (int c = 0xCC; l.length() > 0 || p >= 0; p = l.indexOf("|")) {
				if (p < 0) p = l.length();
				String s = l.substring(0, p);
				if (p == l.length()) {
					l = "";
				} else {
					l = l.substring(p+1, l.length());
				}
				int col = rgbCol(0xFF, 0xFF, c);
				w.println(String.format("  <td bgcolor=#%06X>%s</td>", col, s));
				c = (0xFF + 2*c)/3; 
			}
			w.println(" </tr>");
		}
		w.println("</table>");
	}

	protected static String getBodyCellShade(String data2Style,
			int columnNum) {
		// Columns 10-19, 30-39 and so on get data2Style; the rest get no extra style.
		return ((columnNum/10 & 1) != 0) ? data2Style : "";
	}

	protected static String getCellShade(int columnNum) {
		final String edgeStyle = (isLighterShade(columnNum)) ? 
									"tbl_edge1" : "tbl_edge";
		return edgeStyle;
	}

	/** 
	 * Function to determine if cell shade should be lighter (true)
	 * or darker (false)
	 * @param columnNum - current table column
	 * @return Flag indicating whether or not the cell should have  
	 *         a lighter or darker border. The shade alternates
	 *         every 5 columns. 
	 */
	protected static boolean isLighterShade(int columnNum) {
		return ((columnNum/5 & 1) != 0);
	}

	protected static boolean includeFuInReport(FunctionUnit fuUnderCon) {

		// Wire units are always left out; immediate units appear only when the
		// DisplayImmediatesInReport property is true.
		boolean addFu = true;

		// Omit wire units
		if (fuUnderCon.isWire()) {
			addFu = false;
		}

		// Filter out immediate registers unless requested. 
		if (fuUnderCon.isImmed() && 
			!CuspProperties.getBool("com.torrazo.etc.cusp.synth."+
			"SynthFlow.DisplayImmediatesInReport", false)) {

			addFu = false;
		}

		return addFu;

	}

	/**
	 * Helper method. Adds IOps for the time into active. Returns the next schedule id
	 * after those assigned to the added IOps.
	 */
	protected static int addIopInsnsToSchedule(ISchedule sched, int timeMax, 
			LinkedList<FuWithData> fuEntries, int activeOffset, int t, 
			Map<Location, List<Integer>> locations, int schedId) {
		// IOp insns
		for (ISchedule.ScheduleNode node: sched.getNodes(t)) {
			// For filtering out wire FUs (and other filtered entities)
			if (node.op.boundFU != null && !includeFuInReport(node.op.boundFU)) {
				// Skipped ops consume no schedId, so ids stay consecutive over the entries
				// actually shown.
				continue;
			}
			// locations maps each source location to the schedule ids of its ops, letting the
			// report link source lines to schedule cells; without it entries get no id.
			if (locations != null && node.op.location != null) {
				List<Integer> idList = locations.get(node.op.location);
				if (idList == null) {
					idList = new LinkedList<Integer>();
					locations.put(node.op.location, idList);
				}
				idList.add(new Integer(schedId));
			}
			String id = (locations != null) ? Integer.toString(schedId) : null;
			SvgTableWriter.Active active1 = ReportUtil.getIOpActive(node.op, node.timeToComplete, id, sched);
			// increment schedId counter
			schedId++;
			List<List<SvgTableWriter.Active>> active;
			// Ops bound to a function unit go to that unit's row, appending a new FuWithData when
			// none matches; unbound ops go to the first row, so fuEntries must not be empty.
			if (node.op.boundFU != null) {
				// Scan to find where it appears in fuEntries:
				int idx = 0;
				for (FuWithData element: fuEntries) {
					
					if (node.op.boundFU.equals(element.fu)) {
						break;
					}
					idx++;
				}
				// The scan reaches the list size only when no existing row has this unit.
				if (idx == fuEntries.size()) {
					FuWithData newFuWithData = new FuWithData(timeMax, node.op.boundFU);
					active = newFuWithData.active;
					fuEntries.add(newFuWithData);
				} else {
					active = fuEntries.get(idx).active;
				}
			} else {
				active = fuEntries.get(0).active;
			}
			// activeOffset + t must stay below the timeMax the row was built with; a step's cell
			// list is created on first use.
			if (active.get(activeOffset + t) == null) {
				active.set(activeOffset + t, new ArrayList<SvgTableWriter.Active>());
			}
			active.get(activeOffset + t).add(active1);
		}
		return schedId;
	}

	/**
	 * UnXmlEscape - restore Xml/SVG escaped characters 
	 * (&amp;nbsp; and &amp;quot;). 
	 * 
	 * @param text Text which may contain html escaped characters
	 * @return the unescaped text, or null if text is null
	 */
	public static String unXmlEscape(String text) {
		// Only &nbsp; and &quot; are restored; every other entity stays as it is.
		if (null == text) return null;
		text = text.replaceAll("\\&nbsp\\;", " ");
		text = text.replaceAll("\\&quot\\;", "\"");
		return text;
	}
}
