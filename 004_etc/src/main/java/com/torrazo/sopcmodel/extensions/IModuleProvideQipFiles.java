package com.torrazo.sopcmodel.extensions;

import java.util.List;

/**
 * Module generator extension (SOPC Builder / Quartus): the source files to list in the .qip file
 * of a generated component.
 */
public interface IModuleProvideQipFiles {

    /**
     * File names relative to the directory of the .qip file at qipFilePath, separated by '/'.
     * Files outside that directory are left out.
     */
    List<String> getFilenamesForQip(String qipFilePath);
}
