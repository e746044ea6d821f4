package com.torrazo.entityinterfaces.moduleclassext;

import java.io.File;

/**
 * Module-class extension: source location of the class definition.
 */
public interface IModuleClassLocationInfo {

    /** Source file of the definition. */
    File getLocationFile();

    /** Line of the definition. */
    int getLocationLine();
}
