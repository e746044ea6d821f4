package com.torrazo.etc.genericentity.xml;

import java.net.URL;

/**
 * A parser that resolves names relative to the location of the XML document it reads.
 */
public interface IEntityParserURLAware extends IEntityParser
{
    /** The URL of the document being parsed (may be null when unknown). */
    public void setURL(URL xmlpath);
}
