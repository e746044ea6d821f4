package com.torrazo.etc.cusp.functionunit;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a generic static function unit template element.
 *
 */
public class FUTemplate {
  // TODO check this list of types and figure out what is really needed/useful.
  enum ClassKind { STD, IO, DBG, MEM, PC, IMM, WIRE, EXPORT, CHILD };
  /**
   * Records how a template was built, which also decides what getSource returns.
   */
  public enum Origin {
    /**
     * This template was loaded from an XML file. Getting the source of an
     * XML-based template returns the name of the XML file this was loaded
     * from.
     */
    XML,
    /**
     * This template was extracted from an IElementClass. Getting the source
     * returns the string "(entity)".
     */
    ENTITY
  };
  private final Origin origin;
  private final String resName;
  private IElementClass<IModule> elementClass;
  
  /*
   * <fu>
   * | <param name/value>*
   * | <decl name/type>-> <entity name/ifaces>
   * | <internal-var name outputSocket notation>*
   * | <method op portcount priority>*
   * | <resource name power-draw>*
   * </fu>
   */

  // Our type name (id)
  String _typeName = "undefined";

  // We use this to order a list of fu templates.
  int _priority;
   
  // Classification
  private ClassKind _class; 
  // Indicates if the model has any SystemC ports
  protected boolean _isSCPort = false;

  // Parameter declarations
  protected FUParameterTemplate[] _paramTempl;
  /**
   * Name index over the parameters; a repeated name keeps only the last template, while the array
   * keeps every one.
   */
  protected Hashtable<String,FUParameterTemplate> _paramTemplHash 
    = new Hashtable<String,FUParameterTemplate>();
       
  // The function unit template methods
  private FUMethodTemplate[] _methods;
   
  // The function unit template resources
  protected Vector<FUResourceTemplate> _resources 
    = new Vector<FUResourceTemplate>();
  
  // The set of entity type declarations for the resource
  protected FUDecl _decls[];
  
  // Internal variables. The list includes both resources and 
  // declarations accessible by the model, key is an internal name and
  // value is output socket dedicated to a specified variable
  private Map<String, FUInternalVar> internalVars = Collections.emptyMap();
  

  /**
   * Create a new FUTemplate from an XML file.
   *
   * @param resourceName
   *          the resource from which we loaded the given XML
   *          Document. (Used with {@link #getSource()}).)
   * @param doc
   *          the XML document to interpret.
   */
  public FUTemplate(String resourceName, Document doc) {
    // loadXML runs after origin and resName are set, so code reached from it can already see them.
    this(Origin.XML, resourceName);
    loadXML(doc);
  }

  /**
   * Create a new FUTemplate from an entity element class.
   * 
   * @param ec
   *          the element class from which this FUTemplate is to be created.
   */
  public FUTemplate(IElementClass<IModule> ec) {
    // Entity-built templates never call loadXML, so the fields it would fill are set here instead.
    this(Origin.ENTITY, "(entity)");
    elementClass = ec;
    _typeName = ec.getName();
    // Always CHILD, so isChild is true only for templates made from an element class.
    _class = ClassKind.CHILD;

    // We don't use these in creating an FU from an entity, but they should be
    // non-null anyway.
    _paramTempl = new FUParameterTemplate[0];
    // Empty arrays keep findMethod, getMethodsForOp and getParameters from meeting null.
    _methods = new FUMethodTemplate[0];
    
    // The whole template describes a single declaration taken from the entity.
    _decls = new FUDecl[] { FUDecl.create(ec) };
  }
  
  private FUTemplate(Origin origin, String resName) {
    this.origin = origin;
    this.resName = resName;
  }

  public Origin getOrigin() {
    return origin;
  }

  /**
   * Get the source of this template. For templates loaded from XML, this is
   * the XML file name. For templates created from an entity, the source is the
   * special value "(entity)".
   *
   * @return the source of this template.
   */
  public String getSource() {
    return resName;
  }
  
  public IElementClass<IModule> getElementClass() {
    return elementClass;
  }

  public int getPriority() {
    return _priority;
  }

  public boolean isIO() {
    return _class == ClassKind.IO;
  }

  public boolean isChild() {
    return _class == ClassKind.CHILD;
  }

  public boolean isDebug() {
    return _class == ClassKind.DBG;
  }

  public boolean isMem() {
    return _class == ClassKind.MEM;
  }

  public boolean isPC() {
    return _class == ClassKind.PC;
  }

  public boolean isImmed() {
    return _class == ClassKind.IMM;
  }

  public boolean isWire() {
    return _class == ClassKind.WIRE;
  }

  public boolean isExport() {
    return _class == ClassKind.EXPORT;
  }

  public boolean isSCPort() {
    return _isSCPort;
  }

  public Collection<FUResourceTemplate> getResources() {
    return _resources;
  }

  public FUDecl[] getDecls() {
    return _decls;
  }

  public FUDecl findDecl(String name) {
    for (FUDecl decl : _decls) {
      if (decl.getName().equals(name)) return decl;
    }
    
    return null;
  }

  public String getTypeName() {
    return _typeName;
  }

  public FUMethodTemplate[] getMethods() {
    return _methods;
  }

  public FUMethodTemplate findMethod(String name) {
    for (FUMethodTemplate method : _methods) {
      if (method.getMethodName().equals(name)) {
        return method;
      }
    }
    
    return null;
  }

  public FUParameterTemplate[] getParameters() {
    return _paramTempl;
  }
  
  public FUParameterTemplate findParameter(String name) {
    return _paramTemplHash.get(name);
  }

  /**
   * Loads the XML document into this fu template.
   *
   * @param dom
   *          DOM document representation
   */
  public void loadXML(Document dom) {
    // Problems in the document are logged as severe and loading carries on; nothing here throws
    // for a bad tag.
    CuspLogger _log = CuspLogger.getLogger(); 
    
    Element fu = dom.getDocumentElement();
    String topLevelTag = fu.getTagName();
    
    // Create locals to load into
    Vector<FUParameterTemplate> paramTempl = new Vector<FUParameterTemplate>();
    Vector<FUDecl> decls = new Vector<FUDecl>();
    Vector<FUMethodTemplate> methods = new Vector<FUMethodTemplate>();

    // Validate the top level
    if (!topLevelTag.equalsIgnoreCase("fu")) {
      _log.severe("Top level of XML has tag \"" + 
          topLevelTag + "\" should be \"fu\"");
    }

    // Type name is optional
    String tName = fu.getAttribute("typename");
    // getAttribute returns an empty string, not null, for a missing attribute, so a missing
    // typename makes the type name empty rather than keeping "undefined".
    if (tName != null) _typeName = tName;

    // Get the priority; use 100 as the default
    String priority = fu.getAttribute("priority");
    // A missing priority means 100; a non-numeric one throws NumberFormatException.
    _priority = priority.length() > 0 ? Integer.parseInt(priority) : 100;
    
    // Get class
    try {
      // A missing, empty or unknown class falls back to STD.
      _class = ClassKind.valueOf(fu.getAttribute("class").trim().toUpperCase());
    } catch(IllegalArgumentException e) {
      _class = ClassKind.STD;
    }
    
    // Parse whether the model has any SystemC ports
    _isSCPort = fu.getAttribute("sc_port").equalsIgnoreCase("true");

    /*
     * Collect all params, decls, entities, local resources, internal vars
     * and methods. Methods are prepared once everything else is loaded.
     */
    NodeList fuChildren = fu.getChildNodes();
    // Only element children count; text and comment nodes between tags are skipped.
    for (int i = 0; i < fuChildren.getLength(); ++i) {
      Node childNode = fuChildren.item(i);
      if (childNode.getNodeType() != Node.ELEMENT_NODE) continue;

      Element child = (Element)childNode;
      String childTag = child.getTagName();

      if (childTag.equals("param")) {
        // Parameter
        FUParameterTemplate pt = new FUParameterTemplate(child);
        paramTempl.add(pt);
        // Parameters go into the name index at once, so they can be looked up before the method
        // pass at the end.
        _paramTemplHash.put(pt.getParamName(),pt); 
      } else if(childTag.equals("decl")) {
        // Declaration
        decls.add(new FUDecl(_typeName,child,_log));
      } else if(childTag.equals("entity")) {
        // Entity
        FUEntity entity = FUEntity.create(_typeName,child);
        // Entities go into the shared FU list instead of this template, so hasInterfaces later
        // finds them through FUEntity.find.
        CuspFlowState.getFuList().registerEntity(entity);
      } else if(childTag.equals("resource")) {
        // Function unit template resource
        _resources.add(new FUResourceTemplate(child));
      } else if(childTag.equals("internal-var")) {
        // Internal variable description
        String varName = child.getAttribute("name");
        String varOutSock = child.getAttribute("outputSocket");
        String varNotation = child.getAttribute("notation");
        // Starts as the shared immutable empty map and is swapped for a mutable one on the first
        // internal-var, so templates without any allocate nothing.
        if (internalVars.isEmpty()) {
          internalVars = new HashMap<String, FUInternalVar>();
        }
        // A repeated variable name replaces the earlier entry.
        internalVars.put(varName, new FUInternalVar(varName, varOutSock, varNotation));
      } else if(childTag.equals("method")) {
        methods.add(new FUMethodTemplate(this,child,_log));
      } else {
        _log.severe("Unexpected XML tag \"" + childTag + "\"");
      }
    }

    /*
     * Set the parameter declaration 
     */
    _paramTempl = paramTempl.toArray(new FUParameterTemplate[paramTempl.size()]);
    /*
     *  Set the declarations 
     */
    _decls = decls.toArray(new FUDecl[decls.size()]);

    /*
     * Install the methods and prepare them
     */
    _methods = methods.toArray(new FUMethodTemplate[methods.size()]);
    // Methods are prepared only after every child is read, so prepare sees the full parameter,
    // declaration and resource lists whatever order the tags came in.
    for(FUMethodTemplate method : _methods) method.prepare(this);
  }

  /**
   * Find the FUResourceTemplate matching the given name.
   *
   * @param name
   *          The name of the resource to find.
   * @return The FUResourceTemplate corresponding to the given name.
   * @throw CuspError If not found
   */
  FUResourceTemplate findResource(String name) {
    // Search all the resources for our name
    for(FUResourceTemplate rTemplate : _resources) {
      // The first resource with a matching name wins.
      if (rTemplate.getResourceName().equals(name))
        return rTemplate;
    }

    // If we found it then we wouldn't be here.
    throw new CuspError("Resource named \"" + name + 
        "\" not found on function unit of type " + getTypeName());
  }

  /**
   * Instantiate this template into a FunctionUnit
   */
  public FunctionUnit instantiate(ICdfgModule module,String name) {
    return new FunctionUnit(this,module,name);
  }

  /**
   * Get all the methods with the given operation name.
   * Return an array of all the operations.
   */
  public FUMethodTemplate[] getMethodsForOp(String op) {
    LinkedList<FUMethodTemplate> methods = new LinkedList<FUMethodTemplate>();

    for(FUMethodTemplate mth : _methods) 
      if (mth.getOp().equals(op)) methods.add(mth);

    // Returns an empty array, never null, when no method matches.
    return methods.toArray(new FUMethodTemplate[methods.size()]);
  }
  
  /**
   * Determine if the function unit has AggregateInterfaces, 
   * which implies that it can be the target of a reference.
   * @return True if the function unit is a distributed resource.
   */
  public boolean hasInterfaces() {
    // EXPORT templates count as having interfaces even without any declaration.
    if(isExport())
      return true;
    
    for (FUDecl decl : _decls) {
      // Declarations whose entity is not registered are skipped rather than treated as an error.
      FUEntity entity = FUEntity.find(decl.getEntityName());
      if (entity != null && entity.getIfaces().length != 0)
        return true;
    }
    
    return false;
  }

  public Map<String, FUInternalVar> getInternalVars() {
    // The live map is returned; it is the immutable empty map when the template declared no
    // internal variables.
    return internalVars;
  }
  
  public FUInternalVar getInternalVarOutputSocket(String internalName) {
    return internalVars.get(internalName);
  }
}
