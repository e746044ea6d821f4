/*
 * An exception reporting an entity that the IP Librarian could not locate, carrying a formatted
 * message and title.
 */
package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

public class EntityNotFoundException extends DSPBuilderException {

	private static final long serialVersionUID = 1L;
	private static final String ERROR_MESSGE = "Unable to locate %s in the IP Librarian.\nPlease ensure the entity is available on the Quartus Global Search Path";
	private static final String ERROR_TITLE="Entity '%s' not found";
	private String entityname;
	private String message;

	
	/**
	 * The message is built from displayName, while getErrorTitle uses entityname, so the two texts
	 * can name the entity differently.
	 */
	public EntityNotFoundException(String entityname, IVersion version, String displayName){
		String versionString = "";
		if(version == null){
			versionString = "latest";
		} else {
			for(int n: version.getNumbers()){
				versionString += n + " ";
			}
			versionString = versionString.trim();
			versionString = versionString.replace(" ", ".");
		}
		
		this.message = String.format(ERROR_MESSGE, displayName);
		this.entityname = entityname;
	}
	
	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getErrorTitle() {
		return String.format(ERROR_TITLE, entityname);
	}
}
