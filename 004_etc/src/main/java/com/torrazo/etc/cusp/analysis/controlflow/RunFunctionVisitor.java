package com.torrazo.etc.cusp.analysis.controlflow;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.cusp.analysis.consteval.ConstEvaluator;
import com.torrazo.etc.cusp.analysis.consteval.ExtractFromXml;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.analysis.ctor.IRunFunctionCallbacks;
import com.torrazo.etc.cusp.cdfg.core.CdfgConnection;
import com.torrazo.etc.cusp.cdfg.core.CdfgHelper;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.core.CfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgConnection;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgFunc;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.cdfg.model.ICdfgStmt;
import com.torrazo.etc.cusp.cdfg.model.ICdfgThread;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.cdfg.model.ICfgNodeKind;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.functionunit.FUMethod;
import com.torrazo.etc.cusp.functionunit.FUMethodParam;
import com.torrazo.etc.cusp.functionunit.FUParameter;
import com.torrazo.etc.cusp.functionunit.FUSetParam;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.ClangOpKind;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFunctionEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Visitor to run constructors. Take a CDFG constructor and run it to generate a netlist.
 * Severe errors mean that the function cannot be run, for example if it calls sc_wait. Warnings
 * are issued for things that cannot be evaluated to constant, and for extraneous code such as 
 * cout.
 * 
 */
public class RunFunctionVisitor {
    /* We should probably replace this with substep used on arguments in runOp? */
    static private Set<ClangOpKind> runnableOps = new HashSet<ClangOpKind>();
    static {
        runnableOps.add(ClangOpKind.PARAMETER);
        runnableOps.add(ClangOpKind.ADD_IFACE);
        runnableOps.add(ClangOpKind.ADD_PORT);
        runnableOps.add(ClangOpKind.SET_PARAM);
        runnableOps.add(ClangOpKind.ASSOCIATE);
    }
    private IRunFunctionCallbacks tf;
    private SpecialFunction context;
    private Set<ICfgNode> notRunnable;     // Nodes that are definitely or possibly not runnable
    private Set<ICfgNode> nodesRun = new HashSet<ICfgNode>();

    private Map<CdfgVariable, VariantNumber> variableValues = new LinkedHashMap<CdfgVariable, VariantNumber>();

    /**
     * True if this is actually executing, false if it is simply seeing whether it is runnable.
     * This is used to determine whether warnings should be produced and very little else.
     */
    private boolean execute;

    /**
     * Half-bound ports indexed by the port variable.
     */
    private Map<CdfgVariable, ChildPort> halfConns = new HashMap<CdfgVariable, ChildPort>();

    /**
     * Last registered thread. This is used to set the bound FUs on the correct thread.
     */
    private ICdfgThread lastRegisteredThread;

    /**
     * Last condition kind.
     */
    private ClangOpKind conditionKind;

    /**
     * Last condition value.
     */
    private VariantNumber conditionValue;

    /**
     * Arrays - this is used to ensure that all array locations have been assigned
     */
    private Set<CdfgVariable> arrayVariables;

    public RunFunctionVisitor(IRunFunctionCallbacks tf) {
        this.tf = tf;
    }

    /**
     * Visit a function for the purposes of running it.
     * @param func Function to run.
     * @param context The kind of function being run.
     */
    public void runFunction(ICdfgFunc func, SpecialFunction context) {
        this.context = context;
        boolean threadContext = context.isThreadContext();

        notRunnable = new HashSet<ICfgNode>();

        if (threadContext) {
            findRunnableNodes(func);
        }

        Set<ICdfgStmt> stmtsRun = new HashSet<ICdfgStmt>();
        arrayVariables = new HashSet<CdfgVariable>();

        ICfgNode node = func.getRootNode();

        // In a thread context notRunnable holds the nodes found unreachable by findRunnableNodes,
        // so the walk stops at the first of them. Otherwise the set stays empty and the walk ends
        // only on a null next node or a NotRunnableException.
        while (! notRunnable.contains(node)) {
            ICfgNode nextNode;

            // nodeIsRunnable leaves execute false during the prediction pass, so it has to be
            // switched back on before every node that is really run.
            execute = true;
            stmtsRun.clear();

            try {
                nextNode = visitCfgNode(node, stmtsRun);
            } catch (NotRunnableException e) {
                // Outside a plain thread a node that cannot be run is a hard error. In a thread
                // the statements already run from that node are taken out of it, so they are not
                // repeated when the rest of the node runs at simulation time.
                if (context != SpecialFunction.THREAD) {
                    tf.severe(e.message, e.location);
                } else {
                    /* cleanup */
                    for (ICdfgStmt runStmt: stmtsRun) {
                        node.removeStmt(runStmt);
                    }
                }
                break;
            }

            // A node is recorded only after all its statements have run, so a node that stopped
            // part way through is never passed to removeNodesRun.
            nodesRun.add(node);
            node = nextNode;
            if (node == null) {
                break;
            }
        }

        // A thread goes on where the run stopped, so that node becomes the root, where the
        // initialization node is joined once the nodes run are removed.
        if (threadContext && node != null) {
            func.setRootNode(node);
        }

        /* Finally, sanity-check the arrays */
        for (CdfgVariable var: arrayVariables) {
            if (!fullyInitialized(var.getType(), variableValues.get(var))) {
                tf.severe("Array variable " + var.getEntryName() + " is not fully initialised", var.getLocation());
            }
        }
    }

    /**
     * Remove nodes run from a thread. If this is a single-net thread,
     * we don't need a HFSM. Note, this is deleting all of the nodes that
     * were run, but is it deleting all of the edges? Are there edges
     * within the code that go off to other, non-run nodes?
     */
    public void removeNodesRun(ICdfgFunc func) {
        // Besides dropping each run node from the function, its edges are detached from the
        // neighbouring nodes, so surviving nodes keep no edges that point at removed ones.
        for (ICfgNode runNode: nodesRun) {
            func.removeCfgNode(runNode);
            for (ICfgEdge edge: runNode.getInEdges()) {
                if (edge.getProducer() != null) {
                    edge.getProducer().removeOutEdge(edge);
                }
            }
            for (ICfgEdge edge: runNode.getOutEdges()) {
                if (edge.getConsumer() != null) {
                    edge.getConsumer().removeInEdge(edge);
                }
            }
        }
    }

    /**
     * Creates a kernel initialization node for the process containing all of
     * the simulation-time executed operations.
     * @param func
     * @param node
     */
    void createInitializationNode(ICdfgFunc func, ICfgNode node) {
        Location location = func.getLocation();
        ICfgNode rootNode = func.newCfgNode(location);
        rootNode.setKind(ICfgNodeKind.THREADBODY);
        func.setRootNode(rootNode);
        // variableValues is a LinkedHashMap, so the constant assignments are emitted in the order
        // each variable was first assigned. Reassigning a variable keeps its original position.
        for (Map.Entry<CdfgVariable, VariantNumber> variableEntry: variableValues.entrySet()) {
            CdfgVariable target = variableEntry.getKey();
            VariantNumber value = variableEntry.getValue();

            // A null value means the variable was assigned something undefined. Arrays whose
            // elements are missing are reported at the end of runFunction instead.
            if (value == null) {
                /* The array case is handled elsewhere */
                tf.warning("The value of '" + target + "' is undefined.", location);
                continue;
            }

            CdfgHelper.assignConstantToVariable(rootNode, target, value, location, true);
        }

        /* connect to the run stuff we have - I think if we make node null at the end this is right */
        if (node != null) {
            ICfgEdge edge = new CfgEdge(ICfgEdgeKind.ALWAYS);
            rootNode.addOutEdge(edge);
            edge.setProducer(rootNode);
            node.addInEdge(edge);
            edge.setConsumer(node);
        }
    }

    /**
     * Predicts which statements are generally runnable
     * We should probably make this fully pass through the loops, and return a map of variables
     * where all are the same value.
     * @param func
     */
    private void findRunnableNodes(ICdfgFunc func) {
        // Only nodes whose own statements fail are tested. The failing node itself is not added to
        // notRunnable; its successors are. The run loop can still enter the failing node, which
        // then throws and triggers the statement cleanup.
        for (ICfgNode node: func.getCfgNodes()) {
            if (notRunnable.contains(node)) {
                continue;
            }
            if (!nodeIsRunnable(node)) {
                /* Not a runnable node so mark every node reachable from it as not runnable */
                removeNodesAfter(node);
            }
        }
    }

    /**
     * Add all nodes reachable from the given node to the notRunnable set
     * @param node
     */
    private void removeNodesAfter(ICfgNode node) {
        // The membership check stops the recursion on CFG cycles, because each node is added
        // before its successors are visited.
        for (ICfgEdge edge: node.getOutEdges()) {
            ICfgNode nextNode = edge.getConsumer();
            if (nextNode != null && ! notRunnable.contains(nextNode)) {
                notRunnable.add(nextNode);
                removeNodesAfter(nextNode);
            }
        }
    }

    private boolean nodeIsRunnable(ICfgNode node) {
        // With execute false, ops are evaluated for runnability only: no variables are stored, no
        // threads are registered and no callbacks are run.
        execute = false;
        for (ICdfgStmt stmt: node.getStmts()) {
            try {
                visitCdfgOp(stmt.getRootOp());
            } catch (NotRunnableException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Visit a node, running its statements and choosing the next node.
     * @param node
     * @param stmtsRun Collects the statements run, may be null
     * @return
     * @throws NotRunnableException if the op is not runnable or some of the arguments it needs are not. 
     */
    private ICfgNode visitCfgNode(ICfgNode node, Set<ICdfgStmt> stmtsRun)
    throws NotRunnableException {
        for (ICdfgStmt stmt: node.getStmts()) {
            // The condition is cleared before each statement, so only a test op in the node's last
            // statement decides which edge is taken.
            conditionKind = null;
            conditionValue = null;

            visitCdfgOp(stmt.getRootOp());
            if (stmtsRun != null) {
                stmtsRun.add(stmt);
            }
        }

        ICfgNode nextNode = null;
        ICfgNode defaultNode = null;

        // An ALWAYS edge only records its consumer and keeps looping, so a later conditional edge
        // that matches replaces it. A matching TRUE, FALSE or SWITCH edge ends the scan at once.
        edgeLoop:
        for (ICfgEdge edge: node.getOutEdges()) {
            switch (edge.getKind()) {
                case ALWAYS:
                    nextNode = edge.getConsumer();
                    break;
                case CTRLTRUE:
                    if (conditionKind != ClangOpKind.TEST_OP_NAME) {
                        tf.severe("No jump condition set in node with TRUE/FALSE edges", node.getLocation());
                    } else if (!conditionValue.isZero()) {
                        nextNode = edge.getConsumer();
                        break edgeLoop;
                    }
                    break;
                case CTRLFALSE:
                    if (conditionKind != ClangOpKind.TEST_OP_NAME) {
                        tf.severe("No jump condition set in node with TRUE/FALSE edges", node.getLocation());
                    } else if (conditionValue.isZero()) {
                        nextNode = edge.getConsumer();
                        break edgeLoop;
                    }
                    break;
                case CTRLSWITCH:
                    if (conditionKind != ClangOpKind.SWITCH_TEST_OP) {
                        tf.severe("No jump condition set in node with SWITCH edges", node.getLocation());
                    } else if (edge.getConstants() == null) {
                        // The default is taken only when no case edge matches, wherever it stands.
                        defaultNode = edge.getConsumer();
                    } else if (nextNode == null && switchMatch(edge.getConstants())) {
                        nextNode = edge.getConsumer();
                        break edgeLoop;
                    }
                    break;
                case CALL:
                    // Any CALL edge makes the node not runnable, even if a branch was already
                    // chosen.
                    throw new NotRunnableException("Not yet able to synthesise function calls in constructors", node.getLocation());
            }
        }

        if (nextNode == null) {
            nextNode = defaultNode;
        }

        // An empty node that loops back to itself would spin for ever, so the walk is ended here
        // instead.
        if (nextNode == node && node.getStmts().length == 0) {
            /* This needs to find the unfiltered source */
            nextNode = null;
        }
        return nextNode;
    } // visitCfgNode()

    private boolean switchMatch(long[] constants) {
        /* This could be made quicker by sorting the constants, but it is unlikely to be an issue */
        long value = conditionValue.longValue();

        for (long constant: constants) {
            if (value == constant) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visit each op, to find out whether we are going to run it or not.
     * @param op
     * @return
     * @throws NotRunnableException
     */
    private VariantNumber visitCdfgOp(ICdfgOp op) throws NotRunnableException {
        String opStr = op.getString();
        ClangOpKind kind = op.getClangOp();

        // The named ctor# calls are handled here. An unknown name, or a register_thread whose
        // arguments are not a string and a function, falls out of this chain to the
        // NotRunnableException at the end.
        if (kind == ClangOpKind.CTOR_CALL) {
            String functionName = op.getMethod().getFunctionName();

            if (functionName.equals("ctor#register_thread")) {
                VariantNumber threadNameVar = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 0);
                VariantNumber functionVar = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 1);
                if (threadNameVar.isString() && functionVar.isFunction()) {
                    // register a thread
                    String threadName = threadNameVar.stringValue();
                    SymbolTableFunctionEntry funcEntry = functionVar.functionValue();
                    if (execute) {
                        // The registered thread is kept so that a later ctor#bind_thread_fu can
                        // attach FUs to it.
                        lastRegisteredThread = tf.registerThread(threadName, funcEntry.getFunction());
                    }
                    return null;
                }

            } else if (functionName.equals("ctor#setup_sensitive")) {
                if (context != SpecialFunction.CONSTRUCTOR) {
                    if (execute) {
                        tf.severe("setting up sensitivities may only be perfomed within constructor", op.getLocation());
                    }
                }
                return null;

            } else if (functionName.equals("ctor#end_of_elaboration")) {
                if (context != SpecialFunction.END_OF_ELABORATION) {
                    // This check does not depend on execute, so the error is also reported during
                    // the prediction pass.
                    tf.severe("sc_module::end_of_elaboration may only be called from end_of_elaboration", op.getLocation());
                }
                return null;

            } else if (functionName.equals("ctor#new_fu_array")) {
                /*
                 * call @ctor#new_fu_array(6)
                 *         !typename regfile_mm_master
                 *         !bindings [11]
                 */
                if (context != SpecialFunction.CONSTRUCTOR) {
                    if (execute) {
                        tf.severe("FU pointers can only be set up from within the constructor", op.getLocation());
                    }
                }
                // the array size
                VariantNumber value = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 0);
                // set the size of the bound function unit array
                FunctionUnit fu = op.getBoundFU();
                if (execute) {
                    // what should we do about the arrayDimensions?
                    fu.setArraySize(value.getBigInteger().intValue());
                    // still have to set a single dimension of array size on the fu, else it thinks it is a scalar?
                    fu.setArrayDimensions(Arrays.asList(value.getBigInteger().intValue()));
                }
                return null;
            } else if (functionName.equals("ctor#init_child")) {
                if (context != SpecialFunction.CONSTRUCTOR) {
                    if (execute) {
                        tf.severe("setting up child constructors may only be perfomed within constructor", op.getLocation());
                    }
                }
                // validate the child module class, this should be a warning not severe
                FunctionUnit fu = op.getBoundFU();
                IElementClass<IModule> ec = fu.getTemplate().getElementClass();

                // TDATA argument 0 is the module name string. Arguments from 1 onwards are the
                // child's parameters, in the order given by getParameterStatics.
                VariantNumber scName = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 0);
                if (scName.isString()) {
                  /* OK check that the scName is the same as the variable name */
                  String scNameStr = scName.stringValue();
                  String entryName = fu.getEntryName();
                  // The comparison ignores case, and a mismatch only produces a warning.
                  if (!entryName.equalsIgnoreCase(scNameStr)) {
                    tf.warning(String.format("Variable name '%s' does not match SC_MODULE_NAME '%s'", entryName, scNameStr), op.getLocation());
                  }
                }
                // from the arguments build up a Map of the name - value pairs
                Map<String, String> childGenerics = new HashMap<String, String>();
                // the statics, in the order, of the child module
                int arg = 1;
                
                for (IParameterStatics<?> param: ec.getParameterStatics()) {
                  VariantNumber paramValue = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, arg++);
                  String paramStringValue = null;
                  if (paramValue.isString()) {
                      paramStringValue = paramValue.getString();
                  } else {
                      // TODO: need a  getString()equivilent for all values, maybe go straight to a String earlier.
                      paramStringValue = paramValue.toString();
                  }
                  childGenerics.put(param.getName(), paramStringValue);
                }

                int arraySize = fu.getArraySize();
                // Each array instance gets its own copy of the generics map, so changing one
                // instance's map does not affect the others or the parent FU.
                if (arraySize >= 0) {
                    // cascade the child generics to the array instances
                    for(int i=0; i<arraySize; i++) {
                        FunctionUnit instanceFu = fu.getArrayComponent(i);
                        instanceFu.setChildGenerics(new HashMap<String, String>(childGenerics));
                    }
                }
                fu.setChildGenerics(childGenerics);
                return null;

            } else if (functionName.equals("ctor#bind")) {
                /*
                 * call @ctor#bind(2)
                 *         %[sc_module#i_mac].i_avs_wr_fifo
                 *         %[ulert#wr_fifo.FIFO].m_write
                 *         !bindings [1]
                 */
                /* Look for the original variable values of the inEdges */
                ChildPort cp = getChildPort(op.getInEdge(ICdfgEdgeKind.TDATA, 0));

                if (execute) {
                    if (!context.isBindingOk()) {
                        tf.severe("Ports binding is only allowed during the elaboration phase", op.getLocation());
                    }
                    CdfgVariable target = op.getTargets()[0];
                    ChildPort ocp = halfConns.get(target);
                    // A bind target is seen twice. The first bind stores its side in halfConns,
                    // and the second creates the connection and removes the entry. A target bound
                    // only once is left half-connected.
                    if (ocp == null) {
                        halfConns.put(target, cp);
                    } else {
                        addConnection(cp, ocp);
                        halfConns.remove(target);
                    }
                }
                return null;

            } else if (functionName.equals("ctor#export")) {
                /*
                 * call @ctor#export(1)
                 *         %[sc_module#i_mac].start
                 *         !parent sc_module#i_mac
                 */
                // add an edge between the child and the parent
                ChildPort cp = getChildPort(op.getInEdge(ICdfgEdgeKind.TDATA, 0));

                if (execute) {
                    if (!context.isBindingOk()) {
                        tf.severe("Ports binding is only allowed during the elaboration phase", op.getLocation());
                    }
                    // The parent side of an export is the bound FU with a null port name.
                    addConnection(cp, new ChildPort(op.getBoundFU(), null));
                }
                return null;

            } else if (functionName.equals("ctor#bind_thread_fu")) {
                /*
                 * call @ctor#bind_thread_fu(0)
                 *         !bindings [1]
                 */
                // This needs to store the configuration between the current thread and the bound FU(s)

                if (context != SpecialFunction.CONSTRUCTOR) {
                    if (execute) {
                        tf.severe("Function units may only be bound to threads within the constructor", op.getLocation());
                    }
                }
                // Fu bindings are per thread

                FunctionUnit fu = op.getBoundFU();
                if (execute) {
                    // This relies on a ctor#register_thread having already run while executing,
                    // because lastRegisteredThread is only set there.
                    lastRegisteredThread.addBoundFu(fu);
                }
                return null;
            } else if (functionName.equals("ctor#extract_from_xml")) {
                if (context != SpecialFunction.CONSTRUCTOR) {
                    if (execute) {
                        tf.severe("extract_from_xml is only valid within the constructor", op.getLocation());
                    }
                }

                /* There is repetition here */
                VariantNumber[] args = visitDataEdges(op);

                // extract_from_xml takes exactly three data arguments. Any other count is reported
                // and gives an undefined value.
                if (args.length != 3) {
                    /* No MEMs here yet! */
                    tf.severe("Op had wrong number of data edges", op.getLocation());
                    return null;
                }

                return ExtractFromXml.extract(args[0], args[1], args[2]);
            }
        } else if (kind == ClangOpKind.ASSIGN) {
            VariantNumber value = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 0);
            CdfgVariable target = op.getTargets()[0];
            if (value == null && execute) {
                tf.warning("Value assigned to " + target.getEntryName() + " is undefined", op.getLocation());
            }
            if (execute) {
                setVariableValue(target, value);
            }
            // The assigned value is returned so that an assignment can be used inside a larger
            // expression.
            return value;
        } else if (kind == ClangOpKind.ARRAY_ASSIGN) {
            /* Works like ASSIGN, except with extra arguments */
            int dimensions = op.getMethod().getArgs() - 2;
            VariantNumber value = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, dimensions);
            CdfgVariable target = visitMemEdge(op, ICdfgEdgeKind.MEM, 0);
            if (execute) {
                arrayVariables.add(target);
            }
            if (value == null && execute) {
                tf.warning("Value assigned to " + target.getEntryName() + " is undefined", op.getLocation());
            }
            VariantNumber var = variableValues.get(target);
            CdfgType type = target.getType();
            VariantNumber[] array = null;
            int index = 0;

            // Missing levels of the array are created on first write with the size of that
            // dimension. The outermost level is stored as the variable's value, and inner levels
            // are stored into the slot of the enclosing level.
            for (int i=0; i<dimensions; i++) {
                CdfgArrayType aType = (CdfgArrayType) type;
                type = aType.getComponent();
                if (var == null) {
                    var = VariantNumber.fromArray(new VariantNumber[aType.getCount()]);
                    if (!execute) {
                        // Nothing is stored during the prediction pass
                    } else if (i == 0) {
                        setVariableValue(target, var);
                    } else {
                        array[index] = var;
                    }
                }
                array = var.getArray();
                index = (int) visitCdfgEdge(op, ICdfgEdgeKind.TDATA, i).longValue();
                var = array[index];
            }

            // Like the levels allocated above, the final element is stored only when executing.
            if (execute) {
                array[index] = value;
            }
            return value;
        } else if (kind == ClangOpKind.ARRAY_READ) {
            // For reads the args are the indices plus the MEM, so a[i][j] has 3 args and 2
            // dimensions.
            int dimensions = op.getMethod().getArgs() - 1;
            CdfgVariable target = visitMemEdge(op, ICdfgEdgeKind.MEM, 0);
            VariantNumber var = variableValues.get(target);

            for (int i=0; i<dimensions; i++) {
                // Reading a level that was never written gives null (undefined) instead of an
                // error.
                if (var == null) {
                    return null;
                }
                VariantNumber[] array = var.getArray();
                int index = (int) visitCdfgEdge(op, ICdfgEdgeKind.TDATA, i).longValue();
                var = array[index];
            }

            return var;
        } else if (kind == ClangOpKind.TEST_OP_NAME || kind == ClangOpKind.SWITCH_TEST_OP) {
            VariantNumber value = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 0);
            if (value == null) {
                if (execute) {
                    // could we permit a warning here?
                    tf.severe("Value in control flow statement is undefined", op.getLocation());
                }
            } else {
                conditionKind = kind;
                conditionValue = value;
            }
            return null;
        } else if (kind == ClangOpKind.LAND || kind == ClangOpKind.LOR || kind == ClangOpKind.TERNARY) {
            // The second operand is only evaluated when it is needed. An undefined first operand
            // makes the whole result undefined.
            VariantNumber firstValue = visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 0);
            if (firstValue == null) {
                return null;
            }
            boolean firstTrue = ! firstValue.isZero();
            if (kind == ClangOpKind.TERNARY) {
                return visitCdfgEdge(op, ICdfgEdgeKind.TDATA, firstTrue ? 1 : 2);
            } else if (firstTrue == (kind == ClangOpKind.LOR)) {
                return firstValue;
            } else {
                return visitCdfgEdge(op, ICdfgEdgeKind.TDATA, 1);
            }
        } else if (ConstEvaluator.canEvaluate(kind)) {
            VariantNumber[] args = visitDataEdges(op);
            if (args.length != kind.getArgCount()) {
                // ? should we check this earlier? emit warning but still drop through? Maybe not right now after adding MEM stuff.
                tf.severe("Op had wrong number of data edges", op.getLocation());
                return null;
            }
            // A zeromask cast applied to a function value passes the function through unchanged,
            // so a cast function pointer can still be used in register_thread.
            if (opStr.equals("cast#zeromask") && args.length == 2 && args[0] != null && args[0].isFunction()) {
                /* We'll need to catch this at some point since we wouldn't reasonably expect
                 * a cast like this to be used.
                 */
                tf.warning("Found cast on function pointer - please remove it", op.getLocation());
                return args[0];
            }
            return ConstEvaluator.evaluate(op, kind, args);
        } else if (op.getBoundFU() != null) {
            return visitBoundFuCall(op);
        } else if (kind == ClangOpKind.FUNC_CALL) {
            return visitFunctionCall(op);
        } else if (runnableOps.contains(kind)) {
            VariantNumber[] args = visitDataEdges(op);
            if (args.length != kind.getArgCount()) {
                // ? should we check this earlier? emit warning but still drop through? Maybe not right now after adding MEM stuff.
                tf.severe("Op had wrong number of data edges", op.getLocation());
                return null;
            }
            // Runnable ops are checked for argument count in both modes, but they are only handed
            // to the callbacks when executing.
            if (execute) {
                return tf.runOp(op, args);
            }
            return null;
        }

        throw new NotRunnableException(op.toString() + " is not valid within synthesisable constructors", op.getLocation());
    } // visitCdfgOp()

    void setVariableValue(CdfgVariable var, VariantNumber value) {
        variableValues.put(var, value);
    }

    /**
     * Handles calls on bound FUs. Pure methods return undefined, calls during simulation throw,
     * and any other method must carry setups that assign FU parameters.
     */
    private VariantNumber visitBoundFuCall(ICdfgOp op) throws NotRunnableException {
        FunctionUnit fu = op.getBoundFU();
        FUMethod method = op.getMethod().getMethod();

        if (method.isPure()) {
            /* It must be constant, we have checked the arguments, so we can pass this on */
            return null;
            // TODO: If the getter has a view then run it to figure out the return value. But this
            // is probably the wrong place to do this, see execute_setup
        }

        if (context.isSimulation()) {
            throw new NotRunnableException(fu.getEntryName() + "." + method.getMethodName()
                    + " can only be called in the Elaboration phase",
                    op.getLocation());
        }

        FUSetParam[] setups = method.getMethodSetups();
        if (setups == null || setups.length == 0) {
            throw new NotRunnableException(fu.getEntryName() + "." + method.getMethodName()
                    + " can't be called during the elaboration phase",
                    op.getLocation());
        }
        VariantNumber[] args = visitDataEdges(op);
        if (execute) {
            Map<String, String> nameMap = fu.getNameMap();
            int i = 0;

            for (FUMethodParam param: method.getTemplate().getMethodParams()) {
                // Arguments are exposed to the setup expressions as _PARAM_ plus the upper-case
                // parameter name, so a parameter "width" becomes _PARAM_WIDTH. Arguments are
                // matched to parameters by position.
                nameMap.put("_PARAM_" + param.getParamName().toUpperCase(), args[i++].toString());
            }

            for (FUSetParam setup: setups) {
                FUParameter param = fu.findParameter(setup.getName());
                if (param == null) {
                    tf.severe("Internal error - " + fu.getTypeName() + " parameter " + setup.getName() + " does not exist", op.getLocation());
                } else {
                    String value = CuspMiniEval.eval(setup.getValue(), nameMap);
                    // Only INTEGER and STRING parameters can be set. An INTEGER setup whose value
                    // does not parse is reported and the parameter is left unchanged.
                    switch (param.getTemplate().getKind()) {
                        case INTEGER:
                            try {
                                param.setValue(Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                tf.severe("Internal error - " + fu.getTypeName() + " parameter " + setup.getName() + " did not evaluate to an integer", op.getLocation());
                            }
                            break;
                        case STRING:
                            param.setString(value);
                            break;
                        default:
                            tf.severe("Internal error - " + fu.getTypeName() + " parameter " + setup.getName() + " can't be set by a setparam", op.getLocation());
                            break;
                    }
                }
            }
        }
        return null;

    } // visitBoundFuCall()

    /**
     * Called functions share the single variableValues map; there is no separate frame, so the
     * parameters are stored as ordinary variables.
     */
    private VariantNumber visitFunctionCall(ICdfgOp op) throws NotRunnableException {
        /* Need to set up a stack and pass the return value back out. */
        VariantNumber[] args = visitDataEdges(op);
        ICdfgFunc calledFunc = op.getMethod().getFunction();
        List<CdfgVariable> params = calledFunc.getParams();
        if (params == null) {
            params = Collections.emptyList();
        }
        if (params.size() != args.length) {
            throw new NotRunnableException("Wrong number of arguments to function " + op.getMethod().getFunctionName(), op.getLocation());
        }
        if (execute) {
            int i = 0;

            for (CdfgVariable param: params) {
                setVariableValue(param, args[i++]);
            }
        }
        // This is checked after the parameters are stored, so in a thread context the parameter
        // values remain set even though the call is refused.
        if (context.isThreadContext()) {
            throw new NotRunnableException("Can't run function " + op.getMethod().getFunctionName() + " in thread context", op.getLocation());
        }
        ICfgNode node = calledFunc.getRootNode();

        /* pass null. We could pass stmtsRun */
        do {
            // The called body is walked to its end with no record of statements run, so any
            // failure inside it propagates to the caller.
            node = visitCfgNode(node, null);
        } while (node != null);

        CdfgVariable returnVar = calledFunc.getReturnVar();
        if (returnVar == null) {
            return null;
        }
        // The return variable is removed so that it is not emitted as an initialization
        // assignment.
        return variableValues.remove(returnVar);
    }

    /**
     * Gets the data edges from a node and visits them all
     *
     * We could do this in a more efficient way by using the CuspOpArgIterator, but
     * this would mean we wouldn't be able to do some things we need to such as
     * getting variables and MEMs - which are also known in isolation. We also need
     * to know how many args we had in advance so we don't launch an ICE.
     *
     * @param op The ICdfgOp whose inEdges should be visted.
     * @return An array of VariantNumber arguments, one per TDATA edge
     * @throws NotRunnableException if an argument can't be resolved
     */
    private VariantNumber[] visitDataEdges(ICdfgOp op) throws NotRunnableException {
        // The edges are walked twice, first to size the array from the number of TDATA edges and
        // then to fill it in edge order.
        Iterable<ICdfgEdge> inEdges = op.getInEdgesIterable();

        int n = 0;

        Iterator<ICdfgEdge> edgeIt = inEdges.iterator();
        while(edgeIt.hasNext()) {
            ICdfgEdge edge = edgeIt.next();
            if (edge.getKind() == ICdfgEdgeKind.TDATA) {
                n++;
            }
        }

        VariantNumber[] args = new VariantNumber[n];
        int i = 0;

        for (ICdfgEdge edge: inEdges) {
            if (edge.getKind() == ICdfgEdgeKind.TDATA) {
                // Resolution order: a producer in the same statement is evaluated; otherwise a
                // constant on the edge is used; otherwise a known variable value, or the variable's
                // value so far (null, undefined, if it has none yet) when there is no producer;
                // otherwise the producer is evaluated anyway.
                if (edge.getProducer() != null && edge.getProducer().getStmt() == op.getStmt()) {
                    args[i] = visitCdfgOp(edge.getProducer());
                } else if (edge.getConstantValue() != null) {
                    args[i] = edge.getConstantValue();
                } else {
                    CdfgVariable var;
                    if ((var = edge.getVariable()) != null && (variableValues.containsKey(var) || edge.getProducer() == null)) {
                        args[i] = variableValues.get(var);
                    } else if (edge.getProducer() == null) {
                        tf.severe("Op TDATA edge #" + i + " is weird", op.getLocation());
                        // Returns null rather than a partial array when an argument cannot be
                        // resolved.
                        return null;
                    } else {
                        args[i] = visitCdfgOp(edge.getProducer());
                    }
                }

                i++;
            }
        }

        return args;
    } // visitDataEdges

    /**
     *  Test the presence of a CDFG (say TDATA) edge.
     * @throws NotRunnableException
     */
    private boolean hasCdfgEdge(ICdfgOp op, ICdfgEdgeKind kind, int n) throws NotRunnableException {
        // n counts only edges of the given kind, starting at 0, so n = 1 is the second edge of
        // that kind.
        int i = 0;

        for (ICdfgEdge edge: op.getInEdgesIterable()) {
            if (edge.getKind() == kind) {
                if (i++ == n) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Visit a CDFG (say TDATA) edge.
     * @throws NotRunnableException
     */
    private VariantNumber visitCdfgEdge(ICdfgOp op, ICdfgEdgeKind kind, int n) throws NotRunnableException {
        int i = 0;

        for (ICdfgEdge edge: op.getInEdgesIterable()) {
            if (edge.getKind() == kind) {
                if (i++ == n) {
                    // Uses the same resolution order as visitDataEdges for the nth edge of the
                    // given kind.
                    if (edge.getProducer() != null && edge.getProducer().getStmt() == op.getStmt()) {
                        return visitCdfgOp(edge.getProducer());
                    } else if (edge.getConstantValue() != null) {
                        return edge.getConstantValue();
                    } else {
                        CdfgVariable var;
                        if ((var = edge.getVariable()) != null && (variableValues.containsKey(var) || edge.getProducer() == null)) {
                            return variableValues.get(var);
                        } else if (edge.getProducer() != null) {
                            return visitCdfgOp(edge.getProducer());
                        }
                        break;
                    }
                }
            }
        }

        // A missing edge, or one that cannot be resolved, is reported and gives null to the
        // caller.
        tf.severe("Op did not have a " + kind.toString() + " edge #" + n, op.getLocation());
        return null;
    }

    /**
     *  Visit a MEM.
     */
    private CdfgVariable visitMemEdge(ICdfgOp op, ICdfgEdgeKind kind, int n) {
        int i = 0;

        for (ICdfgEdge edge: op.getInEdges()) {
            if (edge.getKind() == kind) {
                if (i++ == n) {
                    // The original variable is used because the MEM edge identifies the array
                    // itself, not a value read from it.
                    CdfgVariable var = edge.getOriginalVariable();
                    if (var != null) {
                        return var;
                    }
                    break;
                }
            }
        }

        tf.severe("Op did not have a " + kind.toString() + " edge #" + n, op.getLocation());
        return null;
    }

    /**
     * Checks recursively that every element, through every dimension, has been assigned. getCount
     * is the length of this dimension; for int a[2][3] the outer count is 2 and each inner count
     * is 3.
     */
    private boolean fullyInitialized(CdfgType varType, VariantNumber value) {
        if (!(varType instanceof CdfgArrayType)) {
            /* We don't care */
            return false;
        }

        // An array that was never assigned at all fails the check.
        if (value == null) {
            return false;
        }

        if (!value.isArray()) {
            /* Malformed operation buys you a small victory */
            return false;
        }

        CdfgArrayType aType = (CdfgArrayType) varType;
        int dimensions = aType.getCount();
        VariantNumber[] array = value.getArray();

        if (aType.getComponent() instanceof CdfgArrayType) {
            for (int i=0; i<dimensions; i++) {
                if (!fullyInitialized(aType.getComponent(), array[i])) {
                    return false;
                }
            }
        } else {
            for (int i=0; i<dimensions; i++) {
                if (array[i] == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Carries the message and location separately so that runFunction can pass them to tf.severe.
     */
    class NotRunnableException extends Exception {
        private static final long serialVersionUID = 1L;
        String message;
        Location location;
        NotRunnableException(String message, Location location) {
            this.message = message;
            this.location = location;
        }
    }

    /**
     * This takes the TDATA edge on the bind/export call, finds the producer CdfgOp,
     * picks the FU array instance if the producer is an array, and returns a ChildPort.
     * This is used for both bind() and export().
     *
     * @param inEdge the TDATA edge on the bind or export call
     * @return the appropriate {@link RunFunctionVisitor.ChildPort}
     * @throws NotRunnableException if visiting the producer's edges fails
     */
    private ChildPort getChildPort(ICdfgEdge inEdge) throws NotRunnableException {
        // A null result means the port could not be resolved.
        if (inEdge == null) {
            return null;
            // we should probably package up a warning here.
        }

        ICdfgOp producer = inEdge.getProducer();
        if (producer == null) {
            return null;
            // we should probably package up a warning here.
        }

        VariantNumber portValue = visitCdfgEdge(producer, ICdfgEdgeKind.TDATA, 0);
        if (!portValue.isString()) {
            // we might want to package up a warning here.
            return null;
        }

        // the last bound FU from this producer, maybe a array?
        FunctionUnit boundFU = producer.getBoundFU();
        // An FU_NUMBER edge on the producer means the port belongs to an element of an FU array.
        // The element is chosen only when executing.
        if (hasCdfgEdge(producer, ICdfgEdgeKind.FU_NUMBER, 0)) {
            // the instance is an array, we need to find the instance we are connecting to?
            VariantNumber fuNumber = visitCdfgEdge(producer, ICdfgEdgeKind.FU_NUMBER, 0);
            if (execute && fuNumber != null) {
                // get the array instance of the bound FU
                int index = fuNumber.getBigInteger().intValue(); // array index.
                boundFU = boundFU.getArrayComponent(index);
            }
        }

        return new ChildPort(boundFU, portValue.stringValue());
    }
    
    private void addConnection(ChildPort cp, ChildPort ocp) {
        // cp is the first side of the connection and ocp the second; for an export, ocp is the
        // parent FU with no port.
        ICdfgConnection conn = new CdfgConnection(cp.fu, cp.port, ocp.fu, ocp.port);
        tf.addConnection(conn);
    }

    /**
     * Holds a port instance. Used by bind() and export() to collect the data.
     */
    public class ChildPort {
        private final FunctionUnit fu;
        private final String port;

        public ChildPort(FunctionUnit fu, String port) {
            this.fu = fu;
            this.port = port;
        }
    }
} // class RunFunctionVisitor()
