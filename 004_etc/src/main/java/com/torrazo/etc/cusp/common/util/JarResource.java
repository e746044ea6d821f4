package com.torrazo.etc.cusp.common.util;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Convenience class that handles reading from a jar resource, with some error
 * handling.
 */
public class JarResource
{

   /**
    * Try to open the resource
    *
    * @param id
    *           - the name of the resource to open
    * @return an InputStream ready to read from the resource
    */
   static public InputStream getJarResource( Class<?> c, String id )
   {
      // A missing resource throws CuspInternalError instead of returning null, so callers never
      // see a null stream.
      InputStream istream = c.getResourceAsStream( id );
      if (istream == null)
       throw new CuspInternalError( "Failed to open resouce in Jar file  - " + id + " (" +c.getName()+")" );
      return istream;
   }

   /**
    * Try to make a Reader which reads from a resource
    *
    * @param id
    *           - the name of the resource to open
    * @return a Reader ready to use
    */
   static public Reader readJarResource( Class<?> c, String id )
   {
      // The reader decodes with the platform default charset.
      return new InputStreamReader( getJarResource( c, id ) );
   }

   /**
    * Extract resource to an output stream - convenience method for simple cases.
    *
    * @param id
    *           - the name of the resource to open
    * @param ow
    *           - the stream to write the data to
    */
   static public void extractResource( Class<?> c, String id, OutputStream ow )
      throws IOException
   {
      // Resources are copied in chunks of at most 60000 bytes.
      final int     maxRead = 60000;
      BufferedInputStream ir      = new BufferedInputStream( getJarResource( c, id ) );

      int    bytesRead;
      byte[] buf = new byte[maxRead];

      while ( ( bytesRead = ir.read( buf, 0, buf.length ) ) != -1 )
      {
         ow.write( buf, 0, bytesRead );
      }
      // The output stream is flushed but not closed; the caller keeps ownership of it.
      ow.flush();
      ir.close();
   }

}
