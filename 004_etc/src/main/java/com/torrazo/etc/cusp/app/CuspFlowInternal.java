/*
 * Runs the generation pipeline for one module, with a bit set of step flags choosing which stages
 * run: function-unit loading, parsing, translation into a CDFG, dataflow analysis,
 * connection-point building, wrapper output, synthesis to a TTA module and HDL writing. runFlow
 * and runTestFlow each push a flow state, install the logger, and reset and then apply the
 * properties before calling runFlowInternal; they pop the state afterwards. runFlowInternal runs
 * the stages in that fixed order: early stages are skipped when their flag is clear, and later
 * ones return as soon as a required flag is missing. The function-unit list, parsed file and CDFG
 * are kept in fields, so a reused instance carries them into its next run.
 */
package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.analysis.ctor.ConnectionPointBuilder;
import com.torrazo.etc.cusp.cdfg.CdfgDottyConverter;
import com.torrazo.etc.cusp.cdfg.CdfgDumpFlow;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.ParsedFile;
import com.torrazo.etc.cusp.encrypt.CuspLicenseChecker;
import com.torrazo.etc.cusp.entity.CuspElementClass;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.entity.CuspModuleSystem;
import com.torrazo.etc.cusp.entity.CuspParameter;
import com.torrazo.etc.cusp.entity.CuspParameterStatic;
import com.torrazo.etc.cusp.entity.EClassFlag;
import com.torrazo.etc.cusp.entity.ErrorMessage;
import com.torrazo.etc.cusp.entity.SystemBuilder;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.FunctionUnitFlow;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.helper.IEntityHelper;
import com.torrazo.etc.cusp.language.DumpXmlSchemas;
import com.torrazo.etc.cusp.language.LanguageFlow;
import com.torrazo.etc.cusp.language.entity.ScEntityInstance;
import com.torrazo.etc.cusp.parse.ParseFlow;
import com.torrazo.etc.cusp.synth.SynthFlow;
import com.torrazo.etc.cusp.synth.output.c.CycleAccurateC;
import com.torrazo.etc.cusp.synth.output.c.FileCopier;
import com.torrazo.etc.cusp.synth.output.c.SystemCHelper;
import com.torrazo.etc.cusp.synth.output.c.SystemCWrapper;
import com.torrazo.etc.cusp.synth.output.movs.MovBuilder;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.io.DumpModuleDotty;
import com.torrazo.etc.cusp.synth.output.movs.io.DumpModuleGraphXml;
import com.torrazo.etc.tta.Flow;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityWritingException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CuspFlowInternal
{
  /**
   * Single-bit stage flags, tested by masking the steps argument; each value is a distinct bit, so
   * they combine with OR.
   */
  static final int DO_FU_LOAD     = 0x001;
  static final int DO_PARSE       = 0x002;
  static final int DO_LANG        = 0x004;
  static final int DO_QUICK_ANAL  = 0x800;
  static final int DO_FULL_ANAL   = 0x008;
  static final int DO_ENTITIES    = 0x400;
  static final int DO_SYNTH       = 0x010;
  static final int DO_DOTTY       = 0x020;
  static final int DO_CDFG_DUMP   = 0x080;
  static final int DO_CPP_DUMP    = 0x100;
  static final int DO_TTA         = 0x200;
  private static final int DO_DUMP = DO_DOTTY | DO_CDFG_DUMP | DO_CPP_DUMP;

  /**
   * Each preset is a superset of the one it is built from: LANG is 0x003|0x004|0x1A0 = 0x1A7, ANAL
   * adds 0x008 and 0x400 to give 0x5AF, SYNTH adds 0x010 to give 0x5BF, and TTA adds 0x200 to give
   * 0x7BF. QUICK_ANAL branches off LANG, and its 0x800 bit appears in no other preset, so ALL runs
   * the full analysis.
   */
  public static final int FU_LOAD = DO_FU_LOAD;
  public static final int PARSE   = FU_LOAD | DO_PARSE;
  public static final int LANG    = PARSE | DO_LANG | DO_DUMP;
  public static final int QUICK_ANAL = LANG | DO_QUICK_ANAL | DO_ENTITIES | DO_DUMP;
  public static final int ANAL    = LANG | DO_FULL_ANAL | DO_DOTTY | DO_ENTITIES;
  public static final int SYNTH   = ANAL | DO_SYNTH | DO_DUMP | DO_ENTITIES;
  public static final int TTA     = SYNTH | DO_TTA;
  public static final int ALL     = TTA;

  /**
   * cdfgDumpFlow is replaced at the start of each internal run, and fuList is loaded only while it
   * is null. parsedFile and cdfg keep their last values when a later run skips PARSE or LANG.
   */
  private CdfgDumpFlow cdfgDumpFlow;
  private FunctionUnitList fuList;
  private ParsedFile parsedFile;
  ICdfg cdfg;
  String outputName;
  private boolean dumpPhaseData;
  private boolean dumpPhaseModels;

  public static final String RESOURCE_LOG = "inst_resource_usage.log";

  /**
   * Production entry point. It runs ALL, or the ANAL preset (which ends before synthesis) when
   * only connection points are wanted, and it turns any Exception into log messages instead of
   * letting it propagate.
   */
  public void runFlow(CuspModule module, String outputName, boolean forConnectionPoints, IMessageLogger logger,
      IGenerateCallbacks link, Map<String, String> extraProperties)
  {
    try
    {
      CuspFlowState.pushState();
      // The per-module log file is opened only when a callback link exists and the class is not
      // encrypted. If opening it fails, the IOException is dropped and logging proceeds with a
      // null stream.
      OutputStream logStream = null;
      if (link != null)
      {
        try
        {
          if (!module.getCuspElementClass().isEncrypted())
          {
            logStream = link.getOutputStream("dump/" + outputName + ".log", null, IGenerateCallbacks.FileCategory.REPORT);
          }
        }
        catch (IOException e)
        {
        }
      }
      EMessageLevel level = EMessageLevel.Info;
      // Classes flagged LOG_ONLY_ERRORS raise the logging threshold from Info to Error.
      if (module.getCuspElementClass().isFlagSet(EClassFlag.LOG_ONLY_ERRORS))
      {
        level = EMessageLevel.Error;
      }
      CuspFlowState.setLogger(logger, logStream, level);
      // Resetting before applying the extra properties keeps values applied by an earlier run from
      // carrying over into this one.
      CuspProperties.resetToDefault();
      CuspProperties.applyProperties(extraProperties);
      int steps = forConnectionPoints ? ANAL : ALL;
      File sourceFile = module.getCuspElementClass().getSourceFile();

      runFlowInternal(sourceFile, module, outputName, link, steps, null);
    }
    catch (Exception e)
    {
      // A CuspError ends the run quietly. Any other exception is reported as its text followed by
      // one message per stack frame, and nothing is reported when logger is null.
      if (e instanceof CuspError)
      {
        return;
      }
      else
      {
        // Print stack trace to the log just in case
        StackTraceElement[] stack = e.getStackTrace();
        if (logger != null)
        {
          logger.receiveMessage(new ErrorMessage(e.toString()));
          if (stack != null)
          {
            logger.receiveMessage(new ErrorMessage("Please forward the complete log file (including the following stack trace) with your bug report:"));
            for (StackTraceElement stackElement : stack)
            {
              logger.receiveMessage(new ErrorMessage("  " + stackElement.toString()));
            }
          }
        }
        return;
      }
    }
    finally
    {
      // Pairs with pushState, so the flow state for this run is removed even on the returns in the
      // catch block.
      CuspFlowState.popState();
    }
  }

  /**
   * Test entry point: the caller chooses the step flags and the analysis sub-steps, the log
   * threshold is Debug, and the log file is opened without the encryption check. Exceptions
   * propagate to the caller after the state is popped.
   */
  public void runTestFlow(File sourceFile, CuspModule cuspModule, String outputName, IMessageLogger logger,
      IGenerateCallbacks link, Map<String, String> extraProperties, int steps, String[] analSteps)
  {
    try
    {
      CuspFlowState.pushState();
      OutputStream logStream = null;
      if (link != null)
      {
        try
        {
          logStream = link.getOutputStream("dump/" + outputName + ".log", null, IGenerateCallbacks.FileCategory.REPORT);
        }
        catch (IOException e)
        {
        }
      }
      CuspFlowState.setLogger(logger, logStream, EMessageLevel.Debug);
      CuspProperties.resetToDefault();
      CuspProperties.applyProperties(extraProperties);
      runFlowInternal(sourceFile, cuspModule, outputName, link, steps, analSteps);
    }
    finally
    {
      CuspFlowState.popState();
    }
  }

  /**
   * analSteps is used only by the analysis stage; a null value is passed there unchanged.
   */
  private void runFlowInternal(File sourceFile, CuspModule cuspModule, String outputName, IGenerateCallbacks link,
      int steps, String[] analSteps)
  {
    cdfgDumpFlow = new CdfgDumpFlow();
    DebugDottyDump.resetCounter(100);

    // These are read here for the constructor CDFG dump below. Both are read again after the
    // language flow, so any property change made by then applies to the later dumps.
    this.dumpPhaseData = CuspProperties.getBool(Main.class, "dumpPhaseData", true);
    this.dumpPhaseModels = CuspProperties.getBool(Main.class, "dumpCppCode", false);
    CuspLogger log = CuspLogger.getLogger();
    CuspInstrumentation inst = CuspInstrumentation.getInstrumentation();
    CuspElementClass elementClass = cuspModule.getCuspElementClass();
    // Report errors deferred from the static data and stop if there are any
    Collection<String> deferredErrors = elementClass.getDeferredErrors();
    for (String error : deferredErrors)
    {
      log.severe(error);
    }
    if (!deferredErrors.isEmpty())
    {
      log.die("Errors found in static data - unable to continue with synthesis");
    }

    // Every dump and report writer in this flow comes from this factory, which wraps the callback
    // link.
    OutputStreamFactory osf = new OutputStreamFactory(link);
    String entityName = elementClass.getName();
    CuspFlowState.setModule(cuspModule);

    if (dumpPhaseModels && elementClass.getCtorCdfg() != null)
    {
      cdfgDumpFlow.dumpCdfgCpp(elementClass.getCtorCdfg(), osf, ".ctor", false, entityName);
    }

    // One generic map is shared by the parse flow, the language flow and the TTA HDL flow.
    Map<String, Object> generics = SystemCHelper.makeGenericMap(cuspModule, null);

    // The null check as well as the flag means a reused instance loads the function units only
    // once.
    if (0 != (DO_FU_LOAD & steps) && fuList == null)
    {
      inst.start("function_unit_flow");
      FunctionUnitFlow functionUnitFlow = new FunctionUnitFlow();
      fuList = functionUnitFlow.runFlow();
      fuList.setLibrarian(cuspModule.getLibrarian());
      inst.end("function_unit_flow");
    }

    Collection<File> encryptSources = Collections.emptyList();
    if (0 != (DO_PARSE & steps))
    {
      inst.start("parse_flow");
      String typedef = null;
      CuspElementClass ec = cuspModule.getCuspElementClass();
      // Templated classes are parsed together with a generated wrapper struct that instantiates
      // the template with this module's values.
      if (ec.isTemplated())
      {
        typedef = deriveClassFromTemplate(cuspModule, entityName, ec);
      }
      ParseFlow parseFlow = new ParseFlow();
      parsedFile = parseFlow.runFlow(sourceFile, outputName, generics, typedef, osf);
      // A non-empty set of encrypted sources later disables reports, bypasses the licence check
      // and triggers the OpenCorePlus specification file.
      encryptSources = parsedFile.getEncryptedSourceFiles();
      inst.end("parse_flow");
    }
    // don't dump parse information when generating an encrypted core
    if (!encryptSources.isEmpty())
    {
      osf.setReportsEnabled(false);
    }

    // Instrumentation output and the parameter XML schema dump happen only when dumpDebug is true,
    // which is the default. A failure to open the schema writer is ignored.
    boolean dumpDebug = CuspProperties.getBool(Main.class, "dumpDebug", true);
    if (dumpDebug)
    {
      inst.enable(osf, RESOURCE_LOG);
      try
      {
        Writer writer = osf.getDumpWriter(entityName + ".params.xsd");
        DumpXmlSchemas.write(writer, elementClass);
      }
      catch (IOException e)
      {
        // ignore
      }
    }

    // This measurement covers the steps from language translation to HDL writing. It is ended, and
    // its total time recorded, only when the flow reaches the HDL stage.
    inst.start("complete_generation");

    if (0 != (DO_LANG & steps))
    {
      inst.start("language_flow");
      LanguageFlow languageFlow = new LanguageFlow();
      // When PARSE was skipped, parsedFile is whatever an earlier run on this instance left, or
      // null.
      cdfg = languageFlow.runFlow(sourceFile, parsedFile, cuspModule, generics, fuList, osf);
      inst.end("language_flow");
    }

    this.dumpPhaseData = CuspProperties.getBool(Main.class, "dumpPhaseData", true);
    this.dumpPhaseModels = CuspProperties.getBool(Main.class, "dumpCppCode", false);

    // cdfg is only set when DO_LANG is in steps, so presets without LANG stop here.
    if (cdfg == null)
    {
      return;
    }
    assert cdfg.getModules().length == 1;
    // The rest of the flow works only on the first module; the assertion states that the CDFG
    // holds exactly one.
    ICdfgModule cdfgModule = cdfg.getModules()[0];

    FunctionUnit[] fus = MovBuilder.getFUList(cdfgModule);

    // Function units are indexed by external name so that auto parameters can find their unit by
    // the name stored in their static data. A later unit with the same external name replaces an
    // earlier one.
    Map<String, FunctionUnit> fuMap = new HashMap<String, FunctionUnit>();
    for (FunctionUnit fu : fus)
    {
      fuMap.put(fu.getExtName(), fu);
    }

    for (CuspParameter param : cuspModule.getAutoParameters())
    {
      CuspParameterStatic pStatic = param.getStatic();
      FunctionUnit fu = fuMap.get(pStatic.getFunctionUnitName());
      if (fu == null)
      {
        continue;
      }
      FUParameter fuParam = fu.findParameter(pStatic.getParameterName());

      // skip parameters the function unit doesn't know
      if (fuParam == null)
      {
        continue;
      }
      // The parameter value must be a non-null String. It is marked multi-valued only for array
      // units (array size 0 or more) when a comma appears after the first character. For example,
      // "4,8" gives indexOf 1 and is multi-valued, while ",8" gives 0 and "4" gives -1, both
      // single.
      String value = (String) param.getValue();
      fuParam.setString(value);
      fuParam.setMultiValue(fu.getArraySize() >= 0 && value.indexOf(',') > 0);
    }

    // A null output name falls back to the entity name; later dump and report files are named from
    // this value.
    if (outputName == null)
    {
      outputName = entityName;
    }
    this.outputName = outputName;
    // Set our CuspModule as the IModule for the CDFG
    cdfgModule.setIModule(cuspModule);

    // Either analysis bit runs AnalFlow. The boolean passed on is true whenever the quick bit is
    // set, even if the full bit is set as well.
    if (0 != ((DO_QUICK_ANAL | DO_FULL_ANAL) & steps))
    {
      log.info("Analysing dataflow graph");

      inst.start("dataflow_analysis");
      AnalFlow analysisFlow = new AnalFlow();
      analysisFlow.runFlow(cdfg, 0 != (DO_QUICK_ANAL & steps), analSteps, osf, sourceFile, outputName);
      inst.end("dataflow_analysis");
      // Post-analysis dumps use the .anal suffix and need the dumpPhaseData property as well as
      // their step flag; the C++ dump depends on dumpCppCode instead.
      if (dumpPhaseData)
      {
        if (0 != (DO_DOTTY & steps))
        {
          cdfgDumpFlow.dumpCdfgDotty(cdfg, osf, sourceFile, ".anal");
        }
        if (0 != (DO_CDFG_DUMP & steps))
        {
          cdfgDumpFlow.dumpCdfgTxt(cdfg, osf, sourceFile, ".anal");
        }
      }
      if (dumpPhaseModels && 0 != (DO_CPP_DUMP & steps))
      {
        cdfgDumpFlow.dumpCdfgCpp(cdfg, osf, ".anal", false, outputName);
      }
      if (CuspProperties.getBool(Main.class, "dumpDottySvg", false))
      {
        CdfgDottyConverter conv = new CdfgDottyConverter(log);
        conv.convertAll();
      }

    }

    // Build the connection points
    if (cuspModule != null)
    {
      // Connection points are built for every run that gets this far, including LANG runs with no
      // analysis, because this comes before the DO_ENTITIES check. Modules with a CuspModuleSystem
      // extension also get their system set up from the function units and the CDFG module.
      ScEntityInstance entityInstance = new ScEntityInstance(Arrays.asList(fus), cdfgModule, false);
      boolean splitClockReset = CuspProperties.getBool(Main.class, "splitClockReset", true);
      ConnectionPointBuilder cpb = new ConnectionPointBuilder();
      cpb.createPoints(cuspModule, entityInstance, splitClockReset, log);

      if (cuspModule.hasExtension(CuspModuleSystem.class))
      {
        SystemBuilder systemBuilder = new SystemBuilder(log);
        systemBuilder.setupCuspModuleSystem(cuspModule, fus, cdfgModule);
      }
    }

    // QUICK_ANAL, ANAL, SYNTH and TTA include DO_ENTITIES; LANG does not, so a LANG run ends here.
    if (0 == (DO_ENTITIES & steps))
    {
      return;
    }

    // Don't allow building without licence

    IEntityHelper ecHelper = cuspModule.getCuspElementClass().getHelper();
    // The license is required only for unencrypted sources whose helper is missing or is the
    // default helper class; other helpers go ahead without a check.
    if (encryptSources.isEmpty() && (ecHelper == null || ecHelper.getClass().getName().equals("com.torrazo.etc.cusp.defaulthelper.DefaultHelper")) && !hasCuspLicense())
    {
      // Without a licence, the flow stops before any wrapper, synthesis or HDL output.
      log.severe("You don't have a valid license to generate HDL with CusP. Please contact the CusP team with your MAC address.");
      return;
    }

    try
    {
      // Two SystemC wrapper sources are written as reports. One is generated from the module; the
      // other is copied from a template resource found relative to CycleAccurateC, with the
      // #MODNAME key mapped to the entity name. An IOException is printed and the flow continues.
      Writer writer = osf.getReportWriter(entityName + ".sysc_wrapper.cpp");
      SystemCWrapper.output(writer, cuspModule);
      writer.close();

      writer = osf.getReportWriter(entityName + ".wrapper.cpp");
      Map<String, String> nameMap = new HashMap<String, String>();
      nameMap.put("#MODNAME", entityName);
      FileCopier.copyWithReplace(new PrintWriter(writer), CycleAccurateC.class, "systemc_wrapper.cpp", nameMap);
      writer.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    // This is computed before the DO_SYNTH check because synthesis takes it as an argument. It
    // needs both the dumpCppCode property and DO_CPP_DUMP.
    boolean dumpSynthCpp = dumpPhaseModels && 0 != (DO_CPP_DUMP & steps);
    if (0 == (DO_SYNTH & steps))
    {
      return;
    }

    log.info("Converting dataflow graph to hardware");
    inst.start("dataflow_graph_to_hardware");
    SynthFlow synthFlow = new SynthFlow();
    // The returned TTA module feeds the wiring dumps below and the HDL stage.
    TtaModule ttaModule = synthFlow.runFlow(cdfg, outputName, sourceFile, osf, dumpSynthCpp);
    inst.end("dataflow_graph_to_hardware");

    // Post-synthesis dumps mirror the analysis ones, but the CDFG text dump uses the _synth suffix
    // while the Dotty dump uses .synth.
    if (dumpPhaseData)
    {
      if (0 != (DO_DOTTY & steps))
      {
        cdfgDumpFlow.dumpCdfgDotty(cdfg, osf, sourceFile, ".synth");
      }
      if (0 != (DO_CDFG_DUMP & steps))
      {
        cdfgDumpFlow.dumpCdfgTxt(cdfg, osf, sourceFile, "_synth");
      }
      if (0 != (DO_DOTTY & steps))
      {
        try
        {
          DumpModuleDotty.dump(ttaModule, osf.getDumpWriter(outputName + "_wiring.dot"), outputName);
        }
        catch (IOException e)
        {
          // ignore
        }
      }
    }

    // dump this synth data even if dumpPhaseData is false
    try
    {
      DumpModuleGraphXml.dump(ttaModule, osf.getReportWriter(outputName + "_wiring.xml"), outputName);
    }
    catch (IOException e)
    {
      // ignore
    }

    // Only TTA, and therefore ALL, includes DO_TTA, so a SYNTH run ends here after writing the
    // wiring XML.
    if (0 == (DO_TTA & steps))
    {
      return;
    }

    log.info("Writing HDL for generated hardware");
    inst.start("hdl");

    // With no encrypted input, the Vhdl encryptOutput property makes the source file itself the
    // set to encrypt. That also brings in the OpenCorePlus specification file below.
    if (encryptSources.isEmpty() && CuspProperties.getBool(Vhdl.class, "encryptOutput", false))
    {
      // output the generated HDL encrypted
      encryptSources = Collections.singleton(sourceFile);
    }
    if (!encryptSources.isEmpty())
    {
      log.fine("Writing OpenCorePlus specification file");
      OpenCorePlusFlow opcpFlow = new OpenCorePlusFlow();
      opcpFlow.writeSpecFile(osf, outputName, elementClass, encryptSources);
    }

    // Modules exposing IModuleSystem2 have their synthesis VHDL written by EntityHDLWriter through
    // the callback link; all others go through the TTA flow with the synthesised module. Write
    // errors are logged as severe, and the flow still closes its instrumentation.
    if (cuspModule.hasExtension(IModuleSystem2.class))
    {
      try
      {
        IModuleSystem2 system = cuspModule.getExtension(IModuleSystem2.class);
        EntityHDLWriter.writeHDL(outputName, IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL, cuspModule, system, link, log);
      }
      catch (IOException e)
      {
        log.severe("IO Error writing HDL " + e.getMessage());
      }
      catch (EntityWritingException e)
      {
        log.severe("HDL Generation error: " + e.getMessage());
      }
    }
    else
    {
      Flow ttaFlow = new Flow();
      ttaFlow.buildForCusp(osf, ttaModule, outputName, generics, encryptSources, cuspModule);
    }
    inst.end("hdl");

    // The summary may be null, in which case no total time is recorded; finish is called either
    // way.
    CuspInstrumentation.ResourceMeasurementSummary summary = inst.end("complete_generation");
    if (summary != null)
    {
      inst.put("complete_generation_time", summary.totalTime);
    }
    inst.finish();

    log.info("Finished generating " + entityName);
  }

  /**
   * Builds C++ source for a struct that derives from the template instantiated with this module's
   * TEMPLATE parameter values, and forwards the CTOR parameters to the base constructor after a
   * fixed instance name. For entity Foo, template values 8 and int, and one CTOR parameter n of
   * SystemC type int, the struct derives from Foo<8, int>, its constructor takes (int n), and it
   * initialises Foo<8, int>("ALT_CUSP_INSTANCE", n).
   */
  private String deriveClassFromTemplate(CuspModule cuspModule, String entityName, CuspElementClass ec)
  {
    StringBuffer templClass = new StringBuffer();
    templClass.append(entityName).append("<");
    for (IParameterStatics<?> p : ec.getParameterStatics())
    {
      @SuppressWarnings("rawtypes")
      CuspParameterStatic param = (CuspParameterStatic) p;
      if (param.getKind() == CuspParameterStatic.Kind.TEMPLATE)
      {
        String value = cuspModule.getValueString(param.getName());
        templClass.append(value).append(", ");
      }
    }
    // strip trailing ", "
    templClass.setLength(templClass.length() - 2);
    // The setLength call above has removed the ", " after the last value, so "Foo<8, int, " has
    // become "Foo<8, int" before this bracket closes it.
    templClass.append(">");
    StringBuffer sb = new StringBuffer();
    sb.append("struct ALT_CUSP_TEMPLATE_INSTANCE : public ").append(templClass).append("\n");
    sb.append("{\n");
    sb.append("  ALT_CUSP_TEMPLATE_INSTANCE(");

    StringBuffer parentInit = new StringBuffer();
    parentInit.append("    : ").append(templClass).append("(").append("\"ALT_CUSP_INSTANCE\", ");
    boolean hasCtorParams = false;
    for (IParameterStatics<?> p : ec.getParameterStatics())
    {
      @SuppressWarnings("rawtypes")
      CuspParameterStatic param = (CuspParameterStatic) p;
      if (param.getKind() == CuspParameterStatic.Kind.CTOR)
      {
        hasCtorParams = true;
        sb.append(param.getSystemcType()).append(' ').append(param.getName()).append(", ");
        parentInit.append(param.getName()).append(", ");
      }
    }
    // The constructor parameter list is trimmed only when a CTOR parameter was added; otherwise it
    // ends in the opening parenthesis, which must stay.
    if (hasCtorParams)
    {
      sb.setLength(sb.length() - 2);
    }
    sb.append(')').append("\n");
    // The initialiser always ends in ", " because the fixed instance name is appended first, so
    // this trim is unconditional. With no CTOR parameters it leaves just ("ALT_CUSP_INSTANCE").
    parentInit.setLength(parentInit.length() - 2);

    sb.append(parentInit).append(") {}\n");
    sb.append("};\n");
    return sb.toString();
  }

  /**
   * A new checker is created for each call.
   */
  private boolean hasCuspLicense()
  {
    CuspLicenseChecker lc = new CuspLicenseChecker();
    return lc.CheckLicense();
  }

}
