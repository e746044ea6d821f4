/*
 * A mux that takes all its behaviour from DefaultTransport.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.tta.core.DefaultTransport;

public class DefaultMux extends DefaultTransport implements IMux
{
}
