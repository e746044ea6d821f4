package com.torrazo.etc.cusp.functionunit;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.exceptions.CuspException;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.entity.CuspLibrarianProxy;
import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.fulib.vhd.AllEntities;
import com.torrazo.etc.tta.fulib.vhd.AllFunctionUnits;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps FU templates twice: _fus is ordered by descending priority for iteration, and fus maps
 * lower-cased type names for lookup. Entities are kept separately, keyed by their lower-cased name.
 */
public class FunctionUnitList {
    private List<FUTemplate> _fus = new Vector<FUTemplate>();
    private Map<String, FUTemplate> fus = new HashMap<String, FUTemplate>();
    private Map<String, FUEntity> entities = new HashMap<String, FUEntity>();
    private CuspLogger _log;
    private Collection<Class<?>> resourcePath = new Vector<Class<?>>();
    private CuspLibrarianProxy librarian;

    public FunctionUnitList() {
        _log = CuspLogger.getLogger();
    }

    public Collection<FUTemplate> getFUs(boolean loadAll) {
        if (loadAll) {
            for (String fuName : AllFunctionUnits.names) {
                findUnit(fuName);
            }
        }
        return _fus;
    }

    /**
     * The vector stays sorted by priority, highest first. A new unit goes in front of the first
     * one with strictly lower priority, so units of equal priority keep the order they were added
     * in.
     */
    private void add(FUTemplate fu) {
        // A later unit with the same lower-cased name replaces the map entry, but the vector keeps
        // both.
        fus.put(fu.getTypeName().toLowerCase(), fu);
        // ensure that lower priority items appear later in the vector
        final int newPriority = fu.getPriority();
        int index = 0;
        for (FUTemplate exist : _fus) {
            if (exist.getPriority() < newPriority) {
                _fus.add(index, fu);
                return;
            }
            ++index;
        }
        // must be the lowest priority
        _fus.add(fu);
    }

    public void loadUnit(File file) throws CuspException {
        try {
            loadUnit(new FileReader(file), file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            throw new CuspException(e);
        }
    }

    /**
     * Load single FU definition.
     * 
     * @param xmlReader open and ready to read the unit description.
     * @param resourceName name of the unit. Should usually be url whence unit is being loaded. This name
     *        may help further resolving references to named entities like channel read.
     */
    public void loadUnit(Reader xmlReader, String resourceName) {
        _log.fine("Loading FU template " + resourceName);
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Do not resolve external entities
        try {
            // These features turn off external entity resolution. A parser that rejects them falls
            // through to its own defaults instead of failing the load.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Parser does not support these features; continue with its defaults
        }
        DocumentBuilder d = null;
        try {
            d = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            _log.upset("Failed to load function unit due to error: ", e);
        }
        Document doc = null;
        try {
            // Parse and builder errors are only logged. After one, d or doc stays null and the
            // next dereference throws NullPointerException, so a bad definition is never silently
            // skipped.
            doc = d.parse(new InputSource(xmlReader));
        } catch (SAXException e) {
            _log.upset("Failed to load function unit due to error: ", e);
        } catch (IOException e) {
            _log.upset("Failed to load function unit due to error: ", e);
        }
        // Check what kind of definition it was, e.g. FU or Entity
        final Element top = doc.getDocumentElement();
        final String topLevelTag = top.getTagName();
        // Only the root tags "fu" and "entity" are acted on. A document with any other root is
        // parsed and then dropped.
        if (topLevelTag.equals("fu")) {
            final FUTemplate fu = new FUTemplate(resourceName, doc);
            _log.fine("Finished loading FU " + fu.getTypeName());
            add(fu);
        } else if (topLevelTag.equals("entity")) {
            FUEntity entity = FUEntity.create(resourceName, top);
            registerEntity(entity);
        }
    }

    /**
     * Ensure definitions of the <code>name</code> entity has been loaded.
     * 
     * @param name entity name
     * @return function unit template if it was loaded successfully or null elsewhere.
     */
    public FUTemplate findUnit(String name) {
        // Names are matched case-insensitively: both the lookup and the key stored by add are
        // lower-cased.
        name = name.toLowerCase();
        FUTemplate fu = fus.get(name);
        // If we have not previously loaded the FU,
        // we look for an XML file to load it from
        if (fu == null) {
            String resourceName = name + ".xml";
            // A single leading underscore is dropped from the resource file name, so "_foo" loads
            // "foo.xml" but is still looked up as "_foo".
            if (resourceName.startsWith("_"))
                resourceName = resourceName.substring(1);
            // Classes are searched in registration order, and the first one that has the resource
            // wins. If the loaded file defines a different name, or is an entity, the final lookup
            // still returns null.
            for (Class<?> clazz : resourcePath) {
                InputStream inStream = clazz.getResourceAsStream(resourceName);
                if (inStream != null) {
                    loadUnit(new InputStreamReader(inStream), resourceName);
                    break;
                }
            }
            fu = fus.get(name);
        }
        return fu;
    }

    public FUTemplate[] getFUsForOp(String op) {
        final LinkedList<FUTemplate> fus = new LinkedList<FUTemplate>();

        for (FUTemplate fu : _fus) {
            if (fu.getMethodsForOp(op).length > 0) {
                fus.add(fu);
            }
        }

        return fus.toArray(new FUTemplate[fus.size()]);
    }

    public void registerAutoLoadResource(Class<?> path) {
        resourcePath.add(path);
    }

    /**
     * Always returns null for now.
     */
    public FUTemplate getChannelFu(String[] busses) {
        // TODO: Should check for an identical predefined combination
        return null;
    }

    public void setLibrarian(CuspLibrarianProxy librarian) {
        this.librarian = librarian;
    }

    /**
     * Like findUnit, but falls back to the librarian instead of the classpath. A template built
     * from the librarian is cached under the lower-cased name.
     */
    public FUTemplate getChildEntity(String entityName) {
        String name = entityName.toLowerCase();
        FUTemplate fut;
        fut = fus.get(name);
        if (fut != null)
            return fut;

        //Does not exist in hashtable. Check the librarian.
        IElementClass<IModule> ec = findModuleElementClass(entityName);
        if (ec == null)
            return null;

        //Create FUTemplate from elementClass
        fut = new FUTemplate(ec);
        fus.put(name, fut);
        return fut;
    }

    private IElementClass<IModule> findModuleElementClass(String name) {
        // Returns null when no librarian has been set.
        if (librarian == null)
            return null;

        ICatalogCard card = librarian.findCatalogCard(IElementClass.class, IModule.class, name, null, null);
        if (card == null)
            return null;

        @SuppressWarnings("unchecked")
        IElementClass<IModule> ec = (IElementClass<IModule>) card.getObject(IElementClass.class);
        return ec;
    }

    /**
     * Add entity description. If another definition had earlier been registered under the given name the new
     * one is ignored.
     */
    public void registerEntity(FUEntity entity) {
        // Keyed by the lower-cased getName(), matching the lower-cased names findEntity looks up.
        final String entityName = entity.getName().toLowerCase();
        final FUEntity exists = entities.get(entityName);
        if (exists == null) {
            entities.put(entityName, entity);
        } else if (exists.compareTo(entity) == 0) {
            // Nothing to do
        } else {
            // TODO: Flag multiple definitions of the entity
        }
    }

    public Collection<FUEntity> getAllEntities() {
        // This is a live view of the map, so it changes as entities are registered later.
        return entities.values();
    }

    public FUEntity findEntity(String name) {
        //Keep original name to be able to find it in the librarian
        final String librarianEntityName = name;

        // In CUSP the FU names are all case agnostic
        name = name.toLowerCase();
        FUEntity entity = entities.get(name);
        if (entity == null) {
            // AllEntities may name the file that holds this entity. Without a hint, the entity is
            // assumed to live in a file of its own name.
            String hint = AllEntities.getEntityLocation(name);
            if (hint == null)
                hint = name;
            findUnit(hint);
            entity = entities.get(name);
        }

        if (entity == null) {
            //Still not found, try the librarian
            IElementClass<IModule> elementClass = findModuleElementClass(librarianEntityName);
            if (elementClass != null) {
                entity = new FUEntity(elementClass);
                entities.put(name, entity);
            }
        }
            
        // If we still don't have an entity wrapper, fall back to automatically
        // loading XML definitions with the same name. 
        if (entity == null) {
            // Last resort: an XML file named after the entity in a configured directory. It is
            // loaded into a throwaway list, so any FUs or other entities in that file are not kept
            // here.
            final String autoloadDir = CuspProperties.getProperty(FUFactory.class, "autoLoadTtaFuDir",
                    "");
            if (autoloadDir != null && autoloadDir.length() > 0) {
                final File fuFile = new File(autoloadDir, name + ".xml");
                if (fuFile.exists()) {
                    try {
                        FunctionUnitList fuList = new FunctionUnitList();
                        fuList.loadUnit(fuFile);
                        entity = fuList.entities.get(name);
                    } catch (CuspException e) {
                    }
                }
            }

        }
        return entity;
    }
}
