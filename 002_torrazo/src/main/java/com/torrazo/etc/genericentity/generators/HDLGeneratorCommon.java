package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.etc.util.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Work shared by the HDL generators of XML-described entities.
 */
public final class HDLGeneratorCommon
{
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private HDLGeneratorCommon()
    {
    }

    /**
     * Copies each include file into the file set of module through link, under its own leaf name;
     * a file that cannot be copied is reported to logger as an error and the others are still
     * copied.
     */
    public static void copyIncludeFiles(IMessageLogger logger, IGenerateCallbacks link, IModule module, List<Resource> includes)
    {
        // An empty list copies nothing. A null list throws NullPointerException before any copy.
        for (Resource include : includes)
        {
            // Files go flat by leaf name, so two includes with the same leaf name are written to
            // the same output name.
            String leafName = include.getLeafName();
            try
            {
                InputStream in = include.openStream();
                try
                {
                    // If getOutputStream throws, the outer finally still closes in and the failure
                    // is reported.
                    OutputStream out = link.getOutputStream(leafName, getFileType(leafName), IGenerateCallbacks.FileCategory.FILESET);
                    try
                    {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at end of stream. A read of 0 bytes just writes nothing
                        // and loops again.
                        for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
                        {
                            out.write(buffer, 0, n);
                        }
                    }
                    finally
                    {
                        // Closed even after a failed write. An IOException from close is reported
                        // like any copy failure.
                        out.close();
                    }
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                // Only IOException is caught, so any other exception from a resource or the
                // callbacks stops the remaining copies.
                logger.receiveMessage(MessageFactory.createMessage(EMessageLevel.Error, EMessageID.Other, module, module.getName(),
                        "Unable to copy include file " + include + ": " + e.getMessage(),
                        "Check that the file exists and the output directory is writable", System.currentTimeMillis()));
            }
        }
    }

    /** The file type of an include file, from its extension. */
    private static FileType getFileType(String name)
    {
        // The extension test ignores case, so "TOP.VHD" is VHDL. "core.sv" is OTHER, since it does
        // not end with ".v".
        String lower = name.toLowerCase();
        if (lower.endsWith(".vhd") || lower.endsWith(".vhdl"))
        {
            return FileType.VHDL;
        }
        if (lower.endsWith(".v"))
        {
            return FileType.VERILOG;
        }
        if (lower.endsWith(".hex"))
        {
            return FileType.HEX;
        }
        if (lower.endsWith(".mif"))
        {
            return FileType.MIF;
        }
        return FileType.OTHER;
    }
}
