package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterface.moduleext.IModuleVhdlIncludes;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IElementValidateWithParent;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.etc.cusp.analysis.ctor.ConnectionPointBuilder;
import com.torrazo.etc.cusp.app.CuspFlowInternal;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.helper.ICuspModule;
import com.torrazo.etc.cusp.helper.ICuspModuleHelper;
import com.torrazo.etc.cusp.helper.IEntityHelper;
import com.torrazo.etc.cusp.parse.ParseFlow;
import com.torrazo.etc.cusp.synth.output.c.SystemCHelper;
import com.torrazo.etc.cusp.validators.IEnvironmentCheck;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance of a CUSP entity. It keeps the parameter values and change count, and caches
 * connection points from the last analysis, which is rerun whenever changeCount moves past
 * connPointChangeCount.
 */
public class CuspModule implements ICuspModule, ISetDeviceFamily, IElementValidateWithParent,
                                   ICuspModuleView, IModuleVhdlIncludes
   {
   private final CuspElementClass elementClass;
   
   // Helper instance that accompanies this entity (or null).
   private ICuspModuleHelper helper;
   
   // Extension views for this entity.
   private Map<Class<? extends ICuspModuleView>, WeakReference<? extends ICuspModuleView>> views;
   
   // Strong references that keep persistent views alive.
   private List<ICuspModuleView> strongViewRefs;
   
   // Instance specific information.
   private String name;
   private Map<String, CuspParameter> parameters; // Name -> Param
   private int changeCount = 0; // Counts the number of parameter changes.
   /**
    * Rebuilt on every getDependencies call. validateWithParent reads it, so it must not run before
    * getDependencies.
    */
   private Map<CuspParameter, List<AutoParamInfo>> depMap; // Last+this instance connection/dep info for auto params.
   
   // Last defines that affect Ports that were analysed.
   private Map<String,String> prevPortDefines = null;
   // Whether the helper instance's last analysis skipped a full pass
   // due to identical defines affecting ports.
   private boolean helperSkippedFullAnalyse = false;
   // Whether the helper object was created and the addPreParseHashDefine
   // functions produced a different type of port.
   private boolean helperDefineBug = false;
   
   // Value of changeCount when connection point analysis last occured
   // (-1 if it has not occured yet).
   // TODO: To support optimisations, this should store the set of defines
   // use to generate entity ports instead.
   private int connPointChangeCount = -1;
   /**
    * Starts empty rather than null so validate and getDependencies can iterate before any analysis
    * has run.
    */
   private List<IConnectionPoint> connPoints = Collections.emptyList();
   private Map<String, IModuleGetFunctionalSystemCModel.ISystemcPortInfo> syscPointMapping = Collections.emptyMap();
   private List<IMessage> connPointMessages = null;
   private IConnectionPoint mainResetConnPoint;
   
   // Registered change listeners.
   private Collection<PropertyChangeListener> changeListeners = new LinkedList<PropertyChangeListener>();
   
   // Device family (optional).
   private IDeviceFamily deviceFamily;
   
   // Simulation model last made by simgen for SOPC Builder: leaf name and directory (or null).
   private String simgenOutputFile;
   private File simgenOutputDir;

   CuspModule(CuspElementClass elementClass, String defaultName)
      {
      this.elementClass = elementClass;
      views = new HashMap<Class<? extends ICuspModuleView>, WeakReference<? extends ICuspModuleView>>();
      // The module registers itself as its own view, so getExtension(CuspModule.class) returns
      // this object. The reference is weak, but this object is always reachable while its methods
      // run.
      views.put( CuspModule.class, new WeakReference<CuspModule>(this));
      strongViewRefs = new ArrayList<ICuspModuleView>();
      name = defaultName;
      
      // Instantiate the parameters.
      parameters = new HashMap<String, CuspParameter>();
      // Parameter keys are the upper-cased static names, as every lookup upper-cases the
      // requested name.
      if (elementClass.paramStatics != null && elementClass.paramStatics.size() > 0)
         {
         for( CuspParameterStatic pStatic: elementClass.paramStatics)
            {
            parameters.put( pStatic.getName().toUpperCase(), new CuspParameter( pStatic));
            }
         }
      }
    
   // Views should ensure that the CuspModule creates them.
   public void initialise(CuspModule module)
      { throw new UnsupportedOperationException("CuspModule view cannot be initialised."); }
   
   // The CuspModule handles the caching for its own views.
   public boolean isPersistent()
      { throw new UnsupportedOperationException( "CuspModule view should not be called"); }
     
   public ICuspModuleHelper getHelper()
      {
      // Creation is lazy and happens at most once. If the element class has no helper, or
      // newInstance hits an IncompatibleClassChangeError, the result stays null and creation is
      // retried on the next call.
      if (helper == null)
         {
         IEntityHelper elementHelper = elementClass.getHelper();
         if (elementHelper != null)
            {
            try
               { helper = elementHelper.newInstance( this); }
            catch( IncompatibleClassChangeError e) { }
            }
         }
      return helper;
      }
    
    public void setName( String name)
      { 
       String oldName = this.name;
       // Renaming to the current name changes nothing and notifies no one. A null name throws
       // NullPointerException.
       if (!name.equals( oldName))
          {
          synchronized( this)
             { changeCount++; }
         this.name = name; 
         notifyChangeListeners( new PropertyChangeEvent( this, "NAME", oldName, name));
          }
      }
    
    public String getName() 
      { return name; }

    public IElementClass getElementClass()
      { return elementClass; }
    
    public CuspElementClass getCuspElementClass()
      { return elementClass; }
    
    public CuspLibrarianProxy getLibrarian()
      { return elementClass.librarian; }
    
    public Collection<IParameterDescriptor> getParameterDescriptors()
      { return Collections.unmodifiableCollection( parameters.values()); }
    
    public void setValue( String parameterName, Object parameterValue)
      {
      // Lookup is case-insensitive on the caller's side. An unknown name throws
      // IllegalArgumentException.
      CuspParameter param = parameters.get( parameterName.toUpperCase());
      if (param == null)
         throw new IllegalArgumentException();
      Class<?> paramType = param.getStatic().getType();
      // The type must match exactly, so subclasses are rejected. A null value throws
      // NullPointerException.
      if (!parameterValue.getClass().equals( paramType))
         throw new IllegalArgumentException();
      
      // Set the parameter and update the change count.
      changeValue( param, parameterValue);
      }

    public void setValueString( String parameterName, String parameterValue)
      {
      CuspParameter param = parameters.get( parameterName.toUpperCase());
      if (param == null)
         throw new IllegalArgumentException();
      Class<?> paramType = param.getStatic().getType();
      if (paramType.equals( String.class))
         changeValue( param, parameterValue);
      else if (paramType.equals( Long.class))
         {
         Long newValue;
         // Unparseable text is stored as 0 rather than rejected. For example, "abc" sets the
         // parameter to 0L.
         try
            { newValue = Long.parseLong( parameterValue); }
         catch( NumberFormatException e)
            { newValue = 0L; }
         changeValue( param, newValue);
         }
      else
         throw new IllegalArgumentException();
      }
    
    /**
     * Only bumps changeCount, and so forces re-analysis, when the stored value really differs.
     * Setting an equal value is a no-op for listeners and analysis.
     */
    private void changeValue( CuspParameter param, Object parameterValue)
      {
      Object oldValue = param.getValue();
      param.setValue( parameterValue);
      Object newValue = param.getValue();
      // Compares the value read back after setValue, in case setValue normalises what it stores.
      if (oldValue == null ? newValue != null : !oldValue.equals( newValue))
         {
         synchronized( this)
            { changeCount++; }
         notifyChangeListeners( new PropertyChangeEvent( this, param.getName(), oldValue, newValue));
         }
      }
    
   /**
    * Return the number of times the instance has changed.
    * @return the number of times the instance has changed.
    */
   synchronized int getChangeCount()
      { return changeCount; }

    public <T> T getValue( String parameterName, Class<T> clazz)
      {
      CuspParameter param = parameters.get( parameterName.toUpperCase());
      if (param == null)
         throw new IllegalArgumentException();
      return clazz.cast( param.getValue());
      }
    
    public String getValueString( String parameterName)
      {
      CuspParameter param = parameters.get( parameterName.toUpperCase());
      if (param == null)
         throw new IllegalArgumentException();
      Object value = param.getValue();
      return value == null ? null : value.toString();
      }
    
    public boolean validate( IMessageLogger logger)
      {
      boolean ok = true;
      
      // The instance name must differ from the type name.
      if (name.equalsIgnoreCase( elementClass.entityName))
        {
         logger.receiveMessage( new ErrorMessage( "Entity '" + elementClass.entityName + "' must not have the same instance name and type name"));
         ok = false;
        }
      
      // If the helper had the define bug, add a message.
      if (helperDefineBug)
        { logger.receiveMessage( new ErrorMessage( 
           "Internal error: Helper for entity '" + elementClass.entityName + "' is broken"));
          ok = false; }
      
      // No parameters may be null
      for( String name: parameters.keySet())
         {
         // Any null parameter fails validation and also stops the helper's validate from being
         // called.
         if (parameters.get( name).getValue() == null)
            ok = false;
         }
      
      // If the helper has a validate method, try calling it.
      ICuspModuleHelper helper = getHelper();
      if (helper != null && ok)
         {
         try
            {
            // This overwrites ok, so the helper's result replaces the earlier outcome. The
            // connection point checks below still AND into it.
            ok = helper.validate( SystemCHelper.makeGenericMap( this, null), logger);
            }
         catch( IncompatibleClassChangeError e) {}
         }
      
      // Validate the connection points.
      for( IConnectionPoint cp: connPoints)
         ok &= cp.validate( logger);
      
      // Pass on any messages that occured during the last analysis.
      if (connPointMessages != null && !connPointMessages.isEmpty())
         {
         for( IMessage message: connPointMessages)
            logger.receiveMessage( message);
         // Any message from the last analysis, even an informational one, makes validation fail.
         ok = false;
         }
      
      return ok;
      }
    
    /**
     * Set the connection points for the next period before querying occurs again.
     * @param points the set of points. 
     */
    public void setConnPoints( List<IConnectionPoint> points, IConnectionPoint mainReset, Map<String, IModuleGetFunctionalSystemCModel.ISystemcPortInfo> syscMapping, List<IMessage> messages)
      {
      // Called by the analysis flow. It records the current changeCount so the next query sees the
      // data as up to date.
      connPoints = points;
      mainResetConnPoint = mainReset;
      syscPointMapping = syscMapping;
      connPointMessages = messages;
      synchronized( this)
         { connPointChangeCount = changeCount; }
      }
    
    /**
     * Like getConnectionPoints, except it forces no re-analysis.
     * @return the points in use without regenerating them.
     */
    public List<IConnectionPoint> getConnectionPointsNoAnalysis()
      { return connPoints; }

    /**
     * Return the SystemC port info, re-analysing the entity if required.
     * @return the points info.
     */
    protected Map<String, IModuleGetFunctionalSystemCModel.ISystemcPortInfo> getSystemCPortInfo()
      {
      generateEntityInformationIfNeeded();
      return syscPointMapping;
      }

    /**
     * Return the main reset connection point.
     * @return the main_reset point.
     */
    public IConnectionPoint getMainResetConnPoint()
      { return mainResetConnPoint; }
    
    /**
     * If the helper skipped the last full analysis, force a full analysis
     * and flag the helper as broken if the resulting connection points
     * differ from the ones it produced.
     */
    public void checkConnectionPoints()
      {
      synchronized( this)
         {
         if (helperSkippedFullAnalyse)
            {
            // Make a call to the ConnectionPointBuilder and check if the
            // attempt was different to the original helper guess. If so
            // the helper is broken (i.e. the addPortDefines changes
            // a port type in a way the helper would not have expected).
            List<IConnectionPoint> origCps = getConnectionPoints();

            // Force a full analysis.
            connPointChangeCount = -1;
            // Clearing both values makes helperPointDefinesSame report a change, so the next query
            // runs a full analysis.
            prevPortDefines = null;
            List<IConnectionPoint> updatedCps = getConnectionPoints();
            // This compares references, not contents. Any new list produced by the full analysis
            // counts as different and flags the helper as broken.
            if (origCps != updatedCps)
               helperDefineBug = true;
            }
         }
      }
    
    public List<IConnectionPoint> getConnectionPoints()
      {
      // Re-run the connection point analyser if required
      generateEntityInformationIfNeeded();
      
      return getConnectionPointsNoAnalysis();
      }
    
    /**
     * Run the SystemC parser to establish information about the exact
     * pin connection points for a module, if the instance has changed
     * since the last analysis.
     */
    void generateEntityInformationIfNeeded()
      {
      synchronized( this)
         {
         CuspElementClass ec = getCuspElementClass();
         // -1 never equals the count, which starts at 0. The first query therefore always
         // analyses.
         if (connPointChangeCount != changeCount)
            {
            // Run the flow.
            if (ec.getCtorCdfg() == null || hasExtension( IModuleSystem2.class) )
               internalRunFlow( ec.getName(), true, null, null);
            else
               {
               ConnectionPointBuilder cpb = new ConnectionPointBuilder();
               cpb.createPoints( this, ec.getCtorCdfg());
               }
            }
         }
      }
    
    // Change listener behaviour
    public void addChangeListener( PropertyChangeListener listener)
      { changeListeners.add( listener); }
    
    public void removeChangeListener( PropertyChangeListener listener)
      { changeListeners.remove( listener); }
    
    /**
     * Intentionally ignores the argument, so all listeners keep receiving events.
     */
    public void restrictChangeListeners( Collection<PropertyChangeListener> listeners)
      { }
    
    void notifyChangeListeners( PropertyChangeEvent event)
      {
      // Listeners run synchronously on the caller's thread. Adding or removing a listener from
      // inside a callback would break this iteration.
      for( PropertyChangeListener listener: changeListeners)
         listener.propertyChange( event);
      }
    
    public boolean hasExtension( Class clazz)
      { return elementClass.instanceHasExtension( clazz); }
    
    public <T> T getExtension( Class<T> clazz)
      {
      // Locate the correct view to be returned.
      Class<? extends ICuspModuleView> viewClazz = elementClass.getExtensionClassView( clazz);
      
      // If necessary, create the view.
      if (viewClazz != null)
         {
         WeakReference<? extends ICuspModuleView> ref = views.get( viewClazz);
         ICuspModuleView view = (ref != null) ? ref.get() : null;
         // Views are cached weakly and rebuilt if collected. Persistent views are also held
         // strongly so their state survives.
         if (view == null)
            {
            try
               {
               // Any failure to create or initialise the view makes the extension unavailable
               // (null), and nothing is cached.
               view = viewClazz.newInstance();
               view.initialise( this);
               }
            catch( Exception e)
               { return null; }

            views.put( viewClazz, new WeakReference<ICuspModuleView>(view));
            if (view.isPersistent())
               strongViewRefs.add( view);
            } 
         
         return clazz.cast( view);
         }
      
      // Pass the query to the helper.
      ICuspModuleHelper helper = getHelper();
      if (helper != null)
         {
         // If classes change at runtime.
         try
            {
            // LinkageError is caught because helper classes may have changed at runtime. It is
            // treated as "no extension".
            T ext = helper.getExtension( clazz);
            if (ext == null)
               return null;
            return ext;
            }
         catch( LinkageError e) { return null; }
         }
      
      // The query could not be handled
      return null;
      }

    /**
     * Obtain the custom HDL generator provided as an extension, if any.
     * @return the custom generator captured as an extension.
     */
    public IModuleGenerateHDL getGenerator()
      { return getExtension( IModuleGenerateHDL.class); }

    /**
     * Set the device family.
     * @param family the new device family.
     */
    public void setDeviceFamily( IDeviceFamily family)
      { deviceFamily = family; }

    /**
     * Return the device family. If the entity has not been assigned a family then
     * will probably return null.
     * @return the family.
     */
    public IDeviceFamily getDeviceFamily()
      { return deviceFamily; }

    /**
     * Record the simulation model made by simgen for this entity.
     * @param dir the directory holding the model.
     * @param file the leaf name of the model.
     */
    void setSimgenOutput( File dir, String file)
      {
      simgenOutputDir = dir;
      simgenOutputFile = file;
      }

    public String getSimgenOutputFile()
      { return simgenOutputFile; }

    public File getSimgenOutputDir()
      { return simgenOutputDir; }
   
   public Collection<String> getRequiredLibraries()
      { return Collections.singletonList( "altera"); }

   public Collection<String> getRequiredPackages()
      { return Collections.singletonList( "altera.alt_cusp90_package.all"); }
   
   /**
    * Run the CUSP flow internally for this module and generate a design. This is used
    * for automatic analysis and design.
    * @param outputName the name prefix for the generated output.
    * @param forConnectionPoints whether the flow should continue sufficiently to resolve
    * the connection points.
    * @param logger the logger to record messages on.
    * @param link the additional generation callbacks.
    */
   void internalRunFlow( String outputName, boolean forConnectionPoints,
               IMessageLogger logger, IGenerateCallbacks link)
      {
      // Generation the additional properties that must be provided to the flow.
      Map<String, String> extraProperties = new HashMap<String, String>();
      // The helper may decide that the ports are unchanged, in which case the flow is skipped
      // entirely.
      if (! setupInternalFlow( forConnectionPoints, extraProperties))
         return;
      
      // Pass the device family to the flow, if one is set.
      if (deviceFamily != null)
         {
         extraProperties.put( "com.torrazo.etc.tta.family", deviceFamily.getName());
         IDeviceFamily.EDeviceFamily df = deviceFamily.getDeviceFamily();
         // Turn the optimiser off for these families.
         switch( df)
            {
            case STRATIX:
            case STRATIXGX:
            case HARDCOPY:
               extraProperties.put( "com.torrazo.etc.tta.optimized", "OPTIMIZED_OFF");
               break;
            }
         }
      
      CuspFlowInternal flow = new CuspFlowInternal();
      flow.runFlow( this, outputName, forConnectionPoints, logger, link, extraProperties);
      }
   
   /**
    * Internal function for raising/intercepting the helper.
    * @param forConnectionPoints whether the desired result is to analyse the entity for connection points.
    * @param extraProperties the properties to send to the flow engine if the outcome is still uncertain.
    * @return whether the flow should be run.
    */
   boolean setupInternalFlow( boolean forConnectionPoints, Map<String, String> extraProperties)
      {
      // If no helper, just proceed.
      IEntityHelper ecHelper = elementClass.getHelper();
      ICuspModuleHelper helper = getHelper();
      try
         {
         // With no helper, or a class whose instances have no hash defines, the flow always runs
         // with no define properties.
         if (helper == null || !ecHelper.instanceHasHashDefines())
            return true;
      
         // Otherwise, run the helper to generate defines.
         Map<String, String> defines = helper.makeHashDefines( SystemCHelper.makeGenericMap( this, null));

         // Query the helper which defines affect port properties.
         Collection<String> portDefines = helper.getHashDefinesWhichAffectPorts();

         // Determine if the define will have an effect on Ports (if not proceed).
         if (!forConnectionPoints || !helperPointDefinesSame( defines, portDefines))
            {
            // Clear the flag when defines change.
            helperSkippedFullAnalyse = false;
            
            // Default handler - forward the results to the command line.
            if (defines != null && !defines.isEmpty())
               {
               String classBase = ParseFlow.class.getName() + ".";
               int nDefines = 0;
               CuspLogger log = CuspLogger.getLogger(); 
               for( Map.Entry<String, String> entry: defines.entrySet())
                  {
                  String key = entry.getKey();
                  String value = entry.getValue();
                  // Defines are passed as numbered properties plus a count. For example, two
                  // defines give cppDefine0, cppDefine1 and cppDefineCnt=2.
                  extraProperties.put( classBase + "cppDefine" + (nDefines++), key + "=" + value);
                  log.fine( "#define " + key + " = " + value);
                  }
               extraProperties.put( classBase + "cppDefineCnt", Integer.toString( nDefines));
               }
            return true;
            }
         else
            {
            // Skipping is only possible for connection-point queries. Marking the analysis current
            // keeps the previous points, and checkConnectionPoints can verify them later.
            helperSkippedFullAnalyse = true;
            connPointChangeCount = changeCount;
            return false;
            }
         }
      catch( LinkageError e)
         { return true; }
      }

   /**
    * Return whether the defines that affect ports are the same as the
    * last time they were present. If they differ, the new set is stored
    * for the next comparison.
    * @param defines the defines to use.
    * @param portDefines the defines that affect ports.
    * @return whether the defines affecting ports are unchanged.
    */
   private boolean helperPointDefinesSame( Map<String, String> defines,
                              Collection<String> portDefines)
      {
      // Start by filtering the defines to only include ones that affect ports.
      if (defines == null || portDefines == null)
         return false;
      // Port defines absent from the map are simply omitted. "Missing before and now" therefore
      // counts as unchanged.
      Map<String, String> newPortDefines = new HashMap<String, String>( portDefines.size());
      for( String key: portDefines)
         {
         if (defines.containsKey( key))
            newPortDefines.put( key, defines.get(key));
         }
      
      // Compare the defines.
      boolean match = false;
      // The first call never matches, so the first analysis is always full.
      if (prevPortDefines != null)
         {
         match = newPortDefines.size() == prevPortDefines.size();
         for( String key: newPortDefines.keySet())
            {
            if (!match)
               break;
            String prevValue = prevPortDefines.get( key);
            // A null value in the new map would throw NullPointerException here.
            if (prevValue == null || !newPortDefines.get( key).equals( prevValue))
               match = false;
            }
         }
      
      // If the defines are different then store the new setting.
      if (!match)
         prevPortDefines = newPortDefines;
      
      // Return a match indicating whether defines have
      // changed.
      return match;
      }
   
   // Automatic parameters generate values depending on the
   // configuration of an entity's surrounding environment.
   
   public Collection<IElement> getDependencies( IModule parent)
      {
      Map<String, IConnectionPoint> connPointMap = null;
      Set<IElement> dependencies = new LinkedHashSet<IElement>();
      // Only parameters whose provider succeeded for every element go into depMap. Parameters that
      // failed keep their old values in validateWithParent.
      depMap = new LinkedHashMap<CuspParameter, List<AutoParamInfo>>();
      for( CuspParameter param: parameters.values())
         {
         // Skip parameters without an automatic provider.
         CuspParameterStatic cpStatic = param.getStatic();
         Class<IEnvironmentCheck> ecClass = cpStatic.getAutomaticProvider();
         if (ecClass == null)
            continue;
         
         // If the connpoint map is not instantiated, do so.
         if (connPointMap == null)
            {
            // Create a mapping from names to connection points.
            connPointMap = new HashMap<String, IConnectionPoint>( connPoints.size());
            for( IConnectionPoint cp: connPoints)
               connPointMap.put( cp.getName(), cp);
            }
         
         // Request dependency information from the provider.
         int arraySize = cpStatic.getArraySize();
         List<AutoParamInfo> infos = new ArrayList<AutoParamInfo>( arraySize > 0 ? arraySize : 1);
         boolean ok = true;
         // This runs at least once. A scalar (arraySize 0) uses the plain name; an array of 3 uses
         // name_0, name_1 and name_2.
         for( int i=0; (i == 0 || i < arraySize); i++)
            {
            try
               {
               // Create an instance of the environment check and get the dependencies.
               IEnvironmentCheck ec = ecClass.newInstance();
               String cpName = cpStatic.getConnPointName();
               if (arraySize > 0)
                  cpName += "_" + i;
               // This may be null if no connection point has that name. The provider receives the
               // null.
               IConnectionPoint cp = connPointMap.get( cpName);
               List<IElement> deps = ec.getDependencies( cp, this, parent);
               // Dependencies are de-duplicated, and the set keeps first-seen order.
               for( IElement dep: deps)
                  if (!dependencies.contains( dep))
                     dependencies.add( dep);
               infos.add( new AutoParamInfo( ec, cp, deps));
               }
            catch( Exception e)
               { ok = false; }
            }
         
         // If everything went successfully, add the parameter to the dependency map.
         if (ok)
            depMap.put( param, infos);
         }
      return dependencies;
      }
   
   class AutoParamInfo
      {
      IEnvironmentCheck ec;
      IConnectionPoint cp;
      List<IElement> deps;
      AutoParamInfo( IEnvironmentCheck ec, IConnectionPoint cp, List<IElement> deps)
         {
         this.ec = ec;
         this.cp = cp;
         this.deps = deps;
         }
      }
   
   /**
    * Must follow getDependencies, since depMap is null before it runs. The values are joined with
    * commas, so an array of 3 gives "a,b,c". The resulting change bumps changeCount and forces
    * re-analysis.
    */
   public boolean validateWithParent( Collection<IElement> validatedElements, IMessageLogger logger)
      {
      // Update each automatic parameter.
      for( CuspParameter param: depMap.keySet())
         {
         // For each automatic parameter, ask it for its value and
         // apply it (at this point all connection points should be valid).
         List<AutoParamInfo> infos = depMap.get( param);
         StringBuffer value = new StringBuffer();
         for( AutoParamInfo info: infos)
            value.append( info.ec.calculateValue( info.cp, info.deps)).append(',');
         // Removes the trailing comma. infos always holds at least one entry here, because each
         // element either succeeded or the parameter was left out.
         value.setLength( value.length()-1);
         changeValue( param, value.toString());
         }
      return true;
      }
   
   /**
    * Return the collection of parameters on this module that are
    * automatically set during generation.
    * @return this module's automatic parameters.
    */
   public Collection<CuspParameter> getAutoParameters()
     {
     Collection<CuspParameter> autoParams = new ArrayList<CuspParameter>();
     for( CuspParameter param: parameters.values())
        {
        CuspParameterStatic cpStatic = param.getStatic();
        // This selects by the static automatic flag, which may include parameters without a
        // provider, unlike depMap.
        if (cpStatic.isAutomatic())
           autoParams.add( param);
        }
     return autoParams;
     }
   
   public String toString()
      { return elementClass.getName() + " " + getName(); }
   }
