package com.torrazo.etc.cusp.cdfg.xml;

/**
 * Source position (file, line, column) of a CDFG element in the XML form.
 */
@SuppressWarnings("serial")
public class ALocation implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileName;

    /**
     * Line and column are stored as given, with no range check. A location that was never set
     * reads as null, 0 and 0.
     */
    private int _line;

    private int _column;


      //----------------/
     //- Constructors -/
    //----------------/

    public ALocation() {
        // The no-argument constructor lets the object be filled field by field through the
        // setters. Each setter changes only its own field.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'Column'.
     * 
     * @return the value of field 'Column'.
     */
    public int getColumn(
    ) {
        return this._column;
    }

    /**
     * Returns the value of field 'FileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Returns the value of field 'Line'.
     * 
     * @return the value of field 'Line'.
     */
    public int getLine(
    ) {
        return this._line;
    }

    /**
     * Sets the value of field 'Column'.
     * 
     * @param column the value of field 'Column'.
     */
    public void setColumn(
            final int column) {
        this._column = column;
    }

    /**
     * Sets the value of field 'FileName'.
     * 
     * @param fileName the value of field 'FileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'Line'.
     * 
     * @param line the value of field 'Line'.
     */
    public void setLine(
            final int line) {
        this._line = line;
    }

}
