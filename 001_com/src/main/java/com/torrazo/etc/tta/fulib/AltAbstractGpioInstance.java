/*
 * Shared base for GPIO units with optional output and input sides, producing the ALT_GPIO VHDL
 * component. A subclass calls setupSocketsAndParams to create the sockets and the WIDTH, MODE,
 * SIGNAL_NAME and PTF_SECTION parameters. Every parameter setter then re-runs
 * _setCombinatorialPath, which adds or removes a combinational path from d to current_out when
 * MODE switches between registered and unregistered. The VHDL adapter exports the GPIO pins as
 * top-level ports, named after the instance or after SIGNAL_NAME.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

public class AltAbstractGpioInstance extends ParameterisedFUInstance
{
    public static final String D="d";
    public static final String ENABLE="enable";
    public static final String CURRENT_OUT="current_out";
    public static final String Q="q";
    
    public static final String WIDTH = "WIDTH";
    public static final String MODE = "MODE";
    public static final String REGISTERED = "REGISTERED";
    public static final String PTF_SECTION = "PTF_SECTION";
    public static final String PTF_NONE = "PTF_NONE";
    public static final String SIGNAL_NAME="SIGNAL_NAME";
    
    /**
     * Unlike the other units, this matches the VHDL interface class exactly, not through
     * isAssignableFrom.
     */
    public Object newAdapter( Class<?> c, Object inst )
    {
        if( c == IFUInstance_VHDL.class )
            return new FU_VHDL( this );
        return super.newAdapter(c, inst);
    }
    
    
    /**
     * _paramSet records whether a first mode has been seen. _isRegistered holds that mode, so the
     * path is only changed when the mode actually flips.
     */
    private boolean _paramSet = false;
    private boolean _isRegistered;
    
    private void _setCombinatorialPath()
    {
        ISocketInstance d = getSocket( "d" );
        ISocketInstance c = getSocket( "current_out" );
        // Without the output side (no d or current_out), the method returns before setting
        // _paramSet, so nothing is ever recorded.
        if( d == null || c == null ) return;
        String registerMode = getParameterStringValue( "MODE" );
        if( registerMode == null ) return;

        boolean nowRegistered = 
        	AltAbstractGpioInstance.REGISTERED.equals( registerMode );
        
        // The first call only adds a path when the mode is unregistered, because no path exists
        // yet to remove. For example, setupSocketsAndParams with the default MODE REGISTERED
        // records registered and adds nothing.
        if( !_paramSet )
        {
        	if( !nowRegistered )
        	{
        		addCombinatorialPath( d, c );
        	}
			_isRegistered = nowRegistered;
			_paramSet = true;
        	return;
        }
        
        
        // Mode unchanged: adding again would duplicate the path, and removing would drop one that
        // was never added.
        if( nowRegistered == _isRegistered ) return;
        
    	if( nowRegistered )
    	{
    		removeCombinatorialPath( d, c );
    	}
    	else
    	{
    		addCombinatorialPath( d, c );
    	}
    	_isRegistered = nowRegistered;
    }

	public void setParameter(int position, Object value)
	{
		// Each setter updates the parameter first, so _setCombinatorialPath reads the new MODE.
		super.setParameter(position, value);
		_setCombinatorialPath();
	}

	public void setParameter(String name, Object value)
	{
		super.setParameter(name, value);
		_setCombinatorialPath();
	}

	public void setParameterisation(IParameterisation[] parameters)
	{
		super.setParameterisation(parameters);
		_setCombinatorialPath();
	}

	public void setParameters(String[] parms)
	{
		super.setParameters(parms);
		_setCombinatorialPath();
	}

    
    
	/**
	 * Sockets are added before setParameterisation runs, so the resulting _setCombinatorialPath
	 * call can already find d and current_out.
	 */
	protected void setupSocketsAndParams(boolean in,boolean out)
	{
		ISocketInstance[] widthSocks;
    
		// Width-driven sockets: d and current_out for the output side, q for the input side. With
		// both sides the array is d, current_out, q.
		widthSocks=new ISocketInstance[(out?2:0) + (in?1:0)];
		int i=0;
		if (out)
		{
			ISocketInstance d_socket=new DefaultInputSocketInstance();
			d_socket.setName(D);
			d_socket.setUseThinVector(true);
			addSocket(d_socket);
			widthSocks[i++]=d_socket;
			ISocketInstance enable_socket=new TriggeredInputSocketInstance();
			enable_socket.setName(ENABLE);
			enable_socket.setWidth(1);
			addSocket(enable_socket);
			ISocketInstance current_out_socket=new DefaultOutputSocketInstance();
			current_out_socket.setName(CURRENT_OUT);
			current_out_socket.setUseThinVector(true);
			addSocket(current_out_socket);
			widthSocks[i++]=current_out_socket;
		}
		if (in)
		{
			ISocketInstance q_socket=new DefaultOutputSocketInstance();
			q_socket.setName(Q);
			q_socket.setUseThinVector(true);
			addSocket(q_socket);
			widthSocks[i++]=q_socket;
		}

		// WIDTH defaults to 16 and MODE to REGISTERED. SIGNAL_NAME and PTF_SECTION default to
		// empty strings and size no sockets.
		IParameterisation widthParam=new DefaultParameterisation(0,new String[]{WIDTH},new String[]{WIDTH},new Long(16),widthSocks);
		IParameterisation regUnregParam=new DefaultParameterisation(0,new String[]{MODE},new String[]{MODE},REGISTERED,new ISocketInstance[0]);
		IParameterisation signalNameParam=new DefaultParameterisation(0,new String[]{SIGNAL_NAME},new String[0],"",new ISocketInstance[0]);
		IParameterisation sectionParam=new DefaultParameterisation(0,new String[]{PTF_SECTION},new String[0],"",new ISocketInstance[0]);
		setParameterisation(new IParameterisation[]{widthParam,regUnregParam, signalNameParam, sectionParam});
		setFunctionalDescription("registered/unregistered GPIO");
	}

    protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
    {
        public FU_VHDL( IFUInstance fu) 
        {
            super( fu ); 
        }
        
        protected String getVHDLComponentName() 
        { 
            return "ALT_GPIO"; 
        }
		public AST instantiateComponent(	IMachine_VHDL	machine,
																					AST									file_ast,AST							entity_desc_ast,
																					AST									body_ast,
																					AST									testbench_body_ast,
																					AST									tb_comp_decl_ast,
																					AST									tb_comp_inst_ast)
		{
	    AST ci_ast=super.instantiateComponent(machine,file_ast,entity_desc_ast,body_ast,testbench_body_ast,tb_comp_decl_ast,tb_comp_inst_ast);
      int width=AltAbstractGpioInstance.this.getParameterIntValue( WIDTH );
      boolean hasGPO=(AltAbstractGpioInstance.this.getSocket( "d" )!=null);
      boolean hasGPI=(AltAbstractGpioInstance.this.getSocket( "q" )!=null);
	
      String ownName=AltAbstractGpioInstance.this.getParameterStringValue( SIGNAL_NAME );
      // An own name counts only when it is non-empty and not the PTF_NONE marker.
      boolean hasOwnName=((ownName!=null) && (ownName.length()>0)) && (! PTF_NONE.equals( ownName ));
			if (hasGPO)
      {
	    	// Without an own name, both the gpo data and write-strobe signals are exported, with
	    	// the instance name plus an underscore as prefix. With an own name, only the data
	    	// signal is exported, under exactly that name.
	    	if (! hasOwnName)
				{
        	String[] port_names=new String[] {"gpo","gpo_wr_strobe"};
        	String[] signal_names=new String[] {"gpio_out","gpio_out_wr_strobe"};
        	int[] widths=new int[] {width,0};
	    		exportComponentOutputsThin( ci_ast, entity_desc_ast, body_ast, tb_comp_decl_ast, port_names,signal_names,widths,AltAbstractGpioInstance.this.getName()+"_");
				}
        else
        {
	    		exportComponentOutputsThin( ci_ast, entity_desc_ast, body_ast, tb_comp_decl_ast, new String[] {ownName},new String[] {"gpio_out"}, new int[] {width},"");
        }
      }
			if (hasGPI)
      {
				// The input side exports one port: the own name with no prefix, or gpi prefixed by
				// the instance name.
				exportComponentInputsThin(ci_ast,entity_desc_ast,body_ast,tb_comp_decl_ast,new String[] {hasOwnName?ownName:"gpi"},new String[] {"gpio_in"},new int[] {width},hasOwnName?"":AltAbstractGpioInstance.this.getName()+"_");
      }
		return ci_ast;
		}
        
        public String[] getResources()
        {
            return new String[] {
                "com.torrazo.etc.tta.fulib.vhd/ALT_CUSP_PACKAGE.vhd",
                "com.torrazo.etc.tta.fulib.vhd/ALT_GPIO.vhd"
            };
        }
    }
    
}
