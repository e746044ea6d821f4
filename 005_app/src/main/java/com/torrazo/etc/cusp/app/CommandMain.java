/*
 * Implements the command-line front end of CusP: it turns the argument list into a run mode plus
 * settings (source file, entity name, family, tool version, generics, force flag) and then
 * dispatches on that mode. Building and example writing go to CuspFlow, and header output goes to
 * HeaderWriter. Component and header modes first resolve a single module class through a librarian
 * rooted at the QUARTUS_ROOTDIR directory. Component mode then prints a VHDL component declaration
 * to standard output. List mode prints installed module names. Banners and errors go to standard
 * error, and the outcome becomes the process exit code.
 */
package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassSuperset;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Main app for running CusP from the command-line.
 */
public class CommandMain {

    /**
     * Each command-line switch kind, with a flag saying whether the switch takes the next argument
     * as its value.
     */
    private enum ArgType {
        HELP (false),
        USEVERSION (true),
        FILE(true),
        ENTITY (true),
        FAMILY (true),
        GENERIC (true),
        COMPONENT (false),
        HEADER (false),
        LIST (false),
        EXAMPLES (false),
        FORCE (false);

        /**
         * True for switches whose value is the following argument. The parser in _run decides this
         * with its own case list rather than by reading this flag.
         */
        boolean hasValue;
        ArgType (boolean hasValue)
        {
            this.hasValue = hasValue;
        }

        boolean hasValue () { return hasValue; }

    };

    /**
     * What the run does once the arguments are parsed. HELP, LIST, EXAMPLES, COMPONENT and HEADER
     * share their names with ArgType constants, which lets _run convert between the two by name.
     */
    private enum Mode {
        BUILD,
        HELP,
        LIST,
        EXAMPLES,
        COMPONENT,
        HEADER
    };

    /**
     * Maps each accepted switch spelling to its kind. Several spellings share one kind, for
     * example "-f", "--file" and "--build" all mean FILE. Any argument starting with '-' that is
     * not a key here makes the arguments illegal.
     */
    final static Map<String,ArgType> argMap = new HashMap<String,ArgType>();

    static {
        argMap.put("-h", ArgType.HELP);
        argMap.put("--help", ArgType.HELP);
        argMap.put("--use-version", ArgType.USEVERSION);
        argMap.put("-f", ArgType.FILE);
        argMap.put("--file", ArgType.FILE);
        argMap.put("--build", ArgType.FILE);

        argMap.put("-e", ArgType.ENTITY);
        argMap.put("--entity", ArgType.ENTITY);
        argMap.put("--module", ArgType.ENTITY);

        argMap.put("--family", ArgType.FAMILY);

        argMap.put("-g", ArgType.GENERIC);
        argMap.put("--generic", ArgType.GENERIC);
        argMap.put("--param", ArgType.GENERIC);

        argMap.put("--list-entities", ArgType.LIST);
        argMap.put("--list-modules", ArgType.LIST);
        argMap.put("--examples", ArgType.EXAMPLES);
        argMap.put("--force", ArgType.FORCE);

        argMap.put("-c", ArgType.COMPONENT);
        argMap.put("--component", ArgType.COMPONENT);
        argMap.put("-h", ArgType.HEADER);
        argMap.put("--header", ArgType.HEADER);
    }

    /**
     * Get the implementation version of this package.
     * @return a string giving the version.
     */
    static public String getVersion()
    {
        // Fallback text used when the package carries no implementation version, for example when
        // the classes are run outside a jar whose manifest sets one.
        String version = "Quartus II 9.0 CusP internal build";
        Package pkg = CommandMain.class.getPackage();
        // getPackage can return null, and so can getImplementationVersion, so both are guarded
        // before the manifest value replaces the fallback.
        String manifestVersion = pkg != null ? pkg.getImplementationVersion() : null;
        if (manifestVersion != null) {
            version = "Quartus II 9.0 CusP Ver " + manifestVersion;
        }
        return version;
    }

    /**
     * Writes to standard error so that standard output stays free for the component, header or
     * list text the other modes produce.
     */
    private void usage()
    {
        System.err.println("======================================================================");
        System.err.println(getVersion());
        System.err.println("======================================================================");
        System.err.println("Usage:");
        System.err.println("     cusp --help");
        System.err.println("     cusp --file <sourcefile> [options]");
        System.err.println("     cusp --component <sourcefile> [options]");
        System.err.println();
        System.err.println("  Options are:");
        System.err.println("    -e/--entity  <name>         Choose the entity to synthesise");
        System.err.println("    -g/--generic <name>=<value> Set a generic on the entity (by passing");
        System.err.println("                                it to the constructor)");
    }

    public static void main(String[] args) {
        // The int from _run becomes the process exit status.
        System.exit(new CommandMain()._run(args));
    }

    /**
     * The main entry point
     * @param args The command line args as strings
     */
    public int _run(String[] args) {
        // Defaults that hold unless a switch overrides them: tool version 9.1, family STRATIXII,
        // BUILD mode, no generics and no force.
        boolean illegalArgs = false;
        CuspFlow.Version useVersion = CuspFlow.Version.VERSION_9_1;
        File sourceFile = null;
        String entityName = null;
        String familyName = DeviceFamily.STRATIXII.getQuartusName();
        Map<String,String> generics = new HashMap<String,String>();
        Mode mode = Mode.BUILD;
        boolean force = false;

        // Holds a value-taking switch until the next argument arrives. While it is non-null, that
        // next argument is consumed as the value even if it starts with '-'.
        ArgType type = null;
        for (String arg : args) {
            if (type != null) {
                // Previously seen a switch with parameter
                switch (type) {
                    case FILE:
                        sourceFile = new File(arg);
                        break;
                    case USEVERSION:
                        // Maps a version string to a flow version. "6.1" and "7.0" both select
                        // VERSION_6_1, and any other string, including "9.1", is rejected. Leaving
                        // out --use-version keeps VERSION_9_1.
                        if (arg.equals("6.1") || arg.equals("7.0")) {
                            useVersion = CuspFlow.Version.VERSION_6_1;
                        } else if (arg.equals("7.1")) {
                            useVersion = CuspFlow.Version.VERSION_7_1;
                        } else if (arg.equals("7.2")) {
                            useVersion = CuspFlow.Version.VERSION_7_2;
                        } else if (arg.equals("8.0")) {
                            useVersion = CuspFlow.Version.VERSION_8_0;
                        } else if (arg.equals("8.1")) {
                            useVersion = CuspFlow.Version.VERSION_8_1;
                        } else if (arg.equals("9.0")) {
                            useVersion = CuspFlow.Version.VERSION_9_0;
                        } else {
                            illegalArgs = true;
                        }
                        break;
                    case ENTITY:
                        entityName = arg;
                        break;
                    case FAMILY:
                        familyName = arg;
                        break;
                    case GENERIC: {
                            // Splits at the first '='. "WIDTH=8" stores WIDTH -> "8" and "A=b=c"
                            // stores A -> "b=c". "=8" (index 0) and "WIDTH" (index -1) are
                            // illegal, while "A=" stores an empty value. A repeated name keeps the
                            // later value.
                            int equalsIndex = arg.indexOf('=');
                            if (equalsIndex <= 0) {
                                illegalArgs = true;
                            } else {
                                generics.put(arg.substring(0,equalsIndex), arg.substring(equalsIndex+1));
                            }
                            break;
                        }
                }
                // Clears the pending switch so the argument after a value is parsed afresh.
                type = null;
            } else if (arg.charAt(0) == '-') {
                // Lookup is exact and case-sensitive, so "--FILE" is unknown.
                ArgType aType = argMap.get(arg);
                if (aType == null) {
                    illegalArgs = true;
                } else {
                    switch (aType) {
                        case FILE:
                        case USEVERSION:
                        case ENTITY:
                        case FAMILY:
                        case GENERIC:
                            type = aType;
                            break;
                        case HELP:
                        case LIST:
                        case EXAMPLES:
                        case COMPONENT:
                        case HEADER:
                            // Works because these ArgType names equal Mode names; for example LIST
                            // becomes Mode.LIST. A later mode switch overrides an earlier one.
                            mode = Mode.valueOf(aType.toString());
                            break;
                        case FORCE:
                            force = true;
                            break;
                    }
                }
            } else {
                // Bare arguments fill the source file first and then the entity name. A third bare
                // argument, or a bare file after --file, is illegal.
                if (sourceFile == null) {
                    sourceFile = new File(arg);
                } else if (entityName == null) {
                    entityName = arg;
                } else {
                    illegalArgs = true;
                }
            }
        }

        // Every mode except LIST needs at least a source file or an entity name to work on.
        if (sourceFile == null && entityName == null && mode != Mode.LIST) {
            illegalArgs = true;
        }

        if (illegalArgs) {
            usage();
            // Exit codes used here are 16 for bad arguments, 12 for a missing source file, 8 for
            // an entity with no HDL ports, 1 for any thrown Error or Exception or an entity not
            // found, and 0 for success.
            return 16;
        }

        // Absolute path of the current directory, handed to the build and example flows as their
        // working directory.
        File workingDir = new File(".").getAbsoluteFile();
        int returnCode = 0;

        try {
            System.err.println("======================================================================");
            System.err.println(getVersion());
            System.err.println("======================================================================");

            // Check source file exists
            if (sourceFile != null && !sourceFile.exists()) {
                System.err.println("Unable to open file: "+sourceFile.toString());
                returnCode = 12;
            }

            // A missing source file (code 12) skips the mode dispatch but still reaches the return
            // below.
            if (returnCode == 0) {
                switch (mode) {
                    case HELP:
                        usage();
                        break;
                    case BUILD: {
                            // Each flow-based mode builds its own CuspFlow for the chosen tool
                            // version. A normal return from the flow counts as success.
                            CuspFlow flow = new CuspFlow(useVersion);
                            flow.runFlow(sourceFile, workingDir, entityName, generics, familyName);
                            returnCode = 0;
                            break;
                        }
                    case EXAMPLES: {
                            CuspFlow examplesFlow = new CuspFlow(useVersion);
                            examplesFlow.writeExamples(sourceFile, workingDir, entityName, generics, force);
                            returnCode = 0;
                            break;
                        }
                    case COMPONENT: {
                            // getEntity returns null after it has already printed the reason, so
                            // only the exit code of 1 needs setting here.
                            IElementClass<IModule> entity = getEntity(sourceFile, entityName);
                            returnCode = entity == null ? 1 : componentFlow(entity, generics);
                            break;
                        }
                    case HEADER: {
                            IElementClass<IModule> entity = getEntity(sourceFile, entityName);
                            HeaderWriter headerWriter = new HeaderWriter();
                            // The header goes to standard output, like the component text, and
                            // headerFlow's int becomes the exit code.
                            returnCode = entity == null ? 1 : headerWriter.headerFlow(System.out, entity, generics);
                            break;
                        }
                    case LIST:
                        returnCode = listEntities();
                        break;
                }
            }
        } catch (Error e) {
            // Error and Exception are caught separately so the message names which kind ended the
            // run. Both give exit code 1.
            System.err.println("Terminating Due to Error: "+e.getMessage());
            System.err.println("Error Details:");
            e.printStackTrace(System.err);
            returnCode = 1;
        } catch (Exception e) {
            System.err.println("Terminating Due to Exception: "+e.getMessage());
            System.err.println("Exception Details:");
            e.printStackTrace(System.err);
            returnCode = 1;
        }

        // "Finished" is printed only on success, so a non-zero code comes with an error message
        // instead.
        if (returnCode==0) {
            System.err.println("Finished");
        }
        return returnCode;
    }

    /**
     * List all entities in the installation
     */
    private int listEntities()
        throws Exception
    {
        // The librarian is rooted at this directory, and without it nothing can be looked up.
        String quartusRootdirName = System.getenv("QUARTUS_ROOTDIR");
        if (quartusRootdirName == null) {
            System.err.println("QUARTUS_ROOTDIR environment variable not set");
            return 1;
        }
        ILibrarian librarian = LibrarianFactory.getLibrarian(new File(quartusRootdirName), null, null);
        // Catalog cards are filtered again below, because only element classes whose subtype is
        // IModule are listed.
        Collection<ICatalogCard> cards = librarian.getCatalog(IElementClass.class);

        // Create a sorted map
        Map<String,ICatalogCard> ecCards = new TreeMap<String,ICatalogCard>();
        for (ICatalogCard card : cards) {
            // The TreeMap keeps names in natural string order, and two cards with the same name
            // leave a single entry.
            if (card.getType() == IElementClass.class && card.getSubtype() == IModule.class) {
                String name = card.getName();
                ecCards.put(name, card);
            }
        }

        // Output are in sorted order
        for (String name : ecCards.keySet()) {
            System.out.println("  "+name);
        }
        return 0;
    }

    private IElementClass<IModule> getEntity(File sourceFile, String entityName)
        throws Exception
    {
        // A null return tells the caller to exit with 1, and each null path prints its own reason
        // first.
        String quartusRootdirName = System.getenv("QUARTUS_ROOTDIR");
        if (quartusRootdirName == null) {
            System.err.println("QUARTUS_ROOTDIR environment variable not set");
            return null;
        }
        ILibrarian librarian = LibrarianFactory.getLibrarian(new File(quartusRootdirName), null, null);
        ICatalogCard card = null;

        if (sourceFile != null) {
            // Get the entity from the source file
            Collection<ICatalogCard> cards = librarian.analyse(sourceFile, false, null);
            for (ICatalogCard aCard : cards) {
                if ((aCard.getType() != null) && aCard.getType().equals(IElementClass.class)
                    && aCard.getSubtype().equals(IModule.class))
                {
                    // With no entity name every module card matches, so the last matching card in
                    // the analysis result wins. With a name, the last card of that name wins.
                    if (entityName == null || aCard.getName().equals(entityName)) {
                        card = aCard;
                    }
                }
            }

            // Print a helpful error
            if (card == null) {
                // Reached both when the file has no module entities and when none has the
                // requested name.
                if (entityName == null) {
                    System.err.println("File does not contain any entities");
                } else {
                    System.err.println("File does not contain entity "+entityName);
                }
                return null;
            }
        } else {
            // Read entity from librarian, accepting any version
            IVersion version = null;
            // A null version lets the lookup accept any installed version. Lookup messages are
            // written to standard error through the logger.
            IMessageLogger logger = new FlowLogger(System.err);
            // Reached only when no source file was given, in which case _run has made sure
            // entityName is set.
            card = librarian.findCatalogCard(IElementClass.class, IModule.class, entityName, version, logger);
            if (card == null) {
                System.err.println("Entity "+entityName+" is not installed on this system");
                return null;
            }
        }
        // getObject is given the raw IElementClass class, so narrowing its result to
        // IElementClass<IModule> is an unchecked assignment.
        @SuppressWarnings("unchecked")
        IElementClass<IModule> moduleClass = card.getObject(IElementClass.class);
        return moduleClass;
    }

    private int componentFlow(IElementClass<IModule> moduleClass, Map<String,String> generics)
        throws Exception
    {
        // Ports come from the superset extension when the class has one. Otherwise ports stays
        // null unless the fallback below can build a list.
        Collection<IParameterStatics> params = moduleClass.getParameterStatics();
        IModuleClassSuperset superset = moduleClass.getExtension(IModuleClassSuperset.class);
        Collection<IPort> ports = superset != null ? superset.getSupersetPorts() : null;
        boolean hasSuperset = true;

        // The fallback runs only for a class with neither superset ports nor parameters. Such a
        // class can be built without arguments, and its real ports are then read from its
        // connection points.
        if (ports==null && (params == null || params.isEmpty())) {
            // No superset ports and no parameters: instantiate a module
            // and collect the ports of its connection points
            IModule instance = moduleClass.newInstance();
            // Keyed by port name in first-seen order, so a later port with the same name replaces
            // the earlier entry's value but keeps its position.
            Map<String,IPort> portList = new LinkedHashMap<String,IPort>();
            Collection<IConnectionPoint> cps = instance.getConnectionPoints();
            if (cps != null) {
                for (IConnectionPoint cp : cps) {
                    Collection<IPort> cpPorts = cp.getPorts();
                    if (cpPorts != null) {
                        for (IPort port : cpPorts) {
                            portList.put(port.getName(),port);
                        }
                    }
                }
            }
            ports = portList.values();
            hasSuperset = false;
        }

        String entityName = moduleClass.getName();
        // Still null here means a superset-less class that has parameters, so no port list could
        // be derived and the code is 8.
        if (ports == null) {
            System.err.println("Entity "+entityName+" is not instantiatable from HDL");
            return 8;
        }

        System.out.println("component "+entityName.toUpperCase()+" is");

        if (params != null && !params.isEmpty()) {
            System.out.println("    generic (");
            // An explicit Iterator is used so hasNext can tell whether to append the ';'
            // separator. VHDL forbids a separator after the last item.
            for (Iterator<IParameterStatics> i=params.iterator(); i.hasNext(); ) {
                IParameterStatics<IModule> param = i.next();
                StringBuffer line = new StringBuffer();
                line.append("        ");
                line.append(param.getName());
                line.append(" : ");
                // Parameters without an HDL type extension are declared as STRING. Their defaults
                // are then quoted if STRING reports itself as a quoted type.
                IParameterHDLType.VHDLGenericType type = IParameterHDLType.VHDLGenericType.STRING;
                IParameterHDLType hdlParam = param.getExtension(IParameterHDLType.class);
                if (hdlParam != null) {
                    type  = hdlParam.getParameterHDLType();
                }
                line.append(type.toString());
                String defValue = param.getDefaultValueString();
                if (defValue != null) {
                    line.append(" := ");
                    // Quoted types wrap the default in double quotes, so a default of abc is
                    // written as := "abc".
                    if (type.isQuotedType()) {
                        line.append("\"");
                    }
                    line.append(defValue);
                    if (type.isQuotedType()) {
                        line.append("\"");
                    }
                }
                if (i.hasNext()) {
                    line.append(";");
                }
                System.out.println(line.toString());
            }
            System.out.println("    );");
        }

        if (!ports.isEmpty()) {
            System.out.println("    port (");
            for (Iterator<IPort> i=ports.iterator(); i.hasNext(); ) {
                IPort port = i.next();
                StringBuffer line = new StringBuffer();
                line.append("        ");
                line.append(port.getName());
                line.append(" : ");
                // Directions map to VHDL IN, OUT and INOUT, and each keyword carries a trailing
                // space before the type.
                switch (port.getDirection()) {
                    case Input:
                        line.append("IN ");
                        break;
                    case Output:
                        line.append("OUT ");
                        break;
                    case Bidir:
                        line.append("INOUT ");
                        break;
                }
                IPort.VhdlType vhdlType = port.getVhdlType();
                line.append(vhdlType.toString());
                // Only vectors get a range, written as (high downto low), where high is width
                // minus one and low is the port's lower bound.
                if (vhdlType == IPort.VhdlType.STD_LOGIC_VECTOR) {
                    line.append("(");
                    // Superset widths are expressions. A numeric width "8" with lower bound 0
                    // gives (7 downto 0), while a symbolic "WIDTH" gives (WIDTH-1 downto 0).
                    if (hasSuperset) {
                        String width = port.getVhdlWidthExpression();
                        try {
                            int w = Integer.parseInt(width);
                            line.append(w-1);
                        } catch (NumberFormatException e) {
                            line.append(width);
                            line.append("-1");
                        }
                    } else {
                        // Ports taken from a built instance have a concrete integer width, so the
                        // high bound is computed directly; width 16 gives 15.
                        line.append(port.getWidth()-1);
                    }
                    line.append(" downto ");
                    line.append(port.getLowerBound());
                    line.append(")");
                }
                if (i.hasNext()) {
                    line.append(";");
                }
                System.out.println(line.toString());
            }
            System.out.println("    );");
        }
        
        // Closes the declaration with the same upper-cased entity name as the opening line.
        System.out.println("end component "+entityName.toUpperCase()+";");

        return 0;
    }
}
