package com.torrazo.etc.cusp.app;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Opens output streams for HDL, report and dump files through the generate
 * callbacks. Report and dump files can be switched off.
 */
public class OutputStreamFactory {

  public enum Where {
    HDL, REPORT, DUMP
  }

  private boolean reportsEnabled = true;
  private IGenerateCallbacks link;

  /**
   * Create an instance of the factory. If the argument is null, all output is
   * discarded.
   */
  public OutputStreamFactory(IGenerateCallbacks glink) {
    // Null is allowed and makes every getOutputStream call return a discarding stream.
    link = glink;
  }

  /**
   * Enable or disable report and dump files. HDL files are always written.
   */
  public void setReportsEnabled(boolean enabled) {
    reportsEnabled = enabled;
  }

  /**
   * Get access to the underlying generate callbacks, which may be null.
   */
  public IGenerateCallbacks getGenerateCallbacks() {
    return link;
  }

  /**
   * Open an output stream to a file within the specified directory. Call the
   * close method to close the file at the end.
   * <p>
   * The file type is passed on to the generate callbacks.
   * 
   * @throws IOException
   *           if the file couldn't be opened for output
   */
  public OutputStream getOutputStream(Where where, String leafName,
      FileType type) throws IOException {

    if (link == null) {
      return new SinkOutputStream();
    }

    // Reports and dumps are swallowed rather than refused, so callers need no separate path for
    // the disabled case.
    if (!reportsEnabled && where != Where.HDL) {
      return new SinkOutputStream();
    }

    IGenerateCallbacks.FileCategory cat;
    // Report is the default category; dump files also use it, differing only by directory.
    cat = IGenerateCallbacks.FileCategory.REPORT;

    if (where == Where.HDL) {
      cat = IGenerateCallbacks.FileCategory.FILESET;
    } else if (where == Where.DUMP) {
      // Dump files go into the dump subdirectory
      leafName = "dump" + File.separator + leafName;
    }

    // A null from the callbacks turns into an IOException, so callers never see a null stream.
    OutputStream os = link.getOutputStream(leafName, type, cat);
    if (os != null) {
      return os;
    } else {
      throw new IOException();
    }
  }

  /**
   * An output stream that discards everything written to it.
   */
  private static final class SinkOutputStream extends OutputStream {
    @Override
    public void write(byte[] b, int off, int len) {
    };

    @Override
    public void write(int b) {
    };
  };

  /**
   * A null file type is passed on for report and dump files.
   */
  public Writer getReportWriter(String leafName) throws IOException {
    // We use an empty output stream instead of a null writer
    // It's easier
    return new OutputStreamWriter(getOutputStream(Where.REPORT, leafName, null));
  }

  public OutputStream getHdlOutputStream(String leafName, FileType type)
      throws IOException {
    return getOutputStream(Where.HDL, leafName, type);
  }

  public Writer getHdlWriter(String leafName, FileType type) throws IOException {
    return new OutputStreamWriter(getOutputStream(Where.HDL, leafName, type));
  }

  public OutputStream getDumpOutputStream(String leafName) throws IOException {
    return getOutputStream(Where.DUMP, leafName, null);
  }

  public Writer getDumpWriter(String leafName) throws IOException {
    return new OutputStreamWriter(getOutputStream(Where.DUMP, leafName, null));
  }

}
