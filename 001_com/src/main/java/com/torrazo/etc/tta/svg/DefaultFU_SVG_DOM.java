package com.torrazo.etc.tta.svg;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.svg.batik.SVGConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
   This class provides an implementation for IFUInstance_SVG_DOM.
   Unfinished example.

 */
public class DefaultFU_SVG_DOM implements IFUInstance_SVG_DOM, SVGConstants{
    /**
       Constants for SVG image generation
    */
    // Constants - Function Units
    public static final int BASE_FU_WIDTH = 75 ;
    public static final int BASE_FU_HEIGHT = 75 ;
    public static final int BASE_FU_CORNER = 10;
    public static final int BASE_FU_PADDING = 5;
    public static final int BASE_FU_TEXT_PADDING = 20;
    public static final int BASE_FU_NAME_TEXT_SIZE = 10;
    public static final int BASE_FU_TYPE_TEXT_SIZE = 10;
    public static final String BASE_FU_STYLE = "fill: green;fill-opacity: 0.4";
    public static final String BASE_FU_NAME_TEXT_STYLE = "font-weight: bold; text-decoration:underline";
    public static final String BASE_FU_TYPE_TEXT_STYLE = "font-style: italic";

    private IFUInstance _fu;

    // getters are protected, so that derived classes only
    // have to re-implement functions that they wish to change.
    
    /**
       Get the sized of text for drawing the Function Unit. (Subclasses
       may override).  defaults to BASE_FU_NAME_TEXT_SIZE
       @return fu-text-size
    */
    protected int getFUNameTextSize(){
        return BASE_FU_NAME_TEXT_SIZE;
    }

    /**
       Get the sized of text for drawing the Function Unit. (Subclasses may
       override).  defaults to BASE_FU_TYPE_TEXT_SIZE
       @return fu-text-size
    */
    protected int getFUTypeTextSize(){
        return BASE_FU_TYPE_TEXT_SIZE;
    }

    /**
       Get the height of the FU (Subclasses may override).  
       defaults to BASE_FU_HEIGHT
       @return fu-height
    */
    protected int getFUHeight(){
        return BASE_FU_HEIGHT;
    }

    /**
       Get the with of the FU to use for drawing.  (Subclasses may override).
       defaults to BASE_FU_WIDTH (or text width)
       @return fu-width
    */
    protected int getFUWidth(){
        // the width of the fu should be MAX(base_width, name_length,
        // type_name_length)
        int nameWidth = BASE_FU_TEXT_PADDING
            +_fu.getName().length()*getFUNameTextSize()
            +BASE_FU_TEXT_PADDING;
        int typeWidth = BASE_FU_TEXT_PADDING
            +_fu.getTypeName().length()*getFUTypeTextSize()
            +BASE_FU_TEXT_PADDING;
        
        // max the three widths
        int width = BASE_FU_WIDTH;
        if( nameWidth > width ){
            width = nameWidth;
        }
        if( typeWidth > width ){
            width = typeWidth;
        }

        return width;
    }

    /**
       Get the style to use for drawing the FU.  (Subclasses may override),
       defaults to BASE_FU_STYLE.
       @return style-string
    */
    protected String getFUStyle(){
        return BASE_FU_STYLE;
    }

    /**
       Get the style to use for drawing the FU's name. (Subclasses may override),
       defaults to BASE_FU_NAME_TEXT_STYLE. The text size is handled as a
       separate attribute
       @return text-style-string
    */
    protected String getFUNameTextStyle(){
        return ("font-size: "+getFUNameTextSize()+" ;"+BASE_FU_NAME_TEXT_STYLE);
    }

    /**
       Get the style to use for drawing the FU's type.  (Subclasses may override),
       defaults to BASE_FU_TYPE_TEXT_STYLE. The text size is handled as a
       separate attribute
       @return text-style-string
    */
    protected String getFUTypeTextStyle(){
        return ("font-size: "+getFUTypeTextSize()+" ;"+BASE_FU_TYPE_TEXT_STYLE);
    }


    /**
       A instance is created with a reference to the Function Unit instance that
       it wraps.
     */
    public DefaultFU_SVG_DOM(IFUInstance fu){
        _fu = fu;
    }

    /**
     * The FU is built as a nested svg element sized to the FU box, so the child coordinates below
     * are relative to that element's origin.
     */
    public Element buildElement(Document doc){
        String svgNS = "http://www.w3.org/2000/svg";
        Element group = doc.createElementNS(svgNS,SVG_SVG_TAG);
        group.setAttributeNS(null,SVG_X_ATTRIBUTE,"0");
        group.setAttributeNS(null,SVG_Y_ATTRIBUTE,"0");
        group.setAttributeNS(null,SVG_WIDTH_ATTRIBUTE,String.valueOf(getFUWidth()));
        group.setAttributeNS(null,SVG_HEIGHT_ATTRIBUTE,String.valueOf(getFUHeight()));
        // The FU name is used as the element id, so FU names within one document are expected to
        // be distinct.
        group.setAttributeNS(null,SVG_ID_ATTRIBUTE,_fu.getName());
        
        Element rectangle = doc.createElementNS(svgNS,SVG_RECT_TAG);
        rectangle.setAttributeNS(null,SVG_X_ATTRIBUTE,"0");
        rectangle.setAttributeNS(null,SVG_Y_ATTRIBUTE,"0");
        // At 100% the rectangle fills the enclosing element and follows its width and height.
        rectangle.setAttributeNS(null,SVG_WIDTH_ATTRIBUTE,"100%");
        rectangle.setAttributeNS(null,SVG_HEIGHT_ATTRIBUTE,"100%");
        rectangle.setAttributeNS(null,SVG_RX_ATTRIBUTE,String.valueOf(BASE_FU_CORNER));
        rectangle.setAttributeNS(null,SVG_RY_ATTRIBUTE,String.valueOf(BASE_FU_CORNER));
        rectangle.setAttributeNS(null,SVG_STYLE_ATTRIBUTE,getFUStyle());
        group.appendChild(rectangle);

        // FU Name text element:
        Element nameText = doc.createElementNS(svgNS, SVG_TEXT_TAG);
        nameText.appendChild(doc.createTextNode(_fu.getName()));
        // x and y give the baseline start of the name, BASE_FU_TEXT_PADDING in from the left and
        // down from the top.
        nameText.setAttributeNS(null,SVG_X_ATTRIBUTE,String.valueOf(BASE_FU_TEXT_PADDING));
        nameText.setAttributeNS(null,SVG_Y_ATTRIBUTE,String.valueOf(BASE_FU_TEXT_PADDING));
        nameText.setAttributeNS(null,SVG_STYLE_ATTRIBUTE,getFUNameTextStyle());
        group.appendChild(nameText);

        // and then the type underneath it
        Element typeText = doc.createElementNS(svgNS, SVG_TEXT_TAG);
        typeText.appendChild(doc.createTextNode(_fu.getTypeName()));
        typeText.setAttributeNS(null,SVG_X_ATTRIBUTE,String.valueOf(BASE_FU_TEXT_PADDING));
        // The type baseline is at twice the text padding, 40, which is a fixed offset and does not
        // follow the name text size as the PrintStream version does.
        typeText.setAttributeNS(null,SVG_Y_ATTRIBUTE,String.valueOf(2*BASE_FU_TEXT_PADDING));
        typeText.setAttributeNS(null,SVG_STYLE_ATTRIBUTE,getFUTypeTextStyle());
        group.appendChild(typeText);

        return( group );
    }
    
}
