package com.torrazo.etc.cusp.common;

import java.util.Map;

/**
 * Reads the environment variables of the running process, for the environment checks and for
 * starting child processes with the same environment.
 */
public class EnvironmentReader {

  private EnvironmentReader() {
    // Only static methods.
  }

  /**
   * Returns the value of the environment variable, or null when it is not set.
   */
  public static String getEnvVar(String name) {
    return System.getenv(name);
  }

  /**
   * Returns all environment variables in the "NAME=value" form that Runtime.exec takes as envp.
   */
  public static String[] getRawEnvVars() {
    // System.getenv() gives a snapshot of the whole environment when called, so later changes made
    // through other means are not seen.
    Map<String, String> env = System.getenv();
    // The array is sized from the same map that is iterated, so every slot is filled. An empty
    // environment gives an empty array, not null.
    String[] envp = new String[env.size()];
    int i = 0;
    for (Map.Entry<String, String> e : env.entrySet()) {
      envp[i++] = e.getKey() + "=" + e.getValue();
    }
    return envp;
  }
}
