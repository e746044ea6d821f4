package com.torrazo.etc.cusp.encrypt;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.edg.CuspNative;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides an OutputStream that encrypts a file before writing it.
 */
public class EncryptedFileOutputStream extends OutputStream
{
	/**
	 * Not read from Java; kept as a field of this class for the native side.
	 */
	@SuppressWarnings("unused")
	private int tracker;

	/**
	 * Data is buffered in memory as fixed 8192-byte blocks until close.
	 */
	private static final int BLOCK_SIZE = 8192;
	private File file;
	private File sourceFiles[];
	/**
	 * Holds only full blocks. The partial tail lives in currentBlock and currentOffset.
	 */
	private List<byte[]> blocks = new ArrayList<byte[]>();
	private byte[] currentBlock;
	private int currentOffset;
	private String error;

	/**
	 * Create a new stream to encrypt a file when done 
	 * (i.e. when close is called)
	 *
	 * @param file the file to encrypt and write in future
	 * @param sourceFiles the list of files that source this data
	 */
	public EncryptedFileOutputStream(
		File file, 
		Collection<File> sourceFiles)
	{
		this.file = file;
		this.sourceFiles = (sourceFiles == null)
			? new File[0]
			: sourceFiles.toArray(new File[sourceFiles.size()]);
		// currentOffset stays below BLOCK_SIZE between writes, because a full block is moved out
		// at once.
		currentBlock = new byte[BLOCK_SIZE];
		currentOffset = 0;
	}

	/**
	 * Used to writes the byte to the stream
	 *
	 * @param b the byte to write
	 */
	@Override
	public void write(int b)
	throws IOException
	{
		currentBlock[currentOffset++] = (byte)b;
		// Rolling over as soon as the block fills keeps the next write in bounds.
		if (currentOffset == BLOCK_SIZE)
			moveToNewBlock();
	}

	/**
	 * Used to writes the bytes to the stream
	 *
	 * @param b the byte array to write bytes from
	 * @param off the offset in the buffer to start writing from
	 * @param len the number of bytes to write
	 */
	@Override
	public void write(byte[] b, int off, int len)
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
		while (len > 0)
		{
			// Copies in block-sized pieces. At offset 8000 with len 500, 192 bytes fill the block,
			// then 308 go into a new one.
			int avail = currentBlock.length - currentOffset;
			int toCopy = (avail < len) ? avail : len;
			System.arraycopy(b, off, currentBlock, currentOffset, toCopy);
			off += toCopy;
			len -= toCopy;
			currentOffset += toCopy;
			if (currentOffset == BLOCK_SIZE)
				moveToNewBlock();
		}
	}

	/**
	 * Used internally to maintain a list of blocks of data
	 *
	 */
	private void moveToNewBlock()
	{
		// Only called on a full block, so close can copy every stored block as exactly BLOCK_SIZE
		// bytes.
		blocks.add(currentBlock);
		currentBlock = new byte[BLOCK_SIZE];
		currentOffset = 0;
	}

	/**
	 * Used to Encrypt and write out a file
	 */
	@Override
    public void close() throws IOException
	{
		// concatenate the data together
		int totalSize = blocks.size()*BLOCK_SIZE+currentOffset+1;
		// Example: 2 full blocks plus 100 bytes gives 16384 + 100 + 1 = 16485. The extra byte
		// holds the terminating zero.
		byte[] wholeFile = new byte[totalSize];

		// Copy the full blocks
		int off = 0;
		for (byte[] block : blocks) 
		{
			// Each stored block is copied whole, BLOCK_SIZE bytes.
			System.arraycopy(block, 0, wholeFile, off, BLOCK_SIZE);
			off += BLOCK_SIZE;
		}

		// Last block (not full)
		if (currentOffset != 0)
			System.arraycopy(currentBlock, 0, wholeFile, off, currentOffset);

		// Null terminate with C ending to make it a string
		wholeFile[totalSize-1] = '\0';

        CuspLogger log = CuspLogger.getLogger();
		// The native library is needed only here, so writes succeed without it and failure shows
		// at close.
		if (!CuspNative.loadNativeLibrary(log))
            throw new IOException("Unable to load native "+
			                      "encryption writer library");
        // The native writer gets absolute paths, so relative source files resolve against the
        // current directory now.
        String[] sourceNames = new String[sourceFiles.length];
		for (int i = 0; i < sourceFiles.length; i++)
            sourceNames[i] = sourceFiles[i].getAbsolutePath();

        // While this runs, the native side may call registerErrorString, which sets the text
        // thrown below.
        boolean ret = writeEncryptedFile(
			file.getAbsolutePath(), 
			wholeFile, 
			sourceNames);
        if (!ret)
        	throw new IOException(error);
	}

	/**
	 * The native implementation used to write the encrypted file
	 *
	 * @param file the file to write
	 * @param data the data to write
	 * @param sourceNames the names of the source files for the data
	 */
	private native boolean writeEncryptedFile(
		String file, 
		byte[] data, 
		String sourceNames[]);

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
}
