package com.torrazo.etc.entitywiring;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.etcprivate.IGetCreatedFiles;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Simple callbacks implementation that writes the files to disk
 *
 * Instantiations of module elements are done based on reflection of the class and any 
 * parameters found through {@link IParameterStatics}.  This can be preempted with either 
 * {@link IGetFixedHdlName} or an {@link IQuartusSynthLink} instance.
 *
 */
public class FileBasedGenerateCallbacks implements IGenerateCallbacks,IGetCreatedFiles
{
	/** Instantiation information implementation
	 */
	public static class InstInfo implements IInstantiationInfo
	{
		/** Instance creation 
		 * @param childName
		 * @param module
		 */
		public InstInfo(String childName,IModule module) {
			this.name = childName;
			this.module = module;
		}
		private String name;
		private IModule module;

		public String getChildModuleName() {
			return name;
		}

		/**
		 * Builds the generic/parameter map for the child instance from the element class's
		 * parameter statics; parameters without an HDL presence extension, or not present on the
		 * child HDL, are left out.
		 */
		public Map<String,String> getChildHdlParameters() {

			Collection<IParameterStatics<?>> params = module.getElementClass().getParameterStatics();
			if(params.isEmpty()) return Collections.emptyMap();

			// Output order follows the order of the parameter statics, so the generated
			// instantiation lists generics in a stable order.
			Map<String,String> hdlParams = new LinkedHashMap<String, String>();// LinkedHashMap gives us "iteration in key-insertion order"
			
			for(IParameterStatics<?> param : params)
			{
				IParameterHDLPresence hdlPresence = param.getExtension(IParameterHDLPresence.class);
				boolean onHdl = hdlPresence!=null && hdlPresence.isExistsOnChildHdl();
				if(!onHdl) continue;
				
				// Values are quoted by default; only a known VHDL generic type that reports itself
				// unquoted turns quoting off. For example, value abc becomes "abc" when quoted.
				boolean quoted = true;
				
				IParameterHDLType paramType = param.getExtension(IParameterHDLType.class);
				if(paramType!=null)
				{
					IParameterHDLType.VHDLGenericType vhdlType = paramType.getParameterHDLType();
					if(vhdlType!=null)
						quoted = vhdlType.isQuotedType();
				}
				
				String paramName = param.getName();
				String value = module.getValueString(paramName);
				if(quoted)
					value = '"'+value+'"'; // TODO - More escaping here sometime
				
				hdlParams.put(paramName, value);
			}
			
			return hdlParams;
		}
	}

	/**
	 * The fixed HDL name extension takes precedence over the base link; without either, the
	 * element class name is used as the child name.
	 */
	public IInstantiationInfo triggerChildInstantiation(IModule module,FileType language) 
	{
		String childName = null;
		
		// We use this in preferencce to a [non-]existant base implementation
		IGetFixedHdlName fixedNameExt = module.getExtension(IGetFixedHdlName.class);
		if(fixedNameExt!=null)
		{
			childName = fixedNameExt.getFixedHdlName();
			// The base is still told about the child even when a fixed name wins, so its own
			// bookkeeping stays complete.
			if(base!=null)
				base.getChildTypeName(module); // notify the base of the child; the returned name is not used
		}
		
		// Also reached when the fixed name extension returns null, falling back to the base or
		// class name.
		if(childName==null)
		{
			if(base!=null)
				childName = base.getChildTypeName(module);
			else
				childName = module.getElementClass().getName(); // No basename... so we just reuse the class name!
		}
		
		return new InstInfo(childName,module);
	}

	/**
	 * Files are kept locally for getRegisteredFiles and then forwarded to the base when one
	 * exists.
	 */
	public void registerFiles(Collection<File> name) {
		
		registeredFiles.addAll(name);
		
		if(base != null)
			base.registerFiles(name);
	}
	
	public void registerName(String hdlName,String instName,File file,int line) {
		
		if(base!=null)
			base.registerName(hdlName, instName, file, line);
		
	}
	
	/**
	 * FILESET output goes under the HDL directory and everything else under the report directory.
	 * Only streams with a non-null type are recorded as created files, and they are recorded under
	 * their final name even when written to a temporary file.
	 */
	public OutputStream getOutputStream(String leafName, FileType type, FileCategory category) throws IOException 
	{
		File dir = (category==FileCategory.FILESET ? hdlDir : reportDir);
		File file = new File(dir,leafName);
		if(type!=null) {
			createdFiles.put(file, type);
		}
		// For example, with output name top, a FILESET stream for top.vhd is actually written to
		// top.vhd.tmp until flush renames it.
		if(category==FileCategory.FILESET && leafName.equals(outputLeaf))
		{
			// The output leaf is written to a temp file; flush() moves it into place
			file = new File(dir,leafName+DOT_TMP);
		}
		// Parent directories are created first so leaf names containing subdirectories can be
		// opened.
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}
	
	private Map<File,FileType> createdFiles = new LinkedHashMap<File, FileType>();
	private List<File> registeredFiles = new ArrayList<File>();
	
	private IQuartusSynthLink base;
	private File reportDir,hdlDir;
	private String outputLeaf;
	private static final String DOT_VHD = ".vhd", DOT_TMP = ".tmp";
	
	/** Initialize the callback.
	 * <p>
	 * There is no base implementation or connection point interface provided in 
	 * this case.  Child instantiations will be derived on the basis of the element 
	 * class name.
	 * @param reportDir the location where the report file should go
	 * @param outputName the output name for the file (without ".vhd").
	 */
	public FileBasedGenerateCallbacks(File reportDir,String outputName)
	{
		this(null, reportDir, new File(reportDir,"hdl"), outputName);
	}
	
	/** Initialize the callback.
	 * @param base instance implementing IQuartusSynthLink -  may be null
	 * @param reportDir the location where the report file should go
	 * @param hdlDir the location for the hdl output files during generation
	 * @param outputName the output name for the file (without ".vhd").
	 */
	public FileBasedGenerateCallbacks(IQuartusSynthLink base,File reportDir,File hdlDir,String outputName)
	{
		this.base = base;
		this.reportDir = reportDir;
		this.hdlDir = hdlDir;
		// The stored leaf always carries the .vhd suffix, so outputName must be given without it.
		outputLeaf = outputName+DOT_VHD;
		File machineFile = new File(hdlDir,outputLeaf);
		// Any previous output file is removed up front, so a stale result from an earlier run is
		// not left behind if generation stops before flush.
		machineFile.delete();
	}
	/**
	 * Moves the temporary output file ([filename]{@link #DOT_TMP}) into place
	 * as the output file.
	 */
	public void flush() 
	{
		File machineFile = new File(hdlDir,outputLeaf);
		File newMachineFile = new File(hdlDir,outputLeaf+DOT_TMP);
		newMachineFile.renameTo(machineFile);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.entityinterfaces.etcprivate.IGetCreatedFiles#getCreatedFiles()
	 */
	public Map<File, FileType> getCreatedFiles() {
		return Collections.unmodifiableMap(createdFiles);
	}
	
	/* (non-Javadoc)
	 * @see com.torrazo.entityinterfaces.etcprivate.IGetCreatedFiles#getRegisteredFiles()
	 */
	public List<File> getRegisteredFiles() {
		return Collections.unmodifiableList(registeredFiles);
	}

}
