/*
 * Turns one parsed module into a library element class. The constructor does only the light work:
 * it records the module's name, location, info strings, connection types and source files, and it
 * keeps the parse results in a ParseTree. The first getObject(IElementClass) call then runs
 * finishAnalysing. That step builds the parameter statics from template parameters, constructor
 * arguments and function-unit auto parameters, tries a superset analysis of the constructor to
 * derive supersetPorts, and finally drops the parse tree. Most catalogue getters parse the infoMap
 * strings on demand, and unknown certification or device family entries are collected in
 * deferredErrors instead of throwing.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassLocationInfo;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassSuperset;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.etc.cusp.analysis.AnalFlow;
import com.torrazo.etc.cusp.analysis.ctor.SupersetWidthExtract;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.DebugDottyDump;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.edg.ClassStructType;
import com.torrazo.etc.cusp.edg.Expr;
import com.torrazo.etc.cusp.edg.Field;
import com.torrazo.etc.cusp.edg.IntConstantExpr;
import com.torrazo.etc.cusp.edg.NontypeTemplateParam;
import com.torrazo.etc.cusp.edg.TemplateParam;
import com.torrazo.etc.cusp.edg.Type;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.functionunit.FUParameterTemplate;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.cusp.helper.IEntityHelper;
import com.torrazo.etc.cusp.language.fromedg.EInfoStringTag;
import com.torrazo.etc.cusp.language.fromedg.ParseTreeToCdfg;
import com.torrazo.etc.cusp.language.fromedg.TypeUtils;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.parse.ParseHelper;
import com.torrazo.etc.util.NameDecorator;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CuspElementClass implements IElementClass<IModule>,
        IModuleClassLocationInfo,
        IModuleClassSuperset,
        IElementClassDocumentationInfo,
        IElementClassCoreInfo {

    /**
     * Librarian that created this class; it is stored last in the constructor and only handed back
     * by getLibrarian.
     */
    CuspLibrarianProxy librarian;

    // This exists between the constructor of CuspElementClass and the
    // post-construction analysis. It contains data which is useful data for the
    // analysis, and passed into finishAnalysing, but is big and so can be
    // garbage-collected once the analysis is done.
    private static class ParseTree {
        private final Map<String, String> pragmas;
        private final ParseTreeToCdfg pttc;
        private final ParseHelper.ParsedModule parseModule;
        private final FunctionUnitList fuList;

        public ParseTree(Map<String, String> pragmas, ParseTreeToCdfg pttc,
                    ParseHelper.ParsedModule parseModule, FunctionUnitList fuList) {
            super();
            this.pragmas = pragmas;
            this.pttc = pttc;
            this.parseModule = parseModule;
            this.fuList = fuList;
        }
    }
    /**
     * Non-null from construction until the first getObject(IElementClass) runs finishAnalysing;
     * getObject uses its null state to run the analysis at most once.
     */
    private ParseTree parseTree;

    /**
     * Its parent directory is where the entity helper is loaded from and where relative file:
     * document URLs are resolved.
     */
    File sourceFile;
    boolean encrypted;
    /**
     * Source files reported by getSourceFiles: the constructor's list, plus the helper's class
     * path files when the helper comes from a URLClassLoader other than this class's own.
     */
    private Collection<File> files;
    private IEntityHelper helper = null;
    String entityName;
    private File locationFile;
    private int locationLine;
    /**
     * True when the module has at least one non-type template parameter; it is only meaningful
     * after finishAnalysing has run.
     */
    private boolean templated = false;
    /**
     * Starts as a shared immutable empty list and is replaced only when finishAnalysing finds at
     * least one static, so adding to the list from getCuspParameterStatics before then throws
     * UnsupportedOperationException.
     */
    List<CuspParameterStatic> paramStatics = Collections.emptyList();
    /**
     * Info strings found in the module by findInfoStrings; a missing tag reads as null, and most
     * getters below derive their results from this map.
     */
    private Map<EInfoStringTag, String> infoMap;
    private Set<EClassFlag> flagSet;
    private String connectionTypes = null;
    private List<IDocumentUrl> documentUrls;
    private Collection<DeviceSupportInfo> devSupportInfo;
	/**
	 * A LinkedHashSet, so messages keep their first-seen order, and a message produced again by a
	 * repeated getter call, as getCertifications does each time, is stored once.
	 */
	private Collection<String> deferredErrors = new LinkedHashSet<String>();
	/**
	 * Constructor CDFG after the superset flow; it stays null when the module is templated, when
	 * hash defines affect ports, or when conversion or analysis throws.
	 */
	private ICdfg ctorCdfg = null;
	/**
	 * Ports derived by SupersetWidthExtract; forced back to null whenever superset mode is ruled
	 * out, so null here means there is no superset.
	 */
	private Collection<IPort> supersetPorts = null;
	/**
	 * Candidate view classes in lookup order; getExtensionClassView returns the first assignable
	 * one, and finishAnalysing may append CuspModuleSystem at the end.
	 */
	private List<Class<? extends ICuspModuleView>> viewClasses;

    /**
     * Does only cheap work here: name, location, info strings, flags, source files and connection
     * types; the expensive analysis waits for finishAnalysing, which reads the ParseTree stored at
     * the end.
     */
    public CuspElementClass(CuspLibrarianProxy librarian,
                            File sourceFile,
                            boolean encrypted,
                            Map<String,String> pragmas,
                            ParseHelper.ParsedModule parseModule,
                            Collection<File> sourceFiles,
                            FunctionUnitList fuList) {
        this.sourceFile = sourceFile;
        this.encrypted = encrypted;

        ClassStructType module = parseModule.getModule();

        entityName = module.getName();
        Location location = module.getLocation();
        locationFile = new File(location.fileName);
        locationLine = location.line;

        // Order matters: for a requested interface, the first class in this list that is
        // assignable to it wins, so CuspModule answers any interface it shares with the later
        // views.
        this.viewClasses = new ArrayList<Class<? extends ICuspModuleView>>();
        viewClasses.add(CuspModule.class);
        viewClasses.add(CuspFunctionalModel.class);
        viewClasses.add(CuspCycleAccurateModel.class);
        viewClasses.add(CuspGenerator.class);
        viewClasses.add(CuspGeneratorV1.class);
        viewClasses.add(CuspGeneratePTF.class);
        
        ParseTreeToCdfg pttc = new ParseTreeToCdfg(fuList);
        infoMap = pttc.findInfoStrings(module);

        flagSet = EnumSet.noneOf(EClassFlag.class);

        // Both flags come from CuspProperties keyed on Main: LOG_ONLY_ERRORS is off unless set,
        // and PROVIDE_CYCLE_MODEL is on unless set to false.
        if (CuspProperties.getBool(Main.class,"logOnlyErrors", false)) {
            flagSet.add(EClassFlag.LOG_ONLY_ERRORS);
        }
        if (CuspProperties.getBool(Main.class,"provideCycleAccurateModel", true)) {
            flagSet.add(EClassFlag.PROVIDE_CYCLE_MODEL);
        }


        // This block allows helpers to use classes we didn't think of
        try {
            ClassLoader myLoader = getClass().getClassLoader();
            // getHelper reads infoMap, which is why this comes after findInfoStrings; its result
            // is cached in the helper field as well.
            helper = getHelper();

            if (helper != null) {
                ClassLoader helperLoader = helper.getClass().getClassLoader();

                // Only a helper loaded by a different URLClassLoader contributes files; a helper
                // from this class's own loader, or from a non-URL loader, leaves sourceFiles as
                // passed in.
                if (helperLoader != myLoader && helperLoader instanceof URLClassLoader) {
                    URLClassLoader uhelper = (URLClassLoader)helperLoader;
                    URL[] urls = uhelper.getURLs();
                    List<File> allSourceFiles = new ArrayList<File>(sourceFiles.size()+urls.length);
                    allSourceFiles.addAll(sourceFiles);
                    // I need to do this to convert from file:/e:/... to e:/...
                    //  urls.getFile() isn't good enough for a slash, and in
                    //  any case we want canonical filenames
                    boolean isWin32 = CuspEnvironment.isWin32();
                    // Only file: URLs are added, and other protocols are skipped; on Win32 the
                    // leading slash is dropped, so a URL path "/c:/lib/h.jar" becomes
                    // "c:/lib/h.jar".
                    for (URL url : urls) {
                        if (url.getProtocol().equals("file")) {
                            String fileName = url.getFile();
                            if (isWin32)
                                fileName = fileName.substring(1);
                            allSourceFiles.add(new File(fileName));
                        }
                    }
                    // Reassigns the parameter to an unmodifiable list, which the files field then
                    // stores.
                    sourceFiles = Collections.unmodifiableList(allSourceFiles);
                }
            }
        }
        catch (ClassCastException e) {
        }

        files = sourceFiles;

        connectionTypes = pttc.getInterfaceBusses(module);

        // Keeps the parse results alive only until finishAnalysing has used them.
        parseTree = new ParseTree(pragmas,pttc,parseModule,fuList);

        this.librarian = librarian;
    }

    @Override
    public Class<?> getType() {
        return IElementClass.class;
    }

    @Override
    public Class<?> getSubtype() {
        return IModule.class;
    }

    @Override
    public String getName() {
        return entityName;
    }

    /**
     * Splits the VERSION string on semicolons and trims each part: "2.0; short ; long text" gives
     * version "2.0", short "short" and long "long text", while "2.0" alone leaves the short and
     * long strings null. Without the tag, the current version is returned.
     */
    @Override
    public IVersion getVersion() {
        String version = infoMap.get(EInfoStringTag.VERSION);
        if (version != null) {
            String[] parts = version.split(";");
            for(int i=0; i<parts.length; i++) {
                parts[i] = parts[i].trim();
            }

            String shortString = parts.length>1 ? parts[1] : null;
            String longString = parts.length>2 ? parts[2] : null;

            return new CuspVersion( parts[0], shortString, longString);
        }
        else {
            return CuspVersion.currentVersion();
        }
    }

    @Override
    public String getDisplayName() {
        // Falls back to the entity name when no display name info string exists.
        String displayName = infoMap.get(EInfoStringTag.DISPLAY_NAME);
        if (displayName == null) {
            displayName = entityName;
        }
        return displayName;
    }

    @Override
    public String getDescription() {
        return infoMap.get(EInfoStringTag.DESCRIPTION);
    }

    @Override
    public List<String> getCategories() {
        String category = infoMap.get(EInfoStringTag.CATEGORY);
        
        // An empty CATEGORY string is treated like a missing one and gives an empty list rather
        // than a list holding "".
        if (category != null && category.length() != 0) {
            return Collections.singletonList(category);
        } else {
            return Collections.emptyList();
        }
    }

    public String getAuthorship() {
      return infoMap.get(EInfoStringTag.AUTHORSHIP);
    }

    @Override
    public String getTag(ECatalogCardTag key) {
      // Only CONNECTION_TYPES has a value, the interface bus string gathered from the module at
      // construction; every other tag gives null.
      switch (key) {
      case CONNECTION_TYPES:
        return this.connectionTypes;

      default:
        return null;
      }
    }

    public File getSourceFile() {
        return sourceFile;
    }

    @Override
    public Collection<File> getSourceFiles() {
    	return files;
    }

    /**
     * Answers only for IElementClass itself, and any other class gives null without triggering
     * analysis. The first matching call runs finishAnalysing and then clears parseTree, so later
     * calls return this at once. The unchecked cast holds because clazz is IElementClass.
     */
    @Override
    public <T> T getObject(Class<T> clazz) {
        if (!IElementClass.class.equals(clazz)) {
            return null;
        }

        if (parseTree != null) {
            finishAnalysing();
            parseTree = null;
        }

        return (T)this;
    }

    /**
     * Requires parseTree to still be set, so it must run once, before the tree is dropped;
     * getObject makes sure of that. All work runs inside a pushed CuspFlowState that the finally
     * block pops, so the caller's flow state is restored even if the analysis throws. Template and
     * constructor statics are built first, then auto parameters, then the superset decision.
     */
    public void finishAnalysing() {
        Map<String, String> pragmas = parseTree.pragmas;
        ParseTreeToCdfg pttc = parseTree.pttc;
        ClassStructType module = parseTree.parseModule.getModule();
        FunctionUnitList fuList = parseTree.fuList;
        try {
            CuspFlowState.pushState();
            // Registered as the flow logger at Error level for the duration of the analysis.
            ErrorLogger errLog = new ErrorLogger();
            CuspFlowState.setLogger(errLog, null, EMessageLevel.Error);
            // this allows access lookup
            ParseHelper.setPragmaProperties(pragmas);
            CuspFlowState.setFuList(fuList);

            ParseTreeToCdfg.CtorInfo info = pttc.findConstructor(module);

            // These default generics are used to find superset, but should not be included in
            //  the final parameter statics
            Map<String, Object> defaultGenerics = new HashMap<String, Object>();
            List<CuspParameterStatic> statics = new ArrayList<CuspParameterStatic>();
            List<ParseTreeToCdfg.CtorArg> ctorArgs = info.getCtorArgs();

            NameDecorator dec = new NameDecorator(true);

            // template<int SIZE, int BLOCK> ...
            for (TemplateParam arg : parseTree.parseModule.getParams()) {
                String argName = arg.getName();
                // Only non-type template parameters become statics; type parameters are skipped.
                // Each one is typed from its default expression but stored as Long, and its
                // default value is kept only when it is an integer constant, otherwise it is null.
                if (arg instanceof NontypeTemplateParam) {
                    NontypeTemplateParam ntArg = (NontypeTemplateParam)arg;
                    Expr defExpr = ntArg.getDefaultValue();
                    // All template variables have become longs, for true accuracy
                    // (Exprs store longs internally now)
                    CdfgType type = TypeUtils.getType(defExpr.getType(), null);
                    Class<?> clazz = Long.class;
                    Object defValue = null;

                    if (defExpr instanceof IntConstantExpr) {
                        IntConstantExpr intExprDefault = (IntConstantExpr)defExpr;
                        defValue = intExprDefault.getLongValue();
                    }

                    // Registers the template name with the decorator, so constructor argument
                    // names that clash with it are decorated below.
                    dec.add(argName);

                    statics.add(new CuspParameterStatic(argName,CuspParameterStatic.Kind.TEMPLATE,
                            type, null, clazz, defValue));
                    defaultGenerics.put(argName, defValue);
                }
            }
            // Set before constructor arguments are added, so it reflects template parameters
            // alone.
            templated = !statics.isEmpty();

            boolean complexDefault = false;
            for (ParseTreeToCdfg.CtorArg arg : ctorArgs) {
                if (arg.getDefault() == null) {
                    complexDefault = true;
                }
            }

            // constructor arguments
            for (ParseTreeToCdfg.CtorArg arg : ctorArgs) {
                // Constructor arguments become CTOR statics after the template ones, in
                // declaration order.
                String argName = arg.getName();
                // Even if the spelled-out name is unique at its definition, there's no
                //  guarantee it will be unique if an upper-case copy comes first
                String decName = dec.decorate(argName+"[ctor]");
                // Keeps the argument's own spelling and appends only the part the decorator added
                // beyond its length: if decorate returned "SIZE_2" for "size", the name becomes
                // "size_2". A decorated name equal to the argument ignoring case leaves it
                // unchanged.
                if (!argName.equalsIgnoreCase(decName)) {
                    argName = argName+decName.substring(argName.length());
                }
                Object argDefault = arg.getDefault();
                // A missing default is stored as an empty string, not null, both in the static and
                // in defaultGenerics.
                if (argDefault == null) {
                    argDefault = "";
                }
                // This CuspParameterStatic is for passing around constructor arguments
                statics.add(new CuspParameterStatic(argName, CuspParameterStatic.Kind.CTOR,
                		arg.getType(), arg.getSystemcType(), arg.getParamClass(),argDefault));
                defaultGenerics.put(argName, argDefault);
            }
            
            // FUs must be extracted before constructor analysis
            Collection<FunctionUnit> fus = pttc.getInterfaceFunctionUnits(module);
            
            // Searches for Avalon-ST input or output ports, allows for use of Java wrapper class
            // for customized waveform support for Avalon ModuleSystems
            if(isModuleSystem(module)) {
            	// The module-system view is appended only here, so getExtensionClassView can
            	// return it only after getObject has triggered finishAnalysing.
            	viewClasses.add(CuspModuleSystem.class);
            }

            // Identifies auto parameters, i.e., any parameters that were generated from FU ports
            addAutoParams(statics, fus);

            // Auto parameters were appended after template and constructor statics; when nothing
            // was found at all, the immutable empty default is kept.
            if (!statics.isEmpty()) {
                paramStatics = statics;
            }


            boolean hashDefinesAffectPorts = false;
            IEntityHelper entityHelper = getHelper();

            // Each helper query is guarded against LinkageError, so a helper lacking either method
            // still works. The second query's answer replaces the first; the first only counts
            // when the second throws.
            if(entityHelper != null){
            	try {
            		if(entityHelper.instanceHasHashDefines()){
            			hashDefinesAffectPorts = true;
            		}
            	} catch (LinkageError e) {}

            	try {
            		hashDefinesAffectPorts = entityHelper.hashDefinesAffectPorts();
            	} catch (LinkageError e) {}

            }

            // Superset mode survives only if there are no template parameters, every FU allows it
            // and hash defines do not affect ports; the constructor analysis below can still turn
            // it off.
            boolean hasSuperset = true;
            // Any use of templating will prevent superset mode - users wanting to
            //  use templating must also let the instance translate it.
            if (templated) {
                hasSuperset = false;
            }
            if (!isSupersetPossible(fus) ) {
                hasSuperset = false;
            }
            if (hashDefinesAffectPorts) {
                hasSuperset = false;
            }

            // The constructor CDFG is built only for untemplated modules whose ports do not depend
            // on hash defines; otherwise ctorCdfg and supersetPorts stay null.
            if (!hashDefinesAffectPorts && !templated) {
                try {
                    ICdfg cdfg = ParseTreeToCdfg.convert(module,fuList);
                    // Links the first module of the converted graph back to this class before the
                    // analysis runs.
                    cdfg.getModules()[0].setElementClass(this);
                    DebugDottyDump.resetCounter(10);
                    CdfgDump.dumpDotty(cdfg,"Constructor_Language");

                    AnalFlow analysisFlow = new AnalFlow();
                    analysisFlow.runSupersetFlow(cdfg);

                    // Assigned only after runSupersetFlow returns, so a failed flow leaves
                    // ctorCdfg null.
                    ctorCdfg = cdfg;

                    SupersetWidthExtract extract = new SupersetWidthExtract();
                    Collection<IPort> superset = extract.getSuperset(cdfg);
                    this.supersetPorts = superset;
                    // A null superset from the extractor also disables superset mode.
                    if (superset == null) {
                        hasSuperset = false;
                    }
                }
                catch (Exception e) {
                    // That didn't work (error output already logged)
                	e.getStackTrace();
                    // Any exception from conversion or analysis only disables superset mode; the
                    // parameter statics built above are kept.
                    hasSuperset = false;
                }
            }

            // Ensures supersetPorts is null whenever superset mode was ruled out, even when the
            // extractor did produce ports.
            if (!hasSuperset) {
                supersetPorts = null;
            }
        }
        finally {
            CuspFlowState.popState();
        }
    }

    /**
     * Null until finishAnalysing has completed the superset flow on an eligible module.
     */
    public ICdfg getCtorCdfg() {
        return ctorCdfg;
    }

    // Collects the text of error-level messages
    public class ErrorLogger implements IMessageLogger 
    {
        /**
         * Created on the first error-level message, so getOutput returns null when there were
         * none, while toString reports "(no errors)"; messages at other levels are ignored.
         */
        private StringBuffer output = null;

        @Override
        public void receiveMessage (IMessage message) {
            String string = message.getProblemDescription();
            if (message.getLevel() == EMessageLevel.Error) {
                if (output == null) {
                    output = new StringBuffer ();
                }
                // Each error ends in a newline, so two errors "a" and "b" read "a\nb\n".
                output.append (string).append ("\n");
            }
        }
        
        public String getOutput ()
        {
            return output != null ? output.toString () : null;
        }
        
        @Override
        public String toString() {
            return output != null ? output.toString () : "(no errors)";
        }    
    }

    /**
     * True when any field's type is a class whose FU tag equals, ignoring case, one of the two
     * port tag values below; fields of other types and untagged classes are skipped.
     */
    private boolean isModuleSystem(ClassStructType module) {

    	for (Field field : module.getFields()) {


    		Type type = field.getType();

    		if(type instanceof ClassStructType){
    			ClassStructType classtype = (ClassStructType)type;
    			String mode = ParseHelper.getTag(classtype, ParseHelper.Tag.FU);

    			if(mode != null){
    				if(mode.equalsIgnoreCase("alt_avalon_st_input_port") || mode.equalsIgnoreCase("alt_avalon_st_output_port")){
    					return true;
    				}
    			}
    		}

    	}

    	return false;
    }

    

    public boolean isFlagSet(EClassFlag flag) {
        return flagSet.contains(flag);
    }

    /**
     * Collects one static per auto-class parameter of every FU. The TreeMap keyed by generated
     * name makes them come out in sorted name order, and a later FU yielding the same name
     * replaces the earlier static.
     */
    private void addAutoParams(List<CuspParameterStatic> statics, Collection<FunctionUnit> fus) {
        // In case several FUs share an auto class, force autoclass parameters
        //  into a particular order by sorting them through a TreeMap.
        Map<String,CuspParameterStatic> autoStatics = new TreeMap<String,CuspParameterStatic>();
        for (FunctionUnit fu : fus) {
            for (FUParameterTemplate param : fu.getTemplate().getParameters()) {
                if (param.getAutoClassName() != null) {
                    // We name it by FU name rather than qualified port name
                    //   as we match by FU name only in CuspEnvironment.getParameterValues()
                    String fuName = fu.getExtName();
                    String name = makeEnvCheckParamName(fuName, param);
                    CuspParameterStatic pstatic = new CuspParameterStatic(name, param.getDefault(), fuName, param, fu.getArraySize());
                    autoStatics.put(name, pstatic);
                }
            }
        }
        statics.addAll(autoStatics.values());
    }

    /**
     * Upper-cases both parts: FU "in" with parameter "width" gives "AUTO_IN_WIDTH".
     */
    public static String makeEnvCheckParamName(String fuName, FUParameterTemplate param) {
        return "AUTO_" + fuName.toUpperCase() + "_" + param.getParamName().toUpperCase();
    }

    /**
     * Any FU with array size zero, or any exported FU template, rules out superset mode; an empty
     * FU collection leaves it possible.
     */
    private boolean isSupersetPossible(Collection<FunctionUnit> fus) {
		for (FunctionUnit fu : fus) {
            if (fu.getArraySize() == 0) {
                return false;
            }
            if (fu.getTemplate().isExport()) {
                return false;
            }
        }
		return true;
	}

    public CuspLibrarianProxy getLibrarian() {
        return librarian;
    }

    /**
     * Loads lazily from the source file's directory, using the ENTITY_HELPER_CLASS info string.
     * Only a non-null result is cached, so when loading yields null the load is tried again on
     * each call.
     */
    public IEntityHelper getHelper() {
        if (helper == null) {
            String helperClassName = infoMap.get(EInfoStringTag.ENTITY_HELPER_CLASS);
            helper = EntityHelperFactory.loadHelper(sourceFile.getParentFile(), 
                                                    helperClassName);
        }
        return helper;
    }

    public Collection<String> getDeferredErrors() {
        // Calling these access functions allows errors to be added to the collection
        getCertifications();
        getSupportedDeviceFamilies();
        
        // The live set is returned, so later calls to the certification getter can still add to
        // it.
        return deferredErrors;
    }

    public File getLocationFile() {
        return locationFile;
    }
    
    public int getLocationLine() {
        return locationLine;
    }

    public boolean isTemplated() {
        return templated;
    }

    /**
     * Uses the DEFAULT_NAME info string, or "my_" plus the entity name when that string is missing
     * or empty: entity "fir" gives "my_fir".
     */
    @Override
    public IModule newInstance() {
        String defaultName = infoMap.get(EInfoStringTag.DEFAULT_NAME);
        if (defaultName==null || defaultName.length()==0) {
            defaultName = "my_"+getName();
        }

        return new CuspModule(this,defaultName);
    }

    public Class<? extends IElement> getInstanceType() {
        return CuspModule.class;
    }

    /**
     * A read-only view over the list held at call time; it does not follow a later replacement of
     * paramStatics.
     */
    @Override
    public Collection<IParameterStatics> getParameterStatics() {
        return Collections.<IParameterStatics>unmodifiableList(paramStatics);
    }
    
    /**
     * Returns the list itself, not a copy, so changes show up for every caller.
     */
    public List<CuspParameterStatic> getCuspParameterStatics() {
        return paramStatics;
    }

    /**
     * Matches names ignoring case and returns the first match, or null; decorated constructor
     * names must be looked up in their decorated form.
     */
    public CuspParameterStatic findParameter(String name) {
        for (CuspParameterStatic param : paramStatics) {
            if (param.getName().equalsIgnoreCase(name)) {
                return param;
            }
        }

        return null;
    }

    /**
     * Only interfaces this class itself implements count; view and helper extensions are handled
     * by instanceHasExtension.
     */
    @Override
    public boolean hasExtension(@SuppressWarnings("unchecked") Class clazz) {
        if (clazz.isInstance(this)) {
            return true;
        }

        return false;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        if (clazz.isInstance(this)) {
            return clazz.cast(this);
        }

        return null;
    }
    
    /**
     * Walks viewClasses in order and returns the first view that implements or extends clazz, or
     * null when none does.
     */
    Class<? extends ICuspModuleView> getExtensionClassView(Class<?> clazz) {
        
        for (Class<? extends ICuspModuleView> viewClazz : viewClasses) {
            if (clazz.isAssignableFrom(viewClazz)) {
                return viewClazz;
            }
        }
        return null;
    }

    /**
     * Check if the extension with a specified class is implemented, either by
     * one of the module views or by the entity helper.
     * 
     * @param clazz 	 The class in question
     */
	@Override
	public boolean instanceHasExtension(Class<?> clazz) {

		if(this.getExtensionClassView(clazz) != null){
			return true;
		}

		// The helper is asked only when no view class matches; without a helper the answer is
		// false.
		IEntityHelper entityHelper = getHelper();

		if (entityHelper != null) {
            try {
                if (!entityHelper.instanceHasExtension(clazz)) {
                    return false;
                }
                return true;
           } catch (IncompatibleClassChangeError e) {
               // Helpers built against an older interface lack this method
               return false;
           }
        }
		
		return false;

	}

	/**
	 * Null unless finishAnalysing kept superset mode, and null before the analysis has run.
	 */
	@Override
	public Collection<IPort> getSupersetPorts() {
		return supersetPorts;
	}

    /**
     * Built once and cached. For each document type it reads the info string named after the type
     * plus "_URL"; a type with no such tag makes valueOf throw, and that type is skipped. The
     * value has the form "title;url": "Guide;file:doc/g.pdf" gives title "Guide" and, because the
     * path is relative, a file URL for doc/g.pdf under the source directory. Values without a
     * semicolon are ignored.
     */
    public List<IDocumentUrl> getDocumentUrls() {
        if (documentUrls == null) {
            documentUrls = new ArrayList<IDocumentUrl>();
            for (IDocumentUrl.EDocType eDocType : IDocumentUrl.EDocType.values()) {
                try {
                    String value = infoMap.get(EInfoStringTag.valueOf(eDocType.toString()+"_URL")); 
                    if (value != null) {
                        int semiIndex = value.indexOf(';');
                        if (semiIndex >= 0) {
                            String urlValue = value.substring(semiIndex+1).trim();
                            if (urlValue.startsWith("file:")) {
                                urlValue = urlValue.substring(5);
                                File file = new File(urlValue);
                                if (!file.isAbsolute()) {
                                    file = new File(sourceFile.getParentFile(), urlValue);
                                }
                                URL url = file.toURL();
                                urlValue = url.toString();
                            }
                            documentUrls.add(new CuspDocumentUrl(eDocType, value.substring(0,semiIndex), urlValue));
                        }
                    }
                }
                catch (IllegalArgumentException e) {
                    // do nothing
                }
                catch (MalformedURLException e) {
                    // do nothing
                }
            }
        }

        return Collections.unmodifiableList(documentUrls);
    }

    private static class CuspDocumentUrl implements IDocumentUrl {
        private EDocType type;
        private String title;
        private String url;
        
        CuspDocumentUrl(EDocType type, String title, String url) {
            this.type = type;
            this.title = title;
            this.url = url;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public EDocType getType() {
            return type;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }

    public Collection<String> getOrderingCodes() {
        return getInfoStringList(EInfoStringTag.ORDERING_CODES);
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b", and the list is fixed-size;
     * a missing tag gives an empty list.
     */
    private Collection<String> getInfoStringList(EInfoStringTag tag) {
        String value = infoMap.get(tag);
        if (value != null) {
            String[] values = value.split(",");
            return Arrays.asList(values);
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * The vendor ID is exposed only for encrypted modules; others return null even when the tag is
     * set.
     */
    public String getVendorID() {
        return encrypted ? infoMap.get(EInfoStringTag.VENDOR_ID) : null;
    }

    public Collection<String> getProductIDs() {
        return getInfoStringList(EInfoStringTag.PRODUCT_IDS);
    }

    /**
     * Parsed afresh on every call. Each comma-separated entry is trimmed and upper-cased before
     * the enum lookup; an entry with no matching constant adds a deferred error and is skipped,
     * and repeated entries collapse in the EnumSet.
     */
    public Collection<ECertifications> getCertifications() {
        String allValues = infoMap.get(EInfoStringTag.CERTIFICATIONS);
        if (allValues == null) {
            return Collections.emptyList();
        }

        Set<ECertifications> certs = EnumSet.noneOf(ECertifications.class);
        for (String value : allValues.split(",")) {
            try {
                ECertifications cert = ECertifications.valueOf(value.trim().toUpperCase());
                certs.add(cert);
            }
            catch (IllegalArgumentException e) {
            	this.deferredErrors.add("Return value from get_certifications contains unknown certification \""+value+"\"");
            }
        }
        
        return certs;
    }
    
    /**
     * Built once from the three device tags in order, full, advance and then preliminary, so
     * unknown-family errors are recorded only on the first call.
     */
    public Collection<DeviceSupportInfo> getSupportedDeviceFamilies() {
        if (devSupportInfo == null) {
            devSupportInfo = new ArrayList<DeviceSupportInfo>();
            addDevSupportInfo(EInfoStringTag.DEVICES_SUPPORTED, 
                              DeviceSupportInfo.ESupportTypes.FULLSUPPORT);
            addDevSupportInfo(EInfoStringTag.DEVICES_SUPPORTED_ADVANCE,
                              DeviceSupportInfo.ESupportTypes.ADVANCESUPPORT);
            addDevSupportInfo(EInfoStringTag.DEVICES_SUPPORTED_PRELIMINARY,
                              DeviceSupportInfo.ESupportTypes.PRELIMINARYSUPPORT);
        }
        
        return devSupportInfo;
    }

    /**
     * A missing tag adds nothing. Unknown family names become deferred errors naming a getter
     * derived from the tag, so DEVICES_SUPPORTED gives "get_devices_supported".
     */
    private void addDevSupportInfo(EInfoStringTag tag, DeviceSupportInfo.ESupportTypes type) {
        String allValues = infoMap.get(tag);
        if (allValues == null ) {
            return;
        }
        
        for (String familyName : allValues.split(",")) {
            IDeviceFamily family = CuspDeviceSupportFamily.create(familyName);
            if (family != null) {
                devSupportInfo.add(new CuspDeviceSupportInfo(family, type));
            }
            else {
            	this.deferredErrors.add("Return value from get_" + tag.toString().toLowerCase() + " contains unknown device family \"" + familyName + "\"");
            }
        }
    }

    /**
     * Pairs a device family with the level of support declared for it.
     */
    static class CuspDeviceSupportInfo implements DeviceSupportInfo {
        private IDeviceFamily family;
        private DeviceSupportInfo.ESupportTypes type;
        
        public CuspDeviceSupportInfo(IDeviceFamily family, DeviceSupportInfo.ESupportTypes type) {
            this.family = family;
            this.type = type;
        }

        @Override
        public IDeviceFamily getDeviceFamily() {
            return family;
        }

        @Override
        public DeviceSupportInfo.ESupportTypes getSupportType() {
            return type;
        }
        
        public boolean equals(CuspDeviceSupportInfo other) {
            return family == other.family && type == other.type;
        }
    }

    static class CuspDeviceSupportFamily implements IDeviceFamily {
        
        /**
         * Display names for some families only; getDisplayName falls back to the enum constant
         * name for the rest.
         */
        private static Map<EDeviceFamily, String> displayNames = new EnumMap<EDeviceFamily, String>(EDeviceFamily.class);
        
        static {
            // know the correct display names for only a subset of families (mainly ones we have cores for)
            displayNames.put(EDeviceFamily.STRATIX,"Stratix");
            displayNames.put(EDeviceFamily.STRATIXGX,"Stratix GX");
            displayNames.put(EDeviceFamily.STRATIXII,"Stratix II");
            displayNames.put(EDeviceFamily.STRATIXIIGX,"Stratix II GX");
            displayNames.put(EDeviceFamily.STRATIXIII,"Stratix III");
            displayNames.put(EDeviceFamily.STRATIXIV,"Stratix\u00AE IV");
            displayNames.put(EDeviceFamily.CYCLONE,"Cyclone");
            displayNames.put(EDeviceFamily.CYCLONEII,"Cyclone II");
            displayNames.put(EDeviceFamily.CYCLONEIII,"Cyclone III");
            displayNames.put(EDeviceFamily.TARPON,"Cyclone\u00AE III LS");
            displayNames.put(EDeviceFamily.HARDCOPY,"HardCopy");
            displayNames.put(EDeviceFamily.HARDCOPYII,"HardCopy\u00AE II");
            displayNames.put(EDeviceFamily.HARDCOPYIII,"HardCopy\u00AE III");
            displayNames.put(EDeviceFamily.HARDCOPYIV,"HardCopy\u00AE IV");
            displayNames.put(EDeviceFamily.STRATIXIIGXLITE,"Arria GX");
            displayNames.put(EDeviceFamily.ARRIAII,"Arria\u2122 II GX");
        }
        
        /**
         * Trims and upper-cases before the enum lookup, so " foo " is looked up as "FOO"; an
         * unknown name gives null instead of throwing.
         */
        public static CuspDeviceSupportFamily create(String familyName) {
            try {
                EDeviceFamily family = EDeviceFamily.valueOf(familyName.trim().toUpperCase());
                return new CuspDeviceSupportFamily(family);
            }
            catch (IllegalArgumentException e) {
            	
                return null;
            }
        }
        
        private EDeviceFamily family;

        private CuspDeviceSupportFamily(EDeviceFamily family) { 
            this.family = family;
        }
        
        @Override
        public EDeviceFamily getDeviceFamily() {
            return family;
        }

        public String getDisplayName() {
            String displayName = displayNames.get(family);
            if (displayName != null) {
                return displayName;
            }
            else {
                return family.toString();
            }
        }

        /**
         * Always the enum constant name, even for families that have a display name.
         */
        @Override
        public String getName() {
            return family.toString();
        }
        
        public Collection<EDeviceFeature> getFeatures() {
        	return Collections.emptyList(); // TODO real code here!
        }

        public boolean supportsFeature(EDeviceFeature aFeature) {
        	return false; // TODO real code here!
        }

        public Collection<ESpeedGrade> getSpeedGrades() {
            return Collections.emptyList(); // TODO real code here!
        }
    }

    /**
     * Reports the same value as isEncrypted.
     */
    public boolean isOpenCorePlusSupported() {
    	return encrypted;
    }
    
    public boolean isEncrypted() {
        return encrypted;
    }
    
    @Override
    public String toString() {
      return this.entityName;
    }
}
