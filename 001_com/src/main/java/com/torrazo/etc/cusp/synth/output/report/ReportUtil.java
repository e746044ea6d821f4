package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.util.JarResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.CLANG;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerEdge;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReportUtil {
    /****************************************************************************
     *                              STATIC FIELDS                               *
     ****************************************************************************/

    public static int indent_amt = 0;
    /**
     * This counter and the list below are shared static state across reports. resetHtml must run
     * before each new page, or ids carry over and the scripts toggle stale sections.
     */
    public static int div_id = 0;
    public static LinkedList divs = new LinkedList();
    public static boolean doIEVerticalText = false;

    /****************************************************************************
     *                              SERVICE METHODS                             *
     ****************************************************************************/

    public static void resetHtml()
    {
        ReportUtil.indent_amt = 0;
        ReportUtil.div_id = 0;
        ReportUtil.divs.clear();
    }

    /**
     * Copies the contents of the specified classpath resource file to the
     * specified writer.
     *
     * @param w the writer to output to
     * @param fname the resource file to open (relative to this class)
     * @throws IOException on error
     */

    public static void htmlCopy(Writer w, String fname) throws IOException
    {
        Reader r;
        r = JarResource.readJarResource(ReportUtil.class, fname);
        char[] buf = new char[256];
        int n = 0;
        // Loops until read returns 0 or -1. The reader is not closed here.
        do {
            n = r.read(buf);
            if (n > 0) {
                w.write(buf, 0, n);
            }
        } while (n > 0);
    }

    /**
     * Lays out the specified text vertically, one character per line.
     *
     * @param s the text
     * @return the text as vertical html
     */

    public static String makeVertical(String s)
    {
        // In this mode the text is left horizontal and placed in a div of class "vertical", for
        // styling to rotate.
        if(doIEVerticalText){
            return "<div class=\"vertical\">"+s+"</div>";
        }

        char[] charsToVertical = s.toCharArray();
        StringBuffer result = new StringBuffer(charsToVertical.length * 5);
        // A break goes between characters but not after the last one, so "ab" becomes "a<br>b".
        // Empty input gives an empty string.
        for (int i = 0; i < (charsToVertical.length - 1); i++) {
            result.append(charsToVertical[i]);
            result.append("<br>");
        }
        if (charsToVertical.length > 0) {
            result.append(charsToVertical[charsToVertical.length - 1]);
        }

        return result.toString();
    }

    /**
     * Converts the specified red, green and blue values to a string containing
     * an HTML RGB code (suitable for use in a color attribute).
     *
     * @param r red component (0-255)
     * @param g green component (0-255)
     * @param b blue component (0-255)
     * @return representative rgb code
     */
    public static String htmlCol(int r, int g, int b)
    {
        String sr, sg, sb;
        sr = Integer.toHexString(r);
        // Pads single-digit components to two hex digits, so 10 becomes "0a". Values above 255
        // give three or more digits and a malformed colour.
        while (sr.length() < 2) {
            sr = "0" + sr;
        }
        sg = Integer.toHexString(g);
        while (sg.length() < 2) {
            sg = "0" + sg;
        }
        sb = Integer.toHexString(b);
        while (sb.length() < 2) {
            sb = "0" + sb;
        }
        return "#" + sr + sg + sb;
    }

    /**
     * Converts the specified Location object to a textual descriptive string, for use
     * in HTML pages.
     *
     * @param l the Location
     * @return the location in a string
     */
    public static String getLocString(Location l)
    {
        if (l == null) {
            return "null";
        }
        String s = "L" + l.line + "C" + l.column;
        return s;
    }

    public static String htmlIfy(String s)
    {
        // Spaces are turned into non-breaking spaces so the text is never wrapped. Ampersands are
        // not escaped.
        s = s.replaceAll(" ", "&nbsp;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        return s;
    }

    /**
     * Generates an html heading, displaying the specified string in bold.
     *
     * @param w the writer to write to
     * @param name the string to display
     * @throws IOException on error
     */
    public static void htmlHeading(PrintWriter w, String name) throws IOException
    {
        // Width shrinks with nesting depth. At two open sections it is 640 - 64 = 576.
        w.println("<br><table width=" + (640 - indent_amt) + " border=0>");
        w.println(" <tr><td>&nbsp;&nbsp;<b>" + name + "</b>&nbsp;&nbsp;</td></tr>");
        w.println("</table><br>");
    }

    /**
     * Generates a heading, in bold, with an additional cell at the right that
     * allows the next cell to be collapsed or expanded.  This method should be
     * paired with an htmlIndentEnd function to complete the collapsible section.
     *
     * @param w the writer to write to
     * @param name text to display
     * @param show should the section be expanded initially?
     * @throws IOException on error
     */
    public static void htmlIndentStart(PrintWriter w, String name, boolean show)
            throws IOException
    {
        w.println("<br><table width=" + (640 - indent_amt) + " border=0>");
        w.println(" <tr><td>&nbsp;&nbsp;<b>" + name + "</b>&nbsp;&nbsp;</td>");
        // The toggle cell and the div opened below share the same div_id, which is incremented
        // only once, at the end, so they pair up.
        w.println("  <td width=48 bgcolor=#FFFFFF align=center><b><div id=\"divb_" + div_id + "\" onclick=\"toggle_div('" + div_id + "')\">" + (show ? "hide" : "show") + "</div></b></td>");
        w.println(" </tr>");
        w.println("</table>");
        // Every id is recorded so that writeDivScript can emit show_all and hide_all covering
        // them.
        divs.add(Integer.toString(div_id));
        // Each open section narrows following headings by 32 pixels. The matching htmlIndentEnd
        // call undoes this, so starts and ends must balance.
        indent_amt += 32;
        w.println("<table border=0 cellspacing=0 cellpadding=0>");
        w.println(" <tr><td width=32 bgcolor=#FFFFFF></td><td bgcolor=#FFFFFF>");
        w.println(" <div style=\"display: " + (show ? "block" : "none") + ";\" id=\"div_" + (div_id++) + "\">");
    }

    /**
     * Ends a htmlIndent section
     *
     * @param w the writer to write to
     * @throws IOException on error
     */
    public static void htmlIndentEnd(PrintWriter w) throws IOException
    {
        w.println(" </div>");
        w.println("</td></tr></table>");
        indent_amt -= 32;
    }

    /**
     * Generates an HTML table cell element (&lt;td&gt;) containing information about the
     * specified SchedulerOp.
     *
     * @param iop the SchedulerOp
     * @param ttc scheduled time to completion
     * @param id id string
     * @param sched schedule containing the SchedulerOp
     * @return contains &lt;td&gt; entry
     */
    public static String getIOpString(SchedulerOp iop, int ttc, String id, ISchedule sched)
    {
        String entName = "";
        if (iop.target != null) {
            entName = iop.target.getEntryName();
        }
        String param = "";
        Iterator itr = iop.inEdges.iterator();
        while (itr.hasNext()) {
            SchedulerEdge se = (SchedulerEdge) itr.next();
            // Only edges of type 0 or 9 count as operands; all other edge kinds are left out of
            // the parameter list.
            if (se.type != 0 && se.type != 9) {
                continue;
            }
            if (se.value != null) {
                param += se.value.getEntryName() + ",";
            }
        }
        if (param.length() > 0) {
            // Drops the trailing comma left by the loop above.
            param = "&nbsp;&nbsp;(" + param.substring(0, param.length() - 1) + ")";
        }
        String text = "Op " + iop.string;
        //Default colour is grey.
        String col = "#7F7F7F";
        if (iop.type == 3) {
            col = "#00FF00";
            // This branch, and the value branch below, read target without a null check, so these
            // op types need a target.
            text = "Live Variable &quot;" + iop.target.getEntryName() + "&quot;";
        } else if (iop.type == 2) {
            col = "#FFFF00";
            if (sched.getBlock() != null) {
                text = "Start Op (" + sched.getBlock().blockLabel + ")";
            } else {
                text = "Start Op";
            }
        } else if (iop.type == 4) {
            col = "#FF7F00";
            if (sched.getBlock() != null) {
                text = "End Op (" + sched.getBlock().blockLabel + ")";
            } else {
                text = "End Op";
            }
        } else if (iop.type == 7) {
            col = "#FF007F";
            text = "Wire Op";
        } else if (iop.type == 8) {
            col = "#00FF7F";
            text = "Value " + iop.target.getVar().getValue().getString()
                    + " [" + iop.target.getVar().getValue().getBigInteger().toString() + "]";
        } else if (iop.type == 0 || iop.type == 9) {
            // Shade fades with time to completion. At ttc 0 this gives 255,0,0 (red); at ttc 4 it
            // gives 255,204,204 (pale red). ttc must not be -1, or this divides by zero.
            col = htmlCol(255, 255 - 255 / (ttc + 1), 255 - 255 / (ttc + 1));
            text = entName + ".&quot;" + iop.string + "&quot;" + param + " (Time to Complete = " + ttc + ")";
            boolean isRead = CLANG.isArrayReadOp(iop.string) || iop.string.equals("REG");
            boolean isWrite = CLANG.isArrayWriteOp(iop.string) || iop.string.equals("REG=");
            boolean isArray = CLANG.isArrayWriteOp(iop.string) || CLANG.isArrayReadOp(iop.string);
            if (isRead || isWrite) {
                SymbolTableSSAEntry mem = null;
                if (isArray) {
                    itr = iop.inEdges.iterator();
                    while (itr.hasNext()) {
                        SchedulerEdge edg = (SchedulerEdge) itr.next();
                        // If several memory edges are present, the last one wins.
                        if (edg.type == 7) {
                            mem = edg.value;
                        }
                    }
                } else {
                    // Plain register reads and writes are tinted blue instead. At ttc 0 the colour
                    // is 128,0,255.
                    col = htmlCol(255 - 127 / (ttc + 1), 255 - 255 / (ttc + 1), 255);
                    mem = iop.target;
                }
                String varName = (mem == null ? "null" : mem.getEntryName());
                String loc = (mem != null && mem.getFULocation() != null ? mem.getFULocation().getOffset() + "" : "null");
                text = "'" + iop.string + "' " + varName + (isArray ? "(array " : "(var ") + (isRead ? "read)" : "write)") + " [offset " + loc + "]";
            }
        }
        String script = "";
        if (id != null) {
            script = "id=\"sch" + id + "\" onclick=\"schedClick(" + id + ")\" ";
        }
        // The title attribute holds text as built, so an embedded double quote would end the
        // attribute early; names are quoted with &quot; for that reason.
        return "<td " + script + "bgcolor=" + col + " title=\"" + text + "\">&nbsp;</td>";
    }

    /**
     * Inserts the Javascript necessary for htmlIndentStart entries to be opened and closed.
     *
     * @param w the writer to write to
     * @throws IOException on error
     */
    public static void writeDivScript(PrintWriter w) throws IOException
    {
        w.println("<script type=\"text/javascript\">");
        w.println("  function show_all() {");
        // Lists every section opened since the last resetHtml, so this should be written after all
        // sections have been emitted.
        Iterator itr = divs.iterator();
        while (itr.hasNext()) {
            String id = (String) itr.next();
            w.println("    show_div('" + id + "');");
        }
        w.println("  }");
        w.println("");
        w.println("  function hide_all() {");
        itr = divs.iterator();
        while (itr.hasNext()) {
            String id = (String) itr.next();
            w.println("    hide_div('" + id + "');");
        }
        w.println("  }");
        w.println("</script>");
    }

    /**
     * Generates a table with one row per list entry.  If a string contains |s,
     * they are considered 'cell dividers' and denote a new cell in that row.
     *
     * @param w the writer to write to
     * @param list the list of contents
     * @throws IOException on error
     */
    public static void htmlList(PrintWriter w, List list) throws IOException
    {
        w.println("<table>");
        for (int i = 0; i < list.size(); i++) {
            String l = (String) list.get(i);
            int p = l.indexOf("|");
            w.println(" <tr>");
            int c = 204;
            // The loop runs while text remains or a divider is pending, so a trailing '|' still
            // yields an empty last cell. For "a|b|" the cells are "a", "b" and "".
            while ((l.length() > 0) || (p >= 0)) {
                if (p < 0) {
                    p = l.length();
                }
                String s = l.substring(0, p);
                if (p == l.length()) {
                    l = "";
                } else {
                    l = l.substring(p + 1, l.length());
                }
                w.println("  <td bgcolor=" + htmlCol(255, 255, c) + ">" + s + "</td>");
                // Each cell's blue moves a third of the way toward 255, so the row fades from
                // yellow to white: 204, 221, 232, 239 and so on.
                c = (255 + c * 2) / 3;
                p = l.indexOf("|");
            }
            w.println(" </tr>");
        }
        w.println("</table>");
    }

    protected static String createShadedRowWithTime(PrintWriter writer, int row, int time)
    {
        // Shading switches every five rows: rows 0-4 are plain, 5-9 shaded, 10-14 plain.
        boolean shadeRow = ((row / 5) & 1) != 0;
        String edgeStyle = shadeRow ? "tbl_edge1" : "tbl_edge";
        String data1Style = shadeRow ? " class=tbl_mid1" : "";
        String data2Style = shadeRow ? " class=tbl_mid2 " : " class=tbl_mid1 ";
        writer.println(" <tr id=\"step" + time + "\"" + data1Style + "><td class=" + edgeStyle + ">" + row + "</td>");
        return data2Style;
    }

    protected static String getBodyCellShade(String data2Style, int columnNum)
    {
        // Columns alternate shading in groups of ten: columns 10-19 take data2Style, 0-9 none.
        String tdShade = ((columnNum / 10) & 1) != 0 ? data2Style : "";
        return tdShade;
    }

    protected static String getCellShade(int columnNum)
    {
        String edgeStyle = ((columnNum / 10) & 1) != 0 ? "tbl_edge1" : "tbl_edge";
        return edgeStyle;
    }

    public static String createShadedRowWithTime(PrintWriter writer, int row, String dst)
    {
        boolean shadeRow = ((row / 5) & 1) != 0;
        String edgeStyle = shadeRow ? "tbl_edge1" : "tbl_edge";
        String data1Style = shadeRow ? " class=tbl_mid1" : "";
        String data2Style = shadeRow ? " class=tbl_mid2 " : " class=tbl_mid1 ";
        writer.println(" <tr " + data1Style + "><td class=" + edgeStyle + ">" + dst + "</td>");
        return data2Style;
    }

    protected static boolean includeFuInReport(FunctionUnit fuUnderCon)
    {

        boolean addFu = true;

        // We don't want wire ops in the report
        if (fuUnderCon.isWire()) {
            addFu = false;
        }

        // We don't want immediates in the report either...
        if (fuUnderCon.isImmed()
                && !CuspProperties.getBool("com.torrazo.etc.cusp.synth.SynthFlow.DisplayImmediatesInReport", false)) {
            addFu = false;
        }

        return addFu;
    }

    /**
     * Lays out the ops scheduled at time t into per-unit rows of cells. fuEntries.get(0) must
     * already exist, because ops with no bound unit always go into its row. Returns schedId
     * advanced once per op added, so ids stay unique across calls.
     */
    protected static int addIopInsnsToSchedule(ISchedule sched, int timeMax, LinkedList fuEntries,
                                               int activeOffset, int t, Hashtable locations, int schedId)
    {
        SchedulerOp[] iop = sched.getOps(t);
        int[] ttc = sched.getTimeToCompletion(t);
        for (int i = 0; i < iop.length; i++) {
            // Ops bound to wire or immediate units are skipped before any id is used, so skipped
            // ops neither consume a schedId nor appear in locations.
            if ((iop[i].boundFU != null) && !ReportUtil.includeFuInReport(iop[i].boundFU.getFU())) {
                continue;
            }

            if (locations != null) {
                if (iop[i].location != null) {
                    List idList = (List) locations.get(iop[i].location);
                    if (idList == null) {
                        idList = new LinkedList();
                        locations.put(iop[i].location, idList);
                    }
                    // Each source location collects every cell id drawn from it, so one location
                    // can map to several cells.
                    idList.add(new Integer(schedId));
                }
            }
            String s = getIOpString(iop[i], ttc[i], (locations != null ? Integer.toString(schedId) : null), sched);
            schedId++;
            String[] active;
            if (iop[i].boundFU != null) {
                int idx = 0;
                Iterator iter = fuEntries.iterator();
                while (iter.hasNext()) {
                    FuWithData element = (FuWithData) iter.next();
                    if (iop[i].boundFU.equals(element.fu)) {
                        break;
                    }
                    idx++;
                }
                // A unit with no row yet gets a new one holding timeMax slots, so activeOffset + t
                // must stay below timeMax or the write fails.
                if (idx == fuEntries.size()) {
                    FuWithData newFuWithData = new FuWithData(new String[timeMax], iop[i].boundFU);
                    active = newFuWithData.active;
                    fuEntries.add(newFuWithData);
                } else {
                    active = ((FuWithData) fuEntries.get(idx)).active;
                }
            } else {
                active = ((FuWithData) fuEntries.get(0)).active;
            }
            // Several ops can share a unit at the same step; their cells are joined into one
            // string in scheduling order.
            if (active[activeOffset + t] == null) {
                active[activeOffset + t] = s;
            } else {
                active[activeOffset + t] += s;
            }
        }
        return schedId;
    }
}
