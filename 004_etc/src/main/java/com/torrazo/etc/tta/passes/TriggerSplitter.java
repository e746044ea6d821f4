/*
 * Rewrites each instruction so that triggering becomes explicit moves. After each move whose
 * target or source is a trigger socket, it inserts a move of the condition into that socket's
 * trigger socket. Each idle is redirected to its target's trigger socket. Trigger lookups go
 * through a per-visitor cache. Afterwards the module is marked split and not bound; TriggerMap and
 * TransportBuilder read the split stage to change how they treat triggers and default sources.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits triggering out of the moves: for each triggered target or source a move of
 * the condition (builtin one for a plain MOV) to its trigger socket is added.
 * Idles are redirected to the trigger socket.
 */
public class TriggerSplitter implements IMachinePass {
  private TtaSocket builtinOne;

  @Override
  public void runPass(TtaModule module) {
    TtaSocket[] builtins = TtaModuleHelper.getBuiltinConstants(module);
    builtinOne = builtins[1];
    SplitVisitor sv = new SplitVisitor(); 
    sv.visitModule(module);
    module.setStage(TtaModule.Stage.SPLIT);
    // TransportBuilder sets BOUND again when it next runs.
    module.clearStage(TtaModule.Stage.BOUND);
  }
  
  private class SplitVisitor extends MovVisitor {
    private Map<TtaSocket, Boolean> triggerMap = new HashMap<TtaSocket, Boolean>();

    @Override
    public void visitOpDecl(OpDecl opDecl) {
      List<OpPart> parts = opDecl.getOpParts();
      // n is an upper bound on the new size: the old parts plus one per triggered target or
      // source, counted before duplicate trigger moves are dropped.
      int n = parts.size();
      for (OpPart part : parts) {
        if (part instanceof OpPartMov) {
          OpPartMov mov = (OpPartMov) part;
          if (isTrigger(mov.getTarget())) {
            ++n;
          }
          if (isTrigger(mov.getSource())) {
            ++n;
          }
        }
      }
      List<OpPart> newParts = new ArrayList<OpPart>(n);
      // The loop iterates the original list, so the inserted trigger moves are not examined again.
      for (OpPart part : parts) {
        if (part instanceof OpPartIdle) {
          OpPartIdle idle = (OpPartIdle)part;
          // The idle is replaced rather than kept, so its original target no longer appears in the
          // instruction.
          part = new OpPartIdle(idle.getTarget().getTrig());
        }
        newParts.add(part);
        if (part instanceof OpPartMov) {
          OpPartMov mov = (OpPartMov) part;
          // Example: a conditional move from a to t under c, with t triggered, adds a move from c
          // to t's trigger socket; a plain move would use builtinOne instead of c.
          TtaSocket cond = builtinOne;
          if (part instanceof OpPartCmov) {
            OpPartCmov cmov = (OpPartCmov)part;
            cond = cmov.getCondSource();
          }
          if (isTrigger(mov.getTarget())) {
            addTrigger(newParts, mov.getTarget().getTrig(), cond);
          }
          if (isTrigger(mov.getSource())) {
            addTrigger(newParts, mov.getSource().getTrig(), cond);
          }
        }
      }
      opDecl.setOpParts(newParts);
    }

    private void addTrigger(List<OpPart> newParts, TtaSocket trig, TtaSocket cond) {
      // Duplicates are found with indexOf and so through OpPartMov's equals; two moves into the
      // same triggered target with the same condition add one trigger move.
      OpPartMov newMov = new OpPartMov(trig, cond);
      // Ensure that we have only one copy of each trigger move
      if (newParts.indexOf(newMov) < 0) {
        newParts.add(newMov);
      }
    }
    
    private boolean isTrigger(TtaSocket sock) {
      if (triggerMap.containsKey(sock)) {
        return triggerMap.get(sock);
      }
      TtaInstance instance = sock.getInstance();
      FUEntity entity = instance != null ? instance.getEntity() : null;
      FUSocket fuSock = entity != null ? entity.findSocket(sock.getSockName()) : null;
      // A socket with no instance, entity or matching FU socket counts as not triggered.
      boolean trigger = fuSock != null ? fuSock.isTrigger() : false;
      triggerMap.put(sock, trigger);
      return trigger;
    }
  }
}
