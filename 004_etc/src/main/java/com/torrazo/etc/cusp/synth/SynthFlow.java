/*
 * Drives synthesis of a CDFG into a TTA move module. runFlow opens the report, SVG and optional
 * C++ model writers from the OutputStreamFactory, then hands them to _runWriterFlow. That method
 * runs a fixed, ordered pass list, builds and schedules basic blocks, then optionally reduces
 * functional units and lays out register files. After that it writes a hex file, builds moves for
 * the first module, applies early machine optimisations and writes the reports. After each later
 * stage, checkErrors turns any error in the shared logger into a CuspError. If scheduling fails,
 * partial reports are still written before the error is rethrown.
 */
package com.torrazo.etc.cusp.synth;

import com.torrazo.etc.cusp.analysis.CdfgFlow;
import com.torrazo.etc.cusp.analysis.controlflow.PredicateCombiner;
import com.torrazo.etc.cusp.analysis.dataflow.DeadCodeElimination;
import com.torrazo.etc.cusp.analysis.valuenumbering.ValueNumbering;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.io.CdfgCPPDump;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.binder.Binder;
import com.torrazo.etc.cusp.synth.binder.StagingRegisterInserter;
import com.torrazo.etc.cusp.synth.binder.UnusedFURemoval;
import com.torrazo.etc.cusp.synth.legality.LegalityCheck;
import com.torrazo.etc.cusp.synth.output.movs.MovBuilder;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.io.ModuleDump;
import com.torrazo.etc.cusp.synth.output.report.CompareReportMaker;
import com.torrazo.etc.cusp.synth.output.report.DataPathReport;
import com.torrazo.etc.cusp.synth.output.report.ReportMaker;
import com.torrazo.etc.cusp.synth.output.report.ReportUtil;
import com.torrazo.etc.cusp.synth.output.report.SvgTableWriter;
import com.torrazo.etc.cusp.synth.reduction.FUReducer;
import com.torrazo.etc.cusp.synth.reduction.MuxReducer;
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
import com.torrazo.etc.cusp.synth.wire.CastMover;
import com.torrazo.etc.cusp.synth.wire.HardwareTyper;
import com.torrazo.etc.cusp.synth.wire.WireFolder;
import com.torrazo.etc.synth.resetvalue.ResetValueChooser;
import com.torrazo.etc.tta.passes.MachineFlow;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class SynthFlow extends  CdfgFlow{

  /**
   * Replaced by a new scheduler on each _runWriterFlow call, so after a run it exposes that run's
   * basic blocks and schedules.
   */
  public CdfgScheduler cdfgSchedule;
  private CuspLogger _log = CuspLogger.getLogger();
  private CuspInstrumentation _inst = CuspInstrumentation.getInstrumentation();

  /**
   * Per-run bundle of outputs passed to _runWriterFlow. cppWriter stays null unless C++ output was
   * requested, and _runWriterFlow tests for that.
   */
  private static class _SynthFlowWriters {
    String outputName;
    File   sourceFile;
    File   entityFile;
    OutputStreamFactory osf;
    Writer reportWriter;
    SvgTableWriter svgWriter;
    Writer cppWriter;
  }
  
  /**
   * These suffixes are appended to outputName; for output name "foo" this class opens
   * "foo.report.html" and, when requested, "foo.synth.cpp".
   */
  public static final String REPORT_SUFFIX      = ".report.html";
  public static final String CSIM_CYCLE_SUFFIX  = ".csim_cycle.cpp";
  public static final String IDLE_CYCLE_SUFFIX  = ".idle_cycles.txt";
  public static final String READ_CYCLE_SUFFIX  = ".read_cycles.txt";
  public static final String SYNTH_FILE_SUFFIX  = ".synth";
  public static final String SYNTH_MODEL_SUFFIX = ".synth.cpp";
  
  public SynthFlow(){
    // Sets a static ReportUtil flag from the "useIEVerticalText" property, default true, so the
    // most recently constructed flow decides it for all later report writing.
    ReportUtil.doIEVerticalText = CuspProperties.getBool(this.getClass(), "useIEVerticalText", true);
  }


  /**
   * Wraps svgWriter in a ReportMaker, writes the report and flushes wr. An IOException is logged
   * through upset and not rethrown, so synthesis continues without a complete report. movModule is
   * null when called from the scheduling-failure path.
   */
  public void makeReport(ICdfg cfg, 
                         Writer wr, 
                         SvgTableWriter svgWriter, 
                         ISchedule[] sched, 
                         IVariableLife[] varLifes, 
                         IResourceUsage[] resUse,
                         TtaModule movModule,
                         ISchedule[] linearSchedules, 
                         IResourceUsage[] linearResourceUsages, 
                         IVariableLife[] linearVariableLifeTimes) {
    _log.fine("Started writing report");
    try {
      ReportMaker rc = new ReportMaker(svgWriter);
      rc.writeReport(wr, cfg, sched, resUse, varLifes,movModule, linearSchedules,linearResourceUsages,linearVariableLifeTimes );
      wr.flush();
    } catch (IOException ie) {
      _log.upset("Problem writing report: ", ie);
    }
    _log.fine("Finished writing report");
  }

  public TtaModule runFlow(ICdfg cdfg, 
                       String outputName, 
                       File cppFile, 
                       OutputStreamFactory osf, 
                       boolean doCPPOut) {
    String baseFn = cppFile.getName();
    int p = baseFn.lastIndexOf(".");
    if (p >= 0)
      baseFn = baseFn.substring(0, p);
    ICdfgModule[] modules = cdfg.getModules();
    // Uses the source location of the first module as the entity file, falling back to cppFile
    // when that path is not an existing regular file. A CDFG with no modules would throw
    // ArrayIndexOutOfBoundsException here.
    File entityFile = new File(modules[0].getLocation().fileName);
    if (!entityFile.isFile())
      entityFile = cppFile;
    TtaModule movModule = null;
    try {
      _SynthFlowWriters writers = new _SynthFlowWriters();
      writers.outputName = outputName;
      writers.sourceFile = cppFile;
      writers.entityFile = entityFile;
      writers.osf = osf;
      // The report writer is always opened, while the C++ model writer is opened only when
      // doCPPOut is set, which is why the close below is guarded the same way.
      writers.reportWriter = osf.getReportWriter(outputName + REPORT_SUFFIX);
      writers.svgWriter = new SvgTableWriter(outputName, osf);
      if (doCPPOut){
        writers.cppWriter = osf.getDumpWriter(outputName + SYNTH_MODEL_SUFFIX);
      }
      // A CuspError thrown by _runWriterFlow propagates straight out of this method, past the
      // close calls below.
      movModule = _runWriterFlow(cdfg, writers);
      if (doCPPOut){
        writers.cppWriter.close();
      }
      writers.reportWriter.close();
    } catch (IOException ie) {
      _log.upset("Problem creating files for report/assembler: ", ie);
    }
    return movModule;
  }

  /**
   * Passes run in array order. Binder runs twice: once before RFSize, and again after CastMover,
   * ValueNumbering.SSA and DeadCodeElimination. LegalityCheck runs last.
   */
  private static final CdfgFlow.Pass[] synthPasses = { new CdfgFlow.Pass("doAltStage", StagingRegisterInserter.class),
                                                       new CdfgFlow.Pass(null, Binder.class),
                                                       new CdfgFlow.Pass("RemoveUnusedFUs", UnusedFURemoval.class),
                                                       new CdfgFlow.Pass(null, RFSize.class),
                                                       new CdfgFlow.Pass(null, CastMover.class),
                                                       new CdfgFlow.Pass(null, ValueNumbering.SSA.class),
                                                       new CdfgFlow.Pass(null, DeadCodeElimination.class),
                                                       new CdfgFlow.Pass(null, Binder.class),
                                                       new CdfgFlow.Pass(null, HardwareTyper.class), 
                                                       new CdfgFlow.Pass(null, PredicateCombiner.class), 
                                                       new CdfgFlow.Pass(null, WireFolder.class),
                                                       new CdfgFlow.Pass("ReduceMuxSize", MuxReducer.class),
                                                       new CdfgFlow.Pass("ResetValue", ResetValueChooser.class),
                                                       new CdfgFlow.Pass(null, LegalityCheck.class)
                                                       };

  private TtaModule _runWriterFlow(ICdfg cdfg, _SynthFlowWriters writers) {
    
    _log.fine("Starting synthesis");

    runPasses(synthPasses, cdfg, false, null, writers.osf, writers.sourceFile,writers.outputName);

    // The C++ model is dumped after the passes but before scheduling, so it shows the transformed
    // CDFG without schedule information.
    if (writers.cppWriter != null){
      _inst.start("writing_cpp");
      CdfgCPPDump.dump(cdfg, writers.cppWriter, ".synth", true);
      _inst.end("writing_cpp");   
    }
    _inst.start("make_bbs");
    cdfgSchedule = new CdfgScheduler();
    // Basic blocks must be built on the fresh scheduler before scheduleBasicBlocks, and before
    // either dump controlled by "dumpSchedule".
    cdfgSchedule.makeBasicBlocks(cdfg);
    _inst.end("make_bbs");
    if (CuspProperties.getBool(this.getClass(), "dumpSchedule", false))
      cdfgSchedule.dumpBasicBlocks(writers.osf, "pre_sched_");

    try {
      _inst.start("schedule_bbs");
      cdfgSchedule.scheduleBasicBlocks();
      _inst.end("schedule_bbs");
    } catch (CuspError ce) {
      if ((writers.reportWriter != null)) {
        makeReport(cdfg,
            writers.reportWriter,
            writers.svgWriter, 
            cdfgSchedule.getScheduleArray(),
            cdfgSchedule.getVarLifeArray(), 
            cdfgSchedule.getResUsageArray(), 
            null, 
            cdfgSchedule.getLinearSchedulesOfModuloScheduledLoops(),
            cdfgSchedule.getLinearResourceUsagesOfModuloScheduledLoops(),
            cdfgSchedule.getLinearVariableLifeTimesOfModuloScheduledLoops()
            );
      }
      if (_doWriteCompareReport() && (writers.entityFile != null)) {
        CompareReportMaker schMk = new CompareReportMaker(writers.svgWriter);
        schMk.writeSchedule(cdfg, cdfgSchedule.getScheduleArray(), writers.osf, writers.entityFile, writers.outputName);
      }
      throw ce;
    }
    if (CuspProperties.getBool(this.getClass(), "dumpSchedule", false))
      cdfgSchedule.dumpBasicBlocks(writers.osf, "post_sched_");

    ISchedule[] scheduleArray = cdfgSchedule.getScheduleArray();
    IVariableLife[] varLifeArray = cdfgSchedule.getVarLifeArray();
    IResourceUsage[] resUsageArray = cdfgSchedule.getResUsageArray();
    SchedulerBasicBlock[] basicBlocks = cdfgSchedule.getBasicBlockArray();
    // The schedules are annotated before FU reduction and register file layout consume them.
    ScheduleAnnotator.annotateSchedule(scheduleArray);
    
    // FU reduction is on by default through the "reduceFUs" property. checkErrors right after it
    // stops synthesis if the reducer logged any error.
    if (CuspProperties.getBool(this.getClass(), "reduceFUs", true)) {
      _inst.start("reduce_fus");
      FUReducer wireRed = new FUReducer();
      wireRed.reduce(cdfg, scheduleArray, resUsageArray, varLifeArray);
      _inst.end("reduce_fus");   
      checkErrors();
    }

    if (CuspProperties.getBool(this.getClass(), "registerFileLayout", true)) {
      _inst.start("layout");
      // The cast requires the CDFG to hold an RFUtils object under ICdfg.Info.RFUTILS; otherwise
      // this throws ClassCastException or passes null.
      RFLayout rfLayout = new RFLayout((RFUtils)cdfg.getObject(ICdfg.Info.RFUTILS));
      rfLayout.layout(cdfg, scheduleArray, varLifeArray, basicBlocks);
      _inst.end("layout");
      checkErrors();
    }
    
    // The hex file is written whether or not layout ran, and always after it when it did.
    CreateHexFile createHex = new CreateHexFile();
    createHex.createHex(cdfg, writers.osf, writers.outputName);

    ICdfgModule[] cdfgModules = cdfg.getModules();
    TtaModule ttaModule = null;
    _inst.start("movs");

    // Only the first CDFG module is turned into moves; any further modules are not passed to
    // makeMovs.
    ttaModule = makeMovs(cdfgModules[0], scheduleArray, varLifeArray, resUsageArray, writers.sourceFile);

    _inst.end("movs");
    checkErrors();
    
    MachineFlow mf = new MachineFlow();
    // The early machine optimisations run before reporting, so makeReport and DataPathReport
    // receive the module as it stands after this step.
    mf.earlyOptimisations(ttaModule, writers.osf, writers.outputName);
    checkErrors();

    if (writers.reportWriter != null) {
    	_inst.start("report");
      makeReport(cdfg, writers.reportWriter, writers.svgWriter,scheduleArray, varLifeArray, resUsageArray,ttaModule, 
    		  cdfgSchedule.getLinearSchedulesOfModuloScheduledLoops(),
        cdfgSchedule.getLinearResourceUsagesOfModuloScheduledLoops(),
        cdfgSchedule.getLinearVariableLifeTimesOfModuloScheduledLoops());
  		_inst.end("report");
    }
    // The compare report defaults to on. The data path report inside it is gated by Main's
    // "dumpDebug" property, which also defaults to true.
    if (_doWriteCompareReport() && (writers.entityFile != null)) {
      _inst.start("compare_report");
      CompareReportMaker schMk = new CompareReportMaker(writers.svgWriter);
      schMk.writeSchedule(cdfg, scheduleArray, writers.osf, writers.entityFile, writers.outputName);
      if (CuspProperties.getBool(Main.class, "dumpDebug", true)){
        DataPathReport dpRep = new DataPathReport();
        dpRep.writeReport(ttaModule, writers.osf);
      }    
      _inst.end("compare_report");
      checkErrors();
    }
    _log.fine("Finished synthesis");
    return ttaModule;
  }

  /**
   * Reads the shared logger's error count, so any error logged through it before this point, not
   * only by the last stage, ends synthesis with a CuspError.
   */
  private void checkErrors(){
   if(CuspLogger.getLogger().getErrorCount() > 0){
     throw new CuspError("Errors found during synthesis - compilation terminated");
   }
  }
  
  /**
   * Builds the move module with MovBuilder from the schedule, variable lifetimes and FU usage,
   * then dumps it as a dotty graph labelled "MovBuilder" before returning it.
   */
  private TtaModule makeMovs(ICdfgModule cdfgModule,
      ISchedule[] sched, 
      IVariableLife[] varLifes, 
      IResourceUsage[] fuUse, 
      File srcFile)
  {
    _log.fine("Creating assembler...");
   
    MovBuilder movBuild = new MovBuilder();
    TtaModule movModule = movBuild.build(cdfgModule, srcFile, sched, varLifes, fuUse);

    _log.fine("Assembler created!");

    ModuleDump.dumpDotty(movModule, "MovBuilder");
    
    return movModule;
  }



  /**
   * Reads the "writeCompareReport" property on every call, defaulting to true, so the failure path
   * and the normal path decide the same way.
   */
  private boolean _doWriteCompareReport() {
    return CuspProperties.getBool(this.getClass(), "writeCompareReport", true);
  }

}
