package com.torrazo.etc.tta.model;

import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;

/**
 * The package provides a general interface for program encoders applicable to any given program encoding technique.
 * This interface is split into four pieces:
 * 
 * <h2>Initialization</h2>
 * This part defines the setup and tear down of a program encoder. There has to be at least one and can be more(up to n)
 * calls to IProgramEncoder#startAnalysisPass(). For every IProgramEncoder#startAnalysisPass() there has to be an
 * IProgramEncoder#endAnalysisPass().
 * There are no constraints on the calling sequence of the two methods in general.
 * However, to be a correct call sequence the methods have to be called in the following order if there are ‘n’ number of 
 * analysis passes and one encoding pass(and ASSUMING that a subclass implements a valid program encoding):
 * <pre><code>
 * 1.	IProgramEncoder#startAnalysisPass
 * 2.	IProgramEncoder#endAnalysisPass
 * 3.	IProgramEncoder#startAnalysisPass
 * 4.	IProgramEncoder#endAnalysisPass
 * 5.	 .
 * 6.	 .
 * 7.	 .
 * 8.	IProgramEncoder#startAnalysisPass
 * 9.	IProgramEncoder#endAnalysisPass
 * 10.	IProgramEncoder#startEncodePass
 * 11.	IProgramEncoder#endEncodePass
 * </code></pre>
 * 
 * <h2>Instruction Encoding</h2>
 * This part defines the methods used to encode each word within the instruction stream.
 * For every IProgramEncoder#startInstruction() call there has to be another call to IProgramEncoder#endInstruction().
 * There is a similar method sequence requirement within the two encoding passes of the 
 * "Initialization" part(analysis and encoding). This leads to the following call sequence:
 * <pre><code>
 * 1.	IProgramEncoder#startInstruction
 * 2.	IProgramEncoder#addMove/IProgramEncoder#addSet/IProgramEncoder#addIdle
 * 3.	 .
 * 4.	 .
 * 5.	 .
 * 6.	IProgramEncoder#addMove/IProgramEncoder#addSet/IProgramEncoder#addIdle
 * 7.	IProgramEncoder#endInstruction
 * </code></pre>
 * 
 *  
 * <h2>Properties</h2>
 * The properties part defines methods used to retrieve different properties of the encoded instruction. One sample of a
 * property is the decoder input width. The available properties of the interface are:
 *  <ul>
 * 		<li>decoder input from a IProgramEncoder#addMove call</li>
 * 		<li>decoder output map of the encoded instruction stream(A socket is companded to zero if it is idle)</li>
 * 		<li>the output width of the decoder</li>
 * </ul>
 * The decoder input is only changed by IProgramEncoder#addMove calls between the IProgramEncoder#startInstruction and
 * IProgramEncoder#endInstruction of the encoded instruction. The other two getter methods return a valid state for a 
 * given instruction AFTER the IProgramEncoder#endInstruction call of that instruction. After the last call to 
 * IProgramEncoder#endAnalysisPass the data in these two method has to be valid, but redundant results have to be
 * consistent.
 * 
 * <h2>Data Model(Model Lite)</h2>
 * This part defines the communication interface between a program encoder and a program walker as well as the 
 * communication interface between program encoder and instruction scheduler. The former will be accomplished by a 
 * to be defined program model. The later will  be accomplished by a "simplified" model.
 * Check if IMachine would do.
 * 
 */
public interface IProgramEncoder {

    /**
     * Set the thread that is used to get the description for the encoding
     * @param tthread the thread to encode
     */
    public void setThread(TtaThread tthread);

    /**
     * Returns the number of analysis passes that this encoder needs to use
     * @return the number of analysis passes that this encoder needs to use
     */
    public int getNumberOfAnalysisPasses();

    /**
     * Start the next analysis pass of the sub program.<br>
     * This call is required for every pass.<br>
     * 
     * For every pass here as well as in Analysis 2 like the look-ahead issue of the thin vector format are ironed out.
     */
    public void startAnalysisPass();
    
    /**
     * Ends the analysis pass
     * @return true iff more analysis passes are needed
     */
    public boolean endAnalysisPass();

    /**
     * Start with the encoding pass of the subprogram.<br>
     * This call is required just once per sub program.<br>
     * Programs are encoded differently depending on the results of the previous analysis passes.
     */
    public void startEncodePass();

    /**
     * Ends the encoding pass.<br>
     */
    public void endEncodePass();

    /**
     * Start encoding the def/on-use list of one instruction.<br>
     * The decoder input is cleared of any previous movs(every frame starts with RAT ZERO data).
     */
    public void startInstruction();

    /**
     * Adds the utilization list of another mov to the instruction.<br>
     * The destination socket sets the entry for the mov aside from setting the source entry of the source socket.
     * @param fromSocket Source socket of the mov
     * @param toSocket Destination socket of the mov
     */
    public void addMove(TtaSocket fromSocket, TtaSocket toSocket);
    
    /**
     * Adds the utilization list of another long immediate to the instruction.<br>
     * The destination socket sets the entry for the mov aside from setting the source entry of the source socket.<br>
     * @param socket destination socket of the long immediate
     * @param bits encoded value of long immediate to be moved
     */
    public void addSet(TtaSocket socket, IBits bits);
    
    /**
     * Sets the utilization list entry of a source socket to idle.<br>
     * This is necessary if the source of the instruction is otherwise unused.
     * @param sock socket to set to idle
     */
    public void addIdle(TtaSocket sock);

    /**
     * Ends the encoding of an instruction and returns the state of the decoder output.<br>
     * <br>
     * HOW THIS RETURN VALUE IS TO BE INTERPRETED DEPENDS ON THE IMPLEMENTATION CLASS OF THE ENCODER, BUT GENERALLY EVERY
     * SOCKET THAT IS NOT UTILIZED IS NULL COMPANDED. By definition this the NULL SOURCE SOCKET implemented as number 0.<br>
     * <br>
     * Thin vectors are handled in the second analysis pass by implementing them in the calls to this method.
     *  
     * @return encoded representation of the currently encoded instruction.
     */
    public IBits endInstruction();

    /**
     * Returns the program counter word(pcw).<br>
     * The pcw includes all bits that are permanently under decoder control.
     * This way the program counter also includes the expansion bits and can be encoded correctly.
     * 
     * @return pcw
     */
    public IPCW getPCW();

    /**
     * Returns a map which indicates how the bits between the decoder and the FUs are 
     * connected. A thin bus will then have one entry per field in the return value
     * and sockets that are combined in a field have the same value.
     * When the connection states of such a thin vector connected socket differs from the value of other connected
     * sockets within a field the value in this map are set to zero.
     * Only one socket part is referenced as per the comma separation.
     * @return map of decoder to socket connections.
     */
    public int[] getDecoderIOMap();

    /**
     * Returns the decoder input width(this value does not include the decoder jump output control word).
     * This might can differ from the pcw length.  
     */
    public int getDecoderInWidth();
}
