/*
 * Gives the single-port memory an Avalon slave interface under the "mem_av" type, keeping the
 * parent's sockets and parameters. Its VHDL adapter instantiates the parent component and then
 * exports the Avalon ports to the enclosing entity. Their widths come from getAvalonAddressWidth
 * and getAvalonDataWidth, which subclasses may override.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class SMemAvFUInstance extends SMemFUInstance {
	public static final String SMEMAV 			= "mem_av";
	
  public static final String AV_ADDRESS           = "av_address";
  public static final String AV_WRITEDATA         = "av_writedata";
  public static final String AV_READDATA          = "av_readdata";
  public static final String AV_CLOCK             = "av_clock";
  public static final String AV_WRITE             = "av_write";
  public static final String AV_CHIPSELECT        = "av_chipselect";
  public static final String AV_RESET             = "av_reset";

	
	protected class FU_VHDL extends SMemFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}
		
		@Override
		protected String getVHDLComponentName() {
			return "TTA_X_smem_av";
		}
		
		@Override
		public String[] getResources() {
      return new String[] {
          "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_smem_av.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_blank_mem.hex"
      };
		}
		
		@Override
		public AST instantiateComponent(IMachine_VHDL machine, AST file, AST entity, AST body, AST tb_body, AST tb_comp_decl, AST tb_comp_inst) {
	    AST ci = super.instantiateComponent(machine, file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);

		  // These are read through the outer instance, so a subclass override such as a wider
		  // address changes the exported port widths.
		  int addrWidth = SMemAvFUInstance.this.getAvalonAddressWidth();
		  int dataWidth = SMemAvFUInstance.this.getAvalonDataWidth();
		        
	    // Each exported port carries this unit's name plus an underscore; av_readdata and
	    // av_writedata both take the data width, and the control ports take 0.
	    exportComponentOutputsThin (ci, entity, body, tb_comp_decl, new String[] { AV_READDATA }, new int  [] { dataWidth }, SMemAvFUInstance.this.getName()+"_");
	           
	    exportComponentInputsThin  (ci, entity, body, tb_comp_decl, 
	      new String[] {  AV_ADDRESS, AV_WRITEDATA, AV_CLOCK, AV_WRITE, AV_CHIPSELECT, AV_RESET  },
	      new int[]    {   addrWidth,         dataWidth,            0,              0,           0,            0 },
	      SMemAvFUInstance.this.getName()+"_");
	       
	    return ci;
		}
	}
  /**
   * These default to WIDTH and ADDRESS_WIDTH but are kept as separate hooks so the Avalon side can
   * differ from the memory's own widths.
   */
  protected int getAvalonDataWidth() {
    return getDataWidth();
  }
  protected int getAvalonAddressWidth() {
    return getAddressWidth();
  }
	
	/**
	 * Default constructor
	 */
	public SMemAvFUInstance() {
		setFunctionalDescription("Single (1 read/write port) memory with Avalon Slave interface");
		setTypeName(SMEMAV);
	}
	
	
	@Override
	public Object newAdapter(Class<?> c, Object inst) {
	  // Only an exact IFUInstance_VHDL request is handled here; other classes fall through to the
	  // single-port memory's adapters.
	  if (c == IFUInstance_VHDL.class)
      return new FU_VHDL(this);
    else
      return super.newAdapter(c,inst);
	}
}
