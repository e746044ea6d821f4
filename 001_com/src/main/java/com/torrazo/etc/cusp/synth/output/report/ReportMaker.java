/*
 * Builds an HTML report of one synthesis run from the CDFG, the TranslationUnit and the per-block
 * schedule, resource-usage and variable-life arrays. writeReport is the entry point and the only
 * method that resets state. In its module loop it fills two shared maps: resource to function
 * unit, and function unit to a shortened list of bound variable names. The schedule,
 * resource-usage and transport tables are then written from those maps and the scheduler data. The
 * per-block writers take entries at the same block index from their arrays and depend on the maps
 * already being filled for every module.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;
import com.torrazo.etc.cusp.synth.output.movs.Module;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.Overlay;
import com.torrazo.etc.cusp.synth.output.movs.SubProgram;
import com.torrazo.etc.cusp.synth.output.movs.TranslationUnit;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

//This class is responsible for creating an html report of the CusP process's decision making.
//It does this by painting the contents of the CDFG (symbol table, modules, functions), TranslationUnit (transports between function units), ISchedule[] (scheduling results), IVariableLife[] (variable life time during scheduling), IResourceUsage[] (what scheduling resources were used)
public class ReportMaker {
    /**
     * Scratch list of table rows, each a "label|value" string whose '|' separates cells for
     * ReportUtil.htmlList. It is cleared before each table is built.
     */
    private LinkedList _list = new LinkedList();
    /**
     * Maps every FUResource of every reported function unit to its owning FunctionUnit. It
     * accumulates across all modules of one report and is cleared only at the start of
     * writeReport. A resource owned by two units keeps the later one.
     */
    private Hashtable _resToFU = new Hashtable();
    /**
     * Maps each reported FunctionUnit to its bound-variable names, cut to roughly 48 characters.
     * The schedule and resource-usage tables use this string as their top header row.
     */
    private Hashtable _FUToVar = new Hashtable();
    private CuspLogger _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");

    //Generates a report file (html) and writes it to the specified writer.
    public void writeReport(Writer writer, ICdfg cdfg, ISchedule[] sched, IResourceUsage[] resUsage, IVariableLife[] varLife, TranslationUnit tUnit) throws IOException {
        // All later section writers print through this single PrintWriter, and nothing reaches the
        // caller's writer until the flush at the end.
        PrintWriter out = new PrintWriter(writer);
        // Resets ReportUtil's HTML state and this object's maps so a reused ReportMaker does not
        // carry data from a previous report into this one.
        ReportUtil.resetHtml();
        _list.clear();
        _resToFU.clear();
        _FUToVar.clear();

        ReportUtil.htmlCopy(out, "htmlHead.html");
        out.println("<h1>CusP Assembler Report</h1>");
        out.print("<div onclick=\"show_all()\"><b>Show All</b></div>&nbsp;&nbsp;");
        out.println("<div onclick=\"hide_all()\"><b>Hide All</b></div><br>");

        ReportUtil.htmlHeading(out, "File Statistics");
        _list.clear();
        _list.add("<b>ID</b>|" + cdfg.getId());
        _list.add("<b>Name</b>|" + cdfg.getName());
        _list.add("<b>Modules&nbsp;&nbsp;&nbsp;</b>|" + cdfg.getModules().length);
        ReportUtil.htmlList(out, _list);
        ICdfgModule[] mods = cdfg.getModules();

        // A mismatch is only logged and the report carries on. Module m of the CDFG is paired with
        // tUnit.module[m] below.
        if (mods.length != tUnit.module.length)
            _log.upset("Size mismatch between CDFG Modules (" + mods.length + ") and TranslationUnit Modules (" + tUnit.module.length + ")");

        // Each module section writes, in order: its statistics, its function-unit table, its
        // transport table, then one section per function.
        for (int m = 0; m < mods.length; m++) {
            ReportUtil.htmlIndentStart(out, "Module " + m + " - \"" + mods[m].getName() + "\"", true);
            _list.clear();
            _list.add("<b>ID</b>|" + mods[m].getId());
            _list.add("<b>Name</b>|" + mods[m].getName());
            _list.add("<b>Functions&nbsp;&nbsp;&nbsp;</b>|" + mods[m].getFuncs().length);
            ReportUtil.htmlList(out, _list);

            // Opens the module's scope so the findAllFus and findAllFUVars lookups below resolve
            // in this module. popScope at the end of the iteration must stay paired with this
            // call.
            cdfg.getSymbolTable().pushScope(mods[m].getName());
            ReportUtil.htmlIndentStart(out, "Function Units", false);
            _list.clear();
            _list.add("<b>Number&nbsp;&nbsp;</b>|<b>Name&nbsp;&nbsp;</b>|<b>Unit Type&nbsp;&nbsp;</b>|<b>Bound Variables&nbsp;&nbsp;</b>");
            SymbolTableFUEntry[] entriesIn = cdfg.getSymbolTable().getScope().findAllFus();
            // exclude some FUs from the report
            LinkedList ll = new LinkedList();
            for (int i = 0; i < entriesIn.length; i++) {
                SymbolTableFUEntry entry = entriesIn[i];
                // Null entries are dropped, as are non-null entries that
                // ReportUtil.includeFuInReport rejects.
                if (entry != null && ReportUtil.includeFuInReport(entry.getFU()))
                    ll.add(entry);
            }
            // Sorting without a comparator uses the natural ordering of SymbolTableFUEntry, which
            // fixes both the row order and the running number nm.
            Collections.sort(ll);
            SymbolTableFUEntry[] entries = (SymbolTableFUEntry[]) ll.toArray(new SymbolTableFUEntry[ll.size()]);
            int nm = 0;
            for (int i = 0; i < entries.length; i++) {
                SymbolTableFUEntry stfu = (SymbolTableFUEntry) entries[i];
                SymbolTableVarEntry[] varList = cdfg.getSymbolTable().getScope().findAllFUVars(stfu);
                StringBuffer vars = new StringBuffer("");
                StringBuffer varsLimited = new StringBuffer("");
                boolean varsTooBig = false;
                // Builds two strings in one pass. vars holds every name for the table row.
                // varsLimited stops once it passes 48 characters and gets "...". For example, with
                // 10-character names and the 7-character ",&nbsp;" separator, it reaches 17, then
                // 34, then 51, so it becomes the first three names plus "..." (54 characters).
                for (int j = 0; j < varList.length; j++) {
                    vars.append(varList[j].getEntryName());
                    if (j + 1 < varList.length)
                        vars.append(",&nbsp;");

                    if (!varsTooBig) {
                        varsLimited.append(varList[j].getEntryName());
                        if (j + 1 < varList.length)
                            varsLimited.append(",&nbsp;");
                        if (varsLimited.length() > 48) {
                            varsLimited.append("...");
                            varsTooBig = true;
                        }
                    }
                }
                if (stfu != null)
                    _list.add((nm++) + "|" + stfu.getEntryName() + "&nbsp;&nbsp;|" + stfu.getFU().getTypeName() + "&nbsp;&nbsp;|" + vars.toString() + "&nbsp;&nbsp;");
                // The map filling below happens for every listed unit. This is what makes the
                // later block tables able to label resources and units.
                FunctionUnit fu = stfu.getFU();
                _FUToVar.put(fu, varsLimited.toString());
                // Resources are indexed from 0 to getResources()-1, and each one maps back to this
                // unit for the resource-usage columns.
                for (int r = 0; r < fu.getResources(); r++) {
                    _resToFU.put(fu.getResource(r), fu);
                }
            }
            ReportUtil.htmlList(out, _list);

            ReportUtil.htmlIndentEnd(out);

            ReportUtil.htmlIndentStart(out, "Transports", false);
            writeTransportReport(out, tUnit.module[m]);
            ReportUtil.htmlIndentEnd(out);

            // Functions only get an ID, name and CFG node count here. Scheduling detail is
            // reported per basic block further down.
            ICdfgFunc[] funcs = mods[m].getFuncs();
            for (int f = 0; f < funcs.length; f++) {
                ReportUtil.htmlIndentStart(out, "Function " + f + " - \"" + funcs[f].getName() + "\"", true);
                _list.clear();
                _list.add("<b>ID</b>|" + funcs[f].getId());
                _list.add("<b>Name</b>|" + funcs[f].getName());
                _list.add("<b>Nodes&nbsp;&nbsp;&nbsp;</b>|" + funcs[f].getCfgNodes().length);
                ReportUtil.htmlList(out, _list);
                ReportUtil.htmlIndentEnd(out);
            }
            cdfg.getSymbolTable().popScope();
            ReportUtil.htmlIndentEnd(out);
        }

        ReportUtil.htmlIndentStart(out, "Basic Blocks", true);
        // sched, resUsage and varLife are read at the same index b, so resUsage and varLife need
        // at least sched.length entries. The heading text carries raw table-cell markup that shows
        // the instruction count next to the block label.
        for (int b = 0; b < sched.length; b++) {
            ReportUtil.htmlIndentStart(out, "Block " + b + " (" + sched[b].getBlock().blockLabel + ")<td width =100><B>Instructions</B></td><td width=50><B>" + getInstructions(sched[b]) + "</B>", false);
            // Blocks without a CFG node print no ID line.
            if (sched[b].getBlock().node != null)
                out.println(sched[b].getBlock().node.getId() + "<br>");
            writeScheduleReport(out, sched[b]);
            writeResUsageReport(out, resUsage[b], sched[b]);
            writeLifeTimeReport(out, varLife[b], sched[b]);
            ReportUtil.htmlIndentEnd(out);
        }
        ReportUtil.htmlIndentEnd(out);

        ReportUtil.writeDivScript(out);
        ReportUtil.htmlCopy(out, "htmlFoot.html");

        out.flush();
    }

    public void writeResUsageReport(PrintWriter out, IResourceUsage resUsage, ISchedule sch) throws IOException {
        // usedRes and resUses are parallel. Column v shows resource usedRes[v], and its per-step
        // cells are the String[] at resUses[v].
        Vector usedRes = new Vector(); // stores the shared resources used in the resUsage data
        // Steps run to the shorter of the schedule length and the usage data, so neither array is
        // indexed past its end.
        int timeMax = sch.getScheduleLength();
        if (timeMax > resUsage.getNumberOfTimeSteps())
            timeMax = resUsage.getNumberOfTimeSteps();

        ReportUtil.htmlHeading(out, "Resource Usage");
        LinkedList resUses = new LinkedList();
        // pass over resUsage (ordered by time) collecting the used resources and their per-step usage
        for (int t = 0; t < timeMax; t++) {
            SchedulerOp[] allocated = resUsage.getAllocatedOps(t);
            LinkedList ll = new LinkedList();
            // prepare data, remove those resources/fus we don't want in the report
            for (int i = 0; i < allocated.length; i++) {
                SchedulerOp entry = allocated[i];
                if (entry == null || entry.boundResource == null)
                    continue;
                if (ReportUtil.includeFuInReport(entry.boundFU.getFU()))
                    ll.add(entry);
            }
            // sort on the bound var
            Collections.sort(ll, new Comparator() {
                public int compare(Object o1, Object o2) {
                    SchedulerOp s1 = (SchedulerOp) o1;
                    SchedulerOp s2 = (SchedulerOp) o2;
                    FunctionUnit f1 = (FunctionUnit) _resToFU.get(s1.boundResource);
                    FunctionUnit f2 = (FunctionUnit) _resToFU.get(s2.boundResource);
                    String str1 = f1 == null ? null : (String) _FUToVar.get(f1);
                    String str2 = f2 == null ? null : (String) _FUToVar.get(f2);
                    if (str1 == null)
                        return -1;
                    if (str2 == null)
                        return 1;
                    return str1.compareTo(str2);
                }
            });
            // The null and include checks below are repeated on the already filtered array.
            SchedulerOp[] v = (SchedulerOp[]) ll.toArray(new SchedulerOp[ll.size()]);
            for (int i = 0; i < v.length; i++) {
                if (v[i] == null || v[i].boundResource == null)
                    continue;
                // exclude some FUs from the report
                if (ReportUtil.includeFuInReport(v[i].boundFU.getFU())) {
                    int idx = usedRes.indexOf(v[i].boundResource);
                    String[] resRow = null;
                    // A resource seen for the first time gets a new column whose cells all start
                    // empty. Its index is the last position in usedRes.
                    if (idx < 0) {
                        usedRes.add(v[i].boundResource);
                        resRow = new String[timeMax];
                        for (int tm = 0; tm < timeMax; tm++)
                            resRow[tm] = "";
                        resUses.add(resRow);
                        idx = usedRes.size() - 1;
                    } else
                        resRow = (String[]) resUses.get(idx);
                    String s = v[i].string;
                    // The table splits the stored value after its first character, so any op
                    // string that is not exactly one character is shown as "?". The full string
                    // stays in the tooltip.
                    if (s.length() != 1)
                        s = "?";
                    // Each resource can hold only one op per step. A second one aborts the whole
                    // report with the block label in the message.
                    if (!resRow[t].equals("")) {
                        throw new CuspError("more than one of the same resource in the same timeslot - " + sch.getBlock().blockLabel);
                    }
                    // The stored value packs the cell text into its first character and the
                    // tooltip into the rest. For an op string "+", the stored value is "+op
                    // &quot;+&quot;", which the table code below splits into "+" and "op
                    // &quot;+&quot;".
                    resRow[t] = s + "op &quot;" + (v[i].string) + "&quot;";
                }

            }
        }
        // The header has three rows per column: the unit's variable string, the unit's type name,
        // and the resource name. An unmapped resource prints "null".
        out.println("<table class=tbl_mid>");
        out.println(" <tr valign=top><td class=tbl_edge></td>");
        for (int v = 0; v < usedRes.size(); v++) {
            FunctionUnit fu = (FunctionUnit) _resToFU.get(usedRes.get(v));
            Object o = null;
            if (fu != null)
                o = _FUToVar.get(fu);
            String text = o == null ? "null" : (String) o;
            out.println("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(text) + "</td>");
        }
        out.println(" </tr><tr><td class=tbl_edge></td>");
        for (int v = 0; v < usedRes.size(); v++) {
            FunctionUnit fu = (FunctionUnit) _resToFU.get(usedRes.get(v));
            out.println("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(fu == null ? "null" : fu.getTypeName()) + "</td>");
        }
        out.println(" </tr><tr><td class=tbl_edge>step</td>");
        for (int v = 0; v < usedRes.size(); v++) {
            out.println("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(((FUResource) usedRes.get(v)).getResourceName()) + "</td>");
        }
        out.println(" </tr>");
        // Busy cells are red with the op as a tooltip. Empty cells use the body shade that
        // ReportUtil derives from the row style and column index.
        for (int t = 0; t < timeMax; t++) {
            String data2Style = ReportUtil.createShadedRowWithTime(out, t, t);
            for (int v = 0; v < usedRes.size(); v++) {
                String[] resRow = (String[]) resUses.get(v);
                if (resRow[t].length() > 0) {
                    String text_a = resRow[t].substring(0, 1);
                    String text_b = resRow[t].substring(1, resRow[t].length());
                    out.println("  <td bgcolor=#FF0000 title=\"" + text_b + "\">" + text_a + "</td>");
                } else {
                    String tdShade = ReportUtil.getBodyCellShade(data2Style, v);
                    out.println("  <td " + tdShade + " />");
                }
            }
            out.println(" </tr>");
        }
        out.println("</table>");
    }

    public void writeLifeTimeReport(PrintWriter out, IVariableLife varLife, ISchedule sch) throws IOException {
        // timeMax is the shorter of the schedule length and the variable-life data, plus one extra
        // row that holds only the live-out markers.
        int timeMax = sch.getScheduleLength();
        if (timeMax > varLife.getNumberOfTimeSteps())
            timeMax = varLife.getNumberOfTimeSteps();
        // One extra step for marking the variables that are live at the end of the basic block.
        timeMax++;

        // varCount counts, per variable, the distinct SSA values seen so far. ssaFound records
        // which SSA values have been counted. var and vlive are parallel lists of columns and
        // their per-step cells.
        Hashtable varCount = new Hashtable();
        HashSet ssaFound = new HashSet();
        Vector var = new Vector();
        ReportUtil.htmlHeading(out, "Variable LifeTime");
        ArrayList vlive = new ArrayList();
        for (int t = 0; t < timeMax - 1; t++) {  // the last step is reserved for the live-out markers
            SymbolTableSSAEntry[] v = varLife.getLiveVars(t);
            int[] readLeft = varLife.getReadsLeft(t);
            int[] totalRead = varLife.getTotalReads(t);
            // getLiveVars, getReadsLeft and getTotalReads are read at the same index i. Null
            // entries, constants and values with no reads left are not drawn.
            for (int i = 0; i < v.length; i++) {
                if (v[i] == null || v[i].getVar().isConstant() || readLeft[i] <= 0)
                    continue;
                Integer cnt = (Integer) varCount.get(v[i].getVar());
                if (cnt == null)
                    cnt = new Integer(1);
                else if (!ssaFound.contains(v[i])) {  // count each SSA value of a variable only once
                    cnt = new Integer(cnt.intValue() + 1);
                }
                ssaFound.add(v[i]);
                varCount.put(v[i].getVar(), cnt);

                // cnt.intValue() is the shading unique color.
                // if cnt.intValue() is the same for 2 variables then they are always the same color.
                int idx = var.indexOf(v[i].getVar());
                String[] live = null;
                if (idx < 0) {
                    var.add(v[i].getVar());
                    idx = var.indexOf(v[i].getVar());
                    live = new String[timeMax];
                    for (int tm = 0; tm < timeMax; tm++)
                        live[tm] = "";
                    vlive.add(live);
                } else
                    live = (String[]) vlive.get(idx);
                int r = readLeft[i];
                if (r < 0)
                    r = 0;
                // Shading darkens as more reads remain: r=0 gives 235, r=1 gives 156, r=3 gives
                // 94.
                int c = 470 / (r + 2);
                // colorNum cycles from 1 to 6, and each bit sets one channel to 0xff. For example,
                // cnt=1 with r=1 gives colorNum 1 and colour (ff, 156, 156). cnt=2 gives colorNum
                // 2, which is full green, and cnt=7 wraps back to colorNum 1.
                int colorNum = ((cnt.intValue() - 1) % 6) + 1;
                String col = ReportUtil.htmlCol(((colorNum & 1) > 0) ? 0xff : c, ((colorNum & 2) > 0) ? 0xff : c, ((colorNum & 4) > 0) ? 0xff : c);
                // The cell string is appended, so each SSA value of the same variable live at step
                // t adds its own cell.
                live[t] += "<td title=\"" + v[i].getEntryName() + "  -  " + readLeft[i] + " reads Remaining. " + totalRead[i] + " total" + "\" bgcolor=" + col + ">" + readLeft[i] + "</td>";
            }
        }

        // Mark the variables live out of the basic block.
        if (sch.getBlock() != null && sch.getBlock().node != null) {
            ICfgNode node = sch.getBlock().node;
            ICdfgEdge[] liveE = node.getLiveOutEdges();
            for (int i = 0; i < liveE.length; i++) {
                SymbolTableSSAEntry ssaVar = liveE[i].getSSAValue();

                Integer cnt = (Integer) varCount.get(ssaVar.getVar());
                if (cnt == null)
                    cnt = new Integer(1);
                else if (!ssaFound.contains(ssaVar)) {  // count each SSA value of a variable only once
                    cnt = new Integer(cnt.intValue() + 1);
                }
                ssaFound.add(ssaVar);
                varCount.put(ssaVar.getVar(), cnt);

                // cnt.intValue() is the shading unique color.
                // if cnt.intValue() is the same for 2 variables then they are always the same color.
                int idx = var.indexOf(ssaVar.getVar());
                String[] live = null;
                if (idx < 0) {
                    var.add(ssaVar.getVar());
                    idx = var.indexOf(ssaVar.getVar());
                    live = new String[timeMax];
                    for (int tm = 0; tm < timeMax; tm++)
                        live[tm] = "";
                    vlive.add(live);
                } else
                    live = (String[]) vlive.get(idx);
                // A fixed 156 matches the one-read-left shade of the in-block cells.
                int c = 156;
                int colorNum = ((cnt.intValue() - 1) % 6) + 1;
                String col = ReportUtil.htmlCol(((colorNum & 1) > 0) ? 0xff : c, ((colorNum & 2) > 0) ? 0xff : c, ((colorNum & 4) > 0) ? 0xff : c);
                // Assigned rather than appended, so a column shows a single "L" in the extra last
                // row however many of its SSA values are live out.
                live[timeMax-1] = "<td title=\"" + ssaVar.getEntryName() + " is live at the end of the basic block\" bgcolor=\"" + col + "\">L</td>";
            }
        }

        // Only one header row, with the variable names. Each body row is either the stored cells
        // or an empty shaded cell per variable.
        out.println("<table class=tbl_mid><tr valign=top><td class=tbl_edge>step</td>");
        for (int v = 0; v < var.size(); v++) {
            out.println("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(((SymbolTableVarEntry) var.get(v)).getEntryName()) + "</td>");
        }
        out.println(" </tr>");
        for (int t = 0; t < timeMax; t++) {
            String data2Style = ReportUtil.createShadedRowWithTime(out, t, t);
            for (int v = 0; v < var.size(); v++) {
                String[] live = (String[]) vlive.get(v);
                if (live[t].length() > 0) {
                    out.println("  " + live[t]);
                } else {
                    String tdShade = ReportUtil.getBodyCellShade(data2Style, v);
                    out.println("  <td " + tdShade + " />");
                }
            }
            out.println(" </tr>");
        }
        out.println("</table>");
    }

    /**
     * The block's instruction count is taken to be its schedule length, and it is shown in the
     * block heading.
     */
    public int getInstructions(ISchedule sched) {
        int returnValue = sched.getScheduleLength();
        return returnValue;
    }

    public void writeScheduleReport(PrintWriter out, ISchedule sched) throws IOException {
        int timeMax = sched.getScheduleLength();
        LinkedList fuEntries = new LinkedList();
        // Column 0 is a placeholder with a null unit and no active cells, which is why every
        // header loop below checks for a null unit.
        fuEntries.add(new FuWithData(new String[timeMax], null));
        int lastAdded = 0;

        ReportUtil.htmlHeading(out, "Schedule");
        for (int t = 0; t < timeMax; t++) {
            // ReportUtil fills the active cells of step t in fuEntries and may append columns.
            // This is why the size is checked after each call.
            ReportUtil.addIopInsnsToSchedule(sched, timeMax, fuEntries, 0, t, null, 0);
            if (lastAdded < fuEntries.size() - 1) {
                // The sorted range starts after lastAdded, so columns present at an earlier step
                // keep their positions. FuWithData must be Comparable for this sort.
                Collections.sort(fuEntries.subList(lastAdded + 1, fuEntries.size() - 1));
                lastAdded = fuEntries.size() - 1;
            }
        }
        out.println("<table cellpadding=0 class=tbl_mid>");
        out.println("<tr valign=top><td class=tbl_edge></td>");
        // The three header rows are the unit's variable string from _FUToVar, its symbol-table
        // entry name, and its type name. The placeholder column gets empty text.
        for (int v = 0; v < fuEntries.size(); v++) {
            String text = "";
            SymbolTableFUEntry fue = ((FuWithData) fuEntries.get(v)).fu;
            if (fue != null)
                text = (String) _FUToVar.get(fue.getFU());
            out.println("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(text) + "</td>");
        }
        out.println(" </tr><tr><td class=tbl_edge></td>");
        for (int v = 0; v < fuEntries.size(); v++) {
            String text = "";
            SymbolTableFUEntry fue = ((FuWithData) fuEntries.get(v)).fu;
            if (fue != null)
                text = fue.getEntryName();
            out.println("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(text) + "</td>");
        }
        out.println(" </tr><tr><td class=tbl_edge>step</td>");
        for (int v = 0; v < fuEntries.size(); v++) {
            String text = "";
            SymbolTableFUEntry fue = ((FuWithData) fuEntries.get(v)).fu;
            if (fue != null)
                text = fue.getFU().getTypeName();
            out.println("  <td class=" + ReportUtil.getCellShade(v) + ">" + ReportUtil.makeVertical(text) + "</td>");
        }
        out.println(" </tr>");
        for (int t = 0; t < timeMax; t++) {
            String data2Style = ReportUtil.createShadedRowWithTime(out, t, t);
            for (int v = 0; v < fuEntries.size(); v++) {
                String[] active = ((FuWithData) fuEntries.get(v)).active;
                SymbolTableFUEntry fue = ((FuWithData) fuEntries.get(v)).fu;
                String fuName = "";
                if (fue != null)
                    fuName = fue.getFU().getTypeName() + " " + fue.getEntryName();

                // A non-null cell holds ready-made cells and is wrapped in a nested full-size
                // table. Idle cells get a tooltip naming the unit's type and entry.
                if (active[t] != null) {
                    out.println("  <td><table width=\"100%\" height=\"100%\" border=0><tr>" + active[t] + "</tr></table></td>");
                } else {
                    String tdShade = ReportUtil.getBodyCellShade(data2Style, v);
                    out.println("  <td title=\"" + fuName + "\" " + tdShade + " />");
                }
            }
            out.println(" </tr>");
        }
        out.println("</table>");
    }

    public void writeTransportReport(PrintWriter out, Module mod) throws IOException {
        // transports counts moves per "target,source" key. fuToSrc maps a target's prefix before
        // the last '.' to every source moved into it. list_src and list_dst hold all distinct
        // sources and targets.
        Hashtable transports = new Hashtable();
        Hashtable fuToSrc = new Hashtable();
        HashSet list_src = new HashSet();
        HashSet list_dst = new HashSet();
        // Visits every move operation in every subprogram, overlay, basic block and op declaration
        // of the module. Parts that are not OpPartMov are ignored.
        for (int sp = 0; sp < mod.subProgram.length; sp++) {
            SubProgram subProgram = mod.subProgram[sp];
            for (int overlayIndex = 0; overlayIndex < subProgram.overlay.length; overlayIndex++) {
                Overlay overlay = subProgram.overlay[overlayIndex];
                for (int bb = 0; bb < overlay.basicBlock.length; bb++) {
                    OpDecl[] opd = overlay.basicBlock[bb].op;
                    for (int od = 0; od < opd.length; od++) {
                        OpPart[] opp = opd[od].opPart;
                        for (int op = 0; op < opp.length; op++) {
                            if (opp[op] instanceof OpPartMov) {
                                OpPartMov opmov = (OpPartMov)opp[op];
                                list_src.add(opmov.source);
                                list_dst.add(opmov.target);
                                String mov = opmov.target + "," + opmov.source;
                                Object o = transports.get(mov);
                                if (o == null) {
                                    transports.put(mov, new Integer(1));
                                } else {
                                    transports.put(mov, new Integer(1 + ((Integer)o).intValue()));
                                }
                                // The prefix is taken up to the last '.', so a target "u.in" files
                                // its source under "u". A target without '.' makes substring
                                // throw.
                                String fu = opmov.target.substring(0, opmov.target.lastIndexOf('.'));
                                HashSet srcSet = (HashSet)fuToSrc.get(fu);
                                if (srcSet == null) {
                                    srcSet = new HashSet();
                                    fuToSrc.put(fu, srcSet);
                                }
                                srcSet.add(opmov.source);
                            }
                        }
                    }
                }
            }
        }
        HashSet keepDst = new HashSet();
        HashSet keepSrc = new HashSet();
        Iterator itr_src;
        Iterator itr_dst = list_dst.iterator();
        // A destination is kept only when more than one distinct source feeds it, that is, when it
        // needs a multiplexer. For example, "x.in" fed by "a.out" three times and by "b.out" once
        // has muxcount 2, so both sources become columns.
        while (itr_dst.hasNext()) {
            StringBuffer fedBy = new StringBuffer();
            String str_dst = (String)itr_dst.next();
            int muxcount = 0;
            itr_src = list_src.iterator();
            while (itr_src.hasNext()) {
                String str_src = (String)itr_src.next();
                String str_all = str_dst + "," + str_src;
                Object o = transports.get(str_all);
                if (o != null) {
                    fedBy.append(str_src).append(", ");
                    muxcount++;
                }
            }
            if (muxcount > 1) {
                keepDst.add(str_dst);
                itr_src = list_src.iterator();
                while (itr_src.hasNext()) {
                    String str_src = (String)itr_src.next();
                    String str_all = str_dst + "," + str_src;
                    Object o = transports.get(str_all);
                    if (o != null)
                        keepSrc.add(str_src);
                }
            }
        }
        out.println("<table class=tbl_mid>");
        out.println(" <tr><td class=tbl_edge>Destination \\ Source</td>");
        // Columns and rows follow HashSet iteration order. The header and every row iterate the
        // same unchanged keepSrc, so cells line up under their source.
        itr_src = keepSrc.iterator();
        while (itr_src.hasNext()) {
            out.println("  <td class=tbl_edge><b>" + ReportUtil.makeVertical(itr_src.next().toString()) + "</b></td>");
        }
        out.println(" <td class=tbl_edge>" + ReportUtil.makeVertical("Mux Count")
                + "</td></tr>");
        itr_dst = keepDst.iterator();
        int t = 0;
        while (itr_dst.hasNext()) {
            String str_dst = (String)itr_dst.next();
            // Passes the destination name where the other tables pass the step number.
            String data2Style = ReportUtil.createShadedRowWithTime(out, t, str_dst);
            StringBuffer desc = new StringBuffer("Inputs to mux : ");
            int muxcount = 0;
            itr_src = keepSrc.iterator();
            int v = 0;
            while (itr_src.hasNext()) {
                String str_src = (String)itr_src.next();
                String str_all = str_dst + "," + str_src;
                Object o = transports.get(str_all);
                String label = "";
                String col = "";
                if (o != null) {
                    int uses = ((Integer)o).intValue();
                    label = uses + "";
                    // Greener means more moves: 1 use gives (204, 255, 204), and 6 uses give (102,
                    // 255, 102).
                    col = "bgcolor=" + ReportUtil.htmlCol(1020/(uses+4),255,1020/(uses+4));
                    muxcount++;
                    desc.append(str_src);
                    // The tooltip lists, after each source, the sources that feed the unit
                    // producing it. A result might read "Inputs to mux : a.out(p.out, q.out),
                    // b.out".
                    HashSet srcs = (HashSet)fuToSrc.get(str_src.substring(0, str_src.lastIndexOf('.')));
                    if (srcs != null) {
                        desc.append("(");
                        Iterator hitr = srcs.iterator();
                        while (hitr.hasNext())
                            desc.append(hitr.next()).append(", ");
                        // Removes the trailing ", " after the last feeding source before closing
                        // the parenthesis.
                        desc.setLength(desc.length() - 2);
                        desc.append(")");
                    }
                    desc.append(", ");
                }
                if (label.length() > 0) {
                    String text = str_src + " -> " + str_dst;
                    out.println("  <td " + col + " title=\"" + text + "\">" + label + "</td>");
                } else {
                    String tdShade = ReportUtil.getBodyCellShade(data2Style, v);
                    out.println("  <td " + tdShade + " />");
                }
                v++;
            }
            // Every kept row has at least two sources, so desc always ends in ", " at this point,
            // and this removes it.
            desc.setLength(desc.length() - 2);
            // Redder means a wider mux: a count of 2 gives (255, 170, 170), and a count of 4 gives
            // (255, 127, 127).
            String col = ReportUtil.htmlCol(255,1020/(muxcount+4),1020/(muxcount+4));
            String label = "";
            if (muxcount > 0)
                label = muxcount + "";
            // Mux Count / fan-in of the mux
            out.println("  <td bgcolor=" + col + " title=\"" + desc + "\">" + label + "</td>");
            out.println(" </tr>");
            t++;
        }
        out.println("</table>");
    }
}
