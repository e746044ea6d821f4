package com.torrazo.etc.jnistubs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This stream writes into a temporary file.  The temporary file has the text,
 * until close() is called.  At this point, it compares the new contents with
 * the old contents.  If they are different, it replaces the file with the new
 * contents.  If they are the same, it keeps the file unchanged.
 */
@SuppressWarnings( {"UseOfSystemOutOrSystemErr"})
public class WriteOnChangeStream {
    private File file;
    private File tempFile;
    private PrintStream stream;

    public WriteOnChangeStream(File dir, String leafName) {
        file = new File(dir, leafName);
        // Output goes to a sibling ".temp" file so the real file keeps its old contents until
        // close() decides.
        tempFile = new File(dir, leafName+".temp");
        try {
            stream = new PrintStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // This header goes at the top of every output file, so identical content yields an
        // identical temp file.
        stream.println("// " + file.getName());
        stream.println("//");
        stream.println("// This file was auto generated.  Edit at your own peril.");
        stream.println();
    }

    // Must be called once at the end; the comparison only sees what was written before the stream
    // was closed.
    protected void close() {
        stream.close();

        boolean same = false;

        try {
            FileReader reader = new FileReader(file);
            FileReader tempReader = new FileReader(tempFile);
            same = true;

            int c = 0;
            // Reads both files char by char; equal only if they match everywhere and end together,
            // since both then return -1.
            do {
                c = reader.read();
                same = c == tempReader.read();
            } while (c >= 0 && same);

            reader.close();
            tempReader.close();
        }
        catch (FileNotFoundException e)
        {
            same = false;
        }
        catch (IOException e)
        {
            same = false;
        }

        if (same)
        {
            System.out.println("No change to " + file.getName());
            tempFile.delete();
        }
        else
        {
            System.out.println("Updating " + file.getName());
            // The old file is deleted first because it has been made read-only and rename may not
            // replace an existing file.
            file.delete();
            tempFile.renameTo(file);
        }

        // Output is left read-only whether or not it changed, to discourage hand edits.
        file.setReadOnly();
    }

    String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    /**
     * Print a newline character
     *
     * @see java.io.PrintStream
     */
    void println() {
        stream.println();
    }

    /**
     * Print a string.
     *
     * @param string The string to print.
     */
    void print(String string) {
        stream.print(string);
    }

    /**
     * Print a string.
     *
     * @param string The string to print.
     */
    void println(String string) {
        stream.println(string);
    }


}
