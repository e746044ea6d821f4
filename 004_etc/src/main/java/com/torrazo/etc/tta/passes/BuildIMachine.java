/*
 * Builds the machine model for a TTA module: it rechecks that the program is legal, creates a
 * DefaultMachine, and makes an FU through FUFactory for each declared instance. Each instance and
 * its FU are recorded in an AutoSocketMap. It then checks that every transport has exactly one
 * source. The machine and socket map are attached to the module only if no step stops the pass
 * first.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.core.DefaultMachine;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;

public class BuildIMachine implements IMachinePass {

	CuspLogger _log = CuspLogger.getLogger();
	CuspInstrumentation _inst = CuspInstrumentation.getInstrumentation();
	private AutoSocketMap socketMap;
	private static final boolean DBG = false;

	@Override
	public void runPass(TtaModule module) {
		final String outputName = module.getMachineName();
		_log.fine("Building machine " + outputName);
		_log.fine("Checking program is still valid");
		_inst.start("program_legality_check2");
		// check legality of program
		final boolean ok = new TtaLegalityChecker().check(module);
		_inst.end("program_legality_check2");
		// An illegal program ends the pass before any machine is built, so nothing is attached to
		// the module.
		if (!ok)
			return;
		_log.fine("Creating the machine");
		_inst.start("building_machine");
		final IMachine machine = new DefaultMachine(module, outputName);
		_inst.end("building_machine");
		socketMap = new AutoSocketMap();
		_log.fine("create FU's defined in input");
		_inst.start("fu_creation");
		// create FU's defined in input
		for (final TtaInstance instance : module.getInstances()) {

			final IFUInstance fu = FUFactory.getFactory().newFu(instance.getEntity(), instance.getName(), instance.getGenerics());
			// When the factory gives no FU, the instance is logged and gets no entry in the socket
			// map, but the pass goes on.
			if (fu != null) {
				fu.setMachine(machine);
				socketMap.addFu(instance, fu);
			} else {
				_log.severe("FU not available");
			}
		}
		_inst.end("fu_creation");

		_log.fine("process transports to add wiring");
		_inst.start("wiring");
		for (final TtaTransport transport : module.getTransports()) {
			final TtaSocket dest = transport.getDest();
			// Zero or several sources throws CuspError, which also leaves the machine and socket
			// map unattached.
			if (transport.getSources().size() != 1) {
				throw new CuspError("Unexpected number of sources connecting to "+dest.toString());
			}	
		}
		_inst.end("wiring");
		if (ok) {
			// The machine and socket map are stored on the module under these keys, where later
			// code can fetch them.
			module.attachObject(TtaModule.Info.MACHINE, machine);
			module.attachObject(TtaModule.Info.SOCKMAP, socketMap);
		}
	}

}
