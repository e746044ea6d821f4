package com.torrazo.etc.tta.svg;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;

import java.io.PrintStream;

/**
   This class provides a base implementation for IMachine_SVG.
 */
public class DefaultMachine_SVG implements IMachine_SVG{
    /**
       Constants for SVG image generation
    */
    // Constants - Machine
    public static final int BASE_MACHINE_WIDTH = 600 ;
    public static final int BASE_MACHINE_HEIGHT = 600 ;
    public static final int BASE_PADDING = 10;

    private IFUInstance_SVG _svgFUs[];
    private int _numSVGFU;
    private IMachine _m;
    
    /**
       A instance is created with a reference to the machine that it wraps.
     */
    public DefaultMachine_SVG(IMachine m){
        _m = m;
        IFUInstance[] FUs = _m.getFUs();
        // The array is sized for the case where every FU has an SVG adapter; the entries found are
        // packed at the front.
        IFUInstance_SVG[] potentialSVGFUs =  new IFUInstance_SVG[ FUs.length ];
        _numSVGFU = 0;
        for (int i=0;i<FUs.length;i++){
            // A null adapter is written into the current slot but does not advance the count, so
            // the next FU overwrites it.
            potentialSVGFUs[ _numSVGFU ] = (IFUInstance_SVG)FUs[ i ].getAdapter( IFUInstance_SVG.class );
            if( potentialSVGFUs[ _numSVGFU ] != null ){
                _numSVGFU++;
            }
        }
        _svgFUs = new IFUInstance_SVG[ _numSVGFU ];
        // Only the non-null adapters are copied, in FU order; FUs without an adapter are not
        // drawn.
        System.arraycopy( potentialSVGFUs, 0, _svgFUs, 0, _numSVGFU );
    }

    /**
       Export this machine as an SVG image
    */
    public void writeSVG(PrintStream out){
        // calculate the size of the image
        // The FUs are laid out horizontally, separated by the padding.
        // The Y coordinate of each FU is chosen so that all FUs share the
        // same bottom edge.
        int maxFUWidth = 0;
        int totalFUWidth = 0;
        int maxFUHeight = 0;

        for (int i=0;i<_svgFUs.length;i++){
            int width = _svgFUs[i].getWidth();
            int height = _svgFUs[i].getHeight();
            totalFUWidth += (width);
            if( width > maxFUWidth ){
                maxFUWidth = width;
            }
            if( height > maxFUHeight ){
                maxFUHeight = height;
            }
        }
        
        // There is one padding before each FU and one after the last: 2 FUs of width 100 give
        // 200+3*10 = 220, which is raised to the 600 minimum.
        int requiredWidth  = (totalFUWidth+(_numSVGFU+1)*BASE_PADDING);
        if( requiredWidth < BASE_MACHINE_WIDTH ){
            requiredWidth = BASE_MACHINE_WIDTH;
        }
        // Padding goes above and below the tallest FU, and the result is never less than
        // BASE_MACHINE_HEIGHT.
        int requiredHeight = (maxFUHeight+2*BASE_PADDING);
        if( requiredHeight < BASE_MACHINE_HEIGHT ){
            requiredHeight = BASE_MACHINE_HEIGHT;
        }

        out.println("<!-- see http://www.adobe.com/svg/main.html -->");
        out.println();
        out.println("<svg width=\""+requiredWidth+"\" height=\""+requiredHeight+"\">");
        out.println();
        
        // and name it
        out.println("<title>"+_m.getName()+"</title>");

        // svg assumes the coordinate top-left
        int x = BASE_PADDING;
        // bottom-align the FUs
        for (int i=0;i<_numSVGFU;i++){
            int FUHeight = _svgFUs[i].getHeight();
            int FUWidth = _svgFUs[i].getWidth();
            out.println();
            // Each FU is moved down by its height difference from the tallest, so all bottom edges
            // line up at BASE_PADDING+maxFUHeight.
            _svgFUs[i].writeSVG(x, BASE_PADDING+(maxFUHeight-FUHeight), out);
            // The same advance as the width sum uses, so the last FU ends BASE_PADDING before
            // requiredWidth when the minimum does not apply.
            x += (FUWidth+BASE_PADDING);
        }

        out.println();
        out.println("</svg>");
      
    }
}
