package com.torrazo.etc.cusp.encrypt;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.CuspNative;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides an InputStream that decrypts a file on demand.
 */
public class EncryptedFileInputStream extends InputStream
{
	@SuppressWarnings("unused")
	private int tracker;

	/**
	 * Filled by the native reader through setData while readEncryptedFile runs.
	 */
	private byte[] data;
	private int currentOffset;
	private String error;

	/**
	 * Create a new stream to decrypt a file on demand
	 *
	 * @param file the encrypted file to read
	 */
	public EncryptedFileInputStream(File file)
	{
		// The constructor never throws. A load failure is stored in error, and the first read
		// throws it as an IOException.
		if (!CuspNative.loadNativeLibrary(CuspLogger.getLogger()))
			error = "Unable to load native encryption reader library";
		else
			readEncryptedFile(file.getAbsolutePath());
	}

	/**
	 * The native implemetation to read the file
	 * @param path the path of the file
	 */
	private native boolean readEncryptedFile(String path);

	/**
	 * Provide the decrypted data to the class
	 */
	@SuppressWarnings("unused")
	private void setData(byte data[])
	{
		// Called from native code with the whole decrypted file. The array is held as given.
		this.data = data;
	}

	/**
	 * Report an error from the native code
	 *
	 * @param errno the C-library code for the error
	 * @param message   must contain at least one line with at 
	 *                least a severity code and a message 
	 */
    void registerErrorString(int errno, String message)
    {
        // A negative errno means there is no C-library code, so the message is used alone.
        if (errno >= 0)
            this.error = Integer.toString(errno)+" "+message;
		else
			this.error = message;
    }

	/**
	 * Reads the next byte of data from the input stream.
	 *
	 * @return next byte of data, or -1 if at the end of the file
	 */
	@Override
	public int read()
	throws IOException
	{
		// Once an error is recorded, every read fails, even if some data was delivered.
		if (error != null)
			throw new IOException(error);

		if (currentOffset >= data.length)
			return -1;

		// Mask to 0..255 so a 0xFF byte is not mistaken for the -1 end-of-stream value.
		return data[currentOffset++] & 0xff;
	}

	/**
	 * Reads up to len bytes of data from the input stream.
	 *
	 * @param b the buffer to put the data in
	 * @param off offset within b to start putting data
	 * @param len number of bytes of data to read
	 * @return number of bytes read, or -1 if at the end of the file
	 */
	@Override
	public synchronized int read(byte[] b, int off, int len)
	throws IOException
	{
        if (b == null)
        {
            throw new NullPointerException();
        }
        else if ((off < 0) || (off > b.length) || (len < 0) ||
                   ((off + len) > b.length) || ((off + len) < 0) )
        {
            throw new IndexOutOfBoundsException();
        }
        else if (error != null)
			throw new IOException(error);

        if (currentOffset >= data.length)
        {
            return -1;
        }
        // Clamp to what remains. With 10 bytes left and len 4096, only 10 are copied.
        if (currentOffset + len > data.length)
        {
            len = data.length - currentOffset;
        }
        // A request for zero bytes returns 0 rather than -1, as InputStream requires.
        if (len <= 0)
        {
            return 0;
        }
        System.arraycopy(data, currentOffset, b, off, len);
        currentOffset += len;
		return len;
	}

	/**
	 * Closes the stream. Nothing needs to be released.
	 */
	@Override
	public void close()
	throws IOException
	{
	}
}
