/*
 * Holds the catalog values read by EntityCatalogInfoParser and copies them onto an element class.
 * initElementClass sets the authorship tag, display name, description, one category, and a version
 * built from the date, strings and numbers. It then applies each entry of the tag map. The object
 * keeps no per-module state, so createModuleInstanceExtension hands back the same object and
 * initModule does nothing.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;
import java.util.Map;

/**
 * @see EntityCatalogInfoParser
 */
class EntityCatalogInfoExtension implements IEntityExtension,
                                            IEntityModuleInstanceExtension
{
	private String display;
	private String authorship;
	private String desc;
	private String category;
	private String versionShortString;
	private String versionLongString;
    private int[] versionNumbers;
	/**
	 * Null when the catalog element had no single version child.
	 */
	private Date date;
	/**
	 * Must not be null, since initElementClass iterates over it without a check.
	 */
	private Map<ECatalogCardTag, String> tagMap;
	
	/**
	 * The array and map are stored by reference, not copied, so later changes by the caller show
	 * through here.
	 */
	public EntityCatalogInfoExtension(String display, String authorship, String category, 
	                                  String desc, 
	                                  String versionShortString, String versionLongString, 
	                                  int[] versionNumbers, Date date,
	                                  Map<ECatalogCardTag, String> tagMap)
	{
		this.display = display;
		this.authorship = authorship;
		this.desc = desc;
		this.category = category;
		this.versionLongString = versionLongString;
		this.versionShortString = versionShortString;
		this.versionNumbers = versionNumbers;
		this.date = date;
		this.tagMap = tagMap;
	}
	
	public void initElementClass(IMutableElementClass<IModule> elementClass)
    {
    	elementClass.setTag(ECatalogCardTag.AUTHORSHIP, authorship);
    	elementClass.setDisplayName(display);
    	elementClass.setDescription(desc);
        elementClass.addCategory(category);
        // Receives a null date and an empty number array when no version was parsed.
        IVersion version = Version.createVersion(date, 
                                                 versionLongString,
                                                 versionShortString,
                                                 versionNumbers);
		elementClass.setVersion(version);
		// The map entries are set after the authorship attribute, so an AUTHORSHIP entry in the
		// map is applied last.
		for (Map.Entry<ECatalogCardTag, String> tagEntry : tagMap.entrySet())
		{
			elementClass.setTag(tagEntry.getKey(), tagEntry.getValue());
		}
    }
	
	public void initModule(IMutableModule module) { }

	/**
	 * The same instance serves every module, which works only because the object holds nothing
	 * module-specific.
	 */
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
    {
	    return this;
    }
}
