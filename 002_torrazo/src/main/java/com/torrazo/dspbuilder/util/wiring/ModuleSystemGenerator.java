/*
 * Generates one VHDL file that describes a system module as a structural architecture,
 * instantiating its child modules and wiring them together. generate writes, in order, the library
 * header, entity, signal declarations, component declarations, signal assignments and instances.
 * Every connection must be collected into the per-run SignalManager before any declaration or port
 * map is written, because that manager holds the port-to-signal mapping. Child component names
 * come from the generation callbacks, which may generate the children themselves.
 * recursiveGenerate prepares a top module and supplies a callback that generates each distinct
 * child configuration once.
 */
package com.torrazo.dspbuilder.util.wiring;

import com.torrazo.dspbuilder.knownblocks.ImplicitGNDBlock;
import com.torrazo.dspbuilder.knownblocks.ImplicitVCCBlock;
import com.torrazo.dspbuilder.knownblocks.KnownBlocks;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleSystemComment;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ModuleSystemGenerator implements IModuleGenerateFileSets.IFileSet {


	private static final String COMMENT_STRING = "--";

	/**
	 * Recreated at the start of each generate run, so mappings from an earlier run do not carry
	 * into the next.
	 */
	private ISignalManager signalmanager;
    private IModule systemmodule;

	public ModuleSystemGenerator(IModule systemmodule)
	{
		this.systemmodule = systemmodule;
	}

	private void generate(String entityname, PrintStream out, IMessageLogger logger, IGenerateCallbacks reporter)
	{
		IModuleSystem2 system = systemmodule.getExtension(IModuleSystem2.class);

		// The border map must be set before any port map is written, because getMapping reads the
		// external ports built from it.
		signalmanager = new SignalManager(logger);
        signalmanager.setExternalMapping(system.getBorderConnectionPointMap());

		writeHeader(out);
		EntityWriter.writeEntityDeclaration(entityname, systemmodule, out);

		out.println(String.format("architecture rtl of %s is", entityname));

		// Every connection is added before writeSignals runs, so the declaration list is complete.
		for (IConnection connection : system.getConnections()) signalmanager.addConnection(connection);
		signalmanager.writeSignals(out);

        // Children with the same configuration share one decorated name, and a component may be
        // declared only once, so later duplicates are skipped.
        Set<String> componentsDeclared=new HashSet<String>();
		for (IModule module : system.getModules())
		{
            // Implicit GND and VCC blocks get no instance; the signal manager turns their outputs
            // into '0' and '1' constants instead.
            if (ignoreBlock(module)) continue;

            String childDecoratedName = getUniqueEntityName(module,reporter);

            if (!componentsDeclared.contains(childDecoratedName))
            {
                EntityWriter.writeComponentDeclaration(module, childDecoratedName, out);
                componentsDeclared.add(childDecoratedName);
            }
		}

		out.println("Begin");

        IModuleSystemComment commentMap = systemmodule.getExtension(IModuleSystemComment.class);
		// Only derived signals, such as negated clock or reset lines, produce assignments here.
		signalmanager.writeSignalAssignments(out);
        // Inst modules
		for (IModule module : system.getModules())
		{
            if (ignoreBlock(module)) continue;
            if (commentMap != null)
            {
                String comment = commentMap.getComment(module);
                if (comment != null) writeComment(out, comment);
            }
			// The name is requested a second time here, so the callback must return the same name
			// for a module as it did during declaration.
			writeInstantiation(out, module, getUniqueEntityName(module,reporter));
		}

		out.println(String.format("end architecture;"));
	}

    private void writeComment(PrintStream out, String comment) {
        // Every line after the first gets a -- prefix here and the first line gets one below, so
        // "a\nb" becomes --a and --b on two lines.
        String hdlcomment = comment.replace("\n","\n"+COMMENT_STRING);
        out.println(COMMENT_STRING +hdlcomment);
    }

    private boolean ignoreBlock(IModule module) {
        return KnownBlocks.isInstance(ImplicitGNDBlock.class,module) ||
               KnownBlocks.isInstance(ImplicitVCCBlock.class, module);
    }

    private void writeHeader(PrintStream out) {
		out.println("library IEEE;");
		out.println("use IEEE.std_logic_1164.all;");
    	out.println("use IEEE.std_logic_arith.all;");
    	out.println("use IEEE.std_logic_unsigned.all;");
    }

	private void writeInstantiation(PrintStream out, IModule module, String componentName)
	{

		String result = String.format("\t%s : \n\t\tcomponent %s\n\t\t\t%s;",
				module.getName(),
                componentName,
				getPortMap(module));
		out.println(result);
	}

    /**
     * Collects a module's ports across all its connection points, keeping the first port seen for
     * each name. The result follows HashMap iteration order, not declaration order.
     */
    static Collection<IPort> getUniquePorts(IModule module)
    {
        Map<String,IPort> visited = new HashMap<String,IPort>();    

        for (IConnectionPoint point : module.getConnectionPoints())
        {
            for (IPort port : point.getPorts())
            {
                String name = port.getName();
                if (visited.containsKey(name))
                {
                    continue;
                }
                visited.put(name,port);
            }
        }
        return visited.values();
    }

    private String getPortMap(IModule module) {
        StringBuffer buffer = new StringBuffer();

        boolean first = true;
        for (IPort port : getUniquePorts(module))
        {
            if (first) first = false; else buffer.append(",");
            // Each formal port is bound to whatever the signal manager resolves, which may be a
            // signal name, a constant or open.
            buffer.append(String.format("\n\t\t\t\t%s => %s", port.getName(), signalmanager.getMapping(port)));
        }

        return String.format("port map(%s)", buffer.toString());

    }

    private String getUniqueEntityName(IModule m, IGenerateCallbacks reporter)
    {
        // Without callbacks no child name can be obtained, so generation stops with an exception.
        if (reporter !=null)
        {
            IGenerateCallbacks.IInstantiationInfo instantiation = reporter.triggerChildInstantiation(m, FileType.VHDL);
            return instantiation.getChildModuleName();
        }
        else
        {
            System.err.println("IQuartusSynthLink is null, guessing names");
            throw new RuntimeException("No IQuartusSynthLink supplied");
        }
    }

    /**
     * Applies the device family when the module supports it, points the generator at the report
     * and output directories, selects VHDL, and then generates with a link that names and
     * generates each child on demand.
     */
    public static void recursiveGenerate(IModule module, String outputName, final IMessageLogger logger, final File reportDir, final File outputDir, final IDeviceFamily family)
    {
        if (module.hasExtension(ISetDeviceFamily.class))
        {
            ISetDeviceFamily devFam = module.getExtension(ISetDeviceFamily.class);
            devFam.setDeviceFamily(family);
        }
        IModuleGenerateHDL generate = module.getGenerator();
        generate.setDestinationPaths(reportDir,outputDir);
        generate.setGenerationLanguage(IModuleGenerateHDL.HDLLanguage.VHDL);

        IQuartusSynthLink link =  new IQuartusSynthLink(){
            private Map<String,String> names = new HashMap<String,String>();
            private int uniqueID=0;

            // Children are keyed by element class name plus every parameter name and value. Two
            // Delay children with identical parameters both become Delay_0 and are generated once,
            // while a child with a different parameter gets Delay_1. Each child is configured like
            // the top module and generated with this same link, so descendants at every depth
            // share one name table and counter.
            public String getChildTypeName(IModule module)
            {
                String elementName = module.getElementClass().getName();
                String idName = elementName;
                for (IParameterDescriptor param : module.getParameterDescriptors())
                {
                    idName += param.getName()+":"+module.getValueString(param.getName());
                }

                if (names.containsKey(idName)) return names.get(idName);
                String name= elementName+"_"+(uniqueID++);
                names.put(idName,name);

                if (module.hasExtension(ISetDeviceFamily.class))
                {
                    ISetDeviceFamily devFam = module.getExtension(ISetDeviceFamily.class);
                    devFam.setDeviceFamily(family);
                }

                IModuleGenerateHDL generateChild = module.getGenerator();
                generateChild.setDestinationPaths(reportDir,outputDir);
                generateChild.setGenerationLanguage(IModuleGenerateHDL.HDLLanguage.VHDL);

                generateChild.generateHDL(name,logger,this);
                return name;
            }

            @Override
            public void registerName(String hdlName, String refName, File file, int line)
            {
            }

            @Override
            public void registerFiles(Collection<File> name)
            {
            }
        };

        generate.generateHDL(outputName,logger, link);
    }


    @Override
	public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callback)
    {
		PrintStream out = null;
        OutputStream os = null;
        try
        {
            // The file takes the entity's name with a .vhd suffix; if it cannot be opened, the
            // error is logged and nothing is generated.
            os = callback.getOutputStream(outputName+".vhd",FileType.VHDL,IGenerateCallbacks.FileCategory.FILESET);
			out=new PrintStream(os);
        } catch (IOException e)
        {
            IMutableMessage m = new MessageImpl();
            m.setLevel(EMessageLevel.Error);
            m.setProblemDescription("IO Error generating HDL: "+e.getMessage());
            logger.receiveMessage(m);
            return;
        }

		try
        {
            generate(outputName,out,logger,callback);
        }
        finally
        {
            // The stream is closed even if generation throws, and any failure while closing is
            // ignored.
            if (os !=null)
                try {
                    os.close();
                }catch(IOException e)
                {
                    os = null;
                }
        }
	}

    public String getDisplayName() {
        return null;  
    }

    public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
        // Marks this file set as the VHDL synthesis output.
        return EnumSet.of(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);  
    }
}
