/*
 * Extends the Avalon memory into the "mem_av_db" type by adding a one-bit triggered setHalf input,
 * a one-bit getHalf output and one extra Avalon address bit. Its VHDL adapter reuses the parent's
 * port export and then also exports getHalf to the enclosing entity.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class SMemAvDbUInstance extends SMemAvFUInstance {
	public static final String SMEMAVDB 			= "mem_av_db";
	public static final String SETHALF 			  = "setHalf";
	public static final String GETHALF 			  = "getHalf";
	
	// the paged interface uses one extra address bit
    @Override
    protected int getAvalonAddressWidth() {
      // With ADDRESS_WIDTH 16 the exported av_address becomes 17 bits, because the parent's
      // instantiateComponent reads its width through this method.
      return super.getAvalonAddressWidth() + 1;
    }
  

  
	
	protected class FU_VHDL extends SMemAvFUInstance.FU_VHDL {
		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}
		
		@Override
		public AST instantiateComponent(IMachine_VHDL machine, AST file, AST entity, AST body, AST tb_body, AST tb_comp_decl, AST tb_comp_inst) {
			// The parent call already exports the Avalon ports; only getHalf is added here, named
			// with the FU name plus an underscore.
			AST ci = super.instantiateComponent(machine, file, entity, body, tb_body, tb_comp_decl, tb_comp_inst);
			_addPortsToVHDL(entity, ci, body, tb_comp_decl);
			return ci;
		}
		
		
		private void _addPortsToVHDL(AST entity, AST ci, AST body, AST tb_comp_decl) 
		{
		  exportComponentOutputsThin(ci, entity, body, tb_comp_decl, new String[] {GETHALF}, new int[] { 0 } , SMemAvDbUInstance.this.getName()+"_");
		}
		
		
		@Override
		protected String getVHDLComponentName() {
			return "TTA_X_smem_av_db";
		}
		
		@Override
		public String[] getResources() {
      return new String[] {
          "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_smem_av_db.vhd",
          "com.torrazo.etc.tta.fulib.vhd/TTA_X_blank_mem.hex"
      };
		}
	}
	
	/**
	 * Default constructor
	 */
	public SMemAvDbUInstance() {
		setFunctionalDescription("Single (1 read/write port) memory with paged Avalon Slave interface");
		
		setTypeName(SMEMAVDB);
		
		ISocketInstance setHalf = new TriggeredInputSocketInstance();
		setHalf.setName(SETHALF);
		setHalf.setWidth(1);
		addSocket(setHalf);

		ISocketInstance getHalf = new DefaultOutputSocketInstance();
		getHalf.setName(GETHALF);
		getHalf.setWidth(1);
		addSocket(getHalf);

	}
	

	@Override
	public Object newAdapter(Class<?> c, Object inst) {
	  // Only an exact request for IFUInstance_VHDL gets this class's VHDL adapter; every other
	  // class, including the simulation models, comes from the parent chain.
	  if (c == IFUInstance_VHDL.class)
      return new FU_VHDL(this);
    else
      return super.newAdapter(c,inst);
	}


}
