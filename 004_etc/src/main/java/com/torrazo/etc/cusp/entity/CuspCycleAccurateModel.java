package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetCycleAccurateSystemCModel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class takes the Algorithmic class and outputs the
 * cycle accurate model.
 */
class CuspCycleAccurateModel
implements IModuleGetCycleAccurateSystemCModel, ICuspModuleView
{

	private CuspModule module;
	
    // Stores change count of the module for which the model was last
    // generated. Starts at -1 so the first request builds the model.
    private int fmChangeCount = -1;
    private List<IMessage> errors = Collections.emptyList();
    private List<String> headers = Collections.emptyList();
    private String body;	

	/**
	 * Create the model for the output of system C files
	 */
	public CuspCycleAccurateModel()
	{
		// nothing to do
	}
	
	/*
	 * Attach this view to the module it describes.
	 */
	public void initialise(CuspModule module)
	{
		this.module = module;
	}
	
	/**
	 * Checks whether the element class of the module provides
	 * a cycle model
	 *
	 * @return true if the system C generated in this model
	 * is cycle accurate.
	 */
	public boolean hasCycleAccurateSystemCModel()
	{
		// Decided by a flag on the element class, not by whether generation succeeds.
		return module.getCuspElementClass().
			isFlagSet(EClassFlag.PROVIDE_CYCLE_MODEL);
	}


    /**
     * Using the system C sink, write out the C++ code.
     *
     * @param os where to write the model to.
     * @param logger receives the messages from generating the model,
     *        may be null
     */
	public void generateSystemC(OutputStream os, IMessageLogger logger)
	{
		// The model is rebuilt first if the module changed since the last build.
		makeModel();
		PrintWriter pw = new PrintWriter(os);
		pw.append(body);
		pw.flush();
		// Messages are still captured when the logger is null; they just go unreported.
		if (logger!=null)
		    for (IMessage message : errors)
		        logger.receiveMessage(message);
	}


	/**
	 * Get a list of additional headers 
	 * (i.e. things to link the file with)
	 *
	 * @return a list of headers 
	 */
	public List<String> getHeaders()
	{
		makeModel();
		return headers;
	}


	/**
	 * Returns the system C class name for the top levle class
	 * of the model on this instance of the module.
	 *
	 * @return class name
	 */
	public String getSystemCClassName()
	{
		return module.getElementClass().getName()+"_ccycle";
	}


	private void makeModel()
	{
	    // The cached body, headers and errors are reused while the change count is unchanged.
	    if (fmChangeCount == module.getChangeCount())
	        return;
	    fmChangeCount = module.getChangeCount();
	    
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		CapturingLogger logger = new CapturingLogger();
		String outputName = module.getName();
		String modelName = outputName + ".csim_cycle.cpp";

		// Only the output named modelName is kept. Every other generated file goes to the
		// discarding sink.
		IGenerateCallbacks link = new CycleModelLink(modelName, os);
		module.internalRunFlow(outputName, false, logger, link);

		byte[] bytes = os.toByteArray();

		StringBuffer sb = new StringBuffer(bytes.length);
		List<String> hl = new ArrayList<String>();

		InputStream is = null;
		try
		{
			is = new ByteArrayInputStream(bytes);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;
			// Matches, for example, `#include <systemc.h>` and captures "systemc.h".
			Pattern includePattern =
				Pattern.compile(" *#include +[<\"]([^>\"]+)[>\"] *");
			while((line = in.readLine()) != null)
			{
				String trimLine = line.trim();
				if (trimLine.startsWith("#"))
				{
					// Include lines are moved into the header list and left out of the body.
					Matcher matcher = includePattern.matcher(line);
					if (matcher.matches())
					{
						hl.add(matcher.group(1));
						continue;
					}
					else if (trimLine.startsWith("# "))
					{
						// Lines beginning "# " are dropped from the body.
						continue;
					}
				}

				// Empty lines are dropped; every kept line ends in "\n".
				if(line.length() > 0)
					sb.append(line).append("\n");
			}
		}
		catch(IOException e)
		{
			// A read failure is written into the body as a #error line rather than thrown.
			sb.append("#error Exception during processing: "+e.getMessage());
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		// All three fields are set together, after processing finishes.
		errors = logger.getErrors();
		body = sb.toString();
		headers = hl;
	}


	private class CycleModelLink implements IGenerateCallbacks
	{
		private String modelName;
		private ByteArrayOutputStream os;

		public CycleModelLink(String modelName, ByteArrayOutputStream os)
		{
			this.modelName = modelName;
			this.os = os;
		}
		

		public OutputStream getOutputStream(String leafName, FileType type, FileCategory category)
		throws IOException
		{
			if (leafName.equals(modelName))
			{
				return os;
			}
			else
				return getSinkOutputStream();
		}

		public void registerFiles(Collection<File> name)
		{
			// do nothing
		}

		public void registerName(String hdlName, String instName, File file, int line)
		{
			// do nothing
		}

		public IInstantiationInfo triggerChildInstantiation(IModule m, FileType language)
		{
			// Example: model "m.csim_cycle.cpp" and child "c" give "m.csim_cycle.cpp_c".
			return new InstantiationInfo(modelName + "_" + m.getName());
		}

	}


	private static class InstantiationInfo implements IGenerateCallbacks.IInstantiationInfo
	{
		private final String childName;

		public InstantiationInfo(String childName)
		{
			this.childName = childName;
		}

		public String getChildModuleName()
		{
			return childName;
		}

		public Map<String, String> getChildHdlParameters()
		{
			// Not supported for the cycle model; any call throws.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Created on first use and shared by all instances.
	 */
	private static OutputStream sos;
	public static OutputStream getSinkOutputStream()
	{
		if (sos == null)
		{
			sos = new SinkOutputStream();
		}

		return sos;
	}
	/**
	 * Discards everything written to it.
	 */
	private static final class SinkOutputStream
	extends OutputStream
	{
		@Override
		public void write(byte[] b, int off, int len)
		{
		}

		@Override
		public void write(int b)
		{
		}
	}

	private static class CapturingLogger implements IMessageLogger
	{
	    List<IMessage> errors = Collections.emptyList();
	    
        public void receiveMessage(IMessage message)
        {
            
            // The starting emptyList is immutable, so a real list is made on the first message.
            if (errors.isEmpty())
                errors = new ArrayList<IMessage>();
            errors.add(message);       

        }
        
        public List<IMessage> getErrors()
        {
            return errors;
        }
	}
    @Override
    public boolean isPersistent()
    {
        // The model is rebuilt from the module and is not stored.
        return false;
    }


} // end of class CuspCycleAccurateModel.java
