/*
 * Walks the moves of each thread and records, in the caller's map, which sockets with a wanted
 * role that thread reaches through move, conditional move, set and idle parts. visitSubProgram
 * sets the current thread and its socket set before the base visitor descends, and checkSocket
 * adds to that set. When triggerOnly is set, only triggered sockets are considered. Role masks are
 * computed once per socket and cached in enableMap, which getRoles reads afterwards. A socket
 * reached from a second thread is warned about once and then skipped for the rest of the walk.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.functionunit.FUSocket;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.model.ESocketRole;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Builds a map from each thread to the sockets of interest that it controls.
 *
 */
public class SocketToThreadBuilder extends MovVisitor {
  private CuspLogger log = CuspLogger.getLogger();
  /**
   * Cached role bitmask per socket, one bit per ESocketRole ordinal; zero means the socket has no
   * wanted role.
   */
  private Map<TtaSocket, Integer> enableMap = new HashMap<TtaSocket, Integer>();
  /**
   * Owning thread per socket; a null value marks a socket already seen in two threads.
   */
  private Map<TtaSocket, TtaThread> socketToThread = new HashMap<TtaSocket, TtaThread>();
  private Map<TtaThread, Set<TtaSocket>> socketsForThread;
  private Set<TtaSocket> socketSet;
  private TtaThread currentThread;
  private ESocketRole[] desiredRoles;
  private boolean triggerOnly;
  
  public SocketToThreadBuilder(Map<TtaThread, Set<TtaSocket>> socketsForThread, ESocketRole[] desiredRoles, boolean triggerOnly) {
    this.socketsForThread = socketsForThread;
    this.desiredRoles = desiredRoles;
    this.triggerOnly = triggerOnly;
  }
  
  /**
   * Valid only for sockets already passed to isDesired; for any other socket the map yields null,
   * and unboxing it throws NullPointerException.
   */
  public int getRoles(TtaSocket sock) {
    return enableMap.get(sock);
  }

  @Override
  public void visitSubProgram(TtaThread thread) {
    currentThread = thread;
    socketSet = socketsForThread.get(thread);
    if (socketSet == null) {
      // A LinkedHashSet keeps sockets in first-visit order, and the new set is stored so the
      // caller's map holds it.
      socketSet = new LinkedHashSet<TtaSocket>();
      socketsForThread.put(thread, socketSet);
    }
    super.visitSubProgram(thread);
    currentThread = null;
  }
  
  @Override
  public void visitCmov(OpPartCmov mov) {
    checkSocket(mov.getTarget());
    checkSocket(mov.getSource());
    checkSocket(mov.getCondSource());
  }

  @Override
  public void visitMov(OpPartMov mov) {
    checkSocket(mov.getTarget());
    checkSocket(mov.getSource());
  }

  @Override
  public void visitSet(OpPartSet set) {
    checkSocket(set.getTarget());
  }

  @Override
  public void visitIdle(OpPartIdle idle) {
    checkSocket(idle.getTarget());
  }

  private void checkSocket(TtaSocket sock) {
    if (triggerOnly && !sock.isTrig()) {
      return;
    }
    if (!isDesired(sock)) {
      return;
    }
    // A socket first seen in thread A and then in thread B is mapped to null after the warning, so
    // a third sighting returns at the null check without a second warning. The socket stays in A's
    // set.
    if (socketToThread.containsKey(sock)) {
      TtaThread prevThread = socketToThread.get(sock);
      if (prevThread == null) {
        return;
      }
      if (prevThread != null && prevThread != currentThread) {
        log.warning("Socket " + sock.getName() + " is controlled by multiple threads");
        socketToThread.put(sock, null);
        return;
      }
    }
    socketToThread.put(sock, currentThread);
    socketSet.add(sock);
  }
  
  /**
   * Returns true if the socket has a role of interest to the caller.
   * Constant sockets are never of interest.
   */
  private boolean isDesired(TtaSocket sock) {
    // Cached masks are reused, so the FU lookup runs at most once per socket.
    if (enableMap.containsKey(sock)) {
      return enableMap.get(sock) != 0;
    }
    TtaInstance instance = sock.getInstance();
    FUEntity entity = instance != null ? instance.getEntity() : null;
    FUSocket fuSock = entity != null ? entity.findSocket(sock.getSockName()) : null;
    int roles = 0;
    // Constant sockets, and sockets with no instance, entity or matching FU socket, get mask 0.
    if (fuSock != null && fuSock.getConstantExpr() == null) {
      for (ESocketRole role : desiredRoles) {
        // A socket that carries its own role is never counted for the DATA role.
        if (sock.getRole() != null && role == ESocketRole.DATA) {
          continue;
        }
        if (fuSock.getPortName(role) != null) {
          // Example: a wanted role with ordinal 2 whose port exists on the FU socket sets bit
          // value 4.
          roles |= 1 << role.ordinal();
        }
      }
    }
    enableMap.put(sock, roles);
    return roles != 0;  
  }
}
