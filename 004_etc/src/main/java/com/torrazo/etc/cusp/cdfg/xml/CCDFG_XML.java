package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Anchor of the resources of the CDFG XML format: the style sheet {@code cdfg.xsl} that the
 * {@code .cdfg.xml} dumps refer to lies in this package and is read relative to this class.
 */
public final class CCDFG_XML {

    /**
     * Never instantiated; only the Class object is used, to locate resources.
     */
    private CCDFG_XML() {
    }

}
