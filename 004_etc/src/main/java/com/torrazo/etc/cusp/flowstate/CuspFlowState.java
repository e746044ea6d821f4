package com.torrazo.etc.cusp.flowstate;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.functionunit.FunctionUnitList;
import com.torrazo.etc.tta.fulib.vhd.AllFunctionUnits;

import java.io.OutputStream;
import java.util.Properties;
import java.util.Stack;

/**
 * Database of state information for the whole Cusp flow.
 * Separated into a class to provide isolation for each 
 * thread.
 */
public class CuspFlowState {
   /**
    * Each thread keeps its own stack of states, so flows on separate threads do not share ids,
    * loggers or properties.
    */
   private static ThreadLocal<Local> localInfo = new ThreadLocal<Local>();
   
   private static class Local {
      Stack<CuspFlowState> stacked = new Stack<CuspFlowState>();
      CuspFlowState state;
   }
   
   /**
    * Called before every regression test. Clear out the state and make sure
    * properties are set to the defaults
    */
   public static void prepareForRegtest() {
      pushState();
      Local local = localInfo.get();
      // Discards the states saved by earlier tests so the fresh state pushed above is the only one
      // on this thread.
      local.stacked.clear();
      
      CuspProperties.resetToDefault();
      FunctionUnitList fuList = new FunctionUnitList();
      fuList.registerAutoLoadResource(AllFunctionUnits.class);
      CuspFlowState.setFuList(fuList);
   }

   /**
    * Preserve the current state, create a new empty one, and set it as current
    */
   public static void pushState() {
      Local local = localInfo.get();
      if (local == null) {
         local = new Local();
         localInfo.set(local);

      }
      if (local.state != null) {
         local.stacked.push(local.state);
      }
      
      local.state = new CuspFlowState();
      
      CuspProperties.resetToDefault();
   }
   
   /**
    * Bring the previous state saved on the stack to be the current
    */
   public static void popState() {
      Local local = localInfo.get();
      // An empty stack leaves no current state, after which the getters that call getState
      // directly fail with a NullPointerException until the next push.
      local.state = local.stacked.isEmpty() ? null : local.stacked.pop();
      // The global logger must follow the restored state, otherwise output keeps going to the
      // popped state's logger.
      CuspLogger.setLogger(local.state == null ? null : local.state.logger);
   }
   
   static CuspFlowState getState() {
      Local local = localInfo.get();
      // Null when this thread has never pushed a state.
      return local != null ? local.state : null;
   }
   
   private CuspLogger logger = CuspLogger.nullLogger();
   private Properties properties = new Properties();
   private CuspModule module;
   private FunctionUnitList fuList;
   private CuspInstrumentation instrumentation = new CuspInstrumentation();
   
   // Used to create unique ids per state
   private int moduleId = 100;
   private int funcId = 100;
   private int nodeId = 100;
   private int ctrlEdgeId = 100;
   private int stmtId = 100;
   private int opId = 100;
   private int dataEdgeId = 100;
   private int variableId = 100;
   private int loopId = 100;
   
   /**
    * Below are just convenience static methods to access the current state and forward
    * it along to the requester
    */
   public static int getNextModuleId() {
      // Returns the current value and then advances it: the first call gives 100, the next 101.
      // Requires a pushed state.
      return getState().moduleId++;
   }

   public static int getNextFuncId() {
      return getState().funcId++;
   }

   public static int getNextNodeId() {
      return getState().nodeId++;
   }
   
   public static int getNextCtrlEdgeId() {
      return getState().ctrlEdgeId++;
   }

   public static int getNextStmtId() {
      return getState().stmtId++;
   }

   public static int getNextOpId() {
      return getState().opId++;
   }
   
   public static int getNextDataEdgeId() {
      return getState().dataEdgeId++;
   }

   public static int getNextVariableId() {
      return getState().variableId++;
   }
   
   public static int getNextLoopId() {
      return getState().loopId++;
   }

   public static void setLogger(IMessageLogger logger, OutputStream logStream, EMessageLevel level) {
      CuspLogger newLogger = new CuspLogger(logger, logStream, level);
      // Installs the logger both on the current state and globally, so popState can restore it
      // later.
      getState().logger = newLogger;
      CuspLogger.setLogger(newLogger);
   }
   
   public static CuspLogger getLogger() {
      CuspFlowState state = getState();
      // Unlike the other getters, this one tolerates having no current state and returns null.
      return state != null ? state.logger : null;
   }
   
   public static Properties getProperties() {
      CuspFlowState state = getState();
      return state.properties;
   }
   
   public static void setModule(CuspModule module) {
      getState().module = module;
   }

   public static CuspModule getModule() {
      CuspFlowState state = getState();
      return state.module;
   }
   
   public static void setFuList(FunctionUnitList fuList) {
      getState().fuList = fuList;
   }
   
   public static FunctionUnitList getFuList() {
      CuspFlowState state = getState();
      return state.fuList;
   }

   public static CuspInstrumentation getInstrumentation() {
      CuspFlowState state = getState();
      return state.instrumentation;
   }

}
