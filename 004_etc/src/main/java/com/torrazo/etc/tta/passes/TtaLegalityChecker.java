/*
 * Walks every instruction part and transport of a module, logs a severe message for each rule
 * broken, and returns false if any rule was broken. Each referenced socket is checked to exist on
 * its function unit and to have the right direction. For instruction parts it also checks that no
 * input is written twice in one instruction and that inputs and triggered sockets belong to a
 * single thread. It further checks that cmov, set and idle targets are triggered, field and
 * idleable sockets respectively. The per-instruction socket set and the module-wide
 * socket-to-thread map carry this state between calls.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.model.ESocketRole;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Check that the machine specified is legal.
 */
public class TtaLegalityChecker {
  
  /**
   * A null opcode stands for a transport, which gets only the existence and direction checks.
   */
  private enum Opcode {
    MOV, CMOV, SET, IDLE
  };
  
  public boolean check(TtaModule module) {
    CheckVisitor cv = new CheckVisitor();
    // A fresh visitor per call keeps state from an earlier check from carrying over.
    return cv.checkModule(module);
  }
  
  private static class CheckVisitor extends MovVisitor {
    private CuspLogger log = CuspLogger.getLogger();
    /**
     * Starts true in checkModule; severe sets it to false.
     */
    boolean pass;
    TtaModule module;
    TtaThread currentThread;
    /**
     * Sockets written so far in the current instruction; emptied at each OpDecl.
     */
    Set<TtaSocket> usedSockets = new HashSet<TtaSocket>();
    /**
     * First thread seen accessing each input or triggered socket.
     */
    Map<TtaSocket, TtaThread> socketToThread = new HashMap<TtaSocket, TtaThread>();
    
    public boolean checkModule(TtaModule module) {
      pass = true;
      this.module = module;
      socketToThread.clear();
      super.visitModule(module);
      return pass;
    }
    
    
    @Override
    public void visitSubProgram(TtaThread thread) {
      currentThread = thread;
      super.visitSubProgram(thread);
      currentThread = null;
    }

    @Override
    public void visitOverlay(TtaOverlay overlay) {
      super.visitOverlay(overlay);
    }
    
    @Override
    public void visitOpDecl(OpDecl opDecl) {
      // Cleared before the parts are visited, so duplicate-write detection is per instruction.
      usedSockets.clear();
      super.visitOpDecl(opDecl);
    }

    @Override
    public void visitCmov(OpPartCmov mov) {
      // forInput true means the socket is written and must be an input of its unit; sources and
      // conditions must be outputs.
      checkSocket(mov.getTarget(), true, Opcode.CMOV, mov.getComment());
      checkSocket(mov.getSource(), false, Opcode.CMOV, mov.getComment());
      checkSocket(mov.getCondSource(), false, Opcode.CMOV, mov.getComment());
    }

    @Override
    public void visitMov(OpPartMov mov) {
      checkSocket(mov.getTarget(), true, Opcode.MOV, mov.getComment());
      checkSocket(mov.getSource(), false, Opcode.MOV, mov.getComment());
    }

    @Override
    public void visitSet(OpPartSet set) {
      checkSocket(set.getTarget(), true, Opcode.SET, set.getComment());
    }
    
    @Override
    public void visitIdle(OpPartIdle idle) {
      checkSocket(idle.getTarget(), true, Opcode.IDLE, idle.getComment());
    }
    
    @Override
    public void visitTransport(TtaTransport transport) {
      checkSocket(transport.getDest(), true, null, null);
      for (TtaSocket source : transport.getSources()) {
        checkSocket(source, false, null, null);
      }
    }

    private void checkSocket(TtaSocket sock, boolean forInput, Opcode opcode, String location) {
      // Example: a part commented "add r1" produces messages prefixed "add r1: ".
      location = location == null ? "" : location + ": ";
      TtaInstance instance = sock.getInstance();
      FUEntity entity = instance != null ? instance.getEntity() : null;
      if (entity == null) {
        // Sockets without an entity are not checked
        return;
      }
      FUSocket entSocket = sock.getSocket();
      if (entSocket == null) {
        severe(location + "Entity " + entity.getName() + " does not have a socket called " + sock.getSockName());
        return;
      }
      ESocketRole role = sock.getRole();
      // Direction comes from the FU socket unless the socket's role overrides it: trigger and
      // enable count as inputs, stall and stallnext as outputs.
      boolean isInput = !entSocket.isOutput();
      if (role != null) {
        switch (role) {
          case TRIGGER:
          case ENABLE:
            isInput = true;
            break;
          case STALL:
          case STALLNEXT:
            isInput = false;
            break;
          default:
            // Do nothing
            break;
        }
      }
      if (isInput != forInput) {
        severe(location + "Socket " + sock.getName() + " is not an " + 
            (forInput ? "input" : "output"));
      }
      // Transports stop here, so they skip thread and opcode checks.
      if (opcode == null)
        return;
      if (forInput) {
        // Only written sockets are tracked; reading a source twice in one instruction is allowed.
        if (usedSockets.contains(sock)) {
          severe(location + "Socket " + sock.getName() + " is set more than once in the same instruction");
        }
        usedSockets.add(sock);
      }
      // Reading non-triggered outputs from more than one thread is allowed,
      // so only inputs and triggered sockets are checked here.
      if (forInput || entSocket.isTrigger()) {
        TtaThread sockThread = socketToThread.get(sock);
        // The first thread to touch the socket owns it; an access from any other thread is an
        // error.
        if (sockThread == null) {
          socketToThread.put(sock, currentThread);
        } else if (sockThread != currentThread) {
          severe(location + "Socket " + sock.getName() + " is accessed by more than one thread (" + currentThread.getThreadName() + ", " + sockThread.getThreadName() + ")");
        }
      }
      switch (opcode) {
        case CMOV:
          // For a cmov, only the target must be triggered; its source and condition are not
          // checked here.
          if (forInput && !entSocket.isTrigger()) {
            severe(location + "Socket " + sock.getName() + " is not triggered but is the target of a cmov");
          }
          break;
        case SET:
          // For a set or idle, the opcode check applies to the target, the only socket these parts
          // pass.
          if (!entSocket.isField()) {
            severe(location + "Socket " + sock.getName() + " is not a field but is the target of a set");           
          }
          break;
        case IDLE:
          if (!entSocket.canIdle()) {
            severe(location + "Socket " + sock.getName() + " is not idleable but is the target of an idle");           
          }
          break;
        default:
          // Do nothing
          break;
      }
    }

    private void severe(String message) {
      log.severe(message);
      // Logging continues after a failure, so one run reports every broken rule.
      pass = false;
    }
  }
}
