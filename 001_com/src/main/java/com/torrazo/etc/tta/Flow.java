package com.torrazo.etc.tta;

import antlr.ANTLRException;
import antlr.RecognitionException;

import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.parse.AsmParser;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_Testbench;
import com.torrazo.etc.tta.parse.TTAAsmGrammar_TraceRewrite;
import com.torrazo.etc.tta.parse.TTAAsmLexer;
import com.torrazo.etc.tta.svg.IMachine_SVG;
import com.torrazo.etc.tta.svg.IMachine_SVG_DOM;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Flow performs a complete TTA machine build from assembler source files to
 * VHDL output. It can also generate output files to be compiled by other
 * tools such as ModelSim and Quartus. 
 * 
 * A software simulation of the machine can also be run as part of the flow.
 */
public class Flow {

  // these names required by all build/simulate scripts
  public final static String BASE_PROGRAM_FILE_NAME_MIF   = ".mif";
  public final static String BASE_PROGRAM_FILE_NAME_HEX   = ".hex";  
  public final static String BASE_PROGRAM_FILE_NAME_TRACE = ".trace";
  public final static String BASE_PROGRAM_FILE_NAME_CSIM = "_csim.c";
  public final static String BASE_PROGRAM_FILE_NAME_LABELS = ".labels";
  public final static String COMPONENT_SETUP_SUFFIX = "_setup.tcl";
  public final static String QUARTUS_TCL = "build_quartus.tcl";
  public final static String MSIM_DO = "build_msim.do";
  public final static String MSIM_SYSC_DO = "build_msim_sysc.do";
  public final static String VHDL_SUFFIX_1 = ".vhdl";
  public final static String VHDL_SUFFIX_2 = ".vhd";
  public final static String VERILOG_SUFFIX_1 = ".v";
  public final static String VERILOG_SUFFIX_2 = ".vqm";

  /**
   * writes the encoded program files as part of a hardware build.
   */
  private boolean outputMIF(MachineConstructor mc, Program p, File workingDir){
    
    try{
      mc.writeProgram(p, workingDir);
    }catch(IOException e){
      _log.severe("Problem writing encoded program file: "+e);
      return false;
    }
    return true;
  }
  /**
   * Output SVG and HTML description of processor
   * generates DOM-based SVG and close-to-compliant html
   */
  private boolean outputSVG_DOM(Program p, File workingDir, String machineName){
    String svgFileName = machineName+"_dom.svg";
    String htmlFileName = machineName+"_dom.html";
    
    try{
      File svgFile = new File(workingDir, svgFileName);
      svgFile.delete();
      svgFile.createNewFile();
      
      // writes the SVG xml file
      DataOutputStream dos = new DataOutputStream(new FileOutputStream(svgFile));
      IMachine_SVG_DOM svgm = (IMachine_SVG_DOM)p.getMachine().getAdapter(IMachine_SVG_DOM.class);
      Document d = svgm.getDocument();
      Element svgDOM = d.getDocumentElement();
      DOMSource domSource = new DOMSource(svgDOM);        
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      StreamResult streamResult = new StreamResult(dos);

      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(domSource, streamResult);
      
      // Width and height must be plain integers on the root element, e.g. "800"; a unit such as
      // "800px" throws NumberFormatException, which no catch block here handles.
      int BBwidth = Integer.parseInt(svgDOM.getAttribute("width"));
      int BBheight = Integer.parseInt(svgDOM.getAttribute("height"));
      
      _log.fine("Now writing description of machine to "+htmlFileName+" and "+svgFileName);
  
      // writes wrapper html enclosing the SVG image
      File htmlFile = new File(workingDir, htmlFileName);
      htmlFile.delete();
      htmlFile.createNewFile();
      PrintStream htmlWriter = new PrintStream(new FileOutputStream(htmlFile));

      htmlWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      htmlWriter.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
      htmlWriter.println(" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
      htmlWriter.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
      htmlWriter.println("  <head>");
      htmlWriter.println("\t<title>"+machineName+"</title>");
      htmlWriter.println("  </head>");
      htmlWriter.println("  <body>");
      htmlWriter.println("\t<p>"+machineName+"</p>");
      htmlWriter.println("\t<p>see <A HREF=\"http://www.adobe.com/svg/main.html\">http://www.adobe.com/svg/main.html</A> for plugin viewer</p>");
      htmlWriter.println("\t<p>");
      htmlWriter.println("\t  <object type=\"image/svg+xml\"");
      htmlWriter.println("\t   data=\""+svgFileName+"\" width=\""+BBwidth+"\" height=\""+BBheight+"\">");
      htmlWriter.println("\t  </object><br />");
      htmlWriter.println("\t</p>");
      htmlWriter.println("  </body>");
      htmlWriter.println("</html>");
      htmlWriter.close();
      
    } catch (TransformerConfigurationException e) {
      _log.severe("Problem writing SVG program file (XML output configuration): " + e);
      return false;
    } catch (TransformerException e) {
      _log.severe("Problem writing SVG program file (XML translation): " + e);
      return false;
    } catch(IOException e){
      _log.severe("Problem writing SVG program file (IO): " + e);
      return false;
    }
    
    return true;
  }
  
  /**
   * Output SVG and HTML description of processor
   */
  private boolean outputSVG(Program p, File workingDir, String machineName){
    String svgFileName = machineName+".svg";
    String htmlFileName = machineName+".html";
    
    try{
      _log.fine("Now writing description of machine to "+htmlFileName+" and "+svgFileName);

      // writes wrapper html enclosing the SVG image
      File htmlFile = new File(workingDir, htmlFileName);
      htmlFile.delete();
      htmlFile.createNewFile();
      PrintStream htmlWriter = new PrintStream(new FileOutputStream(htmlFile));

      htmlWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      htmlWriter.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
      htmlWriter.println(" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
      htmlWriter.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
      htmlWriter.println("  <head>");
      htmlWriter.println("\t<title>"+machineName+"</title>");
      htmlWriter.println("  </head>");
      htmlWriter.println("  <body>");
      htmlWriter.println("\t<p>"+machineName);
      htmlWriter.println("\t<p>see http://www.adobe.com/svg/main.html for plugin viewer");
      htmlWriter.println("\t<p>");
      htmlWriter.println("\t  <object type=\"image/svg+xml\"");
      // Unlike the DOM variant, this wrapper uses a fixed 4550 by 550 viewport whatever the
      // machine's real drawing size.
      htmlWriter.println("\t   data=\""+svgFileName+"\" width=\"4550\" height=\"550\">");
      htmlWriter.println("\t  </object><br />");
      htmlWriter.println("\t</p>");
      htmlWriter.println("  </body>");
      htmlWriter.println("</html>");
      htmlWriter.close();
      
      // writes the SVG xml file
      File svgFile = new File(workingDir, svgFileName);
      svgFile.delete();
      svgFile.createNewFile();
      IMachine_SVG svgm = (IMachine_SVG)p.getMachine().getAdapter(IMachine_SVG.class);
      svgm.writeSVG(new PrintStream(new FileOutputStream(svgFile)));
    }catch(IOException e){
      _log.severe("Problem writing SVG program file: "+e);
      return false;
    }
    
    return true;
  }
  

  private boolean _writeMachineDef(Program p, File workingDir, String machineName){
    boolean success = true;
    String machineDefName = machineName+".asm.def";
    File machineDefFile = new File(workingDir, machineDefName);
    try{
      _log.fine("Now writing machine definition to "+machineDefFile);
      machineDefFile.delete();
      machineDefFile.createNewFile();
      
      IMachine m = p.getMachine();
      String instantiation = m.getInstantiation();            
      FileWriter writer = new FileWriter(machineDefFile);
	    writer.write(instantiation);
      writer.close();
      
      _log.fine("Finished writing machine definition ");
    }catch(IOException e){
      _log.severe("Problem writing VHDL file: "+e);
      success = false;
    }
    return success;
  }
  
  /**
   * Flow information : recent build outputs
   * willl be a list of files processed by the build
   * they are usually named relative to the working directory where the
   * build was run.
   */
  private String[] _files;

  
  /**
   * writes output .vhdl file as part of a hardware build.
   * (text file containing full machine description and program storage as vhdl code)
   */
  private boolean outputVHDL(MachineConstructor mc,Program p, File workingDir, String machineName){
    String machineFileName = machineName+".vhd";
    boolean success = true;
    String[] resources = null;
    File machineFile = new File(workingDir, machineFileName);
    try{   
      _log.fine("Now writing VHDL for machine to " + machineFile);
      machineFile.delete();
      machineFile.createNewFile();
      FileOutputStream machFile=new FileOutputStream(machineFile);
      resources = mc.writeVHDL(p, machineName, machFile);
      machFile.flush();
      machFile.close();
    }catch(IOException e){
      _log.severe("Problem writing VHDL file: "+e);
      success = false;
    }
    // Resources stay null when the VHDL write threw before writeVHDL returned, and nothing else in
    // the build can go on without that list, so the method stops here and leaves _files unchanged
    // from the previous run.
    if (resources == null) return false;
    
    
    /* Process list of files from VHDL writer */
    Collection<String> files = new LinkedList<String>();
    for(int i=0; i<resources.length; i++){
      String resource = resources[i];
      // resources have form "package.name/file.txt".
      // non-packaged files have no "/" character
      String[] packageAndFile = resource.split("/");
      // A resource is treated as packaged only when the split gives exactly two parts; with no "/"
      // or with more than one "/" it is listed unchanged, e.g. "a.b/c.vhd" is packaged but
      // "x/y/z.vhd" is not.
      if(packageAndFile.length != 2){
        // non-packaged -> use as-is
        files.add(resource);
      }else{ // packaged
        String packageName = packageAndFile[0];
        String fileName = packageAndFile[1];
        // Package dots become path separators for the class loader, e.g. "com.x/f.vhd" becomes the
        // resource "com/x/f.vhd", which is then extracted into the working directory as plain
        // "f.vhd".
        String resourceName = packageName.replace('.', '/')+'/'+fileName;
        
        // check to see if the file lives in the .jar
        InputStream istream = getClass().getClassLoader().getResourceAsStream(resourceName);
        // A resource missing from the class path is still listed under its original "package/file"
        // name, so the scripts will point at a file that may not exist in the working directory.
        if(istream == null){
          // not on the class path: use the resource name as-is
          files.add(resource);
        }else{
          try{
            extractResourceIntoFile(resourceName, workingDir, fileName);
            files.add(fileName);
          }catch(IOException e){
            _log.severe("Problem writing VHDL file " + fileName + ": " + e);
            success = false;
          }
        }
      }
    }

    
    // The machine VHDL is added after the library and resource files, so the ModelSim scripts
    // compile its dependencies first.
    files.add(machineFileName);
      
    TTAAsmGrammar_Testbench testbench_walker = new TTAAsmGrammar_Testbench();
    testbench_walker.setProgram(p);
    // A recognition error from the testbench walker is ignored; the scripts are then written with
    // whatever entity and file name the walker holds, and a null entity falls back to
    // "<machine>_tb" in writeModelsim.
    try{testbench_walker.file(p.getParseAST());}catch(RecognitionException e){}
    
    try{
      writeQuartusAndMsim(workingDir, files, machineName, testbench_walker.getEntity(), testbench_walker.getFilename());
    }
    catch (IOException e) {
      _log.severe("Problem writing TCL files: " + e);
      success = false;
    }

    _addProgramFiles(p,machineName, files);
    // This name must match the setup script written by writeQuartusAndMsim.
    files.add(machineName+"_setup.tcl");

    // _files is replaced as a whole and only when the resource list was obtained, so a partly
    // failed build can still publish a list that names files not written.
    _files = files.toArray(new String[files.size()]);
    return success;
  }

  
  // add .hex, .mif and .trace file names for the base overlay of each sub-program
  private void _addProgramFiles(Program p, String machineName, Collection<String> files){
    String[] subProgramNames = p.getMachine().getSubPrograms();
    for(int i=0; i<subProgramNames.length;i++){
      String subProgramName = subProgramNames[i];
      String[] overlayArray = p.getOverlays(subProgramName);                
      // A sub-program with no overlays adds no program files; only the first overlay, the base
      // one, is listed.
      if(overlayArray.length > 0){
        // first overlay is the base overlay
        String overlay = overlayArray[0];
        files.add(machineName+ "_" + subProgramName +'_'+overlay+ ".hex");
        files.add(machineName+ "_" + subProgramName +'_'+overlay+ ".mif");
        files.add(machineName+ "_" + subProgramName +'_'+overlay+ ".trace");
      }
    }
  }
  
  private void writeQuartusAndMsim(File workingDir, Collection<String> files, String machineName, String tbEntity, String tbFilename) throws IOException {
    //  Write scripts required by the shell script
    TtaProperties props = TtaProperties.getTtaProperties();
    boolean doModelsim = props.getYesNo("createModelsimDo");
    // The ModelSim scripts reference the design files through an up-and-down
    // path ("../<working dir name>/") unless the working directory is "." or "..".
    String workingDirLastPart = workingDir.getName();
    // A working directory named "." or ".." gets no prefix, so its files are referenced as bare
    // names; any other name becomes "../<name>/", which assumes the scripts run from a sibling
    // directory of the working directory.
    String upAndDownPrefix = workingDirLastPart.equals("..") || workingDirLastPart.equals(".")
                             ? ""
                             : ("../" + workingDirLastPart + "/");
    String sopc_setup_script = machineName+"_setup.tcl";
    
    //  Write scripts to generate a Quartus project script (and its required options)
    _log.fine("Creating build machine as Quartus Project script: " + QUARTUS_TCL);
    File quartusFile = new File(workingDir, QUARTUS_TCL);
    quartusFile.delete();
    PrintWriter qw = new PrintWriter(new FileWriter(quartusFile));
       
    if(doModelsim){  
      _log.fine("Creating standalone machine ModelSim simulation script: " + MSIM_DO);
      writeModelsim(new File(workingDir, MSIM_DO), files, upAndDownPrefix, machineName, null, null);
      
      
      _log.fine("Creating System C ModelSim testbench script: " + MSIM_SYSC_DO);
      writeModelsim(new File(workingDir, MSIM_SYSC_DO), files, upAndDownPrefix, machineName, tbEntity, tbFilename);
    }
    
    //  Create files to import a set of design files into SOPC builder.
    _log.fine("Creating script to setup files for SOPC builder: " + sopc_setup_script);   
    File quartusSetupFile = new File(workingDir, sopc_setup_script);
    quartusSetupFile.delete();
    PrintWriter q_setup = new PrintWriter(new FileWriter(quartusSetupFile));
    //  Write headers to Quartus TCL scripts generated.
    qw.println("package require ::quartus::project");
    qw.println("package require ::quartus::flow");
    qw.println("package require ::quartus::misc");
    String qFamily = props.getFamilyNameQuartus();
    qw.println("project_new -overwrite -family " + qFamily +" "+ machineName);


    qw.println("set_global_assignment -name VHDL_FILE $env(QUARTUS_ROOTDIR)/libraries/vhdl/altera_mf/altera_mf_components.vhd");
    
    qw.println("set_global_assignment -name SAVE_DISK_SPACE OFF");     

    // optional timing and device assignments taken from the properties file
    String fmax = props.getProperty("fmax_mhz");
    if (fmax != null) qw.println("set_global_assignment -name FMAX_REQUIREMENT \""+fmax+ " MHz\"");
    String device = props.getProperty("device");
    if (device != null) qw.println("set_global_assignment -name DEVICE "+ device);
    String filter = props.getProperty("device_filter_speed_grade");
    if (filter != null) qw.println("set_global_assignment -name DEVICE_FILTER_SPEED_GRADE "+ filter);
    qw.println("set_global_assignment -name SPEED_DISK_USAGE_TRADEOFF SMART");
    q_setup.println("set_global_assignment -name VHDL_FILE $env(QUARTUS_ROOTDIR)/libraries/vhdl/altera_mf/altera_mf_components.vhd");

    //  Write out the file names to the Quartus TCL script.
    Iterator<String> i = files.iterator();
    while(i.hasNext()) {
      String file = i.next();
      String fileNameLower = file.toLowerCase();
      // The suffix is checked in lower case, so "TOP.VHD" is still taken as VHDL; files of any
      // other type are left out of the scripts.
      if (fileNameLower.endsWith(VHDL_SUFFIX_1) || fileNameLower.endsWith(VHDL_SUFFIX_2)) {
        qw.println("set_global_assignment -name \"VHDL_FILE\" " + file);
        q_setup.println("set_global_assignment -name \"VHDL_FILE\" " + file);
      }
      else if (fileNameLower.endsWith(VERILOG_SUFFIX_1) || fileNameLower.endsWith(VERILOG_SUFFIX_2)) {
        qw.println("set_global_assignment -name \"VQM_FILE\" " + file);
        q_setup.println("set_global_assignment -name \"VQM_FILE\" " + file);
      }
    }
    
    String quartusFlowMode  = props.getProperty("quartusFlow");
    if ("compile".equals(quartusFlowMode)) {
      qw.println("execute_flow -compile");
    } else if ("vqm".equals(quartusFlowMode)) {
      qw.println("execute_module -tool map");
      qw.println("execute_flow -vqm_writer");
    } else {
      String errorMessage = "Unrecognised value for property quartusFlow: "+quartusFlowMode;
      _log.severe(errorMessage);
      // Any quartusFlow value other than "compile" or "vqm", including a missing property, aborts
      // the build with an Error rather than a false result, and leaves both script files open and
      // partly written.
      throw new Error(errorMessage);
    }
    qw.close();

    q_setup.close();
  }
  
  /*  
   * Write the Modelsim TCL script to perform compilation and
   * simulation of the TTA machine created.
   */
  private void writeModelsim(File outFile, Collection<String> files, String upAndDownPrefix, String machineName,
                             String tbEntity, String tbFile) throws IOException {
    outFile.delete();
    PrintWriter mw = new PrintWriter(new FileWriter(outFile));
    
    //  Write out the header into the file. Define all libraries and
    //  provide the necessary mappings
    mw.println("if [file exists work] {" );
    mw.println("  vdel -all" );
    mw.println("}" );
    mw.println("vlib work" );
    mw.println("vlib stratix" );
    mw.println("vlib cyclone" );
    mw.println("vlib stratixii" );
    mw.println("vlib cycloneii" );
    mw.println("vmap work work" );
    mw.println("vmap lpm work" );
    mw.println("vmap altera_mf work" );
    mw.println("vmap stratix stratix" );
    mw.println("vmap cyclone cyclone" );
    mw.println("vmap stratixii stratixii" );
    mw.println("vmap cycloneii cycloneii" );
    
    //  Write out the libraries to the TCL script.
    mw.println("vcom -93 -work work  $env(QUARTUS_ROOTDIR)/eda/sim_lib/altera_mf_components.vhd");
    mw.println("vcom -93 -work work  $env(QUARTUS_ROOTDIR)/eda/sim_lib/altera_mf.vhd");
    mw.println("vcom -93 -work work  $env(QUARTUS_ROOTDIR)/eda/sim_lib/220pack.vhd");
    mw.println("vcom -93 -work work  $env(QUARTUS_ROOTDIR)/eda/sim_lib/220model.vhd");
    mw.println("vcom -93 -work stratix  $env(QUARTUS_ROOTDIR)/eda/sim_lib/stratix_atoms.vhd");
    mw.println("vcom -93 -work stratix  $env(QUARTUS_ROOTDIR)/eda/sim_lib/stratix_components.vhd");
    mw.println("vcom -93 -work cycloneii  $env(QUARTUS_ROOTDIR)/eda/sim_lib/cycloneii_atoms.vhd");
    mw.println("vcom -93 -work cycloneii  $env(QUARTUS_ROOTDIR)/eda/sim_lib/cycloneii_components.vhd");

    //  Compile in the required VHDL files to the script
    Iterator<String> i = files.iterator();
    while(i.hasNext()) {
      String fileName = i.next();
      String fileNameLower = fileName.toLowerCase();
      if (fileNameLower.endsWith(VHDL_SUFFIX_1) || fileNameLower.endsWith(VHDL_SUFFIX_2)) mw.println("vcom -93 -work work  " + upAndDownPrefix + fileName);
      else if (fileNameLower.endsWith(VERILOG_SUFFIX_1) || fileNameLower.endsWith(VERILOG_SUFFIX_2)) mw.println("vlog -93 -work work  " + upAndDownPrefix + fileName);
    }
    
    //  Compile in the SystemC code if a reference to it was passed into this flow
    if(tbFile !=null && tbFile.length() >0){
      // A test bench name with no separator is taken to lie one directory up, next to the working
      // directory; otherwise Windows separators become "/" for the Tcl script.
      if(tbFile.indexOf(File.separatorChar) < 0) tbFile ="../"+tbFile;
      else if(File.separatorChar != '/') tbFile = tbFile.replace(File.separatorChar,'/');
      mw.println("sccom -work work -g -I$env(QUARTUS_ROOTDIR)/cusp/include "+ tbFile);
      mw.println("sccom -link");
    }

    // Write the command to running the simulation to the TCL script.
    if (tbEntity == null) tbEntity = machineName+"_tb";
    mw.println("vsim work." + tbEntity);
    
    mw.close();
  }

  private void extractResourceIntoFile(String resourceName, File workingDir, String file) throws IOException {
    InputStream istream = getClass().getClassLoader().getResourceAsStream(resourceName);
    _log.fine("Extracting file " + resourceName + " into " + file + " in " + workingDir);

    //  Create streams ready to dump the file contents
    BufferedInputStream ir = new BufferedInputStream(istream);
    File dest = new File(workingDir, file);
    // Any older file of the same name is replaced, so a locally edited copy in the working
    // directory is overwritten.
    if (dest.exists()) dest.delete();
    FileOutputStream ow = null;
    dest.createNewFile();
    ow = new FileOutputStream(dest);

    //  Dump the file by reading in and writing out
    byte[] buf = new byte[60000];
    int bytesRead;
    // Copying continues until end of stream, so resources of any size are handled; the 60000-byte
    // buffer only sets the chunk size.
    while ((bytesRead = ir.read(buf, 0, buf.length)) != -1) {
      ow.write(buf, 0, bytesRead);
    }

    //  Close the file streams, leaving the file ready for use
    ow.flush();
    ow.close();
    ir.close();
  }
  
  public static final String CSIM_EXT = ".csim_trace";
  public boolean traceRewrite(File workingDir, String traceFileName) {
    _log.fine("Invoked to translate VHDL short trace "+traceFileName+" into C style trace");
    TtaProperties.getTtaProperties();
    boolean success = true;
    
    File traceFile = new File(workingDir, traceFileName);

    try{
      BufferedReader r = new BufferedReader(new FileReader(traceFile));
      
      AsmParser parser = new AsmParser(new TTAAsmLexer(r), traceFile.getName());
      
      parser.shorttracefile();
      _log.fine("parsed VHDL trace file");
      
      // The C style trace is written next to the input with ".csim_trace" added, e.g. "p.trace"
      // gives "p.trace.csim_trace".
      File CSimTraceFile = new File(traceFile.getParentFile(), traceFile.getName() + CSIM_EXT);                  
      PrintWriter pw = new PrintWriter(new FileWriter(CSimTraceFile));
      _log.fine("writing CSIM style trace to "+CSimTraceFile.getName());                  
          
      TTAAsmGrammar_TraceRewrite g = new TTAAsmGrammar_TraceRewrite();
      g.setTracePrintWriter(pw);
      g.shorttracefile(parser.getAST());   
  
      pw.close();         
      _log.fine("finished translating trace "+CSimTraceFile.getName());
    }catch(IOException e){
      _log.severe("Problem reading file: "+e);
      success = false;          
    }catch(ANTLRException e){
      // A missing line break at the end of the trace is a common cause of this parse error, so the
      // log suggests it.
      _log.severe("Problem parsing file (maybe missing CR on last line ?): "+e);
      success = false;
    }
    
    return success;
  }
  
  
  
  private Logger _log = Logger.getLogger("com.torrazo.etc.tta");

  /**
   * Compiles a TTA assembly source file to produce an executable program.
   */
  public Program compile(File workingDir, File asmFile, String machineName, boolean autoSplitBBs){
    // The working directory is registered with the FileLocator before compiling, so files
    // referenced by the source can be found relative to it.
    FileLocator.getLocator().addDirectory(workingDir);
    _log.fine("Invoked to compile assembler source for machine "+ machineName +" from "+asmFile+" in directory "+workingDir);
    
    Program p = new Program();
    MachineConstructor mc = new MachineConstructor();
    boolean success = _compile(mc, p, workingDir, asmFile, machineName, autoSplitBBs);
    _log.fine("DONE compile");
    // Null means the compile failed; callers must check for it before using the program.
    return success ? p : null;
  }

  /**
   * Compiles and generates VHDL for a processor from given assembler source.
   * VHDL and other output files are generated in the computed working directory.
   */
  public boolean build(File workingDir, File asmFile, String machineName){
    boolean autoSplitBBs = true;
    return build(workingDir, asmFile, machineName, autoSplitBBs);
  }
  
  /**
   * The FileLocator registration and property load come before compiling, so both are ready when
   * the source is read.
   */
  public boolean build(File workingDir, File asmFile, String machineName, boolean autoSplitBBs){
    FileLocator.getLocator().addDirectory(workingDir);
    _log.fine("Invoked to build machine "+ machineName +" from "+asmFile+" in directory "+workingDir);
    TtaProperties.getTtaProperties();
    Program p = new Program();
    MachineConstructor mc = new MachineConstructor();
    boolean success = _compile(mc, p, workingDir, asmFile, machineName, autoSplitBBs);
    
    if(success)
      success = _output(mc, p, workingDir, asmFile, machineName);
        
    _log.fine("DONE build ");
    
    return success;
  }
  
  /**
   * Compiles, simulates and generates VHDL for a processor from given assembler source.
   * VHDL and other output files are generated in the computed working directory.
   */
  public boolean buildAndSim(File workingDir, File asmFile, String machineName){
    boolean autoSplitBBs = true;
    return buildAndSim(workingDir, asmFile, machineName, autoSplitBBs);
  }
  
  /**
   * Simulation runs only after compile and output both succeed, on a new MachineConstructor.
   */
  public boolean buildAndSim(File workingDir, File asmFile, String machineName, boolean autoSplitBBs){
    _log.fine("Invoked to build and simulate machine "+ machineName +" from "+asmFile+" in directory "+workingDir);
    TtaProperties.getTtaProperties();
    Program p = new Program();
    // Like build, this path adds the working directory to the FileLocator.
    FileLocator.getLocator().addDirectory(workingDir);
    MachineConstructor mc = new MachineConstructor();
    boolean success = _compile(mc, p, workingDir, asmFile, machineName, autoSplitBBs);
    
    if(success)
      success = _output(mc, p, workingDir, asmFile, machineName);           

    if(success)
      success = _simulate(p);
    
    _log.fine("DONE build & simulate");
    
    return success;
  }
  
  private boolean _compile(MachineConstructor mc, Program p, File workingDir, File asmFile, String machineName, boolean autoSplitBBs){
        
    _log.fine("Building machine "+ machineName +" from "+asmFile+" in directory "+workingDir);
    
    boolean success = true;
                
    Reader asmSourceReader = null;
    try {
      asmSourceReader = new FileReader(asmFile);
    } catch (FileNotFoundException e) {
      String errorMessage = "Unable to open input file '" + asmFile.getPath() + "'";
      _log.severe(errorMessage);
    }
    // A missing source file is logged and reported as false; every other step below assumes an
    // open reader.
    if (asmSourceReader == null) return false;

    mc.buildMachine(p, asmSourceReader, asmFile.getName(), autoSplitBBs);

    try {
      asmSourceReader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    // The name is set after buildMachine, so it takes precedence over any name the machine got
    // while being built.
    p.getMachine().setName(machineName);
    
    _log.fine("encoding the program");
    mc.encodeProgram(p);    
    
    // Only a missing source file makes this false; buildMachine and encodeProgram return nothing
    // here, so their problems are not seen at this point.
    return success;        
  }
  
  private boolean _output(MachineConstructor mc, Program p, File workingDir, File asmFile, String machineName){

    boolean success = true;
        
    // The &= form runs every output step even after an earlier one fails, so as many files as
    // possible are written and the result is false if any step failed.
    success &= outputMIF(mc, p, workingDir);
    
    success &= outputVHDL(mc, p, workingDir, machineName);

    TtaProperties props = TtaProperties.getTtaProperties();
    // SVG results do not count toward success; a failed diagram never fails the build.
    if (props.getYesNo("createSVG")) {
      outputSVG(p, workingDir, machineName);
      outputSVG_DOM(p, workingDir, machineName);
    }

    success &= _writeMachineDef(p, workingDir, machineName);              
    
    return success;
  }
  
  private boolean _simulate(Program p){
    _log.fine("Simulating Machine");     
    MachineConstructor mc = new MachineConstructor();
    // The second argument is passed as true for every simulation started from this flow.
    boolean success = mc.simulateFunctional(p, true);
    return success;
  }

  /**
   * A thread dedicated to translating output from an external program to another
   * output stream as is being produced.
   */
  public class StreamWatcher extends Thread {
    private InputStreamReader _ir;
    private BufferedWriter _or;
    private char[] _inBuf;
    private boolean _running;
    
    /**
     * _running is never set in the code shown, so this always reports false.
     */
    public boolean isProcessRunning() { return _running; }
    
    public StreamWatcher(InputStream in, OutputStream out) {
      _ir = new InputStreamReader(in);
      _or = new BufferedWriter(new OutputStreamWriter(out));
      _inBuf = new char[1024];
    }
    
    @Override
    public void run() {
      try {
        int charsInOut;
        // The stream is copied until end of stream, with a flush after each chunk so output
        // appears as the external program produces it.
        while ((charsInOut = _ir.read(_inBuf, 0, _inBuf.length)) != -1) {
          _or.write(_inBuf, 0, charsInOut);
          _or.flush();
        }
      } catch (IOException e) {
        //  Assume the stream has been closed so stop writing
      }
    }
  }

  /**
   * Public accessor method to view the generated files: beware this is not persistent as it is 
   * replaced with each build run.
   * @return a list of the recently generated files: these are file names relative to the build dir
   */
  public String[] getFiles() {
    return _files;
  }
}
