/*
 * Describes a wiring functional unit with four input sockets a, b, c and d and one output q, each
 * input joined to q by a combinatorial path, plus width parameters per socket and a WIRES string
 * of VHDL expressions. The constructor builds the sockets first so the width parameterisations can
 * be tied to them. When a VHDL adapter is requested, the inner adapter emits a component
 * declaration in the core body and its own entity and architecture at the head of the file. The
 * ports mirror the sockets, and the body assigns each comma-separated WIRES expression to one bit
 * of q, highest bit first.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.util.logging.Logger;

public class WiringFuInstance extends ParameterisedFUInstance
{

	// local port and parameter name definitions to slightly
	// simplify the coding.
	static public final String ALT_WIRING = "alt_wiring";
	static public final String A = "a";
	static public final String B = "b";
	static public final String C = "c";
	static public final String D = "d";
	public static final String Q = "q";
	static public final String WIDTH_A = "WIDTH_A";
	static public final String WIDTH_B = "WIDTH_B";
	static public final String WIDTH_C = "WIDTH_C";
	static public final String WIDTH_D = "WIDTH_D";
	static public final String WIDTH_Q = "WIDTH_Q";
	static public final String WIRES = "WIRES";

	/**
	 * Prefix of the generated component and entity name; the machine and instance names are
	 * appended so each instance gets its own entity carrying its own wiring.
	 */
	static private final String ALT_WIRING_BASE = "ALT_WIRING_";
	/**
	 * Architecture name used for the generated body of each wiring entity.
	 */
	static private final String GENERATED = "generated";

	/**
	 * Used only to warn when the WIRES expression count differs from WIDTH_Q; assigned at the end
	 * of the constructor.
	 */
	private Logger _log;

	
	/**
	 * Sockets are created and added before the parameterisations because each width parameter
	 * holds a reference to the socket it configures.
	 */
	public WiringFuInstance(){
		// set the type name. This is the name of the tce model
		setTypeName(ALT_WIRING);


		// adding the sockets

		ISocketInstance a = new DefaultInputSocketInstance();
		a.setName(A);
		a.setUseThinVector(false);
		addSocket(a);

		ISocketInstance b = new DefaultInputSocketInstance();
		b.setName(B);
		b.setUseThinVector(false);
		addSocket(b);

		ISocketInstance c = new DefaultInputSocketInstance();
		c.setName(C);
		c.setUseThinVector(false);
		addSocket(c);

		ISocketInstance d = new DefaultInputSocketInstance();
		d.setName(D);
		d.setUseThinVector(false);
		addSocket(d);

		ISocketInstance q = new DefaultOutputSocketInstance();
		q.setName(Q);
		q.setUseThinVector(false);
		addSocket(q);


		// adding the combinatorial paths (each of the inputs A, B, C
		// and D to output Q)
		addCombinatorialPath(a,q);
		addCombinatorialPath(b,q);
		addCombinatorialPath(c,q);
		addCombinatorialPath(d,q);



		// definition of the parameters defined for this FU. 

		// WIDTH_A parameter is tied to the configuration of the socket A
		IParameterisation p_width_a = new DefaultParameterisation(
				0,
				new String[] { WIDTH_A },
				new String[0],
				new Long(16),
				new ISocketInstance[]{ a } );

		// WIDTH_B parameter is tied to the configuration of the socket b
		IParameterisation p_width_b = new DefaultParameterisation(
				1,
				new String[] { WIDTH_B },
				new String[0],
				new Long(16),
				new ISocketInstance[]{ b } );

		// WIDTH_C parameter is tied to the configuration of the socket c
		IParameterisation p_width_c = new DefaultParameterisation(
				2,
				new String[] { WIDTH_C },
				new String[0],
				new Long(16),
				new ISocketInstance[]{ c } );

		// WIDTH_D parameter is tied to the configuration of the socket d
		IParameterisation p_width_d = new DefaultParameterisation(
				3,
				new String[] { WIDTH_D },
				new String[0],
				new Long(1),
				new ISocketInstance[]{ d } );

		// WIDTH_Q parameter is tied to the configuration of the socket Q
		IParameterisation p_width_q = new DefaultParameterisation(
				4,
				new String[] { WIDTH_Q },
				new String[0],
				new Long(2),
				new ISocketInstance[]{ q } );

		// WIRES parameter 
		IParameterisation p_wires = new DefaultParameterisation(
				5,
				new String[]{ WIRES },
				new String[0],
				new String("a(0),b(0) and a(0)"),
				new ISocketInstance[0]);

		// add the parameters into the function unit
		IParameterisation[] parameters = {
				p_width_a, 
				p_width_b,
				p_width_c,
				p_width_d,
				p_width_q,  
				p_wires 
		};
			
		// Indices 0 to 5 given to the parameterisations match their order in this array. The WIRES
		// default holds two comma-separated expressions, which matches the WIDTH_Q default of 2.
		// WIRES is tied to no socket.
		setParameterisation(parameters);
		
		// Set after the parameters so the logger exists before any VHDL generation can warn
		// through it.
		_log = Logger.getLogger("com.torrazo.etc.tta");
		
	}



	@Override
	protected String functionalDescription() {
		String description = 
				"DESCRIPTION: Wiring unit allowing arbitrary VHDL "
				+ "expressions to be specified - each bit of the output "
				+ "must be a seperate comma.\n";
		return description;
	}



	/**
	 * isAssignableFrom matches FU_VHDL or any supertype of it, so a request for the parent adapter
	 * class also yields this subclass. A new adapter is built on each such call.
	 */
	@Override
	public Object newAdapter(Class<?> klass, Object forObject) {
		if (klass.isAssignableFrom (WiringFuInstance.FU_VHDL.class))
			return new FU_VHDL (this);
		else
			return super.newAdapter (klass, forObject);
	}

	/**
	 * VHDL adapter that generates a purely combinational entity whose body is built from the WIRES
	 * parameter.
	 */
	private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL{


		public FU_VHDL(IFUInstance fu) {
			super(fu);
		}


		@Override
		protected String getVHDLComponentName() {
			// For a machine named m and an instance named w1 this gives ALT_WIRING_m_w1, so two
			// instances in one machine get distinct entities.
			return ALT_WIRING_BASE + WiringFuInstance.this.getMachine().getName()+ "_" + WiringFuInstance.this.getName();
		}


		@Override
		protected String getVHDLDebugNameGeneric() {
			// Returning null means no debug-name generic is supplied for this unit.
			return null;
		}


		@Override
		public String getSignalNameForClock() {
			// Null makes instantiateComponent skip the clock port, since the unit has no
			// registers.
			return null;
		}


		@Override
		public String getSignalNameForEnable(ISocketInstance socket) {
			// Null for every socket, so no enable port is emitted on the declaration or the
			// entity.
			return null;
		}


		@Override
		public String getSignalNameForReset() {
			// Null makes instantiateComponent skip the reset port.
			return null;
		}


		/**
		 * Builds the component declaration, lets the parent class instantiate it in the core, and
		 * then creates the entity and architecture at the head of the file. Ports, generics and
		 * assignments are attached to these nodes as side effects.
		 */
		@Override
		public AST instantiateComponent(IMachine_VHDL machine, AST file,
				AST entity, AST body, AST tb_body, AST tb_comp_decl,
				AST tb_comp_inst) {

			// grammars module for basic decoding
			VHDLGrammar g = VHDLGrammar.getGrammar();

			//setup component declaration in TTA Core
			AST decoderDecl = g.newComponent( getVHDLComponentName() );


			//add component instantiation into TTA Core
			AST decoderCI = super.instantiateComponent ( machine, file, entity ,body,
					tb_body, tb_comp_decl, tb_comp_inst );


			//setup architecture body
			AST decoderBody = g.newArchitectureAtFileHead(
					getVHDLComponentName(),
					GENERATED,
					file);

			//setup the entity declaration
			AST decoderEntity = g.newEntityAtFileHead( getVHDLComponentName(), 
					new String[]{"IEEE"},
					new String[]{"IEEE.std_logic_1164.all",
					"IEEE.NUMERIC_STD.all",
					"work.ALT_CUSP_PACKAGE.all"},
					file
					);


			// declare the wiring component in the core body
			g.addComponentSignal( body, decoderDecl );


			// The same four generics with the same defaults are added to the declaration here and
			// to the entity below; the two lists must stay identical for the instance to match its
			// entity.
			g.addGenericEntry( decoderDecl, 
					g.newGenericConstant(
							"OPTIMIZED", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("OPTIMIZED_ON") ));

			g.addGenericEntry( decoderDecl, 
					g.newGenericConstant(
							"SIMULATION", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("SIMULATION_OFF") ));

			g.addGenericEntry( decoderDecl, 
					g.newGenericConstant(
							"FAMILY", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("FAMILY_STRATIX") ));

			g.addGenericEntry( decoderDecl, 
					g.newGenericConstant(
							"MANUFACTURER", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("MANUFACTURER_ALTERA") ));


			// Entity copy of the generics, in the same order as those on the declaration.
			g.addGenericEntry( decoderEntity, 
					g.newGenericConstant(
							"OPTIMIZED", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("OPTIMIZED_ON") ));

			g.addGenericEntry( decoderEntity, 
					g.newGenericConstant(
							"SIMULATION", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("SIMULATION_OFF") ));

			g.addGenericEntry( decoderEntity, 
					g.newGenericConstant(
							"FAMILY", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("FAMILY_STRATIX") ));

			g.addGenericEntry( decoderEntity, 
					g.newGenericConstant(
							"MANUFACTURER", 
							"INTEGER", 
							null, 
							null, 
							g.newSlice("MANUFACTURER_ALTERA") ));



			// With the overrides above all three names are null, so none of the blocks below run.
			// A non-null name would add an input std_logic port to both the declaration and the
			// entity.
			String clockName = getSignalNameForClock();
			String resetName = getSignalNameForReset();
			String enableName = getSignalNameForEnable(null);

			if (clockName != null){
				g.addPortEntry(decoderDecl, g.newPortEntry(clockName,
						true, false, "std_logic", null, null ));
				g.addPortEntry(decoderEntity, g.newPortEntry(clockName,
						true, false, "std_logic", null, null ));
			}
			if (resetName != null){
				g.addPortEntry(decoderDecl, g.newPortEntry(resetName,
						true, false, "std_logic", null, null ));
				g.addPortEntry(decoderEntity, g.newPortEntry(resetName,
						true, false, "std_logic", null, null ));
			}
			if (enableName != null){
				g.addPortEntry(decoderDecl, g.newPortEntry(enableName,
						true, false, "std_logic", null, null ));
				g.addPortEntry(decoderEntity, g.newPortEntry(enableName,
						true, false, "std_logic", null, null ));
			}


			ISocketInstance[] sockets = WiringFuInstance.this.getSockets();
			int width;

			// Every socket becomes one port on both the declaration and the entity. A socket width
			// of 16 gives std_logic_vector(15 downto 0), and a width of 1 gives a std_logic port.
			// A width below 1 adds no port.
			for (int i =0; i < sockets.length; i++){
				ISocketInstance socket = sockets[i];
				width = socket.getWidth();



				//input ports?
				if (socket.isInput()){

					// Input ports get an all-zero default value, so they read as zero when left
					// unconnected.
					if (width > 1){
						//std_logic_vector

						g.addPortEntry(decoderDecl, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic_vector", 
										String.valueOf(width -1),
										"0",
										g.newSlice("(others=>'0')")));
								

						g.addPortEntry(decoderEntity, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic_vector", 
										String.valueOf(width -1),
										"0",
										g.newSlice("(others=>'0')")));

					}
					else if (width == 1){
						// std_logic
						g.addPortEntry(decoderDecl, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic", 
										null,
										null,
										g.newSlice("'0'"))
								);

						g.addPortEntry(decoderEntity, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic", 
										null,
										null,
										g.newSlice("'0'"))
								);
					}


				}
				//output ports?
				else {
					// Output ports are declared without a default value.
					if (width > 1){
						//std_logic_vector

						g.addPortEntry(decoderDecl, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic_vector", 
										String.valueOf(width -1),
										"0")
								);

						g.addPortEntry(decoderEntity, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic_vector", 
										String.valueOf(width -1),
										"0")
								);

					}
					else if (width == 1){
						// std_logic
						g.addPortEntry(decoderDecl, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic", 
										null,
										null)
								);

						g.addPortEntry(decoderEntity, 
								g.newPortEntry(socket.getName(), 
										socket.isInput(), socket.isOutput(),
										"std_logic", 
										null,
										null)
								);
					}
					
				}
				
			} //finish going through all of the sockets

			// String.split drops trailing empty strings, so a trailing comma adds no element. The
			// default "a(0),b(0) and a(0)" gives two expressions.
			String wires = WiringFuInstance.this.getParameterStringValue(WIRES);
			String[] wireExpressions = wires.split(",");
			int qWidth = WiringFuInstance.this.getParameterIntValue(WIDTH_Q);
			// A mismatch only logs a warning and generation continues. Surplus expressions are
			// dropped, and bits with no expression receive no assignment.
			if(wireExpressions.length!=qWidth){
				WiringFuInstance.this._log.warning("The number of expressions supplied to " + WiringFuInstance.this.getName() + " ("+ wireExpressions.length +") does not match the number of bits in the output " + qWidth );
			}
			// Starts at the highest bit index that has an expression, capped at the top bit of q.
			// With 2 expressions and WIDTH_Q 2, qBit is 1. With 3 expressions it is capped to 1
			// and the third expression is never used. With 1 expression it is 0, so only q(0) is
			// assigned.
			int qBit = wireExpressions.length - 1;
			if (qBit > qWidth - 1){
				qBit = qWidth - 1;
			}
			// For a one-bit output the whole unsplit WIRES string is assigned to q as a single
			// std_logic.
			if (qWidth == 1){
				// std_logic
				g.addSignalAssign(decoderBody, "q", g.newSlice(wires));

			}
			else{
				// The first expression goes to the highest bit, so the WIRES list reads from the
				// most significant bit down. With the default, q(1) gets a(0) and q(0) gets "b(0)
				// and a(0)".
				for (int i = 0; i < wireExpressions.length && i < qWidth; i++){
					g.addSignalAssign(decoderBody, g.newSlice("q",String.valueOf(qBit)), g.newSlice( wireExpressions[i]));
					qBit--;
				}
				
			}
			// Returns the instantiation built by the parent class. The declaration, entity and
			// architecture were already placed into body and file.
			return decoderCI;
		}

	}

}
