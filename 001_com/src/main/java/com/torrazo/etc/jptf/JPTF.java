/*
 * Provides static entry points over the JPTF node tree: factory methods create nodes and attach
 * them to a parent, path lookups walk or build nested sections, and reading and writing convert
 * between the tree and PTF text. readPTF lexes and parses a Reader into an AST, then a tree walker
 * turns that AST into nodes; toString and writePTF hand a node to JPTFWriter. Path lookups resolve
 * each segment through getChild, so wildcards and comment skipping apply at every level.
 */
package com.torrazo.etc.jptf;

import antlr.ANTLRException;

import com.torrazo.etc.jptf.parse.PTFGrammar_ToJPTF;
import com.torrazo.etc.jptf.parse.PTFLexer;
import com.torrazo.etc.jptf.parse.PTFParser;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;

public class JPTF {
  /**
   * Given as a name or value to getChild, or as either part of a path segment, this matches any
   * child.
   */
  public final static String WILD_NAME = "*";

  /** Returns the first non-comment child of node that has the specified name and value. */
  public static IJPTFNode getChild(IJPTFNode node, String name, String value) {
    IJPTFNode[] children = node.getChildren();

    for (int i = 0; i < children.length; i++) {
      // Comments are skipped before any comparison; newComment gives them a null name.
      if (children[i].isComment()) {
        continue; // don't confuse comments
      }

      boolean checkName = false;
      boolean checkValue = false;
      // A null or * criterion matches everything, e.g. getChild(n, "PORT", null) returns the first
      // PORT child whatever its value.
      if (name == null || name.equals(WILD_NAME)) {
        checkName = true;
      } else if (children[i].getName().equals(name)) {
        checkName = true;
      }
      if (value == null || value.equals(WILD_NAME)) {
        checkValue = true;
      } else if (children[i].getValue().equals(value)) {
        checkValue = true;
      }
      if (checkName && checkValue) {
        return children[i];
      }
    }

    return null;
  }

  public static IJPTFNode getCreateSection(IJPTFNode top, String path) {
    return _getCreateSection(top, path, true);
  }

  public static IJPTFNode getSection(IJPTFNode top, String path) {
    return _getCreateSection(top, path, false);
  }

  private static IJPTFNode _getCreateSection(IJPTFNode top, String path,
      boolean create) {
    // Segments split on '/', e.g. "MODULE_DEFAULTS/PORT clk" looks up MODULE_DEFAULTS with any
    // value, then PORT with value clk.
    StringTokenizer section_names = new StringTokenizer(path, "/");

    IJPTFNode node = top;

    while (section_names.hasMoreTokens()) {
      // Space separates the name of the section from the value
      String name_value_pair = section_names.nextToken();

      if (name_value_pair == null || name_value_pair.equals("")) {
        continue; // this is okay
      }

      // split up name and value
      int index_of_space = name_value_pair.indexOf(' ');
      String name;
      String value;
      if (index_of_space == -1) {
        name = name_value_pair;
        value = null;
      } else {
        name = name_value_pair.substring(0, index_of_space);
        // Only the first space splits, so the segment "PORT a b" looks up the value "a b".
        value = name_value_pair.substring(index_of_space + 1);
      }

      IJPTFNode next_node = JPTF.getChild(node, name, value);
      if (next_node == null) {
        if (!create) {
          return null;
        }
        // A missing section is attached to the current node; a segment without a value gets an
        // empty value from newSection.
        next_node = newSection(node, name, value);
      }
      // A matching data node ends the walk with null even when create is true, since only sections
      // can hold further path segments.
      if (next_node == null || !next_node.isSection()) {
        return null;
      }
      node = next_node;
    }

    // An empty path, or one made only of slashes, returns top itself.
    return node;
  }

  public static IJPTFNode newFile() {
    // With no parent and all flags false, isFile() is true and JPTFWriter prints its children
    // without braces.
    JPTFNode file = new JPTFNode(null, false, false, false, "", "");
    return file;
  }

  /** Add a section to this node built correctly. */
  public static IJPTFNode newSection(IJPTFNode node, String name, String value) {
    if (name == null) {
      name = "";
    }
    if (value == null) {
      value = "";
    }
    IJPTFNode child_node = new JPTFNode(node, true, false, false, name, value);
    return child_node;
  }

  /** Add a comment to this node built correctly. */
  public static IJPTFNode newComment(IJPTFNode node, String comment) {
    if (comment == null) {
      comment = "";
    }

    IJPTFNode child_node = new JPTFNode(node, false, true, false, null, comment);
    return child_node;
  }

  /** Add a data element to this node built correctly. */
  public static IJPTFNode newData(IJPTFNode node, String name, String value) {
    // Unlike newSection, name and value are stored as passed, including null.
    IJPTFNode child_node = new JPTFNode(node, false, false, true, name, value);
    return child_node;
  }

  //
  // Serialization
  //

  /** Creates a string representation of an abstract PTF object. */
  public static String toString(IJPTFNode file) {
    StringWriter output = new StringWriter();

    JPTFWriter writer = new JPTFWriter();
    writer.outputPTF(file, new PrintWriter(output));

    return output.toString();
  }

  public static void writePTF(IJPTFNode node, Writer w) {
    JPTFWriter writer = new JPTFWriter();
    writer.outputPTF(node, new PrintWriter(w));
  }

  public static IJPTFNode readPTF(Reader r) {
    PTFLexer lexer = new PTFLexer(r);
    PTFParser parser = new PTFParser(lexer);

    PTFGrammar_ToJPTF walker = new PTFGrammar_ToJPTF();

    try {
      // call the first rule
      parser.document();

      // walk the resulting AST
      walker.document(parser.getAST());

    } catch (ANTLRException e) {
      System.err.println("Unable to read PTF document: " + e);
      // Parse errors are printed to standard error and become a null result instead of an
      // exception.
      return null;
    }

    IJPTFNode document = walker.getDocument();

    return document;
  }
}
