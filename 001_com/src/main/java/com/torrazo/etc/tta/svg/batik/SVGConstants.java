package com.torrazo.etc.tta.svg.batik;

/**
   The SVG element and attribute names used by the SVG DOM writers of this
   package's parent, as constants.
 */
public interface SVGConstants {
    /** The root element. */
    String SVG_SVG_TAG = "svg";
    /** A rectangle. */
    String SVG_RECT_TAG = "rect";
    /** A text element. */
    String SVG_TEXT_TAG = "text";

    /**
     * Attribute names. x and y give a position, and width and height give a size.
     */
    String SVG_X_ATTRIBUTE = "x";
    String SVG_Y_ATTRIBUTE = "y";
    String SVG_WIDTH_ATTRIBUTE = "width";
    String SVG_HEIGHT_ATTRIBUTE = "height";
    String SVG_ID_ATTRIBUTE = "id";
    /** Corner radii of a rectangle. */
    String SVG_RX_ATTRIBUTE = "rx";
    String SVG_RY_ATTRIBUTE = "ry";
    /**
     * Holds CSS declarations inline in a single attribute.
     */
    String SVG_STYLE_ATTRIBUTE = "style";
}
