package com.torrazo.entityinterfaces.etcprivate;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.torrazo.entityinterfaces.FileType;

/**
 * Extra view of a generate-callbacks object: what it created (used to write Quartus scripts).
 */
public interface IGetCreatedFiles {

    /** Every file opened via getOutputStream, with its type. */
    Map<File, FileType> getCreatedFiles();

    /** Files passed to registerFiles. */
    List<File> getRegisteredFiles();
}
