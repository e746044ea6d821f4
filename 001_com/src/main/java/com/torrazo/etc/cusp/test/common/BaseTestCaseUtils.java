package com.torrazo.etc.cusp.test.common;

import com.torrazo.etc.cusp.common.EnvironmentReader;
import com.torrazo.etc.cusp.test.common.spawner.Spawner;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

public abstract class BaseTestCaseUtils extends BaseTestCaseJUnit {

  /**
   * This flag allows tests to arrange for their temporary directories
   * not to be cleared before they launch.
   *
   * default: true
   */
  public boolean createFreshTmpDir = true;

  /**
   * Checked stream that keeps every byte in memory and prints the checksum plus the captured text
   * each time getChecksum() is called, so a mismatched CRC in verbose runs can be traced to its
   * exact input.
   */
  private class VerboseCRCSink extends CheckedOutputStream {
    ByteArrayOutputStream _baos = null;

    public VerboseCRCSink(ByteArrayOutputStream ostream, Checksum checksum) {
      super(ostream, checksum);
      _baos = ostream;
    }

    public Checksum getChecksum() {
      Checksum checksum = super.getChecksum();
      System.out.println("VERBOSE CRC SINK ===========================================");
      System.out.println("VERBOSE CRC SINK Checksum = " + checksum.getValue());
      System.out.println(_baos.toString());
      System.out.println("VERBOSE CRC SINK ===========================================");
      return checksum;
    }
  }

  /**
   * Set only once both the spawner library and starter.exe have been dealt with, so later calls to
   * _loadLibs() in the same JVM do nothing.
   */
  private static boolean _loadedSpawnerLib = false;
  /**
   * Cached environment for spawned processes, built on first use by _getEnv().
   */
  private static String[] _baseEnv;

  private static final String PATH = "PATH";
  private static String _pathToStarter;


  protected void _loadLibs() throws TestException {

    // we only try and load the libs if we need them for a test
    // if we don't we won't even check (which is handy both at
    // test time and if we ever need to run in an environment where
    // this isn't possible - ie on anything but win32

    if (_loadedSpawnerLib) {
      return;
    }

    try {
      System.loadLibrary("spawner");
    } catch (UnsatisfiedLinkError error) {
      // The spawner dir is fetched with createFreshTmpDir forced to false so an earlier extracted
      // spawner.dll is reused rather than wiped; the caller's flag is restored right after.
      boolean oldCreateFresh = createFreshTmpDir;
      createFreshTmpDir = false;
      File spawnerDir = base_tmpDir("spawner");
      createFreshTmpDir = oldCreateFresh;
      File toFile = new File(spawnerDir, "spawner.dll");
      // Extraction is skipped when the file is already there, which means a stale copy in
      // $TMP/spawner is never replaced.
      if (!toFile.exists()) {
        base_extract(Spawner.class, "spawner.dll", spawnerDir);
      }

      String qualifiedName = spawnerDir.getAbsolutePath() + "/spawner.dll";
      if (runTestVerbose()) {
        System.out.println("Loading spawner.dll from " + qualifiedName);
      }

      try {
        // Loading by absolute path bypasses java.library.path, which is what made loadLibrary fail
        // above.
        System.load(qualifiedName);
      } catch (UnsatisfiedLinkError err) {
        Tfail(err.getMessage());
      }
    }


    try {
      // Running starter.exe here is only a probe: an IOException means it cannot be found on the
      // PATH; a normal exit means it can.
      Process p = Runtime.getRuntime().exec("starter.exe");
      p.waitFor();
      if (runTestVerbose()) {
        System.err.println("starter.exe found on path - all systems go");
      }
    } catch (IOException e) {
      // starter.exe could not be run from the path, so extract it
      // into the spawner tmp dir and prepend that dir to the PATH
      // handed to spawned processes.

      boolean oldCreateFresh = createFreshTmpDir;
      createFreshTmpDir = false;
      File spawnerDir = base_tmpDir("spawner");
      createFreshTmpDir = oldCreateFresh;
      File toFile = new File(spawnerDir, "starter.exe");
      if (!toFile.exists()) {
        base_extract(Spawner.class, "starter.exe", spawnerDir);
      }
      // Recorded so _getEnv() prepends this dir to PATH; it must be set before the first _getEnv()
      // call, since that result is cached.
      _pathToStarter = spawnerDir.getAbsolutePath();
      if (runTestVerbose()) {
        System.out.println("Setting path to starter to  " + _pathToStarter);
      }
    } catch (InterruptedException e) {
      Tfail(e);
    }

    _loadedSpawnerLib = true;
  }

  /**
   * Accesses a named resource from the same package as the calling
   * class, eg com.torrazo.etc.fulib.tests if the calling class is
   * com.torrazo.etc.fulib.test.FuTestCase.
   *
   * @param name the name of the resource to access
   * @return an InputStream to access the named resource.
   * @throws TestException if there is no such resource!
   */
  public InputStream base_getResource(String name) throws TestException {
    return base_getResource(getClass(), name);
  }


  /**
   * Accesses a named resource from the package of a foreign class.
   * <p> ie com.torrazo.etc.fulib.tests if the foreign
   * class is com.torrazo.etc.fulib.test.FuTestCase.class.
   *
   * @param c the foreign class whose package is accessed
   * @return an InputStream to access the named resource
   * @throws TestException if there is no such resource
   */
  public InputStream base_getResource(Class c, String name) throws TestException {
    String packageName = c.getPackage().getName();
    InputStream istream = base_getResource(packageName, name);
    return istream;
  }


  public InputStream base_getResource(String packageName, String name) throws TestException {

    // Package dots become path separators, e.g. package "a.b" with name "x.txt" gives the resource
    // "a/b/x.txt", looked up from the class loader root.
    String resourceName = packageName.replace('.', '/') + '/' + name;

    // caution!  For resources, the ClassLoader is effectively the
    // path root, so do not presuppose a class on that path.

    InputStream istream = getClass().getClassLoader().getResourceAsStream(resourceName);

    // A missing resource fails the test here instead of handing back null.
    TassertNotNull(istream, "Could not open resource " + resourceName);

    return istream;
  }

  /**
   * Accesses a named resource from the same package as the calling
   * class, eg com.torrazo.etc.fulib.tests if the calling class is
   * com.torrazo.etc.fulib.test.FuTestCase.
   *
   * @param name The name of the resource to access
   * @return a Reader to read the named resource
   * @throws TestException if there is no such resource!
   */
  public Reader base_readResource(String name) throws TestException {
    // Uses the platform default charset, so non-ASCII resource text can decode differently from
    // one machine to another.
    return new InputStreamReader(base_getResource(name));
  }


  /**
   * Accesses a named resource from the package of a foreign class.
   * <p> ie com.torrazo.etc.fulib.tests if the foreign
   * class is com.torrazo.etc.fulib.test.FuTestCase.class.
   *
   * @param c the foreign class whose package is accessed
   * @return a Reader to read the named resource
   * @throws TestException if there is no such resource!
   */
  public Reader base_readResource(Class c, String name) throws TestException {
    return new InputStreamReader(base_getResource(c, name));
  }



  public Reader base_readResource(String packageName, String name) throws TestException {
    return new InputStreamReader(base_getResource(packageName, name));
  }


  /**
   * The resource is resolved against this test class's package, not the package of the caller.
   */
  public long base_checksumResource(String resource) throws TestException {

    long result = base_checksumReader(base_readResource(resource), resource);
    return result;
  }


  /**
   * Compares line by line with readLine(), so line endings do not count; a reader that runs out
   * first is reported as shorter. Neither reader is closed here.
   */
  public void base_compareReaders(Reader r1, String name1, Reader r2, String name2) throws TestException {
    BufferedReader br1 = new BufferedReader(r1);
    BufferedReader br2 = new BufferedReader(r2);
    String s1 = null;
    String s2 = null;
    int line = 0;

    do {
      try {
        s1 = br1.readLine();
        s2 = br2.readLine();
      } catch (IOException e) {
        Tfail(e);
      }

      // Only checked while both lines are non-null; a length difference is caught by the asserts
      // after the loop.
      if ((s1 != null) && (s2 != null) && (!(s1.equals(s2)))) {
        // The reported line number counts from zero.
        String message = name1 + " differes from " + name2 + " at line " + line;
        if (runTestVerbose()) {
          System.out.println(message);
          System.out.println(name1 + ": >>|" + s1 + "|<<");
          System.out.println(name2 + ": >>|" + s2 + "|<<");
        }
        TassertTrue(s1.equals(s2), message);
      }
      line++;

    } while ((s1 != null) && (s2 != null));

    if (runTestVerbose()) {
      // Both are null only when the readers ran out together; otherwise the lines where they
      // diverged are printed.
      if (s1 == s2 && s1 == null) {
        System.out.println(name1 + " and " + name2 + " match after " + line + " lines");
      } else {
        System.out.println(name1 + ":" + line + ":" + s1);
        System.out.println(name2 + ":" + line + ":" + s2);
      }
    }

    TassertTrue(s1 == null, name1 + " longer than " + name2);
    TassertTrue(s2 == null, name2 + " longer than " + name1);

  }


  /**
   * The CRC32 covers the characters after encoding them with the default charset, so the same text
   * can give different checksums under different encodings. Returns -1 only if Tfail returns.
   */
  public long base_checksumReader(Reader reader, String name) throws TestException {
    long result = -1;

    try {
      if (runTestVerbose()) {
        System.out.println(">>>>===========================================<<<<<");
      }

      int charsRead;
      CheckedOutputStream sink = base_newCRC32Sink();
      Writer sinkWriter = new OutputStreamWriter(sink);
      char[] buffer = new char[1024];
      do {
        charsRead = reader.read(buffer);
        if (charsRead != -1) {
          sinkWriter.write(buffer, 0, charsRead);
        }
      } while (charsRead != -1);

      // Flushing is needed because OutputStreamWriter buffers encoded bytes; without it the
      // checksum would miss the tail of the input.
      sinkWriter.flush();
      result = sink.getChecksum().getValue();
      if (runTestVerbose()) {
        System.out.println("CRC32 checksum = " + result);
        System.out.println("base_checksumResource: " + name);
      }

      if (runTestVerbose()) {
        System.out.println("CRC32 checksum for " + name + " is " + result);
      }

      if (runTestVerbose()) {
        System.out.println(">>>>===========================================<<<<<");
      }
    } catch (IOException e1) {
      Tfail(e1);
    }

    return result;
  }


  /**
   * In verbose mode bytes are kept for printing; otherwise they go to a stream that discards them,
   * so only the running CRC32 remains.
   */
  public CheckedOutputStream base_newCRC32Sink() {
    CRC32 checker = new CRC32();
    CheckedOutputStream cos;

    if (runTestVerbose()) {
      ByteArrayOutputStream ostream = new ByteArrayOutputStream();
      cos = new VerboseCRCSink(ostream, checker);
    } else {
      OutputStream null_stream = new OutputStream() {
        public void close() throws IOException {
        }

        public void flush() throws IOException {
        }

        public void write(byte[] b) throws IOException {
        }

        public void write(byte[] b, int off, int len) {
        }

        public void write(int b) {
        }
      };
      cos = new CheckedOutputStream(null_stream, checker);


    }
    return cos;
  }


  public File base_extract(String file, String renamedFile, File workingDir) throws TestException {
    return base_extract(getClass().getPackage().getName(), file, renamedFile, workingDir);
  }


  public File base_extract(String file, File workingDir) throws TestException {
    return base_extract(getClass().getPackage().getName(), file, null, workingDir);
  }


  public boolean base_exists(String file) throws TestException {

    // Only checks existence, without the TB_/PKG_TB_ fallback locations that base_extract tries.
    // The stream that was opened is not closed.
    String resourceName = getClass().getPackage().getName().replace('.', '/') + '/' + file;
    InputStream istream = getClass().getClassLoader().getResourceAsStream(resourceName);
    boolean bRet = (null != istream);
    return bRet;

  }

  public File base_extract(Class c, String file, File workingDir) throws TestException {
    return base_extract(c.getPackage().getName(), file, null, workingDir);
  }

  public File base_extract(String packageName, String file, String renamedFile, File workingDir)
          throws TestException {

    if (runTestVerbose()) {
      System.out.println("Extract file " + file + " from " + packageName + " into " + workingDir);
    }

    String resourceName = packageName.replace('.', '/') + '/' + file;
    InputStream istream = getClass().getClassLoader().getResourceAsStream(resourceName);
    // TB_ and PKG_TB_ files missing from the given package are looked for in two fixed packages,
    // in this order; the failure message names the last path tried.
    if ((null == istream) && (file.startsWith("TB_") || file.startsWith("PKG_TB_"))) {
      // Testbench files are being taken from fulib/entities now...
      resourceName = "com/torrazo/etc/tta/fulib/entities/" + file;
      istream =
              getClass().getClassLoader().getResourceAsStream(resourceName);
    }
    if ((null == istream) && (file.startsWith("TB_") || file.startsWith("PKG_TB_"))) {
      resourceName = "com/torrazo/etc/tta/fulib/vhd/test/" + file;
      istream =
              getClass().getClassLoader().getResourceAsStream(resourceName);
    }

    TassertNotNull(istream, "Could not open resource " + resourceName);
    BufferedInputStream ir = new BufferedInputStream(istream);
    File dest;
    if (renamedFile != null) {
      dest = new File(workingDir, renamedFile);
    } else {
      dest = new File(workingDir, file);
    }

    // Any file already present is replaced; a failed delete is not checked, and createNewFile plus
    // the stream overwrite it regardless.
    if (dest.exists()) {
      dest.delete();
    }

    FileOutputStream ow = null;
    try {
      dest.createNewFile();
      ow = new FileOutputStream(dest);
    } catch (IOException e1) {
      Tfail("Could not create temp file for " + dest + ": " + e1);
    }
    int bytesRead;
    // Copy buffer size only; it has no effect on the result.
    byte[] buf = new byte[60000];
    try {
      while ((bytesRead = ir.read(buf, 0, buf.length)) != -1) {
        ow.write(buf, 0, bytesRead);
      }
      ow.flush();
      ow.close();
      ir.close();
    } catch (IOException e1) {
      Tfail("problem extracting file: " + e1);
    }

    return dest;
  }


  // this is used to automatically obtain a sensible name for the tmpDir created.
  // the level argument is used to control which element of the stack trace the
  // name will be selected from. this is because the stack trace will be different
  // depending on how deep in a method we are.
  // note: if you are implementing a method yourself that calls _getCallingMethodName
  // then you will need to increase the level (probably by one).
  // since this is a super class of all kinds of tests, this name might not be
  // exactly what you expect!
  // note also: that if the method that has called base_tmpDir is
  // base_runVHDLTB, this method will pick the name of the method that has called
  // base_runVHDLTB.
  private String _getCallingMethodName(int level) {
    Exception e = new Exception();
    StackTraceElement[] stackTrace = e.getStackTrace();

    // Returns "_unknown_" when the stack is too short. stackTrace.length == level passes this test
    // and would index past the end.
    if (null == stackTrace || stackTrace.length < level) {
      return "_unknown_";
    }

    String methodName = stackTrace[level].getMethodName();
    // note: doing it like this avoids using something like reflection to get back
    // the set of base classes and looking for an method called base_runVHBLTB.
    // we can do this since since we "know" what the contents of the stack trace
    // will be!
    if (methodName.equals("base_runVHDLTB")) {
      // Skips one frame when called through base_runVHDLTB, so the directory is named after that
      // method's caller.
      methodName = stackTrace[level + 1].getMethodName();
    }
    return methodName;
  }

  /**
   * Create if necessary (and empty if need be) a working directory under the TMP location.
   * eg Test classname "com.torrazo.etc.tta.fulib.test.FactoryTests" called from method
   * "testFoo" will create $TMP/com.torrazo.etc.tta.fulib.test.FactoryTests.testFoo/
   * <p>
   * If createFreshTmpDir is true then:
   * <p>
   * It will rm -rf this directory to ensure it is empty unless the createFreshTmpDir
   * is set to false - this might be used to skip re-extracting some large resource from
   * the tmp area.
   * <p>
   * If it is false, and the temp dir has been created, it will remain untouched below
   * the created level.
   *
   * @return the File representing the tmp dir.
   * @throws TestException if anything goes wrong (eg if path can't be created).
   */
  public File base_tmpDir() throws TestException {
    // Level 2 skips _getCallingMethodName and this method, so the name is that of the test method
    // that called base_tmpDir(). A wrapper that adds a frame must raise the level.
    String dirName = getClass().getName() + "." + _getCallingMethodName(2);
    return base_tmpDir(dirName);
  }

  public File base_tmpDirRoot() throws TestException {
    String tmpDirName;
    // The TMP environment variable must be set; if it is not, the assert fails the test.
    TassertTrue((tmpDirName = EnvironmentReader.getEnvVar("TMP")) != null);
    // the TMP dir may not exist yet, so create it
    File tmpDir = new File(tmpDirName);
    // mkdir creates one level only, so TMP's parent directory must already exist.
    tmpDir.mkdir(); //silently ignored if dir already exists
    return tmpDir;
  }

  /**
   * Create if necessary (and empty if need be) a working directory under the TMP location.
   * eg dirName "spawner" will create $TMP/spawner/
   * <p>
   * If createFreshTmpDir is true then:
   * <p>
   * It will rm -rf this directory to ensure it is empty unless the createFreshTmpDir
   * is set to false - this might be used to skip re-extracting some large resource from
   * the tmp area.
   * <p>
   * If it is false, and the temp dir has been created, it will remain untouched below
   * the created level.
   *
   * @param dirName the name of the dir stem to use
   * @return the File representing the tmp dir.
   * @throws TestException if anything goes wrong (eg if path can't be created).
   */
  public File base_tmpDir(String dirName) throws TestException {
    File workingDir = new File(base_tmpDirRoot(), dirName);
    if (runTestVerbose()) {
      System.out.println("TMPDIR: " + workingDir.getAbsolutePath());
    }
    // With createFreshTmpDir set, the dir is removed and then recreated empty; failures to remove
    // are only logged, and isDirectory below is the real check.
    if (createFreshTmpDir && workingDir.exists()) {
      base_safeRmDir(workingDir);
    }
    if (!workingDir.exists()) {
      TassertTrue(workingDir.mkdir());
    }
    TassertTrue(workingDir.isDirectory());
    return workingDir;
  }

  private boolean _deleteFile(File file) {
    boolean success = file.delete();

    if (!success) {
      if (runTestVerbose()) {
        System.err.println("Failed to delete: " + file.getAbsolutePath());
      }
    }

    return success;
  }

  /**
   * Best effort: delete failures are reported on stderr but never thrown, so callers keep going
   * with whatever remains.
   */
  public void base_safeRmDir(File workingDir) {
    boolean success = true;

    if (!workingDir.exists()) {
      return;
    }

    if (workingDir.isDirectory()) {
      // Contents are cleared first because File.delete fails on a directory that is not empty.
      success &= _clear(workingDir);
    }

    success &= _deleteFile(workingDir);

    if (!success) {
      System.err.println("Failed to clear " + workingDir + " but continuing anyway");
    }
  }

  private boolean _clear(File workingDir) {
    boolean success = true;
    File[] contents = workingDir.listFiles();

    // A null from listFiles (I/O error or not a directory) counts as success.
    if (contents == null || contents.length == 0) {
      return success;
    }

    for (int i = 0; i < contents.length; i++) {
      File toBeDeleted = contents[i];

      if (toBeDeleted.isDirectory()) {
        success &= _clear(toBeDeleted);
      }

      success &= _deleteFile(toBeDeleted);
    }

    return success;
  }


  public class StreamWriter implements Runnable {
    private OutputStreamWriter _writer;
    private String _forInputToProcess;

    public StreamWriter(OutputStreamWriter writer, String forInputToProcess) {
      _writer = writer;
      _forInputToProcess = forInputToProcess;
    }

    /**
     * Feeds the string to the process line by line, with autoflush on each line and platform line
     * separators; IOExceptions are swallowed and the writer is not closed.
     */
    public void run() {
      BufferedReader forInput = new BufferedReader(new StringReader(_forInputToProcess));
      PrintWriter out = new PrintWriter(_writer, true);

      String lineOfText;

      try {
        while ((lineOfText = forInput.readLine()) != null) {
          if (runTestVerbose()) {
            System.out.println(lineOfText);
          }
          out.println(lineOfText);
        }

      } catch (IOException e) {
      }
    }

  }

  /**
   * Drains a process stream so the child cannot block on a full pipe, optionally echoing to w,
   * keeping all output, and noting whether any single line contains watchFor.
   */
  public class StreamWatcher implements Runnable {
    private BufferedReader _ir;
    private PrintWriter _ow;
    private String _watchFor;
    private StringBuffer _output;
    private boolean _watchForMatched;
    private boolean _finished;

    public StreamWatcher(Reader r, Writer w, String watchFor) {
      _watchFor = watchFor;
      _watchForMatched = false;
      _finished = false;
      _ir = new BufferedReader(r);
      _ow = null;
      if (w != null) {
        _ow = new PrintWriter(w, true);
      }
      _output = new StringBuffer();
    }

    public void run() {
      String lineoftext;
      try {
        if (runTestVerbose()) {
          System.out.println("JAVA: - process output START");
        }
        while ((lineoftext = _ir.readLine()) != null) {
          if (_ow != null) {
            _ow.println(lineoftext);
          }
          if (_output != null) {
            _output.append(lineoftext);
            _output.append("\n");
          }
          if (_watchFor != null && !_watchForMatched) {
            // Matching is per line, so text that spans a line break is never found; once matched
            // it stays true.
            _watchForMatched = (lineoftext.indexOf(_watchFor) != -1);
          }
        }
        if (runTestVerbose()) {
          System.out.println("JAVA: - process output END");
        }
      } catch (IOException e1) {
      }
      // Set even after an IOException; the flags are not volatile, so another thread may see them
      // late.
      _finished = true;
    }

    public boolean isWatchForMatched() {
      return _watchForMatched;
    }

    public boolean isFinished() {
      return _finished;
    }

    public String getOutput() {
      return _output.toString();
    }

  }

  /**
   * Runs Process.waitFor on its own thread so a caller can poll isFinished() and give up after a
   * timeout such as BASE_MAX_PROCESS_MS.
   */
  public class WaitForProcess extends Thread {
    private Process _p;
    private boolean _finished;

    public WaitForProcess(Process p) {
      _p = p;
      _finished = false;
    }

    public void run() {
      try {
        _p.waitFor();
      } catch (InterruptedException e1) {
      }
      _finished = true;
    }

    public boolean isFinished() {
      return _finished;
    }

  }

  /**
   * Built once and shared by every instance; changes to _pathToStarter or the environment after
   * the first call are not picked up.
   */
  protected String[] _getEnv() {
    if (_baseEnv == null) {
      Properties props = EnvironmentReader.getEnvVars();
      ArrayList contents = new ArrayList(props.size());
      Enumeration names = props.propertyNames();
      while (names.hasMoreElements()) {
        String envName = (String) names.nextElement();
        String envValue = props.getProperty(envName);
        if (_pathToStarter != null && PATH.equals(envName)) {
          // ';' is the Windows path separator, matching the .dll/.exe spawner setup.
          envValue = _pathToStarter + ';' + envValue;
        }
        contents.add(envName + '=' + envValue);
      }
      _baseEnv = new String[contents.size()];
      Iterator envEntries = contents.iterator();
      int i = 0;
      while (envEntries.hasNext()) {
        _baseEnv[i++] = (String) envEntries.next();
      }
    }

    return _baseEnv;
  }

  /**
   * cache to save reflecting the same class repeatedly.
   */
  private static Hashtable _classToStringArray;


  public String[] base_stringsIn(Class c) throws TestException {
    try {
      return stringsIn(c);
    } catch (IllegalAccessException e) {
      Tfail(e);
      return null;
    }
  }

  /**
   * Lazily created static cache keyed by Class; the Hashtable is synchronized, but creating it on
   * first use is not.
   */
  public static String[] stringsIn(Class c) throws IllegalAccessException {
    if (_classToStringArray == null) {
      _classToStringArray = new Hashtable();
    }

    String[] strings = (String[]) _classToStringArray.get(c);
    if (strings == null) {
      strings = _createStringArrayFor(c);
      _classToStringArray.put(c, strings);
    }
    return strings;
  }

  private static String[] _createStringArrayFor(Class c) throws IllegalAccessException {

    LinkedList stringList = new LinkedList();
    Field[] fields = c.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      int modifier = field.getModifiers();
      // Only public static String fields declared on c itself; inherited ones are excluded and the
      // order follows getDeclaredFields, which has no fixed order. Null field values are kept.
      if (Modifier.isStatic(modifier) && Modifier.isPublic(modifier) &&
              field.getType() == String.class) {
        String string = (String) field.get(null);
        stringList.add(string);
      }
    }

    String[] strings = (String[]) stringList.toArray(new String[0]);

    return strings;
  }

  // maximum time in ms to give a spawned process to run
  public static final long BASE_MAX_PROCESS_MS = 20000;


}
