package com.torrazo.etc.genericentity.generators;

import com.torrazo.etc.genericentity.xml.IEntityParser;

/**
 * Parser of one generator element inside the &lt;hdl&gt; element of an entity description.
 */
public interface IGeneratorParser extends IEntityParser
{
    /** The tag of the element this parser reads, e.g. "native". */
    public String getElementTag();
}
