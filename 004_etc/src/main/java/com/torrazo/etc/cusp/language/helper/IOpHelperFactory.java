/*
 * Produces an IOpHelper for a request string; OpHelperFactory may pass null.
 */
package com.torrazo.etc.cusp.language.helper;

public interface IOpHelperFactory
{
  public IOpHelper getHelper(String requestString);
};
