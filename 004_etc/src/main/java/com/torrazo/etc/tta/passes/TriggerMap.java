package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that tells whether a socket is triggered or not.
 * Once the module has been split, every socket is reported as not triggered.
 */
public class TriggerMap {
  /**
   * A null map means the module has already been split, and isTrigger then always answers false.
   */
  private Map<TtaSocket, Boolean> triggerMap = null;
  
  public TriggerMap(TtaModule module) {
    if (module.completedStage(TtaModule.Stage.SPLIT)) {
      triggerMap = null;
    } else {
      triggerMap = new HashMap<TtaSocket, Boolean>();
    }
  }
  
  public boolean isTrigger(TtaSocket sock) {
    if (triggerMap == null) {
      return false;
    }
    if (triggerMap.containsKey(sock)) {
      return triggerMap.get(sock);
    }
    TtaInstance instance = sock.getInstance();
    FUEntity entity = instance != null ? instance.getEntity() : null;
    FUSocket fuSock = entity != null ? entity.findSocket(sock.getSockName()) : null;
    // A socket with no matching entity socket is treated as not triggered.
    boolean trigger = fuSock != null ? fuSock.isTrigger() : false;
    triggerMap.put(sock, trigger);
    return trigger;
  }
}
