package com.torrazo.etc.cusp.app;

import com.torrazo.etc.cusp.common.logging.CuspLogger;

import java.io.File;

/**
 * Base for debug dumps of dotty files; the counter is per thread, so each thread numbers its own
 * files.
 */
public class DebugDottyDump {

  private static ThreadLocal<Integer> count = new ThreadLocal<Integer>();

  /**
   * Reset the file counter, which is used to generate the counter part of file
   * names. This also deletes any old dot files with higher numbers.
   * 
   * @param start
   *          the number at which the counter should start
   */
  public static void resetCounter(int start) {
    count.set(start);
    // Deleting old files only happens when dumping is on, so a stale directory is left alone
    // otherwise.
    if (CuspProperties.getBool(Main.class, "dumpAllDotty", false)) {
      File dir = new File(CuspProperties.getProperty(Main.class,
          "dumpDottyDir", ""));

      if (dir.exists() && dir.isDirectory()) {
        for (File file : dir.listFiles()) {
          // Files not named "nnn_..." count as greater and are deleted too, so everything in the
          // dump directory except lower-numbered dumps goes.
          if (fileGreaterThan(file.getName(), start)) {
            file.delete();
          }
        }
      }
    }
  }

  /**
   * Check whether the base name of the file contains a number that is greater
   * than or equal to start. Files without leading numbers are not specified;
   * return true in this case.
   */

  private static boolean fileGreaterThan(String name, int start) {
    int i = 0, v = 0;
    while (i < name.length()) {
      int digit = Character.digit(name.charAt(i), 10);
      if (digit < 0) {
        break;
      } else {
        v = 10 * v + digit;
        ++i;
      }
    }

    // Examples: "105_x" gives 105; "abc", "105" and "105x" are not in the counted form.
    if (i == 0 || i >= name.length() || name.charAt(i) != '_') {
      // File isn't named as xxx_yyy where xxx is the count
      return true;
    }

    return v >= start;
  }

  protected static String getCounter() {
    Integer cnt = count.get();
    // A thread that never called resetCounter starts at 100.
    if (cnt == null) {
      cnt = 100;
    }
    count.set(cnt + 1);
    // Zero-padded to three digits so names sort in order up to 999, e.g. 7 becomes "007"; larger
    // values just grow wider.
    return String.format("%03d", cnt);
  }

  protected static File getDottyDir() {
    if (CuspProperties.getBool(Main.class, "dumpAllDotty", false)) {
      File dir = new File(CuspProperties.getProperty(Main.class,
          "dumpDottyDir", ""));
      // Only a single directory level is created; a missing parent makes the next check fail.
      if (!dir.exists()) {
        dir.mkdir();
      }
      if (!dir.isDirectory()) {
        CuspLogger.getLogger().die(
            "Dump directory " + dir.getAbsolutePath() + " is not a directory");
      }
      return dir;
    }
    return null;
  }
}
