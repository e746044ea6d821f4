package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.base.IAdaptable;

/**
 * A machine holds FUs and transports, and keeps a PCW, decoder, program encoder, decoder IO map
 * and decoder widths for each named subprogram.
 */
public interface IMachine extends IAdaptable {
	/**
	 * Names available to search the machine for these FUs.
	 */
	public final static String DECODER_NAME = "decoder";	// basicdecoder FU
	/**
	 * PC_NAME and DECODER_NAME match the names that UnboundMachine.getFU turns into alt_pc and
	 * basicdecoder units.
	 */
	public final static String PC_NAME      = "pc";			// alt_pc FU
	public final static String PCW_NAME     = "pcw";
	public final static String PCF_NAME     = "pcf";

	public final static String STEP_NAME    = "step";

	public String getName();
	
	public void setName(String name);
	
	public String getTypeName();
	
	public void setTypeName(String typeName);

	public IFUInstance[] getFUs();

	public void addFU(IFUInstance fu);

	/**
	 * UnboundMachine overrides this to create and add a missing FU, so a lookup can change the
	 * machine.
	 */
	public IFUInstance getFU(String name);

	public void setFUs(IFUInstance[] fu);

	public int getNumFUs();

	public void addTransport(ITransport transport);

	public ITransport[] getTransports();

	public void setSubProgram(String name, String program, String subProgramOA);

	public void setOverlay(String name, String overlayFilename);

	/**
	 * UnboundTransportN1MuxMachine overrides this to add a missing transport, so a lookup can
	 * change the machine.
	 */
	public ITransport getTransport(ITransport transport);

	public ISocketInstance[] getFieldValueSockets();
	
	/**
	 * @return the PCW of the subprogram. 
	 * May be null if none set up
	 */
	public IPCW getPCW(String subProgramName);
	
	/**
	* Sets the PCW field for a subprogram.
	* @param subProgramName  Name of the subprogram.
	* @param pcf  the PCW to use
	*/
	public void setPCW(String subProgramName, IPCW pcf);
	
	/**
	 * Sets the decoder of a subprogram.
	 * @param name
	 * @param decoder
	 */
	public void setDecoder(String name, IFUInstance decoder);
	public IFUInstance getPC(String subProgram);
	public IFUInstance getDecoder(String subProgram);

	public void setProgramEncoder(String subProgramName, IProgramEncoder p);

	public IProgramEncoder getProgamEncoder(String subProgramName);
	
	public void setParameters(String[] parameters);

	public String getDocumentation(String item);

	public String getInstantiation();
	public void setDecoderIOMap(String subProgram, int[] map);
	public int[] getDecoderIOMap(String string);
	/**
	 * MifProgramWalker writes this value as the WIDTH line of each overlay header.
	 */
	public int getDecoderInWidth(String subProgram);
	public void setDecoderInWidth(String subProgram, int width);
	public int getDecoderOutWidth(String subProgram);
	public void setDecoderOutWidth(String subProgram, int width);

	public String[] getSubPrograms();
	
	public String[] getOverlays(String subProgram);

}
