package com.torrazo.etc.cusp.cdfg;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.Main;
import com.torrazo.etc.cusp.common.CuspEnvironment;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Hooks up calls to the dot command to convert .dot text files in the
 * dump directory, used for debug data and Cdfg dumps, into .svg files.
 */
public class CdfgDottyConverter {

  private CuspLogger log;

  /**
   * The program to run to convert a dotty file into SVG, dot.exe from the
   * Graphviz installation.
   */
  private File program;

  /**
   * Keys are stage numbers, values are names of the stages at those numbers.
   */
  private Map<Integer, String> stages;

  /**
   * Keys are stage numbers, values are sets of numbers of nodes within stages.
   */
  private Map<Integer, Set<Integer>> nodesForStage;

  public CdfgDottyConverter(CuspLogger log) {
    this.log = log;
  }

  /**
   * Traverse the dot files in the dump directory and turn them into SVG files.
   */
  public void convertAll() {
    // Non-Windows platforms return quietly, so conversion is only attempted on Windows.
    if (!CuspEnvironment.isWin32()) {
      // Only Windows is supported, since dot is looked for in a fixed
      // location under Program Files.
      return;
    }

    File dottyDir = new File(CuspProperties.getProperty(Main.class,
        "dumpDottyDir", ""));
    if (!dottyDir.exists()) {
      return;
    }

    String programFiles = System.getenv("PROGRAMFILES");
    File binDir = new File(programFiles, "ATT" + File.separator + "Graphviz"
        + File.separator + "bin" + File.separator);
    program = new File(binDir, "dot.exe");
    if (!program.exists()) {
      return;
    }

    log.fine("Converting dotty graphs to SVG format");

    // Filter file list to only generate files where it makes sense, and
    // sort
    String[] names = dottyDir.list(new DotFilter());
    // The listing order from File.list is unspecified; sorting gives a stable order.
    Arrays.sort(names);

    // Chop off .dot
    for (int i = 0; i < names.length; ++i) {
      // Every name ends in ".dot" because of the filter, so removing four characters is exact.
      names[i] = names[i].substring(0, names[i].length() - 4);
    }

    stages = new TreeMap<Integer, String>();
    nodesForStage = new TreeMap<Integer, Set<Integer>>();

    // Find out what we need links for
    for (String name : names) {
      // Expected forms are "stage_name_controlflow" and "stage_name_cfgnode_id"; names with an
      // underscore inside the stage name split wrongly and are skipped or misread.
      String[] parts = name.split("_");
      if (parts.length < 3) {
        continue;
      }
      try {
        int stage = Integer.parseInt(parts[0]);
        // A later file for the same stage number overwrites the name; the last one in sorted order
        // wins.
        stages.put(stage, parts[1]);

        if (parts[2].equals("cfgnode") && parts.length >= 4) {
          int nodeId = Integer.parseInt(parts[3]);
          Set<Integer> nodes = nodesForStage.get(stage);
          if (nodes == null) {
            nodes = new TreeSet<Integer>();
            nodesForStage.put(stage, nodes);
          }
          nodes.add(nodeId);
        }
      } catch (NumberFormatException e) {
      }
    }

    // Convert controlflow files first
    for (int stage : stages.keySet()) {
      String stageName = stages.get(stage);
      String base = Integer.toString(stage) + "_" + stageName;
      File cflowFile = new File(dottyDir, base + "_controlflow.dot");
      // Each stage is assumed to have a controlflow file; if dot fails, the run dies, and a parse
      // failure gives a null document.
      Document doc = convertAndLoad(cflowFile);
      // The full node set is passed so links are only added where a dataflow page will exist.
      doc = convertControlFlow(doc, stage, stageName,
          nodesForStage.get(stage));
      writeToFile(doc, new File(dottyDir, base + "_controlflow.svg"));

      // Now convert dataflow files, if this stage has any
      Set<Integer> nodeIds = nodesForStage.get(stage);
      if (nodeIds == null) {
        continue;
      }
      for (int nodeId : nodeIds) {
        String name = base + "_cfgnode_" + Integer.toString(nodeId);
        File dflowFile = new File(dottyDir, name + ".dot");
        doc = convertAndLoad(dflowFile);
        doc = convertDataFlow(doc, stage, stageName, nodeId);
        writeToFile(doc, new File(dottyDir, name + ".svg"));
      }
    }

    log.fine("Finished converting dotty graphs to SVG format");
  }

  private static class DotFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
      return name.endsWith(".dot");
    }
  }

  /**
   * Get the contents of a dot file as a DOM document of SVG.
   * 
   * @param inputFile
   *          the path to the dot file
   * @return the SVG DOM tree or null if there is a problem
   */
  private Document convertAndLoad(File inputFile) {
    File workingDir = inputFile.getParentFile();
    // dot writes SVG to standard output, which is captured rather than written to a file.
    String[] commandLine = { program.toString(), inputFile.toString(), "-Tsvg" };
    StreamCapture stdoutWatcher = null;
    try {
      try {
        Process cppProc = Runtime.getRuntime().exec(commandLine,
            CuspEnvironment.getChildEnvironment(), workingDir);

        // Output is drained on a separate thread so dot cannot block on a full pipe while this
        // thread waits for it to exit.
        stdoutWatcher = new StreamCapture(cppProc.getInputStream());
        stdoutWatcher.start();
        new StreamCapture(cppProc.getErrorStream()).start();

        int retCode;
        if ((retCode = cppProc.waitFor()) != 0) {
          log.die(commandLine[0] + " failed with error code " + retCode);
        }
      } catch (IOException e) {
        log.die(" Failed to run '" + commandLine[0] + "'\n"
            + "Probable causes include executable not existing or not\n"
            + "being in your PATH or not being executable.\n"
            + "Underlying exception encountered: " + e.toString());
      }
    } catch (InterruptedException e) {
      String errorMessage = "Problem launching " + commandLine[0] + ": " + e;
      log.die(errorMessage, e);
    }

    // getResult waits up to one second after the process exits for the reader thread to finish.
    Reader xmlReader = new StringReader(stdoutWatcher.getResult());
    Document doc = null;
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities in the parsed output
      dbf.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder d = dbf.newDocumentBuilder();
      doc = d.parse(new InputSource(xmlReader));
    } catch (Exception e) {
      // Parse errors are printed and null is returned; the callers still go on with it.
      System.out.println("Exception while parsing XML file derived from "
          + inputFile);
    }

    return doc;
  }

  private void writeToFile(Document doc, File svgFile) {
    Writer w = null;
    try {
      w = new FileWriter(svgFile);
      DOMSource domSource = new DOMSource(doc);
      javax.xml.transform.Transformer transformer = TransformerFactory
          .newInstance().newTransformer();
      StreamResult streamResult = new StreamResult(w);
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(domSource, streamResult);
      w.flush();
    } catch (Exception e) {
      System.out.println("Exception while writing SVG file to " + svgFile);
    } finally {
      if (w != null) {
        try {
          w.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Fix up an XML file derived from a controlflow diagram by applying hyperlink
   * elements where appropriate.
   * 
   * @param doc
   *          the document to work on
   * @param stage
   *          the stage number (used to build the link targets)
   * @param stageName
   *          the name of the stage
   * @param nodeIds
   *          the IDs of the nodes at this stage
   */
  private Document convertControlFlow(Document doc, final int stage,
      final String stageName, Set<Integer> nodeIds) {
    // Null-safe: findChildElement returns null for a null parent, so a document without a single
    // svg root returns early here.
    Element svg = findChildElement(doc, "svg");
    Element topG = findChildElement(svg, "g");
    if (topG == null) {
      return doc;
    }

    NodeList children = topG.getChildNodes();
    String nextCfgNode = null;
    for (int i = 0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      switch (child.getNodeType()) {
      case Node.COMMENT_NODE:
        Comment comment = (Comment) child;
        // The comment value is kept as the node name used in the link target, e.g. "3_sched_" plus
        // the name plus ".svg".
        nextCfgNode = comment.getNodeValue().trim();

        // Checking for a length of 11 is a heuristic for recognising
        // comments that name a control flow node.
        if (nextCfgNode.length() != 11) {
          nextCfgNode = null;
        }
        break;

      case Node.ELEMENT_NODE:
        Element element = (Element) child;
        if (nextCfgNode != null) {
          if (element.getNodeName().equals("g")) {
            Element aElem = doc.createElement("a");
            // The g element is moved into a new anchor in place; decrementing i makes the loop
            // look at the same index again, which now holds the anchor.
            topG.replaceChild(aElem, child);
            String target = Integer.toString(stage) + "_" + stageName + "_"
                + nextCfgNode + ".svg";
            aElem.setAttribute("xlink:href", target);
            aElem.setAttribute("pointer-events", "fill");
            aElem.appendChild(child);
            --i;
          }
          // A pending name is cleared by any element, so only a g directly after the comment gets
          // linked.
          nextCfgNode = null;
        }
        break;
      }
    }

    try {
      // Add "Prev", "Next" links where appropriate, extending the height to
      // make space for them.
      String widthStr = svg.getAttribute("width");
      // The width and height are taken to end in a two-letter unit such as "pt", e.g. "250pt"
      // gives 250; any other form gives NumberFormatException, and the nav links are skipped.
      int width = Integer.parseInt(widthStr.substring(0, widthStr.length() - 2));
      String heightStr = svg.getAttribute("height");
      int height = Integer.parseInt(heightStr.substring(0, heightStr.length()
          - 2));
      // 16 units of extra height give room for one line of link text at the new bottom.
      height += 16;

      String prevName = stages.get(stage - 1);
      if (prevName != null) {
        String target = Integer.toString(stage - 1) + "_" + prevName
            + "_controlflow.svg";
        // Prev and Next sit 100 units either side of the centre; stage numbers must be consecutive
        // for these links to be found.
        addLinkedText(svg, width / 2 - 100, height, "Prev", target);
      }

      String nextName = stages.get(stage + 1);
      if (nextName != null) {
        String target = Integer.toString(stage + 1) + "_" + nextName
            + "_controlflow.svg";
        addLinkedText(svg, width / 2 + 100, height, "Next", target);
      }

      svg.setAttribute("height", Integer.toString(height) + "pt");
      // The viewBox is reset to match the larger height, or the added text would be cut off.
      svg.setAttribute("viewBox", "0 0 " + Integer.toString(width) + " "
          + Integer.toString(height));
    } catch (NumberFormatException e) {
    }

    return doc;
  }

  private Document convertDataFlow(Document doc, final int stage,
      final String stageName, int nodeId) {
    Element svg = findChildElement(doc, "svg");
    if (svg == null) {
      return doc;
    }

    try {
      // Add link text below the graph
      String widthStr = svg.getAttribute("width");
      int width = Integer.parseInt(widthStr.substring(0, widthStr.length() - 2));
      String heightStr = svg.getAttribute("height");
      int height = Integer.parseInt(heightStr.substring(0, heightStr.length()
          - 2));
      height += 16;

      // Link to controlflow view
      String controlFlowName = Integer.toString(stage) + "_" + stageName
          + "_controlflow.svg";
      addLinkedText(svg, width / 2, height, "Control", controlFlowName);

      // Add Prev, Next links where appropriate
      String prevName = stages.get(stage - 1);
      Set<Integer> prevNodes = nodesForStage.get(stage - 1);
      // A data flow link is added only if the same node id was dumped in the neighbouring stage.
      if (prevName != null && prevNodes != null && prevNodes.contains(nodeId)) {
        String target = Integer.toString(stage - 1) + "_" + prevName
            + "_cfgnode_" + Integer.toString(nodeId) + ".svg";
        addLinkedText(svg, width / 2 - 100, height, "Prev", target);
      }

      String nextName = stages.get(stage + 1);
      Set<Integer> nextNodes = nodesForStage.get(stage + 1);
      if (nextName != null && nextNodes != null && nextNodes.contains(nodeId)) {
        String target = Integer.toString(stage + 1) + "_" + nextName
            + "_cfgnode_" + Integer.toString(nodeId) + ".svg";
        addLinkedText(svg, width / 2 + 100, height, "Next", target);
      }

      svg.setAttribute("height", Integer.toString(height) + "pt");
      svg.setAttribute("viewBox", "0 0 " + Integer.toString(width) + " "
          + Integer.toString(height));
    } catch (NumberFormatException e) {
    }

    return doc;
  }

  /**
   * Find the unique child element of an XML element with the specified name.
   * 
   * @param parent the parent node; may be null, in which null is returned
   * @param name the name of the child
   * @return the child element or null if more than one child has
   *         the same name or if no exact matches called name were found
   */
  private Element findChildElement(Node parent, String name) {
    if (parent == null) {
      return null;
    }

    NodeList children = parent.getChildNodes();
    Element chosenChild = null;
    for (int i = 0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) child;
        if (element.getNodeName().equals(name)) {
          // More than one match gives null, same as no match.
          if (chosenChild != null) {
            // This is a slightly violent response but less likely to miss
            // programming errors
            return null; // more than one match
          }
          chosenChild = element;
        }
      }
    }

    // Either chosenChild has one match or no matches
    return chosenChild;
  }

  /**
   * Add a small piece of text to an element as a child. Optionally link the
   * text to the specified URL.
   * 
   * @param parent
   *          the element to which to add the text
   * @param x
   *          the x-coordinate of the text
   * @param y
   *          the y-coordinate of the text
   * @param text
   *          the text to add
   * @param target
   *          the target link, or null if there is no link
   */
  private void addLinkedText(Element parent, int x, int y, String text,
      String target) {
    Document doc = parent.getOwnerDocument();
    Element elem = doc.createElement("text");
    elem.setAttribute("text-anchor", "middle");
    elem.setAttribute("x", Integer.toString(x));
    elem.setAttribute("y", Integer.toString(y));
    Text textNode = doc.createTextNode(text);
    elem.appendChild(textNode);
    if (target != null) {
      Element aElem = doc.createElement("a");
      // The link uses the xlink prefix without declaring a namespace, relying on the declaration
      // on the svg root that dot writes.
      aElem.setAttribute("xlink:href", target);
      aElem.appendChild(elem);
      elem = aElem;
    }

    parent.appendChild(elem);
  }

  /**
   * Gathers a process's output in memory on its own thread.
   */
  private static class StreamCapture extends Thread {

    private InputStreamReader _ir;
    private char[] _inBuf;
    private BufferedWriter _or;
    private boolean _running;
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    // Status Methods
    public boolean isProcessRunning() {
      return _running;
    }

    public StreamCapture(InputStream in) {
      _ir = new InputStreamReader(in);
      // Both the reader and this writer use the platform default charset, so text comes out as it
      // went in.
      _or = new BufferedWriter(new OutputStreamWriter(out));
      _inBuf = new char[1024];
    }

    @Override
    public void run() {
      int charsInOut;
      try {
        while ((charsInOut = _ir.read(_inBuf, 0, _inBuf.length)) != -1) {
          _or.write(_inBuf, 0, charsInOut);
          _or.flush();
        }
      } catch (IOException e1) {
        // No need to die because of problem here
      }
    }

    // Return the text
    public String getResult() {
      try {
        // Returns whatever has been collected even if the thread is still running after the wait.
        join(1000); // Wait a maximum of 1000ms for the result to be
                    // ready
      } catch (InterruptedException e) {
      }

      return out.toString();
    }
  }
}
