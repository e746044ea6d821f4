package com.torrazo.etc.tta.ui;

/**
 * Interface for Logging namespace.
 * 
 * These strings are the namespaces for the Logger utilities (java.util.logging).
 */
public interface ILog
{
  /**
   * Formatters drop this prefix from source class names.
   */
  public String TTA = "com.torrazo.etc.tta";		      // everything below the top
  public String TTA_SVG = "com.torrazo.etc.tta.svg"; // the SVG third party interaction
}
