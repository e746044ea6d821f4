/*
 * Builds one HTML report for a synthesized CDFG. writeReport prints file and module statistics, a
 * table of function units with their bound variables, an optional transport multiplexer table and
 * function summaries, then an SVG schedule, resource usage table and variable lifetime table for
 * each basic block. While listing function units, writeReport fills two shared maps: resource to
 * function unit, and function unit to a shortened variable list. The schedule and resource usage
 * writers later read these maps for column headers and ordering, so those writers only give full
 * headers after writeReport has filled the maps for the same CDFG. Every table is rendered by the
 * SvgTableWriter given to the constructor, and page structure comes from static ReportUtil
 * helpers, whose HTML state is reset at the start of each report.
 */
package com.torrazo.etc.cusp.synth.output.report;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.util.CusPUtils;
import com.torrazo.etc.cusp.functionunit.FUResource;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerOp;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;
import com.torrazo.etc.cusp.synth.scheduler.model.VariableLifeStep;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Comprehensive report generator writing modules, function units, transports
 * and per basic block schedules, resource usage and variable lifetimes as HTML.
 */
public class ReportMaker {
    //===========================================================================
    //= Variables
    //===========================================================================
    private SvgTableWriter svgWriter;

    /**
     * Scratch rows for ReportUtil.htmlList, each a '|' separated set of cells; it is reused and
     * cleared before every list, so only one list can be built at a time.
     */
    private LinkedList<String> _list = new LinkedList<String>();
    /**
     * Maps each resource of a reported function unit to that unit; filled in writeReport and read
     * by writeResUsageReport to sort ops and label columns.
     */
    private Map<FUResource, FunctionUnit> _resToFU = new HashMap<FUResource, FunctionUnit>();
    /**
     * Maps each reported function unit to its comma separated bound variable names, cut off after
     * roughly 48 characters; used in schedule and resource usage headers and as the resource usage
     * sort key.
     */
    private Map<FunctionUnit, String> _FUToVar = new HashMap<FunctionUnit, String>();
    private CuspLogger _log;
    // set while writing linear schedules of modulo scheduled loops, whose function units may have no bound variables
    private boolean _stringObjectMayBeNull = false;    

    /**
     * The given writer renders every tabular section of the report; the logger is fetched once
     * here.
     */
    public ReportMaker(SvgTableWriter svgWriter) {
        _log = CuspLogger.getLogger();
        this.svgWriter = svgWriter;
    }


    /**
     * write Report of Module CDFG passed in in HTML format with style parameters for showing, hiding, colors and other formatting
     *
     * @param ww                    writer to write output into
     * @param cdfg                  CDFG to write output for
     * @param sched                 List of ISchedule for each Basic Block.
     * @param resUsage              List of IResourceUsage for each Basic Block.
     * @param varLife               List of IVariableLife for each Basic Block
     * @param ttaModule             TTA module whose transports are reported, may be null.
     * @param linSchedsOfModLoops   List of linear ISchedule for each modulo scheduled loop block.
     * @param linResUsageOfModLoops List of linear IResourceUsage for modulo scheduled loop .
     * @param linVarLifeOfModLoops  List of linear IVariableLife for modulo scheduled loop blocks.
     * @throws IOException if an error occurs while writing to the writer.
     */
    public void writeReport(Writer ww, ICdfg cdfg, ISchedule[] sched, IResourceUsage[] resUsage, IVariableLife[] varLife, TtaModule ttaModule, ISchedule[] linSchedsOfModLoops, IResourceUsage[] linResUsageOfModLoops, IVariableLife[] linVarLifeOfModLoops) throws IOException {
        // Everything goes through this PrintWriter, which is flushed at the end but never closed,
        // so the caller keeps ownership of ww.
        PrintWriter w = new PrintWriter(ww);

        // Reset HTML state in ReportUtil
        ReportUtil.resetHtml();

        // clear _list
        _list.clear();

        // clear all objects in saved tables
        _resToFU.clear();
        // Both maps are emptied before the function unit loop refills them; otherwise units from
        // an earlier report would still label and order columns.
        _FUToVar.clear();

        // basic parameters for html page
        ReportUtil.htmlCopy(w, "htmlHead.html");
        w.println("<h1>CusP Assembler Report</h1>");
        w.print("<div onclick=\"show_all()\"><b>Show All</b></div>&nbsp;&nbsp;");
        w.println("<div onclick=\"hide_all()\"><b>Hide All</b></div><br>");

        // Statistics for this file here
        ReportUtil.htmlHeading(w, "File Statistics");
        _list.clear();
        _list.add("<b>ID</b>|" + cdfg.getId());
        _list.add("<b>Modules&nbsp;&nbsp;&nbsp;</b>|" + cdfg.getModules().length);
        ReportUtil.htmlList(w, _list);

        // Exactly one module is expected; any other count is only logged, and each module is still
        // reported in its own section.
        ICdfgModule[] mods = cdfg.getModules();
        if (mods.length != 1)
            _log.upset("Unexpected number of CDFG Modules (" + mods.length + " expected 1)");
        for (int m = 0; m < mods.length; m++) {
            ICdfgModule cdfgModule = mods[m];
            ReportUtil.htmlIndentStart(w, "Module " + m + " - \"" + cdfgModule.getName() + "\"", true);

            // Statistics for module
            _list.clear();
            _list.add("<b>ID</b>|" + cdfgModule.getId());
            // Modules backed by an entity show entity class, instance name and generics; other
            // modules show only the CDFG module name.
            if (cdfgModule.getIModule() != null) {
                IModule module = cdfgModule.getIModule();
                _list.add("<b>Entity</b>|" + module.getElementClass().getName());
                _list.add("<b>Instance</b>|" + module.getName());
                _list.add("<b>Functions&nbsp;&nbsp;&nbsp;</b>|" + cdfgModule.getFuncs().length);
                ReportUtil.htmlList(w, _list);

                // Module generics description
                if (!module.getParameterDescriptors().isEmpty()) {
                    ReportUtil.htmlIndentStart(w, "Generics", true);
                    _list.clear();
                    for (IParameterDescriptor<?> param : module.getParameterDescriptors()) {
                        String name = param.getName();
                        // Each generic appears as its name next to the module's string form of its
                        // value.
                        String value = module.getValueString(name);
                        _list.add("<b>" + name + "</b>|" + value);
                    }
                    ReportUtil.htmlList(w, _list);
                    ReportUtil.htmlIndentEnd(w);
                }
            } else {
                _list.add("<b>Name</b>|" + cdfgModule.getName());
                _list.add("<b>Functions&nbsp;&nbsp;&nbsp;</b>|" + cdfgModule.getFuncs().length);
                ReportUtil.htmlList(w, _list);
            }

            // Function Unit description
            ReportUtil.htmlIndentStart(w, "Function Units", false);
            _list.clear();
            _list.add("<b>Number&nbsp;&nbsp;</b>|<b>Name&nbsp;&nbsp;</b>|<b>Unit Type&nbsp;&nbsp;</b>|<b>Bound Variables&nbsp;&nbsp;</b>");
            // collect the function units to include in the report
            LinkedList<FunctionUnit> ll = new LinkedList<FunctionUnit>();
            for (FunctionUnit fu : cdfgModule.getFUs()) {
                FunctionUnit entry = fu;
                // Null units and units that ReportUtil.includeFuInReport rejects get no row, no
                // variable string and no resource mapping.
                if ((entry != null) && ReportUtil.includeFuInReport(fu)) {
                    ll.add(entry);
                }
            }

            // sort function units
            Collections.sort(ll);

            // list each function unit with its bound variables
            FunctionUnit[] entries = ll.toArray(new FunctionUnit[ll.size()]);
            // nm numbers the table rows from 0 in sorted order.
            int nm = 0;
            for (FunctionUnit stfu : entries) {
                // vars gets every bound variable name, while varsLimited stops taking names once
                // its length passes 48, and later names go into vars only.
                CdfgVariable[] varList = CusPUtils.findAllVars(cdfg, stfu).toArray(new CdfgVariable[0]);
                String vars = "";
                String varsLimited = "";
                boolean varsTooBig = false;
                boolean first = true;
                for (int j = 0; j < varList.length; j++) {
                    CdfgVariable var = varList[j];
                    if (!first)
                        vars += ",&nbsp;";
                    vars += var.getEntryName();
                    if (!varsTooBig) {
                        if (!first)
                            varsLimited += ",&nbsp;";
                        varsLimited += var.getEntryName();
                        // The length is checked after a name is appended, so the limit can be
                        // overshot: a name that brings varsLimited to 52 characters is kept and
                        // '...' makes it 55.
                        if (varsLimited.length() > 48) {
                            varsLimited += "...";
                            varsTooBig = true;
                        }
                    }
                    first = false;
                }
                // Null entries are left out of the list above, so every entry gets a table row.
                if (stfu != null) {
                    _list.add(nm++ + "|" + stfu.getEntryName() + "&nbsp;&nbsp;|" + stfu.getTypeName() + "&nbsp;&nbsp;|" + vars + "&nbsp;&nbsp;");
                }
                // Every listed unit gets its shortened string, possibly empty, and each of its
                // resources is mapped back to it; a resource shared by two units stays mapped to
                // the later one in sorted order, since put overwrites.
                FunctionUnit fu = stfu;
                _FUToVar.put(fu, varsLimited);
                for (FUResource res : fu.getResources()) {
                    _resToFU.put(res, fu);
                }
            }
            ReportUtil.htmlList(w, _list);
            ReportUtil.htmlIndentEnd(w);

            // The transport table depends only on the TTA module, yet it is written inside each
            // module section whenever a TTA module is given.
            if (ttaModule != null) {
                ReportUtil.htmlIndentStart(w, "Transports", false);
                writeTransportReport(w, ttaModule);
                ReportUtil.htmlIndentEnd(w);
            }

            // Functions
            ICdfgFunc[] funcs = cdfgModule.getFuncs();
            // Each function gets a short section with ID, name and number of CFG nodes.
            for (int f = 0; f < funcs.length; f++) {
                ReportUtil.htmlIndentStart(w, "Function " + f + " - \"" + funcs[f].getName() + "\"", true);

                // Function description
                _list.clear();
                _list.add("<b>ID</b>|" + funcs[f].getId());
                _list.add("<b>Name</b>|" + funcs[f].getName());
                _list.add("<b>Nodes&nbsp;&nbsp;&nbsp;</b>|" + funcs[f].getCfgNodes().length);
                ReportUtil.htmlList(w, _list);
                ReportUtil.htmlIndentEnd(w);
            }
            ReportUtil.htmlIndentEnd(w);
        }

        ReportUtil.htmlIndentStart(w, "Basic Blocks", true);
        // sched, resUsage and varLife are indexed in parallel by block number; a null schedule
        // skips the block, while a present one needs non-null entries at the same index in the
        // other two arrays.
        for (int b = 0; b < sched.length; b++) {
            ISchedule schedule = sched[b];
            if (schedule != null) {
                // The heading label also carries extra table cells holding the instruction count,
                // which is the schedule length.
                ReportUtil.htmlIndentStart(w, "Block " + (b) + " (" + (schedule.getBlock().blockLabel) + ")" +
                        "<td width =100><B>Instructions</B></td><td width=50><B>" + getInstructions(schedule) + "</B>", false);
                if (schedule.getBlock().node != null) {
                    w.println(schedule.getBlock().node.getId() + "<br>");
                }
                // The schedule, resource usage and lifetime tables follow each other under the
                // block heading.
                writeScheduleReport(w, schedule);
                writeResUsageReport(w, resUsage[b], schedule);
                writeLifeTimeReport(w, varLife[b], schedule);

                ReportUtil.htmlIndentEnd(w);
            }
        }

        // logical execution order for modulo scheduled loop blocks
        if (CuspProperties.getBool(SynthFlow.class, "showLinearScheduleOfModuloScheduledLoopsInReport", true)) {
            // Runs unless the SynthFlow property is false, in which case the three linear arrays
            // must be non-null and as long as linSchedsOfModLoops; these sections still sit inside
            // the Basic Blocks section, which is closed after this loop.
            for (int b = 0; b < linSchedsOfModLoops.length; b++) {
                ReportUtil.htmlIndentStart(w, "Linear schedule of modulo scheduled loop " + (linSchedsOfModLoops[b].getBlock().blockLabel) + "" +
                        "<td width =100><B>Instructions</B></td><td width=50><B>" + getInstructions(linSchedsOfModLoops[b]) + "</B>", false);
                if (linSchedsOfModLoops[b].getBlock().node != null) {
                    w.println(linSchedsOfModLoops[b].getBlock().node.getId() + "<br>");
                }
                // The flag is raised only around the schedule table, so its headers mark units
                // without bound variables with a note instead of showing nothing.
                _stringObjectMayBeNull = true;
                writeScheduleReport(w, linSchedsOfModLoops[b]);
                _stringObjectMayBeNull = false;
                writeResUsageReport(w, linResUsageOfModLoops[b], linSchedsOfModLoops[b]);
                writeLifeTimeReport(w, linVarLifeOfModLoops[b], linSchedsOfModLoops[b]);
                ReportUtil.htmlIndentEnd(w);
            }
        }
        ReportUtil.htmlIndentEnd(w);

        // end of text, write script stuff for browser here
        ReportUtil.writeDivScript(w);
        ReportUtil.htmlCopy(w, "htmlFoot.html");
        w.flush();
    }

    /**
     * Draws one column per resource used in the block and one row per time step, each used cell
     * labelled with a one-character op symbol. It depends on the maps filled by writeReport;
     * without them, ops sort as having no variables and headers lack the unit type and variables.
     */
    public void writeResUsageReport(PrintWriter w, IResourceUsage resUsage, ISchedule sch) throws IOException {
        Vector<FUResource> var = new Vector<FUResource>();

        // Rows stop at the shorter of schedule length and usage steps, e.g. a 10-step schedule
        // with 8 usage steps gives 8 rows.
        int timeMax = sch.getScheduleLength();
        if (timeMax > resUsage.getNumberOfTimeSteps())
            timeMax = resUsage.getNumberOfTimeSteps();

        ReportUtil.htmlHeading(w, "Resource Usage");
        LinkedList<String[]> ruse = new LinkedList<String[]>();
        for (int t = 0; t < timeMax; t++) {
            LinkedList<SchedulerOp> ll = new LinkedList<SchedulerOp>();
            for (SchedulerOp entry : resUsage.getAllocatedOps(t)) {
                if ((entry != null) && (entry.boundResource != null) && ReportUtil.includeFuInReport(entry.boundFU)) {
                    ll.add(entry);
                }
            }

            // sort by the bound variables of each op's function unit
            Collections.sort(ll, new Comparator<SchedulerOp>() {
                @Override
                public int compare(SchedulerOp s1, SchedulerOp s2) {
                    // Within a step, ops are ordered by their unit's shortened variable string,
                    // and an op with no string sorts first; since columns are created on first
                    // appearance, this order also fixes the column order of resources first seen
                    // in the step.
                    FunctionUnit f1 = _resToFU.get(s1.boundResource);
                    FunctionUnit f2 = _resToFU.get(s2.boundResource);
                    String str1 = (f1 == null) ? null : _FUToVar.get(f1);
                    String str2 = (f2 == null) ? null : _FUToVar.get(f2);
                    if (str1 == null) return -1;
                    if (str2 == null) return 1;
                    return str1.compareTo(str2);
                }
            });


            SchedulerOp[] v = ll.toArray(new SchedulerOp[ll.size()]);


            for (int i = 0; i < v.length; i++) {
                if ((v[i] != null) && (v[i].boundResource != null) && ReportUtil.includeFuInReport(v[i].boundFU)) {
                    // var holds the column resources, and ruse holds the matching cell arrays at
                    // the same index; a new resource gets timeMax empty strings.
                    int idx = var.indexOf(v[i].boundResource);
                    String[] ru = null;
                    if (idx < 0) {
                        var.add(v[i].boundResource);
                        ru = new String[timeMax];
                        for (int tm = 0; tm < timeMax; tm++)
                            ru[tm] = "";
                        ruse.add(ru);
                        idx = var.size() - 1;
                    } else {
                        ru = ruse.get(idx);
                    }
                    // Actually we only expect at most one character per instruction
                    String s;
                    // The symbol is the op string itself when it is exactly one character,
                    // otherwise '?'.
                    s = v[i].string;
                    if (s.length() != 1)
                        s = "?";
                    // An already filled cell means two ops were bound to one resource in one step,
                    // which is raised as a CuspError naming the block.
                    if (!ru[t].equals(""))
                        throw new CuspError("more than one of the same resource in the same timeslot - " + sch.getBlock().blockLabel);
                    // Stored as symbol plus tooltip text, e.g. op string '+' gives '+op
                    // &quot;+&quot;', which is split again when the rows are built.
                    ru[t] = s + "op &quot;" + v[i].string + "&quot;";
                }
            }
        }

        List<String> columns = new ArrayList<String>(var.size());
        // Header text is the resource name, preceded by the unit type name and followed by the
        // shortened variable list only when the resource maps to a reported unit.
        for (int v = 0; v < var.size(); v++) {
            FunctionUnit fu = _resToFU.get(var.get(v));
            Object o = null;
            if (fu != null) o = _FUToVar.get(fu);
            String text = "";
            if (fu != null)
                text += fu.getTypeName() + " ";
            text += var.get(v).getResourceName();
            if (o instanceof String)
                text += " " + ((String) o);
            columns.add(ReportUtil.unXmlEscape(text));
        }

        List<List<SvgTableWriter.Cell>> rows = new ArrayList<List<SvgTableWriter.Cell>>(timeMax);
        for (int t = 0; t < timeMax; t++) {
            List<SvgTableWriter.Cell> row = new ArrayList<SvgTableWriter.Cell>(var.size());
            for (int v = 0; v < var.size(); v++) {
                String[] ru = ruse.get(v);
                if (ru[t].length() > 0) {
                    // The first character becomes the visible label and the rest becomes the
                    // tooltip, both unescaped; every used cell shares one fixed colour.
                    String text_a = ru[t].substring(0, 1);
                    String text_b = ru[t].substring(1, ru[t].length());
                    row.add(new SvgTableWriter.Cell(
                            new SvgTableWriter.Active(0x00FF0000, ReportUtil.unXmlEscape(text_a), ReportUtil.unXmlEscape(text_b))));
                } else {
                    row.add(null);
                }
            }
            rows.add(row);
        }

        w.write(svgWriter.writeTable(columns, rows));
    }

    /**
     * Draws one column per original variable and one row per time step, plus a final row for
     * values live at block end; each cell lists the SSA versions live there.
     */
    public void writeLifeTimeReport(PrintWriter w, IVariableLife varLife, ISchedule sch) throws IOException {
        int timeMax = sch.getScheduleLength();
        if (timeMax > varLife.getNumberOfTimeSteps())
            timeMax = varLife.getNumberOfTimeSteps();
        // e.g. schedule length 6 with 8 life steps gives step rows 0 to 5 plus row 6 for live-out
        // values, so timeMax is 7.
        timeMax++; // extra time slot for variables live at the end of the block

        Map<CdfgVariable, Integer> varCount = new HashMap<CdfgVariable, Integer>();
        Set<CdfgVariable> ssaFound = new HashSet<CdfgVariable>();

        Vector<CdfgVariable> var = new Vector<CdfgVariable>();
        List<List<List<SvgTableWriter.Active>>> vlive = new ArrayList<List<List<SvgTableWriter.Active>>>();

        for (int t = 0; t < timeMax - 1; t++) {
            for (VariableLifeStep vls : varLife.getVars(t)) {
                // Only non-constant variables that will still be read are drawn; an entry with no
                // reads left leaves its cell empty.
                if (vls.var != null && !vls.var.getOriginalVar().isConstant() && vls.readsLeft > 0) {
                    CdfgVariable originalVar = vls.var.getOriginalVar();
                    // cnt numbers the SSA versions of an original variable in the order first
                    // seen: 1 for the first version, growing only when a new SSA variable appears,
                    // so a version seen again later keeps its number.
                    Integer cnt = varCount.get(originalVar);
                    if (cnt == null) {
                        cnt = new Integer(1);
                    } else {
                        if (!ssaFound.contains(vls.var)) {
                            cnt = new Integer(cnt.intValue() + 1);
                        }
                    }

                    ssaFound.add(vls.var);
                    varCount.put(originalVar, cnt);
                    // Columns follow the order in which original variables first appear; each
                    // column holds one slot per row, null until something is live there.
                    int idx = var.indexOf(originalVar);
                    List<List<SvgTableWriter.Active>> live = null;
                    if (idx < 0) {
                        var.add(originalVar);
                        idx = var.indexOf(originalVar);
                        live = new ArrayList<List<SvgTableWriter.Active>>(timeMax);
                        for (int tm = 0; tm < timeMax; tm++)
                            live.add(null);
                        vlive.add(live);
                    } else {
                        live = vlive.get(idx);
                    }
                    // c is the shade for the channels that are not saturated; more remaining reads
                    // give a darker value, e.g. 1 read gives 470/3 = 156 and 3 reads give 470/5 =
                    // 94.
                    int r = vls.readsLeft;
                    if (r < 0)
                        r = 0;
                    int c = 470 / (r + 2);
                    // The version number cycles through 1 to 6, and its three bits choose which
                    // rgbCol arguments are 0xFF, the rest taking c; e.g. version 3 sets the first
                    // two to 0xFF, and version 7 wraps back to the colour of version 1.
                    int colorNum = ((cnt.intValue() - 1) % 6) + 1;
                    int col = ReportUtil.rgbCol((colorNum & 1) > 0 ? 0xFF : c, (colorNum & 2) > 0 ? 0xFF : c, (colorNum & 4) > 0 ? 0xFF : c);
                    // Several SSA versions of one variable can be live in the same step, so each
                    // cell holds a list.
                    if (live.get(t) == null)
                        live.set(t, new ArrayList<SvgTableWriter.Active>());

                    live.get(t).add(new SvgTableWriter.Active(
                            col,
                            Integer.toString(vls.readsLeft),
                            vls.var.getEntryName() + " (" + vls.readsLeft + " reads Remaining)"));
                }
            }
        }

        // Live-out values come from the block's CFG node; a block without a node leaves the final
        // row empty.
        if (sch.getBlock() != null && sch.getBlock().node != null) {
            ICfgNode node = sch.getBlock().node;
            ICdfgEdge[] liveE = node.getLiveOutEdges();
            // group live-out edges by their original variable
            for (int i = 0; i < liveE.length; i++) {
                // Live-out edges share the version numbering with the steps, so a version already
                // seen keeps its colour; these edges are not filtered for constants.
                CdfgVariable ssaVar = liveE[i].getSSAVariable();
                CdfgVariable originalVar = ssaVar.getOriginalVar();
                Integer cnt = varCount.get(originalVar);
                if (cnt == null) {
                    cnt = new Integer(1);
                } else {
                    if (!ssaFound.contains(ssaVar)) {
                        cnt = new Integer(cnt.intValue() + 1);
                    }
                }

                ssaFound.add(ssaVar);
                varCount.put(originalVar, cnt);
                int idx = var.indexOf(originalVar);
                List<List<SvgTableWriter.Active>> live = null;
                if (idx < 0) {
                    var.add(originalVar);
                    idx = var.indexOf(originalVar);
                    live = new ArrayList<List<SvgTableWriter.Active>>();
                    for (int tm = 0; tm < timeMax; tm++)
                        live.add(null);
                    vlive.add(live);
                } else {
                    live = vlive.get(idx);
                }
                // Live-out entries use the fixed shade 0x9C, the value the step formula gives for
                // one read remaining, and are labelled 'L' in the last row.
                int c = 0x9C;
                int colorNum = ((cnt.intValue() - 1) % 6) + 1;
                int col = ReportUtil.rgbCol((colorNum & 1) > 0 ? 0xFF : c, (colorNum & 2) > 0 ? 0xFF : c, (colorNum & 4) > 0 ? 0xFF : c);
                if (live.get(timeMax - 1) == null)
                    live.set(timeMax - 1, new ArrayList<SvgTableWriter.Active>());

                live.get(timeMax - 1).add(new SvgTableWriter.Active(
                        col,
                        "L",
                        ssaVar.getEntryName() + " is live at the end of the basic block"));
            }
        }

        List<String> columns = new ArrayList<String>(var.size());
        for (int v = 0; v < var.size(); v++) {
            String text = var.get(v).getEntryName();
            columns.add(ReportUtil.unXmlEscape(text));
        }
        List<List<SvgTableWriter.Cell>> rows = new ArrayList<List<SvgTableWriter.Cell>>(timeMax);
        for (int t = 0; t < timeMax; t++) {
            List<SvgTableWriter.Cell> row = new ArrayList<SvgTableWriter.Cell>(var.size());
            for (int v = 0; v < var.size(); v++) {
                List<List<SvgTableWriter.Active>> live = vlive.get(v);
                if (live.get(t) != null) {
                    row.add(new SvgTableWriter.Cell(live.get(t)));
                } else {
                    row.add(null);
                }
            }
            rows.add(row);
        }

        // The table is built first, but nothing, not even the heading, is written when no variable
        // appeared.
        if (var.size() == 0) return;

        ReportUtil.htmlHeading(w, "Variable LifeTime");
        w.write(svgWriter.writeTable(columns, rows));
    }

    /**
     * Instruction count shown in block headings, equal to the schedule length.
     */
    public int getInstructions(ISchedule sched) {
        return sched.getScheduleLength();
    }


    /**
     * Draws one column per function unit entry collected by ReportUtil.addIopInsnsToSchedule and
     * one row per schedule step, filling each cell from the entry's list of active items for that
     * step.
     */
    public void writeScheduleReport(PrintWriter w, ISchedule sched) throws IOException {
        int timeMax = sched.getScheduleLength();

        LinkedList<FuWithData> fuEntries = new LinkedList<FuWithData>();
        // The first entry has no function unit, so its column header is null; with lastAdded at 0
        // it is never re-sorted.
        fuEntries.add(new FuWithData(timeMax, null));
        int lastAdded = 0;

        ReportUtil.htmlHeading(w, "Schedule");
        for (int t = 0; t < timeMax; t++) {

            // Called once per step on the shared entry list; the sorting below treats entries
            // beyond lastAdded as newly added.
            ReportUtil.addIopInsnsToSchedule(sched, timeMax, fuEntries, 0, t, null, 0);
            // sort the newly added entries
            if (lastAdded < (fuEntries.size() - 1)) {
                // Sorts the range from lastAdded+1 up to but not including the last index, then
                // moves lastAdded to the last index, so entries from earlier steps keep their
                // column positions.
                Collections.sort(fuEntries.subList(lastAdded + 1, fuEntries.size() - 1));
                lastAdded = fuEntries.size() - 1;
            }
        }

        int colCount = fuEntries.size();
        List<String> columns = new ArrayList<String>(colCount);
        for (int v = 0; v < colCount; v++) {
            FunctionUnit fue = fuEntries.get(v).fu;
            if (fue == null) {
                columns.add(null);
            } else {
                // Header is the unit type, its external name in bold through an SVG tspan, and the
                // shortened variable list.
                String text = fue.getTypeName() + " <tspan font-weight=\"bold\">" + fue.getExtName() + "</tspan>";
                String var = _FUToVar.get(fue);
                // Without the flag, a unit with no map entry simply shows no variable text.
                if (var == null && _stringObjectMayBeNull) {
                    // schedule refers to FU's that OP's may not refer to
                    var = "This function unit is likely to be optimized out";
                }
                if (var != null)
                    text += " " + var;
                columns.add(ReportUtil.unXmlEscape(text));
            }
        }

        List<List<SvgTableWriter.Cell>> rows = new ArrayList<List<SvgTableWriter.Cell>>(timeMax);
        for (int t = 0; t < timeMax; t++) {
            List<SvgTableWriter.Cell> row = new ArrayList<SvgTableWriter.Cell>(colCount);
            for (int v = 0; v < colCount; v++) {
                List<List<SvgTableWriter.Active>> actives = fuEntries.get(v).active;
                List<SvgTableWriter.Active> active;
                // An entry with no active lists gives an empty column; otherwise row t reads index
                // t, so each entry's list must have at least timeMax slots.
                if (actives != null)
                    active = actives.get(t);
                else
                    active = null;
                if (active == null) {
                    row.add(null);
                } else {
                    row.add(new SvgTableWriter.Cell(active));
                }
            }
            rows.add(row);
        }

        String svgObject = svgWriter.writeTable(columns, rows);
        w.print(svgObject);
    }

    /**
     * Counts move transports between TTA sockets over every thread, overlay, basic block and op,
     * then tabulates only the destinations fed by more than one source, with one column per such
     * source and a final mux count column.
     */
    public void writeTransportReport(PrintWriter w, TtaModule mod) throws IOException {
        Map<String, Integer> transports = new HashMap<String, Integer>();
        Map<String, LinkedHashSet<TtaSocket>> fuToSrc = new HashMap<String, LinkedHashSet<TtaSocket>>();

        // Insertion-ordered sets keep the sockets in the order their first move was met, which
        // fixes the table's row and column order.
        LinkedHashSet<TtaSocket> list_src = new LinkedHashSet<TtaSocket>();
        LinkedHashSet<TtaSocket> list_dst = new LinkedHashSet<TtaSocket>();

        for (TtaThread subProgram : mod.getThreads()) {
            for (TtaOverlay overlay : subProgram.getOverlays()) {
                for (TtaBasicBlock bb : overlay.getBasicBlocks()) {
                    for (OpDecl od : bb.getOps()) {
                        for (OpPart op : od.getOpParts()) {
                            if (op instanceof OpPartMov) {
                                OpPartMov opmov = (OpPartMov) op;
                                list_src.add(opmov.getSource());
                                list_dst.add(opmov.getTarget());
                                // Transports are keyed by the string forms of target and source
                                // joined by a comma, and the lookups below rebuild the same key; a
                                // pair moved 3 times maps to 3.
                                String mov = opmov.getTarget() + "," + opmov.getSource();
                                Integer o = transports.get(mov);
                                if (o == null) {
                                    transports.put(mov, new Integer(1));
                                } else {
                                    transports.put(mov, new Integer(1 + o.intValue()));
                                }
                                // fuToSrc records, per target instance name, each source moved
                                // into it; the mux tooltips later use it to show what feeds a
                                // source.
                                String fu = opmov.getTarget().getInstanceName();
                                LinkedHashSet<TtaSocket> sources = fuToSrc.get(fu);
                                if (sources == null) {
                                    sources = new LinkedHashSet<TtaSocket>();
                                    fuToSrc.put(fu, sources);
                                }
                                sources.add(opmov.getSource());
                            }
                        }
                    }
                }
            }
        }

        // Now we have maps of who connects to who
        // create a set of sources, and a set of destinations
        // that have more than one potential transport

        Set<TtaSocket> keepDst = new LinkedHashSet<TtaSocket>();
        Set<TtaSocket> keepSrc = new LinkedHashSet<TtaSocket>();

        // muxcount counts the distinct sources with at least one move into this destination; a
        // destination needs two or more to be kept, and then all of its sources become columns.
        for (TtaSocket str_dst : list_dst) {
            StringBuffer fedBy = new StringBuffer();
            int muxcount = 0;
            for (TtaSocket str_src : list_src) {
                String str_all = str_dst + "," + str_src;
                Object o = transports.get(str_all);
                if (o != null) {
                    fedBy.append(str_src).append(", ");
                    muxcount++;
                }
            }
            if (muxcount > 1) {
                keepDst.add(str_dst);
                for (TtaSocket str_src : list_src) {
                    String str_all = str_dst + "," + str_src;
                    Object o = transports.get(str_all);
                    if (o != null) {
                        keepSrc.add(str_src);
                    }
                }
            }
        }

        // Now write it out as a table

        List<String> columns = new ArrayList<String>();

        List<String> rowNames = new ArrayList<String>(keepDst.size());

        List<List<SvgTableWriter.Cell>> body = new ArrayList<List<SvgTableWriter.Cell>>();

        // Columns are the kept sources in first-seen order followed by Mux Count; rows are the
        // kept destinations.
        for (TtaSocket keep : keepSrc) {
            columns.add(ReportUtil.unXmlEscape(keep.getName()));
        }

        columns.add("Mux Count");

        for (TtaSocket str_dst : keepDst) {
            rowNames.add(str_dst.getName());
            List<SvgTableWriter.Cell> row = new ArrayList<SvgTableWriter.Cell>(keepSrc.size() + 1);
            StringBuffer desc = new StringBuffer("Inputs to mux : ");
            int muxcount = 0;
            int v = 0;
            for (TtaSocket str_src : keepSrc) {
                String str_all = str_dst + "," + str_src;
                Object o = transports.get(str_all);
                String label = "";
                int col = -1;
                // A used pair shows its move count and turns greener with use, with two channels
                // at 1020/(uses+4), e.g. 1 use gives 204 and 4 uses give 127.
                if (o != null) {
                    int uses = ((Integer) o).intValue();
                    // greener the more often the transport is used
                    label = uses + "";
                    col = ReportUtil.rgbCol((255 * 4) / (uses + 4), 255, (255 * 4) / (uses + 4));
                    muxcount++;
                    desc.append(str_src);
                    // The mux tooltip lists each input source, followed in parentheses by the
                    // sources moved into that source's own instance, if any; the trailing ', '
                    // inside the parentheses is cut.
                    Set<TtaSocket> inputs = fuToSrc.get(str_src.getInstanceName());
                    if (inputs != null) {
                        desc.append("(");
                        for (TtaSocket in : inputs) {
                            desc.append(in.getName()).append(", ");
                        }
                        desc.setLength(desc.length() - 2);
                        desc.append(")");
                    }
                    desc.append(", ");

                }
                if (label.length() > 0) {
                    String text = str_src + " -> " + str_dst;
                    row.add(new SvgTableWriter.Cell(new SvgTableWriter.Active(col, label, text)));
                } else {
                    row.add(null);
                }
                v++;
            }
            // Cuts the final ', '; each kept destination has at least two kept sources, so there
            // is always one to cut.
            desc.setLength(desc.length() - 2);
            // The mux count cell darkens as the count grows, e.g. 2 inputs give 1020/6 = 170 for
            // two channels.
            int col = ReportUtil.rgbCol(255, (255 * 4) / (muxcount + 4), (255 * 4) / (muxcount + 4));
            String label = "";
            if (muxcount > 0)
                label = muxcount + "";
            row.add(new SvgTableWriter.Cell(new SvgTableWriter.Active(col, label, desc.toString())));
            body.add(row);
        }
        // This writeTable overload takes the writer and row names and writes the table directly,
        // with null as its last argument.
        svgWriter.writeTable(w, columns, rowNames, body, null);
    }
}
