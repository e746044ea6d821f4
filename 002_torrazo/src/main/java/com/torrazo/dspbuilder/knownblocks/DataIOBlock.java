/*
 * Shared base for testbench blocks that exchange data with a file; it holds the file name, width
 * and two type parameters. setDataIO fills all four parameters from one DataIO and derives both
 * type strings from its type.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.util.testbench.DataIO;

public abstract class DataIOBlock extends AbstractBlockType {
	
	public static final Param<String> XFILE = new Param<String>("XFILE", String.class);
	public static final Param<String> DSPBTYPE = new Param<String>("DSPBTYPE", String.class);
	public static final Param<Integer> WIDTH = new Param<Integer>("WIDTH", Integer.class);
	public static final Param<String> HDLTYPE = new Param<String>("HDLTYPE", String.class);

	public void setWidth(int width) {
		setValue(DataIOBlock.WIDTH, width);
	}

	public void setFilename(String filename) {
		setValue(DataIOBlock.XFILE, filename);
	}

	public void setDSPBTYPE(String type) {
		setValue(DataIOBlock.DSPBTYPE, type);
	}

	public void setHDLTYPE(String type) {
		setValue(DataIOBlock.HDLTYPE, type);
	}
	
	public void setDataIO(DataIO dataio) {
		setWidth(dataio.getWidth());
		setFilename(dataio.getXfile());
		// DSPBTYPE takes the type's toString and HDLTYPE takes its getVHDLType, so both describe
		// the same DataIO type.
		setDSPBTYPE(dataio.getType().toString());
		setHDLTYPE(dataio.getType().getVHDLType());
	}
}
