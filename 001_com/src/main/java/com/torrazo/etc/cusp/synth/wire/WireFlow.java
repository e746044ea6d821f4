package com.torrazo.etc.cusp.synth.wire;

import com.torrazo.etc.cusp.cdfg.CdfgDump;
import com.torrazo.etc.cusp.cdfg.check.CdfgChecker;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.logging.CuspLogger;

/** 
 * This class is responsible for orchestrating wire elimination 
 */

public class WireFlow {
  @SuppressWarnings("unused")
  private CuspLogger _log; // Logger for all diagnostics 
  
  public WireFlow() {
    // Setup a log for this pass
    _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");
  }
  
  public void runFlow(ICdfg cdfg) {
    // Each pass mutates the CDFG in place and depends on the previous one, so the order is wire
    // copying, cast moving, hardware typing, then folding; each result is dumped under the pass
    // name.
    new CdfgChecker();

    // Wire Elimination
    AltWire aw = new AltWire();
    aw.copyAltWires(cdfg);
    CdfgDump.dumpDotty(cdfg,"AltWire");
      
    // Cast-based Altwire replication
    CastMover cm = new CastMover();
    cm.moveCasts(cdfg);
    CdfgDump.dumpDotty(cdfg,"CastMover");

    // Hardware Typing Pass
    HardwareTyper ht = new HardwareTyper();
    ht.type(cdfg);
    CdfgDump.dumpDotty(cdfg,"HardwareTyper");

    // Wire Folding
    WireFolder wf = new WireFolder();
    wf.fold(cdfg);
    CdfgDump.dumpDotty(cdfg,"WireFolder");
  }
}
