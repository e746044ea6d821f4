package com.torrazo.etc.cusp.entity;

import java.io.File;
import java.io.IOException;

// Creates a temporary folder with the .gen extension, marked for deletion on exit.

public class CuspGenerateTempDir
{
  private File tmpDir;
  private String prefix;


  public CuspGenerateTempDir(String prefix)
  {
    this.prefix = prefix;
  }

  /**
   * Created on first call and cached; a failed creation returns null and is retried on the next
   * call.
   */
  File getTmpDir()
  {
    if (tmpDir==null)
  	{
      try
      {
        File tmpFile = File.createTempFile(prefix, ".tmp");
        tmpFile.deleteOnExit();

        String tmpFileName = tmpFile.getPath();

        // The folder takes the temp file's name with .gen in place of .tmp
        tmpDir = new File(tmpFileName.substring(0,tmpFileName.length()-4)+".gen");
        tmpDir.mkdir();
        // deleteOnExit removes the folder only if it is empty at exit.
        tmpDir.deleteOnExit();
      }
      catch (IOException e)
      {
        tmpDir = null;
      }
  	}
    return tmpDir;
  }

}
