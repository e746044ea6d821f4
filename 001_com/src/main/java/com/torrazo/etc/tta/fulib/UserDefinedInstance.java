/*
 * Builds a parameterised unit from a UserDefinedInstanceFactory's declared sockets, generics and
 * exports. The constructor turns each declared socket into an input or output socket, triggered or
 * plain. A socket whose width is digits only gets a fixed width; the others are grouped by their
 * width string. It then creates one parameter per generic, bound to the sockets whose width names
 * that generic. The VHDL adapter reads the same factory again when the component is instantiated,
 * exporting signals whose conditions and widths are resolved from the current parameter values.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.core.DefaultParameterisation;
import com.torrazo.etc.tta.core.IParameterisation;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.core.TriggeredInputSocketInstance;
import com.torrazo.etc.tta.core.TriggeredOutputSocketInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class UserDefinedInstance extends ParameterisedFUInstance {

	public static String FUTYPE = "user";

	public static String FUNCTIONAL_DESCRIPTION = "User defined functional unit";

	/**
	 * Kept so the VHDL adapter can read exports and hasClock after construction; the lists are the
	 * factory's own, not copies.
	 */
	private UserDefinedInstanceFactory factory;

	public UserDefinedInstance(UserDefinedInstanceFactory factory) {
		setTypeName(factory.getName());
		setFunctionalDescription(FUNCTIONAL_DESCRIPTION);

		this.factory = factory;

		// ////// Sockets
		Collection<UserDefinedInstanceFactory.Socket> socks = factory.sockets;
		// The genericMap associates width expressions with socket instances
		// that use them. Then we're able to match the genericMap with its
		// params.
		Map<String, Collection<ISocketInstance>> genericMap = new HashMap<String, Collection<ISocketInstance>>();
		for (Iterator<UserDefinedInstanceFactory.Socket> i = socks.iterator(); i.hasNext();) {
			UserDefinedInstanceFactory.Socket sock = i.next();
			ISocketInstance sockInst;
			if (sock.isInput) {
				if (sock.isTriggered) {
					sockInst = new TriggeredInputSocketInstance();
				} else {
					sockInst = new DefaultInputSocketInstance();
				}
			} else {
				if (sock.isTriggered) {
					sockInst = new TriggeredOutputSocketInstance();
				} else {
					sockInst = new DefaultOutputSocketInstance();
				}
			}
			sockInst.setName(sock.name);
			addSocket(sockInst);
			// A width such as "8" is fixed and set directly; a width such as "N" marks the socket
			// as a thin vector whose size comes from a parameter.
			if (sock.isFixedWidth()) {
				sockInst.setWidth(Integer.parseInt(sock.width));
			} else {
				sockInst.setUseThinVector(true);
				// Sockets with the same width string, e.g. two sockets of width "N", share one
				// bundle, so the single parameter N later sizes both.
				Collection<ISocketInstance> bundle = genericMap
						.get(sock.width);
				if (bundle == null) {
					bundle = new LinkedList<ISocketInstance>();
					genericMap.put(sock.width, bundle);
				}
				bundle.add(sockInst);
			}
		}

		// Define parameters
		Collection<String> generics = factory.generics;
		Collection<DefaultParameterisation> g = new LinkedList<DefaultParameterisation>();
		int index = 0;
		for (Iterator<String> i = generics.iterator(); i.hasNext();) {
			String name = i.next();
			// A generic named by no socket width gets an empty port array. A socket width that
			// names no generic is never bound to any parameter.
			Collection<ISocketInstance> bundle = genericMap.get(name);
			ISocketInstance[] ports;
			if (bundle == null) {
				ports = new ISocketInstance[0];
			} else {
				ports = bundle.toArray(new ISocketInstance[bundle.size()]);
			}
			// Every parameter takes default 0 and the next position in order, like the fixed units,
			// which number theirs in order.
			g.add(new DefaultParameterisation(index++,
					new String[] { name }, new String[] { name },
					new Long(0), ports));
		}
		// Parameter order and indices follow the order in which the factory received its generics.
		setParameterisation(g
				.toArray(new IParameterisation[g.size()]));
	}

	public Object newAdapter(Class<?> c, Object inst) {
		// A request for USER_FU_VHDL or any of its supertypes, including the inherited FU_VHDL,
		// gets this adapter rather than the parent's.
		if (c.isAssignableFrom(USER_FU_VHDL.class)) {
			return new USER_FU_VHDL(this);
		}
		return super.newAdapter(c, inst);
	}

	/**
	 * VHDL adapter for user defined FUs. Exports declared in the library
	 * definition are exported as signals: a single export takes the instance
	 * name (without a leading "fu_"), otherwise each export is named
	 * "<instance name>_<export name>".
	 */
	public class USER_FU_VHDL extends FU_VHDL {

		public USER_FU_VHDL(IFUInstance fu) {
			super(fu);
		}

		/**
		 * Lets the superclass instantiate the component, then exports each
		 * enabled export with a non-zero width as a thin vector signal.
		 */
		public AST instantiateComponent(IMachine_VHDL machine, AST file,
				AST entity, AST body, AST tb_body, AST tb_comp_decl,
				AST tb_comp_inst) {
			// The parent builds the component first, because every export below is wired onto the
			// returned node ci.
			AST ci = super.instantiateComponent(machine, file, entity, body,
					tb_body, tb_comp_decl, tb_comp_inst);
			Collection<UserDefinedInstanceFactory.Export> exports = factory.exports;
			// The naming rule depends on how many exports are declared, not how many survive the
			// checks below. With two declared exports, prefixed names are used even if one of them
			// is skipped.
			boolean hasSingleExport = factory.exports.size()==1;
			for (Iterator<UserDefinedInstanceFactory.Export> i = exports.iterator(); i.hasNext();) {
				UserDefinedInstanceFactory.Export export = i.next();
				// A non-empty condition names a generic; when that parameter's value is 0, the
				// export is skipped entirely.
				if (export.condition.length()>0&&UserDefinedInstance.this.getParameterIntValue(export.condition)==0) {
					continue;
				}
				int width;
				if (export.isFixedWidth()) {
					width = Integer.parseInt(export.width);
					// A fixed width of 1 is passed on as -1. A width of 0, whether fixed or read
					// from a parameter, drops the export at the next check.
					if (width==1) {
						width = -1;
					}
				} else {
					width = UserDefinedInstance.this.getParameterIntValue(export.width);
				}
				if (width==0) {
					continue;
				}
				String extName;
				if (hasSingleExport) {
					extName = UserDefinedInstance.this.getName();
					// Example: instance fu_led with one export gives the signal led; instance top
					// with exports a and b gives top_a and top_b.
					if (extName.startsWith("fu_")) {
						extName = extName.substring(3);
					}
				} else {
					extName = UserDefinedInstance.this.getName()
						+ "_" + export.name;
				}
				String[] extNames = { extName };
				String[] intNames = { export.name };
				int[] widths = { width };
				// Each export is passed as one-element arrays of external name, internal name and
				// width, with an empty final string argument.
				if (export.isInput) {
					exportComponentInputsThin(ci, entity, body,
							tb_comp_decl, extNames, intNames,
							widths, "");
				} else {
					exportComponentOutputsThin(ci, entity, body,
							tb_comp_decl, extNames, intNames,
							widths, "");

				}
			}
			return ci;
		}

		public String getSignalNameForClock() {
			// does it have one?
			return (factory.hasClock) ? super.getSignalNameForClock() : null;
		}

		public String getSignalNameForReset() {
			return (factory.hasClock) ? super.getSignalNameForReset() : null;
		}

		public String[] getResources() {
			return super.getResources();
		}
		
		/**
		 * Returns a new, empty GenericNames on every call instead of the parent's result.
		 */
		public IFUInstance_VHDL.GenericNames getGenericNames() {
			IFUInstance_VHDL.GenericNames emptyGenerics = new IFUInstance_VHDL.GenericNames();
			return emptyGenerics;
		}
	}
}
