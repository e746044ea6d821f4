/*
 * Declares what a per-module helper offers: typed extension lookup, a boolean check of a generics
 * map that reports through a logger, and mapping generics to named hash-define strings.
 */
package com.torrazo.etc.cusp.helper;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;
import java.util.Map;

public interface ICuspModuleHelper {
	public <T> T getExtension(Class<T> clazz);
	public boolean validate(Map<String,Object> generics,IMessageLogger logger);
	public Map<String,String> makeHashDefines(Map<String,Object> generics);
	public Collection<String> getHashDefinesWhichAffectPorts();

}
