/*
 * Computes an Adler-32 checksum of a whole file by reading it through a CheckedInputStream in
 * 128-byte chunks.
 */
package com.torrazo.dspbuilder.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public final class FileChecksum {

    private static final int READ_SIZE = 128;

    private FileChecksum() { }

    public static long getChecksum(File file) throws IOException {
        CheckedInputStream is = new CheckedInputStream(new FileInputStream(file), new Adler32());
        byte[] tempBuf = new byte[READ_SIZE];
        // The loop body is empty on purpose: reading to end of stream is what feeds every byte
        // into the checksum.
        while (is.read(tempBuf) >= 0) {}
        is.close();
        return is.getChecksum().getValue();

    }
}
