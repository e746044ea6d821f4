package com.torrazo.etc.tta;

import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

/**
 * A MUX is a transport that has multiple inputs and a control selector.
 *
 */
public interface IMux extends ITransport {

    /**
     * Add an input to the mux definition
     * @param socket  Socket to add as an input
     */
    public void addInput(ISocketInstance socket);
    
    /**
     * Add an output to a mux definition
     * 
     * @param socket  Socket to add as an output
     */
    public void addOutput(ISocketInstance socket);
    
    /**
     * Set an input on the mux which will be used by default if none of the
     * other input conditions hold 
     * 
     * @param   socket  Socket to use as the default input
     */
    public void setDefaultInput(ISocketInstance socket);
    
    /**
     * Name given to the selector
     */
    public static final String SEL = "sel";
    
}
