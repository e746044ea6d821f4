package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.common.exceptions.CuspException;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A list of function unit types.  This
 * list may be loaded from XML.
 */
public class FunctionUnitList {
    // Access to our list of units
    public int getFUs() { return _fus.size(); }
    public FUTemplate getFU(int x) {
        return (FUTemplate) _fus.get(x);
    }
  public void add(FUTemplate fu) {
    
    // Keeps the list sorted by descending priority; a new template goes after existing ones of
    // equal priority.
    int newPriority = fu.getPriority();
    int index = 0;
    
    for(Iterator i = _fus.iterator(); i.hasNext();) {
      FUTemplate exist = (FUTemplate)i.next();
      if(exist.getPriority() < newPriority) {
        _fus.add(index, fu);
        return;
      }
      index++;
    }
    
    _fus.add(fu);
    
  }
    
    /**
     * Load the specified function definition
     * xml into the list.
     */
    public void loadUnit(File file) throws CuspException {
        try {
            loadUnit(new FileReader(file));
        } catch (FileNotFoundException e) {
            throw new CuspException(e);
        }
    }
    public void loadUnit(Reader xmlReader) {
        DocumentBuilderFactory dbf =
            DocumentBuilderFactory.newInstance();

        try {
            // Keep external entities and DTDs out of the parsed document
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            _log.fine("XML parser does not support disabling external entities: " + e);
        }

        DocumentBuilder d = null;
        try {
            d = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // If creating the builder fails, d stays null and the parse below fails.
            _log.upset("Failed to load function unit due to error: ", e);
        }

        Document doc = null;
        try {
            // After a parse error upset throws, so loadXML never gets a null document.
            doc = d.parse(new InputSource(xmlReader));
        } catch (SAXException e) {
            _log.upset("Failed to load function unit due to error: ", e);
        } catch (IOException e) {
            _log.upset("Failed to load function unit due to error: ", e);
        }

        FUTemplate fu = new FUTemplate();

        fu.loadXML(doc);

        // Appends directly instead of calling add, so templates loaded here are not placed by
        // priority.
        _fus.add(fu);
    }

    /**
     * Reads in each and every XML file in
     * the specified directory and loads
     * at as a function unit.
     */
    public void loadUnits(File dir) throws Exception {
        // listFiles returns null when dir is not a readable directory, which fails at f.length.
        File f[] = dir.listFiles();
        for (int i=0; i < f.length; i++) {
            // The extension check ignores case, so ".XML" files load too.
            if (f[i].isFile() && f[i].getName().toLowerCase().endsWith(".xml")) {
                loadUnit(f[i]);
            }
        }
        finishLoading();
    }

    /**
     * When we first load an XML into
     * a function unit, there is a chance
     * that each method will not have
     * it's set of resources determined yet
     * (if the template is loaded before
     * needed resources)
     *
     * After we have loaded all of the "XML"
     * that we need to, this method should
     * be called to finish initialization.
     */
    public void finishLoading() {
        // Run once after all templates are loaded, so methods can resolve resources across
        // templates.
        for (int i=0; i < _fus.size(); i++) {
            getFU(i).finishLoading();
        }
    }

    /**
     * Find a function unit type by name.
     */
    public FUTemplate findUnit(String name) {
        for (int i=0; i < getFUs(); i++) {
            // Returns the first match in list order.
            if (getFU(i).getTypeName().equals(name)) {
                return getFU(i);
            }
        }
        return null;
    }


    /**
     * Find an alias for a function unit.
     */
    public FUAlias findAlias(String name) {
        for (int i=0; i < getFUs(); i++) {
            // Aliases are searched in list order; the first template that knows the name wins.
            FUAlias a = getFU(i).findAlias(name);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * Find all function units that implement
     * a specific operation.
     */
    public FUTemplate [] getFUsForOp(String op) {
        LinkedList fus = new LinkedList();
        Iterator itr = _fus.iterator();
        while (itr.hasNext()) {
            FUTemplate fu = (FUTemplate) itr.next();
            if (fu.getMethodsForOp(op).length > 0) {
                fus.add(fu);
            }
        }
        return (FUTemplate []) fus.toArray(new FUTemplate[fus.size()]);
    }

    // List of FUTemplates
    private LinkedList               _fus = new LinkedList();
    private CuspLogger              _log = CuspLogger.getLogger("com.torrazo.etc.cusp.language");
}
