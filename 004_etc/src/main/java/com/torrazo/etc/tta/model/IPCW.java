package com.torrazo.etc.tta.model;

import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.util.List;

/**
 * The interface PCW provides access to the program counter word representation within the tta model 
 */
public interface IPCW {

    /**
     * returns the bits which represent the decoder input
     * @return the bits which represent the decoder input
     */
    public IBits getBits();

    /**
     * returns the list of sockets which are connected to the decoder and therefore write into the PCW
     * @return the list of sockets which are connected to the decoder and therefore write into the PCW
     */
    public List<TtaSocket> getSockets();
    
    /**
     * sets the value of part(limm) of the PCW
     * 
     * @param sock the socket whose part is set
     * @param val the value of the part
     */
    public void setPart(TtaSocket sock, IBits val);

    /**
     * bit width of the whole PCW
     */
    public int getWidth();

    /**
     * sets the values of all parts of the PCW to NULL
     */
    public void setNull();

}
