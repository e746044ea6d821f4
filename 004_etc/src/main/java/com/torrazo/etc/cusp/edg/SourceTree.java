package com.torrazo.etc.cusp.edg;

import com.torrazo.etc.cusp.common.Location;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * <p>This class keeps track of the file hierarchy that corresponds to a parsed file.
 * Each node covers a range of sequence numbers and may have child nodes for
 * included files.</p>
 */
public class SourceTree {
    private String fileName;
    private int firstSeq;
    private int lastSeq;
    /**
     * Children must be added in increasing firstSeq order, because findSourceTree stops at the
     * first child that starts after seq.
     */
    private List<SourceTree> children = new Vector<SourceTree>();

    SourceTree(SourceTree parent, String fileName, int firstSeq, int lastSeq) {
        this.fileName = fileName;
        this.firstSeq = firstSeq;
        this.lastSeq = lastSeq;
        // A node attaches itself to its parent on construction, so the parent must be built first
        // and nodes are created in file order.
        if (parent != null)
            parent.addChild(this);
    }

    private void addChild(SourceTree child) {
        children.add(child);
    }

    /**
     * Contains the file name and the sequence offset to which a sequence number corresponds.
     */
    static class Info {
        String fileName;
        int offset;

        Info(String fileName, int offset) {
            this.fileName = fileName;
            this.offset = offset;
        }
    }

    /**
     * Finds the location in the source files based on the sequence number
     * within this source tree.
     */
    public Location findLocation(int seq, int column) {
        // Sequence 0 and anything at or past lastSeq give an empty Location instead of reaching
        // the assertion in findSourceTree.
        if (seq == 0 || seq >= lastSeq)
            return new Location();
        Info info = findSourceTree(seq);
        // Line numbers are 1-based: with offset 10, seq 10 maps to line 1 and seq 14 to line 5.
        return new Location(info.fileName, seq - info.offset + 1, column);
    }

    private Info findSourceTree(int seq) {
        assert (seq >= firstSeq && seq < lastSeq);
        // The offset grows by the full span of each earlier child, so lines of included files are
        // not counted in this file; a child covering 20..29 adds 10.
        int offset = firstSeq;
        for (SourceTree child : children) {
            if (seq < child.firstSeq)
                break;
            else if (seq <= child.lastSeq)
                return child.findSourceTree(seq);
            else
                offset += child.lastSeq - child.firstSeq + 1;
        }
        return new Info(fileName, offset);
    }

    /**
     * Adds all source files for this tree to the given set.
     */
    void getFiles(Set<File> sourceFiles) {
        // The set removes duplicates, so a file included from several places is listed once.
        sourceFiles.add(new File(fileName));
        for (SourceTree child : children)
            child.getFiles(sourceFiles);
    }

    @Override
    public String toString() {
        return fileName + " (" + firstSeq + ":" + lastSeq + ")";
    }
}
