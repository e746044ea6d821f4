package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.etc.instancegenerator.InstanceGenerator;
import com.torrazo.etc.instancegenerator.VariationGenerator;
import com.torrazo.etc.util.RelativePath;
import com.torrazo.sopcmodel.extensions.IModuleProvideQipFiles;
import com.torrazo.sopcmodel.util.IModuleGenerateFromIPTB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Generates stub HDL and, if requested, a simulation model for a CusP
 * module used from SOPC Builder.
 */
public class CuspGeneratorV1 
  implements 
      IModuleGenerateHDL,
      IModuleGenerateFromIPTB,
      IModuleProvideQipFiles,
      ICuspModuleView
{
  /** Acceptable extensions for simgen output. */
  private static final String [] simgenExts = {".vo", ".vho"};
  
  /** The module we are operating in the context of. */
  private CuspModule module;
  /**
   * Set by setDestinationPaths; the stubs are written here.
   */
  private File hdlDir;
  private HDLLanguage simLanguage;
  private File simProject;

  public CuspGeneratorV1()
  {
  }
  
  public void initialise(CuspModule module)
  {
    this.module = module;
    // Clears any language from a previous module, so a simulation model is made only after a new
    // setSimulationOutput call.
    simLanguage = null;
  }

  public boolean isPersistent()
  {
    return false;
  }
  
  public void setDestinationPaths(File reportDir, File hdlDir)
  {
    this.hdlDir = hdlDir;
  }

  public void setGenerationLanguage(HDLLanguage language)
  {
  }
  
  public void generateHDL(String outputName, IMessageLogger logger,
      IQuartusSynthLink reporter)
  {
    // If we have not been called directly from Quartus (i.e. from SOPC
    // Builder), then generate the files needed for SOPC Builder to
    // interface with this cusp component.
    if (reporter == null)
      generateForSopcBuilder(outputName, logger);
  }

  /**
   * Generates files and simulation model, if needed, for SOPC Builder.
   * 
   * @param outputName the name to use to generate.
   * @param logger to output messages on.
   */
  private void generateForSopcBuilder(String outputName, IMessageLogger logger)
  {
    // If we have not been called from Quartus, then we must be being called
    // from SOPC Builder.  In this case, we mostly only need to generate stub
    // HDL, to allow SOPC Builder to generate and finish.
    generateSopcBuilderStubs(hdlDir, outputName, logger);
    
    // Remove simgen output from the output dir, as that output goes to the
    // sim directory.
    for (String ext: simgenExts)
    {
      File simgenFile = new File(hdlDir, outputName + ext);
      if (simgenFile.exists())
        simgenFile.delete();
    }
    
    // If a simulation model is required, go generate one by making sure we
    // have everything in place to run simgen.
    if ((simLanguage != null) && (simProject != null))
    {
      try
      {
        // Output goes into the directory holding the Quartus project.
        File projectDir = simProject.getParentFile();
        
        // Create a temporary directory to put the stubs and simgen output in,
        // below the project's db directory.
        File tempDir = new File(projectDir, "db" + File.separator + "sopc_sim");
        tempDir.mkdirs();
        generateSopcBuilderStubs(tempDir, outputName, logger);
       
        // Generate the simgen output.
        boolean inVhdl = simLanguage == HDLLanguage.VHDL;
        // Simulation output lands in the project directory, and every category is written there,
        // reports included.
        IGenerateCallbacks link = new SimpleGenerateCallbacks(projectDir);
        CuspGenerator.generateSimgenFileset(
            module, 
            outputName, 
            logger, 
            link, 
            inVhdl,
            tempDir);
        // generateSimgenFileset reports its own failures, leaving the model empty or missing.
        String modelName = outputName + (inVhdl ? ".vho" : ".vo");
        if (new File(projectDir, modelName).length() > 0)
          module.setSimgenOutput(projectDir, modelName);
      }
      catch (Exception e)
      {
        logger.receiveMessage(new ErrorMessage("Unable to generate simulation model for " + outputName));
      }
    }
  }
  
  /**
   * Generates stub top-level HDL suitable for use in a project being
   * compiled by SOPC Builder.
   * 
   * @param outputDir the directory to write files into.
   * @param outputName the name to use to generate.
   * @param logger to output messages on.
   */
  private void generateSopcBuilderStubs(
      File outputDir, 
      String outputName,
      IMessageLogger logger)
  {
    CuspElementClass elementClass = module.getCuspElementClass();
    // A variation wrapper is used only when there are no superset ports and there are parameter
    // statics; every other case instantiates the element directly.
    if ((elementClass.getSupersetPorts() == null) && 
        !elementClass.getParameterStatics().isEmpty())
    {
      // Generate the variation wrapper.
      VariationGenerator vg = new VariationGenerator(module);
      vg.generateHDL(outputDir, outputName, logger);
    }
    else
    {
      // Generate the wrapper that actually instantiates the element.  We
      // short-circuit the use of the element class name so that this works
      // whichever element class it is running on.
      InstanceGenerator ig = new InstanceGenerator(module, elementClass.getName(), true);
      ig.generateHDL(outputDir, outputName, logger);
    }
  }

  public List<String> getFilenamesForQip(String qipFilePath)
  {
    // We know the HDL we are linking to from SOPC Builder, so just return the
    // name of the stub HDL we will create.  Our source file is only added if
    // it lies below the qip file's directory.
    List<String> sopcbLinkFilenames = new ArrayList<String>(2);
    File qipDir = new File(qipFilePath).getParentFile();
    // A bare file name has no parent, so the current directory stands in.
    if (qipDir == null)
      qipDir = new File(".");
    File sourceFile = module.getCuspElementClass().getSourceFile();
    String relPath = RelativePath.generate(qipDir, sourceFile).replace(File.separatorChar, '/');
    // A source file outside the qip directory, whose relative path starts "../", is left out;
    // separators are turned to '/' first so this test works on every platform.
    if (!relPath.startsWith("../"))
      sopcbLinkFilenames.add(relPath);
    // Always lists the stub as .vhd, whatever language the stub uses.
    sopcbLinkFilenames.add(module.getName() + ".vhd");

    return sopcbLinkFilenames;
  }
  
  public boolean cancelGeneration()
  {
    return false;
  }

  public void setFilesToGenerate(Collection<EIPTBFileType> selectedFiles)
  {
  }

  public void setQuartusProject(File project)
  {
    simProject = project;
  }

  public void setQuartusRootdir(File rootDir)
  {
  }

  public void setSimulationOutput(boolean genModel, HDLLanguage language)
  {
    // Turning the model off clears the language, which disables simulation in
    // generateForSopcBuilder.
    simLanguage = genModel ? language : null;
  }

  /**
   * A very simple callback class that does nothing but vends output streams.
   */
  private static final class SimpleGenerateCallbacks
    implements IGenerateCallbacks 
  {
    private final File outputDir;
    
    public SimpleGenerateCallbacks(File theOutputDir) 
    {
      outputDir = theOutputDir;
    }

    public OutputStream getOutputStream(
        String leafName, 
        FileType type,
        FileCategory category)
      throws IOException 
    {
      return new FileOutputStream(new File(outputDir, leafName));
    }

    public void registerFiles(Collection<File> files)
    {
    }

    public void registerName(
        String hdlName, 
        String inst, 
        File file,
        int line)
    {
    }

    public IInstantiationInfo triggerChildInstantiation(
        IModule module, 
        FileType language)
    {
      // Children get no instantiation info; callers must handle null.
      return null;
    }
  }
}
