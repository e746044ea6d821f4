package com.torrazo.etc.tta.svg;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.io.PrintStream;

/**
   This class provides an implementation for IFUInstance_SVG.

 */
public class DefaultFU_SVG implements IFUInstance_SVG{
    IFUInstance _fu;

    /**
       Constants for SVG image generation
    */
    // Constants - sockets
    public static final int BASE_SOCKET_HEIGHT = 25;
    public static final int BASE_SOCKET_WIDTH = 40;
    public static final int BASE_SOCKET_CORNER = 5;
    public static final int BASE_SOCKET_TEXT_PADDING = 10;
    public static final int BASE_SOCKET_TEXT_SIZE = 10;
    /**
       Text Ratio is the size of the text string divided by the number of
       characters
    */
    public static final double BASE_SOCKET_TEXT_RATIO = 0.5;
    public static final String BASE_SOCKET_STYLE = "fill: blue;fill-opacity: 0.4";
    public static final String BASE_SOCKET_TEXT_STYLE = "";

    // Constants - Function Units
    public static final int BASE_FU_WIDTH = 75 ;
    public static final int BASE_FU_HEIGHT = 75 ;
    public static final int BASE_FU_CORNER = 10;
    public static final int BASE_FU_PADDING = 5;
    public static final int BASE_FU_TEXT_PADDING = 20;
    public static final int BASE_FU_NAME_TEXT_SIZE = 10;
    public static final int BASE_FU_TYPE_TEXT_SIZE = 10;
    public static final String BASE_FU_STYLE = "fill: blue;fill-opacity: 0.4";
    public static final String BASE_FU_NAME_TEXT_STYLE = "font-weight: bold; text-decoration:underline";
    public static final String BASE_FU_TYPE_TEXT_STYLE = "font-style: italic";

    /**
       A instance is created with a reference to the Function Unit instance that
       it wraps.
     */
    public DefaultFU_SVG(IFUInstance fu){
        _fu = fu;
    }

    // getters are protected, so that derived classes only have to re-implement
    // functions that they wish to change.
    
    /**
       Get the sized of text for drawing a socket. (Subclasses may override),
       defaults to BASE_SOCKET_TEXT_SIZE.
       @return socket-text-size
    */
    protected int getSocketTextSize( ISocketInstance s ){
        return BASE_SOCKET_TEXT_SIZE;
    }

    /**
       Get the height of a socket.  (Subclasses may override), defaults to
       BASE_SOCKET_HEIGHT.
       @return socket-height
    */
    protected int getSocketHeight( ISocketInstance s ){
        return BASE_SOCKET_HEIGHT;
    }

    /**
       Get the with of a socket.  (Subclasses may override), defaults to
       BASE_SOCKET_WIDTH (or text width).
       @return socket-width
    */
    protected int getSocketWidth( ISocketInstance s ){
        // the width should be the max of WIDTH or NameLength*TEXT_RATIO*TEXT_SIZE
        // Plus padding
        int width = (int)(BASE_SOCKET_TEXT_PADDING
                          +BASE_SOCKET_TEXT_RATIO*s.getName().length()*getSocketTextSize(s)
                          +BASE_SOCKET_TEXT_PADDING);
        
        // A short name never makes the socket narrower than BASE_SOCKET_WIDTH: a 2-character name
        // computes 10+0.5*2*10+10 = 30, which is raised to 40.
        if( width < BASE_SOCKET_WIDTH ){
            width = BASE_SOCKET_WIDTH;
        }
        // The result is never 0 with the default constants, so getWidth and writeSVG always count
        // this socket; a subclass that returns 0 makes both skip it.
        return width;
    }

    /**
       Get the style to use for drawing a socket.  (Subclasses may override),
       defaults to BASE_SOCKET_STYLE.
       @return style-string
    */
    protected String getSocketStyle( ISocketInstance s ){
        return BASE_SOCKET_STYLE;
    }

    /**
       Get the style to use for drawing socket text.  (Subclasses may override),
       defaults to BASE_SOCKET_TEXT_STYLE handled as font-size CSS2 property
       @return text-style-string
    */
    protected String getSocketTextStyle( ISocketInstance s ){
        // The font size comes first so that rules appended from BASE_SOCKET_TEXT_STYLE follow it.
        return ("font-size: "+getSocketTextSize(s)+" ;"
                +BASE_SOCKET_TEXT_STYLE);
    }

            
    /**
       Write the svg for this socket instance to a PrintStream.
       The algorithm is somewhat ad-hoc at present
       A rectangle with rounded corners and with the socket's name inside it.

       @param x, y the coordinate of the top/left corner of the SVG drawing
       @param width, height, the width and height of the svg image as calculated
       @param s the socket instance to draw
       @param ps the stream on which to print the SVG drawing out
    */
    protected void writeSocketSVG(int x, int y, 
                                  int width, int height,
                                  ISocketInstance s, 
                                  PrintStream ps){
        ps.println("<rect x=\""+x+"\" y=\""+y+"\" width=\""+width
                   +"\" height=\""+height+"\" rx=\""+BASE_SOCKET_CORNER
                   +"\" ry=\""+BASE_SOCKET_CORNER
                   +"\" style=\""+getSocketStyle(s)+"\" />");
        // and then the socket name is printed in the middle.
        int textSize = getSocketTextSize(s);
        // This coordinate is set at the bottom left of the text, which
        // means that the passed x value is its horizontal position
        int textX = x+BASE_SOCKET_TEXT_PADDING;
        // and the y value is the baseline position of the text, centred vertically
        int textY = y+textSize+(height-textSize)/2;
        ps.println("<text x=\""+textX+"\" y=\""+textY+"\" style=\""+getSocketTextStyle(s)+"\">"
                   +s.getName()+"</text>");
    }
    /**
       Get the sized of text for drawing the Function Unit. (Subclasses may
       override).  defaults to BASE_FU_NAME_TEXT_SIZE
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
        // Unlike the socket width, no text ratio is applied here, so each character is given a
        // full text size: a 6-character type name gives 20+60+20 = 100.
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

        // The result is never below BASE_FU_WIDTH, so an empty name and an empty type name still
        // give 75.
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
       Write the svg for this FU instance to a PrintStream. The
       algorithm is somewhat adhoc at present - A rectangle with rounded
       corners and with the FU's name and type inside it. Derived classes should
       re-implement this function for complex FUs.

       @param x, y the coordinate of the top/left corner of the SVG drawing
       @param width, height, the width and height of the svg image as calculated
       @param ps the stream on which to print the SVG drawing out
    */
    protected void writeFUSVG(int x, int y, 
                              int width, int height,
                              PrintStream ps){
        ps.println("<rect x=\""+x+"\" y=\""+y+"\" width=\""+width
                   +"\" height=\""+height+"\" rx=\""+BASE_FU_CORNER
                   +"\" ry=\""+BASE_FU_CORNER
                   +"\" style=\""+getFUStyle()+"\" />");

        // and then the FU name is printed in the top left corner.
        int textX = x+BASE_FU_TEXT_PADDING;
        // The y value is the text baseline, so the name's top edge sits about one text size above
        // y+BASE_FU_TEXT_PADDING.
        int textY = y+BASE_FU_TEXT_PADDING;
        ps.println("<text x=\""+textX+"\" y=\""+textY+"\" style=\""+getFUNameTextStyle()+"\">"
                   +_fu.getName()+"</text>");
        // next the type underneath it
        textY = (int)(textY+1.5*getFUNameTextSize());
        ps.println("<text x=\""+textX+"\" y=\""+textY+"\" style=\""+getFUTypeTextStyle()+"\">"
                   +_fu.getTypeName()+"</text>");
    }

    /**
       Get the overall width of the svg representation of this FU instance..
       @return width
    */
    public int getWidth(){
        // The width is the Max(combined_socket_width, FU_width)
        // combined_socket_width is the sum of the widths of the sockets + padding between them
        ISocketInstance[] sockets = _fu.getSockets();
        int combinedSocketWidth = 0;
        int numSockets = 0;
        for (int i=0;i<sockets.length;i++){
            int socketWidth = getSocketWidth( sockets[i] );
            // Zero-width sockets are left out of both the sum and the gap count, which keeps this
            // in line with what writeSVG draws.
            if( socketWidth != 0 ){
                combinedSocketWidth += socketWidth;
                numSockets++;
            }
        }
        // add in the padding
        if( numSockets != 0 ){
            // Padding goes only between sockets: 3 sockets of width 40 give 120+2*5 = 130. The
            // check stops an FU with no sockets getting -5.
            combinedSocketWidth += (numSockets-1)*BASE_FU_PADDING;
        }
        // else leave the socket length at 0.

        int width = getFUWidth();
        // The overall width is the larger of the socket row and the FU box; writeSVG draws the box
        // at this full width so that the row fits beneath it.
        if( combinedSocketWidth > width ){
            width = combinedSocketWidth;
        }
        return width;
    }

    /**
       Get the overall height of the svg representation of this FU instance.
       The height is the FU height plus the height of the tallest socket below
       it plus the padding value between the two.
       @return height
    */
    public int getHeight(){
        ISocketInstance[] sockets = _fu.getSockets();
        int maxSocketHeight = 0;
        for (int i=0;i<sockets.length;i++){
            int socketHeight = getSocketHeight( sockets[i] );
            // A zero-height socket never raises the maximum, so an FU whose sockets are all zero
            // height, or which has none, adds no padding.
            if( socketHeight > maxSocketHeight ){
                maxSocketHeight = socketHeight;
            }
        }
        int height = getFUHeight();
        // only pad if there is a socket
        if( maxSocketHeight > 0 ){
            // With the defaults and at least one socket: 75+5+25 = 105.
            height += (BASE_FU_PADDING+maxSocketHeight);
        }
        return height;
    }

    public void writeSVG(int x, int y, PrintStream ps){
        // The FU box takes the overall width rather than getFUWidth, so it spans the socket row
        // below it.
        int width = getWidth();
        int FUwidth = width;
        int FUheight = getFUHeight();
        // write out the FU drawing at (x, y)
        writeFUSVG(x, y, FUwidth, FUheight, ps);
        // write out the socket drawings next to each other.  the y value of each
        // drawing is the height of the FU drawing plus BASE_FU_PADDING
        int socketX = x;
        // The first socket row starts BASE_FU_PADDING below the box, matching the padding that
        // getHeight adds.
        int socketY = y+FUheight+BASE_FU_PADDING;
        ISocketInstance[] sockets = _fu.getSockets();
        for (int i=0;i<sockets.length;i++){
            int sWidth = getSocketWidth(sockets[i]);
            int sHeight = getSocketHeight(sockets[i]);
            // A socket with zero width or height is skipped and takes no space on the row.
            if( sWidth != 0 && sHeight != 0 ){
                writeSocketSVG( socketX, socketY, 
                                sWidth, sHeight, 
                                sockets[i], ps);
                // Each socket is placed after the previous one plus one padding, the same gaps
                // that getWidth counts.
                socketX += (sWidth+BASE_FU_PADDING);
            }
        }
    }

}
