package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tidies up unnecessary "@wire" and "@wiring" FUs.
 */
public class WiringTidier implements IMachinePass {
  private CuspLogger _log = CuspLogger.getLogger();

  public WiringTidier() {
  }
  
  /**
   * Run the pass.
   */
  public void runPass(TtaModule module) {
    FUEntity wiringEntity = FUEntity.find("@wiring");
    FUEntity wireEntity = FUEntity.find("@wire");
    
    // Find and replace unnecessary "@wiring" modules with "@wire" modules. A
    // "@wiring" is unnecessary if it is a straight wire (i.e. its output is
    // input "a" bit for bit, and it has no other inputs).
    // An "@wire" can be removed by the next part of this pass, but an
    // "@wiring" will not.
    Map<TtaSocket,TtaSocket> replaceMap = new HashMap<TtaSocket,TtaSocket>();
    // The label lets a failing check skip the whole instance from inside the inner loop over
    // inputs B to D.
    modules: for (TtaInstance decl : module.getInstances()) {
      if (decl.getEntity() != wiringEntity) continue;
      if (decl.generics == null) continue;
      String widthA = decl.generics.get("WIDTH_A");
      String widthQ = decl.generics.get("WIDTH_Q");
      if (!(widthA != null && widthQ != null && widthA.equals(widthQ))) continue;
      // Inputs B, C and D must be absent or zero width
      for (int i=1; i<4; i++) {
        String s = decl.generics.get("WIDTH_" + (char)('A' + i));
        if (s != null && !s.equals("0")) continue modules;
      }
      
      String wires = decl.generics.get("WIRES");
      if (wires == null) continue;
      try {
        // For WIDTH_Q of 3 the expected string is "a(2),a(1),a(0)", most significant bit first
        // with no trailing comma.
        StringBuffer expect = new StringBuffer();
        int q = Integer.parseInt(widthQ);
        for (int i=q-1; i>=0; i--) {
          expect.append("a(").append(i).append("),");
        }
        // A width of 0 leaves the buffer empty, with no trailing comma to drop.
        if (expect.length() > 0) expect.setLength(expect.length()-1);
        if (!wires.equals(expect.toString())) continue;
      }
      catch (NumberFormatException ex) {
        continue;
      }
      
      // We have a wiring that we can convert to a wire!
      decl.setEntity(wireEntity);

      Map<String,String> genericMap = new HashMap<String,String>();
      genericMap.put("WIDTH", widthQ);

      decl.setGenerics(genericMap);

      // Users of the old input socket "a" are redirected to the new wire's input "d".
      replaceMap.put(decl.getSocket("a"), decl.getSocket("d"));

      _log.fine("Converted FU " + decl.getName() + " from a straight " +
                    "@wiring to an @wire");
    }

    if (!replaceMap.isEmpty()) {
      // This rewiring must finish before sockets are counted below, or moves would still name the
      // old "a" sockets.
      ReplaceVisitor rv = new ReplaceVisitor(replaceMap);
      rv.visitModule(module);
    }

    // Find useless wires, i.e. wires with only one driver or only one user.
    Map<TtaSocket,WireInfo> wireSockets = new HashMap<TtaSocket,WireInfo>();
    for (TtaInstance decl : module.getInstances()) {
      if (decl.getEntity() == wireEntity) {
        WireInfo info = new WireInfo(decl);
        // Both ends map to one shared WireInfo, so a move on either side updates the same record.
        wireSockets.put(decl.getSocket("d"), info);
        wireSockets.put(decl.getSocket("q"), info);
      }
    }
    CountVisitor cv = new CountVisitor(wireSockets);
    cv.visitModule(module);

    // Instances are taken out of this copy, and the module's list is replaced only if something
    // was bypassed.
    Collection<TtaInstance> entities = new LinkedList<TtaInstance>(module.getInstances());

    replaceMap.clear();
    for (WireInfo info : wireSockets.values()) {
      // A wire with one driver goes first, so a wire with one driver and one user is bypassed only
      // from its driver side.
      if (info.in.size() == 1) {
        // Only one driver!  Connect this driver directly to the users, and cause the
        // wire to be removed.
        replaceMap.put(info.decl.getSocket("q"), info.in.iterator().next());
        // A null target tells ReplaceVisitor to delete moves into the wire, because their value
        // now reaches users directly.
        replaceMap.put(info.decl.getSocket("d"), null);
        entities.remove(info.decl);
        continue;
      }
      else if (info.out.size() == 1) {
        replaceMap.put(info.decl.getSocket("d"), info.out.iterator().next());
        // Moves out of the wire are deleted, and moves into it are retargeted at its single user.
        replaceMap.put(info.decl.getSocket("q"), null);
        entities.remove(info.decl);
        continue;
      }
    }
    
    if (!replaceMap.isEmpty()) {
      ReplaceVisitor rv = new ReplaceVisitor(replaceMap);
      rv.visitModule(module);

      module.setInstances(entities);
    }
  }


  /**
   * A class to contain information about a wire.
   */
  private class WireInfo {
    TtaInstance decl;
    /**
     * "in" holds the sources that move into the wire's "d" socket, and "out" holds the targets fed
     * from its "q" socket.
     */
    Set<TtaSocket> in, out;
    
    public WireInfo(TtaInstance decl) {
      this.decl = decl;
      in = new HashSet<TtaSocket>();
      out = new HashSet<TtaSocket>();
    }
  }

  /**
   * A MOV visitor to collect the drivers and users of wires.
   */
  private class CountVisitor extends MovVisitor {
    Map<TtaSocket,WireInfo> wireSockets;
    
    public CountVisitor(Map<TtaSocket,WireInfo> wireSockets) {
      this.wireSockets = wireSockets;
    }

    /**
     * One move can be both a user and a driver if it links two wires, so both lookups run on every
     * move.
     */
    public void visitMov(OpPartMov mov) {
      WireInfo info = wireSockets.get(mov.getSource());
      if (info != null) {
        info.out.add(mov.getTarget());
      }

      info = wireSockets.get(mov.getTarget());
      if (info != null) {
        info.in.add(mov.getSource());
      }
    }
  }

  /**
   * A MOV visitor to replace sockets in the system.
   */
  private class ReplaceVisitor extends MovVisitor {
    private Map<TtaSocket,TtaSocket> sockReplace;
    /**
     * This is an identity set, so two equal moves in one OpDecl are told apart and each is removed
     * only when marked itself.
     */
    private Map<OpPart,Object> remove; // Represents a Set<OpPart>
    
    public ReplaceVisitor(Map<TtaSocket,TtaSocket> replaceMap) {      
      remove = new IdentityHashMap<OpPart,Object>();
      sockReplace = replaceMap;
    }

    public void visitMov(OpPartMov mov) {
      // Replacements are followed as a chain until a socket is not a key. A mapping that cycles
      // would loop here forever.
      while (sockReplace.containsKey(mov.getTarget())) {
        TtaSocket replace = sockReplace.get(mov.getTarget());
        if (replace == null) {
          // A null replacement marks the move for removal. It is taken out when its enclosing
          // OpDecl has been visited.
          remove.put(mov, null);
          break;
        }
        mov.setTarget(replace);
      }

      while (sockReplace.containsKey(mov.getSource())) {
        TtaSocket replace = sockReplace.get(mov.getSource());
        if (replace == null) {
          remove.put(mov, null);
          break;
        }
        mov.setSource(replace);
      }
    }

    public void visitCmov(OpPartCmov mov) {
      // The target and source are handled as for a plain move. A removal mark from either still
      // lets the condition be rewritten.
      visitMov(mov);

      // Also check the condition source socket
      if (sockReplace.containsKey(mov.getCondSource())) {
        TtaSocket replace = sockReplace.get(mov.getCondSource());
        if (replace != null) {
          mov.setCondSource(replace);
        }
        else {
          remove.put(mov, null);
        }
      }
    }

    public void visitOpDecl(OpDecl opDecl) {
      super.visitOpDecl(opDecl);

      // Marks from one OpDecl are cleared here, so they never apply to another OpDecl.
      if (!remove.isEmpty()) {
        List<OpPart> parts = opDecl.getOpParts();
        parts.removeAll(remove.keySet());
        opDecl.setOpParts(parts);
        remove.clear();
      }
    }
  }

}
