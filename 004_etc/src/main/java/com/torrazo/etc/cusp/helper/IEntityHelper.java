package com.torrazo.etc.cusp.helper;

public interface IEntityHelper {
	/**
	 * Returns a new instance of this helper, intended as helper for the given
	 * CuspModule.
	 */
	public ICuspModuleHelper newInstance(ICuspModule cModule);

	/**
	 * Does this helper expose a particular extension instance?
	 */
	public boolean hasExtension(Class<?> clazz);

	/**
	 * Returns an instance of the given extension interface supported by this
	 * helper.
	 * 
	 * @param <T>
	 *            One of the extension interfaces supported by this helper.
	 * @param clazz
	 *            One of the extension interfaces supported by this helper.
	 */
	public <T> T getExtension(Class<T> clazz);
	
	/**
	 * Asks the same question as hasExtension, but of the instances this helper creates.
	 */
	public boolean instanceHasExtension(Class<?> clazz);

	
	/**
	 * Tells whether the instances produce hash defines through makeHashDefines.
	 */
	public boolean instanceHasHashDefines();
	/**
	 * When true, the instances list the affecting defines in getHashDefinesWhichAffectPorts.
	 */
	public boolean hashDefinesAffectPorts();
	
	/**
	 * Returns the name of the function to be used to generate the language/VHDL source instead of a cusp generated version
	 */
	public String replacementGeneratorName();
	
}
