package com.torrazo.etc.cusp.common.util;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A class which contains methods for reading resources in a jar file.
 */
public class JarResource {

    /**
     * Open and obtain a bulk input stream for a jar resource.
     *
     * @param c the class to try locating against.
     * @param name name of the resource to open.
     * @return an input stream associated with this location, will never 
     * return null (a CuspInternalError is thrown instead).
     */
    public static InputStream getJarResource(
        Class c, 
        String name) {

        // The name is resolved relative to c's package unless it starts with "/".
        InputStream istream = c.getResourceAsStream(name);

        if (istream == null) {
            throw new CuspInternalError(
                "Failed to open resouce in Jar file  - "
                + name
                + " (" + c.getName() + ")");
        }

        return istream;
    }

    /**
     * Open up a reader for a resource in a jar file.
     *
     * @param c the class to try locating against.
     * @param name name of the resource to open.
     * @return a reader associated with this location, will never 
     * return null (a CuspInternalError is thrown instead).
     */
    public static Reader readJarResource(
        Class c, 
        String name) {

        // Uses the platform default charset, so non-ASCII resource text depends on the host.
        return new InputStreamReader(getJarResource(c, name));
    }

    /**
     * Extract a resource and write it to the file pointed to by ow.
     *
     * @param c the class to try locating against.
     * @param name name of the resource to open.
     * @param ow a stream to write the extracted file to.
     * @exception IOException if an error occurs when writing data
     */
    public static void extractResource(
        Class c, 
        String name,
        FileOutputStream ow) throws IOException {

        // Copies in 60000-byte chunks until end of stream; ow is flushed but not closed, so the
        // caller still owns it.
        BufferedInputStream ir = 
            new BufferedInputStream(getJarResource(c, name));
        byte buf[] = new byte[60000];
        int bytesRead;

        while ((bytesRead = ir.read(buf, 0, buf.length)) != -1)
            ow.write(buf, 0, bytesRead);

        ow.flush();
        // The input is not closed if a read or write throws.
        ir.close();
    }
}
