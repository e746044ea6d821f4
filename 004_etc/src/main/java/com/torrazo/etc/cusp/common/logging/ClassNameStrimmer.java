package com.torrazo.etc.cusp.common.logging;

//this entire class is a hackish solution to obtaining an abbreviated class name, given the long prefix associated with CUSP
//utilizing this to reduce clutter in the logs
public final class ClassNameStrimmer
{

	/**
	 * Strips the prefix plus the following dot, for example "com.torrazo.etc.cusp.common.Xml"
	 * becomes "common.Xml". Names without the prefix are returned unchanged.
	 */
	public static String strim(String className)
	{
		if (className.startsWith("com.torrazo.etc.cusp"))
		{
			className = className.substring("com.torrazo.etc.cusp".length() + 1);
		}
		return className;
	}
}
