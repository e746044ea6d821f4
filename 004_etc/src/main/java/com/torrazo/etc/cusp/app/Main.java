/*
 * Empty class anchoring Main-scoped property keys and the Main.properties resource.
 */
package com.torrazo.etc.cusp.app;

public class Main {

}
