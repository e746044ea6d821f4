package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.common.logging.DefaultLogging;
import com.torrazo.etc.cusp.dllgen.DllGenerator;
import com.torrazo.etc.cusp.encrypt.EncryptedFilterOutputStream;
import com.torrazo.etc.cusp.filesets.DonatedFilesets;
import com.torrazo.etc.cusp.helper.IEntityHelper;
import com.torrazo.etc.cusp.synth.output.c.SystemCHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates the filesets for a CusP module: synthesis output through the module's own flow or a
 * replacement DLL, and simulation models through a Quartus simgen run in a temporary directory.
 */
class CuspGenerator implements IModuleGenerateFileSets, ICuspModuleView
{
  /** Amount of time to sleep between checks for a generate completing. */
  private static final int SLEEPTIME = 25;

  
  /** The module we are operating in the context of. */
  private CuspModule module;
  private List<IFileSet> filesets;

  public CuspGenerator()
  {
  }
  
  public void initialise(CuspModule module)
  {
    this.module = module;
  }

  public boolean isPersistent()
  {
    return false;
  }
  
  public List<IFileSet> getAvailableFilesets() 
  {
    // Built once, on first call, and then frozen, so every caller shares the same unmodifiable
    // list, donated filesets included.
    if (filesets == null)
    {
      filesets = new ArrayList<IFileSet>();
      
      filesets.add(new Fileset(EFilesetPurpose.SYNTH_VHDL));
      filesets.add(new Fileset(EFilesetPurpose.SIM_VHDL));
      filesets.add(new Fileset(EFilesetPurpose.SIM_VERILOG));
      
      DonatedFilesets.addFilesets(module, filesets);
      
      // Wrapping here means later calls cannot add filesets; donated filesets must be added before
      // this line.
      filesets = Collections.unmodifiableList(filesets);
    }
    
    return filesets;
  }

  public class Fileset implements IFileSet 
  {
    private final EFilesetPurpose purpose;
    
    public Fileset(EFilesetPurpose purpose) 
    {
      this.purpose = purpose;
    }
    
    public String getDisplayName() 
    {
      return null;
    }

    public Collection<EFilesetPurpose> getPurpose() 
    {
      return Collections.singleton(purpose);
    }

    public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks link) 
    {
      // Every purpose other than SYNTH_VHDL goes the simgen route, and the SIM_VHDL test below
      // picks VHDL; any other purpose, SIM_VERILOG included, produces Verilog.
      if (purpose == EFilesetPurpose.SYNTH_VHDL)
        generateForSynth(outputName, logger, link);
      else
      {
        // Each simulation generate gets its own temporary directory, so child modules and the
        // simgen project of one run do not mix with another's.
        CuspGenerateTempDir td = new CuspGenerateTempDir("cuspgenerate");
        File tempDir = td.getTmpDir();
        
        generateSimgenFileset(
            module, 
            outputName, 
            logger, 
            link, 
            purpose == EFilesetPurpose.SIM_VHDL, 
            tempDir);
      }
    }
  }
  
  public void generateForSynth(
      String outputName,
      IMessageLogger logger, 
      IGenerateCallbacks link)
  {
    // Ensure only one generation is running at any one point.  We do this
    // method-wide rather than at the class-wide level, as we don't want to
    // stop other instances of CusP from running concurrently.
    synchronized (this)
    {
      // Get the default log file.
      String leafName = "dump" + File.separator + outputName + ".log";
      
      OutputStream logStream = null;
      try
      {
        // Unless we are encrypted, get a stream to send the log output to.
        if (!module.getCuspElementClass().isEncrypted())
        {
          logStream = link.getOutputStream(leafName, null, IGenerateCallbacks.FileCategory.REPORT);
        }
      }
      catch (IOException e)
      {
        // Oh well, no log output for us then...
        logStream = null;
      }
      
      // Initialise logging for the entire package, if not yet done.
      CuspElementClass ec = module.getCuspElementClass();
      DefaultLogging.Mode mode = DefaultLogging.Mode.TOOL_MODE;
      if (ec.isFlagSet(EClassFlag.LOG_ONLY_ERRORS))
        mode = DefaultLogging.Mode.ERRORS_ONLY_MODE;
    
      // Logging is configured before anything is logged below; with a null stream only the message
      // logger receives output.
      DefaultLogging.initialise(logStream, logger, mode, "com.torrazo.etc.cusp");
       
      // Output log information to the logger.
      CuspLogger log = CuspLogger.getLogger();
      String version = "Quartus II 9.0 CusP Internal Build";
      Package pkg = CuspModule.class.getPackage();
      // The manifest version exists only when running from a packaged jar, so the build label is
      // used otherwise.
      String manifestVersion = (pkg != null) ? pkg.getImplementationVersion() : null;
      if (manifestVersion != null)
        version = "Quartus II 9.0 CusP Ver " + manifestVersion;
      log.info("======================================================================");
      log.info(version);
      log.info("======================================================================");
      logStackTraceInfo(log);
      
      String dllName = null;
      try
      {
        IEntityHelper ecHelper = ec.getHelper();
        if (ecHelper != null)
          dllName = ecHelper.replacementGeneratorName();
      }
      catch (LinkageError e)
      {
        // Special case this, as we want a silent failure and the default
        // way of producing wrappers.
      }
      
      if (dllName != null)
        generateUsingDll(dllName, outputName, link);
      else
        module.internalRunFlow(outputName, false, logger, link);

      // IO done; stop this generation from hoovering up file handles.
      DefaultLogging.stopLogging();
    }
  }
  
  /**
   * Use a Tcl script and Quartus in order to run simgen, and hence
   * get VHDL or Verilog simulation models. 
   * 
   * @param module the module to generate the model from.
   * @param prefix the generated model's file prefix.
   * @param logger the destination logger. 
   * @param link the 'link' to a destination nexus.
   * @param inVhdl if true generate VHDL, otherwise generate verilog.
   * @param tempDir temporary directory to use for the simgen files.
   */
  public static void generateSimgenFileset(
      CuspModule module,
      final String prefix, 
      IMessageLogger logger, 
      IGenerateCallbacks link,
      boolean inVhdl,
      File tempDir)
  {
    try
    {
      // Actually generate the wrapper/supporting...
      CuspSimgenCallbacks callbacks = new CuspSimgenCallbacks(tempDir, prefix, module);
      // Must run first: the loop below sorts the files this call wrote into the temporary
      // directory.
      callbacks.runWorkQueue(logger);
      
      // Sort the generated files into those handed to the simgen project and
      // those copied straight to the output.
      Map<File, FileType> copiedFiles = new LinkedHashMap<File, FileType>();
      Map<String, String> simgenFiles = new LinkedHashMap<String, String>();
      for (Map.Entry<String, FileType> entry: callbacks.getGeneratedFiles().entrySet())
      {
        // File types other than those listed are neither handed to simgen nor copied to the
        // output.
        switch (entry.getValue())
        {
          case VHDL:
          case VHDL_ENCRYPT:
            simgenFiles.put(entry.getKey(), "VHDL_FILE");
            break;
          case VERILOG:
          case VERILOG_ENCRYPT:
            simgenFiles.put(entry.getKey(), "VERILOG_FILE");
            break;
          // HEX files are copied straight to the output, since simgen does not take them.
          case HEX:
            File file = new File(tempDir, entry.getKey());
            copiedFiles.put(file, entry.getValue());
            break;
        }
      }

      // Get the module's device family.
      IDeviceFamily deviceFamily = module.getDeviceFamily();
      
      // Create a Tcl script to create a project to generate the simulation
      // model for.
      File setupProject = new File(tempDir, "sopc_sim_setup.tcl");
      PrintStream ps = new PrintStream(new FileOutputStream(setupProject));
      // The prefix argument has no matching format specifier and is ignored, so the project is
      // always named sopc_sim, as the quartus_map arguments below expect.
      ps.println(String.format("project_new sopc_sim -overwrite", prefix));
      for (Map.Entry<String, String> simgenEntry: simgenFiles.entrySet())
        ps.println(String.format(
            "set_global_assignment -name %s \"%s\"", 
            simgenEntry.getValue(),
            simgenEntry.getKey()));
      // With no device family the FAMILY assignment is left out and Quartus picks its default.
      if (deviceFamily != null)
        ps.println(String.format(
            "set_global_assignment -name FAMILY \"%s\"",
            deviceFamily.getName()));
      ps.println(String.format(
          "set_global_assignment -name TOP_LEVEL_ENTITY \"%s\"",
          prefix));
      ps.println("project_close");
      ps.close();
      
      List<String> createProjectArgs = new ArrayList<String>();
      createProjectArgs.add("quartus_sh");
      createProjectArgs.add("-t"); 
      // Only the leaf name is passed, because the process runs with the temporary directory as its
      // working directory.
      createProjectArgs.add(setupProject.getName());
      
      // Create the project.
      ProcessBuilder pb = new ProcessBuilder(createProjectArgs.toArray(new String[0]));
      pb.directory(tempDir);
      
      Process process = pb.start();
      // The exit code is ignored; a failed project creation shows up only through stderr messages
      // and a missing model file later on.
      runProcess(process, logger);

      // Get the simgen parameters, which depend on the HDl to generate, the
      // output file directory, and the output file to generate.
      List<String> simgenArgs = new ArrayList<String>();
      simgenArgs.add("quartus_map");
      simgenArgs.add("sopc_sim");
      simgenArgs.add("--simgen");
      
      StringBuffer simgenParams = new StringBuffer();
      simgenParams.append("--simgen_parameter=CBX_HDL_LANGUAGE=" + (inVhdl ? "VHDL" : "VERILOG"));
      String modelName = prefix + (inVhdl ? ".vho" : ".vo");
      simgenParams.append(",CBX_FILE=" + modelName);
      // Points simgen at the temporary directory, where the copy loop below expects to find the
      // model, e.g. prefix "top" with VHDL gives tempDir/top.vho.
      simgenParams.append(",CBX_OUTPUT_DIRECTORY=" + tempDir);
      simgenArgs.add(simgenParams.toString());
      
      // Generate the simulation model.
      String message = "Generating simulation model " + modelName;
      logger.receiveMessage(new CuspMessage(EMessageLevel.Info, message));
      pb = new ProcessBuilder(simgenArgs.toArray(new String[simgenArgs.size()]));
      pb.directory(tempDir);
      
      process = pb.start();
      runProcess(process, logger);

      // Copy the produced simulation model into the directory that the
      // callbacks wants it in.
      File simgenFile = new File(tempDir, modelName);
      FileType simgenFileType = inVhdl ? FileType.VHDL : FileType.VERILOG; 
      // Added last, so the model is copied after any HEX files.
      copiedFiles.put(simgenFile, simgenFileType);

      // Copy the simgen-generated simulation model, and other files over to
      // their output streams.
      for (Map.Entry<File, FileType> entry: copiedFiles.entrySet())
      {
        File copiedFile = entry.getKey();
        FileType copiedFileType = entry.getValue();
        OutputStream os = link.getOutputStream(
            copiedFile.getName(), 
            copiedFileType, 
            IGenerateCallbacks.FileCategory.FILESET);
        
        FileInputStream is = new FileInputStream(copiedFile);
        byte [] buffer = new byte[4096];
        int n;
        // A missing model file throws here and is reported by the catch below.
        while ((n = is.read(buffer)) > 0)
          os.write(buffer, 0, n);
        
        is.close();
        os.close();
      }
    }
    catch (Exception e)
    {
      logger.receiveMessage(new ErrorMessage("Unable to generate simulation model for " + prefix));
    }
  }
  
  /**
   * Callbacks class to collect generated files into a temporary directory.
   * It intercepts calls to triggerChildInstantiation and queues each child
   * module for generation, so that the whole hierarchy is generated into the
   * same directory.  Output that is not part of a fileset is discarded.
   */
  public static class CuspSimgenCallbacks implements IGenerateCallbacks
  {
    private final File tempDir;
    private final String prefix;
    private final IDeviceFamily family;
    private int children;
    /**
     * Leaf name to file type for every fileset file written; a repeated leaf name keeps one entry
     * and its file on disk is overwritten.
     */
    private Map<String, FileType> generatedFiles = new LinkedHashMap<String, FileType>();
    private Collection<OutputStream> streamsToClose = new ArrayList<OutputStream>();
    /**
     * Modules still to generate, keyed by module, so a module queued twice is generated once,
     * under its first name.
     */
    private Map<IModule, String> workToDo = new LinkedHashMap<IModule, String>();
    private IElementClass<IModule> topLevel;
    
    public CuspSimgenCallbacks(File tempDir, String parentModuleName, CuspModule module) 
    {
      this.tempDir = tempDir;
      // Unnamed children become e.g. "top_child_1", "top_child_2", numbered in order of
      // instantiation.
      prefix = parentModuleName + "_child_";
      workToDo.put(module, parentModuleName);
      topLevel = module.getElementClass();
      family = module.getDeviceFamily();
    }
    
    void runWorkQueue(IMessageLogger logger)
    {
      // Generating one module can queue its children through triggerChildInstantiation, so the
      // loop runs until the whole hierarchy is done.
      while (!workToDo.isEmpty())
      {
        // Pick a module to do work on.
        Map.Entry<IModule, String> entry = workToDo.entrySet().iterator().next();
        IModule module = entry.getKey();
        String name = entry.getValue();
        // Removed before generating, so a child that instantiates this same module again queues it
        // anew.
        workToDo.entrySet().remove(entry);
        
        // A module with no synthesis fileset gives null here and the generate call below throws.
        IModuleGenerateFileSets.IFileSet set = findSynthFileset(module);

        // Set the child module's device family to match CusP's own, so that the
        // library files generated by CusP will match any in their own FileSets
        // (such as the PLL).
        ISetDeviceFamily sdf =
            module.getExtension(ISetDeviceFamily.class);
        if (sdf != null)
          sdf.setDeviceFamily(family);
        
        // Generate the module into this nexus.
        set.generate(name, logger, this);
        
        // Makes sure that any files generated are not held open by CusP.
        for (OutputStream os: streamsToClose)
          try { os.close(); } catch (IOException e) {};
        streamsToClose.clear();
      }
    }

    /**
     * Finds the first synthesis filest attached to a module.  Prefers VHDL over
     * verilog if both are available.
     * 
     * @param module the module that holds the filesets.
     * @return the selected filesets.
     */
    private IFileSet findSynthFileset(IModule module) 
    {
      IModuleGenerateFileSets setsExt = 
          module.getExtension(IModuleGenerateFileSets.class); 
      List<IFileSet> sets = setsExt.getAvailableFilesets();
      
      // Attempt to find a synthesis fileset.  Prefer VHDL over Verilog if both are
      // available.
      IFileSet verilogSet = null;
      for (IFileSet set: sets)
        for (EFilesetPurpose purpose: set.getPurpose())
        {
          // VHDL is returned at once; Verilog is only remembered, so VHDL wins wherever it appears
          // in the list.
          if (purpose == EFilesetPurpose.SYNTH_VHDL)
            return set;
          
          if (purpose == EFilesetPurpose.SYNTH_VERILOG)
            verilogSet = set;
        }
  
      return verilogSet;
    }

    public OutputStream getOutputStream(
        String leafName,
        FileType type,
        FileCategory category)
      throws IOException
    {
      // If it's not a file in the fileset normally copied into the overall
      // system, nullify it.
      if (category != FileCategory.FILESET)
      {
        return new OutputStream()
        {
          public void write(int b) throws IOException
          {
          }
        };
      }

      // If no type specified, just place it in the 'other' category.
      if (type == null)
        type = FileType.OTHER;
      
      // Record the generated file and write it into the temporary directory.
      generatedFiles.put(leafName, type);
      OutputStream os = new FileOutputStream(new File(tempDir, leafName));
      streamsToClose.add(os);
      
      return os;
    }

    public Map<String, FileType> getGeneratedFiles() 
    {
      return generatedFiles;
    }
    
    public void registerFiles(Collection<File> files)
    {
      // Not needed here: the simulation project is always rebuilt from scratch.
    }

    public void registerName(
        String hdlName, 
        String instName, 
        File file,
        int line)
    {
      // Don't care about this at the moment.
    }
    
    public IInstantiationInfo triggerChildInstantiation(IModule module, FileType language) 
    {
      String childName = null;
      IGetFixedHdlName fixedName = 
          module.getExtension(IGetFixedHdlName.class);
      if (fixedName != null) 
      {
        childName = fixedName.getFixedHdlName();
      }
    
      if (childName == null)
      {
        // Children with no fixed HDL name get a numbered name; the counter runs across the whole
        // hierarchy, so names stay distinct.
        childName = prefix + Integer.toString(++children);
      }
      
      // Avoid infinite generation loops.
      if (module.getElementClass() != topLevel)
        workToDo.put(module, childName);
      
      // Return the name of the child.  Doesn't matter what we return otherwise, as 
      // this usually generates an instance of the child module.
      final String name = childName;
      return new IInstantiationInfo() 
      {
        public String getChildModuleName() 
        {
          return name;
        }
      };
    }
  }  
  
  /**
   * Generates the HDL from the given dll, reading it in and writing out
   * via the link.
   * 
   * @param dllName the name of the dll to read/use as the generator.
   * @param outputName the output name to use.
   * @param link the link to write output onto.
   */
  private void generateUsingDll(
      String dllName, 
      String outputName, 
      IGenerateCallbacks link)
  {
    // Try and open the dll using the expanded relative path as an absolute path.
    CuspLogger log = CuspLogger.getLogger();
    
    CuspElementClass ec = module.getCuspElementClass();
    File dllDir = ec.getSourceFile().getParentFile();
    // Index greater than zero: a name starting with the separator keeps its whole text as the
    // library name.
    int sepIndex = dllName.lastIndexOf(File.separatorChar);
    if (sepIndex > 0)
    {
      // The DLL path is taken relative to the directory of the element class's source file.
      dllDir = new File(dllDir, dllName.substring(0,sepIndex));
      dllName = dllName.substring(sepIndex + 1);
    }
    
    // Adds the platform's library prefix and suffix to the bare name.
    File dllFile = new File(dllDir, System.mapLibraryName(dllName));
    
    // Check that the DLL exists.
    if (!dllFile.isFile())
    {
      log.severe("Unable to open C generator: " + dllFile.getName());
      return;
    }
    
    // Generate from the dll all the gubbins that we are to write out.
    Map<String, Object> genMap = SystemCHelper.makeGenericMap(module, null);
    Map<String, String> generics = new LinkedHashMap<String, String>(genMap.size());
    for (Map.Entry<String, Object> entry: genMap.entrySet())
      generics.put(entry.getKey(), entry.getValue().toString());
     
    DllGenerator dllGen = new DllGenerator();
    List<DllGenerator.FileContents> files = dllGen.generateUsingDll(dllFile, outputName, generics);
  
    // Figure out the output stream constants associated with each bit of content
    // that the dll generated.
    for (DllGenerator.FileContents file: files)
    {
      IGenerateCallbacks.FileCategory category = IGenerateCallbacks.FileCategory.REPORT;
      FileType type = FileType.OTHER;     // Presume it's a REPORT
      FileType encryptType = null;
      // Type codes H, M, V and v mark fileset files; any other code is written as a REPORT of type
      // OTHER.
      switch (file.getType())
      {
        case 'H':
          category = IGenerateCallbacks.FileCategory.FILESET;
          type = FileType.HEX;
          break;
        case 'M':
          category = IGenerateCallbacks.FileCategory.FILESET;
          type = FileType.MIF;
          break;
        case 'V':
          category = IGenerateCallbacks.FileCategory.FILESET;
          type = FileType.VHDL;
          encryptType = FileType.VHDL_ENCRYPT;
          break;
        case 'v':
          category = IGenerateCallbacks.FileCategory.FILESET;
          type = FileType.VERILOG;
          encryptType = FileType.VERILOG_ENCRYPT;
          break;
        default:
      }
      
      // Write out the output.
      try
      {
        // Only VHDL and Verilog have encrypted forms; HEX and MIF are always written plain.
        if (ec.isEncrypted() && (encryptType != null))
          type = encryptType;
        
        // Copy the translated output into a generate stream from the 
        // callbacks.
        OutputStream os = link.getOutputStream(file.getLeafName(), type, category);

        // If we are generating an encrypted file, use a filtering output
        // stream to do that.
        if (ec.isEncrypted() && (encryptType != null))
          os = new EncryptedFilterOutputStream(os, ec.getSourceFiles());
        
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
        pw.print(file.getContents());
        pw.flush();
        // Closing os also closes any encrypting wrapper's target; the PrintWriter is flushed first
        // so no text is lost.
        os.close();
      }
      catch (Exception e)
      {
        // A failure skips this file only; the remaining files are still written.
        log.severe("Unable to generate output file: " + e.getMessage());
      }
    }
  }

  /**
   * Logs the callers that invoked generation, taken from the stack trace.
   * 
   * @param log the log to write the output to.
   */
  private void logStackTraceInfo(CuspLogger log)
  {
    // Output from where generation was called.
    Exception e = new Exception();
    e.fillInStackTrace();
    StackTraceElement [] trace = e.getStackTrace();
    StringBuffer sb = new StringBuffer();
    sb.append("Generation invoked by: ");
    // Frames 0 and 1 are this method and generateForSynth, so frames 2 and 3 show who called
    // generation.
    for (int i = 2; (i < 4) && (i < trace.length); ++i)
    {
      sb.append(trace[i].getClassName());
      sb.append(".");
      sb.append(trace[i].getMethodName());
      sb.append("; ");
    }
    // Drops the last "; ", assuming at least one frame was appended.
    sb.setLength(sb.length () - 2);
    log.fine(sb.toString());
  }

  /**
   * Runs a process until it completes, logging all output.
   * 
   * @param process the process to run.
   * @param logger for process output.
   * @return the exit code of the process.
   */
  private static int runProcess(Process process, IMessageLogger logger)
  {
    // This needs to be updated to better deal with failure in the process
    // (no memory, not found, etc) and also be more lightweight about admitting
    // what's going on.
    boolean running = true;
    InputStream in = process.getInputStream();
    InputStream err = process.getErrorStream();
    try
    {
      int exitcode = -1;
      BufferedReader inReader = new BufferedReader(new InputStreamReader(in));
      BufferedReader errReader = new BufferedReader(new InputStreamReader(err));
  
      // Output is drained after every poll, including the last, so lines printed just before exit
      // still reach the logger.
      while (running)
      {
        try
        {
          // Try and determine whether the process has completed.
          exitcode = process.exitValue();
         
          running = false;
        }
        catch (IllegalThreadStateException e)
        {
          // This is thrown if the sub-process has not yet completed...
        }
        finally
        {
          // Show the sub-process' output after each sleep finishes.
          while (inReader.ready())
            logger.receiveMessage(new CuspMessage(EMessageLevel.Info, inReader.readLine()));
          while (errReader.ready())
            logger.receiveMessage(new CuspMessage(EMessageLevel.Error, errReader.readLine()));
        }
        
        // Give the sub-process time to get on with things.
        try
        {
          Thread.sleep(SLEEPTIME);
        }
        catch (InterruptedException e)
        {
          // We don't care if sleep is cancelled, except to restart the ignorance.
        }
      }
      
      return exitcode;
    }
    catch (IOException e)
    {
      // Read errors give -1, the same value as a process that never finished.
      return -1;
    }
  }
  
}
