package com.torrazo.etc.cusp.edg;

/**
 * This class represents the type of a template parameter, identified by its
 * position and depth.
 */
public class TemplateParamType extends Type {
    private int position;
    private int depth;

    TemplateParamType(int seq, int column, int position, int depth) {
        super(seq, column);
        this.position = position;
        this.depth = depth;
    }

    @Override
    public String toString() {
        // Shows position then depth, so position 1 at depth 0 prints "@1:0".
        return "@" + position + ":" + depth;
    }

    public int getPosition() {
        return position;
    }

    public int getDepth() {
        return depth;
    }
}
