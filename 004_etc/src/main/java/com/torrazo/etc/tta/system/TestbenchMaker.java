package com.torrazo.etc.tta.system;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.entity.CuspModule;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds contents of a testbench for the provided system
 */
public class TestbenchMaker extends MakerUtils {
	private IModule toplevel; // toplevel instance
    private CuspModule dutModule; // module under test
    
	private Collection<IModule> modules; /** generated modules */
	private Collection<IConnection> connections; /** generated connections */
	private Map<IConnectionPoint, IConnectionPoint> borderMap;
	
	/**
	 * Constructor
	 *
	 * @param cuspModule
	 *            cusp top-level
	 */
	public TestbenchMaker(CuspModule cuspModule) {
		super(cuspModule.getLibrarian());

		dutModule = cuspModule;
		log = CuspLogger.getLogger();
	}

	/**
	 * Created on first call and reused on later calls.
	 */
	public IModule getModule() {
		if (toplevel == null) {
			toplevel = instantiateModule("@testbench");
		}
		return toplevel;
	}

	public IModuleSystem2 makeSystem() {
		modules = new ArrayList<IModule>();
		connections = new ArrayList<IConnection>();
		borderMap = new LinkedHashMap<IConnectionPoint, IConnectionPoint>();

		wireTestbench();
		
		return new CuspSystem(modules, connections, borderMap);
	}

	private void wireTestbench() {
		IModule clocksource = instantiateModule("alt_cusp_testbench_clock");
		clocksource.setName("clocksource");
		modules.add(clocksource);

		// An unnamed DUT is named "dut"; an existing name is kept.
		if (dutModule.getName() == null) {
			dutModule.setName("dut");
		}
		modules.add(dutModule);

		Collection<IConnectionPoint> internalClockUsers = new ArrayList<IConnectionPoint>();
		internalClockUsers.add(findConnectionPoint(dutModule, "clock"));

		for (IConnectionPoint cp : dutModule.getConnectionPoints()) {
			// The tester plays the opposite side: a DUT start point gets an "_end" tester and any
			// other point a "_start" tester.
			String testerName = "@test_" + cp.getType().toLowerCase() + (cp.isStart() ? "_end" : "_start");
			// This case is a DUT streaming sink: ready goes through the delay block and comes back
			// as valid.
			if (testerName.equals("@test_avalon_streaming_start")) {
				// feed the dut's ready signal back to its valid signal
				// through a delay block
				IModule tester = instantiateModule("@delay");
				tester.setName(cp.getName() + "_tester");
				tester.setValue("WIDTH", 1);
				modules.add(tester);
				IConnectionPoint testerData = findConnectionPoint(tester, "data");
				IConnectionPoint testerQ = findConnectionPoint(tester, "q");
				// add ready and valid connections between tester and dut
				connections.add(instantiatePrimConn(cp, "ready", testerData, "data"));
				connections.add(instantiatePrimConn(testerQ, "data", cp, "valid"));
				// Enable is held at 1.
				connectConstantToPort(1, testerData, "enable");
				// tester needs a clock too
				internalClockUsers.add(findConnectionPoint(tester, "clock_reset"));
			} else if (testerName.equals("@test_avalon_streaming_end")) {
				// assert ready all the time for sources
				connectConstantToPort(1, cp, "ready");
			} else if (testerName.equals("@test_conduit_start")) {
				// tie conduit exports into the dut low
				connectConstantToPort(0, cp, "export");
			}
		}

		// route all clocks to the clock source
		for (IConnectionPoint clockUser : internalClockUsers) {
			// Every clock user is driven by the single clocksource "clock" point.
			IElementClass<IConnection> clockEc = getConnElementClass("clock");
			IConnection connection = clockEc.newInstance();
			connection.setStart(findConnectionPoint(clocksource, "clock"));
			connection.setEnd(clockUser);
			connections.add(connection);
		}
	}

	private void connectConstantToPort(int value, IConnectionPoint cp, String role) {
		IPort port = findPort(cp, role);
		// A missing role is skipped without error.
		if (port == null) {
			// port may be missing for this tester
			return;
		}
		int width = port.getWidth();
		IModule constant = instantiateModule("@constant");
		// The name is built from value and width, for example "builtin_1_w1".
		constant.setName("builtin_" + value + "_w" + width);
		constant.setValue("VALUE", BigInteger.valueOf(value));
		constant.setValue("WIDTH", width);
		modules.add(constant);
		connections.add(instantiatePrimConn(findConnectionPoint(constant, "q"), "data", cp, role));
	}
}
