package com.torrazo.etc.tta.model;

/**
 * Analyses instructions and compresses them using a decoder IO map.
 */
public interface IInstructionPacker {
	public final static int NOT = 1000000;
	
	/**
	 * These codes share the decoder IO map with indices 0 and up, so they must stay negative. -1
	 * means stuck at 0, -2 means stuck at 1, and -3 means never seen in an instruction.
	 */
	public final static int NotAssigned = -3;
	public final static int StuckAtZERO = -1;
	public final static int StuckAtONE = -2;
	
	/**
	 * 
	 * @return boolean array as long as the max instruction.
	 * Value true at index i => In no instruction does the output i have
	 * the value 0.
	 */
	public boolean[] getStuckAtZero();
	
	/**
	 * 
	 * @return boolean array as long as the max instruction.
	 * Value true at index i => In no instruction does the output i have
	 * the value 1.
	 */
	public boolean[] getStuckAtOne();
	
	/**
	 * 
	 * @return boolean matrix as long as the instructionset in all dimensions.
	 * Value true at index [i,j] (i<j) => Every time output i has the value 1,
	 * output j has the value 1 too.
	 */
	public boolean[][] getSameAs();
	
	/**
	 * 
	 * @return boolean matrix as long as the instruction set in all dimensions.
	 * Value true at index [i,j] (i<j) => Every time output i has the value 1,
	 * output j has the value 0.
	 */
	public boolean[][] getOppositeOf();
	
	/**
	 * 
	 * @return integer array as long as the max instruction
	 * -1 : 0
	 * -2 : 1
	 * -3 : Value unknown (has never been seen in an inst)
	 * 0..inf : Index in the array
	 */
	public int[] getDecoderIOMap();
	
	/**
	 * Get the length of the instruction that can be packed.
	 * @return
	 */
	public int getInstLength();
	
	/**
	 * Starts a new analysis, forgetting previous analyses.
	 * @param DecoderLength
	 */
	public void startInstructionPacker(int DecoderLength);
	
	/**
	 * @param inst
	 */
	public void analyseInstruction(IBits inst);
	
	public void buildDecoderIOMap(boolean[] so0, boolean[] so1, boolean[][] sa, boolean[][] op);
	
	/**
	 * @param inio
	 * @param inst
	 * @return
	 */
	public IBits compressInstruction(int[] inio, IBits inst, int decoderOutWidth);
	
	/**
	 * @param inio
	 */
	public void logDecoderIOMap(int[] inio);
}
