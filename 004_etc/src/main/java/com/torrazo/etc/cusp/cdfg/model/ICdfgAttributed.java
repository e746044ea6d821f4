/*
 * Lets graph elements carry string attributes keyed by Kind, read singly, in bulk or copied in.
 */
package com.torrazo.etc.cusp.cdfg.model;

import java.util.Map;

public interface ICdfgAttributed {
    public static enum Kind {
        EVALUATE, NOSEQUENCE,
        PORT, STAGE, DELAY,
        SEQ_SPACE
    };

    public String getAttrib(Kind kind);

    public void copyAttribs(Map<Kind, String> map);

    public Map<Kind, String> getAttribs();
}
