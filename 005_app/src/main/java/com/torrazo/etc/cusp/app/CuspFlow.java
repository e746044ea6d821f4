package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This program embodies the SystemC flow. Given a SystemC source file it
 * will elaborate the specified design (scmodule) into a CUSP Entity, generate
 * VHDL for that Entity.
 */
public class CuspFlow {

    /**
     * The functions called within this flow are from the engine version this version
     * of the jar file was built for. The user can specify another Quartus version to
     * use, in which case that Quartus's cusp engine is used. This enumeration is used
     * to specify all the possible values for the version of the Quartus system to use.
     */
    public enum Version {
        /**
         * Each path is the sub-directory, relative to the cusp install directory, that holds that
         * version's bin/cusp-engine.jar.
         */
        VERSION_6_1("61/"),
        VERSION_7_1("71/"),
        VERSION_7_2("72/"),
        VERSION_8_0("80/"),
        VERSION_8_1("81/"),
        VERSION_9_0("90/"),
        /**
         * The empty path puts this version's engine jar at bin/cusp-engine.jar directly under the
         * install directory.
         */
        VERSION_9_1("");

        final String path;
        private Version(String s) {
            this.path = s;
        }
    }

    /** True if this is Windows. Used when extracting the install directory from the jar URL. */
    static boolean isWin32;

    static {
        String os = System.getProperty("os.name").toLowerCase();
        // The trailing space in the prefix means an os.name of exactly "windows", with nothing
        // after it, does not count as Windows.
        isWin32 = os.startsWith("windows ");
    }

    /**
     * Maps from a Quartus version to a ClassLoader containing that version's CusP engine.
     */
    static Map<Version,ClassLoader> loaderMap = new EnumMap<Version,ClassLoader>(Version.class);

    /**
     * The version of Quartus's engine functionality to use.
     */
    private Version version;

    /**
     * The output of the flow
     */
    private FlowLogger logger;

    /**
     * The access to the engine.
     */
    private CuspEngine engine;

    /**
     * This is a class is used to loosely encapsulate the methods of the engine that are
     * found in the com.torrazo.etc.cusp.entity package in Quartus.
     * In particular the ICatalogCardFactory and ICatalogCardProvider.
     */
    class CuspEngine {
        private ICatalogCardFactory factory;
        private ICatalogCardProvider provider;
        /**
         * Filled lazily by makeChildModule on first use; until then it stays null.
         */
        private Map<String,ICatalogCard> cards = null;

        public CuspEngine(ICatalogCardFactory factory, ICatalogCardProvider provider) {
            this.factory = factory;
            this.provider = provider;
        }

        /**
         * Returns null, after printing the reason to System.err, unless exactly one module card
         * matches. The generics map must be non-null, because isEmpty is called on it.
         */
        private IModule makeModule(File sourceFile, String entityName, Map<String,String> generics) {
            sourceFile = sourceFile.getAbsoluteFile();
            // An absolute path is taken first, so the factory does not resolve a relative name
            // against some other working directory.
            Collection<ICatalogCard> cards = factory.analyseFile(sourceFile,logger);
            Collection<ICatalogCard> cuspCards = new ArrayList<ICatalogCard>(cards.size());
            IElementClass<IModule> ec;
            IModule module;

            // Extract modules, filter for them if necessary
            for (ICatalogCard card: cards) {
                // Only cards that describe module element classes are kept. Any other element
                // kinds found in the same file are ignored.
                if (card.getType() == IElementClass.class  &&  card.getSubtype() == IModule.class) {
                    // The entity name matches case-insensitively. A null name accepts every
                    // module, so more than one module in the file is an error unless a name is
                    // given.
                    if (entityName == null  ||  card.getName().equalsIgnoreCase(entityName)) {
                        cuspCards.add(card);
                    }
                }
            }

            // Zero matches and several matches both end the flow. Only the message printed
            // differs.
            if (cuspCards.size() != 1) {
                if (cuspCards.size() > 1) {
                    System.err.println("More than one SC_MODULE is available.");
                    System.err.println("Please use the -e option to choose the one you want to synthesise.");
                    System.err.println("SC_MODULES found are:");
                    for (ICatalogCard card: cuspCards) {
                        System.err.println("  " + card.getName());
                    }
                } else if (entityName == null) {
                    System.err.println("No suitable SC_MODULES found to synthesise");
                } else {
                    System.err.println("SC_MODULE(" + entityName + ") is not available");
                }
                return null;
            }

            // This loop runs at most once, since cuspCards is known to hold exactly one card here.
            for (ICatalogCard card: cuspCards) {
                ec = card.getObject(IElementClass.class);
                if (ec == null)
                    return null;
                entityName = ec.getName();
                module = ec.newInstance();

                // Parameter names are matched case-insensitively by upper-casing both sides. For
                // example, generic "width" finds parameter "WIDTH". A generic with no matching
                // parameter passes a null name to setValueString.
                if (!generics.isEmpty()) {
                    // Convert generic keys into actual keys to account for case-sensitivity.
                    Map<String,String> paramNameMap = new HashMap<String,String>();
                    for (IParameterStatics<?> param : ec.getParameterStatics()) {
                        paramNameMap.put(param.getName().toUpperCase(), param.getName());
                    }

                    for (Map.Entry<String,String> entry : generics.entrySet()) {
                        module.setValueString(paramNameMap.get(entry.getKey().toUpperCase()), entry.getValue());
                    }
                }

                return module;
            }
            return null;    // This is never reached.
        }

        /**
         * The provider is initialised only once per engine. Cards are keyed by their exact name,
         * and a later card with the same name replaces an earlier one. A name with no card makes
         * this method return null.
         */
        public IModule makeChildModule(String entityName, Map<String,String> parameters) {
            if (cards == null) {
                cards = new HashMap<String,ICatalogCard>();
                provider.initialise(new ICatalogCardProvider.Adder() {
                    public void add(ICatalogCard card, String cookie) {
                        cards.put(card.getName(),card);
                    }
                });
            }
            ICatalogCard card = cards.get(entityName);
            if (card == null) {
                System.err.println("SC_MODULE(" + entityName + ") is not available");
                return null;
            }
            IElementClass<IModule> ec = card.getObject(IElementClass.class);
            IModule child = ec.newInstance();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                child.setValueString(entry.getKey(),entry.getValue());
            }
            return child;
        }
    }

    /**
     * Create a new flow using the CusP engine for a particular version of Quartus.
     * @param version The version of Quartus to use when calling the CusP engine. If
     * null, VERSION_8_1 is used.
     */

    public CuspFlow(Version version) {
        // A null version falls back to VERSION_8_1, which also picks the engine jar path used when
        // the engine is not on this class path.
        if (version == null) {
            version = Version.VERSION_8_1;
        }
        this.version = version;
        logger = new FlowLogger(System.out);
    }

    /**
     * The primary function of the CusP flow. Given a SystemC source file this generates
     * VHDL.
     * @param sourceFile A File associated with a SystemC source file containing an sc_module
     * to synthesise elaborate.
     * @param workingDir The directory real work takes place in (analogous to where Quartus generates
     * files).
     * @param entityName The name of the sc_module to synthesise elaborate. If the source file contains
     * a single sc_module, then this can be null.
     * @param generics The generic parameters to be supplied to the sc_module's constructor. This manipulation
     * is done via the CusP entity interfaces, so SystemC-level generic parameters are not supported.
     * @param familyName The name of a device family to target. An unknown name stops the flow.
     */

    public void runFlow(File sourceFile, File workingDir, String entityName, Map<String,String> generics, String familyName) {
        // The engine is reloaded on every call. A failed load leaves engine at its previous value,
        // which is null if no earlier load succeeded.
        loadCuspEngine();

        if (engine == null) {
            System.err.println("Unable to load CusP synthesis engine");
            return;
        }
        IModule module = engine.makeModule(sourceFile, entityName, generics);
        if (module == null) {
            return;
        }

         {
            /// --- CUSP Stuff starts here

            // Grab the family name and set the project family.
            DeviceFamily family = DeviceFamily.getFamilyByName(familyName);
            if (family == null) {
                System.err.println("Unknown family '" + familyName + "' specified.");
                return;
            }
            module.getExtension(ISetDeviceFamily.class).setDeviceFamily(family);

            // The element-class name replaces the name that was passed in, so directory names
            // follow the case used in the source, not the -e option. For example, entity Foo
            // writes to workingDir/report/Foo/hdl.
            entityName = module.getElementClass().getName();
            File reportDir = new File(workingDir,"report" + File.separator + entityName);
            File outputDir = new File(reportDir,"hdl");
            outputDir.mkdirs();

            // Call 1: generate code for the module (top-level).
            GenerateCallbacks callbacks = new GenerateCallbacks(entityName,outputDir,reportDir,false);
            // findHdlSet may return null when the module has no VHDL or Verilog file-set.
            IModuleGenerateFileSets.IFileSet hdlSet = findHdlSet(module);
            if (hdlSet == null) {
                System.err.println("No VHDL or Verilog file-set available for " + entityName);
                return;
            }

            String outputName = module.getElementClass().getName();
            hdlSet.generate(outputName, logger, callbacks);

            // The top module is marked as done first, so a child request that equals it is not
            // generated again. The loop then drains the queue until generation stops adding
            // children.
            Set<InstanceToDo> done = new HashSet<InstanceToDo>();
            done.add(new InstanceToDo(module));
            InstanceToDo itd;
            while ((itd = callbacks.getNextChildToDo()) != null) {
                // A request equal to one already handled is skipped, so each distinct instance is
                // generated only once, even when it is queued again while this loop runs.
                if (done.contains(itd)) {
                    continue;
                }
                done.add(itd);
                // Entity names starting with "@" are recorded as done but never made into child
                // modules.
                if (itd.getEntityName().startsWith("@")) {
                    continue;
                }

                IModule child = engine.makeChildModule(itd.getEntityName(),itd.getParameters());
                if (child == null) {
                    continue;
                }
                child.setName(itd.getInstanceName());
                child.getExtension(ISetDeviceFamily.class).setDeviceFamily(family);

                IModuleGenerateFileSets.IFileSet childHdlSet = findHdlSet(child);
                if (childHdlSet == null) {
                    System.err.println("No VHDL or Verilog file-set available for " + itd.getEntityName());
                    continue;
                }
                // The child goes through triggerChildInstantiation so that it gets the same naming
                // as a child found during generation. This also queues it once more, and the done
                // set then filters it out.
                String childOutputName = callbacks.triggerChildInstantiation(child, FileType.VHDL).getChildModuleName();
                childHdlSet.generate(childOutputName,logger,callbacks);
            }

            // -- Write out support files
            String quartusRootdirName = System.getenv("QUARTUS_ROOTDIR");
            if (quartusRootdirName == null) {
                System.err.println("QUARTUS_ROOTDIR environment variable not set; support files not written.");
                return;
            }
            File quartusRootdir = new File(quartusRootdirName);
            ScriptWriter sw = new ScriptWriter(quartusRootdir,new File(quartusRootdir,"cusp/include"));

            File dumpDir = new File(reportDir,"dump");
            // Scripts go to report/<entity>/dump and refer to the HDL through the relative path
            // "../hdl", so both directories must stay siblings.
            sw.writeQuartusAndMsim(dumpDir,"../hdl",callbacks,outputName,"System",sourceFile,familyName);
        }
    }

    /**
     * This function finds the most suited file-set for generating VHDL. It prefers VHDL over
     * Verilog, but if there is only Verilog then that is used instead.
     * @param child The child to find a file-set for.
     * @return The selected file-set. May be null.
     */
    private static IModuleGenerateFileSets.IFileSet findHdlSet(IModule child) {
        // The module has no file-set extension, so no HDL file-set exists to pick.
        if (!child.hasExtension(IModuleGenerateFileSets.class)) {
            return null;
        }
        IModuleGenerateFileSets filesets = child.getExtension(IModuleGenerateFileSets.class);

        List<IModuleGenerateFileSets.IFileSet> sets = filesets.getAvailableFilesets();
        if (sets == null) {
            return null;
        }
        IModuleGenerateFileSets.IFileSet verilogSet = null;
        for (IModuleGenerateFileSets.IFileSet set : sets) {
            Collection<IModuleGenerateFileSets.EFilesetPurpose> purposes = set.getPurpose();
            if (purposes != null) {
                for (IModuleGenerateFileSets.EFilesetPurpose purpose : purposes) {
                    // The first VHDL purpose found ends the search. When there is no VHDL set, the
                    // last Verilog set seen is returned.
                    if (purpose == IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL) {
                        return set;
                    } else if (purpose == IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VERILOG) {
                        verilogSet = set;
                    }
                }
            }
        }

        return verilogSet;
    }

    /**
     * This method writes the files of every named file-set for the given SystemC source module
     * into the working directory.
     * @param sourceFile A File associated with a SystemC source file containing an sc_module
     * to synthesise elaborate.
     * @param workingDir The directory the files are written to. If this is null, then nothing
     * is written.
     * @param entityName The name of the sc_module to synthesise elaborate. If the source file contains
     * a single sc_module, then this can be null.
     * @param generics The generic parameters to be supplied to the sc_module's constructor. This manipulation
     * is done via the CusP entity interfaces, so SystemC-level generic parameters are not supported.
     * @param force If true then any existing files are overwritten without asking.
     */

    public void writeExamples(File sourceFile, File workingDir, String entityName, Map<String,String> generics, boolean force) {
        loadCuspEngine();

        if (engine == null) {
            System.err.println("Unable to load CusP synthesis engine");
            return;
        }
        // Unlike runFlow, no device family is set before generation here.
        IModule module = engine.makeModule(sourceFile, entityName, generics);
        if (module == null) {
            return;
        }

         {
            String outputName = module.getElementClass().getName();
            // The passed-in entityName, which may be null, is used as the child prefix. Delaying
            // means all output is held in memory until writeOutputStreams.
            GenerateCallbacks callbacks = new GenerateCallbacks(entityName,workingDir,null,true);

            IModuleGenerateFileSets gensets = module.getExtension(IModuleGenerateFileSets.class);
            List<IModuleGenerateFileSets.IFileSet> filesets = gensets.getAvailableFilesets();
            for (IModuleGenerateFileSets.IFileSet fileset : filesets) {
                // File-sets without a display name are not written.
                if (fileset.getDisplayName() == null) {
                    continue;
                }
                System.out.println("Generating " + fileset.getDisplayName());
                fileset.generate(outputName, logger, callbacks);
            }

            // Nothing reaches disk until this call. It may prompt on System.in before overwriting
            // changed files.
            callbacks.writeOutputStreams(force);
        }

    }

    /**
     * Creates the engine from the CusP factory and card provider classes, taken from this
     * class loader or else from the requested version's cusp-engine.jar.
     */
    private void loadCuspEngine() {
        Class<?> factoryClazz;
        Class<?> providerClazz;
        // The factory is first sought on this class's own loader. The engine jar is used only if
        // the class is not found there.
        ClassLoader thisClassLoader = CuspFlow.class.getClassLoader();

        try {
            factoryClazz = thisClassLoader.loadClass("com.torrazo.etc.cusp.entity.CuspFactory");
            providerClazz = thisClassLoader.loadClass("com.torrazo.etc.cusp.entity.CuspCardProvider");
        }
        catch (ClassNotFoundException ncdfe) {
            // If the CuspFactory can't be found then try the engine jar of the requested version.

            ClassLoader loader = loaderMap.get(version);

            if (loader == null) {
                // The install directory comes from this class's own resource URL. That URL must be
                // a jar:file: URL whose path contains /bin/cusp.jar!/, or no engine is loaded.
                URL url = thisClassLoader.getResource(CuspFlow.class.getName().replace('.', '/') + ".class");
                String urlName = url.toString();
                int index = urlName.indexOf("/bin/cusp.jar!/");
                if (! urlName.startsWith("jar:file:/")  ||  index <= 0) {
                    return;
                }
                // Skipping "jar:file:/" (10 characters) keeps a leading "/" on Unix, since the
                // index is 9. On Windows, skipping all 10 characters leaves a drive path. For
                // example, jar:file:/opt/q/bin/cusp.jar!/... gives /opt/q.
                int startIndex = isWin32 ? 10 : 9;
                String cuspDirName;
                try {
                    // Let URI decode escaped characters such as %20 in the path.
                    cuspDirName = new File(new URI(urlName.substring(4,index))).getPath();
                } catch (URISyntaxException e) {
                    cuspDirName = urlName.substring(startIndex,index);
                }
                File cuspEngine = new File(cuspDirName, version.path + "bin/cusp-engine.jar");
                if (!cuspEngine.isFile()) {
                    System.err.println("File not found: " + cuspEngine.toString());
                    return;
                }
                try {
                    // Parented to this loader, so the engine classes share the interface types
                    // with this code and the casts below succeed.
                    loader = new URLClassLoader(new URL[] {cuspEngine.toURL()},thisClassLoader);
                } catch (MalformedURLException e) {
                    return;
                }

                loaderMap.put(version,loader);
            }

            // Try to grab the CuspFactory and CuspCardProvider from the custom classloader.
            try {
                factoryClazz = loader.loadClass("com.torrazo.etc.cusp.entity.CuspFactory");
                providerClazz = loader.loadClass("com.torrazo.etc.cusp.entity.CuspCardProvider");
            }
            catch (ClassNotFoundException cnfe) {
                return;
            }
        }

        try {
            // If either class cannot be instantiated, the exception is swallowed and engine keeps
            // its previous value.
            ICatalogCardFactory factory = (ICatalogCardFactory) factoryClazz.newInstance();
            ICatalogCardProvider provider = (ICatalogCardProvider) providerClazz.newInstance();
            engine = new CuspEngine(factory,provider);
        } catch (InstantiationException ex) {
        } catch (IllegalAccessException ex) {
        }
    }

}
