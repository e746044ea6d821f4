package com.torrazo.etc.cusp.synth;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.check.CdfgChecker;
import com.torrazo.etc.cusp.cdfg.io.CdfgCPPDump;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.binder.Binder;
import com.torrazo.etc.cusp.synth.binder.StagingRegisterInserter;
import com.torrazo.etc.cusp.synth.binder.UnusedFURemoval;
import com.torrazo.etc.cusp.synth.legality.LegalityCheck;
import com.torrazo.etc.cusp.synth.output.c.CycleAccurateC;
import com.torrazo.etc.cusp.synth.output.movs.MovBuilder;
import com.torrazo.etc.cusp.synth.output.movs.TranslationUnit;
import com.torrazo.etc.cusp.synth.output.movs.io.DeleteUnusedEntities;
import com.torrazo.etc.cusp.synth.output.movs.io.MovWriter;
import com.torrazo.etc.cusp.synth.output.report.CompareReportMaker;
import com.torrazo.etc.cusp.synth.output.report.DataPathReport;
import com.torrazo.etc.cusp.synth.output.report.ReportMaker;
import com.torrazo.etc.cusp.synth.output.report.ReportUtil;
import com.torrazo.etc.cusp.synth.reduction.FUReducer;
import com.torrazo.etc.cusp.synth.rf.CreateHexFile;
import com.torrazo.etc.cusp.synth.rf.RFLayout;
import com.torrazo.etc.cusp.synth.rf.RFSize;
import com.torrazo.etc.cusp.synth.rf.RFUtils;
import com.torrazo.etc.cusp.synth.scheduler.cdfg.CdfgScheduler;
import com.torrazo.etc.cusp.synth.scheduler.cdfg.ScheduleAnnotator;
import com.torrazo.etc.cusp.synth.scheduler.driver.SchedulerBasicBlock;
import com.torrazo.etc.cusp.synth.scheduler.model.IResourceUsage;
import com.torrazo.etc.cusp.synth.scheduler.model.ISchedule;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;
import com.torrazo.etc.cusp.synth.wire.WireFlow;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * This is the main synth flow that takes an input CDFG and produces the output
 * assembler. The output can go either to files created here or to writers
 * passed in by the caller.
 */
public class SynthFlow
{
    /**
     * Logger is looked up by package name, so all synth classes share its configuration.
     */
    private CuspLogger _log = CuspLogger.getLogger(CSYNTH.CSYNTH_PKG);

    /**
     * How to name the report file. The base is taken from the source file. The
     * report output uses the same suffix name with this appended.
     */
    public static final String REPORT_SUFFIX = ".report.html";

    /**
     * How to name the C file for verification. The base is taken from the
     * source file. The output uses the same suffix name with this appended.
     */
    public static final String CSIM_CYCLE_SUFFIX = ".csim_cycle.cpp";

    /**
     * How to name the CPP synthesis file. The base is taken from the source
     * file. The output uses the same suffix name with this appended.
     */
    public static final String SYNTH_MODEL_SUFFIX = "_synth.cpp";

    // one data structure to say all the files / stuff required for the
    // algorithm
    private static class _SynthFlowWriters
    {
        /**
         * movWriters[i] receives the assembler of module i, in the order returned by getModules().
         */
        Writer reportWriter;

        Writer movWriters[];

        Writer cacWriter;

        Writer cppWriter;

        File workingDirectory;

        File sourceFile;
    }

    /**
     * Replaced on every run, so it holds the scheduler from the most recent synthesis.
     */
    public CdfgScheduler cdfgSchedule;

    /**
     * All necessary calls to set up the synth flow code.
     */
    public SynthFlow() {
        // Sets a static flag, so it applies to every report in the process and the most recently
        // constructed SynthFlow decides it.
        ReportUtil.doIEVerticalText = CuspProperties.getBool(getClass(),
                "useIEVerticalText", false);
    }

    private TranslationUnit _makeMovs(ICdfg cdfg, ISchedule[] scheduleArray,
            IVariableLife[] varLifeArray, IResourceUsage[] resUsageArray,
            File sourceFile)
    {
        _log.fine("Creating assembler...");

        MovBuilder movBuild = new MovBuilder();
        TranslationUnit tu = movBuild.prepareDecls(cdfg, sourceFile);

        ICdfgModule modules[] = cdfg.getModules();
        for (int i = 0; i < modules.length; i++) {
            movBuild.addMovs(tu, modules[i], scheduleArray, varLifeArray,
                    resUsageArray, cdfg.getSymbolTable());
        }

        // Declarations are made only after every module has added its movs.
        movBuild.makeDecls(tu, cdfg);

        _log.fine("Assembler created!");

        movBuild.checkErrors();

        return tu;
    }

    private void _deleteUnusedEntities(TranslationUnit tu) {
        _log.fine("Deleting unused entities...");

        for (int i = 0; i < tu.module.length; i++) {
            DeleteUnusedEntities.deleteUnused(tu.module[i]);
        }

        _log.fine("Unused entities deleted");
    }

    /**
     * wrs[i] is written from tu.module[i]; wrs must not be longer than tu.module. Writers are
     * flushed but not closed, and a failed flush is logged, not thrown, and skips flushing the
     * remaining writers.
     */
    private void _writeMovs(Writer wrs[], TranslationUnit tu) {
        _log.fine("Writing assembler...");

        for (int i = 0; i < wrs.length; i++) {
            MovWriter.writeMovs(tu.module[i], wrs[i]);
        }

        _log.fine("Assembler written!");

        try {
            for (int i = 0; i < wrs.length; i++) {
                wrs[i].flush();
            }
        }
        catch (IOException e) {
            _log.upset("Problem writing assembler: ", e);
        }
    }

    /**
     * Creates the report, using the given writer.
     * 
     * @param cdfg
     *            the top of the model
     * @param wr
     *            writer to file to be used
     * @param scheduleArray
     *            the array of schedules for the model
     * @param varLifeArray
     *            the array of variable lifetimes for each model
     * @param resUsageArray
     *            the array of resource usage for each model
     * @param tu
     *            the output assembler object
     */
    public void makeReport(ICdfg cdfg, Writer wr,
            ISchedule[] scheduleArray,
            IVariableLife[] varLifeArray, IResourceUsage[] resUsageArray,
            TranslationUnit tu) {
        _log.fine("Started writing report");

        try {
            ReportMaker reportMaker = new ReportMaker();
            reportMaker.writeReport(wr, cdfg, scheduleArray, resUsageArray,
                    varLifeArray, tu);
            // Flushed but not closed; the caller owns the writer.
            wr.flush();
        }
        catch (IOException e) {
            _log.upset("Problem writing report: ", e);
        }

        _log.fine("Finished writing report");

    }

    /**
     * The flow to generate an assembler from the CDFG and emit reports and
     * other output files as appropriate.
     * 
     * @param cdfg
     *            the model to synthesis
     * @param sourceFile
     *            source file used for the model
     * @param primaryFile
     *            primary name to use to create single file
     * @param workingDir
     *            current directory the job is running in
     * @param dumpDir
     *            dir to place files in
     * @param dumpCppModel
     *            flag indicating whether to write a synth cpp model file
     */
    public void runFlow(ICdfg cdfg, File sourceFile, File primaryFile,
            File workingDir, File dumpDir, boolean dumpCppModel) {
        String baseFn = sourceFile.getName();
        // Only the last extension is removed: "top.v.c" gives base "top.v" and report
        // "top.v.report.html". A name with no dot is kept whole, and a name starting with its only
        // dot gives an empty base.
        int dotIndex = baseFn.lastIndexOf(".");
        if (dotIndex >= 0) {
            baseFn = baseFn.substring(0, dotIndex);
        }

        // We have to create a assembler file for each module
        ICdfgModule[] modules = cdfg.getModules();
        File[] movOutputFiles = new File[modules.length];
        for (int i = 0; i < movOutputFiles.length; i++) {
            // Named after the module, not the source file, so two modules with the same name map
            // to the same file.
            String asmName = modules[i].getName() + CSYNTH.CUSP_ASM_MODULE_SUFFIX;
            movOutputFiles[i] = new File(dumpDir, asmName);
        }

        // Report and C++ outputs go to workingDir, while assembler files go to dumpDir.
        File reportOutputFile = new File(workingDir, baseFn + REPORT_SUFFIX);
        File cacOutputFile = new File(workingDir, baseFn + CSIM_CYCLE_SUFFIX);
        File cppOutputFile = new File(workingDir, baseFn + SYNTH_MODEL_SUFFIX);
        
        StringBuffer asmFileList = new StringBuffer(); 
        // Adds "s" only when there is more than one assembler file.
        asmFileList.append("Assembler will be output to file"
                + (movOutputFiles.length > 1 ? "s" : "") + " : ");
        for (int i=0;i<movOutputFiles.length;i++) {
            asmFileList.append(movOutputFiles[i].getName());
            if (i < movOutputFiles.length-1) {
                asmFileList.append(", ");
            }
        }
        _log.fine(asmFileList.toString());
        _log.fine("Report will be output to file: "
                + reportOutputFile.getName());

        try {
            // set stuff in
            _SynthFlowWriters writers = new _SynthFlowWriters();
            writers.movWriters = new Writer[movOutputFiles.length];
            for (int i=0;i<movOutputFiles.length;i++) {
                writers.movWriters[i] = new FileWriter(movOutputFiles[i]);
            }
            writers.reportWriter = new FileWriter(reportOutputFile);
            // primaryFile only changes the source passed on to synthesis; the output file names
            // above still come from sourceFile.
            if (primaryFile != null) {
                writers.sourceFile = primaryFile;
            }
            else {
                writers.sourceFile = sourceFile;
            }
            writers.workingDirectory = workingDir;

            if (_doDumpCppDump()) {
                _log.fine("Cycle accurate verification model will be output to file: "
                        + cacOutputFile.getName());
                writers.cacWriter = new FileWriter(cacOutputFile);
            }
            if (dumpCppModel) {
                writers.cppWriter = new FileWriter(cppOutputFile);
            }

            _runWriterFlow(cdfg, writers);

            // close stuff
            if (_doDumpCppDump()) {
                writers.cacWriter.close();
            }
            if (dumpCppModel) {
                writers.cppWriter.close();
            }

            writers.reportWriter.close();
            for (int i = 0; i < writers.movWriters.length; i++) {
                writers.movWriters[i].close();
            }
        }
        catch (IOException e) {
            _log.upset("Problem creating files for report/assembler: ", e);
        }
    }

    /**
     * All output items are written to the given writers, no files are created
     * by this method itself.
     * 
     * @param cdfg
     *            the CDFG to synthesize
     * @param reportWriter
     *            writer for the html report
     * @param movWriter
     *            writer for the assembler
     * @param cacWriter
     *            writer for the verification model, null if not required
     * @param cppWriter
     *            writer for the synth cpp model, null if not required
     */
    public void runWriterFlow(ICdfg cdfg, Writer reportWriter,
            Writer movWriter, Writer cacWriter, Writer cppWriter) {
        // make the writers, throw them in
        _SynthFlowWriters writers = new _SynthFlowWriters();
        int numModules = cdfg.getModules().length;
        writers.movWriters = new Writer[numModules];
        // Every module's assembler goes to the same writer, one after another in module order.
        for (int i=0;i<numModules;i++) {
            writers.movWriters[i] = movWriter;
        }
        writers.reportWriter = reportWriter;
        // Null directory and source disable the schedule dumps and the compare reports in
        // _runWriterFlow.
        writers.sourceFile = null;
        writers.workingDirectory = null;
        writers.cacWriter = cacWriter;
        writers.cppWriter = cppWriter;
        _runWriterFlow(cdfg, writers);
    }

    private void _runWriterFlow(ICdfg cdfg, _SynthFlowWriters writers) {
        new CdfgChecker();
        _log.fine("Starting synthesis");

        // Pass order matters: staging, binding, unused-FU removal, register-file sizing and wire
        // folding all run before the legality check, so the check sees the transformed CDFG.
        if (CuspProperties.getBool(getClass(), "doAltStage", false)) {
            _log.fine("Inserting staging registers");
            StagingRegisterInserter SRI = new StagingRegisterInserter();
            SRI.addStagingRegisters(cdfg);
            CdfgDump.dumpDotty(cdfg, "Staging Register Inserter");
        }

        _log.fine("Binding to Hardware");
        Binder B = new Binder();
        B.bindFU(cdfg);
        CdfgDump.dumpDotty(cdfg, "Binder");

        if (CuspProperties.getBool(getClass(), "RemoveUnusedFUs", true)) {
            UnusedFURemoval uFuRem = new UnusedFURemoval();
            uFuRem.removeFUs(cdfg);
            CdfgDump.dumpDotty(cdfg, "UnusedFURemoval");
        }

        // size the register files
        RFUtils rfUtils = new RFUtils();
        // The same RFUtils instance is handed to RFLayout after scheduling.
        RFSize rfSizer = new RFSize(rfUtils);
        rfSizer.sizeRegisterFiles(cdfg);
        CdfgDump.dumpDotty(cdfg, "RFSize");

        _log.fine("Folding Wire Operations");
        WireFlow wireFlow = new WireFlow();
        wireFlow.runFlow(cdfg);
        CdfgDump.dumpDotty(cdfg, "WireFlow");

        _log.fine("Checking legality of input");
        LegalityCheck legChk = new LegalityCheck();
        legChk.check(cdfg);

        if (writers.cppWriter != null) {
            // Dumped after the legality check and before scheduling, so this model reflects the
            // bound, wire-folded CDFG without a schedule.
            CdfgCPPDump.dump(cdfg, writers.cppWriter, true);
        }

        // call the scheduler
        cdfgSchedule = new com.torrazo.etc.cusp.synth.scheduler.cdfg.CdfgScheduler();
        // Basic blocks must exist before the pre-schedule dump and scheduleBasicBlocks; dumps need
        // both the property and a working directory.
        cdfgSchedule.makeBasicBlocks(cdfg);
        if (writers.workingDirectory != null) {
            if (CuspProperties.getBool(getClass(), "dumpSchedule", false)) {
                cdfgSchedule.dumpBasicBlocks(writers.workingDirectory,
                        "pre_sched_");
            }
        }
        cdfgSchedule.scheduleBasicBlocks();
        if (writers.workingDirectory != null) {
            if (CuspProperties.getBool(getClass(), "dumpSchedule", false)) {
                cdfgSchedule.dumpBasicBlocks(writers.workingDirectory,
                        "post_sched_");
            }
        }
        // Read only after scheduleBasicBlocks, so these arrays hold the computed schedule.
        ISchedule[] scheduleArray = cdfgSchedule.getScheduleArray();
        IVariableLife[] varLifeArray = cdfgSchedule.getVarLifeArray();
        IResourceUsage[] resUsageArray = cdfgSchedule.getResUsageArray();
        SchedulerBasicBlock[] basicBlocks = cdfgSchedule.getBasicBlockArray();

        // Adds all the little notes that we want on the schedule :)
        ScheduleAnnotator.annotateSchedule(scheduleArray);

        if (CuspProperties.getBool(getClass(), "reduceFUs", true)) {
            FUReducer wireRed = new FUReducer();
            wireRed.reduce(cdfg, scheduleArray, resUsageArray, varLifeArray);
        }

        if (CuspProperties.getBool(getClass(), "registerFileLayout", true)) {
            RFLayout rfLayout = new RFLayout(rfUtils);
            rfLayout.layout(cdfg, scheduleArray, varLifeArray, basicBlocks);
        }

        // create hex file
        CreateHexFile createHex = new CreateHexFile();
        // workingDirectory is null when reached through runWriterFlow.
        createHex.createHex(cdfg, writers.workingDirectory);

        // create MOV structs from the scheduled cdfg
        TranslationUnit transUnit = _makeMovs(cdfg, scheduleArray, varLifeArray,
                resUsageArray, writers.sourceFile);

        // Deletion runs before writing and before the report, so both see the reduced translation
        // unit.
        _deleteUnusedEntities(transUnit);

        _writeMovs(writers.movWriters, transUnit);

        makeReport(cdfg, writers.reportWriter, scheduleArray, varLifeArray,
                resUsageArray, transUnit);

        if (_doWriteCompareReport()) {
            // Only reached through runFlow, the only caller that sets both fields.
            if (writers.workingDirectory != null
                    && writers.sourceFile != null) {
                CompareReportMaker schMk = new CompareReportMaker();
                schMk.writeSchedule(cdfg, scheduleArray,
                        writers.workingDirectory, writers.sourceFile);

                DataPathReport dpRep = new DataPathReport();
                dpRep.writeReport(transUnit, writers.workingDirectory);
            }
        }

        if (_doDumpCppDump()) {
            // Needs both the dumpCppCode property and a writer; a cacWriter passed to
            // runWriterFlow is ignored while the property is false.
            if (writers.cacWriter != null) {
                CycleAccurateC.output(writers.cacWriter, scheduleArray);
            }
        }
        // done!
        _log.fine("Finished synthesis");
    }

    private boolean _doDumpCppDump() {
        // Read under Main.class rather than this class, unlike the other properties here.
        return CuspProperties.getBool(Main.class, "dumpCppCode", false);
    }

    private boolean _doWriteCompareReport() {
        return CuspProperties.getBool(getClass(), "writeCompareReport", true);
    }
}
