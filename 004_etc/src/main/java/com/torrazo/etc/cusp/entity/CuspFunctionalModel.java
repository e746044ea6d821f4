/*
 * Supplies a module's functional SystemC model by preprocessing the module's source file and
 * splitting the output into header names and body text. Both the header list and the body are
 * rebuilt by makeModel only when the module's change count differs from the one recorded at the
 * last build. initialise must link the module before any other call, because every method reads
 * it. The class name and the port information are taken straight from the module.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.edg.EdgParser;
import com.torrazo.etc.cusp.edg.IParserLink;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;
import com.torrazo.etc.cusp.parse.ParseHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per module functional SystemC model.
 *
 * The model is built lazily, when the SystemC or the headers are first requested
 * after a change of the module.
 */
class CuspFunctionalModel implements IModuleGetFunctionalSystemCModel, ICuspModuleView
{
  private CuspModule module; // Link back to CuspModule gives us access to class and to parameters.

  /**
   * Starts at -1, and is set back to -1 when preprocessing fails, so the next request rebuilds
   * unless the module's count is also -1.
   */
  private int fmChangeCount = -1;
  private List<String> headers = Collections.emptyList();
  /**
   * Stays null until makeModel has run once.
   */
  private String body;

  public CuspFunctionalModel()
  {
  }

  @Override
  public void initialise(CuspModule module)
  {
    this.module = module;
  }

  @Override
  public boolean hasFunctionalSystemCModel()
  {
    return true;
  }

  @Override
  public void generateSystemC(OutputStream stream, IMessageLogger logger)
  {
    makeModel();

    // The writer is flushed but not closed, so the caller's stream stays open.
    PrintWriter pw = new PrintWriter(stream);
    pw.append(body);
    pw.flush();
  }

  @Override
  public List<String> getHeaders()
  {
    makeModel();

    return headers;
  }

  @Override
  public String getSystemCClassName()
  {
    return module.getElementClass().getName();
  }

  @Override
  public Map<String,ISystemcPortInfo> getSystemcPortInfo()
  {
    return module.getSystemCPortInfo();
  }

  @Override
  @Deprecated
  public Map<String, String> getSystemCPortNames()
  {
    Map<String,ISystemcPortInfo> info = getSystemcPortInfo();
    // A LinkedHashMap keeps the port order in which getSystemcPortInfo iterates.
    Map<String,String> infoMap = new LinkedHashMap<String, String>(info.size());
    for (Map.Entry<String,ISystemcPortInfo> entry : info.entrySet())
      infoMap.put(entry.getKey(), entry.getValue().getSystemcName());
    return Collections.unmodifiableMap(infoMap);
  }

  private void makeModel()
  {
    if (fmChangeCount == module.getChangeCount())
      return;

    // The count is recorded before building; the catch below resets it when preprocessing fails.
    fmChangeCount = module.getChangeCount();

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    String preprocessError = null;

    try
    {
      CuspFlowState.pushState();

      File sourceFile = module.getCuspElementClass().getSourceFile();

      Map<String,String> extraProperties = new HashMap<String, String>();

      // Ensure that the internal parse and link flow uses default properties.
      module.setupInternalFlow(false, extraProperties);

      // Defaults are restored after setupInternalFlow has filled extraProperties, and those are
      // applied on top. Preprocessing therefore sees only the defaults plus the module's extra
      // properties.
      CuspProperties.resetToDefault();

      CuspProperties.applyProperties(extraProperties);

      // Preprocess the source file into the output stream.

      EdgParser edgParser = new EdgParser();
      ParseHelper.addIncludesFromProperties(edgParser);

      // A false result is turned into an exception, so it follows the same error path as a thrown
      // failure.
      if (!edgParser.parseFile(sourceFile, os, IParserLink.Mode.PREPROCESS))
        throw new IOException("Unable to preprocess " + sourceFile);
    }
    catch (Exception ex)
    {
      // Build again on the next request.
      fmChangeCount = -1;
      // String.valueOf turns a null message into "null". The message is added to the end of the
      // body as an #error line, after any output produced so far.
      preprocessError = String.valueOf(ex.getMessage());
    }
    finally
    {
      CuspFlowState.popState();
    }

    // Collect the #include lines as headers and drop them, the "//# " lines
    // and empty lines from the body.

    byte bytes[] = os.toByteArray();

    StringBuffer sb = new StringBuffer(bytes.length);
    List<String> hl = new ArrayList<String>();

    InputStream is = null;

    try
    {
      is = new ByteArrayInputStream(bytes);
      BufferedReader in = new BufferedReader(new InputStreamReader(is));

      String line;
      // Group 1 captures the name between the delimiters. For example, #include <systemc.h> gives
      // systemc.h. Only spaces, not tabs, are allowed around the tokens.
      Pattern includePattern = Pattern.compile(" *#include +[<\"]([^>\"]+)[>\"] *");

      while ((line = in.readLine()) != null)
      {
        String trimLine = line.trim();

        // Lines starting with # that are not includes fall through and stay in the body; lines
        // starting with "//# " are dropped.
        if (trimLine.startsWith("#"))
        {
          Matcher matcher = includePattern.matcher(line);

          if (matcher.matches())
          {
            hl.add(matcher.group(1));
            continue;
          }
        }
        else if (trimLine.startsWith("//# "))
          continue;

        // Kept lines are written as they are, untrimmed. Only truly empty lines are dropped, so
        // whitespace-only lines stay.
        if (line.length()>0)
          sb.append(line).append("\n");
      }
    }
    catch (IOException ex)
    {
      sb.append("#error Exception during processing: " + ex.getMessage());
    }
    finally
    {
      if (is != null)
        try { is.close(); } catch (Exception ex) { }
    }

    if (preprocessError != null)
      sb.append("#error Exception during processing: " + preprocessError);

    body = sb.toString();
    // Each build replaces the header list with a new list rather than adding to the old one.
    headers = hl;
  }

  @Override
  public boolean isPersistent()
  {
    return false;
  }

}
