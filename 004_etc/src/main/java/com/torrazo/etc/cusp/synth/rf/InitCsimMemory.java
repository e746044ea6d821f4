/*
 * Expands a memory FU into C simulation code that initialises the array named by args[0]. The
 * values come from the comma-separated contents in args[1], or else from the hex file named in the
 * optional args[2].
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.functionunit.IParamExpander;

public class InitCsimMemory implements IParamExpander
{
  @Override
  public String expand(FunctionUnit fu, String[] args)
  {
    StringBuffer sb = new StringBuffer();
    String varName = args[0];
    String contents = args[1];
    String initFile = (args.length > 2) ? args[2] : null;

    if ((contents != null) && (contents.length() > 0))
    {
      String[] values = contents.split(",");
      for (int i = 0; i < values.length; ++i)
      {
        String value = values[i].trim();
        // Empty and x entries emit nothing, but i still counts them so positions match; for
        // example, 1,,x,4 yields [0] = 1 and [3] = 4.
        if ((value.length() > 0) && (!value.equals("x")))
        {
          sb.append(varName+"["+i+"] = "+value+";\n");
        }
      }
    }
    else if (initFile != null && initFile.length() > 0 && !initFile.equals("UNUSED")) 
    {
      // Used only when there are no contents and the file is neither empty nor UNUSED.
      sb.append("/* Can't expand memory FU: " + varName + " */\n");
      sb.append("readHexFile("+varName+", \"" + initFile + "\");\n");
    }
    else 
    {
      sb.append("/* No initialisation for memory FU: " + varName + " */\n");
    }

    return sb.toString();
  }
}
