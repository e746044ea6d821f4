package com.torrazo.entityinterfaces.elementclassext;

import java.util.List;

/**
 * Element-class extension: documentation links shown for an IP core.
 */
public interface IElementClassDocumentationInfo {

    /**
     * One document link.
     */
    interface IDocumentUrl {

        /** Kind of document. */
        enum EDocType {
            /** User guide. */
            USER_GUIDE,
            /** Read-me file. */
            README,
            /** Release notes. */
            RELEASE_NOTES,
            /** Web page. */
            WEBLINK,
            /** Errata sheet. */
            ERRATA,
            /** Data sheet. */
            DATASHEET,
            /** Reference manual. */
            REFERENCE_MANUAL,
            /** Waveforms. */
            WAVEFORM,
            /** Schematics. */
            SCHEMATICS,
            /** Tutorial. */
            TUTORIAL,
            /** Any other document. */
            OTHER
        }

        /** Link text. */
        String getTitle();

        /** The URL. */
        String getUrl();

        /** Kind of document. */
        EDocType getType();
    }

    /** All documents of the element class. */
    List<IDocumentUrl> getDocumentUrls();
}
